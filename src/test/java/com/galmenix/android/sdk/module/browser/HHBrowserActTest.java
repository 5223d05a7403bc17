/*
 * Robolectric tests for the in-app browser activity. Each test builds the activity through open()
 * with a fixed page URL and an optional title, then drives the WebView's shadow clients and the
 * options menu. The tests check the loaded URL, the title and progress bar, how links are routed,
 * how certificate errors are handled, and back navigation. setUp logs out and stores a token and
 * user id so the loaded URL can carry them. tearDown frees the shared call lock and logs out
 * again, so session and call state don't leak into the next test.
 */
package com.galmenix.android.sdk.module.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.galmenix.android.sdk.HHDoctor;
import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.module.user.UserSession;
import com.galmenix.android.sdk.module.video.avchat.sound.AvChatObserver;
import com.galmenix.android.sdk.uikit.widget.dialog.HHTipDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.galmenix.android.sdk.module.user.UserExtension;

@RunWith(RobolectricTestRunner.class)
public class HHBrowserActTest {
    private Context mContext;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        // Logging out first clears any session left by another test before the token and user id
        // that the URL assertions expect are saved.
        HHDoctor.logOut(mContext);
        UserSession.saveToken(mContext, "tok-a");
        UserSession.saveUserId(mContext, 1001);
    }

    @After
    public void tearDown() {
        AvChatObserver.getInstance().unlockCall();
        HHDoctor.logOut(mContext);
    }

    /**
     * Builds the activity and runs it through create, start and resume; a null title leaves the
     * HH.TITLE extra out, so the activity shows its own default title.
     */
    private HHBrowserAct open(String title) {
        Intent intent = new Intent(mContext, HHBrowserAct.class).putExtra("URL", "https://h5.example/page?x=1");
        if (title != null) intent.putExtra("HH.TITLE", title);
        return Robolectric.buildActivity(HHBrowserAct.class, intent).setup().get();
    }

    @Test
    public void loadsTheUrlWithUserAndCommonParams() {
        HHBrowserAct act = open("病历");
        assertEquals("病历", act.getTitle().toString());
        String url = shadowOf((WebView) act.findViewById(R.id.webView)).getLastLoadedUrl();
        // The page URL already has the query x=1, so the user and common parameters must be added
        // after an & and not a second ?.
        assertTrue(url, url.startsWith("https://h5.example/page?x=1&"));
        assertTrue(url, url.contains("uuid=1001") && url.contains("userToken=tok-a") && url.contains("pid=3001"));
    }

    @Test
    public void titleAndProgressFollowThePage() {
        HHBrowserAct act = open(null);
        // With no title extra, the default title stays until the page reports its own through
        // onReceivedTitle.
        assertEquals("加载中", act.getTitle().toString());
        WebView web = act.findViewById(R.id.webView);
        ShadowWebView shadow = shadowOf(web);
        shadow.getWebChromeClient().onReceivedTitle(web, "我的病历");
        assertEquals("我的病历", act.getTitle().toString());
        ProgressBar bar = act.findViewById(R.id.hh_progress);
        // At 40 the bar shows that value and stays visible; at 100 it becomes INVISIBLE rather
        // than GONE.
        shadow.getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(40, bar.getProgress());
        assertEquals(View.VISIBLE, bar.getVisibility());
        shadow.getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.INVISIBLE, bar.getVisibility());
    }

    @Test
    public void linksOpenOutsideOrStartACall() throws InterruptedException {
        HHBrowserAct act = open("t");
        WebView web = act.findViewById(R.id.webView);
        android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
        // An ordinary https link returns false, so the WebView loads it itself.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://h5.example/next"));

        // A non-http scheme is consumed (true) and handed to the system as a browsable VIEW
        // intent, which the shadow records as the next started activity.
        assertTrue(client.shouldOverrideUrlLoading(web, "weixin://dl/business/?t=1"));
        Intent out = shadowOf(act).getNextStartedActivity();
        assertEquals("weixin", out.getData().getScheme());
        assertTrue(out.hasCategory(Intent.CATEGORY_BROWSABLE));

        // A full user record with the same uuid as setUp's id is saved before the call link is
        // followed.
        UserExtension user = new UserExtension();
        user.uuid = 1001;
        UserSession.saveUser(user, mContext);
        assertTrue(client.shouldOverrideUrlLoading(web, "hh://call"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof HHTipDialog && dialog.isShowing());
        assertTrue(AvChatObserver.getInstance().isCall());
        // No server answers here: let the call's init fail inside this test, not in the next one.
        for (int i = 0; i < 1000 && AvChatObserver.getInstance().isCall(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Once the call's init has failed and released the lock, the tip dialog has been
        // dismissed.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void certificateErrorStopsTheLoadWhicheverButton() {
        HHBrowserAct act = open("t");
        WebView web = act.findViewById(R.id.webView);
        List<String> answers = new ArrayList<>();
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                answers.add("proceed");
            }

            @Override
            public void cancel() {
                answers.add("cancel");
            }
        };
        // Each button gets a fresh error dialog; the same handler records the answer from both
        // rounds.
        for (int button : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            shadowOf(web).getWebViewClient().onReceivedSslError(web, handler, null);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Both the positive and the negative button end in cancel, never proceed, so the load
        // stops whichever one is pressed.
        assertEquals(Arrays.asList("cancel", "cancel"), answers);
    }

    @Test
    public void backAndHomeGoBackInThePageFirstAndCloseFinishes() {
        HHBrowserAct act = open("t");
        ShadowWebView web = shadowOf((WebView) act.findViewById(R.id.webView));
        // Three history entries give the WebView pages to go back to, so back calls goBack instead
        // of finishing.
        web.pushEntryToHistory("https://h5.example/a");
        web.pushEntryToHistory("https://h5.example/b");
        web.pushEntryToHistory("https://h5.example/c");
        act.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(act.isFinishing());
        // While history remains, the toolbar's home item acts like back: goBack runs a second time
        // and the activity stays open.
        assertTrue(shadowOf(act).clickMenuItem(android.R.id.home));
        assertEquals(2, web.getGoBackInvocations());
        assertFalse(act.isFinishing());
        // The close item finishes the activity at once, even though history still has entries.
        assertTrue(shadowOf(act).clickMenuItem(R.id.close));
        assertTrue(act.isFinishing());
    }
}
