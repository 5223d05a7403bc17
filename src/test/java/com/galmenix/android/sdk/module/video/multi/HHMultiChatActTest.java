/*
 * Robolectric tests drive HHMultiChatAct through multi-party calls, both as the caller and as the
 * invited hearer. Each test logs in against a local SdkServer that setUp starts, then either calls
 * HHDoctor.multiCall or has mUser send an invite, and opens the activity that the SDK starts. The
 * Peer objects then send signalling to the activity, and each test checks the views, the room and
 * invite records in NimCloud, and the orders and uploads the server holds. mOrder and mChannel are
 * set by awaitStarted and the startAs helpers and read by command, control and rts, so those must
 * run first. login must come before any call or invite.
 */
package com.galmenix.android.sdk.module.video.multi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmenix.android.sdk.HHDoctor;
import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.config.NetConfig;
import com.galmenix.android.sdk.listener.HHLoginListener;
import com.galmenix.android.sdk.module.common.CallType;
import com.galmenix.android.sdk.module.common.uploader.HHUploader;
import com.galmenix.android.sdk.module.innovation.MultiCall;
import com.galmenix.android.sdk.module.medicRecord.UploadListAct;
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
import com.sun.net.httpserver.HttpServer;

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

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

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
    /**
     * Static, so addOrder ids keep counting across tests in the same run even though each test
     * gets a new server.
     */
    private static int sNextOrder;
    /**
     * The order id, taken from the started intent's ORDER_ID or made by addOrder; info, command
     * and rts put it into their JSON.
     */
    private String mOrder;
    /**
     * The signalling channel that control sends on: the first invite NimCloud recorded for a
     * caller, or the invite event's channel for an invitee.
     */
    private String mChannel;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        // Every media source gets an empty MediaInfo, so sounds the activity plays under
        // ShadowMediaPlayer have info to prepare with.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // Granted up front, so the activity's camera and microphone checks pass without a prompt.
        shadowOf(mApp).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        mServer = new SdkServer().start();
        // Points the SDK's requests at the local server started just above.
        NetConfig.setServerHost(mServer.url());
        // Clears any login and NimCloud records left by an earlier test before new ones are made.
        UserLoginHelper.logout(mApp);
        NimCloud.reset();
        // Tokens that login() exchanges; tok-a is the caller 1001 and tok-b is the hearer 1002.
        mServer.addUser("tok-a", 1001, "张三");
        mServer.addUser("tok-b", 1002, "李四");
        // process-wide singletons keep the first test's Application: start them afresh
        for (Class<?> c : new Class<?>[]{SignallingObserver.class, MultiCallInviteManager.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // Registered only after the singletons are cleared, so they are rebuilt against this
        // test's Application.
        MultiCall.register(mApp, true);
    }

    @After
    public void tearDown() {
        // Several tests destroy the activity themselves, so it is only torn down here if it is
        // still alive.
        if (mCtrl != null && !mCtrl.get().isDestroyed()) mCtrl.pause().stop().destroy();
        // Releases the call lock, which one test takes by hand, so it does not carry into the next
        // test.
        AvChatObserver.getInstance().unlockCall();
        mServer.stop();
    }

    /**
     * Polls up to 500 times. Each step runs 10 ms of main-looper time and sleeps 10 ms of real
     * time, so the server's threads can answer. After about 5 s the assertion fails. A condition
     * that is already true costs no wait.
     */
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
        // r[0] stays null until a callback runs; success writes "" so that an error text fails the
        // assertEquals and shows what went wrong.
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

    /**
     * Takes the next started activity from the shadow application, so a later
     * getNextStartedActivity only sees starts made after this one.
     */
    private Intent awaitStarted() throws InterruptedException {
        Intent[] i = new Intent[1];
        await(() -> (i[0] = shadowOf(mApp).getNextStartedActivity()) != null);
        assertEquals(HHMultiChatAct.class.getName(), i[0].getComponent().getClassName());
        mOrder = i[0].getStringExtra("ORDER_ID");
        return i[0];
    }

    private HHMultiChatAct open(Intent i) {
        // setup() runs create, start and resume; the idle then runs whatever those steps posted.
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
        // SOURCE 2 marks the caller's side; startAsInvitee expects 1 for the invitee.
        assertEquals(2, i.getIntExtra("SOURCE", 0));
        HHMultiChatAct act = open(i);
        // The channel of the first invite NimCloud recorded for this call.
        mChannel = NimCloud.invites.get(0).getChannelId();
        // the doctor's device confirms the invite, which stops the 15 s watchdog
        control(mDoctor, command("kNIMTagControlReceiveStartNotifyFeedback", 0));
        return act;
    }

    /** An order of 1001 that invites 1002, as /call/create leaves it. */
    private String addOrder(String status) {
        // For example, the third call in a run gives the id m-3.
        String id = "m-" + (++sNextOrder);
        CallEndpoints calls = CallEndpoints.of(mServer);
        // The server answers on its own threads, and every edit the tests make to its order map
        // holds mServer.
        synchronized (mServer) {
            CallEndpoints.Order o = new CallEndpoints.Order();
            o.orderid = id;
            o.userUuid = 1001;
            o.hearerUuid = 1002;
            // The order takes the first doctor the server lists.
            o.doctor = calls.doctors.get(0);
            o.status = status;
            calls.orders.put(id, o);
        }
        return id;
    }

    /**
     * Builds an invite's custom info; info("m-1", "MultiVChat") gives
     * {"orderId":"m-1","channelId":0,"signalingType":"MultiVChat"}.
     */
    private static String info(String order, String type) {
        return "{\"orderId\":\"" + order + "\",\"channelId\":0,\"signalingType\":\"" + type + "\"}";
    }

    /**
     * mUser sends the invite; the returned event gives callers the channel id.
     */
    private InvitedEvent invite(String order) {
        return mUser.invite(info(order, "MultiVChat"));
    }

    private HHMultiChatAct startAsInvitee() throws InterruptedException {
        login("tok-b");
        // The order must already be in "calling" status;
        // inviteCancelledMeanwhileOrTimedOutIsDropped shows that an order in "call_cancel" starts
        // no screen.
        mOrder = addOrder("calling");
        mChannel = invite(mOrder).getChannelBaseInfo().getChannelId();
        Intent i = awaitStarted();
        assertEquals(1, i.getIntExtra("SOURCE", 0));
        return open(i);
    }

    /**
     * The idle lets the activity's handlers run before the caller asserts anything.
     */
    private void control(Peer from, String json) {
        from.signal(SignallingEventType.CONTROL, mChannel, json);
        idle();
    }

    /**
     * command("TRANSFER", 9002) gives
     * {"command":"TRANSFER","orderId":"<mOrder>","doctorUuid":9002}.
     */
    private String command(String command, long doctorUuid) {
        return "{\"command\":\"" + command + "\",\"orderId\":\"" + mOrder + "\",\"doctorUuid\":" + doctorUuid + "}";
    }

    /**
     * params must already be quoted JSON items; "\"90\"" turns into "param":["90"].
     */
    private void rts(String channel, String command, String params) {
        mDoctor.signal(SignallingEventType.CONTROL, channel, "{\"signalingType\":\"Rts\",\"orderId\":\"" + mOrder
                + "\",\"command\":\"" + command + "\",\"param\":[" + params + "]}");
        idle();
    }

    private static int visibility(View root, int id) {
        return root.findViewById(id).getVisibility();
    }

    /**
     * Window coordinates, so views under different parents can be compared with Rect.intersects.
     */
    private static Rect onScreen(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + v.getWidth(), at[1] + v.getHeight());
    }

    /**
     * True if any invite NimCloud recorded as cancelled was sent to account.
     */
    private static boolean cancelled(String account) {
        for (InviteParamBuilder b : NimCloud.cancelledInvites) if (account.equals(b.getAccount())) return true;
        return false;
    }

    /** A picture of noise: as a JPEG of 640 x 480 it is well over 100 KB. */
    private static File image(int width, int height, String format) throws IOException {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        // Seeded with the width, so each size gives the same pixels on every run.
        Random random = new Random(width);
        for (int x = 0; x < width; x++) for (int y = 0; y < height; y++) img.setRGB(x, y, random.nextInt());
        File file = File.createTempFile("photo", "." + format);
        ImageIO.write(img, format, file);
        return file;
    }

    /** The photos button, then camera (0) or album (1) on the sheet. */
    private Intent photoWay(HHMultiChatAct act, int which) {
        act.findViewById(R.id.photos).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, which);
        return shadowOf(act).getNextStartedActivityForResult().intent;
    }

    private Activity uploadList(HHMultiChatAct act) {
        act.findViewById(R.id.upload).performClick();
        // The upload button's intent builds the list screen.
        Activity list = Robolectric.buildActivity(UploadListAct.class, shadowOf(mApp).getNextStartedActivity()).setup().get();
        RecyclerView recycler = list.findViewById(R.id.recycler);
        // Measured and laid out at 1080 x 1920, so the RecyclerView creates the rows that item()
        // reads.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1080, 1920);
        return list;
    }

    private static View item(Activity list, int position, int id) {
        RecyclerView recycler = list.findViewById(R.id.recycler);
        // Children are the laid-out rows, so a position only works while its row fits in that
        // layout.
        return recycler.getChildAt(position).findViewById(id);
    }

    /**
     * A call with no invitee starts nothing. A real call names the room after the order and
     * invites the doctor and the hearer. The hearer's tile shows loading until the hearer accepts
     * and then shows video; after the hearer hangs up it shows the hang-up text, and the call
     * stays open with the doctor.
     */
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

    /**
     * Accepting sends one accept, joins the room named by the order and shows the cancel button
     * while the doctor has not joined; the chat view appears once the doctor accepts.
     */
    @Test
    public void inviteeAcceptsJoinsTheRoomAndWaitsForTheDoctor() throws Exception {
        HHMultiChatAct act = startAsInvitee();
        act.findViewById(R.id.accept).performClick();
        idle();
        assertEquals(1, NimCloud.acceptedInvites.size());
        assertEquals(mOrder, NimCloud.roomName);
        assertEquals(View.VISIBLE, act.findViewById(R.id.cancel_multi).getVisibility());
        // the waiting dots keep to their own small space
        assertFalse(Rect.intersects(onScreen(act.findViewById(R.id.wait)), onScreen(act.findViewById(R.id.cancel_multi))));

        mDoctor.accept();
        idle();
        assertEquals(View.VISIBLE, act.findViewById(R.id.chat).getVisibility());
    }

    /**
     * Refusing sends a busy-line control to mUser and closes the screen. While the call lock is
     * held, a second invite also gets a busy line, making two controls, and starts no screen.
     */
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

    /**
     * An invite cancelled before the order lookup is answered starts nothing, and neither does an
     * invite whose order is already call_cancel.
     */
    @Test
    public void inviteCancelledMeanwhileOrTimedOutIsDropped() throws Exception {
        login("tok-b");
        String order = addOrder("calling");
        InvitedEvent event = invite(order);
        mUser.signal(SignallingEventType.CANCEL_INVITE, event.getChannelBaseInfo().getChannelId(), info(order, "MultiVChat"));
        // The 200 ms sleep after the lookup is seen gives its answer time to arrive before the
        // looper is run.
        await(() -> mServer.requests.contains("/order/multiOrderInfo"));
        Thread.sleep(200);
        idle();
        assertNull(shadowOf(mApp).getNextStartedActivity());

        invite(addOrder("call_cancel"));
        // Counting two lookups shows the second invite was handled before the check that nothing
        // started.
        await(() -> mServer.requests.stream().filter(p -> p.equals("/order/multiOrderInfo")).count() == 2);
        Thread.sleep(200);
        idle();
        assertNull(shadowOf(mApp).getNextStartedActivity());
    }

    /**
     * The invitee screen closes when mUser cancels the invite, and also when Peer.otherClientAck
     * reports the invite answered elsewhere.
     */
    @Test
    public void hearerCancelOrOtherClientAnswerClosesTheInviteeScreen() throws Exception {
        HHMultiChatAct act = startAsInvitee();
        mUser.signal(SignallingEventType.CANCEL_INVITE, mChannel, info(mOrder, "MultiVChat"));
        idle();
        assertTrue(act.isFinishing());

        // The first screen is destroyed before the second invite opens a new one.
        mCtrl.pause().stop().destroy();
        String channel = invite(addOrder("calling")).getChannelBaseInfo().getChannelId();
        act = open(awaitStarted());
        Peer.otherClientAck(channel);
        idle();
        assertTrue(act.isFinishing());
    }

    /**
     * A busy line from the doctor before joining cancels both invites, leaves the room and closes
     * the screen.
     */
    @Test
    public void busyBeforeTheDoctorJoinedEndsTheCall() throws Exception {
        HHMultiChatAct act = startAsCaller();
        control(mDoctor, command("kNIMTagControlBusyLine", 0));
        assertTrue(cancelled("9001") && cancelled("1002"));
        assertNull(NimCloud.roomName);
        assertTrue(act.isFinishing());
    }

    /**
     * The doctor hanging up after joining withdraws the hearer's invite and closes the screen.
     */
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

    /**
     * After control 8, the audio views show for the user and the hearer. A speaker report of 700
     * for 1001 selects the maximum wave drawable. After control 5, the user's audio view is gone.
     */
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

    /**
     * An Rts invite from the doctor opens an RTSWindow that loads a picture, follows Zoom, Rotate
     * and Image commands, and closes on CLOSE. The window's hang-up button ends the whole call and
     * leaves the room.
     */
    @Test
    public void whiteboardFollowsTheDoctorAndClosesOrHangsUp() throws Exception {
        HHMultiChatAct act = startAsCaller();
        mDoctor.accept();
        idle();
        // the doctor's pictures come from a server of their own
        HttpServer pictures = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Each request gets a new 200 x 160 PNG, whatever its path.
        pictures.createContext("/", ex -> {
            byte[] png = Files.readAllBytes(image(200, 160, "png").toPath());
            ex.sendResponseHeaders(200, png.length);
            ex.getResponseBody().write(png);
            ex.close();
        });
        pictures.start();
        String picture = "\"http://127.0.0.1:" + pictures.getAddress().getPort() + "/board";
        String board = "{\"orderId\":\"" + mOrder + "\",\"signalingType\":\"Rts\",\"param\":[" + picture + "1.png\",\"1000\",\"800\"]}";
        String ch = mDoctor.invite(board).getChannelBaseInfo().getChannelId();
        idle();
        Dialog window = ShadowDialog.getLatestDialog();
        assertTrue(window instanceof RTSWindow && window.isShowing());
        View loading = window.findViewById(R.id.hh_loading_state_layout);
        // The loading layout hides once the first picture has arrived.
        await(() -> loading.getVisibility() == View.GONE);
        CanvasImageView canvas = window.findViewById(R.id.canvas_image);
        rts(ch, "Zoom", "\"0\",\"0\",\"1.0\"");
        // The first Zoom sets 1.0 so the second starts from a known state; a 2.0 zoom ends at
        // twice the fit zoom.
        rts(ch, "Zoom", "\"500\",\"400\",\"2.0\"");
        float fit = canvas.getController().getFitZoom();
        assertEquals(2 * fit, canvas.getController().getState().getZoom(), 0.01f);
        rts(ch, "Rotate", "\"90\"");
        // A 90 degree turn puts the zoom back to the fit zoom.
        assertEquals(canvas.getController().getFitZoom(), canvas.getController().getState().getZoom(), 0.01f);
        rts(ch, "Image", picture + "2.png\",\"1000\",\"800\"");
        // A new Image shows loading again until the picture arrives.
        assertEquals(View.VISIBLE, loading.getVisibility());
        await(() -> loading.getVisibility() == View.GONE);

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
        // Destroyed here and not left to tearDown, so the picture server is stopped after the
        // activity is gone.
        mCtrl.pause().stop().destroy();
        pictures.stop(0);
    }

    /**
     * Two album photos over 100 KB are sent in one ACTION_GET_CONTENT result. The server stores
     * two uploads for the order, and the first differs from the picked bytes. The upload callback
     * hears 1001 with both urls in upload order, and the count label must not overlap the hearer's
     * tile. The upload list then shows two rows.
     */
    @Test
    public void albumPhotosAreCompressedUploadedForTheOrderAndCounted() throws Exception {
        List<String> heard = new ArrayList<>();
        HHDoctor.addUploadCallback((uid, paths) -> heard.add(uid + ":" + paths));
        HHMultiChatAct act = startAsCaller();
        mDoctor.accept();
        idle();
        File a = image(640, 480, "jpg");
        File b = image(480, 640, "jpg");
        assertTrue(a.length() > 100 * 1024 && b.length() > 100 * 1024);
        Intent pick = photoWay(act, 1);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Both files travel in ClipData, the form a multi-select result uses.
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(a));
        clip.addItem(new ClipData.Item(Uri.fromFile(b)));
        Intent picked = new Intent();
        picked.setClipData(clip);
        shadowOf(act).receiveResult(pick, Activity.RESULT_OK, picked);
        await(() -> heard.size() == 1);
        List<CallEndpoints.Upload> ups = CallEndpoints.of(mServer).uploads.get(mOrder);
        assertEquals(2, ups.size());
        // re-encoded by the compression, not the picked file as it was
        assertFalse(Arrays.equals(Files.readAllBytes(a.toPath()), ups.get(0).data));
        assertEquals("1001:[" + ups.get(0).url + ", " + ups.get(1).url + "]", heard.get(0));
        TextView count = (TextView) ((ViewGroup) act.findViewById(R.id.upload)).getChildAt(0);
        assertEquals("已发送2张照片", count.getText().toString());
        assertFalse(Rect.intersects(onScreen(count), onScreen(act.findViewById(R.id.hh_over_hearer))));

        Activity list = uploadList(act);
        assertEquals(2, ((RecyclerView) list.findViewById(R.id.recycler)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, item(list, 1, R.id.status_layout).getVisibility());
    }

    /**
     * A camera photo written to EXTRA_OUTPUT fails to upload while the order is missing from the
     * server, which shows the order-not-found toast and a retry mark on the list row. After the
     * order is put back, retry sends the three bytes unchanged and the row switches to its
     * uploaded state.
     */
    @Test
    public void cameraPhotoThatFailedToUploadIsRetriedFromTheList() throws Exception {
        HHMultiChatAct act = startAsCaller();
        mDoctor.accept();
        idle();
        Intent take = photoWay(act, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, take.getAction());
        Uri out = take.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // the provider's hh_photos root is the cache folder hh_photos
        Files.write(new File(act.getCacheDir(), out.getPath()).toPath(), new byte[]{1, 2, 3});
        CallEndpoints calls = CallEndpoints.of(mServer);
        CallEndpoints.Order order;
        synchronized (mServer) {
            // With the order removed, the first upload fails; it is put back before retry.
            order = calls.orders.remove(mOrder);
        }
        shadowOf(act).receiveResult(take, Activity.RESULT_OK, null);
        await(() -> "订单不存在".equals(ShadowToast.getTextOfLatestToast()));
        Activity list = uploadList(act);
        View retry = item(list, 0, R.id.error_tips);
        assertEquals(View.VISIBLE, retry.getVisibility());

        synchronized (mServer) {
            calls.orders.put(mOrder, order);
        }
        retry.performClick();
        // Both checks are needed: the error list empties when retry starts, before the server
        // holds the upload.
        await(() -> HHUploader.getUploader().getErrorList().isEmpty() && calls.uploads.containsKey(mOrder));
        idle();
        assertArrayEquals(new byte[]{1, 2, 3}, calls.uploads.get(mOrder).get(0).data);
        assertEquals(View.VISIBLE, item(list, 0, R.id.status_layout).getVisibility());
        assertEquals(View.GONE, item(list, 0, R.id.error_tips).getVisibility());
    }

    /**
     * After the list screen is recreated, the uploader's mListeners, read by reflection, holds the
     * new instance and not the old one.
     */
    @Test
    public void uploadListRecreatedNoLongerHearsTheUploaderAsItWas() throws Exception {
        ActivityController<UploadListAct> list = Robolectric.buildActivity(UploadListAct.class).setup();
        UploadListAct old = list.get();
        list.recreate();
        Field f = HHUploader.class.getDeclaredField("mListeners");
        f.setAccessible(true);
        List<?> listeners = (List<?>) f.get(HHUploader.getUploader());
        assertFalse(listeners.contains(old));
        assertTrue(listeners.contains(list.get()));
        list.pause().stop().destroy();
    }

    /**
     * Recreating the activity keeps the chat and the hearer's video. Losing the server connection
     * ends the call and leaves the room. In a second call, a ringing and then idle phone state
     * cancels two invites and closes the screen.
     */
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
        // The call lock is released before a second call is started in the same test.
        AvChatObserver.getInstance().unlockCall();
        HHInviteUser invitee = new HHInviteUser();
        invitee.userToken = "tok-b";
        HHDoctor.multiCall(mApp, CallType.all, invitee);
        act = open(awaitStarted());
        // Both states are sent in turn, each followed by an idle, as a phone call arriving and
        // ending would send them.
        for (String state : new String[]{TelephonyManager.EXTRA_STATE_RINGING, TelephonyManager.EXTRA_STATE_IDLE}) {
            mApp.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
            idle();
        }
        assertEquals(2, NimCloud.cancelledInvites.size());
        assertTrue(act.isFinishing());
    }
}
