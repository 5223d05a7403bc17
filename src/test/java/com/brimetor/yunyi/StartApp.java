package com.brimetor.yunyi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.brimetor.common.CommonAppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stubs.appserver.AppServer;

/**
 * Start command (not a test): starts the app server replacement, then the app as Android does
 * (Application, then the manifest's launcher intent), lets the clock run and prints each screen.
 * mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Hosts are set before any activity is built, so the app talks only to the stub server.
        AppServer server = new AppServer().start();
        CommonAppConfig.HOST = server.url();
        CommonAppConfig.HOST_SHOP = server.url() + "/shop";
        System.out.println("app server: " + server.url());
        try {
            // Without a stored login and with the welcome pages unseen, this run ends on the main
            // screen only after the tap.
            System.out.println("first start:  " + run(true));
            // the welcome pages were seen; a user logs in and the app is started again
            server.addUser("1001", "token-1001", "13800001001", "mid1001");
            // The login is stored directly; the server also knows the user, so the start's check
            // accepts it.
            CommonAppConfig.getInstance().setLoginInfo("1001", "token-1001", "13800001001", "mid1001", true);
            System.out.println("second start: " + run(false));
            System.out.println("logged in as mid " + CommonAppConfig.getInstance().getmMid()
                    + ", avatar " + CommonAppConfig.getInstance().getUserBean().getAvatar());
        } finally {
            server.stop();
        }
    }

    /** Launches the app and follows the screens it opens; taps the last welcome page when asked. */
    private String run(boolean tapWelcome) throws Exception {
        AppContext app = AppContext.sInstance;
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        StringBuilder path = new StringBuilder();
        // Ends when a screen opens no other within 100 rounds, about 10 s of clock.
        while (intent != null) {
            // asSubclass throws if the started component is not an Activity.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            path.append(path.length() == 0 ? "" : " -> ").append(cls.getSimpleName());
            View web = activity.findViewById(R.id.webview_main);
            // Only the main screen has this view; elsewhere findViewById returns null.
            if (web != null) {
                path.append(" (shows ").append(shadowOf((android.webkit.WebView) web).getLastLoadedUrl()).append(")");
            }
            // Cleared so the loop below waits for the next start, not this one.
            intent = null;
            for (int i = 0; i < 100 && intent == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                intent = shadowOf(app).getNextStartedActivity();
                // Tapped again each round until a start shows, and each tap is written to the
                // path.
                if (intent == null && tapWelcome) {
                    ViewPager pager = activity.findViewById(R.id.vp_first_open);
                    if (pager != null) {
                        for (int c = 0; c < pager.getChildCount(); c++) {
                            View page = pager.getChildAt(c);
                            if (page.hasOnClickListeners()) {
                                path.append(" (tap last welcome page)");
                                page.performClick();
                            }
                        }
                    }
                }
                Thread.sleep(20);
            }
        }
        return path.toString();
    }
}
