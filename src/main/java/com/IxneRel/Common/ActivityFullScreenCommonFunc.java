package com.IxneRel.Common;

/**
 * Supplies the layout and behaviour of an ActivityFullScreenCommon screen; Init runs after
 * setContentView, the others follow the activity's own callbacks.
 */
public interface ActivityFullScreenCommonFunc {

    int GetLayoutId();

    void Init(ActivityFullScreenCommon That);

    void onResume();

    void onPause();

    void onWindowFocusChanged(boolean hasFocus);

    void onDestroy();
}
