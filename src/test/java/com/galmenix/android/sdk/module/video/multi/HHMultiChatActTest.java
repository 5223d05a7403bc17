package com.galmenix.android.sdk.module.video.multi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmenix.android.sdk.HHDoctor;
import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.config.NetConfig;
import com.galmenix.android.sdk.listener.HHLoginListener;
import com.galmenix.android.sdk.module.common.CallType;
import com.galmenix.android.sdk.module.innovation.MultiCall;
import com.galmenix.android.sdk.module.rts.widget.CanvasImageView;
import com.galmenix.android.sdk.module.rts.widget.RTSWindow;
import com.galmenix.android.sdk.module.signalling.SignallingObserver;
import com.galmenix.android.sdk.module.user.UserLoginHelper;
import com.galmenix.android.sdk.module.video.avchat.sound.AvChatObserver;
import com.galmenix.android.sdk.module.video.multi.data.HHInviteUser;
import com.galmenix.android.sdk.module.video.multi.viewModel.MultiCallInviteManager;
import com.netease.nimlib.sdk.avsignalling.builder.InviteParamBuilder;
import com.netease.nimlib.sdk.avsignalling.constant.SignallingEventType;
import com.netease.nimlib.sdk.avsignalling.event.InvitedEvent;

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

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.nim.NimCloud;
import stubs.nim.Peer;
import stubs.sdkserver.CallEndpoints;
import stubs.sdkserver.SdkServer;

/** Multi-party call: the user (1001), the invited hearer (1002) and the doctor (9001), played through the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class HHMultiChatActTest {
    private Application mApp;
    private SdkServer mServer;
    private ActivityController<HHMultiChatAct> mCtrl;
    private final Peer mUser = new Peer(1001);
    private final Peer mHearer = new Peer(1002);
    private final Peer mDoctor = new Peer(9001);
    private static int sNextOrder;
    private String mOrder;
    private String mChannel;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        shadowOf(mApp).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        mServer = new SdkServer().start();
        NetConfig.setServerHost(mServer.url());
        UserLoginHelper.logout(mApp);
        NimCloud.reset();
        mServer.addUser("tok-a", 1001, "张三");
        mServer.addUser("tok-b", 1002, "李四");
        // process-wide singletons keep the first test's Application: start them afresh
        for (Class<?> c : new Class<?>[]{SignallingObserver.class, MultiCallInviteManager.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        MultiCall.register(mApp, true);
    }

    @After
    public void tearDown() {
        if (mCtrl != null && !mCtrl.get().isDestroyed()) mCtrl.pause().stop().destroy();
        AvChatObserver.getInstance().unlockCall();
        mServer.stop();
    }

    private void await(BooleanSupplier done) throws InterruptedException {
        boolean ok = false;
        for (int i = 0; i < 500 && !(ok = done.getAsBoolean()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue(ok);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void login(String token) throws InterruptedException {
        String[] r = new String[1];
        UserLoginHelper.loginByToken(mApp, token, new HHLoginListener() {
            @Override
            public void onSuccess() {
                r[0] = "";
            }

            @Override
            public void onError(String error) {
                r[0] = error;
            }
        });
        await(() -> r[0] != null);
        assertEquals("", r[0]);
    }

    private Intent awaitStarted() throws InterruptedException {
        Intent[] i = new Intent[1];
        await(() -> (i[0] = shadowOf(mApp).getNextStartedActivity()) != null);
        assertEquals(HHMultiChatAct.class.getName(), i[0].getComponent().getClassName());
        mOrder = i[0].getStringExtra("ORDER_ID");
        return i[0];
    }

    private HHMultiChatAct open(Intent i) {
        mCtrl = Robolectric.buildActivity(HHMultiChatAct.class, i).setup();
        idle();
        return mCtrl.get();
    }

    private HHMultiChatAct startAsCaller() throws InterruptedException {
        login("tok-a");
        HHInviteUser invitee = new HHInviteUser();
        invitee.nickName = "李四";
        invitee.userToken = "tok-b";
        HHDoctor.multiCall(mApp, CallType.all, invitee);
        Intent i = awaitStarted();
        assertEquals(2, i.getIntExtra("SOURCE", 0));
        HHMultiChatAct act = open(i);
        mChannel = NimCloud.invites.get(0).getChannelId();
        // the doctor's device confirms the invite, which stops the 15 s watchdog
        control(mDoctor, command("kNIMTagControlReceiveStartNotifyFeedback", 0));
        return act;
    }

    /** An order of 1001 that invites 1002, as /call/create leaves it. */
    private String addOrder(String status) {
        String id = "m-" + (++sNextOrder);
        CallEndpoints calls = CallEndpoints.of(mServer);
        synchronized (mServer) {
            CallEndpoints.Order o = new CallEndpoints.Order();
            o.orderid = id;
            o.userUuid = 1001;
            o.hearerUuid = 1002;
            o.doctor = calls.doctors.get(0);
            o.status = status;
            calls.orders.put(id, o);
        }
        return id;
    }

    private static String info(String order, String type) {
        return "{\"orderId\":\"" + order + "\",\"channelId\":0,\"signalingType\":\"" + type + "\"}";
    }

    private InvitedEvent invite(String order) {
        return mUser.invite(info(order, "MultiVChat"));
    }

    private HHMultiChatAct startAsInvitee() throws InterruptedException {
        login("tok-b");
        mOrder = addOrder("calling");
        mChannel = invite(mOrder).getChannelBaseInfo().getChannelId();
        Intent i = awaitStarted();
        assertEquals(1, i.getIntExtra("SOURCE", 0));
        return open(i);
    }

    private void control(Peer from, String json) {
        from.signal(SignallingEventType.CONTROL, mChannel, json);
        idle();
    }

    private String command(String command, long doctorUuid) {
        return "{\"command\":\"" + command + "\",\"orderId\":\"" + mOrder + "\",\"doctorUuid\":" + doctorUuid + "}";
    }

    private void rts(String channel, String command, String params) {
        mDoctor.signal(SignallingEventType.CONTROL, channel, "{\"signalingType\":\"Rts\",\"orderId\":\"" + mOrder
                + "\",\"command\":\"" + command + "\",\"param\":[" + params + "]}");
        idle();
    }

    private static int visibility(View root, int id) {
        return root.findViewById(id).getVisibility();
    }

    private static boolean cancelled(String account) {
        for (InviteParamBuilder b : NimCloud.cancelledInvites) if (account.equals(b.getAccount())) return true;
        return false;
    }

    @Test
    public void callerInvitesDoctorAndHearerAndTilesFollowThem() throws Exception {
        HHDoctor.multiCall(mApp, CallType.all, null);
        assertNull(shadowOf(mApp).getNextStartedActivity());

        HHMultiChatAct act = startAsCaller();
        assertEquals(mOrder, NimCloud.roomName);
        assertEquals(1, mDoctor.invites().size());
        assertTrue(mDoctor.invites().get(0).getCustomInfo().contains("MultiVChat"));
        assertTrue(mHearer.invites().get(0).getCustomInfo().contains(mOrder));
        View tile = act.findViewById(R.id.hh_over_hearer);
        assertEquals(View.VISIBLE, visibility(tile, R.id.hh_loading_bg));

        mDoctor.accept();
        idle();
        assertEquals(View.VISIBLE, visibility(act.getWindow().getDecorView(), R.id.chat));
        assertEquals(View.GONE, visibility(act.getWindow().getDecorView(), R.id.incoming_view));

        mHearer.accept();
        idle();
        assertEquals(View.VISIBLE, visibility(tile, R.id.hh_multi_av_item_surface));
        mHearer.hangUp();
        idle();
        assertEquals("李四已挂断", ((TextView) tile.findViewById(R.id.hh_multi_hangup_des)).getText().toString());
        assertFalse(act.isFinishing());
    }

    @Test
    public void inviteeAcceptsJoinsTheRoomAndWaitsForTheDoctor() throws Exception {
        HHMultiChatAct act = startAsInvitee();
        act.findViewById(R.id.accept).performClick();
        idle();
        assertEquals(1, NimCloud.acceptedInvites.size());
        assertEquals(mOrder, NimCloud.roomName);
        assertEquals(View.VISIBLE, act.findViewById(R.id.cancel_multi).getVisibility());

        mDoctor.accept();
        idle();
        assertEquals(View.VISIBLE, act.findViewById(R.id.chat).getVisibility());
    }

    @Test
    public void inviteeRefusesOrIsBusyAndTheHearerIsTold() throws Exception {
        HHMultiChatAct act = startAsInvitee();
        act.findViewById(R.id.refuse).performClick();
        idle();
        assertTrue(mUser.controls().get(0).contains("kNIMTagControlBusyLine"));
        assertTrue(act.isFinishing());

        AvChatObserver.getInstance().lockCall();
        invite(addOrder("calling"));
        idle();
        assertEquals(2, mUser.controls().size());
        assertNull(shadowOf(mApp).getNextStartedActivity());
    }

    @Test
    public void inviteCancelledMeanwhileOrTimedOutIsDropped() throws Exception {
        login("tok-b");
        String order = addOrder("calling");
        InvitedEvent event = invite(order);
        mUser.signal(SignallingEventType.CANCEL_INVITE, event.getChannelBaseInfo().getChannelId(), info(order, "MultiVChat"));
        await(() -> mServer.requests.contains("/order/multiOrderInfo"));
        Thread.sleep(200);
        idle();
        assertNull(shadowOf(mApp).getNextStartedActivity());

        invite(addOrder("call_cancel"));
        await(() -> mServer.requests.stream().filter(p -> p.equals("/order/multiOrderInfo")).count() == 2);
        Thread.sleep(200);
        idle();
        assertNull(shadowOf(mApp).getNextStartedActivity());
    }

    @Test
    public void hearerCancelOrOtherClientAnswerClosesTheInviteeScreen() throws Exception {
        HHMultiChatAct act = startAsInvitee();
        mUser.signal(SignallingEventType.CANCEL_INVITE, mChannel, info(mOrder, "MultiVChat"));
        idle();
        assertTrue(act.isFinishing());

        mCtrl.pause().stop().destroy();
        String channel = invite(addOrder("calling")).getChannelBaseInfo().getChannelId();
        act = open(awaitStarted());
        Peer.otherClientAck(channel);
        idle();
        assertTrue(act.isFinishing());
    }

    @Test
    public void busyBeforeTheDoctorJoinedEndsTheCall() throws Exception {
        HHMultiChatAct act = startAsCaller();
        control(mDoctor, command("kNIMTagControlBusyLine", 0));
        assertTrue(cancelled("9001") && cancelled("1002"));
        assertNull(NimCloud.roomName);
        assertTrue(act.isFinishing());
    }

    @Test
    public void doctorLeavingEndsTheCallAndWithdrawsTheHearerInvite() throws Exception {
        HHMultiChatAct act = startAsCaller();
        mDoctor.accept();
        idle();
        mDoctor.hangUp();
        idle();
        assertTrue(cancelled("1002"));
        assertTrue(act.isFinishing());
    }

    @Test
    public void transferInvitesTheNewDoctorIntoTheSameRoom() throws Exception {
        HHMultiChatAct act = startAsCaller();
        mDoctor.accept();
        idle();
        control(mDoctor, command("TRANSFER", 9002));
        mDoctor.hangUp();
        idle();
        assertFalse(act.isFinishing());
        Peer next = new Peer(9002);
        await(() -> !next.invites().isEmpty());
        assertTrue(mDoctor.controls().get(0).contains("TRANSFER_CONFIRM"));
        next.accept();
        idle();
        assertEquals(View.VISIBLE, act.findViewById(R.id.chat).getVisibility());
        assertEquals(mOrder, NimCloud.roomName);
    }

    @Test
    public void doctorSwitchesToAudioAndSpeakerLevelsShow() throws Exception {
        HHMultiChatAct act = startAsCaller();
        mDoctor.accept();
        mHearer.accept();
        idle();
        mDoctor.control(8);
        idle();
        View self = act.findViewById(R.id.hh_self_audio_view);
        assertEquals(View.VISIBLE, self.getVisibility());
        assertEquals(View.VISIBLE, visibility(act.findViewById(R.id.hh_over_hearer), R.id.hh_audio_view));
        Map<String, Integer> levels = new HashMap<>();
        levels.put("1001", 700);
        mDoctor.state(o -> o.onReportSpeaker(levels, 700));
        idle();
        ImageView wave = self.findViewById(R.id.hh_audio_wave);
        assertEquals(R.drawable.hh_av_chat_audio_wave_max, shadowOf(wave.getDrawable()).getCreatedFromResId());

        mDoctor.control(5);
        idle();
        assertEquals(View.GONE, self.getVisibility());
    }

    @Test
    public void whiteboardFollowsTheDoctorAndClosesOrHangsUp() throws Exception {
        HHMultiChatAct act = startAsCaller();
        mDoctor.accept();
        idle();
        String board = "{\"orderId\":\"" + mOrder + "\",\"signalingType\":\"Rts\",\"param\":[\"" + mServer.url() + "/board.png\",\"1000\",\"800\"]}";
        String ch = mDoctor.invite(board).getChannelBaseInfo().getChannelId();
        idle();
        Dialog window = ShadowDialog.getLatestDialog();
        assertTrue(window instanceof RTSWindow && window.isShowing());
        CanvasImageView canvas = window.findViewById(R.id.canvas_image);
        rts(ch, "Zoom", "\"0\",\"0\",\"1.0\"");
        rts(ch, "Zoom", "\"500\",\"400\",\"2.0\"");
        float fit = canvas.getController().getFitZoom();
        assertEquals(2 * fit, canvas.getController().getState().getZoom(), 0.01f);
        rts(ch, "Rotate", "\"90\"");
        assertEquals(fit, canvas.getController().getState().getZoom(), 0.01f);

        mDoctor.signal(SignallingEventType.CLOSE, ch, "{\"signalingType\":\"Rts\"}");
        idle();
        assertFalse(window.isShowing());

        ch = mDoctor.invite(board).getChannelBaseInfo().getChannelId();
        idle();
        window = ShadowDialog.getLatestDialog();
        window.findViewById(R.id.hh_hang_up).performClick();
        idle();
        assertTrue(act.isFinishing());
        assertNull(NimCloud.roomName);
    }

    @Test
    public void recreationRestoresTheCallAndLostConnectionOrPhoneCallEndsIt() throws Exception {
        HHMultiChatAct act = startAsCaller();
        mDoctor.accept();
        mHearer.accept();
        idle();
        mCtrl.recreate();
        idle();
        HHMultiChatAct again = mCtrl.get();
        assertTrue(act != again);
        assertEquals(View.VISIBLE, again.findViewById(R.id.chat).getVisibility());
        assertEquals(View.VISIBLE, visibility(again.findViewById(R.id.hh_over_hearer), R.id.hh_multi_av_item_surface));
        mDoctor.state(o -> o.onDisconnectServer(1));
        idle();
        assertTrue(again.isFinishing());
        assertNull(NimCloud.roomName);

        mCtrl.pause().stop().destroy();
        AvChatObserver.getInstance().unlockCall();
        HHInviteUser invitee = new HHInviteUser();
        invitee.userToken = "tok-b";
        HHDoctor.multiCall(mApp, CallType.all, invitee);
        act = open(awaitStarted());
        for (String state : new String[]{TelephonyManager.EXTRA_STATE_RINGING, TelephonyManager.EXTRA_STATE_IDLE}) {
            mApp.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
            idle();
        }
        assertEquals(2, NimCloud.cancelledInvites.size());
        assertTrue(act.isFinishing());
    }
}
