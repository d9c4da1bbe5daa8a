package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the maker's account service and its SMS gateway (IMS servlets ClientServlet and ClientServletNew,
 * API methods ims.user.logout and ims.update.tel): register, sign in by password or by phone code, reset and change
 * the password, personal info, phone and user name, closing an account. The SMS gateway is a stand-in: each code is
 * issued here, printed in the server's log and answered where the app reads it back; it is good for one use and five
 * minutes. State: collection `users` keyed by guid ({username, password, tel, email, company, address, ciphercode,
 * customerno: the customer number the user registered under})
 * and `codes` keyed by phone.
 */
public class Accounts {

    static final String IMS = "/ims_new/ClientServlet";
    static final String IMS_NEW = "/ims_new/ClientServletNew";

    // Result codes as the app reads them (HttpRespondCode gives each its message): the IMS servlets' resultcode
    static final String OK = "0000";
    static final String PARAM_NULL = "0003";
    static final String USER_UNEXIST = "0005";
    static final String PWD_ERROR = "0006";
    static final String USER_EXIST = "0007";
    static final String CHECK_CODE_FAIL = "0009";
    static final String TIME_OUT = "0012";
    static final String SEVERAL_USERS = "0052";
    static final String PHONE_TAKEN = "0053";
    // and the APIs' result
    static final String API_OK = "10000";
    static final String API_NO_USER = "24002";

    private static final long CODE_LIFE = 5 * 60 * 1000L;
    private static final SecureRandom RANDOM = new SecureRandom();

    /** The accounts area: users, with their adapters (Adapters) and purchase orders (Orders). */
    public static void register(Routes routes, Store store) {
        Adapters.register(routes, store);
        Orders.register(routes, store);
        routes.serviceNo(IMS, 1, r -> codeToPhone(store, r));
        routes.serviceNo(IMS, 2, r -> codeToUser(store, r));
        routes.serviceNo(IMS, 3, r -> signUp(store, r));
        routes.serviceNo(IMS, 19, r -> resetPassword(store, r));
        routes.serviceNo(IMS, 17, r -> changePassword(store, r));
        routes.serviceNo(IMS, 6, r -> changeInfo(store, r));
        routes.serviceNo(IMS_NEW, 101, r -> signInByPassword(store, r));
        routes.serviceNo(IMS_NEW, 126, r -> signInByPhone(store, r));
        routes.serviceNo(IMS_NEW, 128, r -> changeUserName(store, r));
        routes.method("ims.user.logout", r -> closeAccount(store, r));
        routes.method("ims.update.tel", r -> updateTel(store, r));
    }

    /** The user of a guid, or null. */
    public static JsonObject user(Store store, String guid) {
        JsonElement user = guid == null ? null : store.get("users").get(guid);
        return user == null ? null : user.getAsJsonObject();
    }

    /** Whether a user registered under the customer number. */
    static boolean knows(Store store, String customerNo) {
        synchronized (store) {
            return customerNo != null && guidOf(store, "customerno", customerNo) != null;
        }
    }

    static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    static JsonObject answer(String key, String code) {
        JsonObject answer = new JsonObject();
        answer.addProperty(key, code);
        return answer;
    }

    /** An API's success answer with its one field. */
    static JsonObject apiOk(String field, JsonElement value) {
        JsonObject answer = answer("result", API_OK);
        answer.add(field, value);
        return answer;
    }

    private static String guidOf(Store store, String key, String value) {
        for (Map.Entry<String, JsonElement> e : store.get("users").entrySet()) {
            if (value.equals(text(e.getValue().getAsJsonObject(), key))) {
                return e.getKey();
            }
        }
        return null;
    }

    private static List<String> guidsWithTel(Store store, String tel) {
        List<String> guids = new ArrayList<>();
        for (Map.Entry<String, JsonElement> e : store.get("users").entrySet()) {
            if (!tel.isEmpty() && tel.equals(text(e.getValue().getAsJsonObject(), "tel"))) {
                guids.add(e.getKey());
            }
        }
        return guids;
    }

    /** The SMS stand-in: a new code for the phone, printed in the log; an earlier one is stale from now on. */
    private static String issueCode(Store store, String tel) throws Exception {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        JsonObject entry = new JsonObject();
        entry.addProperty("code", code);
        entry.addProperty("issued", System.currentTimeMillis());
        store.get("codes").add(tel, entry);
        store.save("codes");
        BackendServer.log("SMS to " + tel + ": code " + code);
        return code;
    }

    /** Whether the code is the phone's latest and fresh; a right code is used up. */
    private static boolean takeCode(Store store, String tel, String code) throws Exception {
        JsonElement entry = store.get("codes").get(tel);
        if (entry == null || code == null || !code.equals(text(entry.getAsJsonObject(), "code"))
                || System.currentTimeMillis() - entry.getAsJsonObject().get("issued").getAsLong() > CODE_LIFE) {
            return false;
        }
        store.get("codes").remove(tel);
        store.save("codes");
        return true;
    }

    private static Object codeToPhone(Store store, Request r) throws Exception {
        synchronized (store) {
            String tel = r.param("telno");
            if (tel == null || tel.trim().isEmpty()) {
                return answer("resultcode", PARAM_NULL);
            }
            String code = issueCode(store, tel.trim());
            JsonObject answer = answer("resultcode", OK);
            answer.addProperty("telcode", code);
            answer.addProperty("checkcode", code);
            return answer;
        }
    }

    private static Object codeToUser(Store store, Request r) throws Exception {
        synchronized (store) {
            String guid = guidOf(store, "username", String.valueOf(r.param("username")));
            if (guid == null || text(user(store, guid), "tel").isEmpty()) {
                return answer("resultcode", USER_UNEXIST);
            }
            JsonObject answer = answer("resultcode", OK);
            answer.addProperty("checkcode", issueCode(store, text(user(store, guid), "tel")));
            return answer;
        }
    }

    private static Object signUp(Store store, Request r) throws Exception {
        synchronized (store) {
            String tel = r.param("telno"), username = r.param("username"), password = r.param("password");
            if (tel == null || username == null || password == null || username.isEmpty() || password.isEmpty()) {
                return answer("resultcode", PARAM_NULL);
            }
            if (guidOf(store, "username", username) != null) {
                return answer("resultcode", USER_EXIST);
            }
            if (!takeCode(store, tel, r.param("code"))) {
                return answer("resultcode", CHECK_CODE_FAIL);
            }
            JsonObject user = new JsonObject();
            user.addProperty("username", username);
            user.addProperty("password", password);
            user.addProperty("tel", tel);
            user.addProperty("email", "");
            user.addProperty("company", "");
            user.addProperty("address", "");
            user.addProperty("ciphercode", UUID.randomUUID().toString().replace("-", ""));
            user.addProperty("customerno", r.param("customerno"));
            String guid = UUID.randomUUID().toString();
            store.get("users").add(guid, user);
            store.save("users");
            BackendServer.log("registered " + username + " (" + tel + "), guid " + guid);
            return answer("resultcode", OK);
        }
    }

    /** The login answer: the user, its adapters and the vehicles each adapter is authorised for. */
    private static JsonObject signedIn(Store store, String guid) {
        JsonObject user = user(store, guid);
        JsonObject answer = answer("resultcode", OK);
        answer.addProperty("guid", guid);
        answer.addProperty("ciphercode", text(user, "ciphercode"));
        answer.addProperty("username", text(user, "username"));
        answer.addProperty("password", text(user, "password"));
        answer.addProperty("telno", text(user, "tel"));
        answer.addProperty("email", text(user, "email"));
        answer.addProperty("company", text(user, "company"));
        answer.addProperty("address", text(user, "address"));
        JsonArray devices = new JsonArray();
        JsonArray authorisations = new JsonArray();
        for (String sn : Adapters.owned(store, guid)) {
            devices.add(Adapters.device(store, sn));
            authorisations.add(Adapters.authorisations(store, sn));
        }
        answer.addProperty("vcicount", devices.size());
        answer.add("vcilist", devices);
        answer.add("data", authorisations);
        BackendServer.log("signed in " + text(user, "username") + " with " + devices.size() + " adapter(s)");
        return answer;
    }

    /** Several accounts: the user picks one, which then signs in with its user name and password. */
    private static JsonObject several(Store store, List<String> guids) {
        JsonArray list = new JsonArray();
        for (String guid : guids) {
            JsonObject entry = new JsonObject();
            entry.addProperty("username", text(user(store, guid), "username"));
            entry.addProperty("password", text(user(store, guid), "password"));
            list.add(entry);
        }
        JsonObject answer = answer("resultcode", SEVERAL_USERS);
        answer.add("UserInfoList", list);
        return answer;
    }

    /** The user name, or a phone that several accounts share, with the password. */
    private static Object signInByPassword(Store store, Request r) {
        synchronized (store) {
            String name = String.valueOf(r.param("username")), password = r.param("password");
            String guid = guidOf(store, "username", name);
            List<String> guids = guid != null ? List.of(guid) : guidsWithTel(store, name);
            if (guids.isEmpty()) {
                return answer("resultcode", USER_UNEXIST);
            }
            List<String> matching = new ArrayList<>();
            for (String g : guids) {
                if (text(user(store, g), "password").equals(password)) {
                    matching.add(g);
                }
            }
            if (matching.isEmpty()) {
                return answer("resultcode", PWD_ERROR);
            }
            return matching.size() == 1 ? signedIn(store, matching.get(0)) : several(store, matching);
        }
    }

    private static Object signInByPhone(Store store, Request r) throws Exception {
        synchronized (store) {
            String tel = String.valueOf(r.param("tel"));
            List<String> guids = guidsWithTel(store, tel);
            if (guids.isEmpty()) {
                return answer("resultcode", USER_UNEXIST);
            }
            if (!takeCode(store, tel, r.param("code"))) {
                return answer("resultcode", CHECK_CODE_FAIL);
            }
            return guids.size() == 1 ? signedIn(store, guids.get(0)) : several(store, guids);
        }
    }

    /** The code was compared on the device; the server takes the one it sent to the user's phone. */
    private static Object resetPassword(Store store, Request r) throws Exception {
        synchronized (store) {
            String guid = guidOf(store, "username", String.valueOf(r.param("username")));
            String password = r.param("newpsw");
            if (guid == null) {
                return answer("resultcode", USER_UNEXIST);
            }
            if (password == null || password.isEmpty()) {
                return answer("resultcode", PARAM_NULL);
            }
            JsonObject user = user(store, guid);
            JsonElement code = store.get("codes").get(text(user, "tel"));
            if (code == null || !takeCode(store, text(user, "tel"), text(code.getAsJsonObject(), "code"))) {
                return answer("resultcode", CHECK_CODE_FAIL);
            }
            user.addProperty("password", password);
            store.save("users");
            BackendServer.log("password reset for " + text(user, "username"));
            return answer("resultcode", OK);
        }
    }

    /** The screen URL-encodes both passwords before the form encodes them again. */
    private static Object changePassword(Store store, Request r) throws Exception {
        synchronized (store) {
            JsonObject user = user(store, r.param("guid"));
            if (user == null) {
                return answer("resultcode", TIME_OUT);
            }
            String oldPassword = URLDecoder.decode(String.valueOf(r.param("oldpsw")), StandardCharsets.UTF_8);
            String newPassword = URLDecoder.decode(String.valueOf(r.param("newpsw")), StandardCharsets.UTF_8);
            if (!text(user, "password").equals(oldPassword)) {
                return answer("resultcode", PWD_ERROR);
            }
            user.addProperty("password", newPassword);
            store.save("users");
            BackendServer.log("password changed for " + text(user, "username"));
            return answer("resultcode", OK);
        }
    }

    /** Personal info; a new phone needs the code sent to it and must have no other user. */
    private static Object changeInfo(Store store, Request r) throws Exception {
        synchronized (store) {
            String guid = r.param("guid");
            JsonObject user = user(store, guid);
            if (user == null) {
                return answer("resultcode", TIME_OUT);
            }
            String tel = String.valueOf(r.param("telno"));
            if (!tel.equals(text(user, "tel"))) {
                List<String> others = guidsWithTel(store, tel);
                others.remove(guid);
                if (!others.isEmpty()) {
                    return answer("resultcode", PHONE_TAKEN);
                }
                if (!takeCode(store, tel, r.param("code"))) {
                    return answer("resultcode", CHECK_CODE_FAIL);
                }
                user.addProperty("tel", tel);
            }
            for (String key : new String[]{"company", "email", "address"}) {
                if (r.param(key) != null) {
                    user.addProperty(key, r.param(key));
                }
            }
            store.save("users");
            return answer("resultcode", OK);
        }
    }

    private static Object changeUserName(Store store, Request r) throws Exception {
        synchronized (store) {
            String guid = guidOf(store, "username", String.valueOf(r.param("oldusername")));
            String username = r.param("username"), tel = String.valueOf(r.param("telno"));
            if (guid == null || !tel.equals(text(user(store, guid), "tel"))) {
                return answer("resultcode", USER_UNEXIST);
            }
            if (username == null || username.isEmpty()) {
                return answer("resultcode", PARAM_NULL);
            }
            if (guidOf(store, "username", username) != null) {
                return answer("resultcode", USER_EXIST);
            }
            if (!takeCode(store, tel, r.param("code"))) {
                return answer("resultcode", CHECK_CODE_FAIL);
            }
            user(store, guid).addProperty("username", username);
            store.save("users");
            BackendServer.log("user name " + r.param("oldusername") + " is now " + username);
            return answer("resultcode", OK);
        }
    }

    /** Unbinding sends an empty new phone and code (the code was compared on the device); a new phone needs its code. */
    private static Object updateTel(Store store, Request r) throws Exception {
        synchronized (store) {
            JsonObject user = user(store, r.param("guid"));
            if (user == null) {
                return answer("result", API_NO_USER);
            }
            String tel = String.valueOf(r.param("newTel"));
            if (!tel.isEmpty() && !takeCode(store, tel, r.param("checkCode"))) {
                return answer("result", CHECK_CODE_FAIL);
            }
            user.addProperty("tel", tel);
            store.save("users");
            return answer("result", API_OK);
        }
    }

    /** Refusals are answered 10000 with unsubscribe false and the reason the screen shows. */
    private static Object closeAccount(Store store, Request r) throws Exception {
        synchronized (store) {
            String guid = r.param("guid");
            JsonObject user = user(store, guid);
            if (user == null) {
                return answer("result", API_NO_USER);
            }
            String reason = null;
            if (!text(user, "password").equals(r.param("password"))) {
                reason = "密码错误";
            } else if (!takeCode(store, text(user, "tel"), r.param("checkCode"))) {
                reason = "验证码错误";
            }
            JsonObject answer = answer("result", API_OK);
            answer.addProperty("unsubscribe", reason == null);
            if (reason != null) {
                JsonObject entry = new JsonObject();
                entry.addProperty("reason", reason);
                JsonArray data = new JsonArray();
                data.add(entry);
                answer.add("data", data);
                return answer;
            }
            Adapters.releaseAll(store, guid);
            store.get("users").remove(guid);
            store.save("users");
            BackendServer.log("account " + text(user, "username") + " closed: " + r.param("reason"));
            return answer;
        }
    }
}
