/* Server replacement (see LocalServer): the paths of one area of the app. */
package localserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * The start path: the configuration (banners, image server, shop pages), the main page (the
 * child's week and its duties), upload tokens, the qiniu-style upload itself and the files it
 * stored, served back to the image loader.
 */
class CoreApi {

    static void register(LocalServer s) {
        System.setProperty("java.awt.headless", "true");
        Store store = s.store;

        // The app's start configuration (read by SettingDataConfig.parserJsonString).
        s.on("global/configuration", req -> {
            JSONObject data = new JSONObject(true);
            data.put("banner", banners(s));
            data.put("image_server", s.baseUrl() + "files");
            data.put("hidden_order", "0");
            data.put("protocol", s.baseUrl() + "h5/protocol");
            JSONObject youzan = new JSONObject(true);
            youzan.put("album", s.baseUrl() + "h5/shop/album");
            youzan.put("calendar", s.baseUrl() + "h5/shop/calendar");
            data.put("youzan", youzan);
            return data;
        });

        // The main page (MainFragment): banners, the child's week with its duties, the account.
        LocalServer.Endpoint mainPage = req -> {
            JSONObject data = new JSONObject(true);
            data.put("banner", banners(s));
            data.put("task", week(s, store, req));
            Store.User u = req.user(store);
            if (u != null) {
                JSONObject info = new JSONObject(true);
                info.put("user_account_id", u.id);
                info.put("name", u.info.getString("name"));
                info.put("portrait", u.info.getString("portrait"));
                info.put("spea", u.info.get("spea") == null ? "0" : String.valueOf(u.info.get("spea")));
                data.put("user_info", info);
            }
            return data;
        };
        s.on("global/index", mainPage);
        s.on("task/index/index", mainPage);

        // An upload token in qiniu's form (access key : sign : url-safe base64 policy).
        s.on("global/qiniutoken", req -> {
            JSONObject policy = new JSONObject(true);
            policy.put("scope", "lorvalio");
            policy.put("deadline", System.currentTimeMillis() / 1000 + 3600);
            String encoded = Base64.getUrlEncoder().encodeToString(policy.toJSONString().getBytes(StandardCharsets.UTF_8));
            JSONObject data = new JSONObject(true);
            // Qiniu signs the encoded policy with HMAC-SHA1 under the account's secret key and
            // writes that sign in url-safe base64, but this stub's sign is the first 27 hex digits
            // of a plain SHA-1 of the policy, with no key involved.
            data.put("token", "local:" + hex(sha1(encoded.getBytes(StandardCharsets.UTF_8))).substring(0, 27) + ":" + encoded);
            data.put("image_server", s.baseUrl() + "files");
            return data;
        });

        // Qiniu's form upload (POST / with multipart fields token, key, file): stores the bytes under
        // the key and answers {"key","hash"} as qiniu does.
        s.on("/", req -> upload(store, multipart(req)).toJSONString().getBytes(StandardCharsets.UTF_8));
        // The same upload on a plain socket of its own (LocalServer.uploadHost()): qiniu's SDK takes
        // an answer for its own only with a header spelled exactly "X-Reqid", which the JDK server
        // can't send (it rewrites header names to "X-reqid").
        uploadPort = startUploadServer(store);

        // The stored files (files/<key>); a "seed/..." key nobody uploaded gets a placeholder picture.
        s.on("files/*", req -> {
            String key = req.path.substring("/files/".length());
            byte[] bytes = store.files.get(key);
            if (bytes == null && key.startsWith("seed/")) {
                bytes = picture(key.substring(5), 480, 270);
                store.files.put(key, bytes);
            }
            if (bytes == null) {
                throw new FileNotFoundException(key);
            }
            // A frame of a stored video (?vframe/jpg/.../w/W/h/H) needs a renderer: a plain black picture of that size.
            return req.query != null && req.query.startsWith("vframe/") ? frame(req.query) : bytes;
        });

        // The app's simple web pages (protocol, shop, music): a page naming what it is.
        s.on("h5/*", req -> {
            String page = req.path.substring("/h5/".length());
            return ("<html><head><meta charset=\"utf-8\"><title>" + page + "</title></head><body><h2>Lorvalio</h2><p>"
                    + page.replace('/', ' ') + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
        });
    }

    /** The banners of the seed (banners: [{title, image, href}]). */
    private static JSONArray banners(LocalServer s) {
        JSONArray seeded = s.seed.getJSONArray("banners");
        JSONArray out = new JSONArray();
        for (int i = 0; seeded != null && i < seeded.size(); i++) {
            JSONObject b = (JSONObject) seeded.getJSONObject(i).clone();
            String href = b.getString("href");
            if (href != null && !href.isEmpty() && !href.startsWith("http")) {
                b.put("href", s.baseUrl() + href);
            }
            out.add(b);
        }
        return out;
    }

    /**
     * The child's week: the age from the child's birthday (the stored child, else the birthday
     * sent), the week's duties from the seed (week_tasks) with this child's finished marks.
     */
    private static JSONObject week(LocalServer s, Store store, LocalServer.Request req) throws Exception {
        String childId = req.str("user_child_id");
        String birthday = req.str("birthday");
        JSONObject child = childId.isEmpty() ? null : store.table("children").get(childId);
        if (child != null && child.getString("birthday") != null && !child.getString("birthday").isEmpty()) {
            birthday = child.getString("birthday");
        }
        int[] age = age(birthday, Calendar.getInstance());
        int weeks = age[3];
        JSONObject week = new JSONObject(true);
        week.put("shaft_week_id", String.valueOf(Math.max(1, weeks + 1)));
        week.put("age", age[0] + "岁" + age[1] + "个月" + age[2] + "天");

        JSONArray tasks = new JSONArray();
        List<JSONObject> seeded = BabyDutyArticleApi.forMonth(BabyDutyArticleApi.seedList(store, "week_tasks"), age[0] * 12 + age[1]);
        Map<String, JSONObject> finished = store.table("finished_tasks");
        if (age[0] < 3) {
            for (int i = 0; i < seeded.size(); i++) {
                JSONObject t = (JSONObject) seeded.get(i).clone();
                t.put("index", String.valueOf(i + 1));
                t.put("shaft_week_id", week.getString("shaft_week_id"));
                t.put("finish", finished.containsKey(childId + ":" + t.getString("task_id")) ? 1 : 0);
                t.put("finish_count", t.getIntValue("finish_count") + BabyDutyArticleApi.finishCount(store, t.getString("task_id")));
                tasks.add(t);
            }
        }
        week.put("total_task", String.valueOf(tasks.size()));
        week.put("describe", s.seed.getString("week_describe") == null ? "" : s.seed.getString("week_describe"));
        JSONObject task = new JSONObject(true);
        task.put("week", week);
        task.put("tasks", tasks);
        return task;
    }

    /** Years, months and days from the birthday (yyyy-MM-dd) to now, and the weeks in all. */
    static int[] age(String birthday, Calendar now) {
        Calendar born = Calendar.getInstance();
        try {
            born.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(birthday));
        } catch (Exception e) {
            return new int[]{0, 0, 0, 0};
        }
        if (born.after(now)) {
            return new int[]{0, 0, 0, 0};
        }
        int months = (now.get(Calendar.YEAR) - born.get(Calendar.YEAR)) * 12 + now.get(Calendar.MONTH) - born.get(Calendar.MONTH);
        int days = now.get(Calendar.DAY_OF_MONTH) - born.get(Calendar.DAY_OF_MONTH);
        if (days < 0) {
            months--;
            Calendar prev = (Calendar) now.clone();
            prev.add(Calendar.MONTH, -1);
            days += prev.getActualMaximum(Calendar.DAY_OF_MONTH);
        }
        int weeks = (int) ((now.getTimeInMillis() - born.getTimeInMillis()) / (7L * 24 * 3600 * 1000));
        return new int[]{months / 12, months % 12, days, weeks};
    }

    /** The fields of a multipart/form-data body: text fields as strings, file fields as bytes. */
    static Map<String, Object> multipart(LocalServer.Request req) {
        return multipart(req.headers.get("content-type"), req.raw);
    }

    static Map<String, Object> multipart(String type, byte[] raw) {
        Map<String, Object> parts = new LinkedHashMap<String, Object>();
        if (type == null || !type.contains("boundary=")) {
            return parts;
        }
        String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "").trim();
        int semi = boundary.indexOf(';');
        if (semi >= 0) boundary = boundary.substring(0, semi);
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(raw, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < raw.length && raw[start] == '-' && raw[start + 1] == '-') break;
            start += 2; // CRLF after the delimiter
            int headerEnd = indexOf(raw, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0) break;
            String headers = new String(raw, start, headerEnd - start, StandardCharsets.UTF_8);
            int next = indexOf(raw, delimiter, headerEnd + 4);
            if (next < 0) break;
            int end = next - 2; // CRLF before the next delimiter
            byte[] body = new byte[Math.max(0, end - (headerEnd + 4))];
            System.arraycopy(raw, headerEnd + 4, body, 0, body.length);
            String name = attribute(headers, "name");
            if (name != null) {
                parts.put(name, attribute(headers, "filename") != null ? (Object) body : new String(body, StandardCharsets.UTF_8));
            }
            pos = next;
        }
        return parts;
    }

    private static String attribute(String headers, String attr) {
        String lower = headers.toLowerCase();
        int i = lower.indexOf("; " + attr + "=\"");
        if (i < 0) i = lower.indexOf(";" + attr + "=\"");
        if (i < 0) return null;
        int start = headers.indexOf('"', i) + 1;
        int end = headers.indexOf('"', start);
        return end < 0 ? null : headers.substring(start, end);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static byte[] sha1(byte[] data) throws Exception {
        return MessageDigest.getInstance("SHA-1").digest(data);
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }

    /** A soft gradient picture, its colours from the file's name (PNG). */
    static byte[] picture(String name, int width, int height) throws Exception {
        int h = name.hashCode();
        Color a = Color.getHSBColor(((h >>> 8) & 0xff) / 255f, 0.35f, 0.98f);
        Color b = Color.getHSBColor((((h >>> 8) & 0xff) / 255f + 0.12f) % 1f, 0.55f, 0.9f);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setPaint(new GradientPaint(0, 0, a, width, height, b));
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static byte[] frame(String spec) throws Exception {
        Matcher size = Pattern.compile("/w/(\\d+)/h/(\\d+)").matcher(spec);
        boolean sized = size.find();
        BufferedImage image = new BufferedImage(sized ? Integer.parseInt(size.group(1)) : 360,
                sized ? Integer.parseInt(size.group(2)) : 480, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /** The port of the plain upload socket (see register). */
    static volatile int uploadPort;

    /** Stores an uploaded file under its key (its hash when none given) and answers as qiniu does. */
    static JSONObject upload(Store store, Map<String, Object> parts) throws LocalServer.ApiError {
        // Qiniu checks the upload token and answers 401 when it is missing, badly signed or past
        // its deadline, but this stub never reads the token field, so any multipart body with a
        // file part is stored.
        Object file = parts.get("file");
        if (!(file instanceof byte[])) {
            throw new LocalServer.ApiError(400, "缺少文件");
        }
        byte[] bytes = (byte[]) file;
        String hash;
        try {
            // Qiniu's hash is its etag, a SHA-1-based value in url-safe base64, but this stub
            // answers the plain SHA-1 of the bytes in hex, and the same value becomes the key when
            // none is sent.
            hash = hex(sha1(bytes));
        } catch (Exception e) {
            throw new LocalServer.ApiError(500, e.toString());
        }
        String key = parts.get("key") instanceof String && !((String) parts.get("key")).isEmpty()
                ? (String) parts.get("key") : hash;
        synchronized (store) {
            // Qiniu by default refuses to overwrite an existing key with different content (status
            // 614), but this stub silently replaces whatever bytes were stored under the key.
            store.files.put(key, bytes);
        }
        JSONObject answer = new JSONObject(true);
        answer.put("key", key);
        answer.put("hash", hash);
        return answer;
    }

    /** A minimal HTTP/1.1 responder on a free loopback port for qiniu's form upload (POST /). */
    private static int startUploadServer(Store store) {
        try {
            final java.net.ServerSocket socket = new java.net.ServerSocket(0, 50, java.net.InetAddress.getByName("127.0.0.1"));
            Thread accept = new Thread(() -> {
                while (!socket.isClosed()) {
                    try {
                        java.net.Socket client = socket.accept();
                        Thread worker = new Thread(() -> serveUpload(store, client), "upload-request");
                        worker.setDaemon(true);
                        worker.start();
                    } catch (java.io.IOException e) {
                        return;
                    }
                }
            }, "upload-server");
            accept.setDaemon(true);
            accept.start();
            return socket.getLocalPort();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void serveUpload(Store store, java.net.Socket client) {
        try (java.net.Socket c = client) {
            java.io.InputStream in = new java.io.BufferedInputStream(c.getInputStream());
            Map<String, String> headers = new LinkedHashMap<String, String>();
            String line = readLine(in);
            if (line == null) return;
            String header;
            while ((header = readLine(in)) != null && !header.isEmpty()) {
                int colon = header.indexOf(':');
                if (colon > 0) headers.put(header.substring(0, colon).trim().toLowerCase(), header.substring(colon + 1).trim());
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
                String size;
                while ((size = readLine(in)) != null) {
                    int n = Integer.parseInt(size.split(";")[0].trim(), 16);
                    if (n == 0) { readLine(in); break; }
                    body.write(readFully(in, n));
                    readLine(in);
                }
            } else if (headers.containsKey("content-length")) {
                body.write(readFully(in, Integer.parseInt(headers.get("content-length"))));
            }
            int status = 200;
            byte[] out;
            try {
                out = upload(store, multipart(headers.get("content-type"), body.toByteArray())).toJSONString().getBytes(StandardCharsets.UTF_8);
            } catch (LocalServer.ApiError e) {
                status = e.code;
                out = ("{\"error\":\"" + e.getMessage() + "\"}").getBytes(StandardCharsets.UTF_8);
            }
            String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : " Bad Request") + "\r\n"
                    + "Content-Type: application/json\r\n"
                    + "X-Reqid: " + Long.toHexString(System.nanoTime()) + "\r\n"
                    + "Content-Length: " + out.length + "\r\n"
                    + "Connection: close\r\n\r\n";
            java.io.OutputStream os = c.getOutputStream();
            os.write(head.getBytes(StandardCharsets.ISO_8859_1));
            os.write(out);
            os.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String readLine(java.io.InputStream in) throws java.io.IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) >= 0) {
            if (b == '\n') break;
            if (b != '\r') line.write(b);
        }
        return b < 0 && line.size() == 0 ? null : new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    private static byte[] readFully(java.io.InputStream in, int n) throws java.io.IOException {
        byte[] data = new byte[n];
        int read = 0;
        while (read < n) {
            int r = in.read(data, read, n - read);
            if (r < 0) break;
            read += r;
        }
        return data;
    }
}
