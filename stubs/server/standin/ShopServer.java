// Stand-in for the shop's servers (hosts under *.example and the app's own domain, Defines.getDomain()): a small HTTP/HTTPS proxy-server that answers from stubs/data.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.skplanet.renvadex.global.preferences.Defines;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * The shop's servers, in-process on a loopback port. The app keeps its own URLs: the JVM's proxy
 * settings (http.proxyHost/Port, https.proxyHost/Port) send every request here, and HTTPS comes as
 * CONNECT, answered with a certificate for the *.example hosts that the JVM trusts through
 * javax.net.ssl.trustStore. start() sets those properties and stop() puts the old ones back.
 * Plain HTTP gets the shop's paths on whatever host the code names; HTTPS tunnels only to the shop's
 * hosts (the certificate names no other). Nothing is forwarded anywhere.
 *
 * Every answer is computed by a handler from the request and the data files under stubs/data
 * (read with data("shop/...json")). Each part keeps its endpoints in its own file, a class with
 * a static register(ShopServer) that calls on(path, handler) for each path it serves, and adds one
 * line for it to registerParts below, e.g.
 *     static void register(ShopServer server) {
 *         server.on("/MW/api/app/shop/search/listing.tmall", req -> ShopServer.Response.json(...));
 *     }
 * A path ending in "*" matches every path that starts with the rest. The same path answers on
 * every host; a handler that must tell hosts apart reads req.host.
 *
 * Tests: @ClassRule public static ShopServerRule shop = new ShopServerRule(); (see ShopServerRule).
 * Standalone: java -cp target/test-classes:GSON_JAR standin.ShopServer [port] (after mvn
 * test-compile), then run the client JVM with the -D settings it prints. A 404 is logged on stderr.
 */
public class ShopServer {

    /** One line a part: each registers its own endpoints. */
    private static void registerParts(ShopServer server) {
        IntroHandlers.register(server);
        HomeHandlers.register(server);
        NavHandlers.register(server);
        ProductHandlers.register(server);
        HybridHandlers.register(server);
        PayHandlers.register(server);
        ABTestHandlers.register(server);
        SearchLoginHandlers.register(server);
    }

    /** Domains whose hosts the server's certificate names (one wildcard level each). */
    private static final String[] DOMAINS = {
            "example", "shop.example", "m.shop.example", "mall.example", "m.mall.example", "store.example",
            "market.example", "abservice.example", "proxy.example", "tracker.example", "m.example",
            "paysite.example", "shopmall.example",
    };
    private static final String PASSWORD = "standin";
    private static final String[] PROPERTIES = {
            "http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort",
            "javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword", "javax.net.ssl.trustStoreType",
    };

    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    private final Map<String, Handler> routes = new LinkedHashMap<String, Handler>();
    private final Map<String, String> savedProperties = new HashMap<String, String>();
    private final int requestedPort;
    private ServerSocket serverSocket;
    private ExecutorService pool;
    private SSLContext serverTls;
    private SSLContext savedDefaultTls;

    public ShopServer() {
        this(0);
    }

    /** @param port the loopback port to listen on; 0 takes a free one. */
    public ShopServer(int port) {
        this.requestedPort = port;
        registerParts(this);
    }

    /** Answers path (on every *.example host) with the handler; a trailing "*" matches a prefix. */
    public void on(String path, Handler handler) {
        routes.put(path, handler);
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** Listens on loopback and points the JVM's proxy and trust settings at this server. */
    public synchronized ShopServer start() throws Exception {
        // One certificate per list of domains, so that a new domain gets a new one.
        File tlsDir = new File(System.getProperty("build.dir", "target"), "standin-tls-" + Integer.toHexString(java.util.Arrays.hashCode(DOMAINS) + Defines.getDomain().hashCode()));
        File trustStore = Tls.ensure(tlsDir);
        serverTls = Tls.serverContext(new File(tlsDir, "server.p12"));

        serverSocket = new ServerSocket(requestedPort, 50, InetAddress.getLoopbackAddress());
        pool = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "shop-standin");
            thread.setDaemon(true);
            return thread;
        });
        pool.execute(this::acceptLoop);

        for (String name : PROPERTIES) {
            savedProperties.put(name, System.getProperty(name));
        }
        String port = String.valueOf(getPort());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", port);
        System.setProperty("javax.net.ssl.trustStore", trustStore.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        // The JVM reads the trust store setting once for its default TLS context; if that was made
        // before this start, make it again from the setting.
        savedDefaultTls = SSLContext.getDefault();
        SSLContext clientTls = Tls.clientContext(trustStore);
        SSLContext.setDefault(clientTls);
        HttpsURLConnection.setDefaultSSLSocketFactory(clientTls.getSocketFactory());
        // Android's default hostname verifier checks the certificate's names (the JDK's refuses all).
        HttpsURLConnection.setDefaultHostnameVerifier(okhttp3.internal.tls.OkHostnameVerifier.INSTANCE);
        return this;
    }

    public synchronized void stop() {
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException ignored) {
        }
        if (pool != null) {
            pool.shutdownNow();
        }
        for (Map.Entry<String, String> entry : savedProperties.entrySet()) {
            if (entry.getValue() == null) {
                System.clearProperty(entry.getKey());
            } else {
                System.setProperty(entry.getKey(), entry.getValue());
            }
        }
        savedProperties.clear();
        if (savedDefaultTls != null) {
            SSLContext.setDefault(savedDefaultTls);
            HttpsURLConnection.setDefaultSSLSocketFactory(savedDefaultTls.getSocketFactory());
            savedDefaultTls = null;
        }
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                pool.execute(() -> serve(socket));
            } catch (IOException e) {
                return;
            } catch (RuntimeException e) {
                return; // the pool was shut down by stop()
            }
        }
    }

    private void serve(Socket socket) {
        try {
            socket.setSoTimeout(30000);
            InputStream in = new BufferedInputStream(socket.getInputStream());
            String line = readLine(in);
            if (line == null) {
                return;
            }
            String[] parts = line.split(" ");
            if (parts.length == 3 && "CONNECT".equals(parts[0])) {
                readHeaders(in);
                String host = parts[1].contains(":") ? parts[1].substring(0, parts[1].lastIndexOf(':')) : parts[1];
                if (!isShopHost(host)) {
                    System.err.println("shop stand-in: 404 CONNECT " + host);
                    write(socket.getOutputStream(), Response.notFound("no tunnel to " + host), false);
                    return;
                }
                OutputStream out = socket.getOutputStream();
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                SSLSocket tls = (SSLSocket) serverTls.getSocketFactory().createSocket(socket, host, socket.getPort(), true);
                tls.setUseClientMode(false);
                InputStream tlsIn = new BufferedInputStream(tls.getInputStream());
                exchange(tlsIn, tls.getOutputStream(), "https", host, readLine(tlsIn));
            } else {
                exchange(in, socket.getOutputStream(), "http", null, line);
            }
        } catch (SocketException ignored) {
            // the client went away
        } catch (IOException ignored) {
            // idle keep-alive connection timed out or the client closed it
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Answers requests on one connection until the client closes it or asks to. */
    private void exchange(InputStream in, OutputStream out, String scheme, String tunnelHost, String line)
            throws IOException {
        while (line != null && !line.isEmpty()) {
            String[] parts = line.split(" ");
            if (parts.length != 3) {
                write(out, new Response(400, "text/plain", "bad request line".getBytes(StandardCharsets.UTF_8)), false);
                return;
            }
            Map<String, String> headers = readHeaders(in);
            byte[] body = readBody(in, headers);
            Request request = Request.parse(parts[0], scheme, tunnelHost, parts[1], headers, body);
            boolean keepAlive = !"close".equalsIgnoreCase(headers.get("connection"));
            Response response = route(request);
            if (response.status == 404) {
                // Shows which endpoint a part still has to add.
                System.err.println("shop stand-in: 404 " + request);
            }
            write(out, "HEAD".equals(request.method) ? new Response(response.status, response.contentType, new byte[0])
                    : response, keepAlive);
            if (!keepAlive) {
                return;
            }
            line = readLine(in);
        }
    }

    Response route(Request request) {
        Handler handler = routes.get(request.path);
        if (handler == null) {
            for (Map.Entry<String, Handler> entry : routes.entrySet()) {
                String key = entry.getKey();
                if (key.endsWith("*") && request.path.startsWith(key.substring(0, key.length() - 1))) {
                    handler = entry.getValue();
                    break;
                }
            }
        }
        if (handler == null) {
            return Response.notFound("no endpoint " + request.path);
        }
        try {
            Response response = handler.handle(request);
            return response != null ? response : Response.notFound("nothing at " + request.path);
        } catch (Exception e) {
            return new Response(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    static boolean isShopHost(String host) {
        return host != null && (host.toLowerCase(Locale.ROOT).endsWith(".example") || host.equals(Defines.getDomain()));
    }

    private static void write(OutputStream out, Response response, boolean keepAlive) throws IOException {
        StringBuilder head = new StringBuilder();
        head.append("HTTP/1.1 ").append(response.status).append(response.status < 300 ? " OK" : " Error").append("\r\n");
        head.append("Content-Type: ").append(response.contentType).append("\r\n");
        head.append("Content-Length: ").append(response.body.length).append("\r\n");
        for (String[] header : response.headers) {
            head.append(header[0]).append(": ").append(header[1]).append("\r\n");
        }
        head.append("Connection: ").append(keepAlive ? "keep-alive" : "close").append("\r\n\r\n");
        out.write(head.toString().getBytes(StandardCharsets.UTF_8));
        out.write(response.body);
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                break;
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        if (c == -1 && line.size() == 0) {
            return null;
        }
        return new String(line.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> readHeaders(InputStream in) throws IOException {
        Map<String, String> headers = new HashMap<String, String>();
        String line;
        while ((line = readLine(in)) != null && !line.isEmpty()) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                String name = line.substring(0, colon).trim().toLowerCase(Locale.ROOT);
                String value = line.substring(colon + 1).trim();
                headers.put(name, headers.containsKey(name) ? headers.get(name) + "; " + value : value);
            }
        }
        return headers;
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            int size;
            while ((size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0) {
                copy(in, body, size);
                readLine(in);
            }
            readHeaders(in);
        } else if (headers.containsKey("content-length")) {
            copy(in, body, Integer.parseInt(headers.get("content-length")));
        }
        return body.toByteArray();
    }

    private static void copy(InputStream in, ByteArrayOutputStream out, int count) throws IOException {
        byte[] buffer = new byte[8192];
        while (count > 0) {
            int n = in.read(buffer, 0, Math.min(buffer.length, count));
            if (n < 0) {
                throw new IOException("body cut short");
            }
            out.write(buffer, 0, n);
            count -= n;
        }
    }

    /** A data file under stubs/data, parsed afresh (handlers may change what they get). */
    public static JsonElement data(String path) {
        InputStream in = ShopServer.class.getClassLoader().getResourceAsStream(path);
        if (in == null) {
            throw new IllegalArgumentException("no data file " + path);
        }
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** One request: where it went (scheme, host, path), its parameters (query and form), headers and body. */
    public static class Request {
        public final String method;
        public final String scheme;
        public final String host;
        public final String path;
        public final Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
        /** Header names in lower case. */
        public final Map<String, String> headers;
        public final byte[] body;

        Request(String method, String scheme, String host, String path, Map<String, String> headers, byte[] body) {
            this.method = method;
            this.scheme = scheme;
            this.host = host;
            this.path = path;
            this.headers = headers;
            this.body = body;
        }

        static Request parse(String method, String scheme, String tunnelHost, String target,
                             Map<String, String> headers, byte[] body) {
            String host = tunnelHost;
            String rawPathAndQuery = target;
            int schemeEnd = target.indexOf("://");
            if (schemeEnd > 0 && !target.startsWith("/")) {
                scheme = target.substring(0, schemeEnd);
                int hostStart = schemeEnd + 3;
                int pathStart = hostStart;
                while (pathStart < target.length() && "/?#".indexOf(target.charAt(pathStart)) < 0) {
                    pathStart++;
                }
                host = target.substring(hostStart, pathStart).replaceFirst(":\\d+$", "");
                rawPathAndQuery = pathStart < target.length() ? target.substring(pathStart) : "/";
                if (!rawPathAndQuery.startsWith("/")) {
                    rawPathAndQuery = "/" + rawPathAndQuery;
                }
            } else if (host == null && headers.get("host") != null) {
                host = headers.get("host").replaceFirst(":\\d+$", "");
            }
            int question = rawPathAndQuery.indexOf('?');
            String path = question < 0 ? rawPathAndQuery : rawPathAndQuery.substring(0, question);
            Request request = new Request(method, scheme, host, decode(path), headers, body);
            if (question >= 0) {
                request.addParams(rawPathAndQuery.substring(question + 1));
            }
            String type = headers.get("content-type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                request.addParams(new String(body, StandardCharsets.UTF_8));
            }
            return request;
        }

        private void addParams(String query) {
            for (String pair : query.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String name = decode(eq < 0 ? pair : pair.substring(0, eq));
                String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
                List<String> values = params.get(name);
                if (values == null) {
                    values = new ArrayList<String>();
                    params.put(name, values);
                }
                values.add(value);
            }
        }

        private static String decode(String text) {
            try {
                return URLDecoder.decode(text, "UTF-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                return text;
            }
        }

        /** The first value of the parameter, or null. */
        public String param(String name) {
            List<String> values = params.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        public String param(String name, String fallback) {
            String value = param(name);
            return value == null || value.isEmpty() ? fallback : value;
        }

        /** The parameter as a number; fallback when it is missing or not a number. */
        public int intParam(String name, int fallback) {
            try {
                return Integer.parseInt(param(name, "").trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        /** A cookie the client sent, or null. */
        public String cookie(String name) {
            String cookies = headers.get("cookie");
            if (cookies != null) {
                for (String cookie : cookies.split(";")) {
                    int eq = cookie.indexOf('=');
                    if (eq > 0 && cookie.substring(0, eq).trim().equals(name)) {
                        return cookie.substring(eq + 1).trim();
                    }
                }
            }
            return null;
        }

        @Override
        public String toString() {
            return method + " " + scheme + "://" + host + path + " " + params;
        }
    }

    public static class Response {
        public final int status;
        public final String contentType;
        public final byte[] body;
        final List<String[]> headers = new ArrayList<String[]>();

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response json(JsonElement json) {
            return new Response(200, "application/json;charset=UTF-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }

        public static Response notFound(String why) {
            return new Response(404, "text/plain;charset=UTF-8", why.getBytes(StandardCharsets.UTF_8));
        }

        /** Adds a header, e.g. Set-Cookie. */
        public Response header(String name, String value) {
            headers.add(new String[]{name, value});
            return this;
        }
    }

    /** The server's certificate and the trust store that names it, made once with the JDK's keytool. */
    static final class Tls {
        static File ensure(File dir) throws Exception {
            File keyStore = new File(dir, "server.p12");
            File cert = new File(dir, "server.cer");
            File trustStore = new File(dir, "trust.p12");
            if (keyStore.exists() && trustStore.exists()) {
                return trustStore;
            }
            dir.mkdirs();
            keyStore.delete();
            trustStore.delete();
            StringBuilder san = new StringBuilder("SAN=");
            for (String domain : DOMAINS) {
                san.append("dns:*.").append(domain).append(',');
                if (domain.contains(".")) {
                    san.append("dns:").append(domain).append(',');
                }
            }
            san.append("dns:").append(Defines.getDomain());
            keytool("-genkeypair", "-alias", "shop", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=shop.example", "-ext", san.toString(), "-storetype", "PKCS12",
                    "-keystore", keyStore.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD);
            keytool("-exportcert", "-alias", "shop", "-keystore", keyStore.getPath(), "-storepass", PASSWORD,
                    "-file", cert.getPath());
            keytool("-importcert", "-noprompt", "-alias", "shop", "-file", cert.getPath(), "-storetype", "PKCS12",
                    "-keystore", trustStore.getPath(), "-storepass", PASSWORD);
            return trustStore;
        }

        private static void keytool(String... args) throws Exception {
            List<String> command = new ArrayList<String>();
            command.add(new File(System.getProperty("java.home"), "bin/keytool").getPath());
            for (String arg : args) {
                command.add(arg);
            }
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            copyAll(process.getInputStream(), output);
            if (process.waitFor() != 0) {
                throw new IOException("keytool failed: " + output);
            }
        }

        private static void copyAll(InputStream in, ByteArrayOutputStream out) throws IOException {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }

        static SSLContext serverContext(File keyStoreFile) throws Exception {
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(load(keyStoreFile), PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            return context;
        }

        static SSLContext clientContext(File trustStoreFile) throws Exception {
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init(load(trustStoreFile));
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, trust.getTrustManagers(), null);
            return context;
        }

        private static KeyStore load(File file) throws Exception {
            KeyStore store = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(file)) {
                store.load(in, PASSWORD.toCharArray());
            }
            return store;
        }
    }

    /** Standalone: java standin.ShopServer [port]; prints the JVM settings that point a client here. */
    public static void main(String[] args) throws Exception {
        ShopServer server = new ShopServer(args.length > 0 ? Integer.parseInt(args[0]) : 0).start();
        System.out.println("shop stand-in on 127.0.0.1:" + server.getPort() + "; client settings:");
        for (String name : PROPERTIES) {
            System.out.println("  -D" + name + "=" + System.getProperty(name));
        }
        Thread.currentThread().join();
    }
}
