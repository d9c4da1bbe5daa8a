// Stand-in part shared by the inspection-station replacement servers: the state folder given on the
// command line (JSON lists, stored uploads, the log of what could not be served) and the options.
package stations;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

class State {
    static final Gson GSON = new Gson();
    final File dir;

    State(File dir) {
        this.dir = dir;
        dir.mkdirs();
    }

    /** "--name value" pairs; a repeated name keeps its values joined by "\n". */
    static Map<String, String> options(String[] args) {
        Map<String, String> options = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            options.merge(args[i].replaceFirst("^--", ""), args[i + 1], (a, b) -> a + "\n" + b);
        }
        return options;
    }

    /** The JSON array kept as name.json, empty when the file does not exist yet. */
    synchronized JsonArray list(String name) {
        File file = new File(dir, name + ".json");
        try {
            return file.exists() ? JsonParser.parseString(read(file)).getAsJsonArray() : new JsonArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    synchronized void save(String name, JsonArray list) throws IOException {
        Files.write(new File(dir, name + ".json").toPath(), GSON.toJson(list).getBytes(StandardCharsets.UTF_8));
    }

    /** Adds an object, or each object of an array, to the list kept as name.json. */
    synchronized void add(String name, JsonElement items) throws IOException {
        JsonArray list = list(name);
        if (items.isJsonArray()) {
            list.addAll(items.getAsJsonArray());
        } else {
            list.add(items);
        }
        save(name, list);
    }

    /** Removes the entries whose key equals the value; true when one was there. */
    synchronized boolean remove(String name, String key, String value) throws IOException {
        JsonArray list = list(name);
        boolean removed = false;
        for (int i = list.size() - 1; i >= 0; i--) {
            if (value != null && !value.isEmpty() && value.equals(text(list.get(i).getAsJsonObject(), key))) {
                list.remove(i);
                removed = true;
            }
        }
        save(name, list);
        return removed;
    }

    /** Adds each --account value ("a:b[:c]") to accounts.json, its parts under the keys in order. */
    void accounts(String accounts, String... keys) throws IOException {
        for (String account : accounts == null ? new String[0] : accounts.split("\n")) {
            String[] parts = account.split(":", keys.length);
            JsonObject entry = new JsonObject();
            for (int i = 0; i < keys.length; i++) {
                entry.addProperty(keys[i], i < parts.length ? parts[i] : "");
            }
            add("accounts", entry);
        }
    }

    static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    void log(String line) {
        try {
            Files.write(new File(dir, "log.txt").toPath(),
                    (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + line + "\n").getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    static void answer(HttpExchange exchange, int code, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** An HTTP server on the port: the tester's admin requests (below), else serve. */
    HttpServer http(int port, HttpHandler serve) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(port), 0);
        http.createContext("/", exchange -> {
            try {
                if (!admin(exchange)) {
                    serve.handle(exchange);
                }
            } catch (RuntimeException e) {
                log("request failed " + exchange.getRequestURI() + ": " + e);
                answer(exchange, 400, "text/plain", String.valueOf(e));
            }
        });
        http.start();
        return http;
    }

    /**
     * The tester's requests: GET /admin/NAME lists NAME.json, POST /admin/NAME adds the JSON object
     * or array sent; other = false.
     */
    boolean admin(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        if (path.length != 3 || !path[1].equals("admin")) {
            return false;
        }
        if (exchange.getRequestMethod().equals("POST")) {
            add(path[2], JsonParser.parseString(body(exchange)));
        }
        answer(exchange, 200, "application/json", GSON.toJson(list(path[2])));
        return true;
    }
}
