/*
 * Plays the ringing and hang-up sounds through one process-wide instance. play(type) picks a
 * resource and loop flag and prepares a one-stream SoundPool on the ring stream; initSoundPool
 * stops any previous sound and registers a ringer-mode receiver, and the asynchronous load starts
 * playback in onLoadComplete. stop halts the stream, unloads the sample and unregisters the
 * receiver. When the ringer mode changes, the receiver replays the last requested type, so ringing
 * stops on a switch to silent and starts again on a switch back to normal. The one-shot hang-up
 * sound uses a separate MediaPlayer that is released after it finishes.
 */
package com.galmenix.android.sdk.module.video.avchat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.config.SdkSettings;
import com.orhanobut.logger.Logger;

import java.io.IOException;

/**
 * Plays the call ring and hang-up sounds.
 */
public class HHChatSoundPlayer {

    private SoundPool soundPool;
    /**
     * Id of the loaded sample, 0 when none; stop zeroes it, so a load that completes after stop
     * does not play.
     */
    private int soundId;
    private Context context;
    private AudioManager audioManager;
    /**
     * Id of the playing stream, 0 when nothing plays, so stop only stops a real stream.
     */
    private int streamId;
    /**
     * Set by play(type) and read when loading completes: true loops forever (-1), false plays once
     * (0).
     */
    private boolean loop;
    /**
     * Last requested type, replayed by the receiver when the ringer mode changes.
     */
    private RingerTypeEnum ringerTypeEnum;
    private boolean isRingModeRegister = false;
    /**
     * -1 until the pool is first created; the receiver ignores broadcasts while it is -1.
     */
    private int ringMode = -1;
    /**
     * Created once and reused, so the same object can later be unregistered.
     */
    private RingModeChangeReceiver ringModeChangeReceiver;

    private static HHChatSoundPlayer instance;
    private MediaPlayer mHangUpPlayer;

    public enum RingerTypeEnum {
        CONNECTING, NO_RESPONSE, PEER_BUSY, PEER_REJECT, RING
    }

    /**
     * Keeps the application context where one exists, so the long-lived singleton does not hold an
     * activity and its receiver registrations outlive one.
     */
    private HHChatSoundPlayer(Context context) {
        if (context.getApplicationContext() != null){
            this.context = context.getApplicationContext();
        }else {
            this.context = context;
        }

    }

    private class RingModeChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Acts only when the mode really differs from the one recorded. It records the new
            // mode and calls play, which stops the current sound and loads again only in normal
            // mode.
            if (ringMode == -1) {
                return;
            }

            if (ringMode != audioManager.getRingerMode()) {
                if (intent.getAction().equals(AudioManager.RINGER_MODE_CHANGED_ACTION)) {
                    ringMode = audioManager.getRingerMode();
                    play(ringerTypeEnum);
                }
            }
        }
    }

    /**
     * Rewinds after each completion so the prepared player can be started again; playHangUp
     * replaces this listener with releaseHangUp.
     */
    private void rewindHangUp(MediaPlayer mp){
        mHangUpPlayer.seekTo(0);
    }

    private void releaseHangUp(MediaPlayer mp){
        mHangUpPlayer.stop();
        mHangUpPlayer.release();
        mHangUpPlayer = null;
    }

    /**
     * A player is built only when none exists; the resource descriptor is closed once
     * setDataSource has read it.
     */
    private void initHangupAudio(Context context){
        if (mHangUpPlayer == null) {
            mHangUpPlayer = new MediaPlayer();
            mHangUpPlayer.setAudioStreamType(AudioManager.STREAM_RING);
            AssetFileDescriptor fileDescriptor = context.getResources().openRawResourceFd(R.raw.hangup);
            try {
                mHangUpPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
                mHangUpPlayer.setOnCompletionListener(this::rewindHangUp);
                fileDescriptor.close();
                mHangUpPlayer.prepare();
            }catch (IOException e){
                // If preparation fails the player is released and dropped; playHangUp then plays nothing.
                mHangUpPlayer.release();
                mHangUpPlayer = null;
            }
        }
    }

    /**
     * stop runs first so the previous stream, sample and receiver are cleared before the receiver
     * is registered again. The pool and AudioManager are created only once, and ringMode is
     * sampled at that point.
     */
    private void initSoundPool() {
        stop();
        if (soundPool == null) {
            //the num of audio stream 1
            //the stream type is STREAM_RING
            //sample-rate do not to be converted
            soundPool = new SoundPool(1, AudioManager.STREAM_RING, 0);
            soundPool.setOnLoadCompleteListener(onLoadCompleteListener);

            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            ringMode = audioManager.getRingerMode();
        }

        registerVolumeReceiver(true);
    }

    public static HHChatSoundPlayer instance(Context context){
        synchronized (HHChatSoundPlayer.class){
            if(instance == null){
                instance = new HHChatSoundPlayer(context);
            }
            return instance;
        }
    }

    /**
     * 注册/注销系统恢复响铃/静音模式监听广播
     */
    private void registerVolumeReceiver(boolean register) {
        if (ringModeChangeReceiver == null) {
            ringModeChangeReceiver = new HHChatSoundPlayer.RingModeChangeReceiver();
        }

        if (register) {
            isRingModeRegister = true;
            IntentFilter filter = new IntentFilter();
            filter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
            context.registerReceiver(ringModeChangeReceiver, filter);
        } else {
            context.unregisterReceiver(ringModeChangeReceiver);
            isRingModeRegister = false;
        }
    }

    /**
     * NO_RESPONSE, PEER_BUSY and PEER_REJECT play the hang-up tone once; CONNECTING and RING loop
     * the calling tone. Nothing plays while SdkSettings.muteSound is set.
     */
    public synchronized void play(RingerTypeEnum ringerTypeEnum) {
        if (SdkSettings.muteSound) {
            return;
        }
        this.ringerTypeEnum = ringerTypeEnum;
        int res = 0;
        switch (ringerTypeEnum) {
            case NO_RESPONSE:
            case PEER_BUSY:
            case PEER_REJECT:
                res = R.raw.hangup;
                loop = false;
                break;
            case CONNECTING:
            case RING:
                res = R.raw.calling;
                loop = true;
            default:
                break;
        }
        play(res);
    }

    /**
     * Each call swaps in releaseHangUp, so the player is freed after one play and the next call
     * prepares a new one from the raw resource.
     */
    public void playHangUp(){
        if (SdkSettings.muteSound) {
            return;
        }
        initHangupAudio(context);
        if (mHangUpPlayer != null) {
            mHangUpPlayer.setOnCompletionListener(this::releaseHangUp);
            mHangUpPlayer.start();
        }
    }

    /**
     * Any failure, including an unregister error, is logged and ends the cleanup at that step.
     */
    public void stop() {
        try {
            if (soundPool != null) {
                if (streamId != 0) {
                    soundPool.stop(streamId);
                    streamId = 0;
                }
                if (soundId != 0) {
                    soundPool.unload(soundId);
                    soundId = 0;
                }
            }

            if (isRingModeRegister) {
                registerVolumeReceiver(false);
            }
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }
    }

    /**
     * The sample loads only in normal ringer mode, and playback itself waits for onLoadComplete.
     * In silent or vibrate mode the pool and receiver are ready but nothing sounds until the mode
     * changes.
     */
    private void play(int res) {
        initSoundPool();
        if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            soundId = soundPool.load(context, res, 1);
            Log.e("soundId = ",soundId + " +++++++++++++++");
        }
    }


    /**
     * Plays only when a sample id is still set, the load status is 0 and the ringer mode is still
     * normal; the ring stream's volume level goes in as both the left and right volume, at
     * priority 1 and rate 1.
     */
    private SoundPool.OnLoadCompleteListener onLoadCompleteListener = new SoundPool.OnLoadCompleteListener() {
        @Override
        public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
            Log.e("onLoadComplete = ",soundId + " +++++++++++++++ " + status);
            if (soundId != 0) {
                if (status == 0) {
                    if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                        float v = audioManager.getStreamVolume(AudioManager.STREAM_RING);
                        streamId = soundPool.play(soundId, v, v, 1, loop ? -1 : 0, 1);
                    }
                }
            }
        }
    };
}
