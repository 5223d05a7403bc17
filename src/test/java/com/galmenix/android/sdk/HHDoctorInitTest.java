/*
 * Checks HHDoctor.init under Robolectric: which options are copied into SdkSettings, when the IM
 * client recorded by NimCloud is set up, and whose login it uses. setUp logs out and resets
 * NimCloud so no test sees an earlier session. tearDown turns open-login mode off, clears its
 * listener, runs a plain init and release with product id 3001, and resets NimCloud again. One
 * test first logs in against a local SdkServer so that init finds a cached login.
 */
package com.galmenix.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.galmenix.android.sdk.config.HHSDKOptions;
import com.galmenix.android.sdk.config.NetConfig;
import com.galmenix.android.sdk.config.SdkSettings;
import com.galmenix.android.sdk.module.innovation.InnovationConfig;
import com.galmenix.android.sdk.module.innovation.listener.OpenLoginInfo;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.LoginInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.nim.NimCloud;
import stubs.sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class HHDoctorInitTest {
    private Context mContext;

    @Before
    public void setUp() {
        // The Robolectric application serves as the context for every SDK call here.
        mContext = RuntimeEnvironment.getApplication();
        HHDoctor.logOut(mContext);
        NimCloud.reset();
    }

    @After
    public void tearDown() {
        InnovationConfig.openLoginInfo = false;
        OpenLoginInfo.setListener(null);
        HHDoctor.init(mContext, new HHSDKOptions("3001"));
        HHDoctor.release(mContext);
        NimCloud.reset();
    }

    @Test
    public void noOptionsOrProductIdOnlyLogs() {
        // A null options object and an empty product id must both stop init before the IM client
        // is configured, so no options and no incoming observer are recorded.
        HHDoctor.init(mContext, null);
        HHDoctor.init(mContext, new HHSDKOptions(""));
        assertNull(NimCloud.options);
        assertTrue(NimCloud.incomingObservers.isEmpty());
    }

    @Test
    public void initCopiesOptionsAndStartsImWithTheCachedLogin() throws Exception {
        SdkServer server = new SdkServer().start();
        try {
            NetConfig.setServerHost(server.url());
            server.addUser("tok-a", 1001, "张三");
            HHDoctorLoginTest.Result r = new HHDoctorLoginTest.Result();
            HHDoctor.login(mContext, "tok-a", r);
            assertEquals("", HHDoctorLoginTest.await(r));
        } finally {
            server.stop();
        }
        NimCloud.reset(); // the app starts again: IM logged out, the SDK's cache kept

        // The asserts below check each of these options through the SdkSettings field init writes
        // it to; those field names differ from the option names.
        HHSDKOptions options = new HHSDKOptions("3002");
        options.videoDefaultFrontCamera = false;
        options.useSampleRate16K_HZ = true;
        options.enableCallErrorToast = false;
        options.enablePush = false;
        options.useCustomRingSound = true;
        options.isEnableCallbackWhenSound = true;
        options.isOpenEvaluation = false;
        HHDoctor.init(mContext, options);

        assertEquals("3002", SdkSettings.getSdkProductId());
        assertFalse(SdkSettings.defaultFrontCamera);
        assertTrue(SdkSettings.use16kSampleRate);
        assertFalse(SdkSettings.showErrorToast);
        assertFalse(SdkSettings.mixPushEnabled);
        assertTrue(SdkSettings.muteSound);
        assertFalse(SdkSettings.directIncoming);
        assertFalse(SdkSettings.showEvaluationOnHangUp);
        // With the login cached by the earlier session, init configures the IM client, logs it in
        // as account 1001 and registers one incoming observer.
        assertNotNull(NimCloud.options);
        assertEquals(StatusCode.LOGINED, NimCloud.status);
        assertEquals("1001", NimCloud.loginInfo.getAccount());
        assertEquals(1, NimCloud.incomingObservers.size());
    }

    @Test
    public void openLoginInfoTakesTheHostsLogin() {
        // In open-login mode, init asks the host app's listener for IM credentials and logs in
        // with them, although setUp left no SDK login.
        InnovationConfig.openLoginInfo = true;
        OpenLoginInfo.setListener(ctx -> new LoginInfo("host-7", "host-token"));
        HHDoctor.init(mContext, new HHSDKOptions("3001"));
        assertEquals("host-7", NimCloud.loginInfo.getAccount());
    }
}
