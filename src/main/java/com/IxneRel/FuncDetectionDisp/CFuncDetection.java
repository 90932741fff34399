/*
 * Drives one detection page. It binds the widgets of an inflated page view once, then fills them
 * either from a stored test report picked by index or from live calculation results while a test
 * runs. Init is lazy and does its setup only until the chart helper exists, so every public Disp
 * and BeginWorkingDisp can call it first. A stored report goes through DispRaldaTo, which builds
 * an analyzer for it and hands the report, analyzer, cylinder count and RPM factor to the chart
 * helper and to CDispTestData. The cylinder count is kept in SharedPreferences and turned into a
 * speed factor that scales every display; changing it redraws the last stored report.
 */
package com.IxneRel.FuncDetectionDisp;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.bingoogolapple.badgeview.BGABadgeTextView;

import com.ElvoBex.CCalcResults;
import com.NorteTix.CCalcResultCollector;
import com.MelteNia.MelteNia;
import com.RaldaTo.CAutoApp;
import com.RaldaTo.CRPMTestReportAnylizer;
import com.IxneRel.CarType.CFuncCarInfo;
import com.IxneRel.Common.CDispChartRunning;
import com.IxneRel.FuncDetectionDisp.CDispTestData;
import com.IxneRel.Main.CPayManager;
import com.IxneRel.Main.CSeekBase;
import com.IxneRel.Main.CTodayString;
import com.IxneRel.R;
import com.IxneRel.VehicleDynamicResult.CStartWorking;
import com.github.mikephil.charting.charts.CombinedChart;
import com.zf.iosdialog.widget.ActionSheetDialog;

/**
 * One instance per pager page; the pager matches the instance to its view through MainView.
 */
public class CFuncDetection {
    CDispChartRunning DispChart=null;
    CDispTestData DispTestData=new CDispTestData();
    TextView detection_title=null;
    public CRPMTestReportAnylizer mAnylizer=null;
   public View MainView;
    public CFuncDetection(View view) {
        MainView = view;
    }

    CFuncCarInfo FuncCarInfo=new CFuncCarInfo();


    /**
     * DispChart is only created by InitId, so it marks setup as done. The first call binds the
     * widgets, sets the CarMsgBtn visibility and blanks the page; later calls return at once.
     */
    void Init() {
        if(DispChart !=null)
        {
            return;
        }
        InitId(MainView);
        DispCarMsgBtn(MainView);
        ClearDisp();
    }

    /**
     * -1 means no stored report is selected, the same index the live display gives its analyzer.
     */
    int RaldaToIdx=-1;
    boolean IsForNewCarDetection=false;
    /**
     * Must be called before the first Init, because DispCarMsgBtn reads the flag only then;
     * CFuncDetectionList calls it right after construction.
     */
    public void SetForNewCarDetection(boolean b)
    {
        IsForNewCarDetection = b;
    }

    private MelteNia.TRPMTestReport RaldaTo;

    int CylinderNum = 4;
    /**
     * Scales speeds to a 4-cylinder basis for 3, 5 and 6 cylinders: 6 gives 4/6 ≈ 0.667 and 3
     * gives 1.333. 4, 8, 12 and any other count keep 1.
     */
    void CalcCylinderNumFix()
    {
        if( (CylinderNum==3) ||(CylinderNum==5) ||(CylinderNum==6) ) {
            RPMFix = 4/(float)CylinderNum;
        }
        else {
            RPMFix = 1;
        }
    }
    float RPMFix=1;
    void ChangeCylinerNum()
    {
        // Offers 3, 4, 5, 6, 8 and 12 cylinders; each choice applies the count, saves it and
        // redraws the current stored report.
        final ActionSheetDialog dialog = new ActionSheetDialog(tvCylinderNum.getContext());
        dialog.builder();
        dialog.setTitle("选择缸数，修正转速").setCancelable(true).setCanceledOnTouchOutside(false);
        dialog.addSheetItem("3缸", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                DoChangeCylinerNum(3,true);
            }
        });
        dialog.addSheetItem("4缸", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
               DoChangeCylinerNum(4,true);
            }
        });
        dialog.addSheetItem("5缸", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                DoChangeCylinerNum(5,true);
            }
        });
        dialog.addSheetItem("6缸", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                DoChangeCylinerNum(6,true);
            }
        });
        dialog.addSheetItem("8缸", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                DoChangeCylinerNum(8,true);
            }
        });
        dialog.addSheetItem("12缸", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                DoChangeCylinerNum(12,true);
            }
        });
        dialog.show();
    }

    /**
     * Always writes the count to the Config preferences; the flag only decides whether the page is
     * redrawn. Startup passes false because InitCylinderNum runs before InitId has created
     * DispChart.
     */
    void DoChangeCylinerNum(int CylinderNum,boolean SaveAndRefresh)
    {
        this.CylinderNum = CylinderNum;
        // Recomputed before Refresh so the redraw already uses the new factor.
        CalcCylinderNumFix();
        SpannableStringBuilder span=CAutoApp.SpannableStringBuilderUnderLine(String.format("%d缸",CylinderNum));
        tvCylinderNum.setText(span);
        SharedPreferences sp = tvCylinderNum.getContext().getSharedPreferences("Config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("CylinderNum",CylinderNum);
        editor.apply();
        if(SaveAndRefresh) {
            Refresh();
        }

    }

    void InitCylinderNum(View view)
    {
        tvCylinderNum = view.findViewById(R.id.CylinderNum);
        tvCylinderNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangeCylinerNum();
            }
        });

        SharedPreferences sp = tvCylinderNum.getContext().getSharedPreferences("Config", Context.MODE_PRIVATE);
        // Falls back to 4 when nothing is stored, and a stored 0 is also treated as 4.
        int CylinderNum = sp.getInt("CylinderNum",4);
        if( CylinderNum ==0 ) {
            CylinderNum = 4;
        }
        DoChangeCylinerNum(CylinderNum,false);
    }

    TextView tvCylinderNum,remark,phone;
    CombinedChart Chart;

    View StopWorkBtn;
   public void InitId(View v)
    {
        DispTestData.InitId(v);
        InitCylinderNum(v);
        remark = (TextView) v.findViewById(R.id.remark);
        phone = (TextView) v.findViewById(R.id.phone);
        detection_title =  (TextView) v.findViewById(R.id.detection_title);
        detection_title.setText("");
        Chart = (CombinedChart) v.findViewById(R.id.lineChart);
        DispChart = new CDispChartRunning(Chart);
        // Hidden until a live run reports a positive auto-end countdown; a tap forwards to
        // CStartWorking's BtnPlay.
        StopWorkBtn = v.findViewById(R.id.StopWorkBtn);
        StopWorkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CStartWorking.Instanc().BtnPlay();
            }
        });
        tvEndTime = (TextView) v.findViewById(R.id.tvEndTime);
        InitCarInfo(v);
    }
    /**
     * The car info panel is optional in the layout; without it FuncCarInfo is left uninitialized
     * here.
     */
    void InitCarInfo(View v)
    {
        View vCarInfo = v.findViewById(R.id.carinfo);
        if( vCarInfo == null) {
            return;
        }
        FuncCarInfo.Init(vCarInfo);
    }
    /**
     * Hidden in new-car mode and shown otherwise; skipped when the layout has no such button.
     */
    void DispCarMsgBtn(View v)
    {
        BGABadgeTextView tv= (BGABadgeTextView) v.findViewById(R.id.CarMsgBtn);
        if( tv == null) {
            return ;
        }
        if( IsForNewCarDetection )
        {
            tv.setVisibility(View.GONE);
        }
        else {
            tv.setVisibility(View.VISIBLE);
        }

    }
    /**
     * Shows the report at the given index of the current day's storage. If no storage is loaded,
     * only the index is kept and the page keeps its content.
     */
    public void Disp(int RaldaToIdx)
    {
       Init();
       this.RaldaToIdx = RaldaToIdx;
       if( CTodayString.Instance().StorageDetail == null ) {
           return;
       }
       RaldaTo = CTodayString.Instance().StorageDetail.getRaldaTo(RaldaToIdx);
       DispRaldaTo(this.RaldaToIdx,RaldaTo);
    }

    /**
     * Shows a report supplied by the caller; the index is only passed on to the car info panel and
     * the analyzer.
     */
    public void Disp(int RaldaToIdx,MelteNia.TRPMTestReport RaldaTo)
    {
        Init();
        this.RaldaToIdx = RaldaToIdx;
        this.RaldaTo = RaldaTo;
        DispRaldaTo(this.RaldaToIdx,RaldaTo);
    }
    /**
     * Redraws with the last index and report, for example after a cylinder change; it does nothing
     * until a report is set, because DispRaldaTo ignores null.
     */
    void Refresh()
    {
        DispRaldaTo(this.RaldaToIdx,RaldaTo);
    }
    /**
     * detection_title is bound only by InitId, so a null title means the widgets are not bound yet
     * and nothing can be cleared.
     */
    void ClearDisp()
    {
        if( DispTestData == null || detection_title==null) {
            Log.v("IxneRel","BeginWorkingDisp==========2");
            return;
        }
        DispTestData.ClearDisp();
        detection_title.setText("");
        remark.setText("");
        phone.setText("");
        DispChart.Clear();
        FuncCarInfo.ClearDisp();
        StopWorkBtn.setVisibility(View.GONE);
    }
    public void BeginWorkingDisp()
    {
       Init();
       ClearDisp();
    }

    TextView tvEndTime;
    /**
     * Called repeatedly during a live run; pages not on screen are skipped. Each call blanks the
     * page and redraws it with the current time as title; a positive toEndAuto, e.g. 30, shows the
     * stop button with "30秒自动结束", and 0 or less hides it.
     */
    public void Disp(final CCalcResults calcResults, CCalcResultCollector calcResultCollector,int toEndAuto)
    {
        Init();
        if(!Chart.isShown())
        {
            return;
        }

        ClearDisp();
        RecvWorkingDisp();
        if( toEndAuto >0 ) {
            StopWorkBtn.setVisibility(View.VISIBLE);
            tvEndTime.setText(toEndAuto+"秒自动结束");
        }
        else {
            StopWorkBtn.setVisibility(View.GONE);
        }
        String s = CSeekBase.FormatTimeStamp(System.currentTimeMillis());
        detection_title.setText(s);

        DispTestData.Disp(calcResults,calcResultCollector,true,RPMFix);
        FuncCarInfo.Disp(2, 0);

        // Builds a report from the collector's report builder so the chart can draw the data
        // gathered so far.
        MelteNia.TRPMTestReport RaldaTo = calcResultCollector.RaldaTo.RaldaTo.build();
        // The local analyzer shadows the field, so the public mAnylizer keeps the last stored
        // report's analyzer. Index -1 is the same value RaldaToIdx holds when no stored
        // report is selected.
        CRPMTestReportAnylizer mAnylizer = new CRPMTestReportAnylizer(RaldaTo,-1);
        DispChart.DispRaldaTo(RaldaTo, mAnylizer, CylinderNum,RPMFix);
    }

    void RecvWorkingDisp()
    {

    }

    /**
     * Called by CDispTestData when a value cell (1..3) is picked: redraws the chart of the report
     * shown. The chart has no per-cell view, so the pick itself is not drawn.
     */
    public void RefreshChart(int ExtData, String ExtDataName)
    {
        if(RaldaTo == null) {
            return;
        }
        DispChart.DispRaldaTo(RaldaTo, mAnylizer, CylinderNum,RPMFix);
    }

    /**
     * Returns false in new-car mode or when the "GrantToUseT" grant is held. Otherwise it returns
     * true for reports with one of the three listed descriptions or the listed ProfTaskId, and
     * false for all others.
     */
    boolean IsDisableDisp(MelteNia.TRPMTestReport raldaTo )
    {
        if( IsForNewCarDetection) {
            return false;
        }
        if( CPayManager.Instance().IsGrantToUse("GrantToUseT") ) {
            return false;
        }
        String descStr = raldaTo.getDesc();
        if( descStr.contentEquals("操控路测")) {
            return true;
        }

        if( descStr.contentEquals("安驾音乐")) {
            return true;
        }

        if( descStr.contentEquals("油品测评")) {
            return true;
        }

        String ProfTaskId = raldaTo.getProfTaskId();
        if( ProfTaskId.contentEquals("新车检测")) {
            return true;
        }

        return false;
    }


    /**
     * Null reports are ignored, which lets Refresh run before any report is set.
     */
    void DispRaldaTo(int RaldaToIdx,MelteNia.TRPMTestReport raldaTo)
    {
        if(raldaTo == null) {
            return;
        }
        String DateString = CSeekBase.FormatTimeStamp(raldaTo.getTimeStamp());
        // VIP and yearly VIP users see an image before the date.
        if( CPayManager.Instance().IsVIPOrYearVIP()){
            SpannableStringBuilder sb = CAutoApp.PackImage(R.drawable.vip, 16) ;
            sb.append(DateString);
            detection_title.setText(sb);
        }
        else{
            detection_title.setText(DateString);
        }
        if(CTodayString.Instance().GetStorageDetail() != null ) {
            String phoneModel = CTodayString.Instance().GetStorageDetail().GetPhoneModel();
            phone.setText(phoneModel);
        }
        // The remark is the description plus "@position" when each is present: description A and
        // position B give "A@B", a position alone gives "@B".
        String remarkText="";
        if( raldaTo.hasDesc()) {
            remarkText = raldaTo.getDesc();
        }
        if( raldaTo.hasPosition() ) {
            remarkText += "@"+raldaTo.getPosition();
        }
        remark.setText(remarkText);
        FuncCarInfo.Disp(1,RaldaToIdx);

        // Kept in the field so RefreshChart can redraw with the same analyzer; it is built before
        // the chart and the data panel both use it.
        mAnylizer = new CRPMTestReportAnylizer(raldaTo,RaldaToIdx);

        DispChart.DispRaldaTo(raldaTo, mAnylizer, CylinderNum,RPMFix);
        DispTestData.DispRaldaTo(raldaTo, mAnylizer, CylinderNum,RPMFix,IsForNewCarDetection,remarkText);
    }

}
