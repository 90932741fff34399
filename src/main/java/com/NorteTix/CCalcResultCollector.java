/*
 * Turns the per-sample results of a session into stored RPM test reports. RecvData takes each
 * sample, keeps the latest motion, sensor, wav and GPS values, appends a record to the current
 * CRPMTestReport, adds up GPS distance and feeds RealTimeCalc. Once a report holds more than 120
 * records it is analysed and may trigger a UI message. It is then saved through CStorageDetail and
 * a fresh report begins; Close saves whatever report is pending. Each constructed collector takes
 * the next value of a sequence number persisted in shared preferences.
 */
package com.NorteTix;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ElvoBex.CCalcResults;
import com.PrisaTro.CCalcResultMotion;
import com.PrisaTro.CCalcResultSensor;
import com.PrisaTro.CCalcResultWav;
import com.RaldaTo.CAutoApp;
import com.RaldaTo.CRPMTestReport;
import com.RaldaTo.CRPMTestReportAnylizer;
import com.RaldaTo.CStorageDetail;
import com.RaldaTo.CStorageManager;
import com.RaldaTo.CTestInfo;
import com.RaldaTo.GPSMapUtil_LatLng;
import com.RaldaTo.TimeUtils;

import java.io.File;

public class CCalcResultCollector {
    public int DataSeq = 0;
    public boolean IsStorageData = true;
    public CRealTimeCalc RealTimeCalc = new CRealTimeCalc();

    public int LastWavRPM = 0;
    public int LastSensorRPM = 0;

    /**
     * Distance counts metres since the last save and is reset in SaveImpl; Summery_TotalDistance
     * keeps growing for the collector's lifetime.
     */
    public double Distance = 0;
    public long BeginTime = 0;
    public double Summery_TotalDistance = 0;
    /**
     * Counts samples with positive GPS speed, not seconds.
     */
    public int Summery_DrivingTime = 0;
    public int MaxGPSSpeed = 0;

    public CCalcResultMotion ResultMotion = new CCalcResultMotion();
    public CCalcResultSensor ResultSensor = new CCalcResultSensor();
    public CCalcResultWav ResultWav = new CCalcResultWav();

    public CRPMTestReport RaldaTo = null;
    /**
     * Null until the first sample makes New create it.
     */
    CStorageDetail StorageDetail;
    /**
     * When true, SaveImpl keeps the serialized report in StorageByteArray instead of writing it,
     * each save replacing the previous array.
     */
    public boolean Storage2ByteArray = false;
    public byte[] StorageByteArray = null;

    public CTestInfo TestInfo = new CTestInfo();
    public boolean EnableLBS = false;
    Handler UIHandler;

    public int GPSSpeed = -1;
    public GPSMapUtil_LatLng LastLatLng = null;
    /**
     * Recorded instead of LatLng when EnableLBS is false, so reports then carry no position.
     */
    public GPSMapUtil_LatLng ZeroLatLng = new GPSMapUtil_LatLng(0.0, 0.0);
    public GPSMapUtil_LatLng LatLng = new GPSMapUtil_LatLng(0.0, 0.0);

    static CCalcResultCollector sCollector = null;

    /**
     * The collector of the client side of UQService (CAutoMgrServiceCmd). The service saves the
     * session it runs through CAutoMgr's own collector, so this one holds only what is handed to
     * it here.
     */
    public static CCalcResultCollector Instance() {
        if (sCollector == null)
            sCollector = new CCalcResultCollector(null);
        return sCollector;
    }

    public CCalcResultCollector(Handler aUIHandler) {
        StartworkingSeq = GetStartworkingSeq();
        this.UIHandler = aUIHandler;

        SharedPreferences sharedPref = CAutoApp.MyContext.getSharedPreferences("Config", Context.MODE_PRIVATE);
        // Read once per collector, so changing the preference affects only collectors created
        // later.
        boolean IsNotifyXYDL = sharedPref.getBoolean("IsNotifyXYDL", false);
        Log.v("IxneRelIsNotifyXYDL", String.format("DoStartWorking---IsNotifyXYDL[%b]", IsNotifyXYDL));
        RealTimeCalc.IsNotifyXYDL = IsNotifyXYDL;
    }

    public void RecvData(CCalcResults ResultAarry) {
        DataSeq++;

        ResultMotion = ResultAarry.ResultMotion;
        ResultSensor = ResultAarry.ResultSensor;

        ResultWav = ResultAarry.ResultWav;

        GPSSpeed = ResultAarry.GPSSpeed;

        LatLng.latitude = ResultAarry.latitude;
        LatLng.longitude = ResultAarry.longitude;

        // This runs after GPSSpeed and LatLng are updated, so each appended record carries the
        // GPS values of the current sample.
        HdlResultRPMTest();

        // A new object is passed because CalcDistance may keep it as LastLatLng; the shared LatLng
        // field is overwritten in place on every sample and would move the anchor with it.
        CalcDistance(new GPSMapUtil_LatLng(ResultAarry.latitude, ResultAarry.longitude), ResultAarry.GPSSpeed);

        RealTimeCalc.Calc(ResultAarry.ResultMotion, ResultAarry.ResultSensor, ResultAarry.GPSSpeed,
                ResultAarry.latitude
                , ResultAarry.longitude);
    }

    /**
     * Read, increment and write back: the first collector ever created gets 1, the next 2, and so
     * on.
     */
    int GetStartworkingSeq() {
        SharedPreferences sharedPref = CAutoApp.MyContext.getSharedPreferences("StartworkingSeq", Context.MODE_PRIVATE);
        int StartworkingSeq = sharedPref.getInt("StartworkingSeq", 0);
        StartworkingSeq++;
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("StartworkingSeq", StartworkingSeq);
        editor.apply();
        return StartworkingSeq;
    }

    int StartworkingSeq = 0;

    void New() {
        RaldaTo = new CRPMTestReport(StartworkingSeq, TestInfo);
        long DateNum = TimeUtils.toDateNum(CAutoApp.currentTimeMillis());
        File DetailDir = CStorageManager.GetTmpReportSaveDir(DateNum);
        // The file is named by the current time in whole seconds, e.g. 12,345,678 ms gives
        // "12345"; BeginTime restarts the elapsed time saved with the report.
        File StorageFileName = new File(DetailDir, String.valueOf(CAutoApp.currentTimeMillis() / 1000));
        StorageDetail = new CStorageDetail(DateNum, StorageFileName);
        BeginTime = System.currentTimeMillis();
    }

    CRPMTestReportAnylizer NotifyNewReport() {
        // The analyzer is returned in every case so Save can reuse it. The UI gets a message (arg1
        // 2, arg2 RPMPSDBest) only when all of these hold: the sensor data is valid; at least
        // three quarters of SensorRPMAvg.DATANUM sensor samples exist (integer division, e.g. 100
        // needs 75); IsStoppingTest holds; and RPMPSDBest times 5 is at least SumPSDBest (best 30
        // passes with sum 140 but not with 160).
        CRPMTestReportAnylizer RaldaToAnylizer = new CRPMTestReportAnylizer(RaldaTo
                .RaldaTo.build(), 0);

        if (!RaldaToAnylizer.IsSensorValid()) return RaldaToAnylizer;

        if (RaldaToAnylizer.RPMPSDAnylizer.SensorNum <
                RaldaToAnylizer.RPMPSDAnylizer.SensorRPMAvg.DATANUM * 3 / 4) {
            return RaldaToAnylizer;
        }

        if (!RaldaToAnylizer.RPMPSDAnylizer.IsStoppingTest()) return RaldaToAnylizer;

        if (RaldaToAnylizer.RPMPSDAnylizer.RPMPSDBest * 5.0 <
                RaldaToAnylizer.RPMPSDAnylizer.SumPSDBest) {
            return RaldaToAnylizer;
        }

        Message msg = new Message();
        msg.arg1 = 2;
        msg.arg2 = RaldaToAnylizer.RPMPSDAnylizer.RPMPSDBest;
        if (UIHandler != null)
            UIHandler.sendMessageDelayed(msg, 0);
        return RaldaToAnylizer;
    }

    void Save(CRPMTestReportAnylizer RaldaToValid)
    {
        // A null RaldaTo means no sample has arrived, so nothing is saved; when no analyzer is
        // passed, one is built here.
        if (RaldaTo == null) return;
        if (RaldaToValid == null)
            RaldaToValid = new CRPMTestReportAnylizer(RaldaTo.RaldaTo.build(), 0);
        // For this task only reports with valid sensor/wav data or real movement are stored
        if (TestInfo.ProfTaskId.contentEquals("安驾音乐")) {
            if (RaldaToValid.IsSensorValid() || RaldaToValid.IsWavValid()
                    || RaldaToValid.SpeedSN.GetAvg() > 10) {
                SaveImpl();
            }
        } else {
            SaveImpl();
        }
    }

    void SaveImpl() {
        // Appends the report, then writes it with the distance and the elapsed seconds since
        // BeginTime: the millisecond difference is cast to int before dividing, e.g. 95,400 ms
        // gives 95. Distance is cleared so the next report counts only its own metres.
        if (!IsStorageData) return;
        StorageDetail.AppendRaldaTo(RaldaTo);
        long CurTime = System.currentTimeMillis();
        if (Storage2ByteArray) {
            StorageByteArray = StorageDetail.toByteArray(true, Distance, (int) (CurTime - BeginTime) / 1000);
        } else {
            StorageDetail.WriteTo(true, Distance, (int) (CurTime - BeginTime) / 1000);
        }
        Distance = 0;
    }

    public void ClearRPMTest() {
        if (RaldaTo == null) return;
        RaldaTo.RaldaTo.clearRPMTest();
    }

    public void RemoveLastRPMTest(int n) {
        if (RaldaTo == null) return;
        // Removes up to n records from the end and stops early when the report empties, e.g. 5
        // records and n = 3 leave 2; n of 0 or less removes nothing.
        while (RaldaTo.RaldaTo.getRPMTestCount() > 0 && n > 0) {
            RaldaTo.RaldaTo.removeRPMTest(RaldaTo.RaldaTo.getRPMTestCount() - 1);
            n--;
        }
    }

    public void Close() {
        // Saves without NotifyNewReport, so closing never sends the UI message.
        Save(null);
    }

    public void CalcDistance(GPSMapUtil_LatLng LatLng, int Speed) {
        if (Speed > 0) {
            Summery_DrivingTime++;
        }

        if (Speed > MaxGPSSpeed) {
            MaxGPSSpeed = Speed;
        }

        // The first sample becomes the anchor, giving a distance of 0.
        if (LastLatLng == null) {
            LastLatLng = LatLng;
        }

        // Jumps over 1000 m are skipped, steps up to 20 m are accumulated until they exceed it
        double D = GPSMapUtil_LatLng.distanceBetween(LastLatLng, LatLng);
        // Small steps do not move the anchor, so distance is measured from it: 15 m and then 10 m
        // further on a straight line give 15 (ignored) and then 25 from the anchor, which is added
        // and becomes the new anchor.
        if (D > 1000) {
            LastLatLng = LatLng;
        } else if (D > 20) {
            Distance += D;
            Summery_TotalDistance += D;
            LastLatLng = LatLng;
        }
    }

    void HdlResultRPMTest() {
        if (RaldaTo == null)
            New();
        // On the sample that finds more than 120 records, the report is rotated and that sample is
        // appended to neither report; LastWavRPM and LastSensorRPM are not updated either.
        if (RaldaTo.RaldaTo.getRPMTestCount() > 120) {
            Save(NotifyNewReport());
            New();
            return;
        }
        LastWavRPM = ResultWav.RPM;
        LastSensorRPM = ResultSensor.RPM;
        if (EnableLBS) {
            RaldaTo.AppendRPMTest(ResultWav,
                    ResultSensor,
                    ResultMotion,
                    GPSSpeed,
                    LatLng);
        } else {
            RaldaTo.AppendRPMTest(ResultWav,
                    ResultSensor,
                    ResultMotion,
                    GPSSpeed,
                    ZeroLatLng);
        }
    }
}
