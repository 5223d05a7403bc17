// Stand-in for the NetEase IM cloud behind the nimlib stand-ins: login, chats, rooms, signalling
// channels, notifications and registered observers, in memory; everything is answered on the main looper.
package stubs.nim;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.avchat.AVChatCallback;
import com.netease.nimlib.sdk.avchat.AVChatStateObserver;
import com.netease.nimlib.sdk.avchat.model.AVChatControlEvent;
import com.netease.nimlib.sdk.avchat.model.AVChatData;
import com.netease.nimlib.sdk.avchat.video.AVChatCameraCapturer;
import com.netease.nimlib.sdk.avchat.video.AVChatSurfaceViewRenderer;
import com.netease.nimlib.sdk.avsignalling.SignallingService;
import com.netease.nimlib.sdk.avsignalling.SignallingServiceObserver;
import com.netease.nimlib.sdk.avsignalling.builder.InviteParamBuilder;
import com.netease.nimlib.sdk.avsignalling.constant.ChannelType;
import com.netease.nimlib.sdk.avsignalling.event.ChannelCommonEvent;
import com.netease.nimlib.sdk.avsignalling.event.InviteAckEvent;
import com.netease.nimlib.sdk.avsignalling.model.ChannelBaseInfo;
import com.netease.nimlib.sdk.avsignalling.model.ChannelFullInfo;
import com.netease.nimlib.sdk.mixpush.MixPushService;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.CustomNotification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class NimCloud {
    // Failure codes of the stand-in: an unknown chat, channel or invite; joining a channel twice.
    public static final int NOT_FOUND = 404;
    public static final int CHANNEL_NOT_FOUND = 10404;
    public static final int ALREADY_IN_CHANNEL = 10420;
    public static final int BAD_LOGIN = 302;

    // login
    public static StatusCode status;
    public static LoginInfo loginInfo;
    public static SDKOptions options;
    public static boolean notificationOn;
    public static Boolean mixPushEnabled;

    // audio/video engine
    public static long currentChatId;
    public static String chatPeer;
    public static String roomName;
    public static final Map<Long, AVChatData> incoming = new LinkedHashMap<>();
    public static final List<AVChatData> calls = new ArrayList<>();
    public static final List<AVChatControlEvent> sentCommands = new ArrayList<>();
    public static final List<Long> hungUp = new ArrayList<>();
    public static boolean rtc, video, preview, speaker;
    public static int videoQualityStrategy;
    public static AVChatCameraCapturer capturer;
    public static final Map<String, Object> parameters = new HashMap<>();
    public static AVChatSurfaceViewRenderer localRender;
    public static final Map<String, AVChatSurfaceViewRenderer> remoteRenders = new HashMap<>();
    public static final List<Observer<AVChatData>> incomingObservers = new ArrayList<>();
    public static final List<AVChatStateObserver> stateObservers = new ArrayList<>();
    public static final List<Observer<AVChatControlEvent>> controlObservers = new ArrayList<>();

    // signalling: channels by id with their members (account -> uid)
    public static final Map<String, Map<String, Long>> channels = new LinkedHashMap<>();
    public static final List<InviteParamBuilder> invites = new ArrayList<>();
    public static final List<InviteParamBuilder> cancelledInvites = new ArrayList<>();
    public static final List<InviteParamBuilder> acceptedInvites = new ArrayList<>();
    public static final List<String[]> controls = new ArrayList<>();
    public static final List<Observer<ChannelCommonEvent>> onlineObservers = new ArrayList<>();
    public static final List<Observer<ArrayList<ChannelCommonEvent>>> offlineObservers = new ArrayList<>();
    public static final List<Observer<InviteAckEvent>> ackObservers = new ArrayList<>();

    // custom notifications
    public static final List<CustomNotification> notifications = new ArrayList<>();
    public static final List<Observer<CustomNotification>> notificationObservers = new ArrayList<>();

    // Set by holdNext: the request is carried out but never answered.
    public static final Object HELD = new Object();

    private static final Map<String, Object> sFailures = new HashMap<>();
    private static final Map<Class<?>, Object> sServices = new HashMap<>();
    private static long sNextId;

    static {
        reset();
        sServices.put(AuthService.class, new Auth());
        sServices.put(MixPushService.class, (MixPushService) enable -> {
            mixPushEnabled = enable;
            return new Future<Void>("enable", null, 0);
        });
        sServices.put(MsgService.class, (MsgService) notifications::add);
        sServices.put(MsgServiceObserve.class,
                (MsgServiceObserve) (o, register) -> register(notificationObservers, o, register));
        sServices.put(SignallingService.class, new Signalling());
        sServices.put(SignallingServiceObserver.class, new SignallingObservers());
    }

    // Back to a fresh, logged-out cloud (between tests).
    public static void reset() {
        status = StatusCode.UNLOGIN;
        loginInfo = null;
        options = null;
        notificationOn = false;
        mixPushEnabled = null;
        currentChatId = 0;
        chatPeer = null;
        roomName = null;
        rtc = video = preview = speaker = false;
        videoQualityStrategy = 0;
        capturer = null;
        localRender = null;
        sNextId = 1000;
        for (Map<?, ?> m : new Map<?, ?>[]{incoming, parameters, remoteRenders, channels, sFailures}) m.clear();
        for (List<?> l : new List<?>[]{calls, sentCommands, hungUp, incomingObservers, stateObservers,
                controlObservers, invites, cancelledInvites, acceptedInvites, controls, onlineObservers,
                offlineObservers, ackObservers, notifications, notificationObservers}) l.clear();
    }

    // The next request of that name (a method name such as "login", "call2", "join") fails with the code.
    public static void failNext(String request, int code) {
        sFailures.put(request, code);
    }

    // The next request of that name ends in onException.
    public static void throwNext(String request) {
        sFailures.put(request, new IllegalStateException(request + " failed"));
    }

    // The next request of that name is carried out and recorded, but its callback is never called.
    public static void holdNext(String request) {
        sFailures.put(request, HELD);
    }

    public static <T> T service(Class<T> clazz) {
        return clazz.cast(sServices.get(clazz));
    }

    public static long newId() {
        return ++sNextId;
    }

    public static String selfAccount() {
        return loginInfo == null ? "" : loginInfo.getAccount();
    }

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    // Observers are kept by identity; the same instance unregisters.
    public static <T> void register(List<T> observers, T observer, boolean register) {
        observers.removeIf(o -> o == observer);
        if (register) observers.add(observer);
    }

    public static <T> void deliver(List<? extends Observer<T>> observers, T event) {
        post(() -> {
            for (Observer<T> o : new ArrayList<>(observers)) o.onEvent(event);
        });
    }

    public static void deliverState(StateCall call) {
        post(() -> {
            for (AVChatStateObserver o : new ArrayList<>(stateObservers)) call.on(o);
        });
    }

    public interface StateCall {
        void on(AVChatStateObserver observer);
    }

    // Takes the failure set for this request, if any: an Integer code, a Throwable or HELD.
    public static Object failure(String request) {
        return sFailures.remove(request);
    }

    // Answers an AV callback (null allowed): value on success, else the failure given.
    public static <T> void answer(AVChatCallback<T> cb, Object failure, T value) {
        if (cb == null || failure == HELD) return;
        post(() -> {
            if (failure instanceof Throwable) cb.onException((Throwable) failure);
            else if (failure != null) cb.onFailed((Integer) failure);
            else cb.onSuccess(value);
        });
    }

    // A request already decided: success with the value when code is 0, else failed(code) or the failure set by a test.
    static final class Future<T> implements InvocationFuture<T> {
        private final Object mFailure;
        private final T mValue;

        Future(String request, T value, int code) {
            Object set = failure(request);
            mFailure = set != null ? set : code != 0 ? Integer.valueOf(code) : null;
            mValue = value;
        }

        boolean ok() {
            return mFailure == null || mFailure == HELD;
        }

        @Override
        public void setCallback(RequestCallback<T> callback) {
            if (mFailure == HELD) return;
            post(() -> {
                if (mFailure instanceof Throwable) callback.onException((Throwable) mFailure);
                else if (mFailure != null) callback.onFailed((Integer) mFailure);
                else callback.onSuccess(mValue);
            });
        }
    }

    static final class Auth implements AuthService {
        @Override
        public InvocationFuture<LoginInfo> login(LoginInfo info) {
            boolean valid = !TextUtils.isEmpty(info.getAccount()) && !TextUtils.isEmpty(info.getToken());
            Future<LoginInfo> f = new Future<>("login", info, valid ? 0 : BAD_LOGIN);
            if (f.ok()) {
                loginInfo = info;
                status = StatusCode.LOGINED;
            }
            return f;
        }

        @Override
        public void logout() {
            loginInfo = null;
            status = StatusCode.UNLOGIN;
        }
    }

    static final class Signalling implements SignallingService {
        @Override
        public InvocationFuture<ChannelBaseInfo> create(ChannelType type, String channelName, String channelExt) {
            String id = String.valueOf(newId());
            Future<ChannelBaseInfo> f = new Future<>("create", new ChannelBaseInfo(id), 0);
            if (f.ok()) channels.put(id, new LinkedHashMap<>());
            return f;
        }

        @Override
        public InvocationFuture<ChannelFullInfo> join(String channelId, long uid, String customInfo, boolean offlineEnabled) {
            Map<String, Long> members = channels.get(channelId);
            int code = members == null ? CHANNEL_NOT_FOUND : members.containsKey(selfAccount()) ? ALREADY_IN_CHANNEL : 0;
            Future<ChannelFullInfo> f = new Future<>("join", new ChannelFullInfo(channelId), code);
            if (f.ok()) members.put(selfAccount(), uid);
            return f;
        }

        @Override
        public InvocationFuture<Void> invite(InviteParamBuilder builder) {
            Future<Void> f = new Future<>("invite", null, channels.containsKey(builder.getChannelId()) ? 0 : CHANNEL_NOT_FOUND);
            if (f.ok()) invites.add(builder);
            return f;
        }

        @Override
        public InvocationFuture<Void> cancelInvite(InviteParamBuilder builder) {
            InviteParamBuilder sent = pendingInvite(builder.getChannelId(), builder.getAccount(), builder.getRequestId());
            Future<Void> f = new Future<>("cancelInvite", null, sent == null ? NOT_FOUND : 0);
            if (f.ok()) {
                invites.remove(sent);
                cancelledInvites.add(sent);
            }
            return f;
        }

        @Override
        public InvocationFuture<ChannelFullInfo> acceptInviteAndJoin(InviteParamBuilder builder, long uid) {
            Map<String, Long> members = channels.get(builder.getChannelId());
            Future<ChannelFullInfo> f = new Future<>("acceptInviteAndJoin",
                    new ChannelFullInfo(builder.getChannelId()), members == null ? CHANNEL_NOT_FOUND : 0);
            if (f.ok()) {
                members.put(selfAccount(), uid);
                acceptedInvites.add(builder);
            }
            return f;
        }

        @Override
        public InvocationFuture<Void> leave(String channelId, boolean offlineEnabled, String customInfo) {
            Map<String, Long> members = channels.get(channelId);
            boolean in = members != null && members.containsKey(selfAccount());
            Future<Void> f = new Future<>("leave", null, in ? 0 : CHANNEL_NOT_FOUND);
            if (f.ok()) members.remove(selfAccount());
            return f;
        }

        @Override
        public InvocationFuture<Void> sendControl(String channelId, String accountId, String customInfo) {
            Future<Void> f = new Future<>("sendControl", null, channels.containsKey(channelId) ? 0 : CHANNEL_NOT_FOUND);
            if (f.ok()) controls.add(new String[]{channelId, accountId, customInfo});
            return f;
        }
    }

    // An invite sent and neither cancelled nor answered; null request id matches any.
    public static InviteParamBuilder pendingInvite(String channelId, String account, String requestId) {
        for (InviteParamBuilder b : invites) {
            if ((channelId == null || channelId.equals(b.getChannelId())) && account.equals(b.getAccount())
                    && (requestId == null || requestId.equals(b.getRequestId()))) return b;
        }
        return null;
    }

    static final class SignallingObservers implements SignallingServiceObserver {
        @Override
        public void observeOnlineNotification(Observer<ChannelCommonEvent> observer, boolean register) {
            register(onlineObservers, observer, register);
        }

        @Override
        public void observeOfflineNotification(Observer<ArrayList<ChannelCommonEvent>> observer, boolean register) {
            register(offlineObservers, observer, register);
        }

        @Override
        public void observeOtherClientInviteAckNotification(Observer<InviteAckEvent> observer, boolean register) {
            register(ackObservers, observer, register);
        }
    }
}
