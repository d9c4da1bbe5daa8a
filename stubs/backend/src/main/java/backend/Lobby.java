package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the maker's repair-order lobby (grab API methods ims.bid.home.cityList, ims.bid.business.currentCity,
 * ims.bid.bidding.grab.lobby.list, ims.bid.bidding.details.bidding.base) and its order report pages (/v1/report/ID).
 * Cities and orders come from data/lobby.json, which the tester edits: {"cities": [{cityName, firstLetter, pinYin,
 * hot}], "orders": [{orderNumber, city, state, serviceModule, serviceMode, ..., diagnosticId, report: [lines]}]}.
 * The city a user picks is kept in the collection `cities`, keyed by guid.
 */
public class Lobby {

    public static void register(Routes routes, Store store) {
        routes.method("ims.bid.home.cityList", r -> cityList(store));
        routes.method("ims.bid.business.currentCity", r -> currentCity(store, r));
        routes.method("ims.bid.bidding.grab.lobby.list", r -> lobbyList(store, r));
        routes.method("ims.bid.bidding.details.bidding.base", r -> details(store, r));
        routes.path("/v1/report/", r -> report(store, r.path.substring("/v1/report/".length())));
    }

    private static JsonArray data(Store store, String list) {
        JsonElement lobby = store.data("lobby.json");
        return lobby == null ? new JsonArray() : lobby.getAsJsonObject().getAsJsonArray(list);
    }

    private static JsonObject answer(String code, String message) {
        JsonObject answer = Profiles.answer(code);
        answer.addProperty("message", message);
        return answer;
    }

    private static Object cityList(Store store) {
        JsonArray hot = new JsonArray();
        JsonArray all = new JsonArray();
        for (JsonElement city : data(store, "cities")) {
            JsonObject copy = city.getAsJsonObject().deepCopy();
            copy.remove("hot");
            all.add(copy);
            if (city.getAsJsonObject().has("hot") && city.getAsJsonObject().get("hot").getAsBoolean()) {
                hot.add(copy);
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("lastTime", new File(store.dataDir, "lobby.json").lastModified());
        data.add("hotCity", hot);
        data.add("list", all);
        JsonObject answer = Profiles.answer(Profiles.OK);
        answer.add("data", data);
        return answer;
    }

    private static Object currentCity(Store store, Request r) throws Exception {
        synchronized (store) {
            if (Profiles.user(store, r.param("guid")) == null) {
                return answer(Profiles.NO_USER, "not signed in");
            }
            store.get("cities").addProperty(r.param("guid"), String.valueOf(r.param("city")));
            store.save("cities");
            return Profiles.answer(Profiles.OK);
        }
    }

    // an order passes when each filter sent (comma-separated values) holds the order's value
    private static boolean matches(JsonObject order, Request r) {
        String[][] filters = {{"city", "city"}, {"state", "state"}, {"serviceModules", "serviceModule"},
                {"serviceModes", "serviceMode"}, {"vehicleBrands", "vehicleBrand"}};
        for (String[] f : filters) {
            String wanted = r.param(f[0]);
            if (wanted != null && !wanted.isEmpty()
                    && !List.of(wanted.split(",")).contains(Profiles.text(order, f[1]))) {
                return false;
            }
        }
        return true;
    }

    /** The orders of the city (and other filters) sent, newest first, one page of pageSize. */
    private static Object lobbyList(Store store, Request r) {
        if (Profiles.user(store, r.param("guid")) == null) {
            return answer(Profiles.NO_USER, "not signed in");
        }
        List<JsonObject> orders = new ArrayList<>();
        for (JsonElement order : data(store, "orders")) {
            if (matches(order.getAsJsonObject(), r)) {
                orders.add(order.getAsJsonObject());
            }
        }
        orders.sort((a, b) -> Long.compare(b.get("createTime").getAsLong(), a.get("createTime").getAsLong()));
        int page, pageSize;
        try {
            page = Integer.parseInt(r.param("page"));
            pageSize = Integer.parseInt(r.param("pageSize"));
        } catch (RuntimeException e) {
            return answer("24005", "page and pageSize are numbers");
        }
        int from = Math.max(0, (page - 1) * pageSize);
        if (from >= orders.size()) {
            return answer("24001", "no orders");
        }
        JsonArray list = new JsonArray();
        for (JsonObject order : orders.subList(from, Math.min(orders.size(), from + pageSize))) {
            JsonObject item = order.deepCopy();
            item.remove("report");
            item.remove("diagnosticId");
            item.addProperty("nowTime", System.currentTimeMillis());
            list.add(item);
        }
        JsonObject data = new JsonObject();
        data.addProperty("total", orders.size());
        data.add("list", list);
        JsonObject answer = Profiles.answer(Profiles.OK);
        answer.add("data", data);
        return answer;
    }

    private static JsonObject order(Store store, String key, String value) {
        for (JsonElement order : data(store, "orders")) {
            if (value != null && value.equals(Profiles.text(order.getAsJsonObject(), key))) {
                return order.getAsJsonObject();
            }
        }
        return null;
    }

    private static Object details(Store store, Request r) {
        if (Profiles.user(store, r.param("guid")) == null) {
            return answer(Profiles.NO_USER, "not signed in");
        }
        JsonObject order = order(store, "orderNumber", r.param("orderNumber"));
        if (order == null || !order.has("diagnosticId")) {
            return answer("24001", "no report for order " + r.param("orderNumber"));
        }
        JsonObject info = new JsonObject();
        info.add("diagnosticId", order.get("diagnosticId"));
        JsonObject base = new JsonObject();
        base.add("repairOrderInfo", info);
        JsonObject data = new JsonObject();
        data.add("repairBidingDetailsBase", base);
        JsonObject answer = Profiles.answer(Profiles.OK);
        answer.add("data", data);
        return answer;
    }

    /** The report page of a diagnosis: the order it belongs to and the report's lines. */
    private static Object report(Store store, String diagnosticId) {
        JsonObject order = order(store, "diagnosticId", diagnosticId);
        if (order == null) {
            return new Reply(404, "text/html; charset=utf-8", "<html><body>no such report</body></html>".getBytes(StandardCharsets.UTF_8));
        }
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>")
                .append(diagnosticId).append("</title></head><body><h3>")
                .append(Mall.escape(Profiles.text(order.getAsJsonObject("vehicleInfo"), "vehicleName"))).append(" ")
                .append(Mall.escape(Profiles.text(order, "orderNumber"))).append("</h3><ul>");
        if (order.has("report")) {
            for (JsonElement line : order.getAsJsonArray("report")) {
                html.append("<li>").append(Mall.escape(line.getAsString())).append("</li>");
            }
        }
        html.append("</ul></body></html>");
        return new Reply(200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }
}
