/*
 * Sets up and tears down the NIM AVChat engine for a video session. setting enables RTC and video,
 * applies one batch of parameters, installs a camera capturer and starts the preview, returning
 * that capturer. multiSetting runs the same setup without server recording and then adds the
 * multi-mode user role and speaker reporting. close undoes the setup in reverse order and logs
 * rather than throws any engine error.
 */
package com.galmenix.android.sdk.module.video.avchat;

import android.util.Log;

import com.galmenix.android.sdk.config.SdkSettings;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.model.AVChatParameters;
import com.netease.nimlib.sdk.avchat.video.AVChatCameraCapturer;
import com.netease.nimlib.sdk.avchat.video.AVChatVideoCapturerFactory;
import com.orhanobut.logger.Logger;

public class AvChatSetting {

    final static byte COMMAND_CONNECTING = 70;

    private AvChatSetting(){
    }

    /**
     * Preview is stopped before video and RTC are disabled, the reverse of the order used in
     * setting; an exception at any step is logged and skips the remaining steps.
     */
    public static void close(){
        try{
            AVChatManager.getInstance().stopVideoPreview();
            AVChatManager.getInstance().disableVideo();
            AVChatManager.getInstance().disableRtc();
        }catch (Exception e){
            Logger.e(e.toString());
        }
    }

    /**
     * Server recording is off here; the role and speaker-report parameters are set only after the
     * base setup has finished.
     */
    public static AVChatCameraCapturer multiSetting(){
        AVChatCameraCapturer videoCapturer = setting(false);
        AVChatManager.getInstance().setParameter(AVChatParameters.KEY_SESSION_MULTI_MODE_USER_ROLE, 0);
        AVChatManager.getInstance().setParameter(AVChatParameters.KEY_AUDIO_REPORT_SPEAKER, true);
        return videoCapturer;
    }

    /**
     * RTC and video are enabled before the parameters and capturer are applied, and the preview
     * starts only once the capturer is installed; the camera side comes from
     * SdkSettings.defaultFrontCamera.
     */
    public static AVChatCameraCapturer setting(boolean serverRecord){
        if(!serverRecord) {
            Log.e("AvChatSetting", "close");
        }
        AVChatManager.getInstance().enableRtc();
        AVChatManager.getInstance().enableVideo();
        videoParameters(serverRecord);
        AVChatManager.getInstance().setVideoQualityStrategy(1);
        AVChatCameraCapturer videoCapturer = AVChatVideoCapturerFactory.createCameraCapturer(SdkSettings.defaultFrontCamera);
        AVChatManager.getInstance().setupVideoCapturer(videoCapturer);
        AVChatManager.getInstance().startVideoPreview();
        return videoCapturer;
    }

    /**
     * All options are collected into one AVChatParameters and applied in a single setParameters
     * call, so an exception while building them means none are applied, while setting carries on.
     */
    private static void videoParameters(boolean serverRecord){
        try {
            AVChatParameters parameters = new AVChatParameters();
            parameters.setBoolean(AVChatParameters.KEY_VIDEO_ROTATE_IN_RENDING, true);
            parameters.set(AVChatParameters.KEY_DEVICE_DEFAULT_ROTATION, SdkSettings.deviceDefaultRotation);
            parameters.set(AVChatParameters.KEY_SERVER_AUDIO_RECORD, serverRecord);
            // The record mode is set only when recording is on; the audio and video record flags
            // are set either way.
            if(serverRecord) {
                parameters.set(AVChatParameters.KEY_SERVER_RECORD_MODE, 0);
            }
            parameters.set(AVChatParameters.KEY_SERVER_VIDEO_RECORD, serverRecord);
            // Forces a 16000 Hz capture sample rate through a specialized key only when
            // SdkSettings.use16kSampleRate is set; otherwise the engine's default stays.
            if(SdkSettings.use16kSampleRate) {
                parameters.setInteger((AVChatParameters.Key) AVChatParameters.Key.createSpecializedKey("key_audio_capture_default_sample_rate"),
                        16000);
            }
            parameters.set(AVChatParameters.KEY_VIDEO_FPS_REPORTED, true);
            AVChatManager.getInstance().setParameters(parameters);
        }catch (Exception e){
            Logger.e(e.toString());
        }
    }
}
