/*
 * Popup window that shows an inflated menu layout at half the screen width plus 50 pixels, with a
 * transparent background. Every button id that is passed in gets one shared listener, which runs
 * the caller's handler and then closes the popup. A touch that ends above the pop_layout2 view
 * closes the popup.
 */
package com.IxneRel.Common;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.IxneRel.R;

public class MainPopupMenu  extends PopupWindow {
    public View mMenuView;

    public MainPopupMenu( Activity context, int nLayoutId, int[]	btnId, final View.OnClickListener itemsOnClick) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(nLayoutId, null);

        // Width comes from the default display; for a screen 1080 pixels wide the popup is 590
        // pixels wide.
        int w = context.getWindowManager().getDefaultDisplay().getWidth();

        //设置弹出窗体的View
        this.setContentView(mMenuView);
        //设置弹出窗体的宽
        this.setWidth(w/2+50);
        //设置弹出窗体的高
        this.setHeight(LayoutParams.WRAP_CONTENT);
        //设置弹出窗体可获取焦点
        this.setFocusable(true);
        //设置弹出窗体动画效果
        this.setAnimationStyle(R.style.mystyle);
        //设置弹出窗体的背景
        this.setBackgroundDrawable(new ColorDrawable(0x00000000));
        //mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        View.OnClickListener		clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemsOnClick.onClick( view );

                // The popup closes after the caller's handler returns, whichever button was
                // pressed.
                dismiss();
            }
        };


        // Each id must be a view in the inflated layout, or the listener cannot be set on it.
        for ( int i = 0; i < btnId.length; i++ ) {
            mMenuView.findViewById(btnId[i] ).setOnClickListener(clickListener);
        }

        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                View pop_layout2 = mMenuView.findViewById(R.id.pop_layout2 );

                // If the layout has no pop_layout2, the touch is not consumed and the popup does
                // not close from it.
                if ( pop_layout2 == null ) {
                    return false;
                }

                // The y value is measured inside mMenuView and the top is pop_layout2's position
                // in its parent. So a release above that top counts as outside the menu.
                int height = pop_layout2.getTop();
                int y = (int) event.getY();

                if ( event.getAction() == MotionEvent.ACTION_UP ) {

                    if (y < height) {
                        dismiss();
                    }
                }

                // While pop_layout2 exists, every touch event is consumed, not only the ones that
                // close the popup.
                return true;

            }});



    }

    /**
     * Returns 0 until the menu view has been laid out.
     */
    public int GetHeight()
    {
        return mMenuView.getHeight();
    }
}
