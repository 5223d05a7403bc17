/*
 * Stands in for the app server's pay services (JsPay, WxPayBuilder):
 *   User.getBalance               code 0, info [pay config: aliapp_partner, aliapp_seller_id,
 *                                 aliapp_key_android (PKCS8 RSA private key, base64), wx_appid]
 *   Charge.getWxOrder  sn         code 0, info [WeChat pay request of order sn: appid, partnerid, prepayid,
 *                                 package, noncestr, timestamp, sign (MD5 of the sorted fields and the API key)];
 *                                 the same sn keeps its prepayid; code 1001 without sn
 * Registered by AppServer with PayEndpoints.register(this).
 */
package stubs.appserver;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

public class PayEndpoints {

    private final SecureRandom mRandom = new SecureRandom();
    private final Map<String, String> mPrepay = new HashMap<>();
    private final String mAliPartner = "2021" + (100000000000L + mRandom.nextInt(1000000000));
    private final String mWxAppId = "wx" + new BigInteger(64, mRandom).toString(16);
    private final String mWxMchId = String.valueOf(1000000000L + mRandom.nextInt(100000000));
    private final String mWxKey = new BigInteger(128, mRandom).toString(16);
    private final KeyPair mAliKeys;

    private PayEndpoints() throws NoSuchAlgorithmException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        mAliKeys = generator.generateKeyPair();
    }

    static void register(AppServer s) {
        PayEndpoints pay;
        try {
            pay = new PayEndpoints();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        s.register("User.getBalance", (server, p) -> pay.balance());
        s.register("Charge.getWxOrder", (server, p) -> pay.wxOrder(p.get("sn")));
    }

    private AppServer.Reply balance() {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("aliapp_partner", mAliPartner);
        info.put("aliapp_seller_id", "seller@" + mAliPartner);
        info.put("aliapp_key_android", Base64.getEncoder().encodeToString(mAliKeys.getPrivate().getEncoded()));
        info.put("wx_appid", mWxAppId);
        return new AppServer.Reply(0, "", info);
    }

    private AppServer.Reply wxOrder(String sn) {
        if (sn == null || sn.isEmpty()) {
            return new AppServer.Reply(1001, "订单号不能为空");
        }
        String prepayId = mPrepay.computeIfAbsent(sn, k -> "wx" + System.currentTimeMillis() + mPrepay.size());
        Map<String, String> req = new TreeMap<>();
        req.put("appid", mWxAppId);
        req.put("noncestr", new BigInteger(128, mRandom).toString(16));
        req.put("package", "Sign=WXPay");
        req.put("partnerid", mWxMchId);
        req.put("prepayid", prepayId);
        req.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : req.entrySet()) {
            text.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        text.append("key=").append(mWxKey);
        Map<String, Object> info = new LinkedHashMap<>(req);
        info.put("sign", md5(text.toString()).toUpperCase());
        return new AppServer.Reply(0, "", info);
    }

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
