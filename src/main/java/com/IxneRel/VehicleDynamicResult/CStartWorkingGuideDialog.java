/*
 * Shows a full-screen start-of-work guide, with one of two layouts picked by the IsRunningTest
 * flag, until the user has confirmed it four times, and then runs the given callback. CreateNew
 * reads a counter stored in Preferences for the chosen mode and either runs the callback at once
 * or stores the callback and mode on a new instance for ActivityFullScreenCommon to show. Only the
 * OK button raises the counter and runs the callback; the close button and any key just close the
 * screen.
 */
package com.IxneRel.VehicleDynamicResult;

import android.view.KeyEvent;
import android.view.View;

import com.IxneRel.Common.ActivityFullScreenCommon;
import com.IxneRel.Common.ActivityFullScreenCommonFunc;
import com.IxneRel.Common.OnKeyDownListener;
import com.IxneRel.Common.Preferences;
import com.IxneRel.R;

public class CStartWorkingGuideDialog implements ActivityFullScreenCommonFunc {
    Runnable CallBack;
    boolean IsRunningTest;
    public static void CreateNew( Runnable CallBack, boolean IsRunningTest ){
        // The key ends in "true" or "false", so each mode keeps its own count.
        int cnt = Preferences.getInt("Config.ShowGuideNum." + IsRunningTest, 0);
        // A count of 0 to 3 still shows the guide, so the fourth OK press is the last one. At
        // count 4 the guide is skipped and the callback runs at once.
        if( cnt > 3 ) {
            CallBack.run();
            return;
        }
        ActivityFullScreenCommonFunc act = new CStartWorkingGuideDialog();
        ((CStartWorkingGuideDialog)act).CallBack = CallBack;
        ((CStartWorkingGuideDialog)act).IsRunningTest = IsRunningTest;
        ActivityFullScreenCommon.CreateNew(act);
    }
    public int GetLayoutId() {
        return (IsRunningTest ? R.layout.startwork_guide_vehiecledynamic : R.layout.startwork_guide);
    }

    public void Init(final ActivityFullScreenCommon activity) {
        activity.findViewById(R.id.btnCloseParent).setOnClickListener( new android.view.View.OnClickListener() {
            public void onClick(View v) {
                activity.finish();
            }
        });
        activity.setOnKeyDownListener(new OnKeyDownListener() {
            // Every key, not only back, closes the guide without saving the count or running the
            // callback.
            public boolean onKeyDown( int keyCode, KeyEvent event ){
                activity.finish();
                return true;
            }
        });
        activity.findViewById(R.id.BtnOK).setOnClickListener( new android.view.View.OnClickListener() {
            public void onClick(View v) {
                activity.finish();
                // The counter is read again here instead of being kept from CreateNew. It is saved
                // before the callback runs.
                int cnt = Preferences.getInt("Config.ShowGuideNum." + IsRunningTest, 0);
                Preferences.saveInt("Config.ShowGuideNum." + IsRunningTest, cnt+1);
                if( CallBack != null )
                    CallBack.run();
            }
        });
    }

    public void onPause() {

    }

    public void onResume() {

    }

    public void onWindowFocusChanged(boolean hasFocus) {

    }

    public void onDestroy() {

    }

}
