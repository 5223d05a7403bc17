// Stands in for the SDK server's one-to-one call endpoints (video.avchat.data: UpdateAVStatus,
// DoctorDetailDC, CommentDC, Log): the order status update with the order's evaluation question,
// the doctor's details by IM account, the evaluation answers and the call logs.
//
// For tests: AvChatEndpoints av = AvChatEndpoints.of(server);
//   av.question (asked after every accepted call; null asks none), av.answers / av.ratings (by order id), av.logs.
// Orders and doctors are CallEndpoints' (CallEndpoints.of(server)); their /order/updateOrderStatus is
// answered here, with the question on accept.
package stubs.sdkserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class AvChatEndpoints {
    /** As video.avchat.data.Question reads it. */
    public static class Question {
        public int id;
        public String content;
        public String answerOne;
        public String answerTwo;
    }

    public static class Rating {
        public String doctorId;
        public String content;
        public int rating;
    }

    private static final Map<SdkServer, AvChatEndpoints> ALL = new WeakHashMap<>();
    private final SdkServer mServer;
    public Question question = new Question();
    public final Map<String, String> answers = new LinkedHashMap<>();
    public final Map<String, Rating> ratings = new LinkedHashMap<>();
    public final List<Map<String, String>> logs = new ArrayList<>();

    private AvChatEndpoints(SdkServer server) {
        mServer = server;
        question.id = 1;
        question.content = "本次问诊是否解决了您的问题？";
        question.answerOne = "已解决";
        question.answerTwo = "未解决";
    }

    public static void register(SdkServer server) {
        AvChatEndpoints endpoints = new AvChatEndpoints(server);
        synchronized (ALL) {
            ALL.put(server, endpoints);
        }
        server.handle("/order/updateOrderStatus", endpoints::updateStatus);
        server.handle("/doctor/simpleDetail", endpoints::simpleDetail);
        server.handle("/comment/answer", endpoints::answer);
        server.handle("/comment/satisfy", endpoints::satisfy);
        server.handle("/log/event", req -> endpoints.log(req, "event"));
        server.handle("/log/netInfo", req -> endpoints.log(req, "level"));
    }

    public static AvChatEndpoints of(SdkServer server) {
        synchronized (ALL) {
            return ALL.get(server);
        }
    }

    private CallEndpoints.Order order(SdkServer.Req req) {
        SdkServer.User u = req.user();
        CallEndpoints.Order o = CallEndpoints.of(mServer).orders.get(req.param("orderId"));
        if (o == null || (o.userUuid != u.uuid && o.hearerUuid != u.uuid)) throw new SdkServer.Fail(400, "订单不存在");
        return o;
    }

    /** accept (answers the question to ask after the call), or a cancel type that frees the doctor. */
    private Object updateStatus(SdkServer.Req req) {
        String status = req.param("status");
        synchronized (mServer) {
            CallEndpoints.Order o = order(req);
            if (status == null || !(status.equals("accept") || status.startsWith("call_cancel"))) {
                throw new SdkServer.Fail(400, "不支持的状态");
            }
            if (!CallEndpoints.isOpen(o)) throw new SdkServer.Fail(400, "订单已结束");
            o.status = status;
            Map<String, Object> data = new HashMap<>();
            if (!CallEndpoints.isOpen(o)) o.doctor = null;
            else if (question != null) data.put("question", question);
            return data;
        }
    }

    /** The doctor with that IM account; an open order of the user named with it is now his. */
    private Object simpleDetail(SdkServer.Req req) {
        req.user();
        long uuid;
        try {
            uuid = Long.parseLong(req.param("doctorUuid"));
        } catch (Exception e) {
            throw new SdkServer.Fail(400, "医生账号有误");
        }
        synchronized (mServer) {
            CallEndpoints calls = CallEndpoints.of(mServer);
            for (CallEndpoints.Doctor d : calls.doctors) {
                if (d.login.uuid != uuid) continue;
                CallEndpoints.Order o = calls.orders.get(req.param("orderId"));
                if (o != null && CallEndpoints.isOpen(o) && o.userUuid == req.user().uuid) o.doctor = d;
                return d;
            }
            throw new SdkServer.Fail(400, "医生不存在");
        }
    }

    private Object answer(SdkServer.Req req) {
        synchronized (mServer) {
            CallEndpoints.Order o = order(req);
            if (question == null || !String.valueOf(question.id).equals(req.param("questionId"))) {
                throw new SdkServer.Fail(400, "问题不存在");
            }
            String answer = req.param("answer");
            if (!question.answerOne.equals(answer) && !question.answerTwo.equals(answer)) {
                throw new SdkServer.Fail(400, "答案无效");
            }
            answers.put(o.orderid, answer);
            return new HashMap<String, Object>();
        }
    }

    private Object satisfy(SdkServer.Req req) {
        synchronized (mServer) {
            CallEndpoints.Order o = order(req);
            Rating r = new Rating();
            try {
                r.rating = Integer.parseInt(req.param("rating"));
            } catch (Exception e) {
                r.rating = 0;
            }
            if (r.rating < 1 || r.rating > 5) throw new SdkServer.Fail(400, "评分应为1到5");
            r.doctorId = req.param("doctorId");
            r.content = req.param("content");
            ratings.put(o.orderid, r);
            return new HashMap<String, Object>();
        }
    }

    private Object log(SdkServer.Req req, String required) {
        req.user();
        if (SdkServer.isEmpty(req.param(required))) throw new SdkServer.Fail(400, "缺少" + required);
        Map<String, String> entry = new HashMap<>(req.query);
        entry.put("path", req.path);
        synchronized (mServer) {
            logs.add(entry);
        }
        return new HashMap<String, Object>();
    }
}
