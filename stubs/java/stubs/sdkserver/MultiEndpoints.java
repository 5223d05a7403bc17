// Stands in for the SDK server's order lookup of a multi-party invite (video.multi.data.OrderInfoDC).
// GET /order/multiOrderInfo?orderId=..: only the invited user (the order's hearer) may ask; answers
// {callUser:{uuid,name,photourl}, doctor, timeout} where timeout means the order is no longer open.
package stubs.sdkserver;

import java.util.HashMap;
import java.util.Map;

public class MultiEndpoints {

    public static void register(SdkServer server) {
        server.handle("/order/multiOrderInfo", req -> orderInfo(server, req));
    }

    private static Object orderInfo(SdkServer server, SdkServer.Req req) {
        SdkServer.User hearer = req.user();
        CallEndpoints calls = CallEndpoints.of(server);
        synchronized (server) {
            CallEndpoints.Order o = calls.orders.get(req.param("orderId"));
            if (o == null || o.hearerUuid != hearer.uuid) throw new SdkServer.Fail(400, "订单不存在");
            SdkServer.User caller = server.findUser(o.userUuid);
            Map<String, Object> callUser = new HashMap<>();
            callUser.put("uuid", o.userUuid);
            if (caller != null) {
                callUser.put("name", caller.name);
                callUser.put("photourl", caller.photourl);
            }
            Map<String, Object> data = new HashMap<>();
            data.put("callUser", callUser);
            if (o.doctor != null) data.put("doctor", o.doctor);
            data.put("timeout", !CallEndpoints.isOpen(o));
            return data;
        }
    }
}
