/*
 * Runs one measurement session at a time as a lazily created singleton. Open takes a partial wake
 * lock, builds a CCalcResultCollector bound to the UI handler, stamps the start time and date,
 * then prepares and starts a CPrisaTroThread. That thread can also store raw data, capture wav and
 * run the engine sound thread. A non-null ResultCollector marks a session as running. Close hands
 * DoClose to a background thread, which copies the GPS driving totals, stops and replaces the
 * thread, saves through the collector and releases the wake lock; a main-looper handler then runs
 * the caller's callback.
 */
package com.NorteTix;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;

import com.ElvoBex.CGPSDataSummery;
import com.ElvoBex.CPrisaTroThread;
import com.PrisaTro.CPrisaTroJni;
import com.RaldaTo.CAutoApp;
import com.RaldaTo.CStorageManager;
import com.RaldaTo.CTestInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CAutoMgr {
    /**
     * Produces a 14-digit local timestamp ordered year, month, day, hour, minute, second; Open
     * formats the session start into StartDate with it.
     */
    static SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
    public static String StartDate = "";
    /**
     * Driving totals of the last closed session, copied in DoClose from the thread's GPSReader;
     * when GPSReader is null they keep the values of the session before.
     */
    public long DrivingMetre = 0;
    public long RunningTime = 0;
    public long DrivingTime = 0;
    public long DrivingTime50 = 0;
    public long DrivingTime50P = 0;
    public long DrivingTime80 = 0;
    static CAutoMgr sAutoMgr = null;
    static String MyWakelockTag = "MyWakelockTag";
    PowerManager.WakeLock wakeLock;
    /**
     * Set by Close and cleared only by Open, so once a stop is requested every further Close is
     * ignored until the next session opens.
     */
    boolean IsReqStopWorking = false;

    /**
     * Persists the flag in the Config preferences and also applies it to a running collector; Open
     * itself takes EnableLBS from TestInfo, not from these preferences.
     */
    public void SetEnableLBS(Boolean b) {
        SharedPreferences sharedPref = CAutoApp.MyContext.getSharedPreferences("Config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("EnableLBSFlag", b);
        editor.apply();

        if (ResultCollector != null)
            ResultCollector.EnableLBS = b;
    }

    public int getDateNum() {
        // Reads the field once into a local, so DoClose nulling ResultCollector on its own thread
        // between the checks cannot cause a null dereference; returns 0 until the collector's
        // first sample has created StorageDetail.
        CCalcResultCollector collector = ResultCollector;
        if (collector == null)
            return 0;
        if (collector.StorageDetail == null)
            return 0;
        return (int) collector.StorageDetail.DateNum;
    }

    /**
     * When true, Open has the calc thread open a storage file in a WavSensor folder under the base
     * storage directory.
     */
    public static boolean StorageOrigData = false;
    // GPS totals of the session run by UQService, as its last summary told them
    public CGPSDataSummery GPSDataSummery = new CGPSDataSummery();
    public CCalcResultCollector ResultCollector = null;
    /**
     * Each Open starts the instance it finds, and DoClose leaves a fresh, unstarted one for the
     * next session.
     */
    CPrisaTroThread CalcThread = new CPrisaTroThread();

    public static CAutoMgr Instance() {
        if (sAutoMgr == null)
            sAutoMgr = new CAutoMgr();
        return sAutoMgr;
    }

    private CAutoMgr() {
    }

    public boolean IsWorking() {
        return ResultCollector != null;
    }

    /**
     * Read only in Open, so changing it while a session runs takes effect at the next Open; the
     * same holds for EngineType below.
     */
    boolean EnableWav = true;

    public void SetEnableWav(boolean bEnableWav) {
        EnableWav = bEnableWav;
    }

    public boolean IsStartEngineSoundThread = false;
    int EngineType = 0;

    public void SetEngineType(int t) {
        EngineType = t;
    }

    int nRPM = 0;

    public void NotifyOBDRPM(int rpm) {
        nRPM = rpm;
    }

    int nSpeed = 0;

    public void NotifyOBDSpeed(int s) {
        nSpeed = s;
    }

    int EngineLoad = 0;

    public void NotifyOBDLoad(int l) {
        EngineLoad = l;
    }

    long StartTime = 0;
    Context TheActivity = null;
    String TestFileName = null;
    public long TimeStamp = 0;

    public void Open(Context activity, Handler uiHandler, CTestInfo TestInfo, int RPMTestMode,
                     boolean bStartEngineSound) {
        if (IsWorking()) return;

        IsReqStopWorking = false;

        // StartTime uses the system clock and feeds RunningTime in DoClose, while TimeStamp and
        // StartDate come from CAutoApp.currentTimeMillis.
        StartTime = System.currentTimeMillis();
        PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, MyWakelockTag);
        wakeLock.acquire();

        TheActivity = activity;
        TestFileName = this.TestFileName;

        ResultCollector = new CCalcResultCollector(uiHandler);
        CPrisaTroJni.SaveDataHandler = uiHandler;
        ResultCollector.TestInfo = TestInfo;
        ResultCollector.EnableLBS = TestInfo.EnableLBS;

        TimeStamp = CAutoApp.currentTimeMillis();
        Date curDate = new Date(CAutoApp.currentTimeMillis());
        StartDate = sdf.format(curDate);

        // The thread is prepared and its storage file opened before start(), and wav capture and
        // the engine sound thread are started only after it.
        CalcThread.PrepareWorking(activity, uiHandler, EngineType, RPMTestMode);

        if (StorageOrigData) {
            File sdcard = CAutoApp.GetBaseStorageDir();
            File wavSensorDir = new File(sdcard, "WavSensor");
            wavSensorDir.mkdirs();
            CalcThread.OpenStorageFile(wavSensorDir.getAbsolutePath());
        }
        CalcThread.start();
        if (EnableWav)
            CalcThread.startWav();
        if (bStartEngineSound) {
            StartEngineSoundThread(false);
        }
    }

    public void StartEngineSoundThread(boolean bSaveWav) {
        // Guarded so the native engine sound thread starts once per session; DoClose clears the
        // flag.
        if (IsStartEngineSoundThread) return;
        IsStartEngineSoundThread = true;
        CalcThread.PrisaTroJni.StartEngineSoundThread(bSaveWav);
    }

    public void OpenEngineSoundFile(Context context, String WavFileName, boolean bNewFile) {
        CalcThread.SetAssetManager(context.getAssets());
        CalcThread.PrisaTroJni.OpenEngineSoundFile(context, WavFileName, bNewFile);
    }

    public void EngineSoundAddCfg(String name, int RPMLow, int RPMHigh, boolean IntoLast) {
        CalcThread.PrisaTroJni.EngineSoundAddCfg(CalcThread.PrisaTroJni.Anylizer, name, RPMLow, RPMHigh, IntoLast);
    }

    public void EngineSoundPlayWav(String FileName) {
        CalcThread.PrisaTroJni.EngineSoundPlayWav(CalcThread.PrisaTroJni.Anylizer, FileName);
    }

    public void EngineSoundInitNewFile() {
        CalcThread.PrisaTroJni.EngineSoundInitNewFile(CalcThread.PrisaTroJni.Anylizer);
    }

    public void PlayConstantSpeed(boolean bPlay) {
        CalcThread.PrisaTroJni.PlayConstantSpeed(CalcThread.PrisaTroJni.Anylizer, bPlay);
    }

    Runnable StopResult = null;

    // Runs the stop callback on the main thread once the background close has finished
    Handler StopHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message inputMessage) {
            if (StopResult != null)
                StopResult.run();
        }
    };

    public boolean IsReqStopWorking() {
        return IsReqStopWorking;
    }

    /**
     * Returns at once; the callback runs on the main thread after DoClose finishes, even when no
     * session was running, because DoClose then returns early and the message is still sent. Each
     * accepted Close replaces StopResult.
     */
    public void Close(final Runnable OnStopResult) {
        if(IsReqStopWorking)
            return;
        IsReqStopWorking = true;
        StopResult = OnStopResult;
        new Thread() {
            @Override
            public void run() {
                DoClose();
                StopHandler.sendEmptyMessage(0);
            }
        }.start();
    }

    public void DoClose() {
        // Order matters: the GPS totals are copied first, then the thread is stopped, the
        // collector saves its pending report before being nulled (which makes IsWorking false),
        // and the storage directory is reloaded only after that save.
        if (!IsWorking()) return;
        if (CalcThread.GPSReader != null) {
            DrivingMetre = CalcThread.GPSReader.DrivingMetre;
            // RunningTime is wall-clock time since Open, e.g. StartTime 1,000,000 and now
            // 1,360,000 ms give 360,000 ms (six minutes).
            RunningTime = System.currentTimeMillis() - StartTime;
            DrivingTime = CalcThread.GPSReader.DrivingTime;
            DrivingTime50 = CalcThread.GPSReader.DrivingTime50;
            DrivingTime50P = CalcThread.GPSReader.DrivingTime50P;
            DrivingTime80 = CalcThread.GPSReader.DrivingTime80;
        }

        CalcThread.StopRunning();
        CalcThread = new CPrisaTroThread();

        ResultCollector.Close();
        ResultCollector = null;

        CAutoApp.TestDesc = "";

        CStorageManager.Instance().LoadStorageDir();

        IsStartEngineSoundThread = false;

        if(wakeLock != null) {
            wakeLock.release();
        }
    }

    /**
     * Sample t of sensor channel ch (0-2 gyroscope, 3-5 accelerometer); NaN when no session runs.
     */
    public double GetData(int ch, int t) {
        if (!IsWorking() || CalcThread.PrisaTroJni == null) return Double.NaN;
        return CalcThread.PrisaTroJni.GetData(ch, t);
    }

    /**
     * The index after the newest sample of channel ch; 0 when no session runs.
     */
    public int GetDataIndex(int ch) {
        if (!IsWorking() || CalcThread.PrisaTroJni == null) return 0;
        return CalcThread.PrisaTroJni.GetDataIndex(ch);
    }

    /**
     * Takes the accelerometer sample rate from the running kernel into CPrisaTroJni.FSAcc.
     */
    public static int GetFSAcc() {
        // Stores the running kernel's rate into the static field, so after the session ends the
        // last value read is still returned.
        CAutoMgr mgr = Instance();
        if (mgr.IsWorking() && mgr.CalcThread.PrisaTroJni != null)
            CPrisaTroJni.FSAcc = mgr.CalcThread.PrisaTroJni.GetFSAcc();
        return CPrisaTroJni.FSAcc;
    }

    /**
     * Unlike the two-argument GetData, returns 0 rather than NaN when no session runs.
     */
    public double GetData(int Sensor) {
        if (!IsWorking()) return 0;
        if (CalcThread == null) return 0;
        if (CalcThread.PrisaTroJni == null) return 0;
        return CalcThread.PrisaTroJni.GetData(Sensor);
    }
}
