// Stand-in for the app's HTTP API server (not rebuilt from it): plain JDK 17 only, all state in memory, loaded from seed.json.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ApiServer {
    /** One request: query params, parsed JSON body, and the exchange (for headers). */
    static final class Req {
        final HttpExchange ex; final Map<String, String> q; final Map<String, Object> body; String sid;
        Req(HttpExchange ex, Map<String, String> q, Map<String, Object> body) { this.ex = ex; this.q = q; this.body = body; }
        String s(String k) { Object v = body.get(k); return v == null ? null : v.toString(); }
    }
    interface Handler { Object run(Req r) throws Exception; }
    static final class ApiErr extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code; final transient Object data;
        ApiErr(int code, String msg) { this(code, msg, null); }
        ApiErr(int code, String msg, Object data) { super(msg); this.code = code; this.data = data; }
    }

    private static final SecureRandom RND = new SecureRandom();
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, Map<String, Object>> users = new LinkedHashMap<>();   // id -> user record
    private final Map<String, String> phoneIdx = new HashMap<>();                   // phone -> id (live users only)
    private final Map<String, String> sessions = new HashMap<>();                   // sid -> user id
    private final Map<String, String> pendingCodes = new HashMap<>(), lastCodes = new HashMap<>();
    private final Map<String, Map<String, Object>> authTokens = new HashMap<>();    // pad QR auth tokens
    private final List<Object> avatars = new ArrayList<>();
    private final Map<String, Object> externalAuth = new HashMap<>();              // outside auth id -> phone ("" = not yet a user)
    private final List<Object> actions = new ArrayList<>();                         // action points reported
    private final List<Object> ads = new ArrayList<>();                             // ads, each of a place
    private final Map<String, Object> homeConfigs = new HashMap<>();               // module -> its home settings
    private Map<String, Object> defaultModuleConfig = new HashMap<>();             // selfStudy limits of users without their own
    private final Map<String, ApiErr> refusals = new HashMap<>();                  // route -> the error its next call answers
    private HttpServer http; private ExecutorService pool; private File seedFile;

    // ---------------------------------------------------------------- lifecycle
    public static ApiServer start(int port, File seed) {
        try {
            ApiServer s = new ApiServer();
            s.seedFile = seed;
            s.loadSeed(seed);
            s.registerRoutes();
            s.registerHomeRoutes();
            s.registerH5Routes();
            s.registerNativeHomeRoutes();
            s.registerMineRoutes();
            s.registerUserCentreRoutes();
            // Listens on the loopback address only, so unlike a hosted API server it can be
            // reached only from the same machine; a backlog of 0 lets the system pick its default.
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            s.pool = Executors.newFixedThreadPool(8);
            s.http.setExecutor(s.pool);
            s.http.createContext("/", s::handle);
            s.http.start();
            return s;
        } catch (IOException e) { throw new RuntimeException("stand-in server failed to start", e); }
    }
    public int port() { return http.getAddress().getPort(); }
    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }
    public void stop() { http.stop(0); pool.shutdownNow(); }
    public synchronized String lastCode(String phone) { return lastCodes.get(phone); }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File seed = new File(args.length > 1 ? args[1] : "stubs/server/seed.json");
        ApiServer s = start(port, seed);
        System.out.println(s.baseUrl());
        new CountDownLatch(1).await();
    }

    /** Adding an endpoint = one route(...) line. Key is "METHOD /path". */
    void route(String key, Handler h) { routes.put(key, h); }

    /** The main screens: module in use and its settings, module limits, study room, ads. */
    private void registerHomeRoutes() {
        route("GET /xdbx/home/configs", r -> {
            Map<String, Object> u = need(r);
            String m = notEmpty(r.q.get("module")) ? r.q.get("module") : "home";
            u.put("currentModule", m);
            return obj("module", m, "configs", homeConfigs.getOrDefault(m, obj()));
        });
        route("GET /xdbx/module/config", r -> {
            Map<String, Object> u = need(r);
            return obj("userId", u.get("id"), "selfStudy", moduleConfig(u).get("selfStudy"));
        });
        route("GET /xdbx/study-room/current", r -> {
            Map<String, Object> ch = selectedChild(need(r));
            Object room = ch == null ? null : ch.get("studyRoom");
            return room != null ? room : obj("roomId", null);
        });
        route("GET /xdbx/ads", r -> {
            int limit = notEmpty(r.q.get("limit")) ? Integer.parseInt(r.q.get("limit")) : 12;
            List<Object> out = new ArrayList<>();
            for (Object a : ads)
                if (out.size() < limit && Objects.equals(((Map<?, ?>) a).get("place"), r.q.get("place"))) out.add(a);
            return out;
        });
    }

    /** Sets the self-study limit of the user with this phone: usable or not, and the reason (notUsePeriod, useTimeLimit, week). */
    @SuppressWarnings("unchecked")
    public synchronized void setModuleUsable(String phone, boolean canuse, String reason) {
        Map<String, Object> u = users.get(phoneIdx.get(phone));
        Map<String, Object> info = new LinkedHashMap<>((Map<String, Object>) defaultModuleConfig.get("selfStudy"));
        info.put("canuse", canuse);
        info.put("disableReason", reason);
        u.put("moduleConfig", obj("selfStudy", info));
    }

    /** What a busy or failing server does: the next call of this route ("POST /xdbx/user/info") answers this error. Only a test's own call does this. */
    public synchronized void refuseNext(String route, int code, String msg) { refusals.put(route, new ApiErr(code, msg)); }

    /** Puts the student into a study room (roomId), or takes them out (null). */
    public synchronized void setStudyRoom(String studentId, String roomId) {
        for (Map<String, Object> u : users.values())
            for (Map<String, Object> ch : children(u))
                if (studentId.equals(ch.get("studentId"))) ch.put("studyRoom", roomId == null ? null : obj("roomId", roomId, "roomName", "自习室" + roomId));
    }

    /** The user's module limits: their own if set, else the seed's. */
    @SuppressWarnings("unchecked")
    Map<String, Object> moduleConfig(Map<String, Object> u) {
        Object own = u.get("moduleConfig");
        return own instanceof Map<?, ?> ? (Map<String, Object>) own : defaultModuleConfig;
    }

    // ---------------------------------------------------------------- endpoints
    private void registerRoutes() {
        route("GET /xdbx/user/activation-vcode", r -> {
            String p = r.q.get("phone");
            if (!validPhone(p)) throw new ApiErr(1, "手机号格式不正确");
            String code = String.format("%06d", RND.nextInt(1_000_000));
            pendingCodes.put(p, code); lastCodes.put(p, code);
            // No SMS is sent here, unlike the real sign-in, which texts the code to the phone. The
            // six-digit code is zero-padded (4821 becomes "004821") and is only printed, then kept
            // in lastCodes for a test to read through lastCode.
            System.out.println("SMS code for " + p + ": " + code);
            return obj("phone", p);
        });
        route("POST /xdbx/user/activation-vcode", r -> {
            String p = r.s("phone"), c = r.s("code");
            if (p == null || c == null || !c.equals(pendingCodes.get(p))) throw new ApiErr(1, "验证码错误");
            pendingCodes.remove(p);
            return login(r, p);
        });
        // The real oneclick token comes from a carrier sign-in SDK the app cannot reach here.
        // Stand-in's own rule: a loginToken of the form "phone:<11-digit phone>" logs in as that phone.
        route("POST /xdbx/user/activation-oneclick", r -> {
            String t = r.s("loginToken");
            if (t == null || !t.startsWith("phone:") || !validPhone(t.substring(6))) throw new ApiErr(1, "一键登录失败");
            return login(r, t.substring(6));
        });
        route("GET /xdbx/user/info", r -> userJson(need(r), r.sid));
        route("POST /xdbx/user/info", r -> {
            Map<String, Object> u = need(r);
            String av = r.s("avatar"), nick = r.s("nick"), grade = r.s("grade");
            if (notEmpty(av)) u.put("avatar", avatarUrl(av));
            if (notEmpty(nick)) u.put("nick", nick);
            if (r.body.get("region") instanceof Map<?, ?> m && !m.isEmpty())
                u.put("region", obj("province", str(m.get("province")), "city", str(m.get("city"))));
            if (notEmpty(grade)) {
                u.put("grade", grade);
                u.put("book_profile", obj("grade", grade));
                Map<String, Object> ch = selectedChild(u);
                if (ch != null) ch.put("book_profile", obj("grade", grade));
            }
            u.put("utime", now());
            return userJson(u, r.sid);
        });
        route("GET /xdbx/user/avatars", r -> obj("avatars", avatars));
        route("POST /xdbx/user/switch", r -> {
            Map<String, Object> u = need(r);
            String sid = r.s("studentId");
            if (child(u, sid) == null) throw new ApiErr(1, "学生不存在");
            for (Map<String, Object> ch : children(u)) ch.put("isSelect", ch.get("studentId").equals(sid));
            return null;
        });
        route("GET /xdbx/user/auth_token", r -> {
            String d = r.q.get("deviceId");
            if (!notEmpty(d)) throw new ApiErr(1, "deviceId不能为空");
            String t = hex(16);
            authTokens.put(t, obj("deviceId", d, "bound", false));
            return obj("auth_token", t);
        });
        route("GET /xdbx/user/is_bind", r -> {
            String t = r.q.get("auth_token");
            Map<String, Object> tok = t == null ? null : authTokens.get(t);
            if (tok == null) throw new ApiErr(1, "二维码已失效");
            if (!Boolean.TRUE.equals(tok.get("bound"))) return obj("isBind", false, "children", null, "token", t);
            Map<String, Object> u = users.get(tok.get("userId"));
            authTokens.remove(t);
            if (u == null || Boolean.TRUE.equals(u.get("is_abolished"))) throw new ApiErr(1, "二维码已失效");
            Object bound = ((Map<?, ?>) tok.get("children")).get("childId");
            for (Map<String, Object> ch : children(u)) ch.put("isSelect", ch.get("studentId").equals(bound));
            newSession(r, u);
            return obj("isBind", true, "children", tok.get("children"), "token", t);
        });
        route("POST /xdbx/user/bind_pad", r -> {
            Map<String, Object> u = need(r);
            String t = notEmpty(r.q.get("auth_token")) ? r.q.get("auth_token") : r.s("token");
            Map<String, Object> tok = t == null ? null : authTokens.get(t);
            if (tok == null) throw new ApiErr(1, "二维码已失效");
            if (Boolean.TRUE.equals(tok.get("bound"))) throw new ApiErr(1, "二维码已被绑定");
            String c = r.s("childId");
            Map<String, Object> ch = notEmpty(c) ? child(u, c) : selectedChild(u);
            if (ch == null) throw new ApiErr(1, "学生不存在");
            c = (String) ch.get("studentId");
            String d = notEmpty(r.s("deviceId")) ? r.s("deviceId") : (String) tok.get("deviceId");
            Object di = r.body.get("deviceInfo");
            String info = di == null ? "" : di instanceof String s ? s : Json.write(di);
            tok.put("bound", true); tok.put("userId", u.get("id"));
            tok.put("children", obj("_id", hex(12), "_schemaid", 0, "childId", c, "ctime", now(), "deviceId", d, "deviceInfo", info));
            return obj("deviceId", d, "childId", c);
        });
        route("POST /xdbx/action", r -> {
            actions.add(obj("userId", sessions.get(r.sid), "module", r.s("module"), "point", r.s("point"), "time", now()));
            return null;
        });
        // An outside (school) authorisation id known to the seed logs in its user; one whose user does
        // not exist yet answers 3001 with a session id to go on with; any other id is refused.
        route("POST /xdbx/user/external-login", r -> {
            String a = r.q.get("authId");
            if (a == null || !externalAuth.containsKey(a)) throw new ApiErr(1, "授权无效");
            String phone = (String) externalAuth.get(a);
            if (phone.isEmpty()) throw new ApiErr(3001, "请先完成注册", obj("seesionId", hex(16)));
            @SuppressWarnings("unchecked") Map<String, Object> u = (Map<String, Object>) login(r, phone);
            Map<String, Object> ch = selectedChild(u);
            return obj("userId", u.get("id"), "studentId", ch == null ? null : ch.get("studentId"), "fdToken", hex(8));
        });
        route("GET /xdbx/config/school", r -> {
            Map<String, Object> ch = selectedChild(need(r));
            if (ch == null) throw new ApiErr(1, "未绑定学生");
            return obj("schoolId", ch.get("schoolId"), "schoolName", ch.get("schoolName"));
        });
        route("DELETE /xdbx/user", r -> {
            Map<String, Object> u = need(r);
            u.put("linkedStudent", new ArrayList<>()); u.put("utime", now());
            return null;
        });
        route("POST /xdbx/user/abolish", r -> {
            Map<String, Object> u = need(r);
            u.put("is_abolished", true); u.put("utime", now());
            sessions.values().removeIf(id -> id.equals(u.get("id")));
            phoneIdx.remove(u.get("phone"));
            return null;
        });
    }

    // ---------------------------------------------------------------- domain helpers
    private Object login(Req r, String phone) {
        String id = phoneIdx.get(phone);
        Map<String, Object> u = id == null ? null : users.get(id);
        if (u == null) {
            u = newUser(phone);
            users.put((String) u.get("id"), u); phoneIdx.put(phone, (String) u.get("id"));
        }
        newSession(r, u);
        return userJson(u, r.sid);
    }
    private void newSession(Req r, Map<String, Object> u) {
        r.sid = hex(16);
        sessions.put(r.sid, (String) u.get("id"));
        r.ex.getResponseHeaders().add("Set-Cookie", "xdbx-sid=" + r.sid);
    }
    private Map<String, Object> need(Req r) {
        List<String> hs = r.ex.getRequestHeaders().get("cookie");   // Headers keys are case-insensitive
        if (hs != null) for (String h : hs) for (String part : h.split(";")) {
            String p = part.trim();
            if (!p.startsWith("xdbx-sid=")) continue;
            String sid = p.substring(9), id = sessions.get(sid);
            Map<String, Object> u = id == null ? null : users.get(id);
            if (u != null && !Boolean.TRUE.equals(u.get("is_abolished"))) {
                r.sid = sid;
                // A session due for renewal is refused (3001) until the user info is fetched again.
                if (Boolean.TRUE.equals(u.get("renewSession"))) {
                    if (!r.ex.getRequestURI().getPath().endsWith("/xdbx/user/info")) throw new ApiErr(3001, "登录已过期");
                    u.remove("renewSession"); sessions.remove(sid); newSession(r, u);
                }
                return u;
            }
        }
        throw new ApiErr(3001, "请重新登录");
    }
    private Map<String, Object> newUser(String phone) {
        String id = hex(12), t = now();
        Map<String, Object> u = obj("type", 1, "phone", phone, "ctime", t, "from", 0, "utime", t, "is_abolished", false,
            "_id", id, "_schemaid", 0, "id", id, "isMember", false, "memberEnd", "", "avatar", "", "book_profile", null,
            "grade", "", "location", "", "nick", "家长" + phone.substring(phone.length() - 4), "feedToken", hex(16),
            "region", null, "cookie", "", "cbsToken", hex(16), "userTag", "");
        u.put("linkedStudent", new ArrayList<>());
        return u;
    }
    private Object userJson(Map<String, Object> u, String sid) {
        Map<String, Object> out = new LinkedHashMap<>(u);
        out.put("cookie", sid == null ? "" : sid);
        return Json.parse(Json.write(out));   // deep copy so callers never hold live state
    }
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> children(Map<String, Object> u) {
        Object l = u.get("linkedStudent");
        return l instanceof List ? (List<Map<String, Object>>) l : new ArrayList<>();
    }
    private static Map<String, Object> child(Map<String, Object> u, String id) {
        for (Map<String, Object> c : children(u)) if (id != null && id.equals(c.get("studentId"))) return c;
        return null;
    }
    private static Map<String, Object> selectedChild(Map<String, Object> u) {
        for (Map<String, Object> c : children(u)) if (Boolean.TRUE.equals(c.get("isSelect"))) return c;
        return null;
    }
    private String avatarUrl(String key) {
        for (Object o : avatars) if (o instanceof Map<?, ?> m && key.equals(m.get("key"))) return str(m.get("url"));
        return key;
    }
    @SuppressWarnings("unchecked")
    private void loadSeed(File f) throws IOException {
        Map<String, Object> seed = (Map<String, Object>) Json.parse(Files.readString(f.toPath(), StandardCharsets.UTF_8));
        if (seed.get("avatars") instanceof List<?> l) avatars.addAll(l);
        if (seed.get("externalAuth") instanceof Map<?, ?> m) externalAuth.putAll((Map<String, Object>) m);
        if (seed.get("ads") instanceof List<?> l) ads.addAll(l);
        if (seed.get("homeConfigs") instanceof Map<?, ?> m) homeConfigs.putAll((Map<String, Object>) m);
        if (seed.get("moduleConfig") instanceof Map<?, ?> m) defaultModuleConfig = (Map<String, Object>) m;
        for (String k : List.of("homeContent", "famousWords", "studyRooms", "subjects", "homeFunctions", "popups"))
            if (seed.containsKey(k)) nativeHome.put(k, seed.get(k));
        if (seed.get("sectionVideos") instanceof Map<?, ?> m) sectionVideos.putAll((Map<String, Object>) m);
        if (seed.get("knowledgeVideos") instanceof Map<?, ?> m) knowledgeVideos.putAll((Map<String, Object>) m);
        if (seed.get("rightsCards") instanceof Map<?, ?> m) cards.putAll((Map<String, Object>) m);
        if (seed.get("users") instanceof List<?> l) for (Object o : l) {
            Map<String, Object> s = (Map<String, Object>) o;
            Map<String, Object> u = newUser(str(s.get("phone")));
            u.putAll(s);
            Object id = s.get("id") != null ? s.get("id") : s.get("_id") != null ? s.get("_id") : u.get("id");
            u.put("id", str(id)); u.put("_id", str(id));
            List<Map<String, Object>> ch = children(u);
            if (!ch.isEmpty() && selectedChild(u) == null) ch.get(0).put("isSelect", true);
            users.put(str(id), u);
            if (!Boolean.TRUE.equals(u.get("is_abolished"))) phoneIdx.put(str(u.get("phone")), str(id));
        }
    }
    private static boolean validPhone(String p) { return p != null && p.matches("1\\d{10}"); }
    private static boolean notEmpty(String s) { return s != null && !s.isEmpty(); }
    private static String str(Object o) { return o == null ? "" : o.toString(); }
    private static String now() { return Instant.now().truncatedTo(ChronoUnit.MILLIS).toString(); }
    private static String hex(int bytes) {
        byte[] b = new byte[bytes]; RND.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }
    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    // ---------------------------------------------------------------- native home
    private final Map<String, Object> nativeHome = new HashMap<>();                   // seed: homeContent (by studentId), famousWords, studyRooms, subjects, homeFunctions, popups

    @SuppressWarnings("unchecked")
    private <T> T nativeHome(String key, T none) { Object v = nativeHome.get(key); return v == null ? none : (T) v; }

    /** The selected student's home content (learnTime, englishPlan, workPlan, achievements), seeded by studentId. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> studentHome(Req r) {
        Map<String, Object> ch = selectedChild(need(r));
        Map<String, Object> all = nativeHome("homeContent", new HashMap<>());
        Object own = ch == null ? null : all.get(str(ch.get("studentId")));
        return own instanceof Map<?, ?> ? (Map<String, Object>) own : new HashMap<>();
    }

    @SuppressWarnings("unchecked")
    private void registerNativeHomeRoutes() {
        route("GET /xdbx/homepage/learn-time", r -> studentHome(r).getOrDefault("learnTime", obj("todayMinutes", 0, "totalMinutes", 0)));
        route("GET /xdbx/homepage/famous-word", r -> {
            need(r);
            List<Object> words = nativeHome("famousWords", new ArrayList<>());
            return words.isEmpty() ? null : words.get(java.time.LocalDate.now().getDayOfYear() % words.size());
        });
        route("GET /xdbx/english/plan", r -> {
            Object plan = studentHome(r).get("englishPlan");
            if (!(plan instanceof Map<?, ?> m)) return obj("todayPlan", 0, "todayDone", 0, "todayUndo", 0);
            int todo = ((Number) m.get("todayPlan")).intValue(), done = ((Number) m.get("todayDone")).intValue();
            return obj("todayPlan", todo, "todayDone", done, "todayUndo", Math.max(0, todo - done));
        });
        // No plan at all: no data; a plan: today's tasks (sign -1 = open).
        route("GET /xdbx/workplan/today", r -> studentHome(r).get("workPlan"));
        route("GET /xdbx/achievement", r -> {
            List<Object> all = (List<Object>) studentHome(r).getOrDefault("achievements", new ArrayList<>());
            int limit = notEmpty(r.q.get("limit")) ? Integer.parseInt(r.q.get("limit")) : all.size();
            return all.subList(0, Math.min(limit, all.size()));
        });
        route("GET /xdbx/achievement/subjects", r -> { need(r); return nativeHome("subjects", new ArrayList<>()); });
        route("GET /xdbx/study-room/list", r -> { need(r); return nativeHome("studyRooms", new ArrayList<>()); });
        route("GET /xdbx/system/functions", r -> { need(r); return nativeHome("homeFunctions", new ArrayList<>()); });
        // The first pop-up aimed at the user's phone that is still due: a coupon until it ends, a rating until rated.
        route("GET /xdbx/popup", r -> {
            Map<String, Object> u = need(r);
            Object rated = u.get("popupRatings");
            for (Object o : nativeHome("popups", new ArrayList<Object>())) {
                Map<String, Object> p = new LinkedHashMap<>((Map<String, Object>) o);
                if (!Objects.equals(p.remove("phone"), u.get("phone"))) continue;
                if (rated instanceof Map<?, ?> m && m.containsKey(p.get("_id"))) continue;
                if (p.get("extra") instanceof Map<?, ?> e && e.get("validMinutes") instanceof Number n) {
                    Map<String, Object> extra = new LinkedHashMap<>((Map<String, Object>) e);
                    long end = startedAt + n.longValue() * 60_000L;
                    if (end <= System.currentTimeMillis()) continue;
                    extra.remove("validMinutes");
                    extra.put("expireTime", end);
                    p.put("extra", extra);
                }
                return p;
            }
            return null;
        });
    }
    private final long startedAt = System.currentTimeMillis();
    // ---------------------------------------------------------------- mine and settings endpoints
    private Object regions;                                                         // the region tree (country > provinces > cities)
    private final Map<String, Object> balances = new HashMap<>();                   // phone -> {balance, studyCoin}

    @SuppressWarnings("unchecked")
    private void registerMineRoutes() {
        try {
            Map<String, Object> seed = (Map<String, Object>) Json.parse(Files.readString(seedFile.toPath(), StandardCharsets.UTF_8));
            regions = seed.get("regions");
            if (seed.get("accountBalances") instanceof Map<?, ?> m) balances.putAll((Map<String, Object>) m);
        } catch (IOException e) { throw new RuntimeException(e); }
        route("GET /xdbx/tiku/city-filter", r -> {
            need(r);
            return obj("region", Json.parse(Json.write(regions)));
        });
        route("GET /xdbx/payments/balance", r -> {
            Object b = balances.get(need(r).get("phone"));
            return b != null ? Json.parse(Json.write(b)) : obj("balance", 0, "studyCoin", 0);
        });
    }
    // ---------------------------------------------------------------- videos, exam list and user centre
    private final Map<String, Object> sectionVideos = new HashMap<>(), knowledgeVideos = new HashMap<>(), cards = new HashMap<>();
    private boolean examListPeak;

    /** Videos, the WeChat subscribe report, the exam list, the user centre and the book profile. */
    private void registerUserCentreRoutes() {
        route("GET /api/v3/micro-course/section/video", r -> {
            Object src = sectionVideos.get(r.q.get("section_id"));
            if (src == null) throw new ApiErr(1, "视频不存在");
            return obj("src", src);
        });
        route("GET /xdbx/knowledge/video", r -> {
            Object url = knowledgeVideos.get(r.q.get("videoId"));
            if (url == null) throw new ApiErr(1, "视频不存在");
            return obj("name", r.q.get("videoId"), "dataUrl", url);
        });
        route("POST /xdbx/wx/subscribe", r -> {
            Map<String, Object> u = need(r);
            u.put("wxSubscribe", obj("openId", r.s("openId"), "templateId", r.s("templateId"), "scene", r.s("scene"), "time", now()));
            return null;
        });
        route("GET /v3/exam/list", r -> {
            Map<String, Object> u = need(r);
            if (examListPeak) throw new ApiErr(451, "成绩查询高峰期");
            return u.getOrDefault("exams", new ArrayList<>());
        });
        route("GET /v2/user-center/bind-student-info", r -> {
            Map<String, Object> ch = selectedChild(need(r));
            if (ch == null) throw new ApiErr(1, "未绑定学生");
            return ch;
        });
        route("PATCH /v2/user-center/bind-student-info", r -> {
            Map<String, Object> ch = selectedChild(need(r));
            if (ch == null) throw new ApiErr(1, "未绑定学生");
            for (String k : List.of("name", "studentNo")) if (notEmpty(r.s(k))) ch.put(k, r.s(k));
            return ch;
        });
        route("GET /v2/user-center/related-students", r -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> ch : children(need(r))) out.add(obj("studentId", ch.get("studentId"), "name", ch.get("name"), "isSelect", ch.get("isSelect")));
            return out;
        });
        route("POST /v2/user-center/sessions", r -> {
            Map<String, Object> u = need(r);
            Map<String, Object> ch = child(u, r.s("studentId"));
            if (ch == null) throw new ApiErr(1, "学生不存在");
            for (Map<String, Object> c : children(u)) c.put("isSelect", c == ch);
            return obj("studentId", ch.get("studentId"), "name", ch.get("name"), "isSelect", true);
        });
        route("GET /v2/user-center/profile", r -> {
            Map<String, Object> u = need(r);
            return obj("isMember", u.get("isMember"), "memberEnd", u.get("memberEnd"), "examReportRights", u.getOrDefault("examReportRights", 0));
        });
        route("POST /v2/user-center/username", r -> {
            Map<String, Object> u = need(r);
            if (!notEmpty(r.s("userName"))) throw new ApiErr(1, "用户名不能为空");
            u.put("nick", r.s("userName")); u.put("utime", now());
            return userJson(u, r.sid);
        });
        route("PATCH /v2/user-center/public-info", r -> {
            Map<String, Object> u = need(r);
            for (String k : List.of("nick", "avatar")) if (notEmpty(r.s(k))) u.put(k, r.s(k));
            u.put("utime", now());
            return userJson(u, r.sid);
        });
        // A rights card is activated once, by its id in the path and its number in the body.
        route("POST /v2/user-center/exam-report-rights-card/{cardId}/activation", r -> {
            Map<String, Object> u = need(r);
            String id = r.ex.getRequestURI().getPath().split("/")[4];
            @SuppressWarnings("unchecked") Map<String, Object> card = (Map<String, Object>) cards.get(id);
            if (card == null || !Objects.equals(card.get("cardNo"), r.s("cardNo"))) throw new ApiErr(1, "卡号无效");
            if (card.get("usedBy") != null) throw new ApiErr(1, "该卡已激活");
            card.put("usedBy", u.get("id"));
            u.put("examReportRights", ((Number) u.getOrDefault("examReportRights", 0)).intValue() + ((Number) card.get("rights")).intValue());
            return null;
        });
        route("POST /v2/user-center/captcha", r -> {
            Map<String, Object> u = need(r);
            String code = String.format("%06d", RND.nextInt(1_000_000));
            lastCodes.put((String) u.get("phone"), code);
            // As at sign-in, the captcha is printed and stored in lastCodes instead of being
            // texted. Unlike activation-vcode, it is not put in pendingCodes.
            System.out.println("SMS code for " + u.get("phone") + " (scene " + r.s("scene") + "): " + code);
            return obj("token", hex(8));
        });
        route("GET /xdbx/tiku/book-profile", r -> {
            Map<String, Object> u = need(r), ch = selectedChild(u);
            Object bp = ch == null ? null : ch.get("book_profile");
            return obj("grade", bp instanceof Map<?, ?> m ? m.get("grade") : null, "region", u.get("region"));
        });
        route("POST /xdbx/tiku/book-profile", r -> {
            Map<String, Object> u = need(r), ch = selectedChild(u);
            if (ch == null) throw new ApiErr(1, "未绑定学生");
            if (notEmpty(r.s("grade"))) ch.put("book_profile", obj("grade", r.s("grade")));
            if (r.body.get("region") instanceof Map<?, ?> m) u.put("region", obj("province", str(m.get("province")), "city", str(m.get("city"))));
            return null;
        });
    }

    /** The exam list is at its peak (answers 451) or not. */
    public synchronized void setExamListPeak(boolean peak) { examListPeak = peak; }

    /** The sessions of the user with this phone must be renewed: refused (3001) until the user info is fetched again. */
    public synchronized void expireSession(String phone) { users.get(phoneIdx.get(phone)).put("renewSession", true); }

    // ---------------------------------------------------------------- H5 bridge endpoints
    /** A reply that is a file, not the JSON envelope. */
    record Raw(String type, byte[] bytes) {}
    private final Map<String, Raw> files = new HashMap<>();                          // stored file key -> content
    private final Map<String, Map<String, Object>> orders = new LinkedHashMap<>();   // order no -> order
    private static final int FREE_EXPORTS = 3;                                       // wrong-question exports of a non-member
    // The stand-in's own price list (the real one lives in the order service): by goodType, in yuan.
    private static final Map<Long, Double> PRICES = Map.of(12L, 19.9, 13L, 9.9);
    private static final double DEFAULT_PRICE = 2.0;

    private void registerH5Routes() {
        // A file is stored under its key; its content comes in base64.
        route("POST /xdbx/upload", r -> {
            need(r);
            String key = r.s("key"), data = r.s("data");
            if (!notEmpty(key) || !notEmpty(data)) throw new ApiErr(1, "文件为空");
            byte[] bytes;
            try { bytes = Base64.getDecoder().decode(data); } catch (IllegalArgumentException e) { throw new ApiErr(1, "文件内容无效"); }
            String type = notEmpty(r.s("contentType")) ? r.s("contentType") : "application/octet-stream";
            files.put(key, new Raw(type, bytes));
            return key;
        });
        route("GET /xdbx/file", r -> {
            Raw f = files.get(r.q.get("key"));
            if (f == null) throw new ApiErr(404, "文件不存在");
            return f;
        });
        route("POST /xdbx/popup/rate", r -> {
            Map<String, Object> u = need(r);
            String popup = r.s("popupId");
            Object score = r.body.get("score");
            if (!notEmpty(popup)) throw new ApiErr(1, "popupId不能为空");
            if (!(score instanceof Number n) || n.intValue() < 1 || n.intValue() > 5) throw new ApiErr(1, "评分应为1到5");
            @SuppressWarnings("unchecked") Map<String, Object> rated = (Map<String, Object>) u.computeIfAbsent("popupRatings", k -> new LinkedHashMap<>());
            rated.put(popup, obj("score", n.intValue(), "time", now()));
            return null;
        });
        // Members export without limit (remainTime -1); others have FREE_EXPORTS in all.
        route("GET /xdbx/apptools/wrong-question/remain-right", r -> {
            Map<String, Object> u = need(r);
            long remain = remainExports(u);
            if (remain == 0) throw new ApiErr(1, "导出次数已用完，开通会员可无限导出");
            return obj("remainTime", remain);
        });
        route("POST /xdbx/apptools/wrong-question/export-tag", r -> {
            Map<String, Object> u = need(r);
            if (!(r.body.get("qids") instanceof List<?> q) || q.isEmpty()) throw new ApiErr(1, "qids不能为空");
            if (remainExports(u) == 0) throw new ApiErr(1, "导出次数已用完，开通会员可无限导出");
            @SuppressWarnings("unchecked") List<Object> exported = (List<Object>) u.computeIfAbsent("exportedQids", k -> new ArrayList<>());
            for (Object id : q) if (!exported.contains(str(id))) exported.add(str(id));
            u.put("exportsUsed", ((Number) u.getOrDefault("exportsUsed", 0)).intValue() + 1);
            return null;
        });
        // An order of a good: paid at once when study coins may pay and cover it; otherwise it waits
        // for a payment SDK (the answer carries the Alipay order string and the WeChat Pay arguments).
        route("POST /xdbx/payments/order", r -> {
            Map<String, Object> u = need(r);
            Object type = r.body.get("goodType");
            String goodNo = r.s("goodNo");
            if (!(type instanceof Number t) || !notEmpty(goodNo)) throw new ApiErr(1, "商品不存在");
            double price = PRICES.getOrDefault(t.longValue(), DEFAULT_PRICE);
            String no = hex(10);
            Map<String, Object> order = obj("orderNo", no, "userId", u.get("id"), "goodType", t.longValue(), "goodNo", goodNo,
                "note", r.body.get("note"), "price", price, "status", "unpaid", "ctime", now());
            double coins = u.get("studyCoin") instanceof Number c ? c.doubleValue() : 0;
            Object use = r.body.get("useStudyCoin");
            if (use instanceof Number n && n.intValue() == 1 && coins >= price) {
                u.put("studyCoin", coins - price);
                order.put("status", "paid");
                @SuppressWarnings("unchecked") List<Object> bought = (List<Object>) u.computeIfAbsent("purchases", k -> new ArrayList<>());
                bought.add(t.longValue() + ":" + goodNo);
            }
            orders.put(no, order);
            boolean paid = "paid".equals(order.get("status"));
            return obj("orderNo", no, "price", price, "paid", paid,
                "alipayArg", paid ? null : "out_trade_no=" + no + "&total_amount=" + price + "&subject=" + goodNo,
                "appid", null, "partnerid", "standin", "prepayid", paid ? null : "wx" + no,
                "noncestr", hex(8), "timestamp", String.valueOf(Instant.now().getEpochSecond()),
                "package", "Sign=WXPay", "sign", hex(16));
        });
        // A paper's file, for a paid order of that paper by the user: made on first request (a
        // one-page PDF naming the paper) and served from /xdbx/file.
        route("GET /xdbx/tiku/paper/download-url", r -> {
            Map<String, Object> u = need(r);
            String id = r.q.get("paperId"), option = "1".equals(r.q.get("option")) ? "1" : "0";
            if (!notEmpty(id) || !id.matches("[A-Za-z0-9_-]+")) throw new ApiErr(1, "试卷不存在");
            if (!paperPaid(u, id)) throw new ApiErr(1, "请先购买试卷");
            String key = "paper/" + id + "_" + option + ".pdf";
            files.computeIfAbsent(key, k -> new Raw("application/pdf", pdf("Paper " + id + ("1".equals(option) ? " with answers" : ""))));
            String host = r.ex.getRequestHeaders().getFirst("Host");
            return obj("url", "http://" + host + "/xdbx/file?key=" + key, "fileName", id + ".pdf");
        });
    }
    private boolean paperPaid(Map<String, Object> u, String paperId) {
        for (Map<String, Object> o : orders.values())
            if ("paid".equals(o.get("status")) && Objects.equals(o.get("userId"), u.get("id"))
                    && o.get("note") instanceof Map<?, ?> n && paperId.equals(n.get("paper_id"))) return true;
        return false;
    }
    /** What the payment service does once the user with this phone has paid: marks their orders paid. Only a test's own call does this. */
    public synchronized void payOrders(String phone) {
        for (Map<String, Object> o : orders.values()) if (Objects.equals(o.get("userId"), phoneIdx.get(phone))) o.put("status", "paid");
    }
    private static long remainExports(Map<String, Object> u) {
        if (Boolean.TRUE.equals(u.get("isMember"))) return -1;
        int used = u.get("exportsUsed") instanceof Number n ? n.intValue() : 0;
        return Math.max(0, FREE_EXPORTS - used);
    }
    /** A minimal one-page PDF showing text. */
    private static byte[] pdf(String text) {
        String content = "BT /F1 18 Tf 72 720 Td (" + text.replace("(", "").replace(")", "") + ") Tj ET";
        String[] objs = {
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
            "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder b = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objs.length; i++) { offsets.add(b.length()); b.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n"); }
        int xref = b.length();
        b.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int o : offsets) b.append(String.format("%010d 00000 n \n", o));
        b.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return b.toString().getBytes(StandardCharsets.US_ASCII);
    }

    // ---------------------------------------------------------------- HTTP plumbing
    @SuppressWarnings("unchecked")
    private void handle(HttpExchange ex) throws IOException {
        int status = 200; String json; Raw file = null;
        try {
            String path = ex.getRequestURI().getPath();
            if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
            String key = ex.getRequestMethod().toUpperCase(Locale.ROOT) + " " + path;
            Handler h = routes.get(key);
            for (Map.Entry<String, Handler> e : routes.entrySet())   // routes with a {param} segment
                if (h == null && e.getKey().contains("{") && key.matches(e.getKey().replaceAll("\\{[^/]+}", "[^/]+"))) h = e.getValue();
            if (h == null) { status = 404; json = envelope(404, "Not Found", null); }
            else {
                Map<String, String> q = query(ex.getRequestURI().getRawQuery());
                String raw = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
                Map<String, Object> body;
                try {
                    Object b = raw.isEmpty() ? new LinkedHashMap<>() : Json.parse(raw);
                    body = b instanceof Map ? (Map<String, Object>) b : null;
                } catch (IllegalArgumentException e) { body = null; }
                if (body == null) json = envelope(1, "请求格式错误", null);
                else {
                    Req r = new Req(ex, q, body);
                    synchronized (this) {
                        try {
                            if (refusals.containsKey(key)) throw refusals.remove(key);
                            Object res = h.run(r);
                            if (res instanceof Raw f) { file = f; json = ""; } else json = envelope(0, "ok", res);
                        }
                        catch (ApiErr e) { json = envelope(e.code, e.getMessage(), e.data); if (e.code == 451 || e.code == 404) status = e.code; }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500; json = envelope(500, "服务器错误: " + e, null);
        }
        byte[] out = file != null ? file.bytes() : json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", file != null ? file.type() : "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }
    private static String envelope(int code, String msg, Object data) { return Json.write(obj("code", code, "msg", msg, "data", data)); }
    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
            q.putIfAbsent(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    // ---------------------------------------------------------------- tiny JSON (Map/List/String/Number/Boolean/null)
    static final class Json {
        private final String s; private int i;
        private Json(String s) { this.s = s; }
        static Object parse(String text) {
            Json p = new Json(text);
            Object v = p.value(); p.ws();
            if (p.i != text.length()) throw p.err("trailing characters");
            return v;
        }
        private IllegalArgumentException err(String m) { return new IllegalArgumentException("JSON " + m + " at " + i); }
        private void ws() { while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++; }
        private char peek() { if (i >= s.length()) throw err("unexpected end"); return s.charAt(i); }
        private void expect(char c) { if (peek() != c) throw err("expected '" + c + "'"); i++; }
        private Object value() {
            ws();
            char c = peek();
            if (c == '{') {
                i++; Map<String, Object> m = new LinkedHashMap<>(); ws();
                if (peek() == '}') { i++; return m; }
                while (true) {
                    ws(); String k = string(); ws(); expect(':');
                    m.put(k, value()); ws();
                    if (peek() == ',') { i++; continue; }
                    expect('}'); return m;
                }
            }
            if (c == '[') {
                i++; List<Object> l = new ArrayList<>(); ws();
                if (peek() == ']') { i++; return l; }
                while (true) {
                    l.add(value()); ws();
                    if (peek() == ',') { i++; continue; }
                    expect(']'); return l;
                }
            }
            if (c == '"') return string();
            if (s.startsWith("true", i)) { i += 4; return true; }
            if (s.startsWith("false", i)) { i += 5; return false; }
            if (s.startsWith("null", i)) { i += 4; return null; }
            return number();
        }
        private String string() {
            expect('"');
            StringBuilder b = new StringBuilder();
            while (true) {
                char c = peek(); i++;
                if (c == '"') return b.toString();
                if (c < 0x20) throw err("control character in string");
                if (c != '\\') { b.append(c); continue; }
                char e = peek(); i++;
                switch (e) {
                    case '"', '\\', '/' -> b.append(e);
                    case 'b' -> b.append('\b'); case 'f' -> b.append('\f');
                    case 'n' -> b.append('\n'); case 'r' -> b.append('\r'); case 't' -> b.append('\t');
                    case 'u' -> {
                        if (i + 4 > s.length()) throw err("bad \\u escape");
                        try { b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); }
                        catch (NumberFormatException x) { throw err("bad \\u escape"); }
                        i += 4;
                    }
                    default -> throw err("bad escape");
                }
            }
        }
        private Number number() {
            int st = i;
            if (i < s.length() && s.charAt(i) == '-') i++;
            while (i < s.length() && "0123456789.eE+-".indexOf(s.charAt(i)) >= 0) i++;
            String t = s.substring(st, i);
            if (!t.matches("-?(0|[1-9]\\d*)(\\.\\d+)?([eE][+-]?\\d+)?")) throw err("bad value");
            if (t.matches("-?\\d+")) { try { return Long.parseLong(t); } catch (NumberFormatException x) { /* too big */ } }
            return Double.parseDouble(t);
        }
        static String write(Object v) { StringBuilder b = new StringBuilder(); write(v, b); return b.toString(); }
        private static void write(Object v, StringBuilder b) {
            if (v == null) b.append("null");
            else if (v instanceof Map<?, ?> m) {
                b.append('{'); boolean first = true;
                for (Map.Entry<?, ?> e : m.entrySet()) {
                    if (!first) b.append(','); first = false;
                    quote(String.valueOf(e.getKey()), b); b.append(':'); write(e.getValue(), b);
                }
                b.append('}');
            } else if (v instanceof Collection<?> l) {
                b.append('['); boolean first = true;
                for (Object o : l) { if (!first) b.append(','); first = false; write(o, b); }
                b.append(']');
            } else if (v instanceof Boolean) b.append(v);
            else if (v instanceof Double d && (d.isNaN() || d.isInfinite())) b.append("null");
            else if (v instanceof Number) b.append(v);
            else quote(v.toString(), b);
        }
        private static void quote(String s, StringBuilder b) {
            b.append('"');
            for (int k = 0; k < s.length(); k++) {
                char c = s.charAt(k);
                switch (c) {
                    case '"' -> b.append("\\\""); case '\\' -> b.append("\\\\");
                    case '\n' -> b.append("\\n"); case '\r' -> b.append("\\r"); case '\t' -> b.append("\\t");
                    case '\b' -> b.append("\\b"); case '\f' -> b.append("\\f");
                    default -> { if (c < 0x20) b.append(String.format("\\u%04x", (int) c)); else b.append(c); }
                }
            }
            b.append('"');
        }
    }
}
