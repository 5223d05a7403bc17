/*
 * Robolectric tests of HHDoctor's call entry points against a fresh local SdkServer with
 * CallEndpoints and a reset NimCloud. Each test logs in through the real login path, starts a call
 * from a plain host activity, and then waits with await(). await() pumps the main looper and
 * sleeps, because the server's replies arrive on other threads. Results are checked in three
 * places: the intent the host was asked to start, the orders the stub server recorded, and the
 * ordered event strings collected by Events. setUp points NetConfig at the new server, logs out,
 * frees the call lock and registers two users; tearDown stops the server.
 */
package com.galmenix.android.sdk.module.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import com.galmenix.android.sdk.HHDoctor;
import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.config.NetConfig;
import com.galmenix.android.sdk.listener.HHCallExListener;
import com.galmenix.android.sdk.listener.HHLoginListener;
import com.galmenix.android.sdk.model.HHCallInfo;
import com.galmenix.android.sdk.model.HHDoctorInfo;
import com.galmenix.android.sdk.module.common.CallType;
import com.galmenix.android.sdk.module.user.HHOverHearer;
import com.galmenix.android.sdk.module.user.UserLoginHelper;
import com.galmenix.android.sdk.module.video.avchat.AvChatNotification;
import com.galmenix.android.sdk.module.video.avchat.HHAvChatAct;
import com.galmenix.android.sdk.module.video.avchat.sound.AvChatObserver;
import com.galmenix.android.sdk.module.video.multi.HHMultiChatAct;
import com.galmenix.android.sdk.module.video.multi.data.HHInviteUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.nim.NimCloud;
import stubs.sdkserver.CallEndpoints;
import stubs.sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class CallFlowTest {
    private SdkServer mServer;
    private CallEndpoints mCalls;
    private Activity mActivity;
    private final Events mEvents = new Events();

    /** Every call-listener event, in order. */
    static class Events implements HHCallExListener {
        /**
         * Events are appended in callback order, so a test can compare the whole sequence as one
         * string, for example "[start:order-1, doctor:…]".
         */
        final List<String> list = new ArrayList<>();

        public void onFail(int error) { list.add("fail:" + error); }
        public void onStart(String orderId) { list.add("start:" + orderId); }
        public void onCalling() { list.add("calling"); }
        public void onCancel() { list.add("cancel"); }
        public void onLineUp() { list.add("lineUp"); }
        public void onLineUpTimeout() { list.add("timeout"); }
        public void onInTheCall() { list.add("inTheCall"); }
        public void onFinish() { list.add("finish"); }
        public void onCallSuccess() { list.add("success"); }
        public void onLoadDoctor(HHCallInfo info) { list.add("doctor:" + info.doctorName); }
        public void onDoctorAgree() { list.add("agree"); }
        public void onCallError(String error) { list.add("error:" + error); }
    }

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server, and NetConfig must be repointed before any request
        // because each server has its own URL.
        mServer = new SdkServer().start();
        mCalls = CallEndpoints.of(mServer);
        NetConfig.setServerHost(mServer.url());
        mActivity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Session, NimCloud state and the call lock are process-wide, so they are cleared here to
        // keep a previous test's leftovers out.
        UserLoginHelper.logout(mActivity);
        NimCloud.reset();
        AvChatObserver.getInstance().unlockCall();
        mServer.addUser("tok-a", 1001, "张三");
        mServer.addUser("tok-b", 1002, "李四");
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /**
     * Polls done up to 500 times, idling the main looper before each 10 ms sleep, so about five
     * seconds in all. It does not fail on timeout, so the caller's next assertion reports the
     * problem. The final idle runs callbacks posted after the condition turned true.
     */
    private void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Logs in through HHDoctor and waits for onSuccess. onError is ignored, so a failed login
     * shows up as the isLogined assertion failing.
     */
    private void login(String token) throws InterruptedException {
        final boolean[] ok = {false};
        HHDoctor.login(mActivity, token, new HHLoginListener() {
            public void onSuccess() { ok[0] = true; }
            public void onError(String error) { }
        });
        await(() -> ok[0]);
        assertTrue(HHDoctor.isLogined(mActivity));
    }

    private Intent awaitStarted() throws InterruptedException {
        final Intent[] started = {null};
        // getNextStartedActivity removes the intent it returns, so the intent is kept in the array
        // the first time it is non-null.
        await(() -> (started[0] = shadowOf(mActivity).getNextStartedActivity()) != null);
        return started[0];
    }

    /**
     * Waits until the server has seen at least n requests and the call lock is free again, which
     * marks the flow as finished and cleaned up.
     */
    private void awaitRequests(int n) throws InterruptedException {
        await(() -> mServer.requests.size() >= n && !AvChatObserver.getInstance().isCall());
    }

    @Test
    public void adultCallWithAFreeDoctorOpensTheCallScreen() throws Exception {
        login("tok-a");
        HHDoctor.callForAdult(mActivity, mEvents);
        // The lock is taken synchronously inside callForAdult, before any request is made.
        assertTrue(AvChatObserver.getInstance().isCall());
        Intent i = awaitStarted();
        assertEquals(HHAvChatAct.class.getName(), i.getComponent().getClassName());
        assertEquals("order-1", i.getStringExtra("ORDER_ID"));
        // An outgoing call carries SOURCE 2; the incoming-call test in HHAvChatActTest sees 1.
        assertEquals(2, i.getIntExtra("SOURCE", 0));
        HHDoctorInfo doctor = (HHDoctorInfo) i.getSerializableExtra("DOCTOR");
        assertEquals("李明", doctor.name);
        assertEquals(9001, doctor.login.uuid);
        assertEquals("quanke", doctor.serviceTypeStatus);
        // Before the screen opens, the listener gets only start and the doctor load: no calling or
        // success events yet.
        assertEquals("[start:order-1, doctor:李明]", mEvents.list.toString());
        CallEndpoints.Order o = mCalls.orders.get("order-1");
        assertEquals("calling", o.status);
        assertEquals(1001, o.userUuid);
        // callForAdult is recorded with call type 600002, while callForChild in
        // noFreeDoctorQueuesTheOrder gets 600000.
        assertEquals(600002, o.callType);
        // After handing over to the call screen, the flow has released the lock again.
        assertFalse(AvChatObserver.getInstance().isCall());
    }

    @Test
    public void callIsRefusedInACallAndWhenLoggedOut() throws Exception {
        // While logged out, both callForChild and call report -5, in order.
        HHDoctor.callForChild(mActivity, mEvents);
        HHDoctor.call(mActivity, mEvents);
        assertEquals("[fail:-5, fail:-5]", mEvents.list.toString());
        login("tok-a");
        // Holding the lock makes the next call fail synchronously with -10, which becomes the
        // third event.
        AvChatObserver.getInstance().lockCall();
        HHDoctor.callForAdult(mActivity, mEvents);
        assertEquals("fail:-10", mEvents.list.get(2));
        // Idling first lets any posted work run, so the empty order map also shows that nothing
        // was created afterwards.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mCalls.orders.isEmpty());
    }

    @Test
    public void noFreeDoctorQueuesTheOrder() throws Exception {
        login("tok-a");
        // Taking the stub's second doctor offline leaves no free doctor, so the order is queued as
        // waiting and the intent has no DOCTOR extra.
        mCalls.doctors.get(1).online = false;
        HHDoctor.callForChild(mActivity, mEvents);
        Intent i = awaitStarted();
        assertEquals(HHAvChatAct.class.getName(), i.getComponent().getClassName());
        assertEquals("order-1", i.getStringExtra("ORDER_ID"));
        assertNull(i.getSerializableExtra("DOCTOR"));
        assertEquals("waiting", mCalls.orders.get("order-1").status);
        assertEquals(600000, mCalls.orders.get("order-1").callType);
        assertEquals("[start:order-1]", mEvents.list.toString());
    }

    @Test
    public void appointedDoctorBusyMakesNoOrder() throws Exception {
        login("tok-a");
        CallEndpoints.Doctor d1 = mCalls.doctors.get(0);
        // Doctor 0 is appointed to user 1001 and then taken offline. The flow stops after three
        // requests with a busy toast, creates no order and fires no listener event.
        mCalls.appoint(1001, d1);
        d1.online = false;
        HHDoctor.callForAdult(mActivity, mEvents);
        awaitRequests(3);
        assertEquals("医生繁忙，请稍后重新呼叫", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(mActivity).getNextStartedActivity());
        assertTrue(mCalls.orders.isEmpty());
        assertTrue(mEvents.list.isEmpty());
    }

    @Test
    public void serverErrorReleasesTheLockAndTellsListeners() throws Exception {
        login("tok-a");
        // callForUser takes no listener, so here events reach Events only through the
        // AvChatNotification registration; member 4242 is unknown to the stub server.
        AvChatNotification.addListener(mEvents);
        HHDoctor.callForUser(mActivity, 4242);
        awaitRequests(3);
        assertEquals("就诊人不存在", ShadowToast.getTextOfLatestToast());
        assertEquals("[fail:-1, error:就诊人不存在]", mEvents.list.toString());
        assertNull(shadowOf(mActivity).getNextStartedActivity());
    }

    @Test
    public void memberDialogStartsTheCallForThePickedMember() throws Exception {
        login("tok-a");
        // Giving user 1001 one member makes call() show a picker rather than dial. The list holds
        // the user at position 0 and this member, as name and relation, at position 1.
        mCalls.addMember(1001, 2001, "小明", "子女");
        HHDoctor.call(mActivity, mEvents);
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(2, items.getCount());
        assertEquals("小明（子女）", items.getItemAtPosition(1));
        // Clicking position 1 picks the member, so the order's memberId is 2001 rather than the
        // user's.
        items.performItemClick(null, 1, 1);
        Intent i = awaitStarted();
        assertEquals("order-1", i.getStringExtra("ORDER_ID"));
        assertEquals(2001, mCalls.orders.get("order-1").memberId);
        assertEquals("[start:order-1, doctor:李明]", mEvents.list.toString());

        // a server that doesn't know the user any more
        mServer.stop();
        // The fresh server has no users, so the token that is still stored is rejected and the
        // call ends in a toast.
        mServer = new SdkServer().start();
        NetConfig.setServerHost(mServer.url());
        HHDoctor.call(mActivity, mEvents);
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("用户不存在或登录已失效", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void callForUserTakesTheLockSoASecondCallReturns() throws Exception {
        login("tok-a");
        // The second callForUser runs while the first one holds the lock and returns without
        // placing anything, so only one order exists.
        HHDoctor.callForUser(mActivity, 1001);
        HHDoctor.callForUser(mActivity, 1001);
        Intent i = awaitStarted();
        assertEquals("order-1", i.getStringExtra("ORDER_ID"));
        assertEquals(1, mCalls.orders.size());
        assertEquals(1001, mCalls.orders.get("order-1").memberId);
    }

    @Test
    public void callByTokenLogsInThenDials() throws Exception {
        // An unknown token fails at the login step with -5 and a toast; no call is placed.
        HHDoctor.callByToken(mActivity, CallType.all, "tok-x", mEvents);
        await(() -> !mEvents.list.isEmpty());
        assertEquals("[fail:-5]", mEvents.list.toString());
        assertEquals("用户不存在或登录已失效", ShadowToast.getTextOfLatestToast());

        // Clearing the list keeps the second run's checks independent of the first run's failure.
        mEvents.list.clear();
        HHDoctor.callByToken(mActivity, CallType.all, "tok-a", mEvents);
        Intent i = awaitStarted();
        assertEquals(HHAvChatAct.class.getName(), i.getComponent().getClassName());
        assertEquals(1001, mCalls.orders.get(i.getStringExtra("ORDER_ID")).userUuid);
    }

    @Test
    public void hearerCallOpensTheMultiScreenOrCancelsWithoutADoctor() throws Exception {
        login("tok-a");
        // The invited hearer is named only by the second user's token; the server resolves it to
        // uuid 1002, which ends up in OVER_HEARER and on the order.
        HHInviteUser invite = new HHInviteUser();
        invite.nickName = "李四";
        invite.userToken = "tok-b";
        HHDoctor.multiCall(mActivity, CallType.all, invite);
        Intent i = awaitStarted();
        assertEquals(HHMultiChatAct.class.getName(), i.getComponent().getClassName());
        HHOverHearer hearer = (HHOverHearer) i.getSerializableExtra("OVER_HEARER");
        assertEquals(1002, hearer.uuid);
        assertEquals("李四", hearer.name);
        assertEquals("李明", ((HHDoctorInfo) i.getSerializableExtra("DOCTOR")).name);
        assertEquals(1002, mCalls.orders.get("order-1").hearerUuid);

        // With every doctor offline, a second multi call still creates order-2, which the flow
        // then cancels on the server without opening a screen.
        for (CallEndpoints.Doctor d : mCalls.doctors) d.online = false;
        int before = mServer.requests.size();
        HHDoctor.multiCall(mActivity, CallType.all, invite);
        // The condition first checks that order-2 exists, because the requests may still be in
        // flight.
        await(() -> "call_cancel".equals(mCalls.orders.containsKey("order-2") ? mCalls.orders.get("order-2").status : null));
        assertEquals("call_cancel", mCalls.orders.get("order-2").status);
        assertEquals("医生繁忙，请稍后重新呼叫", ShadowToast.getTextOfLatestToast());
        assertFalse(AvChatObserver.getInstance().isCall());
        assertNull(shadowOf(mActivity).getNextStartedActivity());
        // The request count rising shows the cancellation was sent to the server, not just decided
        // locally.
        assertTrue(mServer.requests.size() > before);
    }
}
