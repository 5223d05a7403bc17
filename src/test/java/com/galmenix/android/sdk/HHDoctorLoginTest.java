/*
 * Exercises HHDoctor.login by token and by user id, a change of login, and logOut, against a local
 * SdkServer holding two users and against NimCloud's record of the IM client. Listener results
 * arrive asynchronously. Each test therefore passes a Result to login and polls it with await,
 * which keeps idling the main looper until the listener has been called. setUp points NetConfig at
 * a fresh server and clears any earlier SDK session and IM state. HHDoctorInitTest reuses Result
 * and await to log in before its init test.
 */
package com.galmenix.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.galmenix.android.sdk.config.NetConfig;
import com.galmenix.android.sdk.listener.HHLoginListener;
import com.galmenix.android.sdk.module.user.HHNIMAccount;
import com.galmenix.android.sdk.module.user.UserSession;
import com.netease.nimlib.sdk.StatusCode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.nim.NimCloud;
import stubs.sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class HHDoctorLoginTest {
    private SdkServer mServer;
    private Context mContext;

    /** What a login listener was told: null while waiting, "" on success, else the error. */
    static class Result implements HHLoginListener {
        /**
         * volatile because the listener may be called on another thread while await reads the
         * field in a loop.
         */
        volatile String value;

        @Override
        public void onSuccess() {
            value = "";
        }

        @Override
        public void onError(String error) {
            // The prefix keeps an error with an empty message distinct from success, which is the
            // empty string.
            value = "error:" + error;
        }
    }

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        mServer = new SdkServer().start();
        NetConfig.setServerHost(mServer.url());
        HHDoctor.logOut(mContext);
        NimCloud.reset();
        mServer.addUser("tok-a", 1001, "张三");
        mServer.addUser("tok-b", 1002, "李四");
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    static String await(Result r) throws InterruptedException {
        // At most 500 rounds of idling the main looper and sleeping 10 ms, about five seconds of
        // wall time. If no listener call came by then it returns null, and the callers' equality
        // asserts report that.
        for (int i = 0; i < 500 && r.value == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return r.value;
    }

    private String login(String token) throws InterruptedException {
        Result r = new Result();
        HHDoctor.login(mContext, token, r);
        return await(r);
    }

    @Test
    public void loginByTokenSavesUserAndLogsIntoIm() throws Exception {
        assertEquals("", login("tok-a"));
        // Success means the login flag and the stored UUID check both pass, and the user record is
        // saved. The IM login then uses the numeric user id as account and the server's videoToken
        // as token.
        assertTrue(HHDoctor.isLogined(mContext) && HHDoctor.checkUUID(mContext));
        assertEquals("张三", UserSession.getUser(mContext).name);
        assertEquals("1001", NimCloud.loginInfo.getAccount());
        assertEquals(mServer.findUser(1001).videoToken, NimCloud.loginInfo.getToken());
        assertEquals("1001", HHNIMAccount.getInstance().getCacheInfo(mContext).getAccount());
    }

    @Test
    public void unknownTokenAndImFailureEndInTheirMessages() throws Exception {
        // An unknown token ends in onError with that message and leaves both the session and the
        // IM client logged out.
        assertEquals("error:用户不存在或登录已失效", login("tok-x"));
        assertFalse(UserSession.isLogined(mContext));
        assertEquals(StatusCode.UNLOGIN, NimCloud.status);

        // failNext makes only the next IM login fail, with code 408. The SDK reports this with its
        // own message, and the IM status stays UNLOGIN.
        NimCloud.failNext("login", 408);
        assertEquals("error:呼叫超时", login("tok-a"));
        assertEquals(StatusCode.UNLOGIN, NimCloud.status);
    }

    @Test
    public void changedTokenLogsTheOldUserOut() throws Exception {
        assertEquals("", login("tok-a"));
        Result r = new Result();
        // The old session is torn down inside the login call, before the new user's request
        // completes. Right after the call, nobody is logged in and the cached IM account is gone.
        HHDoctor.login(mContext, "tok-b", r);
        assertFalse(UserSession.isLogined(mContext));
        assertEquals(StatusCode.UNLOGIN, NimCloud.status);
        assertNull(HHNIMAccount.getInstance().getCacheInfo(mContext));
        assertEquals("", await(r));
        assertEquals("1002", NimCloud.loginInfo.getAccount());
    }

    @Test
    public void refusedInputsEndInOnErrorAndLoginByIdWorks() throws Exception {
        Result r = new Result();
        // Null context, empty token and user id 0 are each refused before any request. onError is
        // called at once, so r.value is read without await, and the server records nothing.
        HHDoctor.login(null, "tok-a", r);
        assertEquals("error:context is null,error", r.value);
        HHDoctor.login(mContext, "", r);
        assertEquals("error:token is empty", r.value);
        HHDoctor.login(mContext, 0L, r);
        assertEquals("error:用户id错误,无法登录 id=0", r.value);
        assertTrue(mServer.requests.isEmpty());

        // A fresh Result, since the old one already holds an error and await would return that at
        // once.
        r = new Result();
        HHDoctor.login(mContext, 1002L, r);
        assertEquals("", await(r));
        assertEquals("李四", UserSession.getUser(mContext).name);
        assertEquals("1002", NimCloud.loginInfo.getAccount());
    }

    @Test
    public void logOutClearsSessionImAndCache() throws Exception {
        assertEquals("", login("tok-a"));
        // logOut takes effect at once: the session token, the IM status and the cached IM account
        // are all cleared as soon as it returns.
        HHDoctor.logOut(mContext);
        assertFalse(HHDoctor.isLogined(mContext));
        assertNull(UserSession.getToken(mContext));
        assertEquals(StatusCode.UNLOGIN, NimCloud.status);
        assertNull(HHNIMAccount.getInstance().getCacheInfo(mContext));
    }
}
