package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stands in for the DS platform (AppConfig.dsPlatformUrl, methods ds.*) and its token gateway (AppConfig.tokenGatewayUrl).
 * A call from the app's signed client carries accesstoken, ranstr, timestamp and sign: the sign is checked
 * (HMAC-MD5 over the sorted parameters, keyed with the same placeholder format the app uses) and the
 * parameters the app encrypts are decrypted with the key of the token's device serial and random string.
 * A call without sign (the plain RxHttp form) is taken as it is. Answers carry the platform's result codes:
 * 10000 success, 53002 bad sign, 53005 bad parameter, 53006 bad token, 53008 device unknown, 53009 no data,
 * 53010 cipher text unreadable, 53011 resubmitted, 53013 unknown report.
 * State: tokens, devices (initialisation, push check, heartbeats), reports, obdRecords, resourceConfirms;
 * uploaded OBD record databases under obd/.
 */
public class DsPlatform {

    static final String SIGN_KEY = "API_SECRET_PLACEHOLDER^%s@%s";
    static final String AES_PASSWORD = "API_SECRET_PLACEHOLDER^%s@%s";
    static final String AES_SALT = "API_SALT_PLACEHOLDER^%s";
    static final String AES_IV = "DEVICE_KEY_PLACEHOLDER";
    static Store store;

    /** A DS method's work, given the request and a reader of its (decrypted) parameters. */
    interface Method {
        Object handle(Request request, Params params) throws Exception;
    }

    public static void register(Routes routes, Store store) {
        DsPlatform.store = store;
        routes.path("/api/v1/service", DsPlatform::token);
        method(routes, "ds.resource.vin.query", null, DsPlatform::vinLibrary);
        method(routes, "ds.resource.query", null, DsPlatform::routeDatabases);
        method(routes, "ds.resource.confirm", "target", DsPlatform::resourceConfirm);
        method(routes, "ds.resource.diagnose.query", null, (request, params) -> ok(Downloads.vehicleRows()));
        method(routes, "ds.resource.extend.query", null, (request, params) -> noData("no extend databases in the data folder"));
        method(routes, "ds.resource.extend.update", "target", (request, params) -> noData("no extend databases in the data folder"));
        method(routes, "ds.resource.vin.vehicle", null, (request, params) -> noData("the VIN-vehicle database is keyed with the device's ANDROID_ID, which no call sends"));
        method(routes, "ds.resource.testable.system", null, (request, params) -> noData("the testable systems are keyed with the device's ANDROID_ID, which no call sends"));
        method(routes, "ds.diagnose.upload", "info", DsPlatform::reportUpload);
        method(routes, "ds.diagnose.query", null, DsPlatform::reportQuery);
        method(routes, "ds.verify.vci.biding", null, DsPlatform::adapterBound);
        method(routes, "ds.maintain.initialize", null, DsPlatform::initialize);
        method(routes, "ds.maintain.confirm", null, DsPlatform::confirm);
        method(routes, "ds.maintain.heartbeat", "info", DsPlatform::heartbeat);
        method(routes, "ds.maintain.umengToken.update", null, DsPlatform::pushToken);
        method(routes, "ds.maintain.apk.query", null, DsPlatform::apkQuery);
        method(routes, "ds.maintain.apk.confirm", null, (request, params) -> record("resourceConfirms", "apk", params.get("verifyValue")));
        routes.method("ds.obd.log.upload", DsPlatform::obdRecords);
    }

    /** The token gateway: a token for the device serial and random string the app sends in its parameter. */
    static Object token(Request request) throws Exception {
        JsonObject answer = new JsonObject();
        JsonObject parameter = request.param("parameter") == null ? null : JsonParser.parseString(request.param("parameter")).getAsJsonObject();
        if (parameter == null || !parameter.has("randomStr") || !parameter.has("metadata") || !parameter.has("accessName")
                || !parameter.has("serviceId") || !parameter.get("serviceId").getAsString().equals(request.param("serviceId"))) {
            BackendServer.log("token refused: " + request);
            answer.addProperty("result", "53005");
            return answer;
        }
        JsonObject metadata = JsonParser.parseString(parameter.get("metadata").getAsString()).getAsJsonObject();
        JsonObject token = new JsonObject();
        token.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
        token.addProperty("tokenDuration", 24);
        JsonObject record = new JsonObject();
        record.addProperty("sn", metadata.get("sn").getAsString());
        record.addProperty("ranstr", parameter.get("randomStr").getAsString());
        record.addProperty("accessName", parameter.get("accessName").getAsString());
        record.addProperty("issued", System.currentTimeMillis());
        synchronized (store) {
            store.get("tokens").add(token.get("token").getAsString(), record);
            store.save("tokens");
        }
        answer.addProperty("result", "10000");
        answer.addProperty("data", token.toString());
        return answer;
    }

    /** Registers a DS method: a signed call is checked and its encrypted parameter (if any) decrypted first. */
    static void method(Routes routes, String name, String encrypted, Method method) {
        routes.method(name, request -> {
            Params params = new Params(request);
            String refused = params.check(encrypted);
            if (refused != null) {
                BackendServer.log(name + " refused (" + refused + "): " + request);
                return result(refused);
            }
            return method.handle(request, params);
        });
    }

    /** ds.resource.vin.query: the newest VIN library, encrypted with the key the app derives for it. */
    static Object vinLibrary(Request request, Params params) throws Exception {
        File release = Downloads.newest(Downloads.data("vinlib"));
        if (release == null) {
            return noData("no VIN library in the data folder");
        }
        // The app's VIN-library task never fills in country and brand, so its key holds "nullnull".
        File zip = resource("vinlib/" + release.getName() + "/VIN_LIB.zip", release, "nullnull", release.getName());
        return ok(info(zip, "VIN_LIB", release.getName(), null, null));
    }

    /** ds.resource.query: the newest route (active path) database of each make. */
    static Object routeDatabases(Request request, Params params) throws Exception {
        JsonArray list = new JsonArray();
        for (File make : Downloads.folders(Downloads.data("makes"))) {
            JsonElement catalogue = store.data("makes/" + make.getName() + "/make.json");
            File release = Downloads.newest(new File(make, "route"));
            if (catalogue == null || release == null) {
                continue;
            }
            String country = catalogue.getAsJsonObject().get("country").getAsString();
            String brand = catalogue.getAsJsonObject().get("brand").getAsString();
            File zip = resource("route/" + make.getName() + "/" + release.getName() + "/" + country + "_" + brand + ".zip",
                    release, country + brand, release.getName());
            list.add(info(zip, country + "_" + brand, release.getName(), country, brand));
        }
        return ok(list);
    }

    private static File resource(String name, File folder, String countryBrand, String version) throws Exception {
        return Downloads.buildEncrypted(name, folder, "RES_PASSWORD_PLACEHOLDER^" + countryBrand + "@" + version,
                "RES_SALT_PLACEHOLDER^" + Downloads.md5(version.getBytes(StandardCharsets.UTF_8)));
    }

    private static JsonObject info(File zip, String name, String version, String country, String brand) throws Exception {
        JsonObject info = new JsonObject();
        info.addProperty("name", name);
        info.addProperty("country", country);
        info.addProperty("brand", brand);
        info.addProperty("version", version);
        info.addProperty("url", Downloads.link(Downloads.packagePath(zip)));
        info.addProperty("md5", Downloads.md5(Files.readAllBytes(zip.toPath())));
        info.addProperty("size", zip.length());
        info.addProperty("updateTime", zip.lastModified());
        return info;
    }

    /** ds.resource.confirm: the app says it installed a resource. */
    static Object resourceConfirm(Request request, Params params) throws Exception {
        return record("resourceConfirms", params.get("type"), params.get("target"));
    }

    /** ds.diagnose.upload: a report is stored under a new ticket; the same report twice is refused. */
    static Object reportUpload(Request request, Params params) throws Exception {
        String info = params.get("info");
        if (info == null || info.isEmpty()) {
            return result("53005");
        }
        String digest = Downloads.md5(info.getBytes(StandardCharsets.UTF_8));
        synchronized (store) {
            JsonObject reports = store.get("reports");
            for (Map.Entry<String, JsonElement> report : reports.entrySet()) {
                if (report.getValue().getAsJsonObject().get("digest").getAsString().equals(digest)) {
                    return result("53011");
                }
            }
            JsonObject scan = JsonParser.parseString(info).getAsJsonObject();
            String ticket = UUID.randomUUID().toString().replace("-", "");
            JsonObject report = new JsonObject();
            report.addProperty("digest", digest);
            report.addProperty("sn", "R" + System.currentTimeMillis());
            report.addProperty("createTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
            report.addProperty("device", params.device());
            report.add("report", scan);
            reports.add(ticket, report);
            store.save("reports");
            BackendServer.log("report " + ticket + " stored (vin " + scan.get("vinCode") + ")");
            JsonObject answer = result("10000");
            answer.addProperty("data", ticket);
            return answer;
        }
    }

    /** ds.diagnose.query: the report of a ticket, ready once stored. */
    static Object reportQuery(Request request, Params params) {
        JsonObject report;
        synchronized (store) {
            JsonElement found = store.get("reports").get(String.valueOf(params.get("ticket")));
            report = found == null ? null : found.getAsJsonObject();
        }
        if (report == null) {
            return result("53013");
        }
        JsonObject scan = report.getAsJsonObject("report");
        JsonObject data = new JsonObject();
        data.add("sn", report.get("sn"));
        data.add("createTime", report.get("createTime"));
        data.addProperty("needPay", false);
        data.addProperty("systemCount", count(scan, "activateInfoList"));
        data.addProperty("faultCount", count(scan, "dtcInfoList"));
        JsonObject answer = result("10000");
        answer.addProperty("status", "ready");
        answer.addProperty("needPay", false);
        answer.add("data", data);
        return answer;
    }

    private static int count(JsonObject scan, String list) {
        return scan.has(list) && scan.get(list).isJsonArray() ? scan.getAsJsonArray(list).size() : 0;
    }

    /** ds.verify.vci.biding: whether the adapter serial is bound to a user (the adapters collection). */
    static Object adapterBound(Request request, Params params) {
        boolean bound;
        synchronized (store) {
            JsonElement adapter = store.get("adapters").get(String.valueOf(params.get("sn")));
            bound = adapter != null && adapter.isJsonObject() && adapter.getAsJsonObject().has("guid");
        }
        JsonObject answer = result("10000");
        answer.addProperty("data", bound);
        return answer;
    }

    /**
     * ds.maintain.initialize: the device proves itself with auth = DES of "DEVICEINITIALIZE^serial_mac" under
     * the key the app derives from its sign message; it gets the strategies of the data folder
     * (ds/initialize.json) and a push check, which the platform would push to it (the message is logged as
     * the app's push handler reads it: no push service delivers it) and which ds.maintain.confirm expects back.
     */
    static Object initialize(Request request, Params params) throws Exception {
        String serial = params.get("serial");
        String expected = "DEVICEINITIALIZE^" + serial + "_" + params.get("mac");
        String key = String.format("JBTDSAPI^%s@%s", params.get("ranstr"), params.get("timestamp"));
        String auth;
        try {
            Cipher des = Cipher.getInstance("DES/ECB/PKCS5Padding");
            des.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 8), "DES"));
            auth = new String(des.doFinal(Base64.getDecoder().decode(params.get("auth"))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            auth = null;
        }
        if (!expected.equals(auth)) {
            BackendServer.log("initialize refused: auth does not match " + expected);
            return result("53008");
        }
        JsonElement strategies = store.data("ds/initialize.json");
        JsonObject data = strategies == null ? new JsonObject() : strategies.getAsJsonObject().deepCopy();
        data.addProperty("sn", serial);
        String pushCheck;
        synchronized (store) {
            JsonObject device = device(serial);
            // one push check a device, so the message logged at its first initialisation stays good
            pushCheck = device.has("pushCheck") ? device.get("pushCheck").getAsString()
                    : UUID.randomUUID().toString().replace("-", "");
            device.addProperty("mac", params.get("mac"));
            device.addProperty("pushToken", params.get("pushToken"));
            device.addProperty("pushCheck", pushCheck);
            device.addProperty("initialized", System.currentTimeMillis());
            store.save("devices");
        }
        JsonObject push = new JsonObject();
        push.addProperty("pushInfoType", 0);
        push.addProperty("json", pushCheck);
        BackendServer.log("device " + serial + " initialised; push type 0 to token '" + params.get("pushToken") + "': " + push);
        JsonObject answer = result("10000");
        answer.add("data", data);
        return answer;
    }

    /** ds.maintain.confirm: the push check of an initialised device. */
    static Object confirm(Request request, Params params) throws Exception {
        synchronized (store) {
            for (Map.Entry<String, JsonElement> device : store.get("devices").entrySet()) {
                JsonObject fields = device.getValue().getAsJsonObject();
                if (fields.has("pushCheck") && fields.get("pushCheck").getAsString().equals(params.get("pushCheck"))) {
                    fields.addProperty("confirmed", System.currentTimeMillis());
                    store.save("devices");
                    return result("10000");
                }
            }
        }
        return result("53008");
    }

    /** ds.maintain.heartbeat: kept per device and type (0 GPS, 1 scan counts, 2 running time, 3 push receipt, 4 app, 5 state). */
    static Object heartbeat(Request request, Params params) throws Exception {
        synchronized (store) {
            JsonObject device = device(params.device());
            if (!device.has("heartbeats")) {
                device.add("heartbeats", new JsonObject());
            }
            JsonObject beat = new JsonObject();
            beat.addProperty("time", System.currentTimeMillis());
            beat.addProperty("info", params.get("info"));
            device.getAsJsonObject("heartbeats").add(String.valueOf(params.get("type")), beat);
            store.save("devices");
        }
        return result("10000");
    }

    /** ds.maintain.umengToken.update: the device's push registration. */
    static Object pushToken(Request request, Params params) throws Exception {
        String token = params.get("umengToken");
        if (token == null || token.isEmpty()) {
            return result("53005");
        }
        return record("pushTokens", "umeng", token);
    }

    /** ds.maintain.apk.query: the newest app release of the data folder when its version code is higher. */
    static Object apkQuery(Request request, Params params) throws Exception {
        File release = Downloads.newest(Downloads.data("app"));
        JsonObject app = release == null ? null : ((JsonObject) Downloads.appRelease(request));
        int code = release == null ? 0 : Integer.parseInt(release.getName().replaceAll("\\D", ""));
        if (app == null || !app.has("path") || code <= Integer.parseInt(params.get("version"))) {
            return result("53009");
        }
        File apk = new File(Downloads.store.dataDir, app.get("path").getAsString().substring(Downloads.link("").length()));
        String md5 = Downloads.md5(Files.readAllBytes(apk.toPath()));
        JsonObject part = new JsonObject();
        part.addProperty("index", 0);
        part.add("url", app.get("path"));
        part.addProperty("size", apk.length());
        part.addProperty("verifyValue", md5);
        JsonObject data = new JsonObject();
        data.addProperty("name", apk.getName());
        data.addProperty("versionName", release.getName());
        data.addProperty("version", code);
        data.addProperty("size", apk.length());
        data.addProperty("partCount", 1);
        data.addProperty("verifyValue", md5);
        data.add("downloadAddress", app.get("path"));
        JsonArray parts = new JsonArray();
        parts.add(part);
        data.add("clientPartInfoList", parts);
        data.addProperty("needUpdate", true);
        return ok(data);
    }

    /**
     * ds.obd.log.upload: the body is the encrypted checkRecords.db; md5 is that of the body and sign covers
     * accesstoken, md5, method, ranstr and timestamp. The decrypted database is kept under obd/.
     */
    static Object obdRecords(Request request) throws Exception {
        Map<String, String> query = request.params;
        String ranstr = query.get("ranstr");
        String timestamp = query.get("timestamp");
        String text = ranstr + "accesstoken" + query.get("accesstoken") + "md5" + query.get("md5") + "method" + query.get("method")
                + "ranstr" + ranstr + "timestamp" + timestamp + timestamp;
        if (!hmac(String.format(SIGN_KEY, ranstr, timestamp), text).equals(query.get("sign"))) {
            BackendServer.log("OBD records refused (sign): " + request);
            return result("53002");
        }
        if (!Downloads.md5(request.body).equalsIgnoreCase(query.get("md5"))) {
            return result("53005");
        }
        JsonObject token = tokenRecord(query.get("accesstoken"));
        byte[] plain = decrypt(request.body, token, timestamp);
        if (plain == null) {
            BackendServer.log("OBD records refused (cipher): " + request);
            return result("53010");
        }
        String name = "obd/" + timestamp + ".db";
        Files.write(store.stateFile(name).toPath(), plain);
        return record("obdRecords", token == null ? "unknown" : token.get("sn").getAsString(), name);
    }

    /** Appends {type, value, time} to a state collection; answers success. */
    static Object record(String collection, String type, String value) throws Exception {
        synchronized (store) {
            JsonObject entry = new JsonObject();
            entry.addProperty("type", type);
            entry.addProperty("value", value);
            entry.addProperty("time", System.currentTimeMillis());
            JsonObject documents = store.get(collection);
            documents.add(String.valueOf(documents.size() + 1), entry);
            store.save(collection);
        }
        return result("10000");
    }

    static JsonObject device(String serial) {
        JsonObject devices = store.get("devices");
        if (!devices.has(serial)) {
            devices.add(serial, new JsonObject());
        }
        return devices.getAsJsonObject(serial);
    }

    static JsonObject tokenRecord(String token) {
        synchronized (store) {
            JsonElement record = token == null ? null : store.get("tokens").get(token);
            return record == null ? null : record.getAsJsonObject();
        }
    }

    static JsonObject result(String code) {
        JsonObject answer = new JsonObject();
        answer.addProperty("result", code);
        return answer;
    }

    static JsonObject ok(JsonElement data) {
        JsonObject answer = result("10000");
        answer.add("data", data);
        return answer;
    }

    static JsonObject noData(String why) {
        BackendServer.log("no data: " + why);
        return result("53009");
    }

    /** The device's key: its serial (from the token, else "unknown", Build.SERIAL where the device hides it). */
    static byte[] decrypt(byte[] data, JsonObject token, String timestamp) {
        String serial = token == null ? "unknown" : token.get("sn").getAsString();
        String ranstr = token == null ? "" : token.get("ranstr").getAsString();
        try {
            return Downloads.cipher(Cipher.DECRYPT_MODE, data, String.format(AES_PASSWORD, serial, timestamp),
                    String.format(AES_SALT, ranstr), AES_IV);
        } catch (Exception e) {
            return null;
        }
    }

    static String hmac(String key, String text) throws Exception {
        Mac mac = Mac.getInstance("HmacMD5");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacMD5"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** The parameters of a DS call, sorted by name as the sign takes them. */
    static class Params {
        final Request request;
        final Map<String, String> values = new TreeMap<>();
        JsonObject token;

        Params(Request request) {
            this.request = request;
            values.putAll(request.params);
        }

        String get(String name) {
            return values.get(name);
        }

        /** The device serial of the call's token, else "unknown". */
        String device() {
            return token == null ? "unknown" : token.get("sn").getAsString();
        }

        /** Checks a signed call and decrypts its encrypted parameter; a result code when refused, else null. */
        String check(String encrypted) throws Exception {
            String sign = values.get("sign");
            if (sign == null) {
                return null;
            }
            String ranstr = values.get("ranstr");
            String timestamp = values.get("timestamp");
            StringBuilder text = new StringBuilder(ranstr);
            values.forEach((k, v) -> {
                if (!k.equals("sign")) {
                    text.append(k).append(v);
                }
            });
            text.append(timestamp);
            if (!hmac(String.format(SIGN_KEY, ranstr, timestamp), text.toString()).equals(sign)) {
                return "53002";
            }
            token = tokenRecord(values.get("accesstoken"));
            if (values.containsKey("accesstoken") && token == null) {
                return "53006";
            }
            if (encrypted != null && values.get(encrypted) != null) {
                // The signed client reads its form back before it signs it: the cipher text's '+' became a space.
                byte[] plain = decrypt(Base64.getDecoder().decode(values.get(encrypted).replace(' ', '+')), token, timestamp);
                if (plain == null) {
                    return "53010";
                }
                values.put(encrypted, new String(plain, StandardCharsets.UTF_8));
            }
            return null;
        }
    }
}
