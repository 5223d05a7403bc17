// Stands in for the SDK server's call orders, family members and in-call photo uploads
// (module.call.CallDC, module.member.data.HHMembersDC, common.uploader.HHUploader).
//
// For tests: CallEndpoints calls = CallEndpoints.of(server);
//   calls.doctors (two on duty at start; set online=false or add more), calls.orders (by order id),
//   calls.addMember(userUuid, id, name, relation), calls.appoint(userUuid, doctor), calls.uploads (by order id).
// Orders: a free doctor (online, no open order) is assigned at once, else the order waits in the queue.
// Their status updates (accept, cancel, which frees the doctor) are AvChatEndpoints' /order/updateOrderStatus.
// State changes happen under synchronized(server).
package stubs.sdkserver;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class CallEndpoints {
    public static class Login {
        public long uuid;
        public String videoToken;
    }

    /** As HHDoctorInfo reads it. */
    public static class Doctor {
        public String id;
        public String doctorid;
        public String name;
        public String title;
        public String department;
        public String photourl;
        public Login login = new Login();
        public transient boolean online = true;
    }

    public static class Member {
        public long id;
        public String name;
        public String relation;
    }

    public static class Order {
        public String orderid;
        public transient long userUuid;
        public transient long memberId;
        public transient int callType;
        public transient long hearerUuid;
        public transient Doctor doctor;
        /** waiting, calling or one of the cancel types */
        public transient String status;
    }

    public static class Upload {
        public String url;
        public transient byte[] data;
    }

    private static final Map<SdkServer, CallEndpoints> ALL = new WeakHashMap<>();
    private final SdkServer mServer;
    public final List<Doctor> doctors = new ArrayList<>();
    public final Map<String, Order> orders = new LinkedHashMap<>();
    public final Map<Long, List<Member>> members = new HashMap<>();
    public final Map<Long, Doctor> appointments = new HashMap<>();
    public final Map<String, List<Upload>> uploads = new HashMap<>();
    private int mNextOrder = 1;

    private CallEndpoints(SdkServer server) {
        mServer = server;
        addDoctor("d1", "李明", "全科", 9001);
        addDoctor("d2", "王芳", "儿科", 9002);
    }

    public static void register(SdkServer server) {
        CallEndpoints endpoints = new CallEndpoints(server);
        synchronized (ALL) {
            ALL.put(server, endpoints);
        }
        server.handle("/member/list", endpoints::memberList);
        server.handle("/call/create", endpoints::createOrder);
        server.handle("/record/upload", endpoints::upload);
    }

    public static CallEndpoints of(SdkServer server) {
        synchronized (ALL) {
            return ALL.get(server);
        }
    }

    public Doctor addDoctor(String id, String name, String dept, long imUuid) {
        synchronized (mServer) {
            Doctor d = new Doctor();
            d.id = id;
            d.doctorid = id;
            d.name = name;
            d.title = "主治医师";
            d.department = dept;
            d.photourl = "http://127.0.0.1/doctor/" + id + ".png";
            d.login.uuid = imUuid;
            d.login.videoToken = "dvt-" + imUuid;
            doctors.add(d);
            return d;
        }
    }

    public Member addMember(long userUuid, long id, String name, String relation) {
        synchronized (mServer) {
            Member m = new Member();
            m.id = id;
            m.name = name;
            m.relation = relation;
            members.computeIfAbsent(userUuid, k -> new ArrayList<>()).add(m);
            return m;
        }
    }

    /** The user's calls go to this doctor only (an appointment). */
    public void appoint(long userUuid, Doctor doctor) {
        synchronized (mServer) {
            appointments.put(userUuid, doctor);
        }
    }

    private Object memberList(SdkServer.Req req) {
        SdkServer.User u = req.user();
        synchronized (mServer) {
            List<Member> list = new ArrayList<>();
            Member self = new Member();
            self.id = u.uuid;
            self.name = u.name;
            self.relation = "本人";
            list.add(self);
            list.addAll(members.getOrDefault(u.uuid, new ArrayList<>()));
            Map<String, Object> data = new HashMap<>();
            data.put("members", list);
            return data;
        }
    }

    private Object createOrder(SdkServer.Req req) {
        SdkServer.User u = req.user();
        synchronized (mServer) {
            Order o = new Order();
            o.userUuid = u.uuid;
            o.memberId = u.uuid;
            o.callType = 600002;
            String callId = req.param("callId");
            if (callId != null) {
                o.memberId = Long.parseLong(callId);
                if (o.memberId != u.uuid && findMember(u.uuid, o.memberId) == null) {
                    throw new SdkServer.Fail(400, "就诊人不存在");
                }
            } else {
                o.callType = Integer.parseInt(req.param("callType"));
                if (o.callType != 600000 && o.callType != 600002) {
                    throw new SdkServer.Fail(400, "不支持的呼叫类型");
                }
            }
            if ("true".equals(req.param("hasOverHearer"))) {
                // the hearer is named by his userToken, sent as uuid
                SdkServer.User hearer = mServer.findUserByToken(req.param("uuid"));
                if (hearer == null) throw new SdkServer.Fail(400, "邀请的用户不存在");
                o.hearerUuid = hearer.uuid;
            }
            Map<String, Object> data = new HashMap<>();
            Doctor appointed = appointments.get(u.uuid);
            if (appointed != null) {
                data.put("appoint", true);
                if (!isFree(appointed)) return data;
                o.doctor = appointed;
            } else {
                o.doctor = freeDoctor(o.callType);
            }
            o.orderid = "order-" + (mNextOrder++);
            o.status = o.doctor != null ? "calling" : "waiting";
            orders.put(o.orderid, o);
            Map<String, String> order = new HashMap<>();
            order.put("orderid", o.orderid);
            data.put("order", order);
            if (o.doctor != null) data.put("doctor", o.doctor);
            if (o.hearerUuid != 0) data.put("realPatientUuid", o.hearerUuid);
            return data;
        }
    }

    /** One photo for an order: JSON body {orderId, name, data(base64)}; answers its url. */
    private Object upload(SdkServer.Req req) {
        SdkServer.User u = req.user();
        synchronized (mServer) {
            String orderId = req.param("orderId");
            Order o = orders.get(orderId);
            if (o == null || (o.userUuid != u.uuid && o.hearerUuid != u.uuid)) throw new SdkServer.Fail(400, "订单不存在");
            String data = req.param("data");
            if (SdkServer.isEmpty(data)) throw new SdkServer.Fail(400, "图片为空");
            Upload up = new Upload();
            up.data = Base64.getDecoder().decode(data);
            List<Upload> list = uploads.computeIfAbsent(orderId, k -> new ArrayList<>());
            up.url = "http://127.0.0.1/record/" + orderId + "/" + list.size() + "-" + req.param("name");
            list.add(up);
            return up;
        }
    }

    private Member findMember(long userUuid, long id) {
        for (Member m : members.getOrDefault(userUuid, new ArrayList<>())) {
            if (m.id == id) return m;
        }
        return null;
    }

    static boolean isOpen(Order o) {
        return "waiting".equals(o.status) || "calling".equals(o.status) || "accept".equals(o.status);
    }

    private boolean isFree(Doctor d) {
        if (!d.online) return false;
        for (Order o : orders.values()) {
            if (o.doctor == d && isOpen(o)) return false;
        }
        return true;
    }

    private Doctor freeDoctor(int callType) {
        for (Doctor d : doctors) {
            // child calls go to a paediatrician
            if (callType == 600000 && !"儿科".equals(d.department)) continue;
            if (isFree(d)) return d;
        }
        return null;
    }
}
