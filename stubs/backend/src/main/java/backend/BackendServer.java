package backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app maker's backend: one HTTP server for every host the app calls (IMS servlets, the v1/v2
 * APIs, the repair-order lobby, the DS platform and its token gateway, downloads, the mall's pages). The app is
 * pointed at it by the system property mds.backend (C90Application.initApiConstants). Answers are computed from
 * the state folder (what users did) and the data folder (what the tester ships); a request no area serves is
 * logged and answered 404, which the app takes as a failure.
 * Usage: BackendServer PORT STATE_DIR [DATA_DIR (default stubs/backend/data)]
 */
public class BackendServer {

    static final Gson GSON = new Gson();

    /** The server's own address, for the links it hands out (downloads, images, OSS, pages). */
    public static String base;

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        Store store = new Store(new File(args[1]), new File(args.length > 2 ? args[2] : "stubs/backend/data"));
        base = "http://127.0.0.1:" + port;
        Routes routes = new Routes();
        // each area registers what it serves
        Accounts.register(routes, store);
        Downloads.register(routes, store);
        Profiles.register(routes, store);
        Lobby.register(routes, store);
        News.register(routes, store);
        Mall.register(routes, store);
        Feedback.register(routes, store);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> serve(routes, exchange));
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.start();
        log("backend on " + base + ", state " + store.stateDir + ", data " + store.dataDir);
    }

    private static void serve(Routes routes, HttpExchange exchange) {
        try {
            Request request = new Request(exchange);
            Handler handler = routes.find(request);
            Reply reply;
            if (handler == null) {
                log("not served: " + request);
                reply = new Reply(404, "text/plain", "not served".getBytes(StandardCharsets.UTF_8));
            } else {
                reply = Reply.of(handler.handle(request));
            }
            reply.headers.forEach((k, v) -> exchange.getResponseHeaders().set(k, v));
            exchange.getResponseHeaders().set("Content-Type", reply.type);
            exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body);
            }
        } catch (Throwable e) {
            log("failed: " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + ": " + e);
            e.printStackTrace();
            try {
                exchange.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            exchange.close();
        }
    }

    public static synchronized void log(String line) {
        System.out.println(new SimpleDateFormat("HH:mm:ss").format(new Date()) + " " + line);
    }

    /** Serves one request; answers a Reply, byte[] (octet-stream), String (text) or anything else as JSON. */
    public interface Handler {
        Object handle(Request request) throws Exception;
    }
}
