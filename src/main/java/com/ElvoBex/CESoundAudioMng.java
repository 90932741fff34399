/*
 * Keeps one lazily created instance that requests music-stream audio focus and, whenever focus
 * changes, gives it up and asks for it again after a short delay. It can also switch the ringer
 * from vibrate to normal and later put back the saved mode. ReleaseAudioFocus relies on the
 * context stored by InitAudioFocus(Context) when no AudioManager is held yet.
 * DisableVIBRATERingerMode saves the ringer mode in a field that RecoverRingerMode compares
 * against, so the two are meant to be called as a pair on the same instance.
 */
package com.ElvoBex;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.util.Log;

import java.lang.ref.WeakReference;

public class CESoundAudioMng
{
    static CESoundAudioMng instance;
    AudioManager audioManager;
    Context MyContext;
    AudioManager.OnAudioFocusChangeListener AudioFocusChangeListener;
    private int RingerMode;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static CESoundAudioMng Instance()
    {
        if(instance ==null)
            instance =new CESoundAudioMng();
        return instance;
    }

    /**
     * The delayed retry checks this reference and stops if it has been cleared.
     */
    WeakReference<CESoundAudioMng> selfRef=new WeakReference<>(this);
    void InitAudioFocus(Context context) {
        MyContext = context;
        if (audioManager == null)
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The listener is built only once, so repeated calls reuse it together with its StartTime.
        if (AudioFocusChangeListener == null) {
            AudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
                // Set when the listener is created; retries stop once more than 120_000 ms (two
                // minutes) have passed since then.
                long StartTime=System.currentTimeMillis();
                @Override
                public void onAudioFocusChange(int focusChange) {
                    Log.v("IxneRel","requestAudioFocusonAudioFocusChange:"+focusChange);
                    // Any focus change, including a gain, leads to abandonAudioFocus(null), and
                    // focus is then requested again 100 ms later.
                    audioManager.abandonAudioFocus(null);
                    if(System.currentTimeMillis()-StartTime>120_000)
                        return;
                    //稍后重新申请音频焦点
                    Handler h = new Handler();
                    // The Handler is bound to the thread running this callback, and the retry runs
                    // there.
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(selfRef.get()==null)
                                return;
                            Log.v("IxneRel","requestAudioFocus again");
                            audioManager.requestAudioFocus(AudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                        }
                    }, 100);
                }
            };
        }
        // The request registers the listener, so later focus changes start the retry cycle above.
        audioManager.requestAudioFocus(AudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    /**
     * When no AudioManager is held yet, this falls back to MyContext saved by
     * InitAudioFocus(Context).
     */
    void ReleaseAudioFocus()
    {
        if (audioManager==null)
            audioManager= (AudioManager) MyContext.getSystemService(Context.AUDIO_SERVICE);
        audioManager.abandonAudioFocus(AudioFocusChangeListener);
    }

    void InitAudioFocus()
    {
    }

    void DisableVIBRATERingerMode(Context context)
    {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Overwritten on every call, so RecoverRingerMode restores the mode seen by the most
        // recent call.
        RingerMode = audio.getRingerMode();
        if(RingerMode ==AudioManager.RINGER_MODE_VIBRATE)
        {
            // A failure of setRingerMode is ignored, and the ringer then stays on vibrate.
            try {
                audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            }
            catch (Exception ex)
            {
            }
        }
    }
    void RecoverRingerMode(Context context)
    {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int CurrRingerMode = audio.getRingerMode();
        // Nothing is done if the mode already matches the saved one, or if the ringer has since
        // been set to silent, which is left in place.
        if(CurrRingerMode== RingerMode)
            return;
        if(CurrRingerMode==AudioManager.RINGER_MODE_SILENT)
            return ;
        try {
            audio.setRingerMode(RingerMode);
        }
        catch (Exception ex)
        {
        }
    }

    public void Init()
    {
    }
}
