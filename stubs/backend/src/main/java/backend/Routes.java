package backend;

import java.util.HashMap;
import java.util.Map;

/**
 * Where each request goes. The app selects a call by `method` on the APIs and the DS platform, by `serviceno`
 * on the IMS servlets (per servlet path), and by path elsewhere (downloads, pages, OSS, admin).
 */
public class Routes {

    private final Map<String, BackendServer.Handler> handlers = new HashMap<>();

    /** An API or DS call: `method=name`, on whichever base path. */
    public void method(String name, BackendServer.Handler handler) {
        handlers.put("method " + name, handler);
    }

    /** An IMS servlet call: `serviceno=n` posted or sent to that servlet's path. */
    public void serviceNo(String path, int serviceNo, BackendServer.Handler handler) {
        handlers.put("serviceno " + path + " " + serviceNo, handler);
    }

    /** Everything under a path (the longest registered prefix wins). */
    public void path(String prefix, BackendServer.Handler handler) {
        handlers.put("path " + prefix, handler);
    }

    BackendServer.Handler find(Request request) {
        String method = request.param("method");
        if (method != null && handlers.containsKey("method " + method)) {
            return handlers.get("method " + method);
        }
        String serviceNo = request.param("serviceno");
        if (serviceNo != null && handlers.containsKey("serviceno " + request.path + " " + serviceNo.trim())) {
            return handlers.get("serviceno " + request.path + " " + serviceNo.trim());
        }
        for (String prefix = request.path; !prefix.isEmpty(); prefix = prefix.substring(0, prefix.length() - 1)) {
            if (handlers.containsKey("path " + prefix)) {
                return handlers.get("path " + prefix);
            }
        }
        return null;
    }
}
