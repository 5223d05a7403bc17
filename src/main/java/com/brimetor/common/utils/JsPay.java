/*
 * A JavaScript bridge for a WebView: page scripts call the annotated methods to start Alipay or
 * WeChat payments, play reward video ads, share pages, save images and open other screens. Results
 * go back to the page by loading "javascript:" URLs on the WebView, such as aliPayReturn,
 * wechatPayReturn, openBox and getSign. Blocking work (the Alipay PayTask and bitmap downloads)
 * runs on new threads and hands its result to a Handler. The fields mysn, mPayInfo, bitmap and
 * rewardType carry state from a bridge call to its later callback, so each new call replaces the
 * values of the one before. Client-signed payments first fetch their payment configuration with
 * CommonHttpUtil.getBalance.
 */
package com.brimetor.common.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.brimetor.common.CommonAppConfig;
import com.brimetor.common.HtmlConfig;
import com.brimetor.common.R;
import com.brimetor.common.TTAdManagerHolder;
import com.brimetor.common.activity.WebViewShopActivity;
import com.brimetor.common.bean.HtmlShareBean;
import com.brimetor.common.dialog.CommonDialogFragment;
import com.brimetor.common.dialog.CommonShareDialogFragment;
import com.brimetor.common.event.LoginInvalidEvent;
import com.brimetor.common.http.CommonHttpUtil;
import com.brimetor.common.http.Data;
import com.brimetor.common.http.HttpCallback;
import com.brimetor.common.http.JsonBean;
import com.brimetor.common.mob.MobShareUtil;
import com.brimetor.common.mob.ShareData;
import com.brimetor.common.pay.PayCallback;
import com.brimetor.common.pay.ali.OrderInfoUtil2_0;
import com.brimetor.common.pay.ali.PayResult;
import com.brimetor.common.pay.wx.WxApiWrapper;
import com.brimetor.common.pay.wx.WxPayBuilder;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.jsoup.Jsoup;
import org.jsoup.select.Elements;

/**
 * Holds one WebView, its Context, Activity and FragmentManager; every page callback is sent to
 * that WebView.
 */
public class JsPay {

    /**
     * mPartner, mSellerId, mPrivateKey and mWxAppID are filled from the getBalance response in
     * loadData or wxloadData, just before each payment.
     */
    private String mPartner;
    private String mSellerId;
    private WebView mWebView;
    private Context context;
    private String mWxAppID;
    private Activity activity;
    private String mPrivateKey;
    /**
     * Used to show the share and choice dialogs, so it must belong to the hosting activity.
     */
    FragmentManager mFragmentManager;
    /**
     * The signed order string that invokeAliPay2_0 hands to PayTask.payV2. It is set either by
     * loadData (signed on the client) or by aliPay(String) (already signed in the server reply).
     */
    private String mPayInfo;
    protected ProcessResultUtil mProcessResultUtil;
    /**
     * Created lazily on the first reward ad request and reused for later requests.
     */
    private TTAdNative mTTAdNative;
    private TTRewardVideoAd mttRewardVideoAd;
    //激励视频的奖励类型
    private int rewardType;
    private final int REWARD_BOX = 1;
    private final int REWARD_SIGN = 2;
    /**
     * The Message.what that invokeAliPay2_0 sends and mAliHandler matches.
     */
    private static final int SDK_PAY_FLAG = 2;
    //需要申请的权限
    public static String[] permissionsREAD = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE//读写权限
    };
    /**
     * Given to WxPayBuilder in wxloadData. On success it tells the page the result with mysn and
     * status 9000. onFailed is empty, so the page gets no call when a payment fails.
     */
    PayCallback mPayCallback = new PayCallback() {
        @Override
        public void onSuccess() {
            ToastUtil.show("微信支付成功");
            // loadUrl is posted to the WebView so it runs on the WebView's thread, whatever thread
            // the pay callback arrives on.
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl("javascript:wechatPayReturn('"+mysn+"','9000','支付成功')");

                }
            });

        }

        @Override
        public void onFailed() {

        }
    };
    /**
     * Order serial stored by aliPay(order, param) and wechatPay(sn, param), then echoed back to
     * the page in the success callbacks.
     */
    private String mysn;
    /**
     * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
     * constructs JsPay. invokeAliPay2_0 relies on this to get the pay result back from its worker
     * thread.
     */
    private Handler mAliHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the Map returned by payV2 in invokeAliPay2_0.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();

                    // Only status "9000" counts as success and calls aliPayReturn on the page. Any
                    // other status is only shown in a toast, with the status appended.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastUtil.show(activity.getString(R.string.pay_success));
                        mWebView.post(new Runnable() {
                            @Override
                            public void run() {
                                mWebView.loadUrl("javascript:aliPayReturn('"+mysn+"','9000','支付成功')");

                            }
                        });
                    } else {
                        ToastUtil.show(activity.getString(R.string.pay_failed) + resultStatus);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * The context must be an Activity when reward ads are used, because loadRewardVideoAd casts
     * it.
     */
    public JsPay(WebView webView, Context context, Activity activity, FragmentManager fragmentManager) {
        mWebView = webView;
        this.context = context;
        this.activity = activity;
        this.mFragmentManager=fragmentManager;
    }


    /**
     * Created on first share and reused for all later shares from this bridge.
     */
    private MobShareUtil mMobShareUtil;

    /**
     * Written by the download threads in htmlAlbum and openShareAndImage, then read by mhandler
     * after message 1 arrives.
     */
    Bitmap bitmap = null;
    /**
     * what == 1 means a download thread has finished. A null bitmap (a failed download) is
     * skipped, so nothing is saved.
     */
    private Handler mhandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                L.e("BitmapUtil2");
                if (bitmap != null) {
                    L.e("BitmapUtil3");
                    ViewToImgUtil.saveBitmapToSdCardActivity(context, bitmap);
                }
            }
        }

    };

    /**
     * Records the box reward type before the ad plays. The page gets javascript:openBox() only
     * after a verified reward and the ad closing.
     */
    @JavascriptInterface
    public void openBox() {
        rewardType = REWARD_BOX;
        startRewardVideoAd();
    }

    @JavascriptInterface
    public void getSign() {
        rewardType = REWARD_SIGN;
        startRewardVideoAd();
    }

    /**
     * The first call gets the shared ad manager, asks for its permissions and creates mTTAdNative.
     * Later calls reuse it and go straight to loading an ad.
     */
    private void startRewardVideoAd() {
        if (mTTAdNative == null) {
            TTAdManager ttAdManager = TTAdManagerHolder.get();
            TTAdManagerHolder.get().requestPermissionIfNecessary(context);
            mTTAdNative = ttAdManager.createAdNative(context);
        }
        // Orientation 1 is passed through to AdSlot.setOrientation.
        loadRewardVideoAd(CommonAppConfig.AD_REWARD_VERTICAL, 1);
    }

    /**
     * Builds a slot using the code id CommonAppConfig.AD_REWARD_VERTICAL, reward name 金币 with
     * amount 3, and the given orientation. It loads the ad asynchronously and shows it as soon as
     * it loads.
     */
    private void loadRewardVideoAd(String codeId, int orientation) {
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(CommonAppConfig.AD_REWARD_VERTICAL)
                .setSupportDeepLink(true)
                .setRewardName("金币")
                .setRewardAmount(3)
                .setExpressViewAcceptedSize(500.0F, 500.0F)
                .setUserID("user123")
                .setMediaExtra("media_extra")
                .setOrientation(orientation)
                .build();
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                // A load error only shows the SDK message, and rewardType stays set for the next
                // attempt.
                ToastUtil.show(message);
            }

            @Override
            public void onRewardVideoCached() {

            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                mttRewardVideoAd = ad;
                if (mttRewardVideoAd != null) {
                    // Casts context to Activity, so a non-Activity context throws
                    // ClassCastException here.
                    mttRewardVideoAd.showRewardVideoAd((Activity) context,
                            TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_test");
                    mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                        // Starts false and is set only by onRewardVerify. If the ad closes before
                        // a verified reward, onAdClose does nothing.
                        private boolean mRewardVerify;

                        @Override
                        public void onAdShow() {

                        }

                        @Override
                        public void onAdVideoBarClick() {

                        }

                        @Override
                        public void onAdClose() {
                            //看完广告获得奖励的，关闭后通知页面发放奖励
                            if (!mRewardVerify) {
                                return;
                            }
                            // Any rewardType other than REWARD_BOX, including the initial 0, makes
                            // the page get getSign().
                            if (rewardType == REWARD_BOX) {
                                mWebView.loadUrl("javascript:openBox()");
                            } else {
                                mWebView.loadUrl("javascript:getSign()");
                            }
                        }

                        @Override
                        public void onVideoComplete() {

                        }

                        @Override
                        public void onVideoError() {

                        }

                        @Override
                        public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                            // Holds the SDK's verdict, which onAdClose checks later.
                            mRewardVerify = rewardVerify;

                        }

                        @Override
                        public void onSkippedVideo() {

                        }
                    });
                } else {
                    ToastUtil.show("请先加载广告");
                }
            }
        });
    }

    @JavascriptInterface
    public void htmlProgress() {
        //邀请奖金进度
        RouteUtil.forwardInvitationProgressActivity();

    }

    /**
     * Expects JSON with a "codeImg" image URL. It stops silently when
     * ViewToImgUtil.verifyStoragePermissions returns false. Otherwise it downloads on a new thread
     * and sends message 1 so mhandler saves the bitmap.
     */
    @JavascriptInterface
    public void htmlAlbum(String htmlParam) {
     String imgUrl= JSON.parseObject(htmlParam).getString("codeImg");
        if (!ViewToImgUtil.verifyStoragePermissions(context)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                bitmap = BitmapUtil.getInstance().getBitmap(imgUrl);
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = "share";
                mhandler.sendMessage(msg);
            }
        }).start();

    }

    /**
     * Parses the page JSON into HtmlShareBean and shares it; the raw parameter is logged first.
     */
    @JavascriptInterface
    public void htmlShare(String htmlParam) {
        Log.e("JsPay",htmlParam);
        HtmlShareBean htmlShareBean = JSON.parseObject(htmlParam,HtmlShareBean.class);
        shareThirdUrl(htmlShareBean);

    }

    /**
     * 打开第三方分享
     */
    private void shareThirdUrl(HtmlShareBean htmlShareBean) {
        String shareType;
        if (htmlShareBean.getShareStatus().equals("weChat")) {
            shareType = "wx";
        }
        else if (htmlShareBean.getShareStatus().equals("qq")) {
            shareType = "qq";
        } else if (htmlShareBean.getShareStatus().equals("moreShare")) {
            openMobShareWindow(htmlShareBean);
            return;
        } else {
            shareType = "";
        }
        ShareData data = new ShareData();
        data.setTitle(htmlShareBean.getShareTitle());
        data.setDes(htmlShareBean.getShareContent());
        // The share URL is appended after "/" and followed by "&mid=", so it should already carry
        // a query. For example, "goods?id=5" gives HOST_SHOP/goods?id=5&mid=<member id>.
        String webUrl = CommonAppConfig.HOST_SHOP + "/" + htmlShareBean.getShareUrl() + "&mid=" + CommonAppConfig.getInstance().getmMid();
        data.setWebUrl(webUrl);
        // The image URL is set to the same web page URL.
        data.setImgUrl(webUrl);
        if (mMobShareUtil == null) {
            mMobShareUtil = new MobShareUtil();
        }
        mMobShareUtil.execute(shareType, data, null);
    }
    //当前页面，点击更多分享
    private void openMobShareWindow(HtmlShareBean htmlShareBean) {
        CommonShareDialogFragment fragment = new CommonShareDialogFragment();
        fragment.setActionListener(new CommonShareDialogFragment.ActionListener() {
            @Override
            public void onItemClick(String type) {
                ShareData data = new ShareData();
                data.setTitle(htmlShareBean.getShareTitle());
                data.setDes(htmlShareBean.getShareContent());
                String webUrl = CommonAppConfig.HOST_SHOP + "/" + htmlShareBean.getShareUrl() + "&mid=" + CommonAppConfig.getInstance().getmMid();
                data.setWebUrl(webUrl);
                data.setImgUrl(webUrl);
                if (mMobShareUtil == null) {
                    mMobShareUtil = new MobShareUtil();
                }
                mMobShareUtil.execute(type, data, null);
            }
        });
        fragment.show(mFragmentManager, "CommonShareDialogFragment");
    }

    @JavascriptInterface
    public void htmlFriend() {
        // Opens the contact book list only if ViewToImgUtil.verifyReadContactsPermissions passes;
        // otherwise it asks the user to check the permission.
        if(ViewToImgUtil.verifyReadContactsPermissions(context)) {

            RouteUtil.forwardBookList();
        }else {
            ToastUtil.show("请检查通讯录权限");
        }

    }

    /**
     * If the Alipay app is installed, the raw parameter goes to WebViewShopActivity.jumpOutWeb; no
     * order is built here.
     */
    @JavascriptInterface
    public void hcAliPay(String param) {

        if (!CommonAppConfig.isAppExist("com.eg.android.AlipayGphone")) {
            ToastUtil.show(R.string.coin_ali_not_install);
            return;
        }

        WebViewShopActivity.jumpOutWeb(context, param);

    }



    /**
     * The client-signed Alipay flow. It stores the order as mysn so mAliHandler can echo it,
     * checks that Alipay is installed, and then loadData fetches the keys and signs the order.
     */
    @JavascriptInterface
    public void aliPay(String order, String param) {

        mysn = order;
        L.e("asdjksaj:", param + "aliPay: " + order);
        if (!CommonAppConfig.isAppExist("com.eg.android.AlipayGphone")) {
            ToastUtil.show(R.string.coin_ali_not_install);
            return;
        }

        loadData(order, param);
    }

    /**
     * Shows the raw href in a toast, then opens it as an intent: URI in whatever app matches.
     */
    @JavascriptInterface
    public void alipayUrl(String href) {

        ToastUtil.show(href);

        Log.d("asdjksaj:", "aliPay: " + href);
        if (!CommonAppConfig.isAppExist("com.eg.android.AlipayGphone")) {
            ToastUtil.show(R.string.coin_ali_not_install);
            return;
        }
        try {

            // 解析生成新的URI文件
            Intent intent = Intent.parseUri(href, Intent.URI_INTENT_SCHEME);
            // 重点：对intent 属性赋值(一定要加)
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            // 重点：对intent 属性赋值(一定要加)
            intent.setComponent(null);
            // The selector is cleared as well as the component, so the parsed URI cannot name its
            // target through either one; resolution then goes only through the BROWSABLE filter.
            intent.setSelector(null);
            context.startActivity(intent);
            L.e("alipay", "start intent = " + intent.toString());
        } catch (Exception e) {
            e.printStackTrace();
            L.e("alipay", "error " + e.getMessage());
        }

    }
    /**
     * lacksPermissions returns false only when every permission in permissionsREAD is granted;
     * then the save/share choice dialog opens. Otherwise it requests the permissions and returns.
     * Nothing retries, so the page must call again after the user grants them.
     */
    @JavascriptInterface
    public void imageShare( String shareUrl) {
        Log.d("asdjksaj:", "shareUrl11: " + shareUrl);

        //验证权限
        if (!lacksPermissions(context)) {
            openShareAndImage(shareUrl);
        } else {
            //动态申请权限
            ToastUtil.show("未获取读写权限");
            ActivityCompat.requestPermissions(activity, permissionsREAD, 400);
        }

    }


    /**
     * The app-side WeChat flow. It stores sn as mysn for wechatPayReturn, checks that WeChat is
     * installed, and wxloadData gets the app id and starts the H5 payment.
     */
    @JavascriptInterface
    public void wechatPay(String sn,String param) {
        mysn=sn;
        Log.d("asdjksaj:", "wechatPay: " + sn);


        if (!CommonAppConfig.isAppExist("com.tencent.mm")) {
            ToastUtil.show(R.string.coin_wx_not_install);
            return;
        }
        wxloadData(sn);
    }

    /**
     * The server-prepared WeChat flow. The page passes the whole server reply. Only ret 200, data
     * code 0 and a non-empty info array reach payment, where info[0] is a JSON string holding the
     * seven PayReq fields.
     */
    @JavascriptInterface
    public void wechatPay(String jsWxPayParams) {

        if (TextUtils.isEmpty(jsWxPayParams)) {
            return;
        }
        L.e("jsPayParam", jsWxPayParams);
        try {
            JsonBean bean = JSON.parseObject(jsWxPayParams, JsonBean.class);
            if (bean != null) {
                if (200 == bean.getRet()) {
                    Data data = bean.getData();
                    if (data != null) {
                        // Code 700 posts LoginInvalidEvent for subscribers to handle, and no
                        // payment is attempted.
                        if (700 == data.getCode()) {
                            EventBus.getDefault().post(new LoginInvalidEvent());
                        } else {
                            if (data.getCode() == 0) {
                                if (data.getInfo().length > 0) {

                                    JSONObject obj = JSON.parseObject(data.getInfo()[0]);
                                    L.e("WX_H5_Pay", "WX_H5_Pay"+obj);

                                    String appid=obj.getString("appid");
                                    String partnerid=obj.getString("partnerid");
                                    String prepayid=obj.getString("prepayid");
                                    String packagestr=obj.getString("package");
                                    String noncestr=obj.getString("noncestr");
                                    String timestamp=obj.getString("timestamp");
                                    String sign=obj.getString("sign");



                                    // Every one of the seven fields must be non-empty. If even one
                                    // is empty (for example an empty "sign"), it shows 微信支付未接入 and
                                    // does not call the WeChat API.
                                    if (TextUtils.isEmpty(partnerid) || TextUtils.isEmpty(prepayid)
                                            ||TextUtils.isEmpty(appid)||TextUtils.isEmpty(packagestr)
                                            ||TextUtils.isEmpty(noncestr)||TextUtils.isEmpty(timestamp)
                                            ||TextUtils.isEmpty(sign)) {

                                        ToastUtil.show("微信支付未接入");
                                        return;
                                    }

                                    PayReq req = new PayReq();
                                    req.appId = appid;
                                    req.partnerId = partnerid;
                                    req.prepayId = prepayid;
                                    req.packageValue = packagestr;
                                    req.nonceStr = noncestr;
                                    req.timeStamp = timestamp;
                                    req.sign = sign;
                                    IWXAPI wxApi = WxApiWrapper.getInstance().getWxApi();
                                    // The wrapper may not hold an IWXAPI yet; in that case payment
                                    // stops with a failure toast.
                                    if (wxApi == null) {
                                        ToastUtil.show(R.string.coin_charge_failed1);
                                        return;
                                    }
                                    // sendReq returns false when the request cannot be handed to
                                    // WeChat; the final result arrives elsewhere, not here.
                                    boolean result = wxApi.sendReq(req);
                                    if (!result) {
                                        ToastUtil.show(R.string.coin_charge_failed);
                                    }
                                }

                            }
                        }
                    } else {
                        L.e("200服务器返回值异常--->ret: " + bean.getRet() + " msg: " + bean.getMsg());
                    }

                } else {
                    L.e("服务器返回值异常--->ret: " + bean.getRet() + " msg: " + bean.getMsg());
                }
            } else {
                L.e("服务器返回值异常--->bean = null");
            }
        } catch (Exception e) {
            L.e("jsPay", e.getMessage());
            ToastUtil.show("参数错误");
        }

    }


    /**
     * Same reply envelope as wechatPay(String), but info[0] is the complete signed Alipay order
     * string. It is stored in mPayInfo and paid straight away, without the getBalance step. Code
     * 700 again signals an expired login.
     */
    @JavascriptInterface
    public void aliPay(String jsAliPayParams) {
        if (TextUtils.isEmpty(jsAliPayParams)) {
            return;
        }
        try {
            JsonBean bean = JSON.parseObject(jsAliPayParams, JsonBean.class);
            if (bean != null) {
                if (200 == bean.getRet()) {
                    Data data = bean.getData();
                    if (data != null) {
                        if (700 == data.getCode()) {
                            EventBus.getDefault().post(new LoginInvalidEvent());
                        } else {
                            if (data.getCode() == 0) {
                                if (data.getInfo().length > 0) {
                                    mPayInfo = data.getInfo()[0];
                                    invokeAliPay2_0();
                                }

                            }
                        }
                    } else {
                        L.e("200服务器返回值异常--->ret: " + bean.getRet() + " msg: " + bean.getMsg());
                    }

                } else {
                    L.e("服务器返回值异常--->ret: " + bean.getRet() + " msg: " + bean.getMsg());
                }
            } else {
                L.e("服务器返回值异常--->bean = null");
            }
        } catch (Exception e) {
            ToastUtil.show("参数错误");
        }
    }

    /**
     * Returns the UTF-8 form-encoded value; for example, "a b&c" becomes "a+b%26c". If encoding
     * fails, the input comes back unchanged.
     */
    private String urlEncode(String sn) {
        String result = sn;
        try {
            result = URLEncoder.encode(result, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 支付宝支付业务
     */
    private void invokeAliPay2_0() {

        new Thread(new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                Map<String, String> result = alipay.payV2(mPayInfo, true);
                Log.i("msp", result.toString());

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mAliHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Fetches the Alipay partner, seller id and private key from the getBalance response. It
     * builds the order parameter map from the partner, order and param, signs it, and pays with
     * the string "orderParam&sign". Any non-zero code ends the flow without feedback.
     */
    private void loadData(String order, String param) {
        CommonHttpUtil.getBalance(new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                if (code == 0) {
                    // The reply must carry at least one info entry, and it must be JSON.
                    JSONObject obj = JSON.parseObject(info[0]);
                    mPartner = obj.getString("aliapp_partner");
                    mSellerId = obj.getString("aliapp_seller_id");
                    mPrivateKey = obj.getString("aliapp_key_android");
                    mWxAppID = obj.getString("wx_appid");
                    // The same flag goes to both buildOrderParamMap and getSign, so the declared
                    // signature type matches the one used to sign.
                    boolean rsa2 = true;
                    Map<String, String> params = OrderInfoUtil2_0.buildOrderParamMap(mPartner, order, param, rsa2);
                    String orderParam = OrderInfoUtil2_0.buildOrderParam(params);
                    String sign = OrderInfoUtil2_0.getSign(params, mPrivateKey, rsa2);
                    mPayInfo = orderParam + "&" + sign;
                    L.e("支付宝订单信息----->" + mPayInfo);
                    invokeAliPay2_0();

                }
            }
        });
    }

    /**
     * Only wx_appid is used from the reply. It configures WxPayBuilder with mPayCallback and
     * starts the H5 payment for sn; a non-zero code stops silently.
     */
    private void wxloadData(String sn) {
        CommonHttpUtil.getBalance(new HttpCallback() {
            @Override
            public void onSuccess(int code, String msg, String[] info) {
                if (code == 0) {
                    JSONObject obj = JSON.parseObject(info[0]);
                    mWxAppID = obj.getString("wx_appid");
                    WxPayBuilder wxPayBuilder = new WxPayBuilder(context, mWxAppID);
                    wxPayBuilder.setPayCallback(mPayCallback);
                    wxPayBuilder.wx_H5_Pay(sn);
                }
            }
        });
    }

    /**
     * Shares a link made of HtmlConfig.SHARE_ID followed by the member id, using the current
     * user's avatar as the image and fixed title and description, on the platform chosen in the
     * dialog.
     */
    private void openShareImage() {
        CommonShareDialogFragment fragment = new CommonShareDialogFragment();
        fragment.setActionListener(new CommonShareDialogFragment.ActionListener() {
            @Override
            public void onItemClick(String type) {
                String  webUrl= HtmlConfig.SHARE_ID + CommonAppConfig.getInstance().getmMid();
                L.e("asdjksaj:","webUrl: " + webUrl);
                    ShareData data = new ShareData();
                    data.setTitle("蚂蚁云医短视频");
                    data.setDes("蚂蚁云医短视频");
                    data.setImgUrl(CommonAppConfig.getInstance().getUserBean().getAvatar());
                    L.e("asdjksaj:","webUrl: " + webUrl);
                    data.setWebUrl(webUrl);
                    if (mMobShareUtil == null) {
                        mMobShareUtil = new MobShareUtil();
                    }
                    mMobShareUtil.execute(type, data, null);
                }

        });
        fragment.show(mFragmentManager, "CommonShareDialogFragment");
    }

    /**
     * Jsoup.connect().get() does network I/O on the calling thread. Any failure (I/O, a page with
     * no head or title, or running on the main thread) returns "".
     */
    public static String getWebTitle(String url) {
        try {
            org.jsoup.nodes.Document doc = Jsoup.connect(url).get();
            Elements titlelinks = doc.select("head").get(0).select("title");
            return titlelinks.get(0).text();
        } catch (Exception e) {

        }
        return "";

    }

    /**
     * Choice "2" downloads the image at share on a new thread and saves it through mhandler;
     * choice "1" opens the avatar link share dialog; any other choice does nothing.
     */
    private void openShareAndImage(final String share) {
        CommonDialogFragment fragment = new CommonDialogFragment();
        fragment.setActionListener(new CommonDialogFragment.ActionListener() {
            @Override
            public void onItemClick(String type) {


                if (type.equals("2")) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            L.e("BitmapUtil1");
                            bitmap = BitmapUtil.getInstance().getBitmap(share);
                            Message msg = Message.obtain();
                            msg.what = 1;
                            msg.obj = "share";
                            mhandler.sendMessage(msg);
                        }
                    }).start();


                } else if (type.equals("1")) {

                    openShareImage();


                }
            }
        });
        fragment.show(mFragmentManager, "CommonDialogFragment");
    }

    /**
     * 判断是否缺少权限
     */
    private static boolean lacksPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) ==
                PackageManager.PERMISSION_DENIED;
    }

    //检测是否缺少所需的权限，true:有权限未允许，false:全部允许
    public static boolean lacksPermissions(Context context) {
        boolean lacks = false;
        for (String permission : permissionsREAD) {
            if (lacksPermission(context, permission)) {
                //只要有一个权限没有被授予, 则直接返回 true
                lacks = true;
                break;
            }
        }

        return lacks;
    }

}
