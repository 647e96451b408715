/*
 * Stand-in for the app's cloud server (the account, car-friends circle, ad, firmware and media
 * service that RequestManager talks to at .../appserv/method and .../service/media/upload). That
 * server can't be had, so this is a small working replacement written from the app's requests and
 * reply parsers: plain HTTP on 127.0.0.1, everything kept in memory.
 *
 * Result codes: "200" ok, "300" user exists, "301" wrong password, "302" no such user,
 * "303" wrong or expired verify code, "304" no such record, "400" bad request, "501" session invalid.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CloudServer {

    private static final List<String> CODES = Arrays.asList(
            "200", "300", "301", "302", "303", "304", "400", "501");
    private static final String[] TEXTS = {"ok", "user already exists", "wrong password",
            "user does not exist", "wrong or expired verify code", "no such record", "bad request",
            "session invalid"};
    /** Methods that need a live session ("carlog/paged/query" only for requestType 1, "mine"). */
    private static final Set<String> SESSION_METHODS = new HashSet<String>(Arrays.asList(
            "phone/password/modify", "phone/detail", "phone/headimage/upload", "car/save",
            "carlog/report", "carlog/agree/change", "carlog/del", "carlog/paged/query"));
    /** How long an issued verify code stays valid, in minutes (sent as expireTime). */
    private static final int CODE_MINUTES = 5;

    private final HttpServer server;
    private final String baseUrl;
    private final Random random = new Random();
    private final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
    private final Map<String, String> sessions = new HashMap<String, String>();
    private final Map<String, JSONObject> codes = new HashMap<String, JSONObject>();
    private final Map<Integer, JSONObject> logs = new LinkedHashMap<Integer, JSONObject>();
    private final Map<Integer, Set<String>> likes = new HashMap<Integer, Set<String>>();
    private final Map<Integer, JSONObject> media = new HashMap<Integer, JSONObject>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private final List<JSONObject> subjects = new ArrayList<JSONObject>();
    private final List<JSONObject> ads = new ArrayList<JSONObject>();
    private final List<JSONObject> feedbacks = new ArrayList<JSONObject>();
    private final List<JSONObject> firmwares = new ArrayList<JSONObject>();
    private int nextMsgId = 1;
    private int nextMediaId = 1;
    private int nextCarId = 1;
    private int nextTypeId = 3; // 1 and 2 are the Square and Violation tabs

    /** Binds 127.0.0.1:port (0 = any free port) and starts serving. */
    public CloudServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "cloud-server");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::handle);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /** The value for the "appserv.url" setting. */
    public String getMethodUrl() {
        return baseUrl + "/appserv/method";
    }

    /** The value for the "media.url" setting. */
    public String getUploadUrl() {
        return baseUrl + "/service/media/upload";
    }

    // ---- seeding and reading, for tests ----

    /** Adds a car-log type (a Circle tab); returns its typeId. */
    public synchronized int addSubject(String name) {
        subjects.add(obj("typeId", nextTypeId, "typeName", name));
        return nextTypeId++;
    }

    public synchronized void addAd(String imageUrl, String hrefUrl) {
        ads.add(obj("imageUrl", imageUrl, "hrefUrl", hrefUrl));
    }

    /** Stores a firmware image; returns the URL it is served at (firmwareAddr). */
    public synchronized String addFirmware(String device, String version, byte[] data) {
        String path = "/firmware/" + (firmwares.size() + 1) + "/digicap.dav";
        files.put(path, data);
        firmwares.add(obj("device", device, "version", version, "url", baseUrl + path));
        return baseUrl + path;
    }

    /** The last verify code issued to a phone ("+86-..." or bare), as the SMS would carry it. */
    public synchronized String lastVerifyCode(String phone) {
        JSONObject c = codes.containsKey(phone) ? codes.get(phone) : codes.get("+86-" + phone);
        return c == null ? null : c.getString("code");
    }

    /** Users by account ("+86-phone"): phoneNum, password (hash), nickName, sex, createTime, mediaUrl, car. */
    public synchronized JSONObject users() {
        return JSON.parseObject(JSON.toJSONString(users));
    }

    /** Car logs, oldest first, as the app would get them plus the owner's "account". */
    public synchronized List<JSONObject> carLogs() {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject log : logs.values()) {
            list.add(view(log, null));
        }
        return list;
    }

    public synchronized List<JSONObject> feedbacks() {
        return JSON.parseArray(JSON.toJSONString(feedbacks), JSONObject.class);
    }

    // ---- the method endpoint ----

    /** Runs one method as POST /appserv/method would; returns the whole reply ({result, ...}). */
    public synchronized JSONObject call(String method, String sessionId, JSONObject p) {
        p = p == null ? new JSONObject() : p;
        String account = sessionId == null ? null : sessions.get(sessionId);
        JSONObject user = account == null ? null : users.get(account);
        if (method == null) return fail("400");
        if (SESSION_METHODS.contains(method) && user == null
                && !("carlog/paged/query".equals(method) && p.getIntValue("requestType") != 1)) {
            return fail("501");
        }
        String phone = p.getString("phoneNum");
        JSONObject found = users.get(phone);
        JSONObject r = result("200");
        switch (method) {
        case "phone/login":
            if (found == null) return fail("302");
            if (!found.getString("password").equals(p.getString("password"))) return fail("301");
            String sid = UUID.randomUUID().toString().replace("-", "");
            sessions.put(sid, phone);
            r.put("nickName", found.getString("nickName"));
            return obj("result", r, "sessionId", sid);
        case "phone/logout":
            sessions.values().removeAll(Collections.singleton(phone));
            break;
        case "verify/code/get":
            int action = p.getIntValue("action");
            if (action == 1 && found != null) return fail("300");
            if (action != 1 && found == null) return fail("302");
            codes.put(phone, obj("code", String.format("%06d", random.nextInt(1000000)), "action", action,
                    "expires", System.currentTimeMillis() + CODE_MINUTES * 60000L));
            r.put("data", obj("expireTime", CODE_MINUTES));
            break;
        case "phone/register":
            if (phone == null || p.getString("password") == null) return fail("400");
            if (found != null) return fail("300");
            if (!useCode(phone, 1, p.getString("verifyCode"))) return fail("303");
            users.put(phone, obj("phoneNum", phone, "password", p.getString("password"),
                    "nickName", p.getString("nickName"), "sex", "",
                    "createTime", time(System.currentTimeMillis()), "mediaUrl", ""));
            break;
        case "phone/password/reset":
            if (found == null) return fail("302");
            if (!useCode(phone, 2, p.getString("verifyCode"))) return fail("303");
            found.put("password", p.getString("password"));
            break;
        case "phone/password/modify":
            if (!user.getString("password").equals(p.getString("oldPassword"))) return fail("301");
            if (!useCode(account, 3, p.getString("verifyCode"))) return fail("303");
            user.put("password", p.getString("password"));
            break;
        case "phone/detail":
            JSONArray cars = new JSONArray();
            if (user.getJSONObject("car") != null) {
                cars.add(copy(user.getJSONObject("car")));
            }
            r.put("data", obj("nickName", user.getString("nickName"), "sex", user.getString("sex"),
                    "createTime", user.getString("createTime"), "mediaUrl", user.getString("mediaUrl"),
                    "carInfo", cars));
            break;
        case "phone/headimage/upload":
            JSONObject m = media.get(p.getIntValue("mediaId"));
            if (m == null) return fail("304");
            user.put("mediaUrl", m.getString("url"));
            break;
        case "car/save": // one car per account: the first save creates it, later ones update it
            if (user.getJSONObject("car") == null) {
                user.put("car", obj("id", String.valueOf(nextCarId++)));
            }
            for (String key : new String[] {"carBrand", "carNum", "yearMonth"}) {
                user.getJSONObject("car").put(key, p.getString(key));
            }
            break;
        case "feedback/report":
            feedbacks.add(obj("phoneNum", phone, "feedbackMsg", p.getString("feedbackMsg"),
                    "time", System.currentTimeMillis()));
            break;
        case "carlog/report":
            return report(account, p);
        case "carlog/paged/query":
            return query(user == null ? null : account, p);
        case "carlog/agree/change":
            Set<String> who = likes.get(p.getIntValue("msgId"));
            if (who == null) return fail("304");
            if (p.getIntValue("loginUserAgree") == 1) {
                who.add(account);
            } else {
                who.remove(account);
            }
            r.put("data", obj("msgId", p.getIntValue("msgId"), "agreeNumber", who.size(),
                    "loginUserAgree", who.contains(account) ? 1 : 2));
            break;
        case "carlog/del": // only the caller's own logs go
            JSONArray ids = p.getJSONArray("msgIds");
            for (int i = 0; ids != null && i < ids.size(); i++) {
                int msgId = ids.getJSONObject(i).getIntValue("msgId");
                if (logs.containsKey(msgId) && account.equals(logs.get(msgId).getString("account"))) {
                    logs.remove(msgId);
                    likes.remove(msgId);
                }
            }
            break;
        case "carlog/type/query":
            r.put("data", JSON.parseArray(JSON.toJSONString(subjects)));
            break;
        case "mobilead/check":
            r.put("data", JSON.parseArray(JSON.toJSONString(ads)));
            break;
        case "firmware/version/check":
            String asked = p.getString("version") == null ? "" : p.getString("version");
            JSONObject newest = null;
            for (JSONObject fw : firmwares) {
                if (fw.getString("device").equals(p.getString("device")) && (newest == null
                        || fw.getString("version").compareToIgnoreCase(newest.getString("version")) > 0)) {
                    newest = fw;
                }
            }
            r.put("data", obj("needUpgrade", newest != null && newest.getString("version").compareToIgnoreCase(asked) > 0,
                    "newestVersion", newest == null ? asked : newest.getString("version"),
                    "firmwareAddr", newest == null ? "" : newest.getString("url")));
            break;
        default:
            return fail("400");
        }
        return obj("result", r);
    }

    private JSONObject report(String account, JSONObject p) {
        JSONArray images = new JSONArray();
        JSONObject log = obj("msgType", p.getIntValue("msgType"), "type", p.getIntValue("type"),
                "latitude", p.getDoubleValue("latitude"), "longitude", p.getDoubleValue("longitude"),
                "textContent", p.getString("textContent"), "address", p.getString("addr"),
                "carNum", p.getString("carNum"), "occurAddress", p.getString("occurAddress"),
                "occurDescribe", p.getString("occurDescribe"), "account", account,
                "username", account.startsWith("+86-") ? account.substring(4) : account,
                "reportTime", System.currentTimeMillis(), "imageUrls", images,
                "status", 2); // shown as approved: there is no review desk behind this stand-in
        if (p.getLongValue("occurTime") > 0) {
            log.put("occurTime", time(p.getLongValue("occurTime")));
        }
        JSONArray ids = p.getJSONArray("mediaIds");
        for (int i = 0; ids != null && i < ids.size(); i++) {
            JSONObject m = media.get(ids.getIntValue(i));
            if (m == null) return fail("304");
            if ("video".equals(m.getString("type"))) {
                log.put("mediaUrl", m.getString("url"));
                log.put("mediaCoverUrl", m.getString("coverUrl"));
            } else {
                images.add(m.getString("url"));
            }
        }
        int msgId = nextMsgId++;
        log.put("msgId", msgId);
        log.put("url", baseUrl + "/carlog/" + msgId);
        logs.put(msgId, log);
        likes.put(msgId, new HashSet<String>());
        JSONObject r = result("200");
        r.put("msgId", msgId);
        return obj("result", r);
    }

    /** requestType 1 = the caller's own logs, else all; type (absent/0 = any); range in metres. */
    private JSONObject query(String viewer, JSONObject p) {
        int type = p.getIntValue("type");
        int range = p.getIntValue("range");
        List<JSONObject> hits = new ArrayList<JSONObject>();
        for (JSONObject log : logs.values()) {
            if ((p.getIntValue("requestType") != 1 || log.getString("account").equals(viewer))
                    && (type == 0 || log.getIntValue("type") == type)
                    && (range <= 0 || distance(p.getDoubleValue("latitude"), p.getDoubleValue("longitude"),
                            log.getDoubleValue("latitude"), log.getDoubleValue("longitude")) <= range)) {
                hits.add(0, log); // newest first
            }
        }
        int size = p.getIntValue("pageSize") > 0 ? p.getIntValue("pageSize") : 10;
        int pageNo = Math.max(1, p.getIntValue("pageStart"));
        JSONArray data = new JSONArray();
        for (int i = (pageNo - 1) * size; i < hits.size() && i < pageNo * size; i++) {
            JSONObject v = view(hits.get(i), viewer);
            v.remove("account");
            data.add(v);
        }
        JSONObject r = result("200");
        r.put("data", data);
        r.put("page", obj("page", pageNo, "size", size, "total", hits.size(),
                "totalPage", (hits.size() + size - 1) / size));
        return obj("result", r);
    }

    /** A stored log as the app reads it: owner's nickname and avatar, likes as seen by viewer. */
    private JSONObject view(JSONObject log, String viewer) {
        JSONObject v = copy(log);
        JSONObject owner = users.get(log.getString("account"));
        Set<String> who = likes.get(log.getIntValue("msgId"));
        v.put("nickName", owner == null ? "" : owner.getString("nickName"));
        v.put("userHeadImgUrl", owner == null ? "" : owner.getString("mediaUrl"));
        v.put("agreeNumber", who.size());
        v.put("loginUserAgree", viewer != null && who.contains(viewer) ? 1 : 2);
        return v;
    }

    /** A code is good once, for the action it was asked for, until it expires. */
    private boolean useCode(String phone, int action, String code) {
        JSONObject c = codes.get(phone);
        if (c == null || c.getIntValue("action") != action || !c.getString("code").equals(code)
                || System.currentTimeMillis() > c.getLongValue("expires")) {
            return false;
        }
        codes.remove(phone);
        return true;
    }

    private synchronized int storeMedia(String type, String name, byte[] data) throws IOException {
        int id = nextMediaId++;
        String path = "/media/" + id + "/" + (name != null && name.matches("[\\w.-]+") ? name : "file");
        files.put(path, data);
        JSONObject m = obj("type", type, "url", baseUrl + path);
        if ("video".equals(type)) {
            // No frame grabber here: the cover is a plain grey picture.
            BufferedImage cover = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
            Arrays.fill(((java.awt.image.DataBufferInt) cover.getRaster().getDataBuffer()).getData(), 0x808080);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            javax.imageio.ImageIO.write(cover, "png", png);
            files.put("/media/" + id + "/cover.png", png.toByteArray());
            m.put("coverUrl", baseUrl + "/media/" + id + "/cover.png");
        }
        media.put(id, m);
        return id;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            boolean post = "POST".equals(ex.getRequestMethod());
            byte[] body = ex.getRequestBody().readAllBytes();
            if (post && "/appserv/method".equals(path)) {
                JSONObject req = null;
                for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                    if (pair.startsWith("request=")) {
                        req = JSON.parseObject(URLDecoder.decode(pair.substring(8), "UTF-8"));
                    }
                }
                JSONObject reply = req == null ? fail("400")
                        : call(req.getString("method"), req.getString("sessionId"), req.getJSONObject("params"));
                reply.put("id", req == null ? null : req.get("id"));
                send(ex, 200, "application/json;charset=UTF-8", reply.toJSONString());
            } else if (post && "/service/media/upload".equals(path)) {
                upload(ex, body);
            } else if ("GET".equals(ex.getRequestMethod()) && path.matches("/carlog/\\d+")) {
                sharePage(ex, Integer.parseInt(path.substring(8)));
            } else if ("GET".equals(ex.getRequestMethod())) {
                serveFile(ex, path);
            } else {
                send(ex, 405, "text/plain", "method not allowed");
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    /** multipart/form-data with a text part "type" ("picture"/"video") and a file part "file". */
    private void upload(HttpExchange ex, byte[] body) throws IOException {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)")
                .matcher(String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")));
        String type = null;
        String name = null;
        byte[] file = null;
        byte[] delim = ("\r\n--" + (bm.find() ? bm.group(1) : "")).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, Arrays.copyOfRange(delim, 2, delim.length), 0);
        while (at >= 0) {
            int start = at + delim.length - 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = headEnd < 0 ? -1 : indexOf(body, delim, headEnd + 4);
            if (next < 0) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            Matcher nm = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(head);
            Matcher fm = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            String part = nm.find() ? nm.group(1) : "";
            if ("type".equals(part)) {
                type = new String(body, headEnd + 4, next - headEnd - 4, StandardCharsets.UTF_8).trim();
            } else if ("file".equals(part)) {
                file = Arrays.copyOfRange(body, headEnd + 4, next);
                name = fm.find() ? fm.group(1) : null;
            }
            at = next + 2;
        }
        if (file == null) {
            send(ex, 400, "application/json;charset=UTF-8", obj("resultcode", 1, "resultmsg", "no file").toJSONString());
        } else {
            int id = storeMedia("video".equals(type) ? "video" : "picture", name, file);
            send(ex, 200, "application/json;charset=UTF-8", obj("resultcode", 0, "resultmsg", "ok", "id", id).toJSONString());
        }
    }

    /** Stored bytes, with a single "Range: bytes=a-b" honoured (video players ask for it). */
    private void serveFile(HttpExchange ex, String path) throws IOException {
        byte[] data;
        synchronized (this) {
            data = files.get(path);
        }
        if (data == null) {
            send(ex, 404, "text/plain", "not found");
            return;
        }
        String type = path.endsWith(".png") ? "image/png" : path.matches("(?i).*\\.jpe?g") ? "image/jpeg"
                : path.matches("(?i).*\\.mp4") ? "video/mp4" : "application/octet-stream";
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher rm = Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(range == null ? "" : range);
        if (rm.matches() && data.length > 0 && !(rm.group(1) + rm.group(2)).isEmpty()) {
            int from = rm.group(1).isEmpty() ? Math.max(0, data.length - Integer.parseInt(rm.group(2)))
                    : Integer.parseInt(rm.group(1));
            int to = rm.group(1).isEmpty() || rm.group(2).isEmpty() ? data.length - 1
                    : Math.min(data.length - 1, Integer.parseInt(rm.group(2)));
            if (from <= to) {
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
                send(ex, 206, type, Arrays.copyOfRange(data, from, to + 1));
                return;
            }
        }
        send(ex, 200, type, data);
    }

    /** The page a log's "url" points at (what a share sends). */
    private void sharePage(HttpExchange ex, int msgId) throws IOException {
        JSONObject log;
        synchronized (this) {
            log = logs.get(msgId);
        }
        if (log == null) {
            send(ex, 404, "text/plain", "not found");
            return;
        }
        StringBuilder html = new StringBuilder("<html><body><p>").append(String.valueOf(
                log.getString("textContent")).replace("&", "&amp;").replace("<", "&lt;")).append("</p>");
        for (Object url : log.getJSONArray("imageUrls")) {
            html.append("<img src=\"").append(url).append("\">");
        }
        send(ex, 200, "text/html;charset=UTF-8", html.append(log.getString("mediaUrl") == null ? ""
                : "<video controls src=\"" + log.getString("mediaUrl") + "\"></video>").append("</body></html>").toString());
    }

    // ---- helpers ----

    /** A JSONObject from key, value, key, value... */
    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    private static JSONObject result(String code) {
        return obj("code", code, "msg", TEXTS[CODES.indexOf(code)]);
    }

    private static JSONObject fail(String code) {
        return obj("result", result(code));
    }

    private static JSONObject copy(JSONObject o) {
        return JSON.parseObject(o.toJSONString());
    }

    private static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    /** Great-circle distance in metres. */
    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        send(ex, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        OutputStream out = ex.getResponseBody();
        out.write(data);
        out.close();
    }
}
