/*
 * Builds and runs a runtime permission request with an explanatory screen in front. with() creates
 * the builder, permission() gathers permission names and SetPermissionMsg sets the text. request()
 * then either reports success at once or opens a full-screen activity that uses this object for
 * its layout and Init. Init shows the message, runs the XXPermissions request and finishes the
 * activity before forwarding the result. The static helpers wrap this for the location-and-audio
 * set and the storage group, and send permanent denials to a settings prompt.
 */
package com.IxneRel.Common;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.IxneRel.R;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.zf.iosdialog.widget.iosAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class PermissionReqDialog implements ActivityFullScreenCommonFunc{
    List<String> mPermissions;
    Context context;
    String PermissionMsg;
    OnPermissionCallback callback;

    /**
     * mPermissions stays null until permission() is called.
     */
    public static PermissionReqDialog with(Context context) {
        PermissionReqDialog ret=new PermissionReqDialog();
        ret.context=context;
        return ret;
    }
    /**
     * Copies the varargs into a new list of the same size. A null array gives null, not an empty
     * list.
     */
    static <T> ArrayList<T> asArrayList(T... array) {
        ArrayList<T> list;
        if (array != null) {
            list = new ArrayList<>(array.length);
            for (T t : array) {
                list.add(t);
            }
        } else {
            list = null;
        }
        return list;
    }
    /**
     * Calls accumulate and duplicates are kept, so the three chained calls in DoReqPermissions
     * build a three-entry list.
     */
    public PermissionReqDialog permission(String... permissions) {
        // 如果内部的权限列表为空时，直接把新添加的权限列表赋值引用即可
        if (mPermissions == null) {
            mPermissions = asArrayList(permissions);
        } else {
            mPermissions.addAll(asArrayList(permissions));
        }

        return this;
    }

    /**
     * If every listed permission is already granted, the callback runs at once with all set to
     * true and no screen opens. Otherwise the callback is stored for Init.
     */
    public PermissionReqDialog request(OnPermissionCallback callback) {
        if (XXPermissions.isGrantedPermission(context, mPermissions)) {
            callback.onGranted(mPermissions, true);
            return this;
        }
        this.callback=callback;
        // This object implements ActivityFullScreenCommonFunc, so the new screen can take its
        // layout and setup from it.
        ActivityFullScreenCommon.CreateNew(context, this);
        return this;
    }

    public PermissionReqDialog SetPermissionMsg(String Msg) {
        PermissionMsg=Msg;
        return this;
    }

    @Override
    public int GetLayoutId() {
        return R.layout.permissiondreqialog;
    }

    @Override
    public void Init(final ActivityFullScreenCommon activity) {
        CFuncCommon.InitTransStatusBar(activity, "#F5f5f5", true);
        TextView tv=activity.findViewById(R.id.permissionMsg);
        tv.setText(PermissionMsg);
        OnPermissionCallback callback_=new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean all) {
                activity.finish();
                callback.onGranted(permissions, all);
            }
            @Override
            public void onDenied(List<String> permissions, boolean never) {
                activity.finish();
                callback.onDenied(permissions, never);
            }
        };
        XXPermissions.with(activity)
                .permission(mPermissions)
                .request(callback_);
    }

    /**
     * The remaining lifecycle hooks need no work for this screen.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    /**
     * The default message explains that location is used for speed detection and audio recording
     * for analysing engine and running sounds.
     */
    public static void DoReqPermissions(final Context c, final Runnable r) {
        String Msg ="";
        Msg +="应用将申请【位置】权限用于车速检测\n";
        Msg +="应用将申请【录音】权限，用于记录汽车发动机及行驶系统声音，分析车况";
        DoReqPermissions(c,Msg,r);
    }
    /**
     * With a null context nothing is requested and r never runs. Granting all three permissions
     * runs r. A partial grant, or a denial marked never, opens the settings prompt. A denial that
     * can still be asked again does nothing.
     */
    public static void DoReqPermissions(final Context c, String Msg, final Runnable r) {
        if (c==null) return;
        PermissionReqDialog.with(c)
                .SetPermissionMsg(Msg)
                .permission(Permission.ACCESS_FINE_LOCATION)
                .permission(Permission.ACCESS_COARSE_LOCATION)
                .permission(Permission.RECORD_AUDIO)
                .request(new OnPermissionCallback() {

                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        if (all) {
                            r.run();
                        } else {
                            DoPermissionDenied(permissions, c);
                        }
                    }
                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        if (never) {
                            DoPermissionDenied(permissions, c);
                        }
                    }
                });
    }

    /**
     * Same pattern for the storage group, except that a partial grant is ignored instead of
     * opening the settings prompt.
     */
    public static void DoReqPermissionSTORAGE(final Context c, String Msg, final Runnable r) {
        PermissionReqDialog.with(c)
                .SetPermissionMsg(Msg)
                .permission(Permission.Group.STORAGE)
                .request(new OnPermissionCallback() {

                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        if (all) {
                            r.run();
                        }
                    }
                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        if (never) {
                            DoPermissionDenied(permissions, c);
                        }
                    }
                });
    }

    /**
     * Shows a dialog the user cannot dismiss, saying the app cannot start without the permissions.
     * Its only button opens the system permission settings for the given list through
     * XXPermissions.
     */
    public static void DoPermissionDenied(final List<String> permissions, final Context c) {
        iosAlertDialog dlg =new iosAlertDialog(c);
        dlg.builder();
        dlg.setTitle("申请权限");
        dlg.getTextView().setGravity(Gravity.LEFT);
        dlg.setMsg("很遗憾未获得您必要授权,程序无法正常启动,请为我开通权限");
        dlg.setPositiveButton("好的", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XXPermissions.startPermissionActivity(c, permissions);
            }
        });
        dlg.setCancelable(false);
        dlg.show();
    }
}
