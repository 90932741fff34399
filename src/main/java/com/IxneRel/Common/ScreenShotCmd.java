/*
 * Turns a screenshot button into a capture trigger for a list or other view. InitScreenShot shows
 * the button and starts a 16000 ms fade from alpha 1 to 0.6 through CFuncCommon, passing a
 * runnable that shrinks the text and swaps the background. It then attaches one click handler to
 * the button and to its image. A click runs PreCB, briefly hides the button, scrolls a ListView to
 * its last row and captures the view with CFuncCommon.ShareListView. If a callback was given, it
 * receives the returned file name.
 */
package com.IxneRel.Common;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.IxneRel.R;

public class ScreenShotCmd {

    public interface ScreenShotCallback
    {
        void onScreenShotCallback(String data);
    }

    public void InitScreenShot(final View screenshot, final View vListViewOrOtherView, final Runnable PreCB, final ScreenShotCallback cb) {
        screenshot.setVisibility(View.VISIBLE);
        final TextView screenshotTxt = screenshot.findViewById(R.id.screenshotTxt);
        CFuncCommon.DoFadeAlphaAnimation(screenshot, 16000, 1f, 0.6f, new Runnable() {
            @Override
            public void run() {
                screenshotTxt.setTextSize(8);
                screenshot.setBackgroundResource(R.drawable.ad_select_version3);
            }
        });
        View.OnClickListener clickListener=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PreCB!=null) PreCB.run();
                // The button is hidden here and shown again at the end of the 10 ms task. The
                // capture itself is posted to run 100 ms after the scroll request.
                screenshot.setVisibility(View.INVISIBLE);
                screenshot.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (vListViewOrOtherView instanceof ListView) {
                            ListView listView = (ListView) vListViewOrOtherView;
                            listView.setSelection(listView.getCount() - 1);
                        }
                        vListViewOrOtherView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The third argument is true only when no callback was given; with
                                // a callback, the file name goes to it instead.
                                String FileName = CFuncCommon.ShareListView(vListViewOrOtherView, true, cb==null);
                                if (cb!=null) cb.onScreenShotCallback(FileName);
                            }
                        }, 100);
                        screenshot.setVisibility(View.VISIBLE);
                    }
                }, 10);
            }
        };
        screenshot.setOnClickListener(clickListener);
        screenshot.findViewById(R.id.screenshotImg).setOnClickListener(clickListener);
    }

}
