/*
 * Robolectric tests of the one-to-one video call screen, run end to end. HHDoctor starts or
 * receives a call, the stub SDK server records orders and answers, NimCloud records what the SDK
 * asks of the messaging and media layer, and Peer plays the doctor's side: accepting, refusing,
 * hanging up, calling, sending control commands and notifications. Tests reach the screen either
 * through callForAdult(), which logs in, dials from a host activity and opens the intent the host
 * was asked to start, or through intentFor(), which asks CallLauncher directly. mCtrl holds the
 * screen opened last, so it can be destroyed before another is opened and in tearDown. The call
 * lock, SDK init, server and cached incoming-call singletons are reset around each test because
 * they outlive a single test.
 */
package com.galmenix.android.sdk.module.video.avchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.galmenix.android.sdk.HHDoctor;
import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.config.HHSDKOptions;
import com.galmenix.android.sdk.config.NetConfig;
import com.galmenix.android.sdk.listener.HHCallExListener;
import com.galmenix.android.sdk.listener.HHLoginListener;
import com.galmenix.android.sdk.model.HHCallInfo;
import com.galmenix.android.sdk.model.HHDoctorInfo;
import com.galmenix.android.sdk.module.call.CallLauncher;
import com.galmenix.android.sdk.module.user.UserLoginHelper;
import com.galmenix.android.sdk.module.video.avchat.sound.AvChatObserver;
import com.galmenix.android.sdk.module.video.avchat.sound.Refuse;
import com.galmenix.android.sdk.module.video.avchat.widget.NotifyEvaluation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.nim.NimCloud;
import stubs.nim.Peer;
import stubs.sdkserver.AvChatEndpoints;
import stubs.sdkserver.CallEndpoints;
import stubs.sdkserver.SdkServer;

/** One-to-one call: the user (1001) and the doctors 9001 / 9002 of the replacement server, played with Peer. */
@RunWith(RobolectricTestRunner.class)
public class HHAvChatActTest {
    private Application mApp;
    private SdkServer mServer;
    private CallEndpoints mCalls;
    private ActivityController<HHAvChatAct> mCtrl;
    /**
     * Peer 9001 is the doctor that callForAdult dials first, as the account checks in the outgoing
     * test show.
     */
    private final Peer mDoctor = new Peer(9001);
    private final Events mEvents = new Events();

    /**
     * Unlike the call-flow tests, start and doctor events carry no payload, and tests check single
     * events with contains rather than whole sequences.
     */
    static class Events implements HHCallExListener {
        final List<String> list = new ArrayList<>();

        public void onFail(int error) { list.add("fail:" + error); }
        public void onStart(String orderId) { list.add("start"); }
        public void onCalling() { list.add("calling"); }
        public void onCancel() { list.add("cancel"); }
        public void onLineUp() { list.add("lineUp"); }
        public void onLineUpTimeout() { list.add("timeout"); }
        public void onInTheCall() { list.add("inTheCall"); }
        public void onFinish() { list.add("finish"); }
        public void onCallSuccess() { list.add("success"); }
        public void onLoadDoctor(HHCallInfo info) { list.add("doctor"); }
        public void onDoctorAgree() { list.add("agree"); }
        public void onCallError(String error) { list.add("error:" + error); }
    }

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        // Camera and microphone are granted up front, so the screen does not stop to ask for them.
        shadowOf(mApp).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // the SDK's own sounds: the host tells the media player how long they last
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        mServer = new SdkServer().start();
        mCalls = CallEndpoints.of(mServer);
        NetConfig.setServerHost(mServer.url());
        UserLoginHelper.logout(mApp);
        NimCloud.reset();
        AvChatObserver.getInstance().unlockCall();
        mServer.addUser("tok-a", 1001, "张三");
        // the incoming-call singletons keep the first context they get: this test's application
        for (Class<?> c : new Class<?>[]{ObserveIncoming.class, HHAvChatReceiver.class}) {
            // Nulling the static instance field forces the next init to create a fresh singleton
            // bound to this test's application.
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        HHSDKOptions options = new HHSDKOptions("3001");
        // Evaluation is off here so hanging up finishes the screen directly;
        // evaluationAfterTheCallSendsTheAnswer re-inits with it on.
        options.isOpenEvaluation = false;
        HHDoctor.init(mApp, options);
    }

    @After
    public void tearDown() {
        // Destroys the screen only if the test has not already done so, because destroying an
        // activity twice would fail.
        if (mCtrl != null && !mCtrl.get().isDestroyed()) mCtrl.pause().stop().destroy();
        AvChatObserver.getInstance().unlockCall();
        // release is the counterpart of init in setUp, so each test starts from a freshly
        // initialised SDK.
        HHDoctor.release(mApp);
        mServer.stop();
    }

    /**
     * Unlike the call-flow helper, this one advances the main looper clock by 10 ms each round, so
     * posted delays and timers progress. It also asserts that the condition came true within 500
     * rounds instead of leaving that to the caller.
     */
    private void await(BooleanSupplier done) throws InterruptedException {
        boolean ok = done.getAsBoolean();
        for (int i = 0; i < 500 && !ok; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
            ok = done.getAsBoolean();
        }
        assertTrue(ok);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void login() throws InterruptedException {
        boolean[] ok = {false};
        HHDoctor.login(mApp, "tok-a", new HHLoginListener() {
            public void onSuccess() { ok[0] = true; }
            public void onError(String error) { }
        });
        await(() -> ok[0]);
    }

    private HHAvChatAct open(Intent i) {
        // Checks that the intent targets the call screen, then builds it and idles once, so work
        // posted during onCreate and onResume has run before assertions.
        assertEquals(HHAvChatAct.class.getName(), i.getComponent().getClassName());
        mCtrl = Robolectric.buildActivity(HHAvChatAct.class, i).setup();
        idle();
        return mCtrl.get();
    }

    /** HHDoctor.callForAdult → CallFlow → the server's order → CallLauncher's intent → the screen. */
    private HHAvChatAct callForAdult() throws InterruptedException {
        login();
        Activity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        HHDoctor.callForAdult(host, mEvents);
        Intent[] i = new Intent[1];
        // The intent is removed by getNextStartedActivity, so it is captured in the array the
        // first time it appears.
        await(() -> (i[0] = shadowOf(host).getNextStartedActivity()) != null);
        return open(i[0]);
    }

    private HHAvChatAct connected() throws InterruptedException {
        HHAvChatAct act = callForAdult();
        mDoctor.accept();
        // Returns once the server records order-1 as accepted, which happens only after the
        // doctor's acceptance has been passed on by the SDK.
        await(() -> "accept".equals(mCalls.orders.get("order-1").status));
        return act;
    }

    private int visibility(HHAvChatAct act, int id) {
        return act.findViewById(id).getVisibility();
    }

    private String text(HHAvChatAct act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    @Test
    public void outgoingCallRingsTheDoctorAndConnectsOnAccept() throws Exception {
        HHAvChatAct act = callForAdult();
        assertEquals(View.VISIBLE, visibility(act, R.id.incoming_view));
        assertEquals(act.getString(R.string.hh_av_waiting_connect), text(act, R.id.des));
        assertEquals("李明", text(act, R.id.name));
        // Exactly one outgoing call went to account 9001 with the order id as its extra, and the
        // local preview is on while it rings.
        assertEquals(1, NimCloud.calls.size());
        assertEquals("9001", NimCloud.calls.get(0).getAccount());
        assertEquals("order-1", NimCloud.calls.get(0).getExtra());
        assertTrue(NimCloud.preview);

        mDoctor.accept();
        await(() -> "accept".equals(mCalls.orders.get("order-1").status));
        assertEquals(View.GONE, visibility(act, R.id.incoming_view));
        assertEquals(View.VISIBLE, visibility(act, R.id.chat));
        assertEquals(View.GONE, visibility(act, R.id.connect_layout));
        assertEquals("李明", text(act, R.id.hh_doctor_name));
        assertTrue(mEvents.list.contains("success"));
        assertTrue(mEvents.list.contains("inTheCall"));
        assertTrue(mEvents.list.contains("agree"));
        assertNotNull(NimCloud.remoteRenders.get("9001"));
        // time_label counts from connection; reaching 00:01 needs the looper clock to advance,
        // which await does in 10 ms steps.
        await(() -> text(act, R.id.time_label).equals("00:01"));
        // The change button switches the capturer away from the front camera.
        act.findViewById(R.id.change).performClick();
        assertFalse(NimCloud.capturer.mFront);
    }

    @Test
    public void refusalAndCallFailuresShowTheTextAndClose() throws Exception {
        HHAvChatAct act = callForAdult();
        // A refusal shows the audio-init error text, reports failure code 9, closes the screen and
        // frees the lock.
        mDoctor.refuse();
        idle();
        assertEquals(act.getString(R.string.hh_av_call_error_init_audio), ShadowToast.getTextOfLatestToast());
        assertTrue(mEvents.list.contains("fail:9"));
        assertTrue(act.isFinishing());
        assertFalse(AvChatObserver.getInstance().isCall());

        // The first screen is destroyed before another is opened, so only one screen reacts to the
        // cloud.
        mCtrl.pause().stop().destroy();
        // failNext makes the next call2 request fail with 11001; the new screen shows the offline
        // text, reports fail:11001 and closes.
        NimCloud.failNext("call2", 11001);
        HHAvChatAct second = open(intentFor("order-9"));
        assertEquals(second.getString(R.string.hh_av_call_failed_offline), ShadowToast.getTextOfLatestToast());
        assertTrue(mEvents.list.contains("fail:11001"));
        assertTrue(second.isFinishing());
    }

    @Test
    public void unansweredCallTimesOutAndConfirmEndsIt() throws Exception {
        // holdNext keeps the call request from completing, so the doctor never answers and the
        // connect timeout fires.
        NimCloud.holdNext("call2");
        HHAvChatAct act = callForAdult();
        assertEquals(1, NimCloud.calls.size());
        // After 15.5 s of real time and an idle, the timeout dialog must be showing, but the
        // screen must not have finished by itself.
        Thread.sleep(15500);
        idle();
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        assertEquals(act.getString(R.string.hh_error_tip_chat_connect_over_time),
                ((TextView) tip.findViewById(android.R.id.message)).getText().toString());
        assertFalse(act.isFinishing());

        ((android.support.v7.app.AlertDialog) tip).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(mEvents.list.contains("error:call_fail"));
        assertTrue(act.isFinishing());
        assertFalse(AvChatObserver.getInstance().isCall());
        await(() -> "call_cancel_interrupt".equals(mCalls.orders.get("order-1").status));
    }

    private HHDoctorInfo doctor(int index) {
        // Round-trips the stub doctor through the server's Gson, so the test gets the SDK's own
        // HHDoctorInfo with the same field values.
        return SdkServer.GSON.fromJson(SdkServer.GSON.toJson(mCalls.doctors.get(index)), HHDoctorInfo.class);
    }

    /** CallLauncher's intent for an order with the second doctor (9002). */
    private Intent intentFor(String order) {
        CallLauncher.startQuankeCall(mApp, order, doctor(1));
        // CallLauncher is given the application context here, so the intent is read from the
        // application's shadow.
        return shadowOf(mApp).getNextStartedActivity();
    }

    @Test
    public void queueShowsTheWaitTextAndDialsTheDoctorItIsGiven() throws Exception {
        // With every doctor offline, the order is queued as waiting and the screen opens with no
        // DOCTOR extra, showing the queue text.
        for (CallEndpoints.Doctor d : mCalls.doctors) d.online = false;
        HHAvChatAct act = callForAdult();
        assertNull(act.getIntent().getSerializableExtra("DOCTOR"));
        assertEquals(View.VISIBLE, visibility(act, R.id.lineup_tips));
        assertEquals("waiting", mCalls.orders.get("order-1").status);
        assertTrue(mEvents.list.contains("lineUp"));

        // Peer 1 sends on the server's behalf: the waitUserInfo message text appears verbatim in
        // lineup_tips, and nothing is dialled yet.
        Peer server = new Peer(1);
        server.notify("{\"command\":\"waitUserInfo\",\"msg\":\"前面还有2人\"}");
        idle();
        assertEquals("前面还有2人", text(act, R.id.lineup_tips));
        assertTrue(NimCloud.calls.isEmpty());

        // A call command naming the second doctor makes the screen dial 9002 for the same order,
        // hide the queue text and show that doctor's name.
        server.notify("{\"command\":\"call\",\"orderId\":\"order-1\",\"doctor\":"
                + SdkServer.GSON.toJson(mCalls.doctors.get(1)) + "}");
        idle();
        assertEquals("9002", NimCloud.calls.get(0).getAccount());
        assertEquals("order-1", NimCloud.calls.get(0).getExtra());
        assertEquals(View.GONE, visibility(act, R.id.lineup_tips));
        assertEquals("王芳", text(act, R.id.name));
    }

    @Test
    public void queueEndsAfterItsLimit() throws Exception {
        for (CallEndpoints.Doctor d : mCalls.doctors) d.online = false;
        HHAvChatAct act = callForAdult();
        // A real 61.5 s wait passes the queue limit. The screen then finishes, reports timeout and
        // frees the lock, and the server marks the order call_cancel_timeout.
        Thread.sleep(61500);
        await(act::isFinishing);
        assertTrue(mEvents.list.contains("timeout"));
        await(() -> "call_cancel_timeout".equals(mCalls.orders.get("order-1").status));
        assertFalse(AvChatObserver.getInstance().isCall());
    }

    @Test
    public void incomingCallRingsAndIsAcceptedOrRefused() throws Exception {
        login();
        // The doctor calls in. With the SDK initialised and logged in, the screen is started from
        // the application with SOURCE 1; call returns the channel id used in later checks.
        long chatId = mDoctor.call("order-7");
        Intent[] i = new Intent[1];
        await(() -> (i[0] = shadowOf(mApp).getNextStartedActivity()) != null);
        assertEquals(1, i[0].getIntExtra("SOURCE", 0));
        HHAvChatAct act = open(i[0]);
        assertEquals("李明", text(act, R.id.name));
        assertEquals(View.VISIBLE, visibility(act, R.id.calling_bottom));
        assertEquals(act.getString(R.string.hh_av_accept_show_hint), text(act, R.id.des));
        // Accept joins the doctor's channel, so the cloud's current chat id equals the incoming
        // one and the chat view shows.
        act.findViewById(R.id.accept).performClick();
        idle();
        assertEquals(chatId, NimCloud.currentChatId);
        assertEquals(View.VISIBLE, visibility(act, R.id.chat));

        act.findViewById(R.id.hand_up).performClick();
        idle();
        assertTrue(act.isFinishing());
        // The finished screen is destroyed before the second incoming call arrives, so the refusal
        // check sees only the new screen.
        mCtrl.pause().stop().destroy();
        long second = mDoctor.call("order-8");
        await(() -> (i[0] = shadowOf(mApp).getNextStartedActivity()) != null);
        HHAvChatAct refused = open(i[0]);
        // Refuse hangs up that channel and closes the screen.
        refused.findViewById(R.id.refuse).performClick();
        idle();
        assertTrue(NimCloud.hungUp.contains(second));
        assertTrue(refused.isFinishing());

        // After release, a third incoming call starts nothing, even after real and looper time
        // pass.
        HHDoctor.release(mApp);
        mDoctor.call("order-9");
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull(shadowOf(mApp).getNextStartedActivity());
    }

    @Test
    public void soundDeviceAnswersAndDeclinesThroughTheHost() throws Exception {
        // The sound option with callbacks enabled leaves incoming calls to the host: no screen
        // opens by itself, and the host answers through onRefuse and onAccept.
        HHSDKOptions options = HHSDKOptions.defaultSoundOption("3001");
        options.isEnableCallbackWhenSound = true;
        options.isOpenEvaluation = false;
        HHDoctor.init(mApp, options);
        login();
        Activity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        long declined = mDoctor.call("order-4");
        idle();
        boolean[] refused = {false};
        // onRefuse takes a JSON payload with the order and channel id; the refusal goes out as
        // control command 9 on that channel.
        HHDoctor.onRefuse(host, "{\"orderId\":\"order-4\",\"channelId\":" + declined + "}", new Refuse.OnCallback() {
            public void onSuccess() { refused[0] = true; }
            public void onError(String error) { }
        });
        await(() -> refused[0]);
        assertEquals(declined, NimCloud.sentCommands.get(0).getChatId());
        assertEquals(9, NimCloud.sentCommands.get(0).getControlCommand());
        // The doctor hangs up the declined call, so the next one starts from a clear state.
        mDoctor.hangUp();
        idle();

        long chatId = mDoctor.call("order-5");
        idle();
        // Until onAccept, no screen opens. onAccept produces an intent with accept=true, which
        // opens the screen already joined to the channel.
        assertNull(shadowOf(host).getNextStartedActivity());
        HHDoctor.onAccept(host, mEvents);
        Intent[] i = new Intent[1];
        await(() -> (i[0] = shadowOf(host).getNextStartedActivity()) != null);
        assertTrue(i[0].getBooleanExtra("accept", false));
        HHAvChatAct act = open(i[0]);
        assertEquals(chatId, NimCloud.currentChatId);
        assertEquals(View.VISIBLE, visibility(act, R.id.chat));
    }

    @Test
    public void hangUpButtonDoctorAndHostEndTheCall() throws Exception {
        HHAvChatAct act = connected();
        long chatId = NimCloud.currentChatId;
        act.findViewById(R.id.hand_up).performClick();
        idle();
        // The hang-up button ends the channel, reports finish and frees the lock. It closes
        // without an evaluation dialog because setUp turned evaluation off.
        assertTrue(NimCloud.hungUp.contains(chatId));
        assertTrue(mEvents.list.contains("finish"));
        assertTrue(act.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog() instanceof NotifyEvaluation);
        assertFalse(AvChatObserver.getInstance().isCall());
        mCtrl.pause().stop().destroy();

        mEvents.list.clear();
        HHAvChatAct second = open(intentFor("order-2"));
        // The screens opened through intentFor dial 9002, so a separate Peer plays that doctor for
        // both of them.
        Peer other = new Peer(9002);
        other.accept();
        idle();
        other.hangUp();
        idle();
        // The doctor hanging up shows the broken-call text and closes the screen.
        assertEquals(act.getString(R.string.hh_av_broke), ShadowToast.getTextOfLatestToast());
        assertTrue(second.isFinishing());
        mCtrl.pause().stop().destroy();

        HHAvChatAct third = open(intentFor("order-3"));
        other.accept();
        idle();
        // HHDoctor.hangUp lets the host end a connected call from outside the screen.
        HHDoctor.hangUp();
        idle();
        assertTrue(third.isFinishing());
    }

    @Test
    public void doctorSwitchesToAudioAndBack() throws Exception {
        HHAvChatAct act = connected();
        // Control 8 from the doctor switches to audio: the doctor icon shows, camera switching is
        // disabled, the speaker turns on and video turns off. Control 5 later brings video back.
        mDoctor.control(8);
        idle();
        assertEquals(View.VISIBLE, visibility(act, R.id.doctor_icon));
        assertFalse(act.findViewById(R.id.change).isEnabled());
        assertTrue(NimCloud.speaker);
        assertFalse(NimCloud.video);
        assertEquals(act.getString(R.string.hh_av_switch_audio_model), ShadowToast.getTextOfLatestToast());
        mDoctor.control(5);
        idle();
        assertEquals(View.GONE, visibility(act, R.id.doctor_icon));
        assertTrue(NimCloud.video);
    }

    @Test
    public void transferRedialsTheNamedDoctor() throws Exception {
        HHAvChatAct act = connected();
        long first = NimCloud.currentChatId;
        // A transfer notification naming 9002, followed by the doctor's hang-up, does not close
        // the screen. Instead the first channel is hung up and 9002 is redialled for the same
        // order, and the server order now points at the second doctor.
        mDoctor.notify("{\"command\":\"transfer\",\"transUuid\":9002,\"orderId\":\"order-1\"}");
        idle();
        mDoctor.hangUp();
        idle();
        assertFalse(act.isFinishing());
        await(() -> NimCloud.calls.size() == 2);
        assertTrue(NimCloud.hungUp.contains(first));
        assertEquals("9002", NimCloud.calls.get(1).getAccount());
        assertEquals(View.VISIBLE, visibility(act, R.id.incoming_view));
        assertEquals("王芳", text(act, R.id.name));
        assertEquals("d2", mCalls.orders.get("order-1").doctor.id);
        // Accepting as 9002 connects the transferred call and shows the new doctor's name.
        new Peer(9002).accept();
        idle();
        assertEquals(View.VISIBLE, visibility(act, R.id.chat));
        assertEquals("王芳", text(act, R.id.hh_doctor_name));
    }

    @Test
    public void evaluationAfterTheCallSendsTheAnswer() throws Exception {
        // Re-initialising with default options turns evaluation on, so hanging up shows the
        // question dialog instead of finishing.
        HHDoctor.init(mApp, new HHSDKOptions("3001"));
        HHAvChatAct act = connected();
        act.findViewById(R.id.hand_up).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertFalse(act.isFinishing());
        assertEquals("本次问诊是否解决了您的问题？", ((TextView) dialog.findViewById(R.id.content)).getText().toString());
        // The first answer is posted to the server for order-1; the test then idles 4 s of looper
        // time before expecting the screen to finish.
        dialog.findViewById(R.id.answerOne).performClick();
        AvChatEndpoints av = AvChatEndpoints.of(mServer);
        await(() -> "已解决".equals(av.answers.get("order-1")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(act.isFinishing());
    }

    @Test
    public void localPhoneCallHangsUpAndMakesNewCallsBusy() throws Exception {
        HHAvChatAct act = connected();
        long chatId = NimCloud.currentChatId;
        // An off-hook phone state broadcast ends the connected call and shows the local-call text.
        mApp.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_OFFHOOK));
        idle();
        assertTrue(NimCloud.hungUp.contains(chatId));
        assertEquals(act.getString(R.string.hp_local_phone_call), ShadowToast.getTextOfLatestToast());
        assertTrue(act.isFinishing());

        // While the phone is still off-hook, a new incoming call is answered with control command
        // 9 on its channel.
        long busy = mDoctor.call("order-6");
        idle();
        assertEquals(busy, NimCloud.sentCommands.get(0).getChatId());
        assertEquals(9, NimCloud.sentCommands.get(0).getControlCommand());
        // Broadcasting idle returns the phone state to normal at the end of the test.
        mApp.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        idle();
    }
}
