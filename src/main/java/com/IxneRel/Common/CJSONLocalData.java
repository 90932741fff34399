/*
 * Keeps per-day counters and values as JSON, with one file per date named VDLocalFile_<date>.json
 * in a VDLocal folder. On construction it scans that folder to build the sorted set of dates that
 * have files. GetTodayData caches today's object and reloads it when the date changes. NewData and
 * the UpdateData overloads change that object and call SaveFile, which records the date and posts
 * a write through a Handler, replacing any write still pending. CalcScore and CalcScoreMsg turn a
 * day's object into a score and a rating text.
 */
package com.IxneRel.Common;

import android.os.Handler;

import com.RaldaTo.CAutoApp;
import com.RaldaTo.Common.MathFunc;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.Set;
import java.util.TreeSet;

//独立的单例
public class CJSONLocalData {
    private static CJSONLocalData instance=null;
    public  static CJSONLocalData Instance()
    {
        if(instance==null)
            instance=new CJSONLocalData();
        return instance;
    }
    Set<String> DateList;           //有存储的日期
    JSONObject TodayData;                     //当天的数据，更新时更新到文件
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the singleton, so file
     * writes run on that thread.
     */
    Handler HdlSaveFile= new Handler();     //所有操作在Save前修改TodayData，一定时间才保存到JSON

    CJSONLocalData()
    {
        ReadDataList();
    }

    public Set<String> GetDateList() //有存储的日期
    {
        return DateList;
    }

    File GetDir()
    {
        File Dir = new File (CAutoApp.GetBaseStorageDir(),"VDLocal");
        Dir.mkdirs();
        return Dir;
    }

    // 读取有存储的日期
    void ReadDataList()
    {
        DateList = new TreeSet<String>();
        File[] files = GetDir().listFiles();
        // listFiles gives null when the folder cannot be listed, and that case is treated as a
        // folder with no files.
        if(files==null) files=new File[0];
        for(File file : files)
        {
            String FileName=file.getName();
            if(FileName.contains("VDLocalFile_")
                    &&FileName.contains(".json")){
                // Stripping the prefix and the suffix leaves the date part of the name, the same
                // text that ReadFile and SaveFileImpl format back into the path.
                String Date=FileName.replace("VDLocalFile_","").replace(".json","");
                DateList.add(Date);
            }
        }
    }

    // 读取文档
    JSONObject ReadFile(String Date)
    {
        File FileStr = new File(GetDir(), String.format("VDLocalFile_%s.json", Date));
        String JSONStr=CAutoApp.File2Str(FileStr);
        JSONObject jsonObject = JSONObject.parseObject(JSONStr);
        // When no object can be parsed, an empty object is returned, so callers can put keys
        // without a null check.
        if(jsonObject==null)jsonObject=new JSONObject();
        return jsonObject;
    }

    //创建新数据 ,or add value
    public void NewData(String Key,int add)
    {
        JSONObject jsonObject =GetTodayData();
        int Cnt= Util.getInt(jsonObject, Key);
        // Adds to the stored count; for example, a stored 3 with add 2 is written back as 5.
        Cnt+=add;
        jsonObject.put(Key,Cnt);
        SaveFile(jsonObject);
    }

    public void UpdateData(String Key,String Value)
    {
        JSONObject jsonObject =GetTodayData();
        jsonObject.put(Key,Value);
        SaveFile(jsonObject);
    }

    void SaveFile(final JSONObject jsonObject)
    {
        String Date=Util.getString(jsonObject,"Date");
        DateList.add(Date);

        // Dropping pending messages means a quick burst of updates writes the file once, 1 ms
        // after the last one. The same cached object is written each time.
        HdlSaveFile.removeCallbacksAndMessages(null);
        HdlSaveFile.postDelayed(new Runnable() {
            @Override
            public void run() {
                 SaveFileImpl(jsonObject);
            }
        },1);
    }

    void SaveFileImpl(final JSONObject jsonObject)
    {
        String Date=Util.getString(jsonObject,"Date");           //获取日期
        File FileStr = new File(GetDir(), String.format("VDLocalFile_%s.json",Date));
        String JSONStr=jsonObject.toJSONString();
        CAutoApp.Str2File(JSONStr,FileStr);
        DateList.add(Date);
    }

    public void UpdateData(String Key,float Value)
    {
        JSONObject jsonObject =GetTodayData();
        jsonObject.put(Key,Value);
        SaveFile(jsonObject);
    }

    public void UpdateData(String Key,int Value)
    {
        JSONObject jsonObject =GetTodayData();
        jsonObject.put(Key,Value);
        SaveFile(jsonObject);
    }

    //获取今天数据
    public JSONObject GetTodayData()
    {
        String Date = MathFunc.LongTime2Str(System.currentTimeMillis(),"yyyy-MM-dd");
        // The data is loaded from file on the first call and whenever the date changes. Other
        // calls reuse and change the cached object.
        if(TodayData==null || !Date.equals(Util.getString(TodayData,"Date"))) TodayData=GetData(Date);
        // Sets the date on every call, so a freshly loaded or empty object still carries the key
        // that SaveFile uses to name the file.
        TodayData.put("Date",Date);     //有可能因为过了12点而需要更新date,强制更新
        return TodayData;
    }

    //获取指定日期数据
    public JSONObject  GetData(String Date)
    {
        return ReadFile(Date);
    }

    public int CalcScore(JSONObject data)
    {
        int Time=Util.getInt(data,"DrivingTime");
        // A DrivingTime under 300 scores 0, which CalcScoreMsg reports as not enough time.
        if(Time<5*60)return 0;
        // D is at least 5 here, so the division below never divides by zero.
        int D=Time/60;

        double Fail=Util.getInt(data,"转向") +Util.getInt(data,"蛇行")+Util.getInt(data,"慢点开")
                +Util.getInt(data,"鄙视你")+Util.getInt(data,"人家晕车了") +Util.getInt(data,"人家撞头啦")+ Util.getInt(data,"你在开飞机");
        Fail/=D;
        // Each fault event per unit of D costs 20 points; for example, Time 600 gives D 10, and 5
        // events give Fail 0.5 and a score of 90. The floor of 1 keeps any scored day above the 0
        // used for short time.
        double Score=100- 20*Fail;
        if(Score<1)Score=1;
        return (int)Score;
    }

    public String CalcScoreMsg(JSONObject data)
    {
        int Score=CalcScore(data);
        String Msg="";
        // Bounds are strict, so a score of exactly 90 falls into the second band, and only 0
        // reaches the last message.
        if(Score>90)Msg="优秀";
        else if(Score>80)Msg="良好";
        else if(Score>60)Msg="合格";
        else if(Score>0)Msg="待改进";
        else Msg="陪驾时间不足";
        return String.format("得分%d分-%s",Score,Msg);
    }
}
