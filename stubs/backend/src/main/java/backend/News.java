package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the maker's home-page message (API method ims.get.page.message: a plain advert stand-in) and honor
 * wall (ClientServletNew serviceno 119), both answered from the data folder the tester edits:
 * data/adverts.json [{characteristic, messageUrl, messageDesc, forwardUrl, customerNum}] (may be absent: no advert;
 * a messageUrl without a scheme names a file under data/files/, served at /files/) and
 * data/honor-wall.json [{realname, content, score, customerno}].
 */
public class News {

    public static void register(Routes routes, Store store) {
        routes.method("ims.get.page.message", r -> advert(store, r));
        routes.serviceNo("/ims_new/ClientServletNew", 119, r -> honorWall(store, r));
        routes.path("/files/", r -> Profiles.file(new java.io.File(store.dataDir, r.path.substring(1))));
    }

    // the entries of a data list meant for this customer number (an entry without one is for all)
    private static List<JsonObject> entries(Store store, String file, String key, String customer) {
        List<JsonObject> entries = new ArrayList<>();
        JsonElement data = store.data(file);
        for (JsonElement e : data == null ? new JsonArray() : data.getAsJsonArray()) {
            String owner = Profiles.text(e.getAsJsonObject(), key);
            if (owner.isEmpty() || owner.equals(customer)) {
                entries.add(e.getAsJsonObject().deepCopy());
            }
        }
        return entries;
    }

    /** The first advert for the customer number sent; none answers 24001. */
    private static Object advert(Store store, Request r) {
        List<JsonObject> adverts = entries(store, "adverts.json", "customerNum", r.param("customerNum"));
        if (adverts.isEmpty()) {
            JsonObject answer = Profiles.answer("24001");
            answer.addProperty("message", "no advert");
            return answer;
        }
        JsonObject advert = adverts.get(0);
        advert.remove("customerNum");
        String picture = Profiles.text(advert, "messageUrl");
        if (!picture.isEmpty() && !picture.contains("://")) {
            advert.addProperty("messageUrl", BackendServer.base + "/files/" + picture);
        }
        JsonObject answer = Profiles.answer(Profiles.OK);
        answer.add("data", advert);
        return answer;
    }

    /** The honor wall of the customer number sent, highest score first. */
    private static Object honorWall(Store store, Request r) {
        List<JsonObject> honors = entries(store, "honor-wall.json", "customerno", r.param("customerno"));
        honors.sort((a, b) -> Integer.compare(b.get("score").getAsInt(), a.get("score").getAsInt()));
        JsonArray data = new JsonArray();
        for (JsonObject honor : honors) {
            honor.remove("customerno");
            data.add(honor);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("resultcode", Accounts.OK);
        answer.add("data", data);
        return answer;
    }
}
