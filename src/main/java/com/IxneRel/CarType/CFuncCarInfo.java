/*
 * Fills a car info panel either from the User profile or from the car recorded in a test report of
 * the current CStorageDetail. When no car type is set, it shows a placeholder logo with a badge
 * dot. Init binds the views, and until then the display methods return without doing anything.
 * Tapping the logo opens CFuncInputCarInfo, whose completion Runnable refreshes the panel. It then
 * offers an action sheet that writes the profile's car into the whole day's record or into the
 * reports of one start-working sequence.
 */
package com.IxneRel.CarType;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.badgeview.BGABadgeTextView;

import com.MelteNia.MelteNia;
import com.RaldaTo.CStorageDetail;
import com.RaldaTo.Common.MathFunc;
import com.IxneRel.Main.CTodayString;
import com.IxneRel.Main.User;
import com.IxneRel.R;
import com.loopj.android.http.AsyncHttpClient;
import com.zf.iosdialog.widget.ActionSheetDialog;

// 汽车信息显示
public class CFuncCarInfo {
    /**
     * Modes for Disp: NotTesting shows a stored report, and Testing shows the profile.
     */
    public static final int Disp_Mode_NotTesting = 1;
    public static final int Disp_Mode_Testing = 2;

    View view = null;
    Activity that = null;

    TextView CarType = null;
    TextView CarModel = null;
    TextView CarAge = null;
    TextView CarDesc = null;
    ImageView CarLogo = null;

    /**
     * Called from DispCarLogo, so the dot appears exactly when the car type is null or empty.
     */
    void ShowBradge(final boolean show) {
        if (show) {
            CarLogBadge.showCirclePointBadge();
        } else {
            CarLogBadge.hiddenBadge();
        }
    }

    BGABadgeTextView CarLogBadge;

    /**
     * Needs view to be set first, as Init does. The Runnable handed to the input screen refreshes
     * the panel from the profile and then asks which stored records should take the new car.
     */
    void InitId() {
        CarType = (TextView) view.findViewById(R.id.CarType);
        CarModel = (TextView) view.findViewById(R.id.CarModel);
        CarAge = (TextView) view.findViewById(R.id.CarAge);
        CarDesc = (TextView) view.findViewById(R.id.CarDesc);
        CarLogo = (ImageView) view.findViewById(R.id.CarLogo);
        CarLogBadge = (BGABadgeTextView) view.findViewById(R.id.CarLogBadge);

        CarLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                CFuncInputCarInfo.Instance().OpenActivity(view.getContext(), new Runnable() {
                    @Override
                    public void run() {
                        DispUserInfo();

                        DoReturn(v);
                    }
                });
            }
        });
    }

    /**
     * Returns while InitId has not run. Age and mileage are joined into one line; for example,
     * carage "3" with mileage "15000" shows as "3年15000公里".
     */
    public void DispUserInfo() {
        if (CarType == null) {
            return;
        }

        // 汽车类型
        User user = User.Instance();
        CarType.setText(user.getCartype());
        // 汽车型号
        CarModel.setText(user.carmodel);
        // 汽车信息
        CarAge.setText(user.carage + "年" + user.mileage + "公里");
        // 汽车信息描述
        CarDesc.setText(user.cardesc);

        DispCarLogo(user.getCartype());
    }

    public void ClearDisp() {
        DispUserInfo();
    }

    /**
     * Shows the car recorded in report ReportIdx. When that report is missing or has no car model,
     * the profile is shown instead.
     */
    void DispRaldaTo(CStorageDetail csd, int ReportIdx) {
        if (CarType == null) {
            return;
        }

        // 汽车信息
        MelteNia.TRPMTestReport r = csd.getRaldaTo(ReportIdx);
        if (r == null) {
            DispUserInfo();
            return;
        }
        if (!r.hasCarModel()) {
            DispUserInfo();
            return;
        }

        // 汽车类型
        CarType.setText(r.getCarType());
        // 汽车型号
        CarModel.setText(r.getCarModel());
        // 汽车信息
        CarAge.setText(r.getCarAge());
        // 汽车信息描述
        CarDesc.setText(r.getCarDesc());

        DispCarLogo(r.getCarType());
    }

    /**
     * Falls back to the profile when there is no storage record or its data is not ready.
     * NotTesting stores reportIdx in RPMIdx and shows that report, while Testing shows the
     * profile. Any other mode value shows the report at the RPMIdx kept from an earlier call.
     */
    public void Disp(final int dispMode, final int reportIdx) {
        // 获取当前存储记录
        CStorageDetail csd = CTodayString.Instance().GetStorageDetail();
        if (csd == null) {
            DispUserInfo();
            return;
        }

        // 数据未就绪时显示用户信息
        if (CTodayString.Instance().Data() == null) {
            DispUserInfo();
            return;
        }

        switch (dispMode) {
            case Disp_Mode_NotTesting: {
                RPMIdx = reportIdx;
            }
            break;

            case Disp_Mode_Testing: {
                DispUserInfo();
                return;
            }
        }

        DispRaldaTo(csd, RPMIdx);
    }

    /**
     * A null or empty name shows the add-car image with the badge dot; otherwise CFuncCarLogo sets
     * the logo for that name.
     */
    void DispCarLogo(String SeriesName) {
        if (SeriesName == null || SeriesName.isEmpty()) {
            ShowBradge(true);
            CarLogo.setImageResource(R.drawable.addcar);
        } else {
            ShowBradge(false);

            // 设置汽车类型图标
            CFuncCarLogo.DispCarLogo(SeriesName, CarLogo);
        }
    }

    AsyncHttpClient HttpClient = new AsyncHttpClient();
    /**
     * The report index last shown in NotTesting mode; Init resets it to 0.
     */
    int RPMIdx = 0;


    /**
     * view is assigned before InitId, because InitId finds every widget through it.
     */
    public void Init(View v) {
        view = v;
        RPMIdx = 0;

        InitId();

        pref = v.getContext().getSharedPreferences(
                "Config",
                Context.MODE_PRIVATE);
        PrefEditor = pref.edit();
    }

    // 选择用当前车辆信息更新哪些记录
    void DoReturn(final View v) {
        // 获取当前记录报表数据
        CStorageDetail csd = CTodayString.Instance().GetStorageDetail();
        // Without a storage record, no choice is offered.
        if (csd == null) {
            return;
        }

        // The sheet offers three kinds of choice: keep the data, apply the profile's car to the
        // whole day, or apply it to the reports of one start-working sequence. Reports without a
        // sequence get no item. Consecutive reports sharing a sequence get a single item, labelled
        // with the first report's HH:mm time. For sequences 1, 1, 2, 1 the items are 1, 2 and 1
        // again, since only adjacent repeats are merged.
        ActionSheetDialog dialog = new ActionSheetDialog(v.getContext());
        dialog.builder();
        dialog.setTitle("选择修改数据").setCancelable(true).setCanceledOnTouchOutside(false);

        dialog.addSheetItem("不改现有数据", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
            }
        });

        // Holds the sequence of the last item added, so that only a change of sequence adds a new
        // item.
        int PreStartworkingSeq = -1;


        csd.GetTimeStamp();
        // The label is the record's date followed by 全天.
        dialog.addSheetItem(String.format("%s全天", MathFunc.DateNum2Str(csd.DateNum)), ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                DoUpdateAllData();
            }
        });

        for (int i = 0; i < csd.getRaldaToCount(); i++) {
            MelteNia.TRPMTestReport r = csd.getRaldaTo(i);
            if (!r.hasStartworkingSeq()) {
                continue;
            }

            int StartworkingSeq = r.getStartworkingSeq();
            if (StartworkingSeq == PreStartworkingSeq) {
                continue;
            }

            String s = String.format("%s的数据", MathFunc.LongTime2Str(r.getTimeStamp(), "HH:mm"));
            // Each item carries its own sequence, so its click updates that group.
            MyOnSheetItemClickListener l = new MyOnSheetItemClickListener();
            l.StartworkingSeq = StartworkingSeq;
            dialog.addSheetItem(s, ActionSheetDialog.SheetItemColor.Blue, l);

            PreStartworkingSeq = StartworkingSeq;
        }

        // 显示对话框
        dialog.show();
    }

    /**
     * Reads the storage record again at click time and builds the age line in the same 年/公里 form
     * that the panel shows.
     */
    void DoUpdateAllData() {
        User user = User.Instance();

        CStorageDetail csd = CTodayString.Instance().GetStorageDetail();
        if (csd == null) {
            return;
        }

        String AgeOfUseDesc = user.carage + "年" + user.mileage + "公里";
        csd.SetCarInfo(
                user.getCartype(),        // 车辆类型
                user.carmodel,
                AgeOfUseDesc,

                user.cardesc
        );
    }

    /**
     * Updates every report whose key equals StartworkingSeq, where the key is the report's own
     * sequence or, when it has none, its index. With StartworkingSeq 2, reports with sequence 2
     * change, and so does a report at index 2 that has no sequence.
     */
    void DoUpdateData(int StartworkingSeq) {
        User user = User.Instance();

        CStorageDetail csd = CTodayString.Instance().GetStorageDetail();
        if (csd == null) {
            return;
        }

        for (int i = 0; i < csd.getRaldaToCount(); i++) {
            MelteNia.TRPMTestReport r = csd.getRaldaTo(i);
            int sw = i;
            if (r.hasStartworkingSeq()) {
                sw = r.getStartworkingSeq();
            }
            if (StartworkingSeq != sw) {
                continue;
            }

            String AgeOfUseDesc = user.carage + "年" + user.mileage + "公里";
            csd.SetRaldaToCarInfo(
                    i,
                    user.getCartype(),        // 车辆类型
                    user.carmodel,
                    AgeOfUseDesc,

                    user.cardesc
            );
        }
    }

    /**
     * A sheet item listener bound to one sequence value, set when DoReturn builds the item.
     */
    class MyOnSheetItemClickListener implements ActionSheetDialog.OnSheetItemClickListener {
        int StartworkingSeq = 0;

        @Override
        public void onClick(int i) {
            DoUpdateData(StartworkingSeq);
        }
    }

    String LastCarType = "";
    SharedPreferences pref;
    SharedPreferences.Editor PrefEditor;
}
