/*
 * Shows a full-screen share dialog by passing this object to ActivityFullScreenCommon.CreateNew,
 * with GetLayoutId supplying the vd_share layout and Init wiring two buttons on the given
 * activity. The OK button closes the activity and then runs the optional callback, while the close
 * control only closes it.
 */
package com.IxneRel.VDCommon;

import android.view.View;

import com.IxneRel.Common.ActivityFullScreenCommon;
import com.IxneRel.Common.ActivityFullScreenCommonFunc;
import com.IxneRel.R;

import java.lang.ref.WeakReference;

public class CVDShareDialog implements ActivityFullScreenCommonFunc {
    WeakReference<ActivityFullScreenCommon> that;
    Runnable CallBack;
    /**
     * The callback is stored before the dialog is handed over because the OK handler reads it
     * later; a null callback is allowed and simply skips the call.
     */
    public static void CreateNew(Runnable CallBack)
    {
        CVDShareDialog Dlg = new CVDShareDialog();
        Dlg.CallBack = CallBack;
        ActivityFullScreenCommon.CreateNew(Dlg);
    }
    @Override
    public void Init(final ActivityFullScreenCommon activity) {
        this.that = new WeakReference<>(activity);
        {
            View v = activity.findViewById(R.id.btn_OK);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Finishing comes before the callback, so the callback runs while the activity
                    // is already closing.
                    activity.finish();
                    if ( CallBack != null )
                        CallBack.run();
                }
            });
        }
        {
            View v = activity.findViewById(R.id.closeParent);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                }
            });
        }
    }

    /**
     * The lifecycle hooks are left empty because the dialog keeps no state of its own to save or
     * release.
     */
    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public int GetLayoutId() {
        return R.layout.vd_share;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }
}
