/*
 * UserProtocolDialog is a full-screen agreement prompt shown through ActivityFullScreenCommon,
 * which calls back into it for its layout and lifecycle. CreateNew stores the parent activity and
 * the accept Runnable before the screen is created. Init then wires the buttons: OK closes the
 * screen and runs the Runnable. Cancel closes the screen and the parent, then ends the process.
 * The two tip views open the bundled agreement and privacy pages.
 */
package com.IxneRel.Main;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.IxneRel.Common.ActivityFullScreenCommon;
import com.IxneRel.Common.ActivityFullScreenCommonFunc;
import com.IxneRel.Common.CWebDialog;
import com.IxneRel.R;

import java.lang.ref.WeakReference;

public class UserProtocolDialog implements ActivityFullScreenCommonFunc
{
    /**
     * Held weakly so this object does not keep a finished screen alive; each click checks it first
     * and does nothing once it is gone.
     */
    WeakReference<ActivityFullScreenCommon> MyActivity;
    boolean IsForce = false;
    /**
     * The first onResume comes from the screen opening and is skipped.
     */
    boolean IsFirstResume = true;

    Activity Parent;
    Runnable Rbl;

    public static void CreateNew(Activity PatentActivity, Runnable Rbl)
    {
        UserProtocolDialog PayDialog = new UserProtocolDialog();
        PayDialog.Rbl = Rbl;
        PayDialog.Parent = PatentActivity;

        ActivityFullScreenCommon.CreateNew(PatentActivity, PayDialog);
    }



    @Override
    public void Init(ActivityFullScreenCommon activity)
    {
        MyActivity = new WeakReference<>(activity);

        // Cancel is optional in the layout and null-checked, but BtnOK is used without a check, so
        // the layout must contain it.
        TextView Btn = (TextView)activity.findViewById(R.id.BtnCancel);
        if(Btn != null) Btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if(MyActivity.get() == null) return;

                MyActivity.get().finish();
                Parent.finish();
                // The process ends right after both screens finish, so Rbl never runs on this
                // path.
                System.exit(0);
            }
        });

        Btn = (TextView)activity.findViewById(R.id.BtnOK);
        Btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if(MyActivity.get() == null) return;

                // The screen finishes before Rbl runs; if it is already gone, the tap is ignored
                // and Rbl does not run.
                MyActivity.get().finish();
                Rbl.run();
            }
        });

        activity.findViewById(R.id.Tips1).setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                // v.getContext() is the full-screen activity, so the page opens on top of the
                // prompt.
                CWebDialog.Show(v.getContext(), "file:///android_asset/agreement.html", "用户协议");
            }
        });

        activity.findViewById(R.id.Tips2).setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                CWebDialog.Show(v.getContext(), "file:///android_asset/privage.html", "隐私政策");
            }
        });
    }

    @Override
    public void onResume()
    {
        // Only resumes after the first one reach the reference check, which ends the method either
        // way.
        if(IsFirstResume) {IsFirstResume = false; return;}

        if(MyActivity.get() == null)
        {
            return;
        }
    }

    @Override
    public void onPause() {}
    @Override
    public void onWindowFocusChanged(boolean bl) {}
    @Override
    public void onDestroy() {}
    /**
     * ad_userprotocol is the layout that Init searches for BtnCancel, BtnOK, Tips1 and Tips2.
     */
    @Override
    public int GetLayoutId() {return R.layout.ad_userprotocol;}
}
