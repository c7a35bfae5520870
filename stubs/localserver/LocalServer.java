/*
 * Server replacement (stand-in for the app's own HTTP API, which can't be had here): a small working
 * server on the JDK's built-in HTTP server, state in memory. The app posts a JSON body to each path;
 * every answer is {"code":0,"msg":"","data":...} (code != 0 is a failure whose msg the app shows).
 * Each area registers its paths in its own *Api class; operator content comes from seed.json.
 */
package localserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalServer {

    /** One path's work: reads the request, answers the data part (or throws ApiError). */
    public interface Endpoint {
        Object handle(Request request) throws Exception;
    }

    /** A failure the app is meant to show: answered as {"code":code,"msg":msg}. */
    public static class ApiError extends Exception {
        public final int code;

        public ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    public static class Request {
        public final String path;
        public final JSONObject body;
        public final byte[] raw;
        /** The address's query (after '?'), or null. */
        public String query;
        public final Map<String, String> headers = new HashMap<String, String>();

        Request(String path, byte[] raw, String contentType) {
            this.path = path;
            this.raw = raw;
            JSONObject parsed = null;
            if (contentType == null || !contentType.startsWith("multipart")) {
                try {
                    parsed = JSON.parseObject(new String(raw, StandardCharsets.UTF_8));
                } catch (Exception e) {
                    parsed = null;
                }
            }
            this.body = parsed == null ? new JSONObject() : parsed;
        }

        public String str(String key) {
            String v = body.getString(key);
            return v == null ? "" : v;
        }

        /** The caller's account: the token header, else user_account_id in the body or header. */
        public Store.User user(Store store) {
            Store.User u = store.userByToken(headers.get("token"));
            if (u == null) u = store.users.get(str("user_account_id"));
            if (u == null) u = store.users.get(headers.get("user_account_id"));
            return u;
        }
    }

    private final HttpServer server;
    private final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();
    public final Store store;
    public final JSONObject seed;

    public LocalServer(int port) throws IOException {
        seed = JSON.parseObject(new String(Files.readAllBytes(seedFile().toPath()), StandardCharsets.UTF_8));
        store = new Store(seed);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // one thread per exchange, so a slow client holds up no other request (the store is locked per call)
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "local-server");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::serve);
        CoreApi.register(this);
        AccountApi.register(this);
        BabyDutyArticleApi.register(this);
        DiaryApi.register(this);
        CommunityApi.register(this);
        CommunityPostApi.register(this);
        GiftUpdateApi.register(this);
    }

    static File seedFile() {
        File f = new File("stubs/localserver/seed.json");
        if (!f.exists()) f = new File(System.getProperty("lorvalio.root", "."), "stubs/localserver/seed.json");
        return f;
    }

    public void on(String path, Endpoint endpoint) {
        endpoints.put(path.startsWith("/") ? path : "/" + path, endpoint);
    }

    public LocalServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The upload host ("host:port") the app takes as lorvalio.uploadHost (qiniu's form upload). */
    public String uploadHost() {
        return "127.0.0.1:" + CoreApi.uploadPort;
    }

    /** The base URL the app takes as its BASE_URL (ends with '/'). */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
        byte[] raw = readAll(ex.getRequestBody());
        Request req = new Request(path, raw, ex.getRequestHeaders().getFirst("Content-Type"));
        req.query = ex.getRequestURI().getRawQuery();
        for (Map.Entry<String, java.util.List<String>> h : ex.getRequestHeaders().entrySet()) {
            if (!h.getValue().isEmpty()) req.headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
        }
        Endpoint endpoint = endpoints.get(path);
        // A path registered as "prefix/*" answers every path under that prefix (e.g. files/<key>).
        for (int cut = path.lastIndexOf('/'); endpoint == null && cut > 0; cut = path.lastIndexOf('/', cut - 1)) {
            endpoint = endpoints.get(path.substring(0, cut) + "/*");
        }
        int status = 200;
        byte[] out;
        String type = "application/json; charset=utf-8";
        try {
            if (endpoint == null) {
                status = 404;
                out = ("no such path: " + path).getBytes(StandardCharsets.UTF_8);
                type = "text/plain";
            } else {
                Object data;
                synchronized (store) {
                    data = endpoint.handle(req);
                }
                if (data instanceof byte[]) {
                    out = (byte[]) data;
                    // the app's pages are shown, not downloaded, by a WebView
                    type = new String(out, 0, Math.min(6, out.length), StandardCharsets.UTF_8).equals("<html>")
                            ? "text/html; charset=utf-8" : "application/octet-stream";
                } else {
                    JSONObject answer = new JSONObject(true);
                    answer.put("code", 0);
                    answer.put("msg", "");
                    answer.put("data", data == null ? new JSONObject() : data);
                    out = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (ApiError e) {
            JSONObject answer = new JSONObject(true);
            answer.put("code", e.code);
            answer.put("msg", e.getMessage());
            out = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            status = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            type = "text/plain";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        // Qiniu's upload SDK takes an answer without a request id for one from a foreign server.
        ex.getResponseHeaders().set("X-Reqid", Long.toHexString(System.nanoTime()));
        ex.sendResponseHeaders(status, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    /** A whole number sent as text; fallback when there is none. */
    public static int parse(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** The page asked for (body pageindex, from 1). */
    public static int pageIndex(Request req) {
        return Math.max(1, parse(req.str("pageindex"), 1));
    }

    /** One page of rows (body pageindex, pagesize, 10 when not sent): {list, pageindex, pagecount}. */
    public static JSONObject page(List<JSONObject> rows, Request req) {
        int size = Math.max(1, parse(req.str("pagesize"), 10));
        int index = pageIndex(req);
        int pages = (rows.size() + size - 1) / size;
        JSONArray list = new JSONArray();
        for (int i = (index - 1) * size; i < rows.size() && i < index * size; i++) list.add(rows.get(i));
        JSONObject out = new JSONObject(true);
        out.put("list", list);
        out.put("pageindex", index);
        out.put("pagecount", pages);
        return out;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) bytes.write(buf, 0, n);
        return bytes.toByteArray();
    }

    /** Runs the server alone: java localserver.LocalServer [port] */
    public static void main(String[] args) throws Exception {
        LocalServer s = new LocalServer(args.length > 0 ? Integer.parseInt(args[0]) : 0).start();
        System.out.println("local server at " + s.baseUrl());
    }
}
