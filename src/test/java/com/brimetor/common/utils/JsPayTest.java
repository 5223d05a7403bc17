/*
 * Robolectric tests that drive the app's JsPay web bridge against a local stub server: setUp logs
 * a user in, opens the shop page through WebViewShopActivity.forward and takes the bridge object
 * the activity registered on its WebView. Each test calls bridge methods on a worker thread, then
 * checks toasts, started intents, requests counted by the server and the javascript: URL last
 * loaded back into the page. Installed packages, granted permissions and static test switches on
 * the payment and ad classes set up each case.
 */
package com.brimetor.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.brimetor.common.CommonAppConfig;
import com.brimetor.common.HtmlConfig;
import com.brimetor.common.activity.WebViewShopActivity;
import com.brimetor.common.bean.UserBean;
import com.brimetor.common.event.LoginInvalidEvent;
import com.brimetor.yunyi.wxapi.WXPayEntryActivity;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import stubs.appserver.AppServer;

/** Calls the JsPay that WebViewShopActivity registers, from another thread as the page's bridge does. */
@RunWith(RobolectricTestRunner.class)
public class JsPayTest {
    /**
     * Package names that install() registers to make Alipay or WeChat appear installed; share
     * intents are also expected to target WECHAT.
     */
    private static final String ALIPAY = "com.eg.android.AlipayGphone";
    private static final String WECHAT = "com.tencent.mm";
    private Application mApp;
    private AppServer mServer;
    private WebViewShopActivity mActivity;
    private WebView mWebView;
    private JsPay mJsPay;

    /**
     * Order matters: the server must run and HOST point at it before the activity starts, and the
     * login must exist because its mid, M88, appears in the share URLs asserted later.
     */
    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        mServer = new AppServer().start();
        CommonAppConfig.HOST = mServer.url();
        CommonAppConfig.HOST_SHOP = mServer.url() + "/shop";
        CommonAppConfig.getInstance().setLoginInfo("1", "t1", "13800000000", "M88", false);
        WebViewShopActivity.forward(mApp, CommonAppConfig.HOST_SHOP);
        // forward only records the intent in the shadow application; the activity is then built
        // from that same intent, so it sees the extras the app itself sets.
        Intent start = shadowOf(mApp).getNextStartedActivity();
        mActivity = Robolectric.buildActivity(WebViewShopActivity.class, start).setup().get();
        // The WebView is expected to be the first child of the content frame.
        mWebView = (WebView) ((ViewGroup) mActivity.findViewById(android.R.id.content)).getChildAt(0);
        // Null here would mean no bridge is registered under JS_NAME.
        mJsPay = (JsPay) shadowOf(mWebView).getJavascriptInterface(WebViewShopActivity.JS_NAME);
        assertNotNull(mJsPay);
    }

    /**
     * The PayTask and TTRewardVideoAd switches are static, so they are reset here, or a paid or
     * skipped state would carry into the next test.
     */
    @After
    public void tearDown() {
        PayTask.setTestPaid(false);
        TTRewardVideoAd.setTestSkipped(false);
        mServer.stop();
    }

    /**
     * Runs the call on its own thread, as a page's bridge call does, waits for it, then drains the
     * main looper so the toasts, dialogs and page calls it posted have run before asserting.
     */
    private void bridge(Runnable call) throws InterruptedException {
        Thread t = new Thread(call);
        t.start();
        t.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 200 times, 25 ms apart, about 5 s in all, running main-thread work each round;
     * used where a result comes after a server round trip. Fails if the condition never holds.
     */
    private void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Only the newest toast is seen, so each assertion checks what the last call showed.
     */
    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Results reach the page as javascript: URLs loaded into the WebView; this returns the latest.
     */
    private String lastUrl() {
        return shadowOf(mWebView).getLastLoadedUrl();
    }

    /**
     * Adds the package to the shadow package manager; metaData lets a test add the entry the
     * WeChat SDK reads.
     */
    private void install(String pkg, Bundle metaData) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.metaData = metaData;
        shadowOf(mApp.getPackageManager()).installPackage(info);
    }

    /**
     * Removes the intent from the queue, so each call returns the next one;
     * peekNextStartedActivity looks without removing.
     */
    private Intent nextStarted() {
        return shadowOf(mApp).getNextStartedActivity();
    }

    /**
     * Drains the looper so the dialog fragment has been added, clicks the given list item of the
     * AlertDialog found by tag, then drains again to run the click's effects.
     */
    private void choose(String tag, int item) {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment f = (DialogFragment) mActivity.getSupportFragmentManager().findFragmentByTag(tag);
        ListView list = ((AlertDialog) f.getDialog()).getListView();
        list.performItemClick(list.getAdapter().getView(item, null, list), item, item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * listFiles gives null until the folder exists; the empty array keeps length checks at 0 then.
     */
    private File[] gallery() {
        File[] files = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                mApp.getString(com.brimetor.common.R.string.app_name)).listFiles();
        return files == null ? new File[0] : files;
    }

    /**
     * A 16x16 PNG on disk, passed as a file: URI, so image loading needs no network.
     */
    private String imageUrl() throws Exception {
        File png = File.createTempFile("img", ".png");
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", png);
        return png.toURI().toString();
    }

    /**
     * Without Alipay installed the call stops at a toast before reaching the server; once
     * installed, the order is sent and the unpaid test PayTask reports code 6001; with setTestPaid
     * the page receives aliPayReturn with the order number and 9000.
     */
    @Test
    public void aliPayWithOrder_asksServerConfigAndReportsPaidOrUnpaid() throws Exception {
        bridge(() -> mJsPay.aliPay("sn1", "{\"total_amount\":\"0.01\",\"subject\":\"金币\"}"));
        assertEquals("未安装支付宝", toast());
        // Zero server calls shows the install check comes first.
        assertEquals(0, mServer.calls("User.getBalance"));

        install(ALIPAY, null);
        bridge(() -> mJsPay.aliPay("sn1", "{\"total_amount\":\"0.01\",\"subject\":\"金币\"}"));
        // The failure toast appears only after the server round trip, hence waitFor.
        waitFor(() -> "支付失败：6001".equals(toast()));
        assertEquals(1, mServer.calls("User.getBalance"));

        PayTask.setTestPaid(true);
        // A plain subject instead of JSON is also accepted as the order body.
        bridge(() -> mJsPay.aliPay("sn2", "金币"));
        waitFor(() -> "支付成功".equals(toast()));
        assertEquals("javascript:aliPayReturn('sn2','9000','支付成功')", lastUrl());
    }

    public static class LoginInvalidCounter {
        int count;

        @Subscribe
        public void onEvent(LoginInvalidEvent e) {
            count++;
        }
    }

    /**
     * A server envelope with code 700 raises one login-invalid event, a truncated envelope shows
     * the parameter error toast, and code 0 with a signed order string in info pays through
     * PayTask.
     */
    @Test
    public void aliPayEnvelope_loginInvalidBadJsonAndSignedOrder() throws Exception {
        LoginInvalidCounter counter = new LoginInvalidCounter();
        EventBus.getDefault().register(counter);
        // Unregistered in finally so the default bus does not keep the counter for other tests.
        try {
            bridge(() -> mJsPay.aliPay("{\"ret\":200,\"msg\":\"\",\"data\":{\"code\":700,\"info\":[]}}"));
            // Asserted without waitFor, so the event must be posted by the time the call and the
            // main looper have finished.
            assertEquals(1, counter.count);
        } finally {
            EventBus.getDefault().unregister(counter);
        }
        bridge(() -> mJsPay.aliPay("{\"ret\":200,"));
        assertEquals("参数错误", toast());

        PayTask.setTestPaid(true);
        bridge(() -> mJsPay.aliPay("{\"ret\":200,\"msg\":\"\",\"data\":{\"code\":0,\"info\":[\"app_id=1&sign=x\"]}}"));
        waitFor(() -> "支付成功".equals(toast()));
    }

    /**
     * Covers both entry points: an envelope carrying a ready pay request, and an order number the
     * app sends to the server.
     */
    @Test
    public void wechatPay_envelopeAndOrderNumberReachWeChatAndItsAnswerReachesThePage() throws Exception {
        // Request template whose sign String.format fills in: empty for an unsigned request, S for
        // a full one.
        String req = "{\"appid\":\"wx1\",\"partnerid\":\"p\",\"prepayid\":\"pre1\",\"package\":\"Sign=WXPay\","
                + "\"noncestr\":\"n\",\"timestamp\":\"1\",\"sign\":\"%s\"}";
        String envelope = "{\"ret\":200,\"msg\":\"\",\"data\":{\"code\":0,\"info\":[%s]}}";
        // toJSONString of a String yields a quoted, escaped JSON string, so info holds the request
        // as a string element, not an object.
        String empty = String.format(envelope, com.alibaba.fastjson.JSON.toJSONString(String.format(req, "")));
        String full = String.format(envelope, com.alibaba.fastjson.JSON.toJSONString(String.format(req, "S")));
        // Before WeChat is installed, an unsigned request, a signed one and an order number each
        // end in a different toast.
        bridge(() -> mJsPay.wechatPay(empty));
        assertEquals("微信支付未接入", toast());
        bridge(() -> mJsPay.wechatPay(full));
        assertEquals("充值失败，微信支付未初始化", toast());
        bridge(() -> mJsPay.wechatPay("sn3", ""));
        assertEquals("未安装微信", toast());

        // WeChat without its pay entry refuses the request
        install(WECHAT, null);
        bridge(() -> mJsPay.wechatPay("sn3", ""));
        waitFor(() -> "充值失败".equals(toast()));
        // One order request reached the server before WeChat refused.
        assertEquals(1, mServer.calls("Charge.getWxOrder"));

        Bundle meta = new Bundle();
        // With this meta key naming a pay entry class, the signed request is launched as an
        // activity intent whose extras carry the prepay id from the envelope.
        meta.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayUI");
        install(WECHAT, meta);
        bridge(() -> mJsPay.wechatPay(full));
        Intent sent = nextStarted();
        assertEquals("pre1", sent.getStringExtra("_wxapi_payreq_prepayid"));

        bridge(() -> mJsPay.wechatPay("sn4", ""));
        // The order-number route waits for the server's order, so the launch is polled with peek,
        // which leaves the intent for nextStarted.
        waitFor(() -> shadowOf(mApp).peekNextStartedActivity() != null);
        sent = nextStarted();
        assertEquals(WECHAT, sent.getComponent().getPackageName());
        // This prepay id comes from the stub server's order and starts with wx.
        assertTrue(sent.getStringExtra("_wxapi_payreq_prepayid").startsWith("wx"));

        // WeChat answers through the app's WXPayEntryActivity
        PayResp resp = new PayResp();
        // errCode 0 is success; toBundle writes the response fields that the entry activity reads
        // back.
        resp.errCode = 0;
        Bundle answer = new Bundle();
        resp.toBundle(answer);
        answer.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = mApp.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.content = "weixin://sendresp";
        args.bundle = answer;
        MMessageActV2.send(mApp, args);
        // send records a start of WXPayEntryActivity; building the activity from that intent runs
        // its handling of the answer.
        Robolectric.buildActivity(WXPayEntryActivity.class, nextStarted()).create();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("微信支付成功", toast());
        // The callback names sn4, the order of the last wechatPay call, so the order number is
        // kept until WeChat answers.
        assertEquals("javascript:wechatPayReturn('sn4','9000','支付成功')", lastUrl());
    }

    @Test
    public void hcAliPayAndAlipayUrl_openAlipayOutsideTheApp() throws Exception {
        install(ALIPAY, null);
        bridge(() -> mJsPay.hcAliPay("https://qr.alipay.com/abc"));
        Intent out = nextStarted();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("https://qr.alipay.com/abc", out.getDataString());

        bridge(() -> mJsPay.alipayUrl("intent://platformapi/startapp?appId=1#Intent;scheme=alipays;package=" + ALIPAY + ";end"));
        out = nextStarted();
        assertEquals("alipays", out.getScheme());
        assertEquals(ALIPAY, out.getPackage());
        assertTrue(out.hasCategory(Intent.CATEGORY_BROWSABLE));
    }

    /**
     * shareStatus picks the route: weChat sends straight to the WeChat package, moreShare opens
     * the share panel, where item 1 targets QQ. Both texts join the relative shareUrl to HOST_SHOP
     * and append the user's mid.
     */
    @Test
    public void htmlShare_directToAppOrThroughThePanel() throws Exception {
        String json = "{\"shareStatus\":\"%s\",\"shareTitle\":\"T\",\"shareContent\":\"C\",\"shareUrl\":\"goods?id=3\"}";
        bridge(() -> mJsPay.htmlShare(String.format(json, "weChat")));
        Intent share = nextStarted();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(WECHAT, share.getPackage());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(CommonAppConfig.HOST_SHOP + "/goods?id=3&mid=M88"));

        bridge(() -> mJsPay.htmlShare(String.format(json, "moreShare")));
        choose("CommonShareDialogFragment", 1);
        share = nextStarted();
        assertEquals("com.tencent.mobileqq", share.getPackage());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("/goods?id=3&mid=M88"));
    }

    /**
     * The first call only asks for storage, with request code 400. With storage granted, dialog
     * item 1 saves the image to the app's Pictures folder; item 0 leads to the share panel, whose
     * item 0 shares to WeChat with a link ending in SHARE_ID and the mid. htmlAlbum saves codeImg
     * as a second file.
     */
    @Test
    public void imageShareAndAlbum_askStorageThenSaveOrShare() throws Exception {
        String url = imageUrl();
        bridge(() -> mJsPay.imageShare(url));
        assertEquals(400, shadowOf(mActivity).getLastRequestedPermission().requestCode);

        shadowOf(mApp).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        bridge(() -> mJsPay.imageShare(url));
        choose("CommonDialogFragment", 1);
        // The file may appear after the call returns, so the folder is polled.
        waitFor(() -> gallery().length == 1);
        assertEquals("图片已保存到相册", toast());

        UserBean user = new UserBean();
        user.setAvatar(mServer.url() + "/avatar/1.png");
        CommonAppConfig.getInstance().setUserBean(user);
        bridge(() -> mJsPay.imageShare(url));
        choose("CommonDialogFragment", 0);
        choose("CommonShareDialogFragment", 0);
        Intent share = nextStarted();
        assertEquals(WECHAT, share.getPackage());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(HtmlConfig.SHARE_ID + "M88"));

        bridge(() -> mJsPay.htmlAlbum("{\"codeImg\":\"" + url + "\"}"));
        waitFor(() -> gallery().length == 2);
    }

    /**
     * Each call plays a reward ad, and the page function of the same name is called when it
     * closes; with setTestSkipped the ad closes without reward and the page is not called, so the
     * last URL stays getSign.
     */
    @Test
    public void openBoxAndGetSign_callThePageWhenTheWatchedAdCloses() throws Exception {
        bridge(() -> mJsPay.openBox());
        assertEquals("javascript:openBox()", lastUrl());
        bridge(() -> mJsPay.getSign());
        assertEquals("javascript:getSign()", lastUrl());

        // a skipped ad earns nothing
        TTRewardVideoAd.setTestSkipped(true);
        bridge(() -> mJsPay.openBox());
        assertEquals("javascript:getSign()", lastUrl());
    }

    /**
     * htmlProgress opens another WebViewShopActivity on INVITATION_PROGRESS; htmlFriend without
     * READ_CONTACTS only shows a toast, and with it opens the contacts list.
     */
    @Test
    public void htmlProgressAndFriend_openProgressPageAndContacts() throws Exception {
        bridge(() -> mJsPay.htmlProgress());
        Intent progress = nextStarted();
        assertEquals(WebViewShopActivity.class.getName(), progress.getComponent().getClassName());
        assertEquals(HtmlConfig.INVITATION_PROGRESS, progress.getStringExtra("url"));

        bridge(() -> mJsPay.htmlFriend());
        assertEquals("请检查通讯录权限", toast());
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_CONTACTS);
        bridge(() -> mJsPay.htmlFriend());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, nextStarted().getData());
    }
}
