/*
 * Runs a full-screen dialog, hosted by ActivityFullScreenCommon, that shows the current date
 * number from the CTodayString singleton and lets the user step backward and forward through
 * records. CreateNew hands a new instance to the host, which takes its layout from GetLayoutId and
 * then calls Init to wire the buttons. Init ends with Disp, so the date appears straight away.
 * Prev and Next go through DoNext, which moves the shared day position on CTodayString and redraws
 * only when that move returns 0. The OK button passes PermissionReqDialog a storage request and a
 * Runnable that closes the dialog and checks that stored test data exists.
 */
package com.IxneRel.StartupPop;

import android.view.View;
import android.widget.TextView;

import com.RaldaTo.CAutoApp;
import com.RaldaTo.CStorageDetail;
import com.RaldaTo.Common.MathFunc;
import com.IxneRel.Common.ActivityFullScreenCommon;
import com.IxneRel.Common.ActivityFullScreenCommonFunc;
import com.IxneRel.Common.PermissionReqDialog;
import com.IxneRel.Main.CSystemFunc;
import com.IxneRel.Main.CTodayString;
import com.IxneRel.Main.MainActivity;
import com.IxneRel.R;

import java.lang.ref.WeakReference;

public class CustomServiceDialog implements ActivityFullScreenCommonFunc
{
    public static void CreateNew()
    {
        ActivityFullScreenCommon.CreateNew(new CustomServiceDialog());
    }

    /**
     * The host is held weakly so that this dialog object does not keep the activity reachable;
     * get() returns null once the activity has been collected.
     */
    WeakReference<ActivityFullScreenCommon> MyActivity;
    @Override
    public void Init(ActivityFullScreenCommon that)
    {
        MyActivity = new WeakReference<>(that);
        that.findViewById(R.id.BtnJoinWXG).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CSystemFunc.NewSystemFunc(CSystemFunc.JoinWXGFunc);
            }
        });
        that.findViewById(R.id.BtnOK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The Runnable is handed to PermissionReqDialog along with the explanatory text
                // shown for the storage request.
                PermissionReqDialog.DoReqPermissionSTORAGE(MyActivity.get(), "应用将申请【存储/相册】权限，以用于用于读取App早期版本生成的数据", new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is finished first, so either tip below is shown after it has
                        // already been asked to close.
                        MyActivity.get().finish();
                        CStorageDetail poStorage = CTodayString.Instance().GetStorageDetail();
                        if (poStorage == null) {
                            CAutoApp.Tips("您没有测试数据呢，请测试数据后再咨询");
                            return;
                        }

                        // A storage detail alone is not enough: its entry at index 0 must also be
                        // non-null, or the same no-test-data tip is shown.
                        if (poStorage.getRaldaTo(0) == null) {
                            CAutoApp.Tips("您没有测试数据呢，请测试数据后再咨询");
                            return;
                        }

                    }
                });
            }
        });

        that.findViewById(R.id.closeParent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyActivity.get().finish();
            }
        });

        that.findViewById(R.id.Prev).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DoNext(-1);
            }
        });
        that.findViewById(R.id.Next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DoNext(1);
            }
        });

        // Fills the date label during Init, so it shows a value before any Prev or Next press.
        Disp();
    }

    TextView datenum;
    /**
     * Reads the current date number, formats it with MathFunc.DateNum2Str and writes it to the
     * datenum view, which is looked up again on every call and cached in the field.
     */
    void Disp()
    {
        long dn = CTodayString.Instance().GetDateNum();
        datenum = (TextView) MyActivity.get().findViewById(R.id.datenum);
        datenum.setText(MathFunc.DateNum2Str(dn));
    }

    /**
     * added is -1 for Prev and 1 for Next. A NextDay result of 0 counts as success and redraws.
     * Any other result leaves the display as it is and shows a short tip: the first-record tip for
     * negative steps, the last-record tip for positive ones, and nothing for 0.
     */
    void DoNext(int added)
    {
        if (CTodayString.Instance().NextDay(added) == 0) {
            Disp();

        }else{
            if (added < 0) {
                CAutoApp.ShortTips("已经到第1条记录");
            }else if(added > 0){
                CAutoApp.ShortTips("已经到最后1条记录");
            }
        }
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    @Override
    public int GetLayoutId() {
        // The layout must contain every id that Init and Disp look up, because their results are
        // used without null checks.
        return R.layout.ad_customservice;
    }

    @Override
    public void onDestroy() {
    }
}
