/*
 * Keeps the music stream at maximum volume whenever an audio output device is added or removed
 * while Bluetooth A2DP is on, then runs the caller's hook. The constructor registers the device
 * callback only on API 23 and later, and each event goes through RefreshDevice. Close unregisters
 * the callback; on older versions no callback exists, so the hook never runs.
 */
package com.NorteTix.UQService;

import android.content.Context;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;

public class AudioDeviceMontitor {
    Context MyContext;

    AudioManager audioManager;
    AudioDeviceCallback audioDeviceCallback;
    public AudioDeviceMontitor(Context context, Runnable Hook)
    {
        MyContext = context;
        audioManager = (AudioManager)MyContext.getSystemService(Context.AUDIO_SERVICE);
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
        {
            audioDeviceCallback = new AudioDeviceCallback() {

                @Override
                public void onAudioDevicesAdded(AudioDeviceInfo[] devices) {
                    RefreshDevice(Hook);
                }
                @Override
                public void onAudioDevicesRemoved(AudioDeviceInfo[] devices) {
                    RefreshDevice(Hook);
                }
            };
            // A null handler makes the device callbacks arrive on the main looper's thread.
            audioManager.registerAudioDeviceCallback(audioDeviceCallback,null);
        }
    }
    public boolean IsBTEnable(){
        return  audioManager.isBluetoothA2dpOn();
    }
    void SetBTMaxVolume()
    {
        // Without A2DP active the volume is left untouched, so wired or speaker output keeps its
        // level.
        if (!IsBTEnable())
            return;
        int maxVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVol,AudioManager.FLAG_PLAY_SOUND);
    }
    public void RefreshDevice(Runnable Hook)
    {
        Log.v("IxneRel",String.format("RefreshDevice start"));
        SetBTMaxVolume();
        if (Hook!=null)
            Hook.run();
    }

    public void Close() {
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
        {
            // A second Close returns here because the field was cleared after the first
            // unregister.
            if (audioDeviceCallback==null)
                return;
            audioManager.unregisterAudioDeviceCallback(audioDeviceCallback);
            audioDeviceCallback=null;
        }
    }

    @Override
    protected void finalize()
    {
    }
}
