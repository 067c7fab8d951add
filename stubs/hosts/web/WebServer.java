/*
 * Web stand-in for two web services that can't be had here:
 *  - the app's own server: the update check (POST /downloadapp.php, GET /xppt.apk) and the
 *    share report (POST /shareapp.php);
 *  - the microblog service: POST /statuses/update.json (urlencoded) and
 *    POST /statuses/upload.json (multipart/form-data with the picture as part "pic").
 * Only the JDK (com.sun.net.httpserver). It prints one line per request.
 * Runs alone as: java stubs/hosts/web/WebServer.java [port] [latestVersion] [token...]
 * (defaults 8090 2.0 token-1).
 */
package web;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WebServer {
    /**
     * In this stub the download always sends these eight fixed bytes, whatever was asked; a real
     * update server sends an installable package.
     */
    private static final byte[] APK = {'P', 'K', 3, 4, 'x', 'p', 'p', 't'};

    private final int port;
    private final String latestVersion;
    private final Set<String> tokens;
    /**
     * These lists live only in this object's memory, so stopping the process forgets every post,
     * picture size and report, and with them the repeat check in status; a real service keeps what
     * was posted across restarts.
     */
    private final List<String> posts = new ArrayList<>();
    private final List<Integer> pictureSizes = new ArrayList<>();
    private final List<Map<String, String>> reports = new ArrayList<>();
    private HttpServer server;
    private ExecutorService executor;

    public WebServer(int port, String latestVersion, String... tokens) {
        this.port = port;
        this.latestVersion = latestVersion;
        this.tokens = new HashSet<>(Arrays.asList(tokens == null ? new String[0] : tokens));
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(port), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** The stored statuses, in the order they were posted. */
    public synchronized List<String> posts() {
        return new ArrayList<>(posts);
    }

    /** The fields of each share report, in the order received. */
    public synchronized List<Map<String, String>> reports() {
        List<Map<String, String>> copy = new ArrayList<>();
        for (Map<String, String> report : reports) {
            copy.add(new LinkedHashMap<>(report));
        }
        return copy;
    }

    /** How many stored posts came with a non-empty picture. */
    public synchronized int pictures() {
        int n = 0;
        for (int size : pictureSizes) {
            if (size > 0) {
                n++;
            }
        }
        return n;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        String latest = args.length > 1 ? args[1] : "2.0";
        String[] tokens = args.length > 2 ? Arrays.copyOfRange(args, 2, args.length) : new String[] {"token-1"};
        new WebServer(port, latest, tokens).start();
        System.out.println("web stand-in on http://localhost:" + port + "/ latest=" + latest
                + " tokens=" + Arrays.toString(tokens));
    }

    // ---- requests ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            Map<String, String> fields = new LinkedHashMap<>();
            byte[] picture = null;
            String pictureName = null;
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (ex.getRequestURI().getRawQuery() != null) {
                parseForm(ex.getRequestURI().getRawQuery(), fields);
            }
            if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
                for (Part part : parseMultipart(body, boundary(type))) {
                    if (part.filename != null) {
                        picture = part.data;
                        pictureName = part.filename;
                        fields.put(part.name, "<file " + part.filename + ", " + part.data.length + " bytes>");
                    } else {
                        fields.put(part.name, new String(part.data, StandardCharsets.UTF_8));
                    }
                }
            } else if (body.length > 0) {
                parseForm(new String(body, StandardCharsets.UTF_8), fields);
            }
            System.out.println(method + " " + path + " " + fields);

            switch (path) {
                case "/downloadapp.php":
                    if (!requirePost(ex, method)) return;
                    String version = fields.get("version");
                    if (version != null && !version.isEmpty() && compareVersions(version, latestVersion) < 0) {
                        String host = ex.getRequestHeaders().getFirst("Host");
                        if (host == null || host.isEmpty()) {
                            host = "localhost:" + ex.getLocalAddress().getPort();
                        }
                        json(ex, 200, "{\"status\":\"ok\",\"message\":\"" + esc("http://" + host + "/xppt.apk") + "\"}");
                    } else {
                        json(ex, 200, "{\"status\":\"latest\",\"message\":\"no newer version\"}");
                    }
                    return;
                case "/xppt.apk":
                    if (!"GET".equals(method) && !"HEAD".equals(method)) {
                        json(ex, 405, "{\"error\":\"method not allowed\"}");
                        return;
                    }
                    send(ex, 200, "application/vnd.android.package-archive", APK);
                    return;
                case "/shareapp.php":
                    if (!requirePost(ex, method)) return;
                    synchronized (this) {
                        reports.add(new LinkedHashMap<>(fields));
                    }
                    json(ex, 200, "{\"status\":\"ok\",\"message\":\"recorded\"}");
                    return;
                case "/statuses/update.json":
                case "/statuses/upload.json":
                    if (!requirePost(ex, method)) return;
                    boolean upload = path.endsWith("upload.json");
                    status(ex, fields.get("access_token"), fields.get("status"), upload && picture != null ? picture.length : 0);
                    return;
                default:
                    json(ex, 404, "{\"error\":\"not found\",\"error_code\":404}");
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            json(ex, 500, "{\"error\":\"" + esc(String.valueOf(e)) + "\",\"error_code\":500}");
        } finally {
            ex.close();
        }
    }

    private void status(HttpExchange ex, String token, String status, int pictureBytes) throws IOException {
        // A token is accepted only if it is in the fixed set given to the constructor (or main's
        // arguments), and any other token gets the 401 answer; a real service accepts the tokens
        // its sign-in issued.
        if (token == null || !tokens.contains(token)) {
            json(ex, 401, "{\"error\":\"expired_token\",\"error_code\":21327}");
            return;
        }
        if (status == null || status.isEmpty()) {
            json(ex, 400, "{\"error\":\"content is null\",\"error_code\":20008}");
            return;
        }
        int id;
        synchronized (this) {
            if (posts.contains(status)) {
                id = -1;
            } else {
                posts.add(status);
                pictureSizes.add(pictureBytes);
                id = posts.size();
            }
        }
        if (id < 0) {
            json(ex, 400, "{\"error\":\"repeat content!\",\"error_code\":20019}");
        } else {
            json(ex, 200, "{\"id\":" + id + ",\"text\":\"" + esc(status) + "\"}");
        }
    }

    private static boolean requirePost(HttpExchange ex, String method) throws IOException {
        if ("POST".equals(method)) {
            return true;
        }
        json(ex, 405, "{\"error\":\"method not allowed\",\"error_code\":405}");
        return false;
    }

    /** Dotted numbers compared part by part ("1.9" < "1.10"); missing parts count as 0. */
    static int compareVersions(String a, String b) {
        String[] pa = a.trim().split("\\.");
        String[] pb = b.trim().split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String x = i < pa.length ? pa[i] : "0";
            String y = i < pb.length ? pb[i] : "0";
            int c;
            try {
                c = Long.compare(Long.parseLong(x), Long.parseLong(y));
            } catch (NumberFormatException notNumber) {
                c = x.compareTo(y);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    // ---- forms ----

    private static void parseForm(String form, Map<String, String> into) {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq >= 0 ? pair.substring(0, eq) : pair;
            String value = eq >= 0 ? pair.substring(eq + 1) : "";
            into.put(decode(key), decode(value));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
            return s;
        }
    }

    private static final class Part {
        String name;
        String filename;
        byte[] data;
    }

    private static String boundary(String contentType) {
        for (String param : contentType.split(";")) {
            param = param.trim();
            if (param.toLowerCase().startsWith("boundary=")) {
                String b = param.substring("boundary=".length());
                if (b.length() >= 2 && b.startsWith("\"") && b.endsWith("\"")) {
                    b = b.substring(1, b.length() - 1);
                }
                return b;
            }
        }
        throw new IllegalArgumentException("multipart without boundary");
    }

    /** Parts of a multipart body; the bytes are handled as ISO-8859-1 text, one char per byte. */
    private static List<Part> parseMultipart(byte[] body, String boundary) {
        List<Part> parts = new ArrayList<>();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int pos = text.indexOf(delimiter);
        while (pos >= 0) {
            int start = pos + delimiter.length();
            if (text.startsWith("--", start)) {
                break; // closing delimiter
            }
            int headersStart = text.indexOf("\r\n", start);
            if (headersStart < 0) {
                break;
            }
            headersStart += 2;
            int headersEnd = text.indexOf("\r\n\r\n", headersStart);
            if (headersEnd < 0) {
                break;
            }
            int next = text.indexOf("\r\n" + delimiter, headersEnd + 4);
            if (next < 0) {
                break;
            }
            Part part = new Part();
            for (String header : text.substring(headersStart, headersEnd).split("\r\n")) {
                if (header.toLowerCase().startsWith("content-disposition:")) {
                    part.name = dispositionParam(header, "name");
                    part.filename = dispositionParam(header, "filename");
                }
            }
            part.data = Arrays.copyOfRange(body, headersEnd + 4, next);
            if (part.name != null) {
                if (part.filename != null) {
                    part.filename = new String(part.filename.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                }
                part.name = new String(part.name.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                parts.add(part);
            }
            pos = next + 2;
        }
        return parts;
    }

    private static String dispositionParam(String header, String key) {
        for (String param : header.split(";")) {
            param = param.trim();
            if (param.startsWith(key + "=")) {
                String v = param.substring(key.length() + 1);
                if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) {
                    v = v.substring(1, v.length() - 1).replace("\\\"", "\"").replace("\\\\", "\\");
                }
                return v;
            }
        }
        return null;
    }

    // ---- answers ----

    private static String esc(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }

    private static void json(HttpExchange ex, int code, String json) throws IOException {
        send(ex, code, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(code, head ? -1 : bytes.length);
        if (!head) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            return input.readAllBytes();
        }
    }
}
