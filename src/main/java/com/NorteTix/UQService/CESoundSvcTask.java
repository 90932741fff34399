/*
 * Configures and starts engine-sound playback through the CAutoMgr singleton from a JSON config.
 * StartWorking reads the beep setting from the "Config" preferences. DoEngineSound then pulls the
 * file name, the ids and the EngineSoundCfg array and hands them to StartEngineSound. That method
 * opens CAutoMgr if needed, skips a repeated non-empty file, and registers segment entries from
 * the JSON array and from the file's metadata. Only then does it open the file and start the sound
 * thread, and Close shuts CAutoMgr down.
 */
package com.NorteTix.UQService;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.util.Log;

import com.IxneRel.Common.Util;
import com.NorteTix.CAutoMgr;
import com.NorteTix.CFuncBeepPlayer;
import com.RaldaTo.CTestInfo;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;

public class CESoundSvcTask {
    void     PlayWav(String FileName)
    {
        CAutoMgr.Instance().EngineSoundPlayWav(FileName);
    }
    static  final  String PreFixName = "file:///android_asset/";
    static  final  String PreFixName2 = "file:///android_asset";
    public String  ESId;
    String  LastFileName="";
    private UQService MyContext;
    CESoundSvcTask(UQService svc)
    {
        MyContext = svc;
    }
    public void Close()
    {
        CAutoMgr.Instance().Close(null);

        Log.e("UQCheService","友趣声浪service已经停止");
    }
    void  StartWorking(Handler Hdl,JSONObject cfg,int CarMode,boolean Sim)
    {
        // Beep defaults to enabled when the preference has never been written.
        SharedPreferences sp = MyContext.getSharedPreferences("Config",Context.MODE_PRIVATE);
        boolean EnableBeep = sp.getBoolean("EnableBeep", true);
        CFuncBeepPlayer.Instance().EnableBeep = EnableBeep;

        DoEngineSound(Hdl,cfg,CarMode,Sim);
    }
    public  void     DoEngineSound(Handler Hdl,JSONObject cfg,int CarMode,boolean Sim)
    {
        JSONObject    soundObj    =  cfg;
        String  SoundURL = Util.CheckNull(soundObj.getString("SoundURL"));
        String  FileName = Util.CheckNull(soundObj.getString("FileName"));
        ESId = Util.CheckNull(soundObj.getString("ESId"));
        String  ESName = Util.CheckNull(soundObj.getString("ESName"));
        JSONArray arr = soundObj.getJSONArray("EngineSoundCfg");
        //---------------------------------EnginesoundCfg----------------------------------
        StartEngineSound(Hdl,ESId,ESName,arr,FileName,CarMode,Sim);
    }
    static   boolean     IsAssetFile(String FileName)
    {
        return FileName.startsWith(PreFixName);
    }
    void StartEngineSound(Handler Hdl,String ESId, String ESName, JSONArray EngineSoundCfg,String FileName,int CarMode,boolean Sim)
    {
        // CAutoMgr is opened only when it is not already working, with a fixed task info and the
        // given car mode, so later calls reuse the open instance.
        if (CAutoMgr.Instance().IsWorking()==false) {
            CTestInfo TestInfo = new CTestInfo();
            TestInfo.TaskName = "安驾音乐";
            TestInfo.ProfTaskId = "安驾音乐";
            CAutoMgr.Instance().Open(MyContext,Hdl,TestInfo,CarMode,true);
        }
        File file = new File(FileName);
        if (file.exists()== false)
            Log.v("ESoundService",
                    String.format("ESound file [%s] not found， Disable ESound!",FileName));
        // The same non-empty file given twice returns here, so its segment config is not reloaded;
        // an empty name always goes on to the setup below.
        if (FileName.contentEquals(LastFileName)&&FileName.isEmpty()==false)
        {
            Log.v("ESoundService",
                    String.format("ESound file [%s][%s] not changed!",FileName,LastFileName));
            return ;
        }
        LastFileName = FileName;
        // This runs before any EngineSoundAddCfg, so the entries from the JSON array and from
        // ReadMetaInfo are all added after it for the new file.
        CAutoMgr.Instance().EngineSoundInitNewFile();
        if (EngineSoundCfg!=null) {
            for (int i = 0; i < EngineSoundCfg.size(); i++) {
                JSONObject cfg = EngineSoundCfg.getJSONObject(i);
                if (cfg==null)
                {
                    Log.v("ESoundService","cfg is null=======");
                    continue;
                }
                String Name = cfg.getString("Name");;
                // getInteger and getBoolean return boxed values, so an entry missing "b", "e" or
                // "CanInterrupted" is skipped.
                Integer b = cfg.getInteger("b");
                Integer e = cfg.getInteger("e");
                Boolean CanInterrupted = cfg.getBoolean("CanInterrupted");;
                if (b==null||e==null||CanInterrupted==null)
                {
                    Log.v("ESoundService","cfg field is null=======");
                    continue;
                }
                CAutoMgr.Instance().EngineSoundAddCfg(Name, b, e, CanInterrupted);
            }
        }
        // Metadata segments are added after the JSON ones and before the file is opened and the
        // thread started.
        ReadMetaInfo(FileName);
        CAutoMgr.Instance().OpenEngineSoundFile(MyContext,ESId,Sim);
        CAutoMgr.Instance().StartEngineSoundThread(true);
    }
    String extractMetadata(MediaMetadataRetriever retriever, int keyCode) {
        // Returns an empty string for a missing key or any retriever exception, so callers never
        // get null.
        String Res="";
        try
        {
            String String = retriever.extractMetadata(keyCode);
            if (String!=null)
                Res = String;
        }
        catch(Exception ex)
        { 
        }
        return  Res;
    }
    void ReadMetaInfo(String FileName)
    {
        if (FileName.isEmpty()) return ;
        Log.v("ESoundService","ReadMetaInfo:"+FileName);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        AssetFileDescriptor assetFileDescriptor = null;
        try{
            if (IsAssetFile(FileName))
            {
                try {
                    String ShortFileName = FileName.substring(PreFixName.length());
                    assetFileDescriptor = MyContext.getAssets().openFd(ShortFileName);
                    retriever.setDataSource(assetFileDescriptor.getFileDescriptor());
                }
                catch(Exception ex)
                {
                    Log.v("ESoundService","No asset meta file:"+FileName);
                    // This early return still runs the finally block, which releases the
                    // retriever.
                    return;
                }
            }
            else
            {
                File F = new File(FileName);
                if (!F.exists()) {
                    Log.v("ESoundService","No meta file:"+FileName);
                    return;
                }
                retriever.setDataSource(FileName);
            }
            String Ret = extractMetadata(retriever,MediaMetadataRetriever.METADATA_KEY_ARTIST);
            ReadWavCfg("METADATA_KEY_ARTIST",Ret);
            Ret = extractMetadata(retriever,MediaMetadataRetriever.METADATA_KEY_ALBUM);
            ReadWavCfg("METADATA_KEY_ALBUM",Ret);
            // Every other key code from 0 to 99 is probed, so any metadata field may carry segment text.
            for(int i=0;i<100;i++)
            {
                if (i==MediaMetadataRetriever.METADATA_KEY_ARTIST||i==MediaMetadataRetriever.METADATA_KEY_ALBUM)
                    continue;
                Ret = extractMetadata(retriever,i);
                ReadWavCfg(String.valueOf(i),Ret);
            }
        }catch (Exception  e){
            e.printStackTrace();
        }finally {
            // The retriever and the descriptor are released in separate try blocks, so a failure
            // in one still lets the other close.
            try {
                retriever.release();
            } catch (Exception ex) {
            }
            if (assetFileDescriptor != null) {
                try {
                    assetFileDescriptor.close();
                } catch (Exception ex) {
                }
            }
        }
    }

    void ReadWavCfg(String keycode,String Ret)
    {
        if (Ret==null)
            return;
        // Empty values, which extractMetadata returns for absent keys, are dropped before
        // splitting.
        if (Ret.isEmpty()) return ;
        Log.v("ESoundService",keycode+":"+Ret);
        // Segment text is split on semicolons and each part on commas, and only parts with exactly
        // four fields are used. For "idle,0,800,1;rev,800,2400,0" two entries are added: idle from
        // 0 to 800, interruptible, and rev from 800 to 2400, not interruptible, since only a
        // nonzero fourth field means interruptible.
        String[] Secs = Ret.split("[\\;]");
        if (Secs==null) return ;
        for(int i=0;i<Secs.length;i++)
        {
            String[] Conds = Secs[i].split("[\\,]");
            if (Conds==null) continue;
            if (Conds.length!=4) continue;
            String Name = Conds[0];
            int    b = Util.valueOfInt(Conds[1]);
            int    e = Util.valueOfInt(Conds[2]);
            int    InterruptTm = Util.valueOfInt(Conds[3]);
            CAutoMgr.Instance().EngineSoundAddCfg(Name,b,e,InterruptTm!=0);
        }
    }
}
