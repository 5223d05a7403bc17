/*
 * Drives the app's start under Robolectric against a local AppServer whose URL replaces
 * CommonAppConfig.HOST and HOST_SHOP before each test. Each test seeds stored login values through
 * SpUtil, starts LauncherActivity from the manifest's launch intent, and then calls
 * awaitNextScreen, which advances the main looper until some activity is started. The test then
 * checks which screen that was, how often each server method was called and what the session
 * holds. setUp must run before launch so requests reach the local server, and tearDown destroys
 * any launcher before stopping the server.
 */
package com.brimetor.yunyi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;

import com.brimetor.common.CommonAppConfig;
import com.brimetor.common.utils.SpUtil;
import com.brimetor.main.activity.MainActivity;
import com.brimetor.main.utils.LoginUtil;
import com.brimetor.yunyi.activity.FirstOpenActivity;
import com.brimetor.yunyi.activity.LauncherActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import stubs.appserver.AppServer;

/** The app's start: splash, config, stored login check, welcome pages, main screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Started fresh in setUp and stopped in tearDown; it counts the calls per API method, which
     * the tests read through calls().
     */
    private AppServer mServer;
    /**
     * Set only by launch or by the task-root test, so tearDown destroys a launcher only when one
     * was built.
     */
    private ActivityController<LauncherActivity> mLauncher;

    @Before
    public void setUp() throws Exception {
        mServer = new AppServer().start();
        // Both hosts point at the local server before any activity reads them; the shop host is
        // the same server under /shop, which the welcome test expects the main WebView to load.
        CommonAppConfig.HOST = mServer.url();
        CommonAppConfig.HOST_SHOP = mServer.url() + "/shop";
        // the in-memory session is static and outlives one test
        LoginUtil.logout();
    }

    @After
    public void tearDown() {
        if (mLauncher != null) {
            mLauncher.destroy();
        }
        mServer.stop();
    }

    /** Starts the manifest's launcher activity as the home screen does. */
    private LauncherActivity launch() {
        // The package manager's launch intent starts whatever the manifest marks as launcher, with
        // the action and category Android gives a home-screen start.
        AppContext app = AppContext.sInstance;
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() runs create, start and resume, so the launcher's start-up work has begun before
        // this returns.
        mLauncher = Robolectric.buildActivity(LauncherActivity.class, intent).setup();
        return mLauncher.get();
    }

    /** Runs the clock and the server's answers until a screen is started; returns its class name. */
    private String awaitNextScreen() throws InterruptedException {
        // Up to 1000 rounds of 100 ms of looper time plus 20 ms of real sleep: at most 100 s
        // simulated and about 20 s of wall time. The real sleep gives replies handled off the main
        // thread time to post their results before the next idle.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // getNextStartedActivity removes the intent it returns, so each started screen is
            // reported once.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                return next.getComponent().getClassName();
            }
            Thread.sleep(20);
        }
        // fail throws, so the null return only closes the method.
        fail("no screen started");
        return null;
    }

    private void storeLogin(String uid, String token, String mobile, String mid) {
        // Passing an empty value, as the first test does for mid, makes one stored value count as
        // missing.
        SpUtil.getInstance().setMultiStringValue("uid", uid, "token", token, "mobile", mobile, "mid", mid);
    }

    @Test
    public void firstStartWithOneStoredValueMissing_asksConfigLogsOutAndShowsWelcome() throws Exception {
        mServer.addUser("7", "tok7", "13800000007", "m7");
        storeLogin("7", "tok7", "13800000007", "");
        LauncherActivity launcher = launch();
        assertEquals(FirstOpenActivity.class.getName(), awaitNextScreen());
        // The launcher must finish itself when it hands over to the next screen.
        assertTrue(launcher.isFinishing());
        assertEquals(1, mServer.calls("Home.getConfig"));
        // The config answer is applied to CommonAppConfig, and beauty-key-1 is what the local
        // server returns for it.
        assertEquals("beauty-key-1", CommonAppConfig.getInstance().getBeautyKey());
        assertEquals(0, mServer.calls("User.getBaseInfo"));
        assertNull(SpUtil.getInstance().getMultiStringValue("uid")[0]);
    }

    @Test
    public void storedValidLogin_setsLoginInfoAndOpensMain() throws Exception {
        AppServer.User user = mServer.addUser("7", "tok7", "13800000007", "m7");
        storeLogin("7", "tok7", "13800000007", "m7");
        // With this flag set, the launcher goes to MainActivity; the other login tests leave it
        // unset and end on FirstOpenActivity.
        SpUtil.getInstance().setBooleanValue("tiFirstLoad", true);
        launch();
        assertEquals(MainActivity.class.getName(), awaitNextScreen());
        assertEquals("m7", CommonAppConfig.getInstance().getmMid());
        // The avatar proves the user bean was filled from the server's User.getBaseInfo answer for
        // the user addUser created.
        assertEquals(user.avatar, CommonAppConfig.getInstance().getUserBean().getAvatar());
    }

    @Test
    public void wrongToken_logsOutAndMovesOn() throws Exception {
        // The server rejects the stored token after one check. The stored token, the mid and the
        // user bean are then all cleared, and the start still continues to the welcome screen.
        mServer.addUser("7", "tok7", "13800000007", "m7");
        storeLogin("7", "stale", "13800000007", "m7");
        launch();
        assertEquals(FirstOpenActivity.class.getName(), awaitNextScreen());
        assertEquals(1, mServer.calls("User.getBaseInfo"));
        assertNull(SpUtil.getInstance().getMultiStringValue("token")[0]);
        assertNull(CommonAppConfig.getInstance().getmMid());
        assertNull(CommonAppConfig.getInstance().getUserBean());
    }

    @Test
    public void skipTapped_asksConfigOnce() throws Exception {
        // Tapping text_jump ends the splash early. Three more simulated seconds then let any
        // config request still queued fire, and the count must stay at one.
        LauncherActivity launcher = launch();
        launcher.findViewById(R.id.text_jump).performClick();
        assertEquals(FirstOpenActivity.class.getName(), awaitNextScreen());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Thread.sleep(500); // a second request, if any, reaches the server meanwhile
        assertEquals(1, mServer.calls("Home.getConfig"));
    }

    @Test
    public void skipTappedTwiceAfterTheDelayedRequest_asksConfigOnceAndOpensOneScreen() throws Exception {
        LauncherActivity launcher = launch();
        // 1600 ms lets the launcher's delayed config request go out before the taps, so both taps
        // race with a request already in flight.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        launcher.findViewById(R.id.text_jump).performClick();
        launcher.findViewById(R.id.text_jump).performClick();
        assertEquals(FirstOpenActivity.class.getName(), awaitNextScreen());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Thread.sleep(500);
        // A final idle delivers anything the late server answer posted, so a second screen start
        // would show up below.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, mServer.calls("Home.getConfig"));
        // Null means the double tap and the server answer together started only one screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void launcherOverRunningTask_finishesWithoutAskingServer() throws Exception {
        AppContext app = AppContext.sInstance;
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Without setup the activity is not yet created, so the task-root flag is in place before
        // the launcher's start-up code can check it.
        mLauncher = Robolectric.buildActivity(LauncherActivity.class, intent);
        shadowOf(mLauncher.get()).setIsTaskRoot(false);
        mLauncher.setup();
        // Any timer or request the launcher might start gets three simulated seconds and 300 ms of
        // real time; none may reach the server.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Thread.sleep(300);
        assertTrue(mLauncher.get().isFinishing());
        assertEquals(0, mServer.calls("Home.getConfig"));
    }

    @Test
    public void welcomeLastPageTap_opensShopAndNextStartSkipsWelcome() throws Exception {
        // Built directly, without the launcher, to check the welcome pager on its own.
        ActivityController<FirstOpenActivity> welcome = Robolectric.buildActivity(FirstOpenActivity.class).setup();
        ViewPager pager = welcome.get().findViewById(R.id.vp_first_open);
        assertEquals(4, pager.getAdapter().getCount());
        View last = null;
        // Among the pager's attached children, only one may have a click listener; a second one
        // fails the assert.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).hasOnClickListeners()) {
                assertNull("only the last page is tappable", last);
                last = pager.getChildAt(i);
            }
        }
        last.performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.get().isFinishing());

        // The intent sent by the welcome page is replayed to build MainActivity, whose WebView
        // must load the shop host set in setUp.
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        WebView web = main.findViewById(R.id.webview_main);
        assertEquals(CommonAppConfig.HOST_SHOP, shadowOf(web).getLastLoadedUrl());

        // The tap recorded that the welcome pages were seen, so a launch with no stored login goes
        // straight to MainActivity.
        launch();
        assertEquals(MainActivity.class.getName(), awaitNextScreen());
    }
}
