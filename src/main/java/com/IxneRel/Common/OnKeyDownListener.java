/*
 * Callback that lets a listener handle key-down events, with the same signature as
 * Activity.onKeyDown.
 */
package com.IxneRel.Common;

import android.view.KeyEvent;

public interface OnKeyDownListener {
    //用于处理监听onKeyDown事件的监听者
    public boolean onKeyDown(int keyCode, KeyEvent event);
}
