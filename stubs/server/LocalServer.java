// Stand-in for the app's backend, which can't be had: the member portal (sign-in, profile, benefits, LOA, claims,
// enrolment, wellness), the wellness tracker / partner API and the payment gateway, as one small local HTTP server
// (JDK com.sun.net.httpserver) on the loopback address. It answers the paths the app calls with the JSON its
// callers read, computed from what was sent and from in-memory data seeded from stubs/server/seed.json.
package server;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Start with {@link #start(int)} (0 = a free port), then set the system property "app.server.url" to the URL it
 * returns before the app reads AppConfig. One server per JVM; {@link #reset()} reloads the seed.
 */
public final class LocalServer {
    private static HttpServer http;
    private static ExecutorService executor;
    private static Backend backend;
    private static Router router;
    private static String url;

    private LocalServer() {
    }

    /** Starts the server on 127.0.0.1 (port 0 = any free port) and returns its URL, e.g. http://127.0.0.1:41234. */
    public static synchronized String start(int port) {
        if (http != null) return url;
        try {
            load();
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            http.createContext("/", LocalServer::serve);
            executor = Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, "local-server");
                t.setDaemon(true);
                return t;
            });
            http.setExecutor(executor);
            http.start();
            url = "http://" + http.getAddress().getAddress().getHostAddress() + ":" + http.getAddress().getPort();
            backend.root = url + "/";
            return url;
        } catch (IOException e) {
            http = null;
            throw new IllegalStateException("local server did not start: " + e, e);
        }
    }

    public static synchronized void stop() {
        if (http == null) return;
        http.stop(0);
        executor.shutdownNow();
        http = null;
        url = null;
    }

    /** The running server's URL (no trailing "/"), or null. */
    public static synchronized String url() {
        return url;
    }

    /** Drops all changes and sessions: the data is the seed's again. */
    public static synchronized void reset() {
        String root = backend == null ? null : backend.root;
        load();
        if (root != null) backend.root = root;
    }

    /** The live data (tables of JSON rows), to look at or change from a test. */
    public static synchronized Store store() {
        return backend.store;
    }

    /** The last one-time PIN texted to a user (sign-in or password reset), or null. */
    public static synchronized String lastOtp(String username) {
        return backend.sessions.lastPin(username);
    }

    /** Every text and mail the server "sent", oldest first. */
    public static synchronized List<String> outbox() {
        return new ArrayList<>(backend.sessions.outbox);
    }

    /** The paths answered, one "METHOD pattern [token]" line each. */
    public static synchronized List<String> paths() {
        return router.describe();
    }

    private static void load() {
        backend = new Backend(Store.fromSeed(Json.parseObject(readSeed())));
        router = new Router(backend);
        router.get("files/{id}", Router.Auth.OPEN, LocalServer::file);
        for (Handler h : new Handler[] {
                new AccountHandler(backend),
                new BenefitsHandler(backend),
                new LoaHandler(backend),
                new ProvidersHandler(backend),
                new ReimbursementHandler(backend),
                new GatewayHandler(backend),
                new CareHandler(backend),
                new VebHandler(backend),
                new WellnessHandler(backend),
                new TrackerHandler(backend),
                new TipsHandler(backend),
        }) {
            h.register(router);
        }
    }

    /** Seed: system property app.server.seed (a path), else stubs/server/seed.json, else the class path. */
    private static String readSeed() {
        try {
            String prop = System.getProperty("app.server.seed");
            File f = new File(prop != null ? prop : "stubs/server/seed.json");
            if (f.isFile()) return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
            try (InputStream in = LocalServer.class.getResourceAsStream("/server/seed.json")) {
                if (in != null) return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new IllegalStateException("seed not readable: " + e, e);
        }
        throw new IllegalStateException("seed not found: set -Dapp.server.seed=<path>/seed.json or run from the project root");
    }

    private static Reply file(Req r) {
        JSONObject f = backend.store.find("files", "fileid", r.q("id"));
        if (f == null) return Reply.notFound(r.path);
        return Reply.file(Backend.mimeOf(f.optString("filetype")), Base64.getDecoder().decode(f.optString("base64")));
    }

    private static void serve(HttpExchange ex) throws IOException {
        Reply reply;
        String line = ex.getRequestMethod() + " " + ex.getRequestURI();
        try {
            Req req = Req.from(ex);
            synchronized (LocalServer.class) {
                reply = router.dispatch(req);
            }
        } catch (Exception e) {
            reply = Reply.failure(e);
        }
        if (Boolean.getBoolean("app.server.log")) System.out.println("[server] " + line + " -> " + reply.status);
        byte[] out = reply.bytes != null ? reply.bytes : reply.body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        if (reply.status == 302) ex.getResponseHeaders().set("Location", reply.body);
        ex.sendResponseHeaders(reply.status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** Runs the server alone: java server.LocalServer [port]. */
    public static void main(String[] args) throws InterruptedException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080));
        Thread.currentThread().join();
    }
}
