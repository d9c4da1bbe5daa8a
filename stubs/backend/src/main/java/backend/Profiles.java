package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the maker's shop and technician profile service, its certification review and its Aliyun OSS bucket
 * (API methods ims.bid.business.*, ims.bid.staff.manage.create.*, ims.bid.certified.*, ims.bid.oss.path,
 * ims.bid.base.uploadImage, ims.vehicle.brand.get; bid/Service serviceno 16; PUT and GET /oss/KEY as the OSS SDK
 * sends them to the endpoint handed out, signed with the key pair handed out). State: collections `stores`, `technicians`,
 * `certifications` (keyed by "store:GUID" / "technician:GUID"), keyed by the user's guid; photos under state/oss and
 * state/images. The option names (levels, categories, ...) come from data/profile-options.json. A certification stays
 * under review until the admin request /admin/certify approves or refuses it.
 */
public class Profiles {

    static final String OK = "10000";
    static final String NO_USER = "24002";
    static final String NO_DATA = "24003";
    static final String CERT_STATE = "24024";
    static final String TO_LOGIN = "0002";
    static final String BUCKET = "oss";
    // certification states as the app reads them: none, under review, refused, approved
    static final int NONE = 0, REVIEW = 1, REFUSED = 2, APPROVED = 3;

    // OSS key pairs handed out: keyId -> secret
    private static final Map<String, String> OSS_KEYS = new ConcurrentHashMap<>();

    public static void register(Routes routes, Store store) {
        routes.method("ims.bid.business.getBusinessInfo", r -> businessInfo(store, r));
        routes.method("ims.bid.business.getTechnicianInfo", r -> technicianInfo(store, r));
        routes.method("ims.bid.staff.manage.create.business", r -> save(store, r, "stores", "businessStyle"));
        routes.method("ims.bid.staff.manage.create.technician", r -> save(store, r, "technicians", "technicianStyle"));
        routes.method("ims.bid.business.getScope", r -> scopes(store));
        routes.method("ims.vehicle.brand.get", r -> brands(store, r));
        routes.method("ims.bid.oss.path", r -> ossPath(r));
        routes.method("ims.bid.base.uploadImage", r -> uploadImage(store, r));
        routes.serviceNo("/bid/Service", 16, r -> avatar(store, r));
        routes.method("ims.bid.certified.getTechnicianCertifiedInfo", r -> certification(store, r, "technician", false));
        routes.method("ims.bid.certified.technicianCertified", r -> certification(store, r, "technician", true));
        routes.method("ims.bid.certified.getBusinessCertifiedInfo", r -> certification(store, r, "store", false));
        routes.method("ims.bid.certified.businessCertified", r -> certification(store, r, "store", true));
        routes.path("/" + BUCKET + "/", r -> oss(store, r));
        routes.path("/images/", r -> file(store.stateFile(r.path.substring(1))));
        routes.path("/admin/certify", r -> review(store, r));
    }

    static JsonObject answer(String code) {
        JsonObject answer = new JsonObject();
        answer.addProperty("result", code);
        return answer;
    }

    static JsonObject user(Store store, String guid) {
        JsonElement user = guid == null ? null : store.get("users").get(guid);
        return user == null ? null : user.getAsJsonObject();
    }

    static String text(JsonObject object, String key) {
        JsonElement value = object == null ? null : object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /** The name at index `value` of the option list `list` in profile-options.json, or "". */
    private static String option(Store store, String list, String value) {
        JsonElement options = store.data("profile-options.json");
        try {
            return options.getAsJsonObject().getAsJsonArray(list).get(Integer.parseInt(value)).getAsString();
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** The saved style JSON ({"slot": url, ...}) as the list the app reads: [{styleType, styleImage}]. */
    private static JsonArray styleList(JsonObject profile, String key) {
        JsonArray list = new JsonArray();
        try {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text(profile, key)).getAsJsonObject().entrySet()) {
                JsonObject style = new JsonObject();
                style.addProperty("styleType", e.getKey());
                style.addProperty("styleImage", e.getValue().getAsString());
                list.add(style);
            }
        } catch (RuntimeException e) {
            // no style saved
        }
        return list;
    }

    private static Object businessInfo(Store store, Request r) {
        synchronized (store) {
            if (user(store, r.param("guid")) == null) {
                return answer(NO_USER);
            }
            JsonElement saved = store.get("stores").get(r.param("guid"));
            if (saved == null) {
                return answer(NO_DATA);
            }
            JsonObject info = saved.getAsJsonObject().deepCopy();
            info.addProperty("levelString", option(store, "levels", text(info, "level")));
            info.addProperty("categoryString", option(store, "categories", text(info, "category")));
            info.addProperty("repairModeString", option(store, "repairModes", text(info, "repairMode")));
            info.add("styleList", styleList(info, "businessStyle"));
            JsonObject answer = answer(OK);
            answer.add("businessInfo", info);
            return answer;
        }
    }

    private static Object technicianInfo(Store store, Request r) {
        synchronized (store) {
            JsonObject user = user(store, r.param("guid"));
            if (user == null) {
                return answer(NO_USER);
            }
            JsonElement saved = store.get("technicians").get(r.param("guid"));
            // before the first save the profile holds what the account knows
            JsonObject info = saved == null ? new JsonObject() : saved.getAsJsonObject().deepCopy();
            info.addProperty("userName", text(user, "username"));
            // the counts of evaluations, diagnoses, orders and points: none is kept here
            for (String count : new String[]{"fansAge", "evaluateLevel", "fraction", "diagnosisCount", "count", "integral"}) {
                info.addProperty(count, "0");
            }
            // what the profile screen sends back as it got it: empty until saved
            for (String blank : new String[]{"age", "headerImage"}) {
                if (!info.has(blank)) {
                    info.addProperty(blank, "");
                }
            }
            if (saved == null) {
                info.addProperty("contact", text(user, "tel"));
            } else {
                info.addProperty("sexString", option(store, "sexes", text(info, "sex")));
                info.addProperty("gradeString", option(store, "grades", text(info, "grade")));
                info.addProperty("serviceArea", text(info, "province") + "," + text(info, "city") + "," + text(info, "region"));
            }
            JsonElement cert = store.get("certifications").get("technician:" + r.param("guid"));
            int state = cert == null ? NONE : cert.getAsJsonObject().get("state").getAsInt();
            info.addProperty("certifiedStateString", option(store, "certifiedStates", String.valueOf(state)));
            info.add("styleList", styleList(info, "technicianStyle"));
            JsonObject answer = answer(OK);
            answer.add("technicianInfo", info);
            return answer;
        }
    }

    /** Creates or edits the caller's profile with the fields sent; fields not sent keep their value. */
    private static Object save(Store store, Request r, String collection, String styleKey) throws Exception {
        synchronized (store) {
            String guid = r.param("guid");
            if (user(store, guid) == null) {
                return answer(TO_LOGIN);
            }
            JsonElement saved = store.get(collection).get(guid);
            JsonObject profile = saved == null ? new JsonObject() : saved.getAsJsonObject();
            for (Map.Entry<String, String> p : r.params.entrySet()) {
                if (!p.getKey().equals("method") && !p.getKey().equals("guid") && !p.getKey().endsWith("Code")) {
                    profile.addProperty(p.getKey(), p.getValue());
                }
            }
            if (r.param(styleKey) != null && !r.param(styleKey).isEmpty()) {
                JsonParser.parseString(r.param(styleKey)).getAsJsonObject(); // refuses a style that is no JSON object
            }
            store.get(collection).add(guid, profile);
            store.save(collection);
            return answer(OK);
        }
    }

    private static Object scopes(Store store) {
        JsonArray scopes = new JsonArray();
        JsonElement options = store.data("profile-options.json");
        if (options != null) {
            for (JsonElement name : options.getAsJsonObject().getAsJsonArray("scopes")) {
                JsonObject scope = new JsonObject();
                scope.add("name", name);
                scope.addProperty("checked", 0);
                scopes.add(scope);
            }
        }
        JsonObject answer = answer(OK);
        answer.add("scopes", scopes);
        return answer;
    }

    private static Object brands(Store store, Request r) {
        if (user(store, r.param("guid")) == null) {
            return answer(NO_USER);
        }
        JsonArray brands = new JsonArray();
        JsonElement options = store.data("profile-options.json");
        if (options != null) {
            for (JsonElement name : options.getAsJsonObject().getAsJsonArray("brands")) {
                JsonObject brand = new JsonObject();
                brand.add("name", name);
                brands.add(brand);
            }
        }
        JsonObject answer = answer(OK);
        answer.add("data", brands);
        return answer;
    }

    /** A fresh key pair for the bucket, and where to put (by type) and fetch the photos. */
    private static Object ossPath(Request r) {
        String type = r.param("type");
        if (type == null || type.isEmpty()) {
            return answer("24005");
        }
        String keyId = UUID.randomUUID().toString().replace("-", "");
        String secret = UUID.randomUUID().toString().replace("-", "");
        OSS_KEYS.put(keyId, secret);
        JsonObject data = new JsonObject();
        data.addProperty("keyId", keyId);
        data.addProperty("keySecret", secret);
        // a host name that is neither an IP (the SDK then wants a Host header the app does not give) nor OSS's own:
        // the SDK puts the key alone in the path, so the key prefix starts with the bucket's folder
        data.addProperty("uploadUrl", BackendServer.base.replace("127.0.0.1", "localhost"));
        data.addProperty("bucket", BUCKET);
        data.addProperty("path", BUCKET + "/" + type.toLowerCase() + "/");
        data.addProperty("downloadUrl", BackendServer.base.substring("http://".length()));
        JsonObject answer = answer(OK);
        answer.add("data", data);
        return answer;
    }

    /** OSS: PUT stores the object when signed with a key pair handed out (OSS header signature), GET serves it. */
    private static Object oss(Store store, Request r) throws Exception {
        File object = store.stateFile(r.path.substring(1));
        if (!r.verb.equals("PUT")) {
            return file(object);
        }
        String auth = String.valueOf(r.header("Authorization"));
        String keyId = auth.startsWith("OSS ") && auth.contains(":") ? auth.substring(4, auth.lastIndexOf(':')) : "";
        String secret = OSS_KEYS.get(keyId);
        if (secret == null || !auth.substring(auth.lastIndexOf(':') + 1).equals(signature(r, secret))) {
            BackendServer.log("OSS refused (signature): " + r.path);
            return ossError(403, "SignatureDoesNotMatch");
        }
        Files.write(object.toPath(), r.body);
        Reply reply = new Reply(200, "text/plain", new byte[0]);
        reply.headers.put("ETag", "\"" + md5(r.body) + "\"");
        reply.headers.put("x-oss-request-id", UUID.randomUUID().toString());
        return reply;
    }

    // VERB \n Content-MD5 \n Content-Type \n Date \n x-oss-* headers (sorted, lower case) /bucket/key
    private static String signature(Request r, String secret) throws Exception {
        TreeMap<String, String> ossHeaders = new TreeMap<>();
        r.exchange.getRequestHeaders().forEach((k, v) -> {
            if (k.toLowerCase().startsWith("x-oss-")) {
                ossHeaders.put(k.toLowerCase(), v.get(0).trim());
            }
        });
        StringBuilder text = new StringBuilder(r.verb).append('\n')
                .append(nonNull(r.header("Content-MD5"))).append('\n')
                .append(nonNull(r.header("Content-Type"))).append('\n')
                .append(nonNull(r.header("Date"))).append('\n');
        ossHeaders.forEach((k, v) -> text.append(k).append(':').append(v).append('\n'));
        text.append('/').append(BUCKET).append(java.net.URLDecoder.decode(r.path, "UTF-8"));
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA1"));
        return Base64.getEncoder().encodeToString(mac.doFinal(text.toString().getBytes("UTF-8")));
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    private static Reply ossError(int status, String code) {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + code + "</Code><Message>" + code
                + "</Message><RequestId>" + UUID.randomUUID() + "</RequestId><HostId>127.0.0.1</HostId></Error>";
        return new Reply(status, "application/xml", xml.getBytes());
    }

    static String md5(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("MD5").digest(bytes)) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    /** A stored file, or 404. */
    static Object file(File file) throws Exception {
        if (!file.isFile()) {
            return new Reply(404, "text/plain", "no such file".getBytes());
        }
        String type = Files.probeContentType(file.toPath());
        return new Reply(200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file.toPath()));
    }

    /** The photo of a form field `data:<mime>;base64,<bytes>`, stored; its URL is answered. */
    private static Object uploadImage(Store store, Request r) throws Exception {
        String image = r.param("base64Image");
        int comma = image == null ? -1 : image.indexOf(";base64,");
        if (comma < 0 || !image.startsWith("data:image/")) {
            JsonObject answer = answer("24005");
            answer.addProperty("message", "not an image");
            return answer;
        }
        String name = UUID.randomUUID() + "." + image.substring("data:image/".length(), comma).replace("jpeg", "jpg");
        Files.write(store.stateFile("images/" + name).toPath(), Base64.getMimeDecoder().decode(image.substring(comma + 8)));
        JsonObject answer = answer(OK);
        answer.addProperty("url", BackendServer.base + "/images/" + name);
        return answer;
    }

    /** bid/Service 16: the technician's avatar (multipart part "0") becomes the profile's header image. */
    private static Object avatar(Store store, Request r) throws Exception {
        synchronized (store) {
            JsonObject answer = new JsonObject();
            if (user(store, r.param("guid")) == null || r.parts.isEmpty()) {
                answer.addProperty("resultcode", "0006");
                return answer;
            }
            String name = UUID.randomUUID() + ".png";
            Files.write(store.stateFile("images/" + name).toPath(), r.parts.get(0).bytes);
            JsonElement saved = store.get("technicians").get(r.param("guid"));
            JsonObject profile = saved == null ? new JsonObject() : saved.getAsJsonObject();
            profile.addProperty("headerImage", BackendServer.base + "/images/" + name);
            store.get("technicians").add(r.param("guid"), profile);
            store.save("technicians");
            answer.addProperty("resultcode", "0000");
            answer.addProperty("url", BackendServer.base + "/images/" + name);
            return answer;
        }
    }

    /**
     * Reads (submit false) or submits (submit true) the certification of the caller's store or technician profile;
     * a profile must be saved first. A submission goes under review; one under review or approved is left as it is.
     */
    private static Object certification(Store store, Request r, String kind, boolean submit) throws Exception {
        synchronized (store) {
            String guid = r.param("guid");
            if (user(store, guid) == null) {
                return answer(NO_USER);
            }
            if (store.get(kind.equals("store") ? "stores" : "technicians").get(guid) == null) {
                return answer(NO_DATA);
            }
            JsonElement saved = store.get("certifications").get(kind + ":" + guid);
            JsonObject cert = saved == null ? new JsonObject() : saved.getAsJsonObject();
            int state = cert.has("state") ? cert.get("state").getAsInt() : NONE;
            String code = OK;
            if (submit && (state == REVIEW || state == APPROVED)) {
                code = CERT_STATE;
            } else if (submit) {
                for (String picture : kind.equals("store")
                        ? new String[]{"businessLicense", "idCardFront", "idCardReverse"} : new String[]{"idCardFront", "idCardReverse"}) {
                    if (r.param(picture) == null || r.param(picture).isEmpty()) {
                        return answer("24005");
                    }
                    cert.addProperty(picture, r.param(picture));
                }
                cert.addProperty("state", REVIEW);
                cert.addProperty("comment", option(store, "certifiedStates", String.valueOf(REVIEW)));
                store.get("certifications").add(kind + ":" + guid, cert);
                store.save("certifications");
                BackendServer.log("certification under review: /admin/certify?kind=" + kind + "&guid=" + guid + "&approve=true");
            }
            JsonObject answer = answer(code);
            answer.add("data", certificationData(cert, kind));
            return answer;
        }
    }

    // every picture shares the state and comment of the whole certification
    private static JsonObject certificationData(JsonObject cert, String kind) {
        JsonObject data = new JsonObject();
        int state = cert.has("state") ? cert.get("state").getAsInt() : NONE;
        data.addProperty("state", state);
        String[][] pictures = {{"businessLicense", "business"}, {"idCardFront", "cardFront"}, {"idCardReverse", "cardReverse"}};
        for (String[] picture : pictures) {
            if (kind.equals("store") || !picture[0].equals("businessLicense")) {
                data.addProperty(picture[0], cert.has(picture[0]) ? text(cert, picture[0]) : null);
                data.addProperty(picture[1] + "State", state);
                data.addProperty(picture[1] + "Comment", text(cert, "comment"));
            }
        }
        return data;
    }

    /** Admin: /admin/certify?kind=store|technician&guid=G&approve=true|false[&comment=why]. */
    private static Object review(Store store, Request r) throws Exception {
        synchronized (store) {
            String key = r.param("kind") + ":" + r.param("guid");
            JsonElement saved = store.get("certifications").get(key);
            if (saved == null || saved.getAsJsonObject().get("state").getAsInt() != REVIEW) {
                return new Reply(409, "text/plain", ("no certification under review for " + key + "\n").getBytes());
            }
            JsonObject cert = saved.getAsJsonObject();
            boolean approve = "true".equals(r.param("approve"));
            cert.addProperty("state", approve ? APPROVED : REFUSED);
            String comment = r.param("comment");
            cert.addProperty("comment", comment != null ? comment : option(store, "certifiedStates", String.valueOf(approve ? APPROVED : REFUSED)));
            store.save("certifications");
            BackendServer.log("certification " + key + (approve ? " approved" : " refused"));
            return key + (approve ? " approved\n" : " refused\n");
        }
    }
}
