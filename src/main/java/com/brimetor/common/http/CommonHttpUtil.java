/*
 * Sends GET requests to the app server through one Volley queue and turns each reply into a code,
 * a message and a string array for an HttpCallback. request builds the URL from the service name
 * and paired parameters, and parse unpacks the two-level reply. A code of 700 also posts a
 * login-invalid event on EventBus. getConfig and getBalance are thin wrappers over request.
 */
package com.brimetor.common.http;

import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.StringRequest;
import com.brimetor.common.CommonAppConfig;
import com.brimetor.common.bean.ConfigBean;
import com.brimetor.common.event.LoginInvalidEvent;
import com.brimetor.common.interfaces.CommonCallback;
import com.orhanobut.logger.Logger;

import org.greenrobot.eventbus.EventBus;

/**
 * 应用服务器接口：GET {HOST}/appapi/?service=..., 应答 {"ret":200,"msg":"","data":{"code":0,"msg":"","info":[...]}}
 */
public class CommonHttpUtil {

    /**
     * Built on the first request, with no cache; until then cancel does nothing.
     */
    private static RequestQueue sQueue;

    private static RequestQueue getQueue() {
        if (sQueue == null) {
            sQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
            sQueue.start();
        }
        return sQueue;
    }

    /**
     * 发请求，tag 用于 cancel；params 成对：name1, value1, name2, value2 ...
     * code 700（登录失效）时先发 LoginInvalidEvent 再回调
     */
    public static void request(String tag, String service, HttpCallback callback, String... params) {
        Uri.Builder builder = Uri.parse(CommonAppConfig.HOST + "/appapi/").buildUpon()
                .appendQueryParameter("service", service);
        // The i + 1 bound drops a name that has no value after it: ("uid", "5", "token") adds only
        // uid=5.
        for (int i = 0; i + 1 < params.length; i += 2) {
            builder.appendQueryParameter(params[i], params[i + 1]);
        }
        StringRequest request = new StringRequest(builder.build().toString(),
                response -> parse(service, response, callback),
                error -> {
                    Logger.e("%s 请求失败: %s", service, error);
                    // Network failures also arrive through onSuccess, with code -1 and an empty
                    // array, so callers tell them apart by the code.
                    callback.onSuccess(-1, "网络请求失败", new String[0]);
                });
        request.setTag(tag);
        request.setShouldCache(false);
        // 10-second timeout, no retries, backoff multiplier 1.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1f));
        getQueue().add(request);
    }

    private static void parse(String service, String response, HttpCallback callback) {
        // These defaults are what the callback gets when the reply cannot be parsed as JSON.
        int code = -1;
        String msg = "数据格式错误";
        String[] info = new String[0];
        try {
            JSONObject obj = JSON.parseObject(response);
            JSONObject data = obj.getJSONObject("data");
            // When ret is not 200 or data is missing, code stays -1 and the top-level msg is
            // passed on.
            if (obj.getIntValue("ret") != 200 || data == null) {
                msg = obj.getString("msg");
            } else {
                code = data.getIntValue("code");
                msg = data.getString("msg");
                JSONArray array = data.getJSONArray("info");
                if (array != null) {
                    info = new String[array.size()];
                    for (int i = 0; i < info.length; i++) {
                        Object item = array.get(i);
                        // Strings pass through as they are and objects become JSON text, so
                        // [{"beautyKey":"k"}] gives info[0] = {"beautyKey":"k"}, ready for
                        // JSON.parseObject.
                        info[i] = item instanceof String ? (String) item : JSON.toJSONString(item);
                    }
                }
            }
        } catch (Exception e) {
            Logger.e("%s 应答解析失败: %s", service, response);
        }
        // The event is posted before the callback is called, and the callback still runs with code
        // 700.
        if (code == 700) {
            EventBus.getDefault().post(new LoginInvalidEvent());
        }
        callback.onSuccess(code, msg, info);
    }

    public static void cancel(String tag) {
        if (sQueue != null) {
            sQueue.cancelAll(tag);
        }
    }

    /**
     * 获取配置，同时存入 CommonAppConfig
     */
    public static void getConfig(CommonCallback<ConfigBean> callback) {
        request("getConfig", "Home.getConfig", (code, msg, info) -> {
            ConfigBean bean = null;
            // A reply is parsed and stored only when the code is 0 and info has at least one item;
            // otherwise the callback gets null and the stored config stays as it was.
            if (code == 0 && info.length > 0) {
                bean = JSON.parseObject(info[0], ConfigBean.class);
                CommonAppConfig.getInstance().setConfig(bean);
            }
            callback.callback(bean);
        });
    }

    /**
     * 支付配置（支付宝 partner、私钥，微信 appid）
     */
    public static void getBalance(HttpCallback callback) {
        request("getBalance", "User.getBalance", callback);
    }
}
