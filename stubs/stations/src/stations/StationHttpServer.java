// Stand-in for the inspection stations' HTTP servers, written from the app's clients: the anche
// work interface (jkid/jsonDoc forms, URL-encoded JSON answers), the chidaobdapi and jbtobd APIs, and
// the J3 record upload (multipart dbFile parts). Every answer comes from the state folder: accounts,
// the waiting vehicles of each family (entered by the tester), and what was uploaded. A checked
// vehicle leaves its waiting list.
//
//   --port P  --dir D (accounts.json, anche.json, chida.json, jbt.json, uploads.json, j3/, log.txt)
//   --account name:password (repeatable)
//   admin: GET|POST /admin/{accounts|anche|chida|jbt|uploads} lists, or adds a JSON object or array
package stations;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class StationHttpServer extends HttpStation {

    public static void main(String[] args) throws IOException {
        System.out.println("station HTTP on " + start(args).port());
    }

    public static StationHttpServer start(String... args) throws IOException {
        return new StationHttpServer(State.options(args));
    }

    StationHttpServer(Map<String, String> options) throws IOException {
        super(options, "name", "password");
    }

    @Override
    void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/app/upload/dbFile")) {
            json(exchange, j3Upload(exchange));
            return;
        }
        Map<String, String> form = form(exchange.getRequestMethod().equals("GET") ? exchange.getRequestURI().getRawQuery() : State.body(exchange));
        switch (path) {
            case "/jiance/workInterface/queryObjectOut":
            case "/jiance/workInterface/writeObjectOut":
                // The app URL-decodes the whole answer before reading it.
                State.answer(exchange, 200, "text/plain", URLEncoder.encode(anche(form).toString(), "UTF-8"));
                break;
            case "/api/cd/login":
                json(exchange, account(form.get("name"), form.get("password"))
                        ? "{\"status\":200}" : "{\"status\":401,\"errorMessage\":\"账号或密码错误\"}");
                break;
            case "/api/cd/readdatapaifang":
                // Where = "pzhm like '%k%' or vin like '%k%'": the keyword k.
                String[] where = form.getOrDefault("Where", "").split("%");
                JsonArray found = filter("chida", where.length > 1 ? where[1] : "", "pzhm", "clsbdh");
                json(exchange, "{\"status\":200,\"total\":" + found.size() + ",\"rows\":" + page(found, form.get("page"), form.get("pagesize")) + "}");
                break;
            case "/api/cd/obd":
                json(exchange, chidaCheck(form));
                break;
            case "/OBDLogin":
                json(exchange, account(form.get("userName"), form.get("password"))
                        ? "{\"result\":\"10000\",\"data\":{\"userName\":" + State.GSON.toJson(form.get("userName")) + "}}"
                        : "{\"result\":\"20001\",\"message\":\"账号或密码错误\"}");
                break;
            case "/getOrderCarList":
                JsonArray cars = page(filter("jbt", form.getOrDefault("plateNumOrVin", ""), "plateNum", "vin"), form.get("pageNum"), form.get("pageSize"));
                json(exchange, "{\"result\":\"10000\",\"data\":" + cars + "}");
                break;
            case "/getSystemTime":
                json(exchange, "{\"result\":\"10000\",\"data\":\"" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "\"}");
                break;
            case "/uploadOBDInfor":
                state.add("uploads", upload(path, form));
                state.remove("jbt", "cylsh", form.get("cylsh"));
                json(exchange, "{\"result\":\"10000\"}");
                break;
            default:
                state.log("not served: " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + form);
                State.answer(exchange, 404, "text/plain", "not served");
        }
    }

    /** The anche work interface: jkid names the job, jsonDoc its data. */
    private JsonObject anche(Map<String, String> form) throws IOException {
        JsonObject answer = new JsonObject();
        JsonObject doc;
        try {
            doc = JsonParser.parseString(form.getOrDefault("jsonDoc", "")).getAsJsonObject();
        } catch (RuntimeException e) {
            answer.addProperty("code", "-1");
            answer.addProperty("message", "jsonDoc不可读");
            return answer;
        }
        String jkid = form.getOrDefault("jkid", "");
        if (jkid.equals("H2017")) {
            answer.addProperty("code", "1");
            answer.add("data", state.list("anche"));
        } else if (jkid.equals("S1047")) {
            boolean deleted = remove("anche", doc, "cphm", "hpzl");
            answer.addProperty("code", deleted ? "1" : "0");
            answer.addProperty("message", deleted ? "" : "未找到");
        } else if (jkid.equals("H1027")) {
            JsonObject data = doc.getAsJsonObject("data");
            state.add("uploads", upload(jkid, form));
            state.remove("anche", "cphm", State.text(data, "hphm"));
            answer.addProperty("code", "1");
        } else if (jkid.equals("S2059")) {
            // "0" when an H1027 upload of this plate is stored, "1" when none is.
            String plate = State.text(doc, "cphm");
            boolean found = false;
            for (JsonElement upload : state.list("uploads")) {
                found |= State.text(upload.getAsJsonObject(), "route").equals("H1027") && plate.equals(State.text(JsonParser.parseString(
                        State.text(upload.getAsJsonObject(), "jsonDoc")).getAsJsonObject().getAsJsonObject("data"), "hphm"));
            }
            answer.addProperty("code", found ? "0" : "1");
        } else {
            state.log("anche job not served: " + form);
            answer.addProperty("code", "0");
            answer.addProperty("message", "未知接口 " + jkid);
        }
        return answer;
    }

    /** /api/cd/obd: a chidaobdapi check upload (jcbh), or a jbtobd success-case query (cylsh). */
    private String chidaCheck(Map<String, String> form) throws IOException {
        if (form.containsKey("jcbh")) {
            state.add("uploads", upload("/api/cd/obd", form));
            boolean waiting = state.remove("chida", "JCBH", form.get("jcbh"));
            return "{\"status\":200,\"data\":{\"zt\":\"" + (waiting ? "1" : "0") + "\"}}";
        }
        for (JsonElement upload : state.list("uploads")) {
            if (State.text(upload.getAsJsonObject(), "route").equals("/uploadOBDInfor")
                    && State.text(upload.getAsJsonObject(), "cylsh").equals(form.getOrDefault("cylsh", ""))) {
                return "{\"result\":\"10000\"}";
            }
        }
        return "{\"result\":\"20002\",\"message\":\"无成功案例\"}";
    }

    /** Each dbFile file part is stored under j3/ with its file name. */
    private String j3Upload(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = exchange.getRequestBody().readAllBytes();
        byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
        File folder = new File(state.dir, "j3");
        folder.mkdirs();
        JsonArray files = new JsonArray();
        int at = indexOf(body, boundary, 0);
        while (at >= 0) {
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), at);
            int next = indexOf(body, boundary, at + boundary.length);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = new String(body, at, headEnd - at, StandardCharsets.UTF_8);
            if (head.contains("filename=\"")) {
                String name = new File(head.split("filename=\"")[1].split("\"")[0]).getName();
                JsonObject file = new JsonObject();
                file.addProperty("fileName", name);
                try {
                    Files.write(new File(folder, name).toPath(), Arrays.copyOfRange(body, headEnd + 4, next - 2));
                    file.addProperty("result", 1);
                } catch (IOException e) {
                    state.log("J3 file not stored: " + name + " " + e);
                    file.addProperty("result", 0);
                }
                files.add(file);
            }
            at = next;
        }
        return "{\"result\":\"10000\",\"data\":" + files + "}";
    }

    private boolean account(String name, String password) {
        for (JsonElement account : state.list("accounts")) {
            if (State.text(account.getAsJsonObject(), "name").equals(name)
                    && State.text(account.getAsJsonObject(), "password").equals(password)) {
                return true;
            }
        }
        return false;
    }

    private boolean remove(String list, JsonObject doc, String... keys) throws IOException {
        JsonArray waiting = state.list(list);
        for (int i = 0; i < waiting.size(); i++) {
            boolean match = true;
            for (String key : keys) {
                match &= State.text(waiting.get(i).getAsJsonObject(), key).equals(State.text(doc, key));
            }
            if (match) {
                waiting.remove(i);
                state.save(list, waiting);
                return true;
            }
        }
        return false;
    }

    private JsonArray filter(String list, String keyword, String... keys) {
        JsonArray found = new JsonArray();
        for (JsonElement item : state.list(list)) {
            for (String key : keys) {
                if (State.text(item.getAsJsonObject(), key).contains(keyword)) {
                    found.add(item);
                    break;
                }
            }
        }
        return found;
    }

    private static JsonArray page(JsonArray items, String page, String size) {
        int number = page == null ? 1 : Integer.parseInt(page);
        int count = size == null ? items.size() : Integer.parseInt(size);
        JsonArray out = new JsonArray();
        for (int i = (number - 1) * count; i < Math.min(items.size(), number * count); i++) {
            out.add(items.get(i));
        }
        return out;
    }

    private static JsonObject upload(String route, Map<String, String> form) {
        JsonObject upload = State.GSON.toJsonTree(form).getAsJsonObject();
        upload.addProperty("route", route);
        upload.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        return upload;
    }

    private static Map<String, String> form(String text) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : text == null ? new String[0] : text.split("&")) {
            if (!pair.isEmpty()) {
                String[] parts = pair.split("=", 2);
                form.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
            }
        }
        return form;
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        for (int i = from; i <= data.length - part.length; i++) {
            if (Arrays.equals(data, i, i + part.length, part, 0, part.length)) {
                return i;
            }
        }
        return -1;
    }

    private static void json(HttpExchange exchange, String json) throws IOException {
        State.answer(exchange, 200, "application/json", json);
    }
}
