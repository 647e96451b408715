/*
 * Stand-in for the dash camera (a device that can't be had). It speaks the camera's protocol as
 * the app uses it (RtspClientManager, SocketClient, the fragments and settings screens): bare JSON
 * objects on TCP port 7878, and HTTP on port 80 with GET /SMCAR/DOWNLOAD<device path> (Range
 * supported) and POST /SMCAR/UPGRADE. Parameters, clock, SD lock and Wi-Fi settings are kept in
 * memory; the SD card is a real folder: <root>/NORMAL, <root>/EVENT and <root>/PHOTO, seen by the
 * app as /tmp/SD0/NORMAL, /tmp/SD0/EVENT and /tmp/SD0/PHOTO. Each clip and photo has a JPEG
 * thumbnail beside it (same name, extension .thm).
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CameraServer {

    /** Device path of the card; folder i is DEVICE_ROOT + "/" + FOLDERS[i], listed by msg 1288 + i. */
    public static final String DEVICE_ROOT = "/tmp/SD0";
    public static final String[] FOLDERS = {"NORMAL", "EVENT", "PHOTO"};
    public static final int NORMAL = 0, EVENT = 1, PHOTO = 2;
    private static final String[] TYPES = {"normal", "event", "photo"};
    private static final String[] PREFIXES = {"N", "E", "P"};
    private static final String TIME = "yyyy-MM-dd HH:mm:ss";

    private final String host;
    private final File root;
    private int tcpPort;
    private int httpPort;
    private ServerSocket tcp;
    private HttpServer http;
    private ExecutorService pool;
    private final List<Socket> links = new CopyOnWriteArrayList<>();

    /** Every request object received on the TCP link, in order. */
    public final List<String> received = new CopyOnWriteArrayList<>();
    /** Device info answered to msg 11; a test may change a value (e.g. firm_ver). */
    public final Map<String, String> info = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    private final Map<String, String[]> options = new LinkedHashMap<>();
    private final Map<String, String> params = new LinkedHashMap<>();
    /** sd_status, sd_passwd, ssid, passwd: what msgs 102, 104 and 1552/1554 set. */
    private final Map<String, String> state = new LinkedHashMap<>();
    private int token;
    private long clockOffset;
    private volatile boolean cardPresent = true;
    private volatile boolean recording = true;
    private final int capacityMb = 30436;
    private File upgradeFile;

    public CameraServer(String host, File root, int tcpPort, int httpPort) {
        this.host = host;
        this.root = root;
        this.tcpPort = tcpPort;
        this.httpPort = httpPort;
        String[][] pairs = {{"camera_type", "DC100"}, {"firm_ver", "V1.0.0"}, {"firm_date", "2024-05-01"},
                {"param_version", "1.0"}, {"serial_num", "SN00000001"}, {"verify_code", "ABCDEF"},
                {"sd_status", "unlocked"}, {"sd_passwd", ""}, {"ssid", "HZST_CAM"}, {"passwd", "12345678"}};
        for (int i = 0; i < pairs.length; i++) {
            (i < 6 ? info : state).put(pairs[i][0], pairs[i][1]);
        }
        options.put("video_resolution", new String[]{"1920x1080 30P 16:9", "2304x1296 30P 16:9", "1280x720 60P 16:9", "1280x720 30P 16:9"});
        options.put("video_aspectratio", new String[]{"16:9", "4:3"});
        options.put("video_encodemode", new String[]{"H264", "H265"});
        options.put("video_quality", new String[]{"sfine", "fine", "normal"});
        options.put("video_standard", new String[]{"PAL", "NTSC"});
        options.put("video_log_duration", new String[]{"1minute", "2minute", "3minute", "5minute"});
        options.put("g_sensor_sensitity", new String[]{"off", "low", "mid", "hight"});
        options.put("ev_bias_idx", new String[]{"-2", "-1", "0", "1", "2"});
        options.put("poweroff_delay", new String[]{"off", "10second", "30second", "60second"});
        options.put("lcd_autopoweroff", new String[]{"off", "30second", "1minute", "3minute"});
        options.put("language", new String[]{"english", "chinese_simple"});
        options.put("adas_mode", new String[]{"1", "2", "3"});
        options.put("voice_mode", new String[]{"1", "2"});
        options.put("voice_volume", new String[]{"0", "1", "2", "3"});
        factoryReset();
    }

    public CameraServer(String host, File root) {
        this(host, root, 7878, 80);
    }

    /** Parameters back to defaults: mostly the first option of each list, the switches, resv 50. */
    private synchronized void factoryReset() {
        params.clear();
        for (Map.Entry<String, String[]> e : options.entrySet()) {
            params.put(e.getKey(), e.getValue()[0]);
        }
        for (String on : new String[]{"gps", "sound_switch", "intelligent_detec", "rec_cyclecover", "wdr_switch"}) {
            params.put(on, "on");
        }
        for (String off : new String[]{"fatigue_driving_tip", "motion_detect", "turn_on_light_tip",
                "traffic_light_remind", "front_start_remind", "speed_limit_recognition", "parking_monitor",
                "usb_device_pattern", "mobile_data", "dist_corr", "dev_DV_mode"}) {
            params.put(off, "off");
        }
        params.put("ev_bias_idx", "0");
        params.put("voice_volume", "2");
        params.put("resv", "50");
        for (int i = 1; i <= 15; i++) {
            params.put("resv" + i, "");
        }
    }

    /** Binds TCP and HTTP on the host (port 0 picks a free port, see getTcpPort/getHttpPort). */
    public void start() throws IOException {
        for (String f : FOLDERS) {
            new File(root, f).mkdirs();
        }
        pool = Executors.newCachedThreadPool();
        tcp = new ServerSocket();
        tcp.setReuseAddress(true);
        tcp.bind(new InetSocketAddress(host, tcpPort));
        tcpPort = tcp.getLocalPort();
        http = HttpServer.create(new InetSocketAddress(host, httpPort), 0);
        http.createContext("/SMCAR/DOWNLOAD", this::download);
        http.createContext("/SMCAR/UPGRADE", this::upgrade);
        http.setExecutor(pool);
        http.start();
        httpPort = http.getAddress().getPort();
        pool.execute(this::acceptLoop);
    }

    public void stop() {
        close(tcp);
        for (Socket s : links) {
            close(s);
        }
        http.stop(0);
        pool.shutdownNow();
    }

    public int getTcpPort() {
        return tcpPort;
    }

    public int getHttpPort() {
        return httpPort;
    }

    /** Inserts or removes the card; it does not push SD_rm/SD_insert (use push). */
    public void setCardPresent(boolean present) {
        cardPresent = present;
    }

    /** Sets the state app_status reports ("record"/"idle"); it does not push record/norecord. */
    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    /** Sets the camera's clock this many ms off the host's; msg 2 date_time sets it again. */
    public synchronized void setClockOffset(long ms) {
        clockOffset = ms;
    }

    /** A parameter (as msg 1 answers it), or sd_status, sd_passwd, ssid, passwd. */
    public synchronized String get(String key) {
        return state.containsKey(key) ? state.get(key) : value(key);
    }

    /** The file saved by the last POST /SMCAR/UPGRADE, or null. */
    public synchronized File getUpgradeFile() {
        return upgradeFile;
    }

    /** Sends {"msg_id":7,"type":type,"param":param} to every connected client. */
    public void push(String type, String param) {
        JSONObject note = reply(7, null);
        note.put("type", type);
        note.put("param", param);
        for (Socket s : links) {
            send(s, note);
        }
    }

    // ---------------------------------------------------------------- TCP

    private void acceptLoop() {
        try {
            while (true) {
                final Socket s = tcp.accept();
                s.setTcpNoDelay(true);
                links.add(s);
                pool.execute(() -> serve(s));
            }
        } catch (IOException e) {
            // closed by stop()
        }
    }

    /** Splits the byte stream into JSON objects by counting braces outside strings. */
    private void serve(Socket s) {
        ByteArrayOutputStream cur = new ByteArrayOutputStream();
        int depth = 0;
        boolean inString = false, escape = false;
        byte[] buf = new byte[8192];
        try {
            InputStream in = s.getInputStream();
            for (int n; (n = in.read(buf)) != -1; ) {
                for (int i = 0; i < n; i++) {
                    byte b = buf[i];
                    if (depth == 0 && b != '{') {
                        continue;
                    }
                    cur.write(b);
                    if (escape) {
                        escape = false;
                    } else if (inString) {
                        escape = b == '\\';
                        inString = b != '"';
                    } else if (b == '"') {
                        inString = true;
                    } else if (b == '{') {
                        depth++;
                    } else if (b == '}' && --depth == 0) {
                        handle(s, new String(cur.toByteArray(), StandardCharsets.UTF_8));
                        cur.reset();
                    }
                }
            }
        } catch (IOException e) {
            // link lost
        }
        close(s);
    }

    private void close(Closeable c) {
        links.remove(c);
        try {
            c.close();
        } catch (IOException e) {
            // already closed
        }
    }

    /** One reply, one write. */
    private void send(Socket s, JSONObject reply) {
        byte[] data = JSON.toJSONString(reply).getBytes(StandardCharsets.UTF_8);
        synchronized (s) {
            try {
                OutputStream out = s.getOutputStream();
                out.write(data);
                out.flush();
            } catch (IOException e) {
                close(s);
            }
        }
    }

    private void handle(Socket s, String text) throws IOException {
        received.add(text);
        JSONObject req = JSON.parseObject(text);
        int id = req.getIntValue("msg_id");
        if ((id == 513 || id == 769) && cardPresent) {
            // event clip or photo: reply, then announce the new file
            String path = newFile(id == 513 ? EVENT : PHOTO);
            send(s, reply(id, 0));
            push(id == 513 ? "file_new" : "photo_taken", path);
        } else {
            send(s, answer(id, req));
        }
    }

    private static JSONObject reply(int id, Integer rval) {
        JSONObject r = new JSONObject();
        r.put("msg_id", id);
        r.put("rval", rval);
        return r;
    }

    private static JSONObject entry(String key, Object value) {
        JSONObject o = new JSONObject();
        o.put(key, value);
        return o;
    }

    private synchronized JSONObject answer(int id, JSONObject req) {
        String type = req.getString("type");
        String param = req.getString("param");
        JSONObject r = reply(id, 0);
        switch (id) {
            case 257: // start session
                r.put("param", ++token);
                break;
            case 258: // end session
            case 32: // reboot
            case 1537: // Wi-Fi restart
                break;
            case 1: // get one value
                r.put("type", type);
                r.put("param", value(type));
                if (value(type) == null) {
                    r.put("rval", -24);
                }
                break;
            case 2: // set one value
                r.put("type", type);
                if (type == null || param == null) {
                    r.put("rval", -25);
                } else if ("date_time".equals(type)) {
                    try {
                        clockOffset = new SimpleDateFormat(TIME).parse(param).getTime() - System.currentTimeMillis();
                    } catch (ParseException e) {
                        r.put("rval", -25);
                    }
                } else {
                    params.put(type, param);
                }
                break;
            case 3: { // all values
                JSONArray all = new JSONArray();
                all.add(entry("date_time", clock()));
                for (Map.Entry<String, String> e : params.entrySet()) {
                    all.add(entry(e.getKey(), e.getValue()));
                }
                all.add(entry("sd_card_status", cardPresent ? "normal" : "no card"));
                r.put("param", all);
                break;
            }
            case 9: // choices of one value
                r.put("param", param);
                if (options.containsKey(param)) {
                    r.put("options", Arrays.asList(options.get(param)));
                    r.put("permission", "settable");
                } else {
                    r.put("rval", -24);
                }
                break;
            case 4: // format
                r.put("param", param);
                r.put("rval", cardPresent ? 0 : -1);
                wipe();
                break;
            case 11:
                r.putAll(info);
                break;
            case 12:
                factoryReset();
                break;
            case 100: { // SD info in MB; -1/-1 without a card
                long used = 0;
                for (int i = 0; i < FOLDERS.length; i++) {
                    for (File f : files(i, true)) {
                        used += f.length();
                    }
                }
                int usedMb = (int) ((used + (1 << 20) - 1) >> 20);
                r.put("total_space", cardPresent ? capacityMb : -1);
                r.put("free_space", cardPresent ? capacityMb - usedMb : -1);
                r.put("residual_life", cardPresent ? "95" : "unknow");
                r.put("health_status", cardPresent ? "good" : "unknown");
                break;
            }
            case 102: // lock or unlock; format "true" also wipes the card and its password
                state.put("sd_status", req.getString("sd_status"));
                if ("true".equals(req.getString("format"))) {
                    wipe();
                    state.put("sd_passwd", "");
                }
                // fall through: answers the new state like 101
            case 101:
                r.put("sd_status", state.get("sd_status"));
                break;
            case 104:
                state.put("sd_passwd", req.getString("sd_passwd"));
                break;
            case 103:
                r.put("sd_passwd", state.get("sd_passwd"));
                break;
            case 1552:
            case 1554:
                state.put("ssid", req.getString("ssid"));
                state.put("passwd", req.getString("passwd"));
                // fall through: answers the ssid like 1555
            case 1555:
                r.put("ssid", state.get("ssid"));
                break;
            case 1280: { // the three folders
                JSONArray listing = new JSONArray();
                for (int i = 0; i < FOLDERS.length; i++) {
                    JSONObject folder = entry("path", DEVICE_ROOT + "/" + FOLDERS[i]);
                    folder.put("type", TYPES[i]);
                    listing.add(folder);
                }
                r.put("listing", listing);
                break;
            }
            case 1288:
            case 1289:
            case 1290: { // one page of 20 names of a folder, newest first
                int offset = param == null ? 0 : Integer.parseInt(param.trim());
                List<String> names = new ArrayList<>();
                for (File f : files(id - 1288, false)) {
                    names.add(f.getName());
                }
                names.sort((a, b) -> b.substring(b.indexOf('_')).compareTo(a.substring(a.indexOf('_'))));
                JSONArray listing = new JSONArray();
                for (int i = offset; i < Math.min(offset + 20, names.size()); i++) {
                    listing.add(entry("name", names.get(i)));
                }
                r.put("param", offset);
                r.put("totalFileNum", names.size());
                r.put("listing", listing);
                break;
            }
            default: // 513 and 769 without a card, or a command this camera lacks
                r.put("rval", id == 513 || id == 769 ? -1 : -23);
                break;
        }
        return r;
    }

    private String value(String type) {
        if ("date_time".equals(type)) {
            return clock();
        }
        return "app_status".equals(type) ? (recording ? "record" : "idle") : params.get(type);
    }

    private String clock() {
        return new SimpleDateFormat(TIME).format(new Date(System.currentTimeMillis() + clockOffset));
    }

    // ---------------------------------------------------------------- files

    /** Maps a device path (/tmp/SD0/EVENT/x.mp4) to the real file, or null if outside the card. */
    public File localFile(String devicePath) {
        if (devicePath == null || !devicePath.startsWith(DEVICE_ROOT + "/") || devicePath.contains("..")) {
            return null;
        }
        return new File(root, devicePath.substring(DEVICE_ROOT.length() + 1));
    }

    /** The clips or photos of a folder (and their thumbnails if asked); none while the card is out. */
    private List<File> files(int folder, boolean withThumbs) {
        List<File> list = new ArrayList<>();
        File[] all = new File(root, FOLDERS[folder]).listFiles();
        for (int i = 0; cardPresent && all != null && i < all.length; i++) {
            if (all[i].isFile() && (withThumbs || !all[i].getName().endsWith(".thm"))) {
                list.add(all[i]);
            }
        }
        return list;
    }

    private void wipe() {
        for (int i = 0; i < FOLDERS.length; i++) {
            for (File f : files(i, true)) {
                f.delete();
            }
        }
    }

    /** Records a new event clip or photo at the device clock; returns its device path. */
    private synchronized String newFile(int folder) throws IOException {
        int seq = 0;
        for (int i = 0; i < FOLDERS.length; i++) {
            for (File f : files(i, false)) {
                String n = f.getName();
                seq = Math.max(seq, Integer.parseInt(n.substring(n.lastIndexOf('_') + 1, n.indexOf('.'))));
            }
        }
        File f = write(root, folder, System.currentTimeMillis() + clockOffset, seq + 1);
        return DEVICE_ROOT + "/" + FOLDERS[folder] + "/" + f.getName();
    }

    /** Writes X_yyyyMMdd_HHmmss_nnnn.mp4 (or .jpg in PHOTO) and its .thm; returns the clip or photo. */
    private static File write(File root, int folder, long time, int seq) throws IOException {
        String base = PREFIXES[folder] + "_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date(time))
                + "_" + String.format("%04d", seq);
        File dir = new File(root, FOLDERS[folder]);
        dir.mkdirs();
        File file = new File(dir, base + (folder == PHOTO ? ".jpg" : ".mp4"));
        save(file, folder == PHOTO ? sampleJpeg(640, 360, seq) : sampleClip("avc1"));
        save(new File(dir, base + ".thm"), sampleJpeg(160, 90, seq));
        return file;
    }

    private static void save(File file, byte[] data) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }

    /**
     * Writes `clips` clips into NORMAL and as many into EVENT, and `photos` photos into PHOTO, one
     * minute apart from 2024-05-01 08:00:00 (local time), each with its .thm thumbnail.
     */
    public static void fillSample(File root, int clips, int photos) throws IOException {
        long base = new GregorianCalendar(2024, Calendar.MAY, 1, 8, 0).getTimeInMillis();
        int seq = 0;
        for (int i = 0; i < clips; i++) {
            write(root, NORMAL, base + i * 60000L, ++seq);
            write(root, EVENT, base + i * 60000L + 30000L, ++seq);
        }
        for (int i = 0; i < photos; i++) {
            write(root, PHOTO, base + i * 60000L + 45000L, ++seq);
        }
    }

    /** A small MP4-shaped blob: ftyp, moov/trak/mdia/minf/stbl/stsd with one codec entry, mdat. */
    public static byte[] sampleClip(String codec) {
        byte[] entry = new byte[78];      // visual sample entry body
        entry[7] = 1;                     // data_reference_index
        entry[24] = 0x05;                 // width 1280
        entry[26] = 0x02;                 // height 720
        entry[27] = (byte) 0xD0;
        entry[29] = 0x48;                 // 72 dpi
        entry[33] = 0x48;
        entry[41] = 1;                    // frame_count
        entry[75] = 0x18;                 // depth 24
        byte[] stsd = box("stsd", concat(new byte[]{0, 0, 0, 0, 0, 0, 0, 1}, box(codec, entry)));
        byte[] hdlr = box("hdlr", concat(new byte[8], "vide".getBytes(StandardCharsets.US_ASCII), new byte[13]));
        byte[] minf = box("minf", concat(box("vmhd", new byte[12]), box("stbl", stsd)));
        // A playable MP4 also has mvhd under moov, tkhd under trak and mdhd under mdia. This blob
        // has none of them, and its mdat is 256 zero bytes, so it names a codec in stsd but holds
        // no video that can be decoded.
        byte[] moov = box("moov", box("trak", box("mdia", concat(hdlr, minf))));
        byte[] ftyp = box("ftyp", "isom\0\0\2\0isomiso2mp41".getBytes(StandardCharsets.US_ASCII));
        return concat(ftyp, moov, box("mdat", new byte[256]));
    }

    private static byte[] box(String type, byte[] body) {
        int size = body.length + 8;
        byte[] head = {(byte) (size >> 24), (byte) (size >> 16), (byte) (size >> 8), (byte) size};
        return concat(head, type.getBytes(StandardCharsets.US_ASCII), body);
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            out.write(p, 0, p.length);
        }
        return out.toByteArray();
    }

    /** A real JPEG: sky (hue from seed), road and a lane mark. */
    public static byte[] sampleJpeg(int w, int h, int seed) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((seed * 0.17f) % 1f, 0.5f, 0.9f));
        g.fillRect(0, 0, w, h / 2);
        g.setColor(Color.DARK_GRAY);
        g.fillRect(0, h / 2, w, h - h / 2);
        g.setColor(Color.WHITE);
        g.fillRect(w / 2 - w / 40, h / 2 + h / 8, w / 20, h / 8);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- HTTP

    /** GET /SMCAR/DOWNLOAD<device path>, whole or from Range: bytes=N-[M]. */
    private void download(HttpExchange ex) throws IOException {
        File file = localFile(ex.getRequestURI().getPath().substring("/SMCAR/DOWNLOAD".length()));
        long length = file == null ? 0 : file.length();
        long from = 0;
        long to = length - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        // Only the bytes=N- and bytes=N-M forms are read: a suffix range such as bytes=-500, or a
        // list of ranges, does not match, so that request gets the whole file with 200. HTTP lets
        // a server ignore a Range it does not serve in this way.
        Matcher m = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range == null ? "" : range);
        if (m.matches()) {
            from = Long.parseLong(m.group(1));
            to = m.group(2).isEmpty() ? to : Math.min(to, Long.parseLong(m.group(2)));
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
        }
        if (file == null || !file.isFile() || !cardPresent || from > to) {
            ex.sendResponseHeaders(file != null && file.isFile() && cardPresent ? 416 : 404, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", file.getName().endsWith(".mp4") ? "video/mp4" : "image/jpeg");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.sendResponseHeaders(m.matches() ? 206 : 200, to - from + 1);
        try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = ex.getResponseBody()) {
            in.seek(from);
            byte[] buf = new byte[8192];
            for (long left = to - from + 1; left > 0; ) {
                int n = in.read(buf, 0, (int) Math.min(buf.length, left));
                out.write(buf, 0, n);
                left -= n;
            }
        }
    }

    /** Saves the uploaded firmware (the multipart file part, or the raw body), then reports the upgrade. */
    private void upgrade(HttpExchange ex) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        try (InputStream in = ex.getRequestBody()) {
            for (int n; (n = in.read(buf)) != -1; ) {
                body.write(buf, 0, n);
            }
        }
        byte[] data = body.toByteArray();
        String name = "digicap.dav";
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.contains("boundary=")) {
            String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
            String text = new String(data, StandardCharsets.ISO_8859_1);   // one char per byte
            int part = text.indexOf("filename=\"");
            int start = text.indexOf("\r\n\r\n", Math.max(part, 0)) + 4;
            int end = text.indexOf("\r\n" + boundary, start);
            if (part >= 0 && text.charAt(part + 10) != '"') {
                name = new File(text.substring(part + 10, text.indexOf('"', part + 10))).getName();
            }
            data = start >= 4 && end > start ? Arrays.copyOfRange(data, start, end) : data;
        }
        File dir = new File(root, "UPGRADE");
        dir.mkdirs();
        synchronized (this) {
            upgradeFile = new File(dir, name);
            save(upgradeFile, data);
        }
        byte[] answer = "upload ok".getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain");
        ex.sendResponseHeaders(200, answer.length);
        ex.getResponseBody().write(answer);
        ex.close();
        pool.execute(() -> {
            try {
                for (int p = 0; p <= 100; p += 25) {
                    Thread.sleep(100);
                    push("upgrade_status", String.valueOf(p));
                }
                Thread.sleep(100);
                push("app_upgrade", "success");
            } catch (InterruptedException e) {
                // stopped
            }
        });
    }
}
