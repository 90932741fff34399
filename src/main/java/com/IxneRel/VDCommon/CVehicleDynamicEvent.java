/*
 * Turns vehicle-dynamics result messages into driver-facing events. Each message may first be
 * uploaded to a server. Its Type then picks a branch that builds an event name and two value
 * strings, may play a voice prompt, and records the event. Recording goes through AddEvent, which
 * stamps a time or label, appends the event to today's local data under a growing VDEvent index,
 * and hands a clone to the registered listener. Voice prompts share one 5-second throttle, and
 * GPSSpeed is refreshed from every message before any branch reads it.
 */
package com.IxneRel.VDCommon;

import android.os.Message;
import android.util.Log;

import com.PrisaTro.CPrisaTroJni;
import com.RaldaTo.Common.MathFunc;
import com.IxneRel.CarType.CNewCarConfig;
import com.IxneRel.Common.CFuncCommon;
import com.IxneRel.Common.CJSONLocalData;
import com.IxneRel.Common.Util;
import com.IxneRel.Main.User;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Set;

import cz.msebera.android.httpclient.Header;

/**
 * Shared instance that keeps the listener, the upload mode flag and the small amount of state
 * carried from one message to the next: last prompt time, last pitch/ZMM prompt time, last jounce
 * level and current GPS speed.
 */
public class CVehicleDynamicEvent {

    public CVehicleDynamicEvent() {

    }

    final String C_Music = "⚠️";
    /**
     * Time in milliseconds of the last voice prompt that actually played; every prompt path shares
     * it through PlayNoSpeedCheck.
     */
    private long LastPlayTime;
    public static boolean IsManager = false;
    /**
     * When true, uploads replace the user's car type and model with the values from the current
     * car template and add CarName and CylinderNum; SetOnNewEventListener overwrites it.
     */
    public boolean Is4NewCarDetection = true;
    private static CVehicleDynamicEvent instance = null;


    /**
     * Lazy singleton: the first call creates the instance and later calls return that same object.
     */
    static public CVehicleDynamicEvent Instance() {
        if (instance == null) {
            instance = new CVehicleDynamicEvent();
        }
        return instance;
    }

    /**
     * Only Msg_VehicleDynamicResult messages are converted and handled; any other what value is
     * ignored.
     */
    public void PassbyMsg(Message msg) {
        if (msg.what == CPrisaTroJni.Msg_VehicleDynamicResult) {
            JSONObject jsobj = CFuncCommon.Message2JSONObject(msg);
            HdlVDResult(jsobj);
            return;
        }
    }

    public interface OnNewEventListener {
        void NewEvent(JSONObject jsobj);
    }

    OnNewEventListener eventlistener;

    /**
     * Sets the receiver of recorded events and the upload mode together; passing a null listener
     * stops DispEvent from delivering events.
     */
    public void SetOnNewEventListener(OnNewEventListener l, boolean Is4NewCarDetection) {
        this.Is4NewCarDetection = Is4NewCarDetection;
        eventlistener = l;
    }

    /**
     * An empty result is dropped before logging or upload. Otherwise the raw result is uploaded
     * first, unless it carries NoCommitSvr set to true, and only then turned into local events.
     */
    void HdlVDResult(JSONObject jsobj) {
        if (jsobj.isEmpty())
            return;
        Log.v("IxneRel", String.format("Recv VehicleDynamic Type[%s]", Util.getString(jsobj, "Type")));
        boolean NoCommitSvr = Util.getBoolean(jsobj, "NoCommitSvr");
        if (!NoCommitSvr)
            CommitTestData(jsobj);
        DispVDResult(jsobj);
    }

    /**
     * Appends one event to today's local data under keys "VDEvent.<Index>.<field>", then bumps
     * VDEvent.Index. For example, Index 3 writes VDEvent.3.EventTime through VDEvent.3.DateNum and
     * stores 4 as the next index. The date of the record is taken from the clock at save time.
     */
    void SaveEvent(JSONObject newEvent) {
        String DateNum = MathFunc.LongTime2Str(System.currentTimeMillis(), "yyyy-MM-dd");
        JSONObject StorageTodayJsonData = CJSONLocalData.Instance().GetTodayData();
        // The index is read from today's data, so numbering follows whatever GetTodayData returns
        // for the current day.
        int Index = Util.getInt(CJSONLocalData.Instance().GetTodayData(), "VDEvent.Index");

        CJSONLocalData.Instance().UpdateData("VDEvent." + Index + ".EventTime", Util.getString(newEvent, "EventTime"));
        CJSONLocalData.Instance().UpdateData("VDEvent." + Index + ".EventName", Util.getString(newEvent, "EventName"));
        CJSONLocalData.Instance().UpdateData("VDEvent." + Index + ".EventVal", Util.getString(newEvent, "EventVal"));
        CJSONLocalData.Instance().UpdateData("VDEvent." + Index + ".EventVal2", Util.getString(newEvent, "EventVal2"));
        CJSONLocalData.Instance().UpdateData("VDEvent." + Index + ".DateNum", DateNum);
        CJSONLocalData.Instance().UpdateData("VDEvent.Index", Index + 1);
    }

    void AddEvent(JSONObject newEvent, boolean Mark) {
        // Mark true uses a fixed label in place of the HH:mm:ss clock time; only the WheelBalance
        // branch passes true.
        AddEvent(newEvent, Mark ? "汇总" : MathFunc.LongTime2Str(System.currentTimeMillis(), "HH:mm:ss"));
    }

    /**
     * An event with no keys is neither saved nor shown. The mark is written into EventTime before
     * saving, so it replaces any EventTime the caller set.
     */
    void AddEvent(JSONObject newEvent, String mark) {
        if (newEvent.isEmpty())
            return;
        newEvent.put("EventTime", mark);
        SaveEvent(newEvent);
        DispEvent(newEvent);
    }

    void DispEvent(JSONObject newEvent) {
        if (eventlistener == null)
            return;
        // The listener gets a clone rather than the object that was just saved.
        JSONObject jsobj = (JSONObject) newEvent.clone();
        eventlistener.NewEvent(jsobj);
    }

    /**
     * Prompts are dropped while GPSSpeed is 5 or less. GPSSpeed comes from the message currently
     * being handled.
     */
    void Play(String text, int priority, String EventName) {
        if (GPSSpeed <= 5)
            return;
        PlayNoSpeedCheck(text, priority, EventName);
    }

    /**
     * Uses the prompt text itself as the name recorded in local data.
     */
    void Play(String text, int priority) {
        Play(text, priority, text);
    }

    /**
     * Skips any prompt that arrives less than 5000 ms after the last one that played, and a
     * skipped prompt is not recorded either. For example, a prompt at t=0 plays, one at t=3000 is
     * dropped, and one at t=5000 plays because 5000-0 is not under 5000. When a prompt does play,
     * messagetext is recorded with value 1 in local data.
     */
    void PlayNoSpeedCheck(String text, int priority, String messagetext) {
        long NowTime = System.currentTimeMillis();
        if (NowTime - LastPlayTime < 5000)
            return;
        LastPlayTime = NowTime;
        CVDPlayerConfig.Instance().Play(text, priority);
        CJSONLocalData.Instance().NewData(messagetext, 1);
    }

    void DispVDResult(JSONObject jsobj) {
        JSONObject VDEvent = new JSONObject();
        // Stored in the field before dispatch so every Play call and speed text below uses this
        // message's speed.
        GPSSpeed = Util.getInt(jsobj, "GPSSpeed");
        String type = Util.getString(jsobj, "Type");
        if (type.contentEquals("YawInfo")) {
            VDEvent.put("EventName", "弯道/变线");
            double d_RollMM = Util.getDouble(jsobj, "RollMM");
            // The cast truncates after taking the absolute value, so -12.8 becomes 12.
            int RollMM = (int) Math.abs(d_RollMM);
            double MaxRxyz = Util.getDouble(jsobj, "MaxRxyz");
            // A "?" is appended to the roll text when MaxRxyz is 5 or more, when the truncated
            // roll is 0, or when |PitchMM| truncates above 150.
            String C_pDis = MaxRxyz < 5 ? "" : "?";
            if (RollMM == 0)
                C_pDis = "?";
            double PitchMM = Util.getDouble(jsobj, "PitchMM");
            if ((int) Math.abs(PitchMM) > 150)
                C_pDis = "?";
            double d_YawSum = Util.getDouble(jsobj, "YawSum");
            // Converts radians to degrees; a YawSum of 1.5708 prints as "90度" with the %.0f
            // format.
            double YawSum = d_YawSum * 180 / Math.PI;
            double dYawRadius = Util.getDouble(jsobj, "YawRadius");
            VDEvent.put("EventVal", String.format("侧倾离地%d%smm", RollMM, C_pDis));
            VDEvent.put("EventVal2", String.format("转弯半径%.0f 速度%d %.0f度", dYawRadius, GPSSpeed, YawSum));
            AddEvent(VDEvent, false);
            return;
        }

        //刹车相关的
        if (type.contentEquals("BrakeInfo")) {
            // Brake results yield two events, a yaw event and a pitch event, each saved and
            // displayed separately.
            VDEvent.put("EventName", "制动偏转");
            int YawMM = (int) Math.abs(Util.getDouble(jsobj, "YawMM"));
            VDEvent.put("EventVal", String.format("偏转%dmm", YawMM));
            VDEvent.put("EventVal2", String.format("速度%d", GPSSpeed));
            VDEvent.put("Type", "BrakeYaw");
            AddEvent(VDEvent, false);
            //另发一个
            int SpringbackNumAccelY = Util.getInt(jsobj, "SpringbackNumAccelY");
            JSONObject SummeryBrackEvent = new JSONObject();
            SummeryBrackEvent.put("Type", "BrakePitch");
            SummeryBrackEvent.put("EventName", "制动俯仰");
            double PitchMM = Math.abs(Util.getDouble(jsobj, "PitchMM"));
            // SpringbackNumAccelY counts half rebounds, so it is printed in steps of 0.5. A count
            // of 7 gives 7/2 = 3 with remainder 1, which prints "回弹3.5次"; a count of 6 prints
            // "回弹3次".
            if (SpringbackNumAccelY % 2 == 0)
                SummeryBrackEvent.put("EventVal2", String.format("回弹%d次", SpringbackNumAccelY / 2));
            else
                SummeryBrackEvent.put("EventVal2", String.format("回弹%d.5次", SpringbackNumAccelY / 2));
            // A pitch of effectively zero is still shown, with "?" appended.
            if (PitchMM > 0.00000001)
                SummeryBrackEvent.put("EventVal", String.format("下沉%.1fmm", PitchMM));
            else
                SummeryBrackEvent.put("EventVal", String.format("下沉%.1fmm?", PitchMM));
            // Three or more full rebounds (a count of 6 or more) play a prompt that ignores the
            // speed gate and add the C_Music marker to the name.
            if (SpringbackNumAccelY / 2 >= 3) {
                PlayNoSpeedCheck("人家撞头啦", 0, "制动俯仰");
                SummeryBrackEvent.put("EventName", Util.getString(SummeryBrackEvent, "EventName") + C_Music);
            }
            AddEvent(SummeryBrackEvent, false);
            return;
        }
        //明显的侧向晃动
        if (type.contentEquals("RollShake")) {
            boolean IsYawRoll = Util.getBoolean(jsobj, "IsYawRoll");
            if (IsYawRoll)
                VDEvent.put("EventName", "弯道侧倾");
            else
                VDEvent.put("EventName", "行驶侧倾");
            double du = Util.getDouble(jsobj, "RollMM");
            int RollMM = (int) Math.abs(du);
            VDEvent.put("EventVal", String.format("%dmm", RollMM));
            VDEvent.put("EventVal2", String.format("速度%d", GPSSpeed));
            // Uses the unrounded magnitude, so 20.5 triggers the prompt and marker even though the
            // displayed value is 20.
            if (Math.abs(du) > 20) {
                Play("路有点晃", 5);
                VDEvent.put("EventName", Util.getString(VDEvent, "EventName") + C_Music);
            }
            AddEvent(VDEvent, false);
            return;
        }
        //0-100加速检测相关
        if (type.contentEquals("AccelerationPerformance")) {
            double Calc0_100 = Util.getDouble(jsobj, "Calc0_100");
            // A zero or missing Calc0_100 means no 0-100 time was measured, so only the gap check
            // below runs.
            if (Calc0_100 > 0.000001) {
                VDEvent.put("EventName", "零百");
                VDEvent.put("EventVal", String.format("零百%.2f秒", Calc0_100));
                VDEvent.put("EventVal2", String.format("时长%.2f", Util.getDouble(jsobj, "Duration0_100")));
                VDEvent.put("EventTime", MathFunc.LongTime2Str(System.currentTimeMillis(), "HH:mm:ss"));
                VDEvent.put("Type", "0_100");
                AddEvent(VDEvent, false);
                // A fresh object keeps the 0-100 fields out of the power-gap event that may
                // follow.
                VDEvent = new JSONObject();//new 一个新的
            }
            int GapNum = Util.getInt(jsobj, "GapNum");
            // Any gap count above zero records a power-gap event with the speed at the end of the
            // run, then requests a prompt.
            if (GapNum > 0) {
                VDEvent.put("EventName", "动力中断" + C_Music);
                double MaxGapDuration = Util.getDouble(jsobj, "MaxGapDuration");
                VDEvent.put("EventVal", String.format("%d次%.3f秒", GapNum, MaxGapDuration));
                VDEvent.put("EventVal2", String.format("速度%d", Util.getInt(jsobj, "GPSSpeedEnd")));
                VDEvent.put("Type", "Gap");
                AddEvent(VDEvent, false);
                Play("顿挫啦", 6);
            }
            return;
        }

        //蛇行告警检测相关
        if (type.contentEquals("SnakeWarning")) {
            int Direction = Util.getInt(jsobj, "Direction");
            double Duration = Util.getDouble(jsobj, "Duration");
            double YawMM = Util.getDouble(jsobj, "YawMM");
            YawMM = Math.abs(YawMM);
            // Direction 2 records a snake event. For Direction 1 the branch sets a name and
            // returns without recording or prompting.
            if (2 == Direction)
                VDEvent.put("EventName", "蛇行" + C_Music);
            else if (1 == Direction) {
                double AvgWS = Util.getDouble(jsobj, "AvgWS");
                double DiffWS = Util.getDouble(jsobj, "DiffWS");
                double d = Math.abs(AvgWS) * Math.abs(DiffWS);
                if (d > 0)
                    VDEvent.put("EventName", "弯道不稳" + C_Music);
                else
                    VDEvent.put("EventName", "弯道不稳" + C_Music);
                return;
            }
            VDEvent.put("EventVal", String.format("%.2f秒", Duration, (int) YawMM));
            VDEvent.put("EventVal2", String.format("速度%d", GPSSpeed));
            Play("稳点", 2, "蛇行");
            AddEvent(VDEvent, false);
            return;
        }

        // Pull/drag events always prompt through PlayNoSpeedCheck, so the speed gate does not
        // apply; the 5-second throttle still does.
        if (type.contentEquals("PullDrag")) {
            double Duration = Util.getDouble(jsobj, "Duration");
            String Reason = Util.getString(jsobj, "Reason");
            VDEvent.put("EventName", "拖拽" + C_Music);
            VDEvent.put("EventVal", String.format("%s", Reason));
            VDEvent.put("EventVal2", String.format("%.2f秒/速度%d", Duration, GPSSpeed));
            PlayNoSpeedCheck("慢点开", 6, "拖拽");
            AddEvent(VDEvent, false);
            return;
        }

        if (type.contentEquals("HiAccBrake")) {
            String Reason = Util.getString(jsobj, "Reason");
            double Acceleration = Util.getDouble(jsobj, "Y");
            // Reason is matched exactly against three strings. If none matches, no name or prompt
            // is set, but the event is still recorded with only its speed value.
            if (Reason.contentEquals("急刹车")) {
                Play("鄙视你", 1);
                VDEvent.put("EventName", "急刹车" + C_Music);
            } else if (Reason.contentEquals("急加速")) {
                Play("你在开飞机", 1);
                VDEvent.put("EventName", "急加速" + C_Music);
            } else if (Reason.contentEquals("急弯")) {
                Play("人家晕车了", 1);
                VDEvent.put("EventName", "急弯" + C_Music);
            }
            VDEvent.put("EventVal", String.format("速度%d", GPSSpeed));
            AddEvent(VDEvent, false);
            return;
        }

        if (type.contentEquals("AccelGap")) {
            VDEvent.put("EventName", "颠簸冲击" + C_Music);
            VDEvent.put("EventVal", String.format("%.3f秒", Util.getDouble(jsobj, "Duration")));
            VDEvent.put("EventVal2", String.format("速度%d", GPSSpeed));
            VDEvent.put("Type", "AccelGap");
            Play("路好颠", 2);
            AddEvent(VDEvent, false);
            return;
        }

        if (type.contentEquals("WheelBalance")) {
            VDEvent.put("EventName", "动平衡" + "\uD83D\uDD27");
            int AvgGPSSpeed = Util.getInt(jsobj, "AvgGPSSpeed");
            VDEvent.put("EventVal", String.format("均速%d", AvgGPSSpeed));
            VDEvent.put("Type", "WheelBalance");
            Play("我们的车好抖", 10);
            // Recorded with the fixed label mark instead of the clock time.
            AddEvent(VDEvent, true);
            return;
        }

        // Fills the fields but returns without AddEvent, so nothing is saved or shown for this
        // type.
        if (type.contentEquals("YJerkiness")) {
            VDEvent.put("EventName", "YJerkiness");
            VDEvent.put("EventVal", String.format("速度%d", GPSSpeed));
            VDEvent.put("Type", "WheelBalance");
            return;
        }

        if (type.contentEquals("RunningMissFire")) {
            VDEvent.put("EventName", "顿挫·失火" + C_Music);
            VDEvent.put("EventVal", String.format("速度%d", GPSSpeed));
            VDEvent.put("Type", "RunningMissFire");
            // Recorded with a literal string as its EventTime instead of a clock time.
            AddEvent(VDEvent, "未明确");
            return;
        }

        if (type.contentEquals("MultiDataLoop")) {
            double DDuration = Util.getDouble(jsobj, "DDuration");
            String SubType = Util.getString(jsobj, "SubType");
            String SubTypeE = Util.getString(jsobj, "SubTypeE");
            double AnyMM = Util.getDouble(jsobj, "AnyMM");
            double AnyMMMax = Util.getDouble(jsobj, "AnyMMMax");
            int DomainNum = Util.getInt(jsobj, "DomainNum");
            // The default name is built from SubType; the SubTypeE checks below may rename it, or
            // return before recording when a threshold is not met.
            String EventName = "连续" + SubType;
            VDEvent.put("EventName", EventName);
            VDEvent.put("EventVal", String.format("%d次%.2fmm%.2f秒", DomainNum, AnyMM, DDuration));
            VDEvent.put("EventVal2", String.format("速度%d", GPSSpeed));
            if (SubTypeE.contentEquals("AccelY")) {
                // Braking loops need to last more than 1 s and reach at least 30 mm. The negated
                // comparison also rejects NaN durations.
                if (!(DDuration > 1))
                    return;
                if (AnyMM < 30)
                    return;
                EventName = "连续点刹";
                VDEvent.put("EventName", EventName);
            } else if (SubTypeE.contentEquals("Pitch") || SubTypeE.contentEquals("ZMM")) {
                // Pitch and ZMM loops need at least 25 mm. Below a speed of 50 they are recorded
                // without the marker or a prompt; at 50 or more they get the marker and a prompt.
                if (AnyMM < 25)
                    return;
                VDEvent.put("EventName", EventName);
                if (GPSSpeed < 50) {
                    AddEvent(VDEvent, false);
                    return;
                }
                VDEvent.put("EventName", EventName + C_Music);
                AddEvent(VDEvent, false);

                long Now = System.currentTimeMillis();
                // This second 5-second throttle applies only to pitch/ZMM prompts and is checked
                // before the shared throttle inside Play.
                if (Now - LastPitchZMMTime < 5000)
                    return;
                LastPitchZMMTime = Now;
                Play("路有点漂", 4);
                return;
            } else if (SubTypeE.contentEquals("AccelX")) {
                if (AnyMM < 25)
                    return;
            } else if (SubTypeE.contentEquals("Roll")) {
                if (AnyMM < 25)
                    return;
            } else if (SubTypeE.contentEquals("Yaw")) {
                // Yaw loops are kept only when they last at most 1 s and exceed 10 mm; a
                // qualifying one also prompts under the name "蛇行".
                if (DDuration > 1)
                    return;
                VDEvent.put("EventName", EventName + C_Music);
                if (!(AnyMM > 10))
                    return;
                Play("稳点", 3, "蛇行");
            }
            AddEvent(VDEvent, false);
            return;
        }

        if (type.contentEquals("PotholeFD")) {
            double Duration = Util.getDouble(jsobj, "Duration");
            double AnyMM = Util.getDouble(jsobj, "AnyMM");
            AnyMM = Math.abs(AnyMM);
            double CValueMM = Util.getDouble(jsobj, "CValueMM");
            CValueMM = Math.abs(CValueMM);
            int JounceLevel = Util.getInt(jsobj, "JounceLevel");
            // A jounce event is emitted only when the level is above 1 and higher than the
            // previous message's level. Levels 1, 2, 3, 3 emit at 2 (the mild form) and at 3 (with
            // prompt), but not at the second 3.
            if (JounceLevel > 1 && JounceLevel > LastJounceLevel) {
                if (JounceLevel > 2) {
                    Play("路好颠", 2);
                    VDEvent.put("EventName", "颠簸" + C_Music);
                    VDEvent.put("EventVal2", "");
                } else {
                    VDEvent.put("EventName", "颠簸");
                    VDEvent.put("EventVal2", "轻微");
                }
                VDEvent.put("EventVal", String.format("速度%d", GPSSpeed));
                VDEvent.put("Type", "PotholeJounce");
                AddEvent(VDEvent, false);
                // A fresh object keeps the jounce fields separate from the sub-type event built
                // next.
                VDEvent = new JSONObject();
            }
            // Updated on every PotholeFD message, even one that emits nothing, so a drop in level
            // re-arms the rising-edge check.
            LastJounceLevel = JounceLevel;
            String SubTypeE = Util.getString(jsobj, "SubTypeE");
            if (SubTypeE.contentEquals("ZMM"))
                VDEvent.put("EventName", "起伏");
            else if (SubTypeE.contentEquals("Pitch"))
                VDEvent.put("EventName", "俯仰");
            else if (SubTypeE.contentEquals("Roll"))
                VDEvent.put("EventName", "侧倾");
            else if (SubTypeE.contentEquals("AccelX")) {
                // Lateral shifts need at least 20 mm and a duration of at most 1 s; any sub-type
                // not listed here ends the branch without a second event.
                if (AnyMM < 20 || Duration > 1)
                    return;
                VDEvent.put("EventName", "侧移");
            } else
                return;
            if (SubTypeE.contentEquals("ZMM") || SubTypeE.contentEquals("Pitch")) {
                // ZMM and Pitch must exceed their reference value by the factor 1.618. With
                // CValueMM 30 the threshold is 48.54, so 50 passes and 48 does not.
                if (!(AnyMM > CValueMM * 1.618))
                    return;
                String EventName = Util.getString(VDEvent, "EventName");
                // Above a speed of 50, a motion lasting over 1 s is labelled with the "漂-" prefix
                // and prompts. Below 50, a motion over 80 mm gets the "坑-" prefix. Anything else,
                // including a speed of exactly 50, is dropped.
                if (GPSSpeed > 50 && Duration > 1) {
                    Play("路有点漂", 4);
                    EventName = "漂-" + EventName;
                    VDEvent.put("EventName", EventName + C_Music);
                } else if (AnyMM > 80 && GPSSpeed < 50) {
                    VDEvent.put("EventName", "坑-" + EventName);
                } else
                    return;
            }
            // The duration keeps three decimals while the amplitude is truncated to whole
            // millimetres.
            VDEvent.put("EventVal", String.format("%.3f秒%dmm", Duration, (int) AnyMM));
            VDEvent.put("EventVal2", String.format("速度%d", GPSSpeed));
            AddEvent(VDEvent, false);
            return;
        }

        if (type.contentEquals("SteeringDiff")) {
            // Steering-trace events are ignored below a speed of 50.
            if (GPSSpeed < 50)
                return;
            String SteeringDiff = Util.getString(jsobj, "SteeringDiff");
            double Radius = Math.abs(Util.getDouble(jsobj, "Radius"));
            double RadiusDiff = Math.abs(Util.getDouble(jsobj, "RadiusDiff"));
            VDEvent.put("EventName", "弯道循迹" + C_Music);
            // Both values are absolute and truncated, so %+d always prints a sign: Radius 120.7
            // and RadiusDiff 8.2 give "转弯半径120+8m".
            VDEvent.put("EventVal", String.format("转弯半径%d%+dm", (int) Radius, (int) RadiusDiff));
            VDEvent.put("EventVal2", String.format("速度%d", GPSSpeed));
            Play("稳点", 3, "转向");
            AddEvent(VDEvent, false);
            return;
        }

        if (type.contentEquals("SnakeStepin")) {
            // Snake turn-in needs a speed of at least 60.
            if (GPSSpeed < 60)
                return;
            VDEvent.put("EventName", "蛇行入弯" + C_Music);
            VDEvent.put("EventVal", String.format("速度%d", GPSSpeed));
            Play("稳点", 3, "蛇行入弯");
            AddEvent(VDEvent, false);
            return;
        }

        // This type only stores the two stability values in local data; no event is shown and no
        // prompt plays.
        if (type.contentEquals("YawStability")) {
            float YawStability = Util.getFloat(jsobj, "YawStability");
            int YawStabilityNum = Util.getInt(jsobj, "YawStabilityNum");
            CJSONLocalData.Instance().UpdateData("YawStability", YawStability);
            CJSONLocalData.Instance().UpdateData("YawStabilityNum", YawStabilityNum);
            return;
        }

        if (type.contentEquals("SteeringPullDrag")) {
            double YawM = Util.getDouble(jsobj, "YawM");
            double Duration = Util.getDouble(jsobj, "Duration");
            VDEvent.put("EventName", "方向急偏" + C_Music);
            VDEvent.put("EventVal", String.format("%.1f秒侧移%.1f米", Duration, YawM));
            VDEvent.put("EventVal2", String.format("速度%d", GPSSpeed));
            // Requests a prompt only above a speed of 10; the event is recorded at any speed.
            if (GPSSpeed > 10)
                Play("稳点", 3);
            AddEvent(VDEvent, false);
            return;
        }

        if (type.contentEquals("SteeringJerkiness")) {
            double YawMM = Util.getDouble(jsobj, "YawMM");
            // Signed comparison: readings under 10 mm, including any negative value, are
            // discarded.
            if (YawMM < 10)
                return;
            double Duration = Util.getDouble(jsobj, "Duration");
            VDEvent.put("EventName", "方向松旷" + C_Music);
            VDEvent.put("EventVal", String.format("%.1f秒%.1fmm", Duration, YawMM));
            VDEvent.put("EventVal2", String.format("速度%d", GPSSpeed));
            Play("我们的车好抖", 3);
            AddEvent(VDEvent, false);
            return;
        }
        if (type.contentEquals("AccelYJerkiness")) {
            double Duration = Util.getDouble(jsobj, "Duration");
            double YMM = Util.getDouble(jsobj, "YMM");
            YMM = Math.abs(YMM);
            double SumYAcceleration = Util.getDouble(jsobj, "SumYAcceleration");
            // A positive summed acceleration marks the event as under acceleration; zero or
            // negative marks it as off-throttle. In either case, more than 15 mm adds the marker
            // and a prompt.
            if (SumYAcceleration > 0.0) {
                if (YMM > 15) {
                    VDEvent.put("EventName", "加速卡滞" + C_Music);
                    Play("我们的车好抖", 2);
                } else
                    VDEvent.put("EventName", "加速卡滞");
            } else if (YMM > 15) {
                VDEvent.put("EventName", "松油卡滞" + C_Music);
                Play("我们的车好抖", 2);
            } else
                VDEvent.put("EventName", "松油卡滞");

            VDEvent.put("EventVal", String.format("%.2f秒%.1fmm", Duration, YMM));
            VDEvent.put("EventVal2", String.format("速度%d", GPSSpeed));
            AddEvent(VDEvent, false);
            return;
        }
        // Reached only by a Type that matches no branch above; it is logged as an error and no
        // event is produced.
        Log.e("IxneRel", String.format("Unknow VehicleDynamic DataType To Event[%s]", type));
    }

    /**
     * Fire-and-forget upload of one raw result. It starts with fixed identity and device fields,
     * adds driving-time fields, and applies template car fields when Is4NewCarDetection is true.
     * Every key of the result is then added as a string, so the server receives the message fields
     * alongside the identity fields.
     */
    void CommitTestData(JSONObject jsobj) {
        User user = User.Instance();

        RequestParams params = new RequestParams();
        // Sends the parameters as a JSON body rather than as separate form fields.
        params.setUseJsonStreamer(true);
        params.put("uid", user.getId());
        params.put("phone", "AndNewCar");
        params.put("MANUFACTURER", android.os.Build.MANUFACTURER);
        params.put("BRAND", android.os.Build.BRAND);
        params.put("Version", 2);
        params.put("CarType", user.getCartype());
        params.put("CarModel", user.carmodel);
        params.put("CMD", "CommitTestData");
        CVDCommonFunc.PutDrivingTime2Params(params);

        // Puts CarType and CarModel again, this time from the current car template, and adds
        // CarName and CylinderNum.
        if (Is4NewCarDetection) {
            JSONObject template = CNewCarConfig.Instance().GetCurrCarData();
            params.put("CarType", Util.getString(template, "CarType"));
            params.put("CarModel", Util.getString(template, "CarModel"));
            params.put("CarName", Util.getString(template, "CarName"));
            params.put("CylinderNum", Util.getString(template, "CylinderNum"));
        }
        Set<String> key_names = jsobj.keySet();

        for (String key_name : key_names)      //key_name 遍历过程中分别的相应的键属性
        {
            params.put(key_name, jsobj.getString(key_name));
        }


        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Content-type", "application/x-www-form-urlencoded; charset=UTF-8");
        // The post is asynchronous and returns at once. A success is ignored, and a failure only
        // logs the response body when one exists.
        client.post("http://p.vehicle-service.example/tsvr/VehicleDynamicResult", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
                if (responseBody != null) {
                    Log.v("IxneRel", "onFailure Recv:" + new String(responseBody));
                }
            }
        });

    }


    /**
     * Same request shape as CommitTestData, but with CMD "CommitTestSummery". It has no
     * driving-time fields and no per-key copy; the whole array goes under ResultSummery.
     */
    void CommitTestDataSummery(JSONArray jsArr) {
        User user = User.Instance();

        RequestParams params = new RequestParams();
        params.setUseJsonStreamer(true);
        params.put("uid", user.getId());
        params.put("phone", "AndNewCar");
        params.put("MANUFACTURER", android.os.Build.MANUFACTURER);
        params.put("BRAND", android.os.Build.BRAND);
        params.put("Version", 2);
        params.put("CarType", user.getCartype());
        params.put("CarModel", user.carmodel);
        params.put("CMD", "CommitTestSummery");
        if (Is4NewCarDetection) {
            JSONObject template = CNewCarConfig.Instance().GetCurrCarData();
            params.put("CarType", Util.getString(template, "CarType"));
            params.put("CarModel", Util.getString(template, "CarModel"));
            params.put("CarName", Util.getString(template, "CarName"));
            params.put("CylinderNum", Util.getString(template, "CylinderNum"));
        }
        params.put("ResultSummery", jsArr);

        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Content-type", "application/x-www-form-urlencoded; charset=UTF-8");
        // As with the single-result upload, the outcome only matters for logging a failure body.
        client.post("http://p.vehicle-service.example/tsvr/VehicleDynamicResult", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
                if (responseBody != null) {
                    Log.v("IxneRel", "onFailure Recv:" + new String(responseBody));
                }
            }
        });

    }


    /**
     * Time in milliseconds of the last pitch/ZMM loop prompt, kept separate from the shared prompt
     * time.
     */
    long LastPitchZMMTime = 0;
    /**
     * Jounce level of the previous PotholeFD message, used for the rising-edge check.
     */
    int LastJounceLevel = 0;

    /**
     * Speed taken from the most recent result message; the speed gate in Play reads it.
     */
    int GPSSpeed = 0;
}
