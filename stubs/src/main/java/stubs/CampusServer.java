/*
 * STAND-IN for the university's campus server and for the traffic-queue ("waiting room") server
 * that the app talks to. Neither real server can be had here, so this small HTTP server
 * (com.sun.net.httpserver, 127.0.0.1, port 0 = a free port) takes their place in tests and in the
 * demo start. It keeps its data in memory (Campus.java) and answers from it by its own rules.
 *
 * Protocol summary
 * - Crypto: AES/ECB/PKCS5Padding, key bytes = univCode + "rnvSwitKey12", lower-case hex.
 * - GET /university_campus.xml: the university list (LectureIndex root, one ServerConfig <item>
 *   per university). Each university's API base is http://127.0.0.1:<port>/<CODE>; its `host` is
 *   AES(CODE, "127.0.0.1"); its static base (`code`) is static/<CODE> (sqlite.zip, resource.zip).
 * - API: GET /<CODE>/<area>?attribute=<name>&param=<hex AES("year@term@id@key@pid")>&lang=ko|en
 *   &device=android&fake=<ms>&temp=<hex AES("<ms>@<deviceId>")> then clear parameters (lectCd,
 *   bunban, beldenixGbn, confirm=Y, ticket=...). The session is read from `param` (or from clear
 *   year/term/id/key/pid when the app could not pack them); no live session -> order 999.
 *   Login: /<CODE>/login?attribute=loginCheck&id=<id>&pwd=<hex AES(pwd)>&...&filler=&version=.
 * - Reply: HTTP 200, text/xml; charset=utf-8:
 *   <response order="200" text="..." field="..."><item field="..."/>...</response>
 *   Root attributes are fields of the app's reply object, item attributes fields of its items.
 * - Orders: 200 ok; 201 ok after a message; 999 session ended (or login refused for good);
 *   509 DB closed; 300 "msg@extra" refused (empty msg: open the re-try page); 301 "msg@extra"
 *   confirm, then re-send with extra appended ("&confirm=Y"); 118 anti-macro check (text = ticket,
 *   re-send with "&ticket=<text>"); 100 delete target gone (reload); 401/404 login failures.
 *   The menu checks (<area>/beldenixCheck, core/spareCheck) answer from the university's periods:
 *   200 open, 201 open with a notice, 300 closed with its message.
 * - Web pages (attribute jsp_* and retake): text/html; they call swit.onSwitCall(code, msg) and
 *   define callBackSaveFunction() / callBackCancelFunction(); an ended session gives a page that
 *   calls swit.onSwitCall('999', msg) on load.
 * - Queue: GET /ts.wseq?opcode=5101&sid=<s>&aid=<a>[&key=<ticket>] -> text/plain
 *   "code=<c>&key=<ticket>&nwait=<n>": 200 pass, 201 wait (poll again with key=<ticket>; nwait =
 *   position), 300 blocked. Each sid/aid pair passes at most `capacity` tickets per window.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import stubs.Campus.Course;
import stubs.Campus.Dept;
import stubs.Campus.Prof;
import stubs.Campus.Section;
import stubs.Campus.Univ;
import stubs.Campus.User;

/**
 * Parses each request's raw query and then routes it while holding the instance lock, so the
 * seeded university data and the session, save-rate, ticket and queue maps are touched by one
 * request at a time, even across the eight daemon worker threads. Paths lead to the university
 * list, the queue, the static zips, a drawn logo or the per-university API. The API finds a
 * session by decrypting param with each university's key (the path's university first), then
 * matching key, user id and idle time. The public setters take the same lock, and any exception
 * becomes a 500 plain-text reply.
 */
public final class CampusServer {
    static final String COMPANY_KEY = "rnvSwitKey12";
    static final int CREDIT_LIMIT = 18, BASKET_LIMIT = 24, LOCK_AFTER = 5;
    static final long SESSION_IDLE_MS = 30 * 60 * 1000L, WAITER_IDLE_MS = 10_000L;

    private final HttpServer http;
    private final ExecutorService pool;
    private final Map<String, Univ> univs = Campus.seed();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Deque<Long>> saves = new HashMap<>();
    private final Map<String, String> tickets = new HashMap<>();
    private final Map<String, Queue> queues = new HashMap<>();
    private final Map<String, Integer> queueCapacity = new HashMap<>();
    private final Set<String> closedQueues = new HashSet<>();
    private final SecureRandom random = new SecureRandom();
    private int rateMax = 20;
    private long rateWindowMs = 10_000L, queueWindowMs = 5_000L;
    private String latestVersion = "1.0.0", forcedVersion = "N";
    private boolean downloadsCut;

    static final class Session {
        final String key, pid;
        final Univ univ;
        final User user;
        long seen = System.currentTimeMillis();
        Session(String key, String pid, Univ univ, User user) { this.key = key; this.pid = pid; this.univ = univ; this.user = user; }
    }

    /** What one API request is about: the session's university and user, the area and the query. */
    static final class Ctx {
        Univ u; User user; String area, attr, sq; Map<String, String> q; boolean en;
        String t(String ko, String en) { return this.en ? en : ko; }
        String get(String k) { String v = q.get(k); return v == null || v.isEmpty() || v.equals("null") ? null : v; }
    }

    private static final class Queue {
        final Map<String, Long> passed = new LinkedHashMap<>();
        final List<String[]> waiting = new ArrayList<>(); // {key, lastSeenMillis}
    }

    private record Reply(int status, String type, byte[] body) {}

    private CampusServer(int port) throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newFixedThreadPool(8, r -> { Thread t = new Thread(r, "campus-stub"); t.setDaemon(true); return t; });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts the stub on a free port. */
    public static CampusServer start() { return start(0); }

    public static CampusServer start(int port) {
        try { return new CampusServer(port); } catch (Exception e) { throw new IllegalStateException(e); }
    }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port(); }

    public void stop() { http.stop(0); pool.shutdownNow(); }

    public static void main(String[] args) throws Exception {
        CampusServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println(s.baseUrl() + "/university_campus.xml");
        Thread.currentThread().join();
    }

    // ---- settings for tests ("*" in sid or aid stands for any) ----

    public synchronized void setQueueCapacity(String sid, String aid, int capacity) { queueCapacity.put(sid + "|" + aid, capacity); }

    public synchronized void closeQueue(String sid, String aid) { closedQueues.add(sid + "|" + aid); }

    public synchronized void setSectionCapacity(String univ, String lectCd, String bunban, int capacity) {
        univs.get(univ).courses.get(lectCd).section(bunban).capacity = capacity;
    }

    public synchronized void setDbClosed(String univ, boolean closed) { univs.get(univ).dbClosed = closed; }

    public synchronized void setUniversityOpen(String univ, boolean open) { univs.get(univ).open = open; }

    /** Turns the queue on or off for a university (its list flag, and nfYN and nfPageLogin in its resource zip). */
    public synchronized void setQueueOn(String univ, boolean on) { univs.get(univ).queueOn = on ? "Y" : "N"; }

    /** More than maxSaves saves by one user within windowMillis asks for the anti-macro check (118). */
    public synchronized void setRateLimit(int maxSaves, long windowMillis) { rateMax = maxSaves; rateWindowMs = windowMillis; }

    /** How long a queue ticket that passed keeps its place in the capacity. */
    public synchronized void setQueueWindow(long windowMillis) { queueWindowMs = windowMillis; }

    /** The app versions in the university list: the latest, and the forced one ("N" for none). */
    public synchronized void setAppRelease(String latest, String forced) { latestVersion = latest; forcedVersion = forced; }

    /** Sends only the first half of each static zip (sqlite.zip, resource.zip), as a dropped connection would. */
    public synchronized void setDownloadsCut(boolean cut) { downloadsCut = cut; }

    // ---- HTTP ----

    private void handle(HttpExchange ex) {
        Reply r;
        try {
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            synchronized (this) { r = route(ex.getRequestURI().getPath(), q); }
        } catch (Throwable t) {
            r = new Reply(500, "text/plain; charset=utf-8", String.valueOf(t).getBytes(StandardCharsets.UTF_8));
        }
        try (OutputStream os = ex.getResponseBody()) {
            ex.getResponseHeaders().set("Content-Type", r.type());
            ex.sendResponseHeaders(r.status(), r.body().length == 0 ? -1 : r.body().length);
            os.write(r.body());
        } catch (Exception ignored) {
            // client went away
        } finally {
            ex.close();
        }
    }

    private Reply route(String path, Map<String, String> q) throws Exception {
        if (path.equals("/university_campus.xml")) return xml(universityList());
        if (path.equals("/ts.wseq")) return new Reply(200, "text/plain; charset=utf-8", bytes(queue(q)));
        boolean en = "en".equals(q.get("lang"));
        if (path.equals("/find/password.html")) return html(Pages.findPassword(univs.get(q.get("univ")), en));
        if (path.equals("/find/check")) return xml(findCheck(univs.get(q.get("univ")), q.get("id"), en));
        if (path.equals("/app/update.html")) return html(Pages.update(latestVersion));
        String[] seg = path.substring(1).split("/");
        Univ u = univs.get(seg.length == 3 ? seg[1] : seg[0]);
        if (u != null && seg.length == 3 && seg[0].equals("static")) {
            if (seg[2].equals("sqlite.zip")) {
                if (u.sqliteZip == null) u.sqliteZip = Campus.sqliteZip(u);
                return new Reply(200, "application/zip", cut(u.sqliteZip));
            }
            if (seg[2].equals("resource.zip")) return new Reply(200, "application/zip", cut(resourceZip(u)));
        }
        if (u != null && seg.length == 2 && seg[1].equals("logo.png")) return new Reply(200, "image/png", logo(u));
        if (u != null && seg.length == 2) return api(u, seg[1], q);
        return new Reply(404, "text/plain; charset=utf-8", bytes("not found: " + path));
    }

    private Reply api(Univ pathUniv, String area, Map<String, String> q) {
        String attr = q.getOrDefault("attribute", "");
        boolean en = "en".equals(q.get("lang"));
        if (area.equals("login") && attr.equals("loginCheck")) return xml(login(pathUniv, q, en));
        Session s = session(pathUniv, q);
        if (area.equals("login") && attr.equals("logout")) {
            if (s != null) sessions.remove(s.key);
            return xml(rec(200, en ? "You have logged out." : "로그아웃 되었습니다."));
        }
        boolean page = attr.startsWith("jsp_") || attr.equals("retake");
        if (s == null) {
            String msg = en ? "Your session has ended. Please log in again." : "세션이 종료되었습니다. 다시 로그인해 주세요.";
            return page ? html(Pages.ended(msg)) : xml(rec(999, msg));
        }
        s.seen = System.currentTimeMillis();
        Ctx c = new Ctx();
        c.u = s.univ; c.user = s.user; c.area = area; c.attr = attr; c.q = q; c.en = en;
        StringBuilder sq = new StringBuilder();
        for (String k : new String[] {"param", "year", "term", "id", "key", "pid", "lang", "device", "fake", "temp"})
            if (q.containsKey(k)) sq.append(sq.length() == 0 ? "" : "&").append(k).append('=').append(enc(q.get(k)));
        c.sq = sq.toString();
        if (page) return html(Pages.render(this, c));
        List<Section> basket = c.u.basket(c.user), regs = c.u.regs(c.user);
        switch (area + "/" + attr) {
            case "login/versionCheck": return xml(rec(200, c.u.resVersion));
            case "core/dbCheck":
                return xml(c.u.dbClosed ? rec(509, c.t("강좌 DB 점검 중입니다. 잠시 후 다시 로그인해 주세요.",
                        "The course database is under maintenance. Please log in again later.")) : rec(200, c.u.dbDate));
            case "core/beldenixCheck": case "basket/beldenixCheck": case "beldenix/beldenixCheck": case "core/spareCheck": {
                String[] p = c.u.periods.get(area + "/" + attr);
                return xml(p == null ? rec(200, "") : rec(Integer.parseInt(p[0]), c.t(p[1], p[2])));
            }
            case "core/outerDBMSCall": return xml(search(c));
            case "core/lectureDetail": case "basket/lectureDetail": case "beldenix/lectureDetail": return xml(detail(c));
            case "core/tempList": return xml(list(c, temp(c), c.t("임시 저장 과목", "Saved, not registered"), s2 -> "R"));
            case "basket/beldenixList": return xml(list(c, basket, c.t("장바구니", "Basket"), s2 -> "E"));
            case "beldenix/basketList":
                return xml(list(c, basket, c.t("장바구니", "Basket"), s2 -> registered(c, s2.course) != null ? "D" : "E"));
            case "beldenix/beldenixList": return xml(list(c, regs, c.t("수강신청 내역", "Registered courses"), s2 -> "E"));
            case "basket/beldenixSave": return xml(save(c, false));
            case "beldenix/beldenixSave": return xml(save(c, true));
            case "basket/beldenixDelete": return xml(delete(c, false));
            case "beldenix/beldenixDelete": return xml(delete(c, true));
            case "beldenix/beldenixModify": return xml(modify(c));
            case "basket/timeMatrix": case "beldenix/timeMatrix": return xml(timeMatrix(c));
            default: return xml(rec(404, c.t("알 수 없는 요청입니다: ", "Unknown request: ") + area + "/" + attr));
        }
    }

    // ---- session and login ----

    private List<Univ> keyOrder(Univ first) {
        List<Univ> l = new ArrayList<>();
        l.add(first);
        for (Univ u : univs.values()) if (u != first) l.add(u);
        return l;
    }

    private Session session(Univ pathUniv, Map<String, String> q) {
        List<String[]> tries = new ArrayList<>();
        if (q.containsKey("param")) {
            for (Univ u : keyOrder(pathUniv)) {
                String plain = decrypt(u.code, q.get("param"));
                if (plain != null) tries.add(plain.split("@", -1));
            }
        } else {
            tries.add(new String[] {q.get("year"), q.get("term"), q.get("id"), q.get("key"), q.get("pid")});
        }
        long now = System.currentTimeMillis();
        for (String[] f : tries) {
            if (f.length < 5) continue;
            Session s = sessions.get(f[3]);
            if (s != null && s.user.id.equals(f[2]) && now - s.seen < SESSION_IDLE_MS) return s;
        }
        return null;
    }

    private Xml login(Univ pathUniv, Map<String, String> q, boolean en) {
        String id = q.getOrDefault("id", "");
        Univ u = pathUniv;
        String pwd = null;
        for (Univ k : keyOrder(pathUniv)) { // the key that opens the password names the university
            String p = decrypt(k.code, q.get("pwd"));
            if (p != null && k.users.containsKey(id)) { u = k; pwd = p; break; }
        }
        if (!u.open) return rec(999, en ? "The service is closed now." : "지금은 서비스 시간이 아닙니다.");
        User user = u.users.get(id);
        if (user == null) return rec(404, en ? "This student ID is not registered." : "등록되지 않은 학번입니다.");
        String locked = en ? "The account is locked after " + LOCK_AFTER + " wrong passwords. Unlock it on the portal."
                : "비밀번호를 " + LOCK_AFTER + "회 잘못 입력하여 계정이 잠겼습니다. 포털에서 잠금을 해제하세요.";
        if (user.fails >= LOCK_AFTER) return rec(999, locked);
        if (!user.pwd.equals(pwd)) {
            if (++user.fails >= LOCK_AFTER) return rec(999, locked);
            return rec(401, (en ? "The password is wrong. (" : "비밀번호가 일치하지 않습니다. (") + user.fails + "/" + LOCK_AFTER + ")");
        }
        user.fails = 0;
        sessions.values().removeIf(s -> s.user == user); // one live session per user
        Session s = new Session(hex(8), "P" + hex(4), u, user);
        sessions.put(s.key, s);
        Dept d = u.depts.get(user.dept);
        String name = en ? user.en : user.ko;
        Xml x = user.oldPassword
                ? rec(201, en ? "You have not changed your password for 90 days. Please change it soon."
                        : "비밀번호를 변경한 지 90일이 지났습니다. 변경을 권장합니다.")
                : rec(200, "");
        return x.root("year", "2026", "term", "1", "userId", user.id, "key", s.key, "pid", s.pid, "univCode", u.code,
                "campus", u.campus, "displayName", name, "fullName", name + " (" + (en ? d.en : d.ko) + ")",
                "givenName", en ? user.en.split(" ")[0] : user.ko.substring(1), "surname", en ? user.en.split(" ")[1] : user.ko.substring(0, 1),
                "locale", en ? "en_US" : "ko_KR", "menuPath", "/core?attribute=dbCheck", "dbPath", "/sqlite.zip",
                "versionCheckPath", "/login?attribute=versionCheck", "sessionId", "/resource.zip",
                "menuCode", "1", "sequenceKey", "1", "mainKey", "1", "coreComp", "1", "menuType", "1", "semester", "1",
                "studHakgwa", user.dept, "studProf", user.prof, "sbjtType", "A", "hakgwaType", "A", "profType", "A",
                "tryCount", "0", "userKey", "U" + user.id);
    }

    private Xml findCheck(Univ u, String id, boolean en) {
        User user = u == null || id == null ? null : u.users.get(id);
        if (user == null) return rec(404, en ? "This student ID is not registered." : "등록되지 않은 학번입니다.");
        String mail = user.email.charAt(0) + "***" + user.email.substring(user.email.indexOf('@'));
        return rec(200, en ? "A temporary password was sent to " + mail + "." : mail + " 로 임시 비밀번호를 보냈습니다.");
    }

    // ---- university list, files ----

    private synchronized byte[] cut(byte[] zip) { return downloadsCut ? Arrays.copyOf(zip, zip.length / 2) : zip; }

    private Xml universityList() {
        String base = baseUrl();
        Xml x = rec(200, "").root("unit", base + "/find/password.html?x=1", "passwordFindLink", base + "/find/password.html?x=1",
                "category", "비밀번호 찾기", "filterMode", latestVersion, "latestVersion", latestVersion,
                "answer", forcedVersion, "forcedVersion", forcedVersion, "sessionKey", base + "/app/update.html",
                "updateUrl", base + "/app/update.html", "major", "N", "singleUniv", "N", "department", "", "prefix", "",
                "suffix", "", "semester", "1", "year", "2026", "professor", "", "courseType", "", "campus", "",
                "buttonStyle", "로그인@bold@16@#ffffff@#1b5e20@#0d3b10", "copyrightStyle", "© 2026 Campus Registration@normal@11@#ffffff@",
                "idHint", "학번", "passwordHint", "비밀번호", "passwordFindText", "비밀번호를 잊으셨나요?",
                "savePasswordText", "비밀번호 저장");
        for (Univ u : univs.values()) {
            String host = encrypt(u.code, "127.0.0.1");
            x.item("encryptedHost", u.code, "name", u.ko, "title", u.en, "scheme", "http", "host", host,
                    "port", String.valueOf(port()), "path", u.code, "code", "static/" + u.code, "description", "logo.png",
                    "region", u.color, "building", u.open ? "Y" : "N", "room", "지금은 서비스 시간이 아닙니다.",
                    "teacher", u.engYN, "semester", "N", "sessionCount", "1", "category", base, "year", u.queueOn,
                    "location", "Y", "time", "service_1", "day", "act_1", "grade", "Y", "campus", u.campus,
                    "hostList", host, "portList", String.valueOf(port()), "weightList", "1");
        }
        return x;
    }

    /** images.xml, messages.xml, config.xml and image/ from the app's assets, read now; config.xml
     *  gets this university's queue settings (nfURL, nfYN, nfPageLogin). */
    private byte[] resourceZip(Univ u) throws Exception {
        Path assets = assetsDir();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            for (String f : new String[] {"images.xml", "messages.xml", "config.xml"}) {
                Path p = assets == null ? null : assets.resolve(f);
                if (p == null || !Files.isRegularFile(p)) continue;
                byte[] data = Files.readAllBytes(p);
                if (f.equals("config.xml")) {
                    String s = new String(data, StandardCharsets.UTF_8);
                    s = setConfig(setConfig(setConfig(s, "nfURL", baseUrl()), "nfYN", u.queueOn), "nfPageLogin", u.queueOn);
                    data = s.getBytes(StandardCharsets.UTF_8);
                }
                z.putNextEntry(new ZipEntry(f));
                z.write(data);
                z.closeEntry();
            }
            Path img = assets == null ? null : assets.resolve("image");
            if (img != null && Files.isDirectory(img)) {
                try (Stream<Path> files = Files.walk(img)) {
                    for (Path p : (Iterable<Path>) files.filter(Files::isRegularFile).sorted()::iterator) {
                        z.putNextEntry(new ZipEntry(assets.relativize(p).toString().replace(File.separatorChar, '/')));
                        z.write(Files.readAllBytes(p));
                        z.closeEntry();
                    }
                }
            }
        }
        return out.toByteArray();
    }

    private static Path assetsDir() {
        String prop = System.getProperty("stubs.assets");
        if (prop != null) return Path.of(prop);
        for (Path d = Path.of("").toAbsolutePath(); d != null; d = d.getParent()) {
            Path p = d.resolve("src/main/assets");
            if (Files.isDirectory(p)) return p;
        }
        return null;
    }

    static String setConfig(String xml, String id, String value) {
        String el = "<config id=\"" + id + "\" ko=\"" + esc(value) + "\" en=\"" + esc(value) + "\"/>";
        Matcher m = Pattern.compile("<config\\b[^>]*\\bid=\"" + id + "\"[^>]*/>").matcher(xml);
        if (m.find()) return m.replaceFirst(Matcher.quoteReplacement(el));
        int i = xml.lastIndexOf("</");
        return i < 0 ? xml : xml.substring(0, i) + el + "\n" + xml.substring(i);
    }

    private static byte[] logo(Univ u) throws Exception {
        BufferedImage img = new BufferedImage(120, 36, BufferedImage.TYPE_INT_RGB);
        int rgb = Integer.parseInt(u.color.substring(1), 16);
        for (int y = 0; y < img.getHeight(); y++)
            for (int x = 0; x < img.getWidth(); x++)
                img.setRGB(x, y, (x / 6 + y / 6) % 2 == 0 ? rgb : 0xffffff);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---- the traffic queue ----

    private String queue(Map<String, String> q) {
        String sid = q.getOrDefault("sid", ""), aid = q.getOrDefault("aid", ""), key = q.get("key");
        if (!"5101".equals(q.get("opcode"))) return "code=400&key=&nwait=0";
        if (closedQueues.contains(sid + "|" + aid) || closedQueues.contains(sid + "|*")
                || closedQueues.contains("*|" + aid) || closedQueues.contains("*|*")) return "code=300&key=&nwait=0";
        Integer cap = queueCapacity.get(sid + "|" + aid);
        if (cap == null) cap = queueCapacity.get(sid + "|*");
        if (cap == null) cap = queueCapacity.get("*|" + aid);
        if (cap == null) cap = queueCapacity.getOrDefault("*|*", 100);
        Queue qu = queues.computeIfAbsent(sid + "|" + aid, k -> new Queue());
        long now = System.currentTimeMillis();
        qu.passed.values().removeIf(t -> now - t > queueWindowMs);
        qu.waiting.removeIf(w -> now - Long.parseLong(w[1]) > WAITER_IDLE_MS);
        if (key != null && qu.passed.containsKey(key)) return "code=200&key=" + key + "&nwait=0";
        int pos = -1;
        for (int i = 0; i < qu.waiting.size(); i++) if (qu.waiting.get(i)[0].equals(key)) pos = i;
        if (pos < 0) {
            if (qu.waiting.isEmpty() && qu.passed.size() < cap) {
                String k = "Q" + hex(6);
                qu.passed.put(k, now);
                return "code=200&key=" + k + "&nwait=0";
            }
            qu.waiting.add(new String[] {"Q" + hex(6), ""});
            pos = qu.waiting.size() - 1;
        } else if (pos == 0 && qu.passed.size() < cap) {
            qu.passed.put(key, now);
            qu.waiting.remove(0);
            return "code=200&key=" + key + "&nwait=0";
        }
        String[] w = qu.waiting.get(pos);
        w[1] = String.valueOf(now);
        return "code=201&key=" + w[0] + "&nwait=" + (pos + 1);
    }

    // ---- courses, basket and registration ----

    static boolean blank(String s) { return s == null || s.isEmpty() || s.equals("null"); }

    Section registered(Ctx c, Course k) {
        for (Section s : c.u.regs(c.user)) if (s.course == k) return s;
        return null;
    }

    List<Section> temp(Ctx c) {
        List<Section> l = new ArrayList<>();
        for (Section s : c.u.basket(c.user)) if (registered(c, s.course) == null) l.add(s);
        return l;
    }

    static String[] row(Ctx c, Section s, String st1, String st2) {
        Course k = s.course;
        Dept d = c.u.depts.get(k.dept);
        Prof p = c.u.profs.get(k.prof);
        String contents = (c.en ? p.en : p.ko) + " | " + k.credit + c.t("학점", " credits") + " | " + s.times(c.en)
                + "\\n" + c.t("정원 ", "Seats ") + s.capacity + c.t(" / 신청 ", " / taken ") + c.u.taken(s);
        return new String[] {"code", k.code, "lectureCode", k.code, "codeDisp", k.code, "name", k.name(c.en), "key", s.bunban,
                "fgColor", d.fg, "textColor", d.fg, "fontColor", d.fg, "bgColor", d.bg, "backgroundColor", d.bg,
                "skipSubject", "N", "display", "[" + k.code + "-" + s.bunban + "]", "title", k.name(c.en),
                "contents", contents, "color", k.color, "lectPlanYn", k.plan ? "Y" : "N", "credit", String.valueOf(k.credit),
                "units", "1", "statusFirst", st1, "statusSecond", st2};
    }

    private Xml search(Ctx c) {
        int mode = c.get("mode") == null ? 0 : Integer.parseInt(c.get("mode"));
        String w = c.get("equals") == null ? "" : c.get("equals").trim().toLowerCase();
        Xml x = rec(200, "").root("name", mode == 1 ? "hakgwa" : mode == 2 ? "prof" : "sbjt");
        if (mode == 0) {
            for (Course k : c.u.courses.values()) {
                Dept d = c.u.depts.get(k.dept);
                if (matches(w, k.code, k.ko, k.en))
                    x.item("code", k.code, "codeDisp", k.code, "name", k.name(c.en), "fgColor", d.fg, "bgColor", d.bg, "skipSubject", "N");
            }
        } else if (mode == 1) {
            for (Dept d : c.u.depts.values())
                if (matches(w, d.code, d.ko, d.en))
                    x.item("code", d.code, "codeDisp", d.code, "name", c.en ? d.en : d.ko, "fgColor", d.fg, "bgColor", d.bg, "skipSubject", "N");
        } else {
            for (Prof p : c.u.profs.values()) {
                Dept d = c.u.depts.get(p.dept);
                if (matches(w, p.code, p.ko, p.en))
                    x.item("code", p.code, "codeDisp", p.code, "name", c.en ? p.en : p.ko, "fgColor", d.fg, "bgColor", d.bg, "skipSubject", "N");
            }
        }
        return x;
    }

    private static boolean matches(String w, String code, String ko, String en) {
        return w.isEmpty() || code.toLowerCase().startsWith(w) || ko.toLowerCase().contains(w) || en.toLowerCase().contains(w);
    }

    /** The sections of one course (filtered by professor / department when given), with the state of
     *  the save button for the basket (B) or the registration (S). */
    List<Section> sections(Ctx c) {
        Course k = c.get("lectCd") == null ? null : c.u.courses.get(c.get("lectCd"));
        String prof = c.get("profCd"), dept = c.get("hakgwa");
        if (k == null || prof != null && !prof.equals(k.prof) || dept != null && !dept.equals(k.dept)) return List.of();
        return k.sections;
    }

    private Xml detail(Ctx c) {
        String gbn = c.get("beldenixGbn");
        List<Section> l = sections(c);
        Xml x = rec(200, "").root("name", l.isEmpty() ? "" : l.get(0).course.name(c.en));
        for (Section s : l) {
            String st = "R";
            if ("B".equals(gbn)) st = c.u.basket(c.user).contains(s) ? "D" : "E";
            else if ("S".equals(gbn)) st = c.u.regs(c.user).contains(s) || c.u.full(s) ? "D" : "E";
            x.item(row(c, s, st, "R"));
        }
        return x;
    }

    private Xml list(Ctx c, List<Section> l, String name, java.util.function.Function<Section, String> first) {
        Xml x = rec(200, "").root("name", name);
        for (Section s : l) x.item(row(c, s, first.apply(s), "R"));
        return x;
    }

    private Xml timeMatrix(Ctx c) {
        String gbn = c.get("beldenixGbn");
        boolean basket = "B".equals(gbn) || !"S".equals(gbn) && c.area.equals("basket");
        Xml x = rec(200, "").root("startIndex", "1", "endIndex", "10", "label", "MON@TUE@WED@THU@FRI");
        for (Section s : basket ? c.u.basket(c.user) : c.u.regs(c.user))
            for (int[] slot : s.slots)
                x.item("startPeriod", String.valueOf(slot[0]), "endPeriod", String.valueOf(slot[1]), "name", s.course.color, "code", s.course.code);
        return x;
    }

    /** 118 when this user saved too often lately, unless the request carries the ticket last given. */
    private Xml rateLimit(Ctx c) {
        String k = c.u.code + "/" + c.user.id;
        long now = System.currentTimeMillis();
        Deque<Long> d = saves.computeIfAbsent(k, x -> new ArrayDeque<>());
        String ticket = c.get("ticket");
        if (ticket != null && ticket.equals(tickets.get(k))) {
            tickets.remove(k);
            d.clear();
        } else {
            while (!d.isEmpty() && now - d.peekFirst() > rateWindowMs) d.pollFirst();
            if (d.size() >= rateMax) {
                String t = "M" + hex(4);
                tickets.put(k, t);
                return rec(118, t);
            }
        }
        d.addLast(now);
        return null;
    }

    private Xml save(Ctx c, boolean reg) {
        Xml limited = rateLimit(c);
        if (limited != null) return limited;
        String lectCd = c.get("lectCd"), bunban = c.get("bunban");
        Course k = lectCd == null ? null : c.u.courses.get(lectCd);
        if (k == null) return rec(300, c.t("없는 과목코드입니다: ", "No course has the code ") + (lectCd == null ? "" : lectCd) + "@");
        Section s = bunban == null ? (k.sections.size() == 1 ? k.sections.get(0) : null) : k.section(bunban);
        if (s == null) return rec(300, "@"); // no such section: the app opens the re-try page
        List<Section> list = reg ? c.u.regs(c.user) : c.u.basket(c.user);
        int credits = 0;
        for (Section o : list) {
            if (o.course == k) return rec(300, (reg ? c.t("이미 신청한 과목입니다: ", "Already registered: ")
                    : c.t("이미 장바구니에 담긴 과목입니다: ", "Already in the basket: ")) + k.name(c.en) + "@");
            credits += o.course.credit;
        }
        if (reg && c.u.full(s)) return rec(300, c.t("정원이 찼습니다: ", "The section is full: ") + k.code + "-" + s.bunban + "@");
        int limit = reg ? CREDIT_LIMIT : BASKET_LIMIT;
        if (credits + k.credit > limit)
            return rec(300, c.t("신청 가능 학점(" + limit + ")을 넘습니다. 현재 " + credits + "학점",
                    "Over the credit limit (" + limit + "). Now " + credits + " credits") + "@");
        if (!"Y".equals(c.get("confirm")))
            for (Section o : list)
                if (o.clashes(s))
                    return rec(301, c.t("시간이 겹치는 과목이 있습니다: " + o.course.ko + ". 그래도 진행할까요?",
                            "The time clashes with " + o.course.en + ". Go on anyway?") + "@&confirm=Y");
        list.add(s);
        return rec(200, reg ? c.t("수강신청 되었습니다: ", "Registered: ") + k.name(c.en)
                : c.t("장바구니에 담았습니다: ", "Added to the basket: ") + k.name(c.en));
    }

    private Xml delete(Ctx c, boolean reg) {
        String lectCd = c.get("lectCd"), bunban = c.get("bunban");
        List<Section> list = reg ? c.u.regs(c.user) : c.u.basket(c.user);
        for (Section s : list)
            if (s.course.code.equals(lectCd) && (bunban == null || s.bunban.equals(bunban))) {
                list.remove(s);
                return rec(200, reg ? c.t("수강신청을 취소했습니다.", "The registration was cancelled.")
                        : c.t("장바구니에서 삭제했습니다.", "Removed from the basket."));
            }
        return rec(100, c.t("이미 삭제된 과목입니다. 목록을 다시 불러옵니다.", "That course is already gone. The list will reload."));
    }

    /** Moves a registration to another section of the same course: 100 (list changed) or 300. */
    private Xml modify(Ctx c) {
        Course k = c.get("lectCd") == null ? null : c.u.courses.get(c.get("lectCd"));
        Section cur = k == null ? null : registered(c, k);
        if (cur == null) return rec(300, c.t("신청 내역이 없습니다.", "Not registered.") + "@");
        Section to = c.get("newBunban") == null ? null : k.section(c.get("newBunban"));
        if (to == null || to == cur) return rec(300, c.t("바꿀 분반을 고르세요.", "Choose another section.") + "@");
        if (c.u.full(to)) return rec(300, c.t("정원이 찼습니다: ", "The section is full: ") + k.code + "-" + to.bunban + "@");
        for (Section o : c.u.regs(c.user))
            if (o != cur && o.clashes(to)) return rec(300, c.t("시간이 겹칩니다: ", "The time clashes with ") + o.course.name(c.en) + "@");
        List<Section> regs = c.u.regs(c.user);
        regs.set(regs.indexOf(cur), to);
        return rec(100, c.t("분반을 " + to.bunban + "(으)로 바꿨습니다.", "Moved to section " + to.bunban + "."));
    }

    // ---- helpers ----

    static final class Xml {
        private final StringBuilder root = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<response");
        private final StringBuilder items = new StringBuilder();
        Xml root(String... kv) { attrs(root, kv); return this; }
        Xml item(String... kv) { items.append("<item"); attrs(items, kv); items.append("/>\n"); return this; }
        private static void attrs(StringBuilder b, String[] kv) {
            for (int i = 0; i + 1 < kv.length; i += 2)
                if (kv[i + 1] != null) b.append(' ').append(kv[i]).append("=\"").append(esc(kv[i + 1])).append('"');
        }
        @Override public String toString() { return root + ">\n" + items + "</response>\n"; }
    }

    static Xml rec(int order, String text) { return new Xml().root("order", String.valueOf(order), "text", text); }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
                .replace("'", "&#39;").replace("\n", "&#10;").replace("\r", "&#13;");
    }

    static String enc(String s) { return java.net.URLEncoder.encode(s, StandardCharsets.UTF_8); }

    private static byte[] bytes(String s) { return s.getBytes(StandardCharsets.UTF_8); }

    private static Reply xml(Xml x) { return new Reply(200, "text/xml; charset=utf-8", bytes(x.toString())); }

    private static Reply html(String s) { return new Reply(200, "text/html; charset=utf-8", bytes(s)); }

    private String hex(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null) return m;
        for (String p : raw.split("&")) {
            if (p.isEmpty()) continue;
            int i = p.indexOf('=');
            String k = i < 0 ? p : p.substring(0, i), v = i < 0 ? "" : p.substring(i + 1);
            try {
                m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                m.put(k, v);
            }
        }
        return m;
    }

    static String encrypt(String univ, String text) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec((univ + COMPANY_KEY).getBytes(StandardCharsets.UTF_8), "AES"));
            StringBuilder s = new StringBuilder();
            for (byte b : c.doFinal(text.trim().getBytes(StandardCharsets.UTF_8))) s.append(String.format("%02x", b));
            return s.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The plain text, or null when the hex does not open with this university's key. */
    static String decrypt(String univ, String hex) {
        try {
            byte[] b = new byte[hex.length() / 2];
            for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec((univ + COMPANY_KEY).getBytes(StandardCharsets.UTF_8), "AES"));
            return new String(c.doFinal(b), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
