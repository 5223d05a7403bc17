// Stands in for the video-doctor SDK's HTTP server (every NetConfigBase request goes to it).
//
// API (for tests and for endpoint files in this package):
//   SdkServer server = new SdkServer().start();      // 127.0.0.1, free port
//   NetConfig.setServerHost(server.url());            // point the SDK at it
//   SdkServer.User u = server.addUser("token-1", 1001, "张三");   // in-memory users, by token and by uuid
//   server.findUser(1001), server.findUserByToken("token-1")
//   server.handle("/some/path", req -> data);         // data becomes HHModel.data (Gson)
//   server.stop();
// A handler gets a Req: req.param("name") (query string, then form or JSON body fields),
// req.json() (the JSON body, or an empty object), req.header("x"), req.user() (the user named by the
// userToken or uuid parameter; throws Fail 401 when none is given, Fail 400 when unknown).
// A handler returns the data object, or throws new SdkServer.Fail(status, "message") for an error
// answer {status, error_msg}. Every answer is HHModel JSON: {"status":200,"data":...,"error_msg":""}.
// Endpoint files register in register() below, one line each, e.g. CallEndpoints.register(this).
// Requests must carry the encryptString header (the mobsecurity stand-in's cipher of a timestamp), else 403.
// Handlers run on the server's one thread; shared state is guarded by synchronized(server).
package stubs.sdkserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.netease.mobsecurity.interfacejni.SecruityInfo;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SdkServer {
    public static final Gson GSON = new Gson();

    public interface Handler {
        Object handle(Req req) throws Exception;
    }

    public static class Fail extends RuntimeException {
        public final int status;

        public Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** A user as /user/userInfo answers it (UserExtension / HHUserPro fields). */
    public static class User {
        public long uuid;
        public String userToken;
        public String videoToken;
        public String name;
        public String loginname;
        public String photourl;
    }

    public class Req {
        public final String path;
        public final Map<String, String> query = new HashMap<>();
        public final Map<String, String> headers = new HashMap<>();
        public final String body;

        Req(HttpExchange ex, String body) {
            this.path = ex.getRequestURI().getPath();
            this.body = body;
            parseQuery(ex.getRequestURI().getRawQuery(), query);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.contains("x-www-form-urlencoded")) parseQuery(body, query);
            for (String k : ex.getRequestHeaders().keySet()) {
                headers.put(k.toLowerCase(), ex.getRequestHeaders().getFirst(k));
            }
        }

        public String header(String name) {
            return headers.get(name.toLowerCase());
        }

        public JsonObject json() {
            try {
                JsonElement e = JsonParser.parseString(body);
                if (e != null && e.isJsonObject()) return e.getAsJsonObject();
            } catch (Exception ignored) {
            }
            return new JsonObject();
        }

        public String param(String name) {
            String v = query.get(name);
            if (v != null) return v;
            JsonElement e = json().get(name);
            return e == null || e.isJsonNull() ? null : (e.isJsonPrimitive() ? e.getAsString() : e.toString());
        }

        public User user() {
            String token = param("userToken");
            String uuid = param("uuid");
            if (isEmpty(token) && isEmpty(uuid)) throw new Fail(401, "未登录");
            User u = findUserByToken(token);
            if (u == null && !isEmpty(uuid)) {
                try {
                    u = findUser(Long.parseLong(uuid));
                } catch (NumberFormatException ignored) {
                }
            }
            if (u == null) throw new Fail(400, "用户不存在或登录已失效");
            return u;
        }
    }

    private final Map<String, User> mByToken = new HashMap<>();
    private final Map<Long, User> mByUuid = new HashMap<>();
    private final Map<String, Handler> mHandlers = new HashMap<>();
    /** Paths of the requests received, in order (a test may read it). */
    public final List<String> requests = new ArrayList<>();
    private HttpServer mServer;

    public SdkServer() {
        register();
    }

    /** One line per endpoint file. */
    private void register() {
        handle("/user/userInfo", Req::user);
        CallEndpoints.register(this);
        MultiEndpoints.register(this);
        AvChatEndpoints.register(this);
    }

    public void handle(String path, Handler handler) {
        mHandlers.put(path, handler);
    }

    public synchronized User addUser(String token, long uuid, String name) {
        User u = new User();
        u.uuid = uuid;
        u.userToken = token;
        u.name = name;
        u.loginname = "user" + uuid;
        u.videoToken = "vt-" + uuid + "-" + Integer.toHexString(token.hashCode());
        u.photourl = "http://127.0.0.1/photo/" + uuid + ".png";
        mByToken.put(token, u);
        mByUuid.put(uuid, u);
        return u;
    }

    public synchronized User findUser(long uuid) {
        return mByUuid.get(uuid);
    }

    public synchronized User findUserByToken(String token) {
        return mByToken.get(token);
    }

    public SdkServer start() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", this::serve);
        mServer.start();
        return this;
    }

    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        if (mServer != null) mServer.stop(0);
    }

    private void serve(HttpExchange ex) throws IOException {
        String body = readAll(ex.getRequestBody());
        Req req = new Req(ex, body);
        synchronized (this) {
            requests.add(req.path);
        }
        JsonObject answer = new JsonObject();
        Handler h = mHandlers.get(req.path);
        try {
            if (h == null) throw new Fail(404, "接口不存在: " + req.path);
            if (!signed(req.header("encryptString"))) throw new Fail(403, "请求未签名");
            Object data = h.handle(req);
            answer.addProperty("status", 200);
            answer.add("data", GSON.toJsonTree(data));
            answer.addProperty("error_msg", "");
        } catch (Fail f) {
            answer.addProperty("status", f.status);
            answer.addProperty("error_msg", f.getMessage());
        } catch (Exception e) {
            answer.addProperty("status", 500);
            answer.addProperty("error_msg", String.valueOf(e));
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** The encryptString header is the request time, enciphered by the mobsecurity stand-in. */
    private static boolean signed(String header) {
        String plain = isEmpty(header) ? null : SecruityInfo.decrypt(header);
        return plain != null && plain.matches("\\d+");
    }

    static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) bo.write(buf, 0, n);
        return bo.toString("UTF-8");
    }

    private static void parseQuery(String qs, Map<String, String> into) {
        if (isEmpty(qs)) return;
        for (String pair : qs.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            try {
                into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (Exception ignored) {
            }
        }
    }
}
