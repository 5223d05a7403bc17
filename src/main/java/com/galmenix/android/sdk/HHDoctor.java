/*
 * Static entry point to the SDK. init copies HHSDKOptions into SdkSettings and runs
 * SdkInitializer; the login methods check their input and hand off to UserLoginHelper. The call
 * methods check login through UserSession and return early when a call is active, per
 * AvChatObserver or AVChatManager. They then lock the call, register the listener with
 * AvChatNotification and start a CallFlow. Failures reach HHCallListener.onFail as -10 when a call
 * is already active and -5 when not logged in. callByToken chains a token login into a call
 * through CallLoginListener.
 */
package com.galmenix.android.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galmenix.android.sdk.config.HHCommonConfig;
import com.galmenix.android.sdk.config.HHSDKOptions;
import com.galmenix.android.sdk.config.SdkSettings;
import com.galmenix.android.sdk.listener.HHAddressListener;
import com.galmenix.android.sdk.listener.HHCallListener;
import com.galmenix.android.sdk.listener.HHCallbackListener;
import com.galmenix.android.sdk.listener.HHLoginListener;
import com.galmenix.android.sdk.listener.HHUploadCallback;
import com.galmenix.android.sdk.listener.UploadObserver;
import com.galmenix.android.sdk.module.callflow.CallFlow;
import com.galmenix.android.sdk.module.common.CallType;
import com.galmenix.android.sdk.module.init.SdkInitializer;
import com.galmenix.android.sdk.module.innovation.MultiCall;
import com.galmenix.android.sdk.module.medicRecord.RecordUrls;
import com.galmenix.android.sdk.module.user.UserLoginHelper;
import com.galmenix.android.sdk.module.user.UserSession;
import com.galmenix.android.sdk.module.video.avchat.AvChatNotification;
import com.galmenix.android.sdk.module.video.avchat.ObserveIncoming;
import com.galmenix.android.sdk.module.video.avchat.sound.Accept;
import com.galmenix.android.sdk.module.video.avchat.sound.AvChatObserver;
import com.galmenix.android.sdk.module.video.avchat.sound.ControllerObserver;
import com.galmenix.android.sdk.module.video.avchat.sound.Refuse;
import com.galmenix.android.sdk.module.video.multi.data.HHInviteUser;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.orhanobut.logger.Logger;

/**
 * sdk操作工具
 */
public class HHDoctor {
    /**
     * Process-wide flag that this class only stores and returns through setMainTaskLaunching and
     * isMainTaskLaunching.
     */
    private static boolean mainTaskLaunching = false;

    /**
     * 获取sdk版本
     */
    public static String SDKVersion() {
        return SdkSettings.getSdkVersion();
    }

    /**
     * 上传录制视频回调
     */
    public static void addUploadCallback(HHUploadCallback callback) {
        UploadObserver.setUploadCallback(callback);
    }

    /**
     * user login
     */
    public static void login(Context context, String token, HHLoginListener listener) {
        // A null context or empty token is reported to the listener, if any, with the same text
        // that is logged, and UserLoginHelper is never reached.
        if (context == null) {
            Log.e("HH", "context is null,error");
            if (listener != null) {
                listener.onError("context is null,error");
            }
            return;
        }
        if (TextUtils.isEmpty(token)) {
            Log.e("HH", "token is empty");
            if (listener != null) listener.onError("token is empty");
            return;
        }
        UserLoginHelper.loginByToken(context, token, listener);
    }

    /**
     * user logined
     */
    public static boolean isLogined(Context context) {
        return UserSession.isLogined(context);
    }

    /**
     * 检查用户是否已登录
     */
    public static boolean checkUUID(Context context) {
        // Same check as isLogined.
        return UserSession.isLogined(context);
    }

    /**
     * user logout
     */
    public static void logOut(Context context) {
        UserLoginHelper.logout(context);
    }

    public static void init(Context context, HHSDKOptions options) {
        // Missing options or product id abort with only a log line, leaving SdkSettings untouched.
        if (options == null || TextUtils.isEmpty(options.getSdkProductId())) {
            Log.e("HH", "配置出错，无法初始化sdk");
            return;
        }
        // Any exception from configuration or SdkInitializer is logged and swallowed, so callers
        // get no signal; HHCommonConfig.nothing() still runs after it.
        try {
            Log.i("HH", "init");
            HHDoctor.initConfig(options);
            //init sdk基础工作
            SdkInitializer.init(context, options.pushConfig);
        } catch (Exception e) {
            Log.e("HH", e.toString());
        }
        HHCommonConfig.nothing();
    }

    /**
     * init config
     */
    private static void initConfig(HHSDKOptions options) {
        if (options == null) {
            return;
        }
        // Test mode is set explicitly both ways, so a later init with dev false undoes an earlier
        // one with dev true.
        if (options.dev) {
            SdkSettings.enableTest();
        } else {
            //强制禁止
            SdkSettings.disableTest();
        }

        //初始化配置
        SdkSettings.setSdkProductId(options.getSdkProductId());
        SdkSettings.debug = options.isDebug;
        //设备类型
        SdkSettings.deviceType = options.mDeviceType;
        //Imei
        SdkSettings.setImei(options.mImei);
        // 朝向
        SdkSettings.orientation = options.mOrientation;
        // 摄像头
        SdkSettings.openCamera = options.isOpenCamera;
        // 自定义电话铃声
        SdkSettings.muteSound = options.useCustomRingSound;
        //是否打开评价
        SdkSettings.setOpenEvaluation(options.isOpenEvaluation);
        //默认前置摄像头
        SdkSettings.defaultFrontCamera = options.videoDefaultFrontCamera;
        //设备默认方向
        SdkSettings.deviceDefaultRotation = options.deviceDefaultRotation;
        //mark:设置是否开启push
        SdkSettings.mixPushEnabled = options.enablePush;
        //mark:设置是否开启显示通话过程中的错误显示。
        SdkSettings.showErrorToast = options.enableCallErrorToast;
        //mark:设置是否使用16K音频。
        SdkSettings.use16kSampleRate = options.useSampleRate16K_HZ;
        //mark:设置是否开通继续通话功能。
        SdkSettings.directIncoming = !options.isEnableCallbackWhenSound;
        //mark:设置合作商id。
        if (!TextUtils.isEmpty(options.mCoopId)) {
            SdkSettings.coopId = options.mCoopId;
        }
    }

    /**
     * 视频通话
     */
    public static void call(Context context, HHCallListener listener) {
        // Logged-in users have their listener registered and go to CallFlow.getMembers; others get
        // onFail(-5) through callBackLogin.
        if (UserSession.isLogined(context)) {
            AvChatNotification.addListener(listener);
            //常规流程
            CallFlow.create(context).getMembers();
        } else {
            callBackLogin(listener);
        }
    }

    /**
     * 通过id呼叫医生
     *
     * @param userId 用户id
     */
    public static void callForUser(Context context, long userId) {
        // Here only AvChatObserver's flag counts as busy; lockCall then marks a call in progress
        // before CallFlow starts, so a repeat call returns early.
        if (AvChatObserver.getInstance().isCall()) {
            Log.e("HHDoctor", "is in call,do return");
            Logger.w("is in call,do return");
            return;
        }
        AvChatObserver.getInstance().lockCall();
        CallFlow.create(context).startCallById(userId);
    }

    /**
     * 成人视频通话
     */
    @Deprecated
    public static void callForAdult(Context context, HHCallListener listener) {
        Logger.d("call adult");
        // The adult variant maps to CallType.all, the child variant to CallType.child, both
        // through the package-private call.
        call(context, CallType.all, listener);
    }

    /**
     * 儿童视频通话
     */
    @Deprecated
    public static void callForChild(Context context, HHCallListener listener) {
        Logger.d("call child");
        call(context, CallType.child, listener);
    }

    /**
     * 拒绝接听电话。
     *
     * @param orderId           订单号
     * @param refuseReasonCallback  回调
     */
    public static void onRefuse(Context context, String orderId, Refuse.OnCallback refuseReasonCallback) {
        Refuse.refuse(context,orderId, refuseReasonCallback);
    }

    /**
     * 接听拨打的电话
     *
     * @param listener  回调
     */
    public static void onAccept(Context context, HHCallListener listener) {
        Accept.accept(context, listener);
    }

    /**
     * 挂断语音、视频通话
     */
    public static void hangUp() {
        ControllerObserver.getInstance().notify("");
    }

    /**
     * 设置监听
     *
     * @param listener 监听
     */
    public static void setCallbackListener(HHCallbackListener listener) {
        AvChatNotification.addCallbackListener(listener);
    }

    public static void release(Context context) {
        try {
            // Unregisters the incoming-call observer; a failure is logged and not rethrown.
            ObserveIncoming.getInstance(context).register(false);
        } catch (Exception e) {
            Logger.e(e.toString());
        }
    }


    /**
     * 获取全部问诊病历列表
     */
    public static String getAllMedics(Context context, String userId) {
        // The flag passed to getRecordListUrl selects the list: true here for all medical records,
        // false in getMedicListUrl for the user's consultation orders.
        return RecordUrls.getRecordListUrl(context, userId, true);
    }

    /**
     * 获取某次详细处方
     */
    public static String getMedicDetailUrl(Context context, String userId, String orderId) {
        return RecordUrls.getRecordDetailUrl(context, userId, orderId);
    }

    /**
     * 获取用户所有问诊单listUrl
     */
    public static String getMedicListUrl(Context context, String userId) {
        return RecordUrls.getRecordListUrl(context, userId, false);
    }

    /**
     * 通过用户id登录sdk
     */
    @Deprecated
    public static void login(Context context, long userId, HHLoginListener listener) {
        UserLoginHelper.loginByUserId(context, userId, listener);
    }

    /**
     * 登出sdk
     */
    @Deprecated
    public static void loginOut(Context context) {
        UserLoginHelper.logout(context);
    }

    /**
     * 开始多人音视频通话。
     *
     * @param inviteUser 邀请人员
     */
    public static void multiCall(Context context, CallType callType, HHInviteUser inviteUser) {
        // A null invitee aborts with only a log line; no listener is told.
        if (inviteUser == null) {
            Log.e("HH", "multiCall inviteUser is  null");
            return;
        }
        MultiCall.call(context, callType, inviteUser);
    }

    /**
     * 设置地址监听
     */
    public static void setAddressListener(HHAddressListener listener) {
        AvChatNotification.addAddressListener(listener);
    }

    public static void setMainTaskLaunching(boolean isMainTaskLaunching) {
        mainTaskLaunching = isMainTaskLaunching;
    }

    public static boolean isMainTaskLaunching() {
        return mainTaskLaunching;
    }

    static void call(Context context, CallType type, HHCallListener listener) {
        // The busy check comes before the login check, so a caller already in a call gets -10 even
        // when logged out.
        if (isInTheCall(listener)) return;// 在通话过程中，不能呼叫其他
        if (UserSession.isLogined(context)) {
            // The call is locked before the listener is registered and CallFlow starts, so a
            // second request made meanwhile sees isCall() and stops.
            AvChatObserver.getInstance().lockCall();
            AvChatNotification.addListener(listener);
            //常规流程
            CallFlow.create(context).startCallWithType(type.getCode());
        } else {
            callBackLogin(listener);
        }
    }

    private static boolean isInTheCall(HHCallListener listener) {
        // Either source counts as busy: AvChatObserver's flag or a nonzero current chat id in the
        // NIM AVChatManager.
        boolean bCall = AvChatObserver.getInstance().isCall() ||  AVChatManager.getInstance().getCurrentChatId() != 0;
        if (bCall) {
            Log.e("HHDoctor", "is in call,do return");
            Logger.w("is in call,do return");
            if (listener != null) {
                listener.onFail(-10);
            }
        }
        return bCall;
    }

    public static void callByToken(Context context, CallType type, String token, HHCallListener listener) {
        Logger.d("call child");
        // Always performs a token login first; CallLoginListener then places the call with the
        // given type on success, or turns a login error into onFail(-5) plus an error tip.
        login(context, token, new CallLoginListener(context, type, listener));
    }

    static void callBackLogin(HHCallListener listener) {
        // -5 is the code this class reports when no login is present, also used by
        // CallLoginListener.onError.
        if (listener != null) listener.onFail(-5);
    }
}
