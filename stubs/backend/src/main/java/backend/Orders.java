package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for the maker's value-added purchase service (ims.valueAdded.getInfo, placeOrder, verifyPayResult). An
 * order is recorded with the title and price (in fen) of its type from the tester's data/products.json
 * (addedType -> {title, price}); the payment request handed to the WeChat or Alipay SDK is built from the order,
 * and the order stays unpaid: no payment service reaches this server. Only the admin request /admin/pay?order=N
 * marks it paid; a paid formal version (addedType 5) lifts its adapter's restriction. State: collection `orders`
 * keyed by order number ({guid, addedType, countryCode, brandCode, functionName, activityId, title, price, payType,
 * vciNum, paid}).
 */
public class Orders {

    // Result codes as the app reads them (see Accounts)
    static final String UNKNOWN_ORDER = "0031";
    static final String UNPAID = "0032";

    public static void register(Routes routes, Store store) {
        routes.method("ims.valueAdded.getInfo", r -> open(store, r));
        routes.method("ims.valueAdded.placeOrder", r -> place(store, r));
        routes.method("ims.valueAdded.verifyPayResult", r -> verify(store, r));
        routes.path("/admin/pay", r -> adminPay(store, r));
    }

    private static JsonObject order(Store store, Request r) {
        JsonElement order = store.get("orders").get(String.valueOf(r.param("orderNumber")));
        return order == null || !Accounts.text(order.getAsJsonObject(), "guid").equals(r.param("guid"))
                ? null : order.getAsJsonObject();
    }

    private static Object open(Store store, Request r) throws Exception {
        synchronized (store) {
            if (Accounts.user(store, r.param("guid")) == null) {
                return Accounts.answer("result", Accounts.API_NO_USER);
            }
            JsonElement products = store.data("products.json");
            JsonElement product = products == null ? null : products.getAsJsonObject().get(String.valueOf(r.param("addedType")));
            if (product == null) {
                BackendServer.log("no product of type " + r.param("addedType") + " in data/products.json");
                return Accounts.answer("result", UNKNOWN_ORDER);
            }
            JsonObject order = new JsonObject();
            for (String key : new String[]{"guid", "addedType", "countryCode", "brandCode", "functionName", "activityId"}) {
                order.addProperty(key, r.param(key));
            }
            order.addProperty("title", Accounts.text(product.getAsJsonObject(), "title"));
            order.addProperty("price", product.getAsJsonObject().get("price").getAsInt());
            order.addProperty("paid", false);
            String number = System.currentTimeMillis() + String.format("%04d", store.get("orders").size() % 10000);
            store.get("orders").add(number, order);
            store.save("orders");
            BackendServer.log("order " + number + ": " + order);
            JsonObject data = new JsonObject();
            data.addProperty("buyTitle", Accounts.text(order, "title"));
            data.addProperty("orderNumber", number);
            data.addProperty("price", order.get("price").getAsInt());
            return Accounts.apiOk("data", data);
        }
    }

    /** payType 0 WeChat, 1 Alipay: the request the app hands to that SDK, which answers unpaid. */
    private static Object place(Store store, Request r) throws Exception {
        synchronized (store) {
            JsonObject order = order(store, r);
            if (order == null) {
                return Accounts.answer("result", UNKNOWN_ORDER);
            }
            String number = r.param("orderNumber"), payType = String.valueOf(r.param("payType"));
            order.addProperty("payType", payType);
            order.addProperty("vciNum", r.param("vciNum"));
            store.save("orders");
            JsonObject data = new JsonObject();
            data.addProperty("payType", "1".equals(payType) ? 1 : 0);
            if ("1".equals(payType)) {
                data.addProperty("aliAppPayRequest", "out_trade_no=" + number + "&total_amount="
                        + order.get("price").getAsInt() / 100.0 + "&subject=" + Accounts.text(order, "title"));
            } else {
                JsonObject wechat = new JsonObject();
                wechat.addProperty("appid", "");
                wechat.addProperty("partnerid", "");
                wechat.addProperty("prepayid", number);
                wechat.addProperty("appPackage", "Sign=WXPay");
                wechat.addProperty("noncestr", UUID.randomUUID().toString().replace("-", ""));
                wechat.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                String fields = number + wechat.get("noncestr").getAsString() + wechat.get("timestamp").getAsString();
                byte[] md5 = MessageDigest.getInstance("MD5").digest(fields.getBytes(StandardCharsets.UTF_8));
                wechat.addProperty("sign", String.format("%032X", new BigInteger(1, md5)));
                data.add("wechatAppPayRequest", wechat);
            }
            return Accounts.apiOk("data", data);
        }
    }

    /** A paid order answers its adapter's authorised vehicles, which the app then keeps for that adapter. */
    private static Object verify(Store store, Request r) {
        synchronized (store) {
            JsonObject order = order(store, r);
            if (order == null) {
                return Accounts.answer("result", UNKNOWN_ORDER);
            }
            String sn = Accounts.text(order, "vciNum");
            if (!order.get("paid").getAsBoolean() || Adapters.listed(store, sn) == null) {
                return Accounts.answer("result", UNPAID);
            }
            JsonObject data = new JsonObject();
            data.addProperty("vciNum", sn);
            data.add("powers", Adapters.state(store, sn).get("vehicles").deepCopy());
            return Accounts.apiOk("data", data);
        }
    }

    /** Admin: /admin/pay?order=N marks the order paid. */
    private static Object adminPay(Store store, Request r) throws Exception {
        synchronized (store) {
            JsonElement found = store.get("orders").get(String.valueOf(r.param("order")));
            if (found == null) {
                return new Reply(404, "text/plain", "no such order".getBytes(StandardCharsets.UTF_8));
            }
            JsonObject order = found.getAsJsonObject();
            order.addProperty("paid", true);
            store.save("orders");
            String sn = Accounts.text(order, "vciNum");
            if ("5".equals(Accounts.text(order, "addedType")) && Adapters.listed(store, sn) != null) {
                Adapters.state(store, sn).addProperty("formal", true);
                store.save("adapters");
            }
            BackendServer.log("admin: order " + r.param("order") + " paid");
            return order;
        }
    }
}
