/*
 * Receives the WeChat pay callback intent, passes it to the shared IWXAPI, and reports to
 * WxPayBuilder whether the payment succeeded before the screen closes.
 */
package com.brimetor.yunyi.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brimetor.common.pay.wx.WxApiWrapper;
import com.brimetor.common.pay.wx.WxPayBuilder;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 微信支付结果页（微信 SDK 约定的 包名.wxapi.WXPayEntryActivity），结果交给 WxPayBuilder
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the latest callback when the activity is reused.
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        IWXAPI api = WxApiWrapper.getInstance().getWxApi();
        // With no API instance, or an intent the SDK does not handle, no onResp will follow, so
        // the screen closes here.
        if (api == null || !api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // Only ERR_OK counts as success; cancel and every error code report false.
            WxPayBuilder.payResult(resp.errCode == BaseResp.ErrCode.ERR_OK);
        }
        // Finishes for every response type, so responses that are not payments also close the
        // screen.
        finish();
    }
}
