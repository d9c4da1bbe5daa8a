package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for the maker's mall pages, which the app shows in a WebView and which call its JavaScript bridges
 * (Order.ProdutView, Order.OrderList, Order2.FunctionView, Order1.wxPay): the home page
 * /emall-portal/index.html, /ims_new/buyaction!productView (a product), /ims_new/buyaction!buy (records an unpaid
 * order and offers WeChat pay) and /ims_new/buyaction!orderList (the user's orders), written from
 * data/mall.json [{id, name, price, description}]. Orders are kept in the collection `mallOrders` keyed by order
 * number; the server never marks one paid.
 */
public class Mall {

    public static void register(Routes routes, Store store) {
        routes.path("/emall-portal/index.html", r -> home(store, r));
        routes.path("/ims_new/buyaction!productView", r -> product(store, r));
        routes.path("/ims_new/buyaction!buy", r -> buy(store, r));
        routes.path("/ims_new/buyaction!orderList", r -> orders(store, r));
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    private static Reply page(String title, String body) {
        String html = "<html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head><body><h3>"
                + escape(title) + "</h3>" + body + "</body></html>";
        return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject product(Store store, String id) {
        JsonElement products = store.data("mall.json");
        for (JsonElement p : products == null ? new JsonArray() : products.getAsJsonArray()) {
            if (Profiles.text(p.getAsJsonObject(), "id").equals(id)) {
                return p.getAsJsonObject();
            }
        }
        return null;
    }

    private static String query(Request r) {
        return "customerno=" + escape(String.valueOf(r.param("customerno"))) + "&amp;guid=" + escape(String.valueOf(r.param("guid")));
    }

    private static Object home(Store store, Request r) {
        StringBuilder body = new StringBuilder("<p><a href=\"javascript:Order.OrderList()\">我的订单</a></p><ul>");
        JsonElement products = store.data("mall.json");
        for (JsonElement p : products == null ? new JsonArray() : products.getAsJsonArray()) {
            JsonObject product = p.getAsJsonObject();
            String id = escape(Profiles.text(product, "id"));
            body.append("<li><a href=\"javascript:Order.ProdutView('").append(id).append("')\">")
                    .append(escape(Profiles.text(product, "name"))).append("</a> ￥")
                    .append(escape(Profiles.text(product, "price"))).append("</li>");
        }
        return page("商城", body.append("</ul>").toString());
    }

    private static Object product(Store store, Request r) {
        JsonObject product = product(store, String.valueOf(r.param("id")));
        if (product == null) {
            return page("商品不存在", "<p>" + escape(String.valueOf(r.param("id"))) + "</p>");
        }
        return page(Profiles.text(product, "name"), "<p>￥" + escape(Profiles.text(product, "price")) + "</p><p>"
                + escape(Profiles.text(product, "description")) + "</p><p><a href=\"buyaction!buy?" + query(r) + "&amp;id="
                + escape(Profiles.text(product, "id")) + "\">购买</a></p>");
    }

    /** Records an unpaid order of the product for the user, and offers WeChat pay for it. */
    private static Object buy(Store store, Request r) throws Exception {
        JsonObject product = product(store, String.valueOf(r.param("id")));
        String guid = r.param("guid");
        if (product == null || Profiles.user(store, guid) == null) {
            return page("无法下单", "<p>请先登录并选择商品</p>");
        }
        String number = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        synchronized (store) {
            JsonObject order = new JsonObject();
            order.addProperty("guid", guid);
            order.addProperty("productId", Profiles.text(product, "id"));
            order.addProperty("name", Profiles.text(product, "name"));
            order.addProperty("price", Profiles.text(product, "price"));
            order.addProperty("time", System.currentTimeMillis());
            order.addProperty("paid", false);
            store.get("mallOrders").add(number, order);
            store.save("mallOrders");
        }
        JsonObject pay = new JsonObject();
        pay.addProperty("appid", "");
        pay.addProperty("partnerid", "");
        pay.addProperty("prepayid", number);
        pay.addProperty("package", "Sign=WXPay");
        pay.addProperty("noncestr", UUID.randomUUID().toString().replace("-", ""));
        pay.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        pay.addProperty("sign", "");
        return page("订单 " + number, "<p>" + escape(Profiles.text(product, "name")) + " ￥" + escape(Profiles.text(product, "price"))
                + " 未支付</p><p><a href=\"javascript:Order1.wxPay('" + escape(pay.toString()) + "')\">微信支付</a></p>");
    }

    private static Object orders(Store store, Request r) {
        StringBuilder body = new StringBuilder("<ul>");
        synchronized (store) {
            for (java.util.Map.Entry<String, JsonElement> e : store.get("mallOrders").entrySet()) {
                JsonObject order = e.getValue().getAsJsonObject();
                if (Profiles.text(order, "guid").equals(r.param("guid"))) {
                    body.append("<li>").append(escape(e.getKey())).append(" ").append(escape(Profiles.text(order, "name")))
                            .append(" ￥").append(escape(Profiles.text(order, "price")))
                            .append(order.get("paid").getAsBoolean() ? " 已支付" : " 未支付").append("</li>");
                }
            }
        }
        return page("我的订单", body.append("</ul>").toString());
    }
}
