/*
 * Broadcast receiver that AudioPlayer registers for the audio-becoming-noisy action, from its
 * first start until Close.
 */
package com.IxneRel.Service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NoisyAudioStreamReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
