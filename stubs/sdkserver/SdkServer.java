// Stands in for the game SDK's server (YYXX_SDK_HOST in src/main/assets/yyxx_game/yyxx_comm.properties) and for the
// two data-point collectors the client posts to over https (comm/network/SdkRequest.kt dpEventRecord). It listens on
// the host, port and path of YYXX_SDK_HOST (JSON POSTs with route_path; multipart POSTs to <path>/upload_log), and
// for the data points on a loopback HTTPS port behind a loopback CONNECT proxy: a JVM started with
// -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=<data_points.proxy_port> and trusting the stand-in's certificate
// reaches https://collect.example and https://records.example here. Settings: sdkserver.json (read at start);
// the routes are in Routes, what the server knows in Store.
package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class SdkServer {
    /** The settings file, relative to the project directory (the working directory of Maven runs). */
    public static final String DEFAULT_SETTINGS = "stubs/sdkserver/sdkserver.json";

    private final Path settingsFile;
    private final Map<String, Object> settings = new LinkedHashMap<>();
    private final Store store = new Store();
    private final Routes routes = new Routes(store, settings);
    private final Map<String, String> hosts = new java.util.concurrent.ConcurrentHashMap<>();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "sdkserver");
        t.setDaemon(true);
        return t;
    });
    private final URI url;
    private static SdkServer running;
    private HttpServer http;
    private HttpsServer https;
    private ServerSocket proxy;

    private SdkServer(Path settingsFile) throws IOException {
        this.settingsFile = settingsFile;
        loadSettings();
        Properties p = new Properties();
        try (InputStream in = Files.newInputStream(resolve(Json.str(settings, "sdk_host_from")))) {
            p.load(in);
        }
        url = URI.create(p.getProperty("YYXX_SDK_HOST", "").trim());
        if (url.getHost() == null || url.getPort() < 0) throw new IOException("YYXX_SDK_HOST needs a host and a port: " + url);
    }

    /** Starts with the default settings; the port is YYXX_SDK_HOST's. */
    public static SdkServer start() {
        return start(DEFAULT_SETTINGS, -1);
    }

    /** Starts with the default settings on another port than YYXX_SDK_HOST's (-1: that one). */
    public static SdkServer start(int port) {
        return start(DEFAULT_SETTINGS, port);
    }

    /** Starts with a settings file (sdkserver.json's form); port -1 takes YYXX_SDK_HOST's. */
    public static synchronized SdkServer start(String settingsFile, int port) {
        // one server a class loader: one a test left running is stopped first
        if (running != null) running.stop();
        SdkServer s = null;
        try {
            s = new SdkServer(Paths.get(settingsFile));
            s.listen(port < 0 ? s.url.getPort() : port);
            running = s;
            return s;
        } catch (Exception e) {
            if (s != null) s.stop();
            throw new IllegalStateException("sdkserver could not start: " + e, e);
        }
    }

    private void listen(int port) throws Exception {
        InetAddress address = InetAddress.getByName(url.getHost());
        http = HttpServer.create(new InetSocketAddress(address, port), 50);
        http.createContext("/", this::serveSdk);
        http.setExecutor(pool);
        http.start();
        Map<String, Object> dp = Json.object(settings.get("data_points"));
        if (dp != null && Json.num(dp, "https_port", 0) > 0) {
            InetAddress loopback = InetAddress.getLoopbackAddress();
            HttpsConfigurator tls = new HttpsConfigurator(tls(dp));
            https = HttpsServer.create(new InetSocketAddress(loopback, (int) Json.num(dp, "https_port", 0)), 50);
            https.setHttpsConfigurator(tls);
            https.createContext("/", this::serveDataPoint);
            https.setExecutor(pool);
            https.start();
            if (Json.num(dp, "proxy_port", 0) > 0) {
                proxy = new ServerSocket((int) Json.num(dp, "proxy_port", 0), 50, loopback);
                pool.execute(this::acceptTunnels);
            }
        }
        log("listening on " + url.getScheme() + "://" + url.getHost() + ":" + http.getAddress().getPort() + path()
                + (https == null ? "" : ", data points https on 127.0.0.1:" + https.getAddress().getPort()
                + (proxy == null ? "" : " via CONNECT proxy 127.0.0.1:" + proxy.getLocalPort())));
    }

    public void stop() {
        synchronized (SdkServer.class) {
            if (running == this) running = null;
        }
        if (proxy != null) {
            try {
                proxy.close();
            } catch (IOException ignored) {
                // closing anyway
            }
        }
        if (https != null) https.stop(0);
        if (http != null) http.stop(0);
        pool.shutdownNow();
        log("stopped");
    }

    /** Forgets everything the server learned and reads the settings file again. */
    public void reset() throws IOException {
        synchronized (store) {
            for (Map<?, ?> m : List.of(store.devices, store.users, store.tokens, store.captchas, store.outbox, store.orders,
                    store.usedPurchases, store.roles, store.preRegistrations, store.dataPoints)) {
                m.clear();
            }
            for (List<?> l : List.of(store.roleReports, store.errors, store.uploads)) l.clear();
            loadSettings();
        }
    }

    /** What the server holds (read-only copies), e.g. store().order(id), store().dataPoints(deviceId). */
    public Store store() {
        return store;
    }

    /** The code last sent to an email address or phone number (the number without its area code). */
    public String lastCaptcha(String target) {
        return store.lastCaptcha(target);
    }

    /** The live settings; a test may change them (e.g. selfConfig().put("sdk_ui_code", "2")). */
    public Map<String, Object> settings() {
        return settings;
    }

    /** The live self_config handed out by initialize. */
    public Map<String, Object> selfConfig() {
        return Json.object(settings.get("self_config"));
    }

    /** The Host header of the last request of this route (e.g. "localhost:18765"). */
    public String hostOf(String route) {
        return hosts.get(route);
    }

    /** The port the SDK routes listen on. */
    public int port() {
        return http.getAddress().getPort();
    }

    /** The CONNECT proxy port for the data-point hosts (-1 when off). */
    public int dataPointProxyPort() {
        return proxy == null ? -1 : proxy.getLocalPort();
    }

    // ---- SDK routes over http ----

    private void serveSdk(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, Object> answer;
            String what;
            if (!"POST".equals(ex.getRequestMethod())) {
                reply(ex, 405, Json.map("code", 405L, "msg", "POST only"));
                return;
            } else if (path.equals(path()) || path.equals(path() + "/")) {
                Map<String, Object> req = jsonBody(ex);
                what = req == null ? "(not JSON)" : Json.str(req, "route_path");
                answer = req == null ? Json.map("code", 400L, "msg", "the body is not a JSON object") : routes.handle(req);
            } else if (path.equals(path() + "/upload_log")) {
                what = "upload_log";
                answer = upload(ex);
            } else {
                reply(ex, 404, Json.map("code", 404L, "msg", "no such path " + path));
                return;
            }
            hosts.put(what, String.valueOf(ex.getRequestHeaders().getFirst("Host")));
            log(what + " -> " + answer.get("code") + " " + answer.get("msg"));
            reply(ex, 200, answer);
        } catch (RuntimeException e) {
            log("error: " + e);
            reply(ex, 500, Json.map("code", 500L, "msg", e.toString()));
        }
    }

    /** multipart/form-data: the text fields and the one file part. */
    private Map<String, Object> upload(HttpExchange ex) throws IOException {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        int b = type.indexOf("boundary=");
        if (!type.startsWith("multipart/form-data") || b < 0) return Json.map("code", 400L, "msg", "multipart/form-data expected");
        String boundary = "--" + type.substring(b + 9).replace("\"", "").split(";")[0].trim();
        byte[] body = body(ex);
        String raw = new String(body, StandardCharsets.ISO_8859_1);
        Map<String, String> fields = new LinkedHashMap<>();
        byte[] file = null;
        String fileName = "";
        for (int at = raw.indexOf(boundary); at >= 0; ) {
            int next = raw.indexOf(boundary, at + boundary.length());
            if (next < 0) break;
            String part = raw.substring(at + boundary.length(), next);
            at = next;
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String headers = part.substring(0, split);
            String content = part.substring(split + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            String name = attribute(headers, "name");
            String filename = attribute(headers, "filename");
            if (filename != null || headers.toLowerCase().matches("(?s).*content-type:\\s*(application|image)/.*")) {
                file = content.getBytes(StandardCharsets.ISO_8859_1);
                fileName = filename == null ? "" : filename;
            } else if (name != null) {
                fields.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return routes.uploadLog(fields, file, fileName);
    }

    private static String attribute(String headers, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[;\\s]" + name + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    // ---- data points over https (and the CONNECT tunnel to it) ----

    private void serveDataPoint(HttpExchange ex) throws IOException {
        try {
            Map<String, Object> dp = Json.object(settings.get("data_points"));
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
            String path = ex.getRequestURI().getPath();
            Map<String, Object> body = jsonBody(ex);
            if (!"POST".equals(ex.getRequestMethod()) || !listed(dp, "hosts", host) || !listed(dp, "paths", path)) {
                reply(ex, 404, Json.map("code", 404L, "msg", "no data-point collector at " + host + path));
                return;
            }
            Map<String, Object> answer = body == null ? Json.map("code", 400L, "msg", "the body is not a JSON object")
                    : routes.dataPoint(body, host, path);
            log("data point " + host + path + " -> " + answer.get("code") + " " + answer.get("msg"));
            reply(ex, 200, answer);
        } catch (RuntimeException e) {
            log("error: " + e);
            reply(ex, 500, Json.map("code", 500L, "msg", e.toString()));
        }
    }

    private void acceptTunnels() {
        while (!proxy.isClosed()) {
            try {
                Socket client = proxy.accept();
                pool.execute(() -> tunnel(client));
            } catch (IOException e) {
                return;
            }
        }
    }

    /** CONNECT host:443 for a listed data-point host -> a byte pipe to the HTTPS listener; anything else is refused. */
    private void tunnel(Socket client) {
        try (Socket c = client) {
            InputStream in = c.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            while (!head.toString(StandardCharsets.ISO_8859_1).endsWith("\r\n\r\n")) {
                int b = in.read();
                if (b < 0 || head.size() > 8192) return;
                head.write(b);
            }
            String[] line = head.toString(StandardCharsets.ISO_8859_1).split("\r\n")[0].split(" ");
            String target = line.length > 1 ? line[1] : "";
            String host = target.replaceFirst(":443$", "");
            OutputStream out = c.getOutputStream();
            boolean listedHost = listed(Json.object(settings.get("data_points")), "hosts", host);
            if (!line[0].equals("CONNECT") || !target.endsWith(":443") || !listedHost) {
                out.write("HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                log("proxy refused " + String.join(" ", line));
                return;
            }
            try (Socket server = new Socket(InetAddress.getLoopbackAddress(), https.getAddress().getPort())) {
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                pool.execute(() -> pipe(server, c));
                pipe(c, server);
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    private static void pipe(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException e) {
            // one side closed
        }
    }

    private SSLContext tls(Map<String, Object> dp) throws Exception {
        char[] password = Json.str(dp, "keystore_password").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(resolve(Json.str(dp, "keystore")))) {
            ks.load(in, password);
        }
        // the first TLS provider: under Robolectric that is Conscrypt, and the JDK's own (SunJSSE) fails there
        // (its NamedGroup set-up asks the first provider, Conscrypt, for EC parameters it can't give)
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    // ---- plumbing ----

    private String path() {
        String p = url.getPath() == null ? "" : url.getPath();
        return p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
    }

    private static boolean listed(Map<String, Object> section, String key, String value) {
        return section != null && section.get(key) instanceof List && ((List<?>) section.get(key)).contains(value);
    }

    private static byte[] body(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            return in.readAllBytes();
        }
    }

    private static Map<String, Object> jsonBody(HttpExchange ex) throws IOException {
        return Json.object(new String(body(ex), StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange ex, int status, Map<String, Object> answer) throws IOException {
        byte[] out = Json.write(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(out);
        }
    }

    private void loadSettings() throws IOException {
        Map<String, Object> s = Json.object(new String(Files.readAllBytes(settingsFile), StandardCharsets.UTF_8));
        if (s == null) throw new IOException(settingsFile + " is not a JSON object");
        settings.clear();
        settings.putAll(s);
        // the accounts the server holds from the start (name and password as the client sends them)
        if (settings.get("accounts") instanceof List) {
            for (Object a : (List<?>) settings.get("accounts")) {
                Map<String, Object> account = Json.object(a);
                if (store.userByName(Json.str(account, "uname")) != null) continue;
                Map<String, Object> u = store.newUser("");
                u.put("uname", Json.str(account, "uname"));
                store.setPassword(u, Json.str(account, "pwd"));
            }
        }
    }

    /** A path from the settings: as given when it exists from the working directory, else from the project
     *  directory (two levels above the settings file's directory). */
    private Path resolve(String file) {
        Path p = Paths.get(file);
        if (p.isAbsolute() || Files.exists(p)) return p;
        Path root = settingsFile.toAbsolutePath().getParent();
        for (int up = 0; up < 2 && root != null && root.getParent() != null; up++) root = root.getParent();
        return root == null ? p : root.resolve(file);
    }

    private static void log(String line) {
        System.out.println("[sdkserver] " + line);
    }

    /** Command line: java -cp <classes> sdkserver.SdkServer [settings-file] [port] */
    public static void main(String[] args) {
        SdkServer s = start(args.length > 0 ? args[0] : DEFAULT_SETTINGS, args.length > 1 ? Integer.parseInt(args[1]) : -1);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
    }
}
