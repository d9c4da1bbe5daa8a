package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the maker's adapter (VCI) service: binding an adapter to a user, its status, restrictions, vehicle
 * authorisations and function powers, the default adapter, removal and the first-use registration. Only a serial of
 * the tester's adapter list (data/adapters.json: serial -> {vciCode, bluetoothadd, pairingpwd, imposeType,
 * imposeName, hint, imposeFunctions}) can be bound, by one user at a time. The server grants nothing by itself:
 * trial time, vehicle authorisations and function powers come only from the admin requests /admin/trial and
 * /admin/grant (a paid formal-version order lifts the restriction, see Orders). State: collection `adapters` keyed by
 * serial ({guid of the owner or "", isDefault, vehicles[], functions[], trialEnd, formal, registered}).
 */
public class Adapters {

    // Result codes as the app reads them (see Accounts)
    static final String NO_PERMISSION = "24001";
    static final String BIND_REFUSED = "24005";
    static final String DEVICE_UNEXIST = "0015";
    static final String DEVICE_UNBIND = "0018";

    private static final long DAY = 24 * 3600 * 1000L;

    public static void register(Routes routes, Store store) {
        routes.method("ims.vci.bind", r -> bind(store, r));
        routes.method("ims.vci.status.get", r -> status(store, r));
        routes.method("ims.vci.power.get", r -> powers(store, r));
        routes.method("ims.vci.impose.get", r -> restrictions(store, r));
        routes.method("ims.vci.power.function.get", r -> functions(store, r));
        routes.method("get.vci.register.info", r -> firstUse(store, r));
        routes.serviceNo(Accounts.IMS_NEW, 113, r -> authorisationsOf(store, r));
        routes.serviceNo(Accounts.IMS_NEW, 114, r -> makeDefault(store, r));
        routes.serviceNo(Accounts.IMS_NEW, 109, r -> remove(store, r));
        routes.path("/admin/trial", r -> adminTrial(store, r));
        routes.path("/admin/grant", r -> adminGrant(store, r));
    }

    /** The tester's entry for a serial, or null when it is not in the list. */
    static JsonObject listed(Store store, String sn) {
        JsonElement list = store.data("adapters.json");
        JsonElement entry = list == null || sn == null ? null : list.getAsJsonObject().get(sn);
        return entry == null ? null : entry.getAsJsonObject();
    }

    /** The state of a listed adapter, made on first use. */
    static JsonObject state(Store store, String sn) {
        JsonObject adapters = store.get("adapters");
        if (!adapters.has(sn)) {
            JsonObject state = new JsonObject();
            state.addProperty("guid", "");
            state.addProperty("isDefault", 0);
            state.add("vehicles", new JsonArray());
            state.add("functions", new JsonArray());
            adapters.add(sn, state);
        }
        return adapters.getAsJsonObject(sn);
    }

    static boolean ownedBy(Store store, String sn, String guid) {
        JsonElement state = store.get("adapters").get(sn);
        return guid != null && state != null && guid.equals(Accounts.text(state.getAsJsonObject(), "guid"));
    }

    static List<String> owned(Store store, String guid) {
        List<String> serials = new ArrayList<>();
        for (Map.Entry<String, JsonElement> e : store.get("adapters").entrySet()) {
            if (ownedBy(store, e.getKey(), guid)) {
                serials.add(e.getKey());
            }
        }
        return serials;
    }

    static void releaseAll(Store store, String guid) throws Exception {
        for (String sn : owned(store, guid)) {
            state(store, sn).addProperty("guid", "");
            state(store, sn).addProperty("isDefault", 0);
        }
        store.save("adapters");
    }

    /** An adapter as the login answer lists it. */
    static JsonObject device(Store store, String sn) {
        JsonObject listed = listed(store, sn);
        JsonObject device = new JsonObject();
        device.addProperty("vcisn", sn);
        device.addProperty("bluetoothadd", listed == null ? "" : Accounts.text(listed, "bluetoothadd"));
        device.addProperty("pairingpwd", listed == null ? "" : Accounts.text(listed, "pairingpwd"));
        device.addProperty("isdefault", state(store, sn).get("isDefault").getAsInt());
        return device;
    }

    /** The vehicles an adapter is authorised for: {vcisn, content[]}. */
    static JsonObject authorisations(Store store, String sn) {
        JsonObject entry = new JsonObject();
        entry.addProperty("vcisn", sn);
        entry.add("content", state(store, sn).get("vehicles").deepCopy());
        return entry;
    }

    /**
     * The restriction of an adapter: the tester's type (a trial version, 1, where the list names none or 0: the data
     * grants no formal version), lifted only by a paid formal version; days of trial left.
     */
    static JsonObject restriction(Store store, String sn, JsonObject into) {
        JsonObject listed = listed(store, sn);
        JsonObject state = state(store, sn);
        boolean formal = state.has("formal") && state.get("formal").getAsBoolean();
        long trialEnd = state.has("trialEnd") ? state.get("trialEnd").getAsLong() : 0;
        into.addProperty("vcisn", sn);
        int type = listed.has("imposeType") ? listed.get("imposeType").getAsInt() : 1;
        into.addProperty("imposeType", formal ? 0 : Math.max(1, type));
        into.addProperty("imposeName", Accounts.text(listed, "imposeName"));
        into.addProperty("surplusTime", Math.max(0, (trialEnd - System.currentTimeMillis() + DAY - 1) / DAY));
        into.addProperty("hint", Accounts.text(listed, "hint"));
        into.add("imposeFunctions", listed.has("imposeFunctions") ? listed.get("imposeFunctions") : new JsonArray());
        return into;
    }

    private static List<String> serials(Request r) {
        List<String> serials = new ArrayList<>();
        for (String sn : String.valueOf(r.param("vciNumList")).split("_")) {
            if (!sn.isEmpty()) {
                serials.add(sn);
            }
        }
        return serials;
    }

    /** The user of a guid; the OBD settings screen sends the user name in its place. */
    private static String guidOf(Store store, String guid) {
        if (Accounts.user(store, guid) != null) {
            return guid;
        }
        for (Map.Entry<String, JsonElement> e : store.get("users").entrySet()) {
            if (Accounts.text(e.getValue().getAsJsonObject(), "username").equals(guid)) {
                return e.getKey();
            }
        }
        return null;
    }

    private static Object bind(Store store, Request r) throws Exception {
        synchronized (store) {
            String guid = guidOf(store, r.param("guid")), sn = r.param("vciNum"), code = r.param("vciCode");
            JsonObject listed = listed(store, sn);
            if (guid == null) {
                return Accounts.answer("result", Accounts.API_NO_USER);
            }
            if (listed == null) {
                return Accounts.answer("result", DEVICE_UNEXIST);
            }
            if (code != null && !code.equals(Accounts.text(listed, "vciCode"))) {
                return Accounts.answer("result", Accounts.CHECK_CODE_FAIL);
            }
            JsonObject state = state(store, sn);
            if (!Accounts.text(state, "guid").isEmpty()) {
                BackendServer.log("bind refused: " + sn + " is bound already");
                return Accounts.answer("result", BIND_REFUSED);
            }
            int isDefault = "1".equals(r.param("isDefault")) || owned(store, guid).isEmpty() ? 1 : 0;
            if (isDefault == 1) {
                for (String other : owned(store, guid)) {
                    state(store, other).addProperty("isDefault", 0);
                }
            }
            state.addProperty("guid", guid);
            state.addProperty("isDefault", isDefault);
            store.save("adapters");
            BackendServer.log("bound " + sn + " to " + Accounts.text(Accounts.user(store, guid), "username"));
            JsonObject data = restriction(store, sn, new JsonObject());
            data.addProperty("blueToothAddress", Accounts.text(listed, "bluetoothadd"));
            data.addProperty("pairingPwd", Accounts.text(listed, "pairingpwd"));
            data.addProperty("isDefault", isDefault);
            return Accounts.apiOk("data", data);
        }
    }

    /** An adapter can be used while it is in the list and bound. */
    private static Object status(Store store, Request r) {
        synchronized (store) {
            JsonArray list = new JsonArray();
            for (String sn : serials(r)) {
                JsonObject entry = new JsonObject();
                entry.addProperty("vciNum", sn);
                entry.addProperty("status", listed(store, sn) != null && !Accounts.text(state(store, sn), "guid").isEmpty());
                list.add(entry);
            }
            return Accounts.apiOk("list", list);
        }
    }

    private static Object powers(Store store, Request r) {
        synchronized (store) {
            JsonArray list = new JsonArray();
            for (String sn : serials(r)) {
                if (listed(store, sn) != null) {
                    list.add(authorisations(store, sn));
                }
            }
            return Accounts.apiOk("list", list);
        }
    }

    private static Object restrictions(Store store, Request r) {
        synchronized (store) {
            String guid = r.param("guid");
            if (Accounts.user(store, guid) == null) {
                return Accounts.answer("result", Accounts.API_NO_USER);
            }
            JsonArray data = new JsonArray();
            for (String sn : serials(r)) {
                if (ownedBy(store, sn, guid)) {
                    data.add(restriction(store, sn, new JsonObject()));
                }
            }
            return Accounts.apiOk("data", data);
        }
    }

    private static Object functions(Store store, Request r) {
        synchronized (store) {
            String guid = r.param("guid"), sn = r.param("vciNum");
            if (Accounts.user(store, guid) == null) {
                return Accounts.answer("result", Accounts.API_NO_USER);
            }
            if (!ownedBy(store, sn, guid)) {
                return Accounts.answer("result", NO_PERMISSION);
            }
            return Accounts.apiOk("list", state(store, sn).get("functions").deepCopy());
        }
    }

    /**
     * The first use of a connected adapter: the serial comes masked, each byte XOR a character of the token (the
     * guid) and of the 4-character prefix, both masks restarting one character before their end as the app does.
     */
    private static Object firstUse(Store store, Request r) throws Exception {
        synchronized (store) {
            String masked = String.valueOf(r.param("vciNum")), token = String.valueOf(r.param("token"));
            if (masked.length() < 6 || masked.length() % 2 != 0 || token.isEmpty()) {
                return Accounts.answer("result", DEVICE_UNEXIST);
            }
            String prefix = masked.substring(0, 4);
            StringBuilder sn = new StringBuilder();
            int t = 0, p = 0;
            for (int i = 4; i < masked.length(); i += 2) {
                int b = Integer.parseInt(masked.substring(i, i + 2), 16);
                sn.append((char) ((b ^ token.codePointAt(t) ^ prefix.codePointAt(p)) & 0xff));
                if (++t + 1 == token.length()) {
                    t = 0;
                }
                if (++p + 1 == prefix.length()) {
                    p = 0;
                }
            }
            if (!ownedBy(store, sn.toString(), token)) {
                BackendServer.log("first use refused: " + sn + " is not bound to " + token);
                return Accounts.answer("result", DEVICE_UNEXIST);
            }
            JsonObject state = state(store, sn.toString());
            boolean before = state.has("registered");
            state.addProperty("registered", System.currentTimeMillis());
            store.save("adapters");
            return Accounts.answer("result", before ? "33333" : Accounts.API_OK);
        }
    }

    /** The refusal of a servlet request about an adapter: an unknown user, or not the user's adapter. */
    private static JsonObject refusal(Store store, String guid, String sn) {
        if (Accounts.user(store, guid) == null) {
            return Accounts.answer("resultcode", Accounts.TIME_OUT);
        }
        return ownedBy(store, sn, guid) ? null : Accounts.answer("resultcode", DEVICE_UNBIND);
    }

    private static Object authorisationsOf(Store store, Request r) {
        synchronized (store) {
            String guid = r.param("guid"), sn = r.param("vcisn");
            JsonObject refused = refusal(store, guid, sn);
            if (refused != null) {
                return refused;
            }
            JsonArray content = new JsonArray();
            for (JsonElement vehicle : state(store, sn).getAsJsonArray("vehicles")) {
                JsonObject entry = new JsonObject();
                entry.add("vehiclenum", vehicle);
                content.add(entry);
            }
            JsonObject entry = new JsonObject();
            entry.addProperty("vcisn", sn);
            entry.add("content", content);
            JsonArray data = new JsonArray();
            data.add(entry);
            JsonObject answer = Accounts.answer("resultcode", Accounts.OK);
            answer.add("data", data);
            return answer;
        }
    }

    private static Object makeDefault(Store store, Request r) throws Exception {
        synchronized (store) {
            String guid = r.param("guid"), sn = r.param("vcisn");
            JsonObject refused = refusal(store, guid, sn);
            if (refused != null) {
                return refused;
            }
            for (String other : owned(store, guid)) {
                state(store, other).addProperty("isDefault", other.equals(sn) ? 1 : 0);
            }
            store.save("adapters");
            return Accounts.answer("resultcode", Accounts.OK);
        }
    }

    /** Unbinding: the adapter keeps what was granted to it and can be bound again. */
    private static Object remove(Store store, Request r) throws Exception {
        synchronized (store) {
            String guid = r.param("guid"), sn = r.param("vcisn");
            JsonObject refused = refusal(store, guid, sn);
            if (refused != null) {
                return refused;
            }
            state(store, sn).addProperty("guid", "");
            state(store, sn).addProperty("isDefault", 0);
            store.save("adapters");
            BackendServer.log("unbound " + sn);
            return Accounts.answer("resultcode", Accounts.OK);
        }
    }

    /** Admin: /admin/trial?vci=SN&days=N gives the adapter N days of trial from now. */
    private static Object adminTrial(Store store, Request r) throws Exception {
        synchronized (store) {
            String sn = r.param("vci");
            if (listed(store, sn) == null || r.param("days") == null) {
                return new Reply(400, "text/plain", "vci of the adapter list and days wanted".getBytes());
            }
            state(store, sn).addProperty("trialEnd", System.currentTimeMillis() + Long.parseLong(r.param("days")) * DAY);
            store.save("adapters");
            BackendServer.log("admin: trial of " + r.param("days") + " day(s) for " + sn);
            return restriction(store, sn, new JsonObject());
        }
    }

    /** Admin: /admin/grant?vci=SN&vehicle=NUM authorises a vehicle, &function=NAME a function. */
    private static Object adminGrant(Store store, Request r) throws Exception {
        synchronized (store) {
            String sn = r.param("vci");
            if (listed(store, sn) == null || (r.param("vehicle") == null && r.param("function") == null)) {
                return new Reply(400, "text/plain", "vci of the adapter list and vehicle or function wanted".getBytes());
            }
            JsonObject state = state(store, sn);
            if (r.param("vehicle") != null) {
                state.getAsJsonArray("vehicles").add(r.param("vehicle"));
            }
            if (r.param("function") != null) {
                state.getAsJsonArray("functions").add(r.param("function"));
            }
            store.save("adapters");
            BackendServer.log("admin: granted " + r.params + " to " + sn);
            return state;
        }
    }
}
