/*
 * Shows a full-screen agreement dialog over a parent activity: accepting continues and cancelling
 * ends the app. CreateNew stores the continuation Runnable and the parent before handing the
 * dialog to ActivityFullScreenCommon, so both are set by the time Init wires the buttons. OK
 * finishes the dialog and then runs the continuation. Cancel, if the layout has one, finishes the
 * dialog and the parent and exits the process. Two text links open bundled asset pages in
 * CWebDialog.
 */
package com.IxneRel.StartupPop;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.IxneRel.Common.ActivityFullScreenCommon;
import com.IxneRel.Common.ActivityFullScreenCommonFunc;
import com.IxneRel.Common.CWebDialog;
import com.IxneRel.R;
import com.alibaba.fastjson.JSONObject;

import java.lang.ref.WeakReference;


public class UserProtocolDialog implements ActivityFullScreenCommonFunc
{
    public static void CreateNew(Activity Parent, Runnable bl)
    {
        UserProtocolDialog Dlg = new UserProtocolDialog();
        Dlg.Rbl = bl;
        Dlg.Parent = Parent;
        ActivityFullScreenCommon.CreateNew(Parent, Dlg);
    }

    /**
     * Continuation for the accept path; it must be non-null, because OK calls it without a check.
     */
    Runnable Rbl;
    WeakReference<ActivityFullScreenCommon> MyActivity;
    Activity Parent;

    @Override
    public void Init(ActivityFullScreenCommon that) {
        MyActivity = new WeakReference<ActivityFullScreenCommon>(that);
        // BtnCancel is optional, since the null check lets a layout leave it out, whereas BtnOK,
        // Tips1 and Tips2 are used unchecked.
        TextView view = (TextView)that.findViewById(R.id.BtnCancel);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returns quietly if the host activity has already been collected.
                    if (MyActivity.get() == null) {
                        return;
                    }
                    MyActivity.get().finish();
                    Parent.finish();
                    // System.exit(0) ends the whole process once both activities have been asked
                    // to finish, so nothing after this runs.
                    System.exit(0);
                }
            });
        }
        ((TextView) that.findViewById(R.id.BtnOK)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MyActivity.get() == null) {
                    return;
                }
                MyActivity.get().finish();
                // The dialog is finished before the continuation runs.
                Rbl.run();
            }
        });

        that.findViewById(R.id.Tips1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Loads a page from the app's bundled assets through the android_asset file
                // scheme.
                CWebDialog.Show(v.getContext(), "file:///android_asset/agreement.html", "用户协议");
            }
        });

        that.findViewById(R.id.Tips2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CWebDialog.Show(v.getContext(), "file:///android_asset/privage.html", "隐私政策");
            }
        });
    }

    JSONObject Data;
    boolean IsForce = false;
    boolean IsFirstResume = true;
    @Override
    public void onResume()
    {
        // The first onResume, right after creation, is skipped; only later resumes get past this
        // check.
        if (IsFirstResume) {
            IsFirstResume = false;
            return;
        }
        MyActivity.get();

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    @Override
    public int GetLayoutId() {
        return R.layout.ad_userprotocol;
    }

    @Override
    public void onDestroy() {

    }

}
