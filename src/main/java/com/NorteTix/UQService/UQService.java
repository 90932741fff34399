/*
 * Bound service that drives audio playback and a detection task, and that talks to its client
 * through Messenger messages. The client sends commands to mMessager, and ProcessHandler records
 * each sender's replyTo and dispatches on the message code. Replies go back through PassbyMsg2UI:
 * player completion as code 4, play progress as code 5, and results posted to UIHdlCalcResults by
 * the detection side. Start commands put the service in the foreground, configure AudioPlayer and
 * CAutoMgr, and set PlayLocalMusic. That flag decides whether later resume commands reach the
 * player. StopWorking closes CAutoMgr first and only stops the service from its completion
 * callback.
 */
package com.NorteTix.UQService;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.IxneRel.Common.Util;
import com.ElvoBex.CESoundAudioMng;
import com.NorteTix.CAutoMgr;
import com.NorteTix.CFuncBeepPlayer;
import com.RaldaTo.CAutoApp;
import com.RaldaTo.CStorageManager;
import com.RaldaTo.CTestInfo;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.net.URI;

public class UQService extends Service {
    static {
        // The native library is loaded once, when the class is initialised, before any instance
        // exists.
        System.loadLibrary("PrisaTro");
    }

    /**
     * Created in InitUIHdl and passed to MainTask and CAutoMgr as the channel for their results.
     */
    Handler UIHdlCalcResults = null;
    CESoundSvcTask MainTask = null;
    /**
     * Holds no messages of its own here; StopWorking and onDestroy clear anything queued on it.
     */
    Handler SumerryHdl = new Handler();

    /**
     * True only while a start command has a local track playing; case 7 checks it before resuming.
     */
    boolean PlayLocalMusic=true;

    void InitUIHdl(){
        // Runs on the main looper, wrapping each String payload into a Bundle under "Msg" and
        // forwarding it with the original what, arg1 and arg2.
        UIHdlCalcResults = new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                // Messages whose obj is not a String are logged and dropped.
                if (!(msg.obj instanceof String)){
                    Log.e("IxneRel", String.format("Invalid UIHdlCalcResults msg Type[%d]",msg.what));
                    return;
                }

                Bundle bundle = new Bundle();
                bundle.putString("Msg", (String)msg.obj );
                PassbyMsg2UI(msg.what,msg.arg1,msg.arg2,bundle);
            }
        };
    }


    @Override
    public void onCreate(){
        super.onCreate();
        CAutoApp.SetContext(getApplicationContext());
        CStorageManager.Initializ(false);

        InitUIHdl();
        MediaSessionManager.get().init(this);

        SharedPreferences settings = this.getSharedPreferences("Config", Context.MODE_PRIVATE);
        Boolean EnableBeep = settings.getBoolean("EnableBeep", true);
        CFuncBeepPlayer.Initialize(this);
        CFuncBeepPlayer.Instance().EnableBeep = EnableBeep;

        MainTask = new CESoundSvcTask(this);

        InitAudioPlayer();
        CESoundAudioMng.Instance().Init();
    }
    /**
     * Raises music volume to 70% of max when it is below that, e.g. max 15 gives threshold 10.5; a
     * current level of 8 is set to (int)10.5 = 10.
     */
    void InitAudioPlayer(){
        AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        int nMaxVolume = audioManager.getStreamMaxVolume (AudioManager.STREAM_MUSIC);
        double dtVolume = audioManager.getStreamVolume( AudioManager.STREAM_MUSIC );
        if( dtVolume< (nMaxVolume * 0.7))
            audioManager.setStreamVolume( AudioManager.STREAM_MUSIC, (int) ((double)nMaxVolume* 0.7), AudioManager.FLAG_PLAY_SOUND );

        AudioPlayer.get().init(this);
        AudioPlayer.get().addOnPlayEventListener(new OnPlayerEventListener() {

            @Override
            public void onCompletion(int id)
            {
                // Tells the client that the track with this id finished, as message code 4.
                PassbyMsg2UI( 4,id,0,null );
                return;
            }
            @Override
            public void onBufferingUpdate(int percent) {

            }

            @Override
            public void onChange(int state) {

            }

            @Override
            public void onPlayerStart() {
            }

            @Override
            public void onPlayerPause() {

            }

            @Override
            public void onPublish(int playedime,int duration) {
                Message msg = Message.obtain();
                // Forwards progress as code 5, with arg1 = played time and arg2 = duration.
                PassbyMsg2UI(5,playedime,duration,null);
            }

        });

    }
    /**
     * Packs the values into a Message whose obj is always a Bundle, empty when none is given.
     */
    void PassbyMsg2UI(int nMsgID, int arg1, int arg2, Bundle data ) {
        Message msg=Message.obtain();
        msg.what=nMsgID;
        msg.arg1=arg1;
        msg.arg2=arg2;
        if( data==null ) data = new Bundle();
        msg.obj= data;
        PassbyMsg2UI(msg);
    }

    void PassbyMsg2UI( Message message ){
        // Nothing is sent until a client message has supplied a replyTo.
        if (MsgReplyTo == null) return;
        try {
            MsgReplyTo.send(message);
        } catch (RemoteException e) {
            e.printStackTrace();
            // A failed send means the client is gone: the reply target is cleared and the service
            // stops itself.
            MsgReplyTo=null;
            this.stopSelf();
        }
    }
    Messenger MsgReplyTo;
    final Messenger mMessager = new Messenger( new ProcessHandler() );
    class ProcessHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            // The reply target is replaced by every incoming message, so replies go to the most
            // recent sender, or to nowhere if it set no replyTo.
            MsgReplyTo = message.replyTo;
            switch (message.what){
                case 2:
                    HdlStartWorking( message );
                    break;
                case 15:
                    HdlPlayWav(message);
                    break;
                case 21:
                    HdlStartWorkingCommon(message);
                    break;

                case 7:
                    // Resume is ignored unless the last start command began local playback.
                    if( PlayLocalMusic ) AudioPlayer.get().startPlayer();
                    break;
                case 6:
                    AudioPlayer.get().pausePlayer();
                    break;
                case 5:
                    // arg1 carries the seek position passed to AudioPlayer.
                    AudioPlayer.get().seekTo(message.arg1);
                    break;
                case 3:
                    StopWorking();
                    break;
                default:
                    super.handleMessage(message);
            }
        }
    }
    @Override
    public void onDestroy() {
        // Closes the player and drops any pending summary callbacks.
        AudioPlayer.get().Close();
        SumerryHdl.removeCallbacksAndMessages(null);
    }
    /**
     * Resolves "SoundURL" to a file under the base storage directory, stores it as "FileName",
     * then starts MainTask; with no SoundURL, "FileName" is "".
     */
    void PlayAIMusic( JSONObject music, int nGainID, boolean DisableMusic ){
        if(music==null)music=new JSONObject();
        String filepath="";
        {
            String SoundURLstr = Util.getString(music, "SoundURL");
            if (!SoundURLstr.isEmpty()) {
                URI SoundURL = Util.toURI(SoundURLstr);
                File baseDir = CAutoApp.GetBaseStorageDir("uqchecom");
                File FileNamecache = new File(baseDir, SoundURL.getPath());
                filepath = FileNamecache.getAbsolutePath();
                // Asset URLs are copied into the base storage directory, and the copy's path
                // replaces the computed one.
                if( Util.IsAssetFile(SoundURLstr) )
                {
                    filepath = Util.CopyAssetName( SoundURLstr, CAutoApp.GetBaseStorageDir("uqchecom").getAbsolutePath() );
                }
            }
            music.put("FileName", filepath);
        }
        Log.e("ESoundService", "recv:Msg_StartWorking");
        MainTask.StartWorking(UIHdlCalcResults, music, nGainID, DisableMusic);
        Log.e("ESoundService", "recv:Msg_StartWorking done");
    }

    @Override
    public IBinder onBind(Intent intent){
        return mMessager.getBinder();
    }

    void StopWorking(){
        SumerryHdl.removeCallbacksAndMessages(null);
        // Player shutdown, notification removal and stopSelf run only after CAutoMgr finishes
        // closing and calls back.
        CAutoMgr.Instance().Close( new Runnable(){
            @Override
            public void run() {
                AudioPlayer.get().stopPlayer();
                NotificationManager notificationManager = (NotificationManager) UQService.this.getSystemService(NOTIFICATION_SERVICE);
                notificationManager.cancel(1);
                notificationManager.cancelAll();
                UQService.this.stopSelf();
                Log.e("ESoundService", "ESoundService stopSelf");
            }
        });
    }
    void HdlPlayWav(Message PlayWavmsg){
        if( PlayWavmsg.obj==null ) return;
        Bundle data = (Bundle)PlayWavmsg.obj;
        // Expects a Bundle in obj carrying the sound name under "WavName"; a null obj is ignored.
        String WavName=data.getString("WavName");
        MainTask.PlayWav(WavName);
    }
    void HdlStartWorkingCommon(Message message){
        if( message.obj==null ) return;
        Bundle data = (Bundle)message.obj;
        boolean EnableESound=data.getBoolean("EnableESound",false);
        boolean EnableVD=data.getBoolean("EnableVD",false);
        // Puts the service in the foreground with a notification whose click handler does nothing.
        ESNotifyMng.get()
                .Init(UQService.this)
                .SetOnClick(new Runnable() {
                    @Override
                    public void run() {
                    }
                })
                .RunOnForeground( CAutoApp.AppName,"车况检测中");
        int iEngineNo=data.getInt("EngineType",0);
        boolean EnableWav=data.getBoolean("EnableWav",false);
        boolean StorageOrigData=data.getBoolean("StorageOrigData",false);

        // The singleton is fetched before the static StorageOrigData is set, and the enable-wav
        // and engine-type settings come before Open.
        CAutoMgr.Instance();
        CAutoMgr.StorageOrigData = StorageOrigData;
        CAutoMgr.Instance().SetEnableWav( EnableWav );
        CAutoMgr.Instance().SetEngineType( iEngineNo );
        CAutoMgr.Instance().Open(
                UQService.this.getApplicationContext(),
                UIHdlCalcResults, new CTestInfo(), 20,
                EnableVD || EnableESound
                );
    }

    /**
     * Expects a Bundle whose "Music" string parses as a JSON object; otherwise nothing happens.
     */
    void HdlStartWorking(Message message){
        if( message.obj==null ) return;
        Bundle data = (Bundle)message.obj;
        JSONObject music=JSONObject.parseObject( data.getString("Music") );
        if( music ==null ) return;

        Log.v("ESoundService", music.toJSONString());
        ESNotifyMng.get()
                .Init(UQService.this)
                .SetOnClick(new Runnable() {
                    @Override
                    public void run() {
                    }
                })
                .RunOnForeground( CAutoApp.AppName,"车况检测中");
        {
            float lVolume = 1;
            String strPath = Util.getString(music,"path");
            // Reset first, so the flag ends up true only if a non-empty "path" was actually handed
            // to the player.
            PlayLocalMusic = false;
            if (!strPath.isEmpty()) {
                do{
                    if( music==null ) break;
                    int volume= Util.getInt( music,"Volume" );
                    // Volumes above 2000 set player gain to 10000/volume, e.g. 4000 gives 2.5 and
                    // 20000 gives 0.5; smaller values leave the gain unchanged.
                    if( volume>2000){
                        lVolume = 10000f/ volume;
                        Log.v("IxneRel", String.format("Path[%s]Volume[%f]", strPath, lVolume ) );
                        AudioPlayer.get().setVolume( lVolume );
                    }
                }while( false );
                strPath =  Util.getString( music,"path" );
                if( !strPath.isEmpty() ) {
                    // arg1 of the start message is passed to play along with the path.
                    AudioPlayer.get().play( strPath ,message.arg1 );
                    AudioPlayer.get().startPlayer();
                    PlayLocalMusic = true;
                }
            } else {
                AudioPlayer.get().stopPlayer();
            }
        }
        // arg2 becomes the gain id, and both MainTask and PlayConstantSpeed get true when no local
        // track is playing.
        PlayAIMusic( music, message.arg2, !PlayLocalMusic );
        CAutoMgr.Instance().PlayConstantSpeed( !PlayLocalMusic );
    }
}
