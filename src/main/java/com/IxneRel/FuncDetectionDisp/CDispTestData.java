/*
 * Fills a test screen's text and icon views from live results and from a finished report analysis.
 * InitId must run first, because every other method uses the views it looks up. Disp redraws the
 * live values and the animated scan tip on each tick. DispRaldaTo writes the report values and
 * then passes through DispRunningInfo, which picks one of two three-slot layouts. DispExtData
 * records which slot is selected, highlights it and asks FuncDetection to redraw its chart. The
 * GPS warning state is kept in NoGPS across calls.
 */
package com.IxneRel.FuncDetectionDisp;

import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ElvoBex.CCalcResults;
import com.NorteTix.CCalcResultCollector;
import com.PrisaTro.CCalcResultSensor;
import com.PrisaTro.CCalcResultWav;
import com.MelteNia.MelteNia;
import com.RaldaTo.CAutoApp;
import com.RaldaTo.CCarMsg;
import com.RaldaTo.CRPMTestReportAnylizer;
import com.RaldaTo.Common.MathFunc;
import com.IxneRel.Common.CFuncCommon;
import com.IxneRel.Common.Util;
import com.IxneRel.R;
import com.github.mikephil.charting.utils.ColorTemplate;

public class CDispTestData {
    View MainView;

    View head_status, gps_status;
    private TextView WavRPM, RPMPSD, CiZhen, SensorRPM, MissFire, SumPSD,
            RRPMPSD, AvgSpeed;
    TextView SCarMsg, RCarMsg, GearMsg, tvSumPSD;
    ImageView SumPSDImgTitle;
    /*******************************************************************************************************
     * text for show
     *******************************************************************************************************/
    int ExtData = 0;
    /**
     * Label of the selected slot, taken from DispExtData's own name list; it is empty while
     * ExtData is 0.
     */
    String ExtDataName = "";
    /**
     * Not assigned in this class, yet DispExtData dereferences it for any nonzero selection, so it
     * must be set before a slot is selected.
     */
    CFuncDetection FuncDetection;
    /*******************************************************************************************************
     * interior use
     *******************************************************************************************************/
    private int TickNum;

        /**
         * Caches the child views of ParentView and keeps ParentView itself, since the title
         * methods look up more views later through MainView.
         */
        public void InitId(View ParentView)
    {
        MainView = ParentView;
        WavRPM		= (TextView) ParentView.findViewById(R.id.WavRPM);
        SensorRPM	= (TextView) ParentView.findViewById(R.id.SensorRPM);
        RPMPSD		= (TextView) ParentView.findViewById(R.id.RPMPSD);
        CiZhen		= (TextView) ParentView.findViewById(R.id.CiZhen);
        WavRPM.setTextColor(ColorTemplate.getHoloBlue());
        SensorRPM.setTextColor(Color.parseColor("#1EA44B"));

        RRPMPSD 	= (TextView) ParentView.findViewById(R.id.RunningRPMPSD);
        SumPSD 		= (TextView) ParentView.findViewById(R.id.SumPSD);

        SCarMsg		= (TextView) ParentView.findViewById(R.id.SCarMsg);
        RCarMsg		= (TextView) ParentView.findViewById(R.id.RCarMsg);
        GearMsg		= (TextView) ParentView.findViewById(R.id.GearMsg);
        AvgSpeed		= (TextView) ParentView.findViewById(R.id.AvgSpeed);

        tvSumPSD 	= (TextView) ParentView.findViewById(R.id.tvSumPSD);
        SumPSDImgTitle 	= (ImageView) ParentView.findViewById(R.id.SumPSDImgTitle);

        MissFire	= (TextView) ParentView.findViewById(R.id.MissFire);

        head_status		= ParentView.findViewById(R.id.head_status);
        gps_status		= ParentView.findViewById(R.id.gps_status);
    }

    /**
     * Starts true so the first running call checks GPS; after GPS is seen enabled, checking stops
     * until Disp sets this back to true.
     */
    boolean NoGPS = true;
    /**
     * Does nothing unless the test is running and GPS was last seen as off, so the lookup is
     * repeated only while the warning might still be needed.
     */
    void DispNoGPS(boolean bRunning)
    {
        if (!bRunning)
            return;

        if (!NoGPS)
            return;

        // When GPS is found enabled only head_status is hidden; gps_status keeps whatever
        // visibility it already had.
        NoGPS = !CFuncCommon.IsGpsEnabled(gps_status.getContext());
        if (NoGPS) {
            head_status.setVisibility(View.VISIBLE);
            gps_status.setVisibility(View.VISIBLE);
        }else
        {
            head_status.setVisibility(View.GONE);
        }
    }
    public void ClearDisp() {
        // SensorRPM stays null until InitId has run, so this test keeps a call made before binding
        // from failing; the other views are then assumed to be bound as well.
        if (SensorRPM == null)
        {
            Log.v("IxneRel","BeginWorkingDisp==========2");
            return;
        }

        SensorRPM.setText("");
        WavRPM.setText("");
        RPMPSD.setText("");
        CiZhen.setText("");

        SCarMsg.setText("");
        RCarMsg.setText("");
        RRPMPSD.setText("");
        MissFire.setText("");
        SumPSD.setText("");
        AvgSpeed.setText("");
    }

    /**
     * The image is sized from the view's text size passed through CAutoApp.px2dip, plus 2, so the
     * icon follows the font of the view it is appended to.
     */
    SpannableStringBuilder AppendImg(TextView tv,SpannableStringBuilder strb, int ImgId)
    {
        return CAutoApp.PackImage(strb, ImgId, CAutoApp.px2dip((int) tv.getTextSize())+2);
    }
    /**
     * Clears all fields first, so any field this call does not set, such as MissFire, is left
     * blank on every tick.
     */
    public void Disp(CCalcResults Calc,CCalcResultCollector Collector, boolean bRunning,float ScaleRatio)
    {
        ClearDisp();
        CCalcResultWav Wav = Calc.ResultWav;
        CCalcResultSensor Sensor = Calc.ResultSensor;

        /*******************************************************************************************************
         * show IdleState
         *******************************************************************************************************/
        WavRPM.setText(String.format("%d", (int) (Wav.RPM*ScaleRatio)));
        SensorRPM.setText(String.format("%d", (int) (Sensor.RPM*ScaleRatio)));
        RPMPSD.setText(String.format("%d", Sensor.RPMPSD));

        // Integer division drops the fraction, so an LFPSD of 2500 is shown as "2mm".
        RRPMPSD.setText(String.format("%dmm", Sensor.LFPSD / 1000));
        /*******************************************************************************************************
         * show runningState
         *******************************************************************************************************/
        SpannableStringBuilder scanTips = new SpannableStringBuilder("怠速、行驶、驾驶行为同步检测中");
        // Cycles through four scan images, one per call: a TickNum of 6 gives index 2, which is
        // scan3.
        int imgId = TickNum % 4;
        imgId = new int[]{R.drawable.scan1, R.drawable.scan2, R.drawable.scan3, R.drawable.scan4}[imgId];
        scanTips = AppendImg(SCarMsg,scanTips, imgId);
        SCarMsg.setText(scanTips);

        // A negative GPSSpeed re-arms the GPS check, so the warning can show again after GPS is
        // switched off.
        if (Collector.GPSSpeed < 0) {
            NoGPS=true;		//recheck at gps closed
        }
        DispNoGPS(bRunning);
        /*******************************************************************************************************
         * inc flag
         *******************************************************************************************************/
        TickNum++;
    }


    /**
     * Returns -1 when there is no analyzer or the average GPS speed is under 30; otherwise it
     * returns the larger of two capped scores.
     */
    static int  CalcDeductPoints4Running(CRPMTestReportAnylizer Anylizer)
    {
        if (Anylizer==null)
            return -1;

        if (Anylizer.GetAvgGPSSpeed()<30)
            return -1;

        int SumPSDDeductPoints, RunningRPMPSDDeductPoints;
        // The SumPSD count is scaled against the test count by MathFunc.P100, capped at 60 and
        // divided by 3, which gives at most 20.
        SumPSDDeductPoints = MathFunc.P100(Anylizer.XYAnylizer.SumPSD.GetNum(), Anylizer.mRaldaTo.getRPMTestCount());
        SumPSDDeductPoints = SumPSDDeductPoints>60 ? 60 : SumPSDDeductPoints;
        SumPSDDeductPoints/=3;
        RunningRPMPSDDeductPoints = Anylizer.RunningRPMPSD();
        // Capped at 8000 and divided by 400, this score also tops out at 20. For example, 3000
        // gives 7, and with a first score of 45/3 = 15 the result is 15.
        RunningRPMPSDDeductPoints = RunningRPMPSDDeductPoints>8000 ? 8000 : RunningRPMPSDDeductPoints;
        RunningRPMPSDDeductPoints /=400;
        SumPSDDeductPoints = Math.max(SumPSDDeductPoints, RunningRPMPSDDeductPoints);
        return SumPSDDeductPoints;
    }
    public void DispRaldaTo(MelteNia.TRPMTestReport recv, CRPMTestReportAnylizer Anylizer
            , int IdleState, float ScaleRatio
            , boolean bRunning,String WorkStateName)
    {
        /*******************************************************************************************************
         * show IdleState
         *******************************************************************************************************/
        if (Anylizer.GetRPM()>0)
            WavRPM.setText(String.format("%d±%d", (int)(Anylizer.GetRPM()*ScaleRatio)
                    ,(int)(Anylizer.GetRPMJitter()*ScaleRatio)));
        else
            WavRPM.setText("-");

        // A value of zero or below is shown as "-" and not as a number.
        if (Anylizer.GetSensorRPM()>0)
            SensorRPM.setText(String.format("%d", (int)(Anylizer.GetSensorRPM()*ScaleRatio)));
        else
            SensorRPM.setText("-");

        CiZhen.setText(Anylizer.GongZhenAnalyzer.toSimString());

        AvgSpeed.setText(String.valueOf((int)Anylizer.SpeedSN.GetAvg()));

        // The icon beside the RPMPSD number is looked up by the name that RPMAnylizer.toIconString
        // returns.
        SpannableStringBuilder RPMPSDShow =new SpannableStringBuilder(String.valueOf(Anylizer.GetRPMPSD()));
        String RPMPSDTips = Anylizer.RPMAnylizer.toIconString();
        RPMPSDShow = AppendImg(RPMPSD,RPMPSDShow, Util.NameToDrawableId(RPMPSDTips));
        RPMPSD.setText(RPMPSDShow);
        String SCarTips_string = Anylizer.RPMAnylizer.toString();
        SCarMsg.setText(SCarTips_string);

        SpannableStringBuilder RCarTips_spannable = new SpannableStringBuilder(CCarMsg.TipsRunningRPMPSD(Anylizer.RPMPSDAnylizer.GetRunningRPMPSD()));
        RCarMsg.setText(RCarTips_spannable);
        String gearName = Anylizer.TorqueLagAnalyzer.toString();
        // An empty result from TorqueLagAnalyzer is replaced by "-" so the gear field never looks
        // blank.
        if (gearName.isEmpty()){
            gearName= "-";
        }
        GearMsg.setText(gearName);

        // Runs last, because it may rewrite RPMPSD's neighbours, RCarMsg and the three slot views.
        DispRunningInfo(recv,Anylizer,WorkStateName);
    }
    /**
     * Builds three texts for the slots, in order: running RPMPSD with an icon, misfire count and
     * jitter count. Each one defaults to "-" when there is nothing to show.
     */
    void DispNotRunningInfo(MelteNia.TRPMTestReport recv, CRPMTestReportAnylizer Anylizer,String WorkStateName)
    {
        SpannableStringBuilder RunningRPMPSDShow =new SpannableStringBuilder(String.valueOf(Anylizer.RPMPSDAnylizer.GetRunningRPMPSD()));
        String runningRPMPSDTips = CCarMsg.IconRunningRPMPSD(Anylizer.RPMPSDAnylizer.GetRunningRPMPSD());
        RunningRPMPSDShow = AppendImg(RPMPSD,RunningRPMPSDShow, Util.NameToDrawableId(runningRPMPSDTips));
        int missFireCountWav = Anylizer.EngineAnylizer.CylinderMissWav;


        boolean MsgQuestionMarkr = false;
        SpannableStringBuilder MissFireShow = new SpannableStringBuilder("-");
        // A misfire is reported only when the average GPS speed is at most 5 and the wav count is
        // above zero.
        if (Anylizer.GetAvgGPSSpeed() <= 5) {
            if (missFireCountWav > 0) {
                int MaxSpeed = (int) Anylizer.SpeedSN.GetMax();
                MsgQuestionMarkr = false;
                // Shows the smaller of the wav and sensor counts. With a wav count of 3 and a
                // sensor count of 0, the field reads "0次" followed by "?".
                int missFireCount = Math.min(missFireCountWav, Anylizer.EngineAnylizer.CylinderMissSensor);
                MissFireShow = CAutoApp.PackColorText(null, String.valueOf(missFireCount), ColorTemplate.getHoloBlue());
                MissFireShow.append("次");

                // A "?" is added unless WorkStateName contains "静测" and does not contain "方向盘".
                String WorkStateNameMsg = WorkStateName.contains("静测") && !WorkStateName.contains("方向盘") ? "" : "?";
                MsgQuestionMarkr |= !WorkStateNameMsg.isEmpty();
                int MaxSpeedCanNotJudgeJerk = 5;
                // A peak speed above 5 also marks the count as uncertain.
                if (MaxSpeed > MaxSpeedCanNotJudgeJerk)
                    MsgQuestionMarkr = true;
                String MsgIsMissFireQuestion = Anylizer.IsMissFireQuestion ? "?" : "";
                MsgQuestionMarkr |= !MsgIsMissFireQuestion.isEmpty();
                // a miss fire seen by only one of wav and sensor is uncertain
                String MsgMissFireLock = ( missFireCountWav!=0 && Anylizer.EngineAnylizer.CylinderMissSensor!=0) ? "" : "?";
                MsgQuestionMarkr |= !MsgMissFireLock.isEmpty();
                // Each condition above is ORed into the flag, so a single failing check is enough
                // to add the one "?".
                MissFireShow.append(MsgQuestionMarkr ? "?":"");
            }
        }

        SpannableStringBuilder JitterCountShow = new SpannableStringBuilder("-");
        if (Anylizer.RPMJitterAnylizer.JitterList.size()>0)
        {
            JitterCountShow = new SpannableStringBuilder(String.format("%d次", Anylizer.RPMJitterAnylizer.JitterList.size()));
        }
        // The array order must match the three slot order used in DispTitleNotRunning.
        SpannableStringBuilder[] strbArr = new SpannableStringBuilder[]{RunningRPMPSDShow, MissFireShow, JitterCountShow};
        DispTitleNotRunning(strbArr);
    }
    /**
     * With IsDispLFMFHF returning false as shown, the first branch is taken: it shows the
     * not-running layout and resets the selection to 0. The chart is not refreshed in that case.
     */
    void DispRunningInfo(MelteNia.TRPMTestReport recv, CRPMTestReportAnylizer Anylizer
            , String WorkStateName)
    {
        if (!IsDispLFMFHF())
        {
            DispNotRunningInfo(recv,Anylizer,WorkStateName);
            DispExtData(0);
            return;
        }
        // The three averages are divided by 1000 and shown as decimal mm. For example, 1234
        // becomes "1.2mm" for LF and "1.23mm" for MF and HF.
        SpannableStringBuilder RunningRPMPSDShow =new SpannableStringBuilder(String.format("%.1fmm",Anylizer.RPMPSDAnylizer.LFPSDAvg.GetAvg()/1000.0));
        SpannableStringBuilder MFPSD =new SpannableStringBuilder(String.format("%.2fmm",Anylizer.RPMPSDAnylizer.MFPSDAvg.GetAvg()/1000.0));
        SpannableStringBuilder HFPSD=new SpannableStringBuilder(String.format("%.2fmm",Anylizer.RPMPSDAnylizer.HFPSDAvg.GetAvg()/1000.0));
        TextView tvWheel = (TextView) MainView.findViewById(R.id.tvWheel);
        // MF and HF get a normal icon or a warning icon, sized from the tvWheel text.
        MFPSD = Anylizer.RPMPSDAnylizer.IsMFPSDNormal() ? 
                AppendImg(tvWheel,MFPSD, R.drawable.i_normal2) :
                AppendImg(tvWheel,MFPSD, R.drawable.i_gangtanhao);

        HFPSD = Anylizer.RPMPSDAnylizer.IsHFPSDNormal()?
                AppendImg(tvWheel,HFPSD, R.drawable.i_normal2) :
                AppendImg(tvWheel,HFPSD, R.drawable.i_gangtanhao);

        // When no samples were averaged, "-" replaces the value and also drops the icon that was
        // just appended.
        MFPSD =  Anylizer.RPMPSDAnylizer.MFPSDAvg.GetNum()==0 ? new SpannableStringBuilder("-") : MFPSD;
        HFPSD =  Anylizer.RPMPSDAnylizer.HFPSDAvg.GetNum()==0 ? new SpannableStringBuilder("-") : HFPSD;

        String strFolat = Anylizer.RPMPSDAnylizer.MFPSDMsg() + ";" + Anylizer.RPMPSDAnylizer.HFPSDMsg();
        RCarMsg.setText(strFolat);

        SpannableStringBuilder[] strbArr = new SpannableStringBuilder[]{RunningRPMPSDShow
                ,MFPSD, HFPSD};
        DispTitleRunning(strbArr);

        // Picks the slot to highlight by priority: abnormal LF (1), then abnormal HF (3), then MF
        // or HF found in over half of the tests, then any MF or HF. If none of these match, the
        // previous selection stays.
        if (!Anylizer.RPMPSDAnylizer.IsLFPSDNormal()) {
            DispExtData(1);
        }else
        if (!Anylizer.RPMPSDAnylizer.IsHFPSDNormal())
        {
            DispExtData(3);
        }else
        if (Anylizer.RPMPSDAnylizer.MFPSDAvg.GetNum()*2 > recv.getRPMTestCount())
        {
            DispExtData(2);
        }else if (Anylizer.RPMPSDAnylizer.HFPSDAvg.GetNum()*2 > recv.getRPMTestCount())
        {
            DispExtData(3);
        }else if (Anylizer.RPMPSDAnylizer.MFPSDAvg.GetNum()>0)
        {
            DispExtData(2);
        }else if (Anylizer.RPMPSDAnylizer.HFPSDAvg.GetNum()>0)
        {
            DispExtData(3);
        }
    }

    /**
     * Slot i takes element i of every parallel array, so strArr needs at least three entries.
     * Click listeners are removed, because in this layout the slots cannot be selected.
     */
    void DispTitleNotRunning(SpannableStringBuilder[] strArr)
    {
        //update info
        String[] strtArr = new String[]{"行驶抖动", "失火缺缸", "怠速不稳"};
        int[] imgId = new int[]{R.drawable.runningtest, R.drawable.xcross,  R.drawable.trianglered};
        int[] textId = new int[]{R.id.RunningRPMPSD, R.id.MissFire, R.id.SumPSD};
        int[] imgIdTxt = new int[]{R.id.iconSuspension, R.id.iconWheel, R.id.iconEngine};
        int[] textIdTxt = new int[]{R.id.tvSuspension, R.id.tvWheel, R.id.tvEngine};

        // Views are looked up again on each call through MainView, so this method needs InitId to
        // have run first.
        for (int i=0; i<3; i++)
        {
            ImageView iconSuspension = (ImageView) MainView.findViewById(imgIdTxt[i]);
            iconSuspension.setImageResource(imgId[i]);
            TextView txtSuspension = (TextView) MainView.findViewById(textIdTxt[i]);
            txtSuspension.setText(strtArr[i]);
            TextView txtRunningRPMPSD = (TextView) MainView.findViewById(textId[i]);
            txtRunningRPMPSD.setText(strArr[i]);
            ((TextView) MainView.findViewById(textId[i])).setOnClickListener(null);
        }
        ((TextView) MainView.findViewById(textId[0])).setTextColor(Color.parseColor("#FF0000"));
    }
    /**
     * Same slot mapping as DispTitleNotRunning. Here each value view becomes clickable, and a
     * click on slot i selects ExtData i+1.
     */
    void DispTitleRunning(SpannableStringBuilder[] strArr)
    {
        //update info
        String[] strtArr = new String[]{"悬架运动", "轮胎抖动", "发动机抖动"};
        int[] imgId = new int[]{R.drawable.suspension, R.drawable.luntai,  R.drawable.fadongji};
        int[] textId = new int[]{R.id.RunningRPMPSD, R.id.MissFire, R.id.SumPSD};
        int[] imgIdTxt = new int[]{R.id.iconSuspension, R.id.iconWheel, R.id.iconEngine};
        int[] textIdTxt = new int[]{R.id.tvSuspension, R.id.tvWheel, R.id.tvEngine};
        for (int i=0; i<3; i++)
        {
            ImageView iconSuspension = (ImageView) MainView.findViewById(imgIdTxt[i]);
            iconSuspension.setImageResource(imgId[i]);
            TextView txtSuspension = (TextView) MainView.findViewById(textIdTxt[i]);
            txtSuspension.setText(strtArr[i]);
            TextView txtRunningRPMPSD = (TextView) MainView.findViewById(textId[i]);
            txtRunningRPMPSD.setText(strArr[i]);
            // A final copy is needed because the listener reads it after the loop has moved on.
            final int ExtData_ = i+1;
            MainView.findViewById(textId[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DispExtData(ExtData_);
                }
            });
        }
        ((TextView) MainView.findViewById(textId[0])).setTextColor(Color.parseColor("#818080"));
    }

    /**
     * 0 clears the selection and returns before any colour change or chart refresh. Values 1 to 3
     * pick a slot, and any other value is out of range for the arrays.
     */
    void DispExtData(int ExtData_)
    {
        String[] strtArr = new String[]{"悬架抖动", "轮胎抖动", "发动机抖动"};
        int[] textId = new int[]{R.id.RunningRPMPSD, R.id.MissFire, R.id.SumPSD};
        ExtData = ExtData_;
        ExtDataName = "";
        if (ExtData==0)
            return;
        // All three slots are greyed first so that only the chosen one ends up highlighted.
        for (int i=0; i< 3; i++)
        {
            TextView txtRunningRPMPSD = (TextView) MainView.findViewById(textId[i]);
            txtRunningRPMPSD.setTextColor(Color.parseColor("#818080"));
        }
        // The selection starts at 1, so 1 is subtracted to get the array index.
        TextView txtRunningRPMPSD = (TextView) MainView.findViewById(textId[ExtData_-1]);
        txtRunningRPMPSD.setTextColor(Color.parseColor("#7c4dff"));
        ExtDataName = strtArr[ExtData_-1];

        // The chart is redrawn with the new selection and its label, after both have been stored
        // in the fields.
        FuncDetection.RefreshChart(ExtData, ExtDataName);
    }
    /**
     * Decides which layout DispRunningInfo uses; the value shown is fixed at false.
     */
    boolean IsDispLFMFHF()
    {
        return false;
    }
}
