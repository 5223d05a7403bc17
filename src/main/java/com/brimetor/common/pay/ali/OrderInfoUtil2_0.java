/*
 * Builds the Alipay app-payment order text in three steps: a sorted map of parameters, its
 * URL-encoded key=value form, and a "sign=" part made by RSA-signing the same pairs without
 * encoding. Both outputs go through join on a TreeMap, so the signed text and the encoded text
 * list the keys in the same alphabetical order.
 */
package com.brimetor.common.pay.ali;

import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brimetor.common.utils.L;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * 支付宝 2.0 订单串：参数表、拼接与 RSA/RSA2 签名
 */
public class OrderInfoUtil2_0 {

    /**
     * @param order 订单号 out_trade_no
     * @param param 页面给的业务参数（JSON，如 total_amount、subject）；不是 JSON 时作为 subject
     */
    public static Map<String, String> buildOrderParamMap(String appId, String order, String param, boolean rsa2) {
        JSONObject biz;
        // Text that starts with "{" after trimming is read as JSON fields; anything else,
        // including null, becomes the subject alone.
        if (param != null && param.trim().startsWith("{")) {
            biz = JSON.parseObject(param);
        } else {
            biz = new JSONObject();
            biz.put("subject", param);
        }
        // Set after parsing, so these overwrite any keys of the same name that the page sent.
        biz.put("out_trade_no", order);
        biz.put("product_code", "QUICK_MSECURITY_PAY");
        // The TreeMap keeps the keys sorted: app_id, biz_content, charset, method, sign_type,
        // timestamp, version.
        Map<String, String> map = new TreeMap<>();
        map.put("app_id", appId);
        map.put("biz_content", biz.toJSONString());
        map.put("charset", "utf-8");
        map.put("method", "alipay.trade.app.pay");
        map.put("sign_type", rsa2 ? "RSA2" : "RSA");
        // Formatted in the device's default time zone.
        map.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
        map.put("version", "1.0");
        return map;
    }

    /**
     * key=value&...，value 经 URL 编码
     */
    public static String buildOrderParam(Map<String, String> map) {
        // Copied into a TreeMap so that even an unsorted map comes out in key order.
        return join(new TreeMap<>(map), true);
    }

    /**
     * 对按 key 排序的原文签名，返回 "sign=签名（URL 编码）"
     */
    public static String getSign(Map<String, String> map, String rsaKey, boolean rsa2) {
        String sign = "";
        try {
            // rsaKey is the Base64 text of a PKCS#8 private key.
            PrivateKey key = KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(rsaKey, Base64.DEFAULT)));
            Signature signature = Signature.getInstance(rsa2 ? "SHA256WithRSA" : "SHA1WithRSA");
            signature.initSign(key);
            signature.update(join(new TreeMap<>(map), false).getBytes("UTF-8"));
            // URL-encoded so that characters such as + and / survive when used as a query value.
            sign = URLEncoder.encode(Base64.encodeToString(signature.sign(), Base64.NO_WRAP), "UTF-8");
        } catch (Exception e) {
            // On any failure the result is just "sign=" with an empty value.
            L.e("OrderInfoUtil2_0", "签名失败 " + e);
        }
        return "sign=" + sign;
    }

    private static String join(Map<String, String> map, boolean encode) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // A null value is written as an empty string; {"b":"x y","a":"1"} gives a=1&b=x+y when
            // encoded and a=1&b=x y when not.
            String value = entry.getValue() == null ? "" : entry.getValue();
            try {
                sb.append(entry.getKey()).append('=').append(encode ? URLEncoder.encode(value, "UTF-8") : value);
            } catch (java.io.UnsupportedEncodingException e) {
                sb.append(entry.getKey()).append('=').append(value);
            }
        }
        return sb.toString();
    }
}
