/*
 * Routes call audio between a wired headset, a Bluetooth SCO headset and the loudspeaker using the
 * system AudioManager. checkHeadset prefers a wired headset and otherwise falls through to
 * checkBlueTooth, which switches to SCO when a headset profile is connected. resume returns output
 * to the speaker while keeping the audio mode, and release also puts the mode back to normal.
 * Exceptions in the public methods are logged, not thrown.
 */
package com.galmenix.android.sdk.module.video.avchat;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.media.AudioManager;

import com.orhanobut.logger.Logger;

public class HHAudioManager {
    /**
     * Communication mode with SCO and speaker both off sends voice to the wired headset.
     */
    private static void changeToHeadset(AudioManager audio_man) {
        if (null == audio_man) {
            return;
        }
        audio_man.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audio_man.stopBluetoothSco();
        audio_man.setBluetoothScoOn(false);
        audio_man.setSpeakerphoneOn(false);
    }

    /**
     * SCO is started and flagged on so voice goes over the Bluetooth link instead of the speaker.
     */
    private static void changeToBlueToothHeadset(Context context){
        AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if(mAudioManager == null){
            return;
        }
        mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        mAudioManager.startBluetoothSco();
        mAudioManager.setBluetoothScoOn(true);
        mAudioManager.setSpeakerphoneOn(false);
    }

    /**
     * Returns true only for a wired headset; when routing switches to Bluetooth instead, the
     * result of checkBlueTooth is dropped and this still returns false.
     */
    public static boolean checkHeadset(Context context) {
        try {
            AudioManager audio_man = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (audio_man != null && audio_man.isWiredHeadsetOn()) {
                changeToHeadset(audio_man);
                return true;
            }
            checkBlueTooth(context);
        } catch (Exception e) {
            Logger.e(e.toString());
        }
        return false;
    }

    public static boolean checkBlueTooth(Context context){
        try {
            if(blueToothConnect()){
                changeToBlueToothHeadset(context);
                return true;
            }
        } catch (Exception e) {
            Logger.e(e.toString());
        }
        return false;
    }

    /**
     * Counts only the HEADSET profile in STATE_CONNECTED; a device without a Bluetooth adapter
     * yields false.
     */
    private static boolean blueToothConnect(){
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && BluetoothProfile.STATE_CONNECTED == adapter.getProfileConnectionState(BluetoothProfile.HEADSET);
    }


    /**
     * Unlike release, the audio mode is left as it is, so the call stays in its current mode while
     * output moves to the speaker.
     */
    public static void resume(Context context) {
        try {
            AudioManager audio_man = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (null == audio_man) {
                return;
            }
            audio_man.stopBluetoothSco();
            audio_man.setBluetoothScoOn(false);
            audio_man.setSpeakerphoneOn(true);
        } catch (Exception e) {
            Logger.e(e.toString());
        }
    }

    /**
     * Puts the mode back to MODE_NORMAL and turns SCO off so the next audio use starts from
     * speaker output.
     */
    public static void release(Context context) {
        try {
            AudioManager audio_man = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (null == audio_man) {
                return;
            }
            audio_man.setMode(AudioManager.MODE_NORMAL);
            audio_man.stopBluetoothSco();
            audio_man.setBluetoothScoOn(false);
            audio_man.setSpeakerphoneOn(true);
        } catch (Exception e) {
            Logger.e(e.toString());
        }
    }
}
