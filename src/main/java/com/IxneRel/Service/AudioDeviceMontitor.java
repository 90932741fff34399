/*
 * Watches for audio output devices being added or removed and, on each change, raises the music
 * stream to its maximum when Bluetooth A2DP output is on, then runs the caller's Runnable. On API
 * 23 and later the constructor registers the device callback at once; below that nothing is
 * registered, and RefreshDevice runs only when called directly.
 */
package com.IxneRel.Service;

import android.content.Context;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;

public class AudioDeviceMontitor {
    Context MyContext;
    AudioManager audioManager;
    public AudioDeviceMontitor(Context context, Runnable CallOnDeviceChanged) {
        this.MyContext = context;
        audioManager = (AudioManager) MyContext.getSystemService(Context.AUDIO_SERVICE);
        if (Build.VERSION.SDK_INT >= 23) {
            audioDeviceCallback = new AudioDeviceCallback() {
                @Override
                public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
                    RefreshDevice(CallOnDeviceChanged);
                }

                @Override
                public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
                    RefreshDevice(CallOnDeviceChanged);
                }
            };
            // A null handler makes the platform deliver these callbacks on the main looper's
            // thread.
            audioManager.registerAudioDeviceCallback(audioDeviceCallback, null);
        }

    }

    public boolean IsBTEnable() {
        return audioManager.isBluetoothA2dpOn();
    }
    AudioDeviceCallback audioDeviceCallback;
    //蓝牙播放时，把音乐音量调到最大
    void SetBTMaxVolume() {
        // Wired or speaker output keeps its current volume; only A2DP output is forced to maximum.
        if (!IsBTEnable()) return;
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, AudioManager.FLAG_PLAY_SOUND);
    }

    //当播放设备发生的变化(蓝牙/耳机/扬声器)
    public void RefreshDevice(Runnable CallOnDeviceChanged){
        Log.v("IxneRel", String.format("RefreshDevice start"));
        SetBTMaxVolume();
        if (CallOnDeviceChanged != null) CallOnDeviceChanged.run();
    }
    public void Close(){
        if (Build.VERSION.SDK_INT >= 23) {
            // Clearing the field below makes a second Close return here instead of unregistering
            // again.
            if(audioDeviceCallback == null) return;
            audioManager.unregisterAudioDeviceCallback(audioDeviceCallback);
            audioDeviceCallback = null;
        }
    }
    @Override
    protected void finalize() {
    }
}
