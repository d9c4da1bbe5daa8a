package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the maker's problem-feedback service (/index.html, serviceno 501 FTP details, 502 log report, 503
 * problem report) and its FTP server: an Apache FtpServer on this machine (port: system property ftp.port, default
 * the HTTP port + 1) whose one account, with a password made at each start, writes under state/ftp; the app names
 * the folders below ftp_root. Reports are kept in the collection `feedback` with the files found in their folder.
 */
public class Feedback {

    static final String OK = "0000";
    static final String USER_ERROR = "0501";
    static final String PARAM_NULL = "0502";
    static final String ROOT = "/var/ftp";

    public static void register(Routes routes, Store store) throws Exception {
        int port = Integer.getInteger("ftp.port", Integer.parseInt(BackendServer.base.substring(BackendServer.base.lastIndexOf(':') + 1)) + 1);
        String password = UUID.randomUUID().toString().replace("-", "");
        File home = new File(store.stateDir, "ftp");
        new File(home, ROOT).mkdirs();
        startFtp(port, password, home);
        routes.serviceNo("/index.html", 501, r -> ftpDetails(store, r, port, password));
        routes.serviceNo("/index.html", 502, r -> report(store, r, "log"));
        routes.serviceNo("/index.html", 503, r -> report(store, r, "problem"));
    }

    private static void startFtp(int port, String password, File home) throws Exception {
        FtpServerFactory server = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(port);
        server.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("feedback");
        user.setPassword(password);
        user.setHomeDirectory(home.getAbsolutePath());
        user.setAuthorities(List.<Authority>of(new WritePermission()));
        server.setUserManager(new PropertiesUserManagerFactory().createUserManager());
        server.getUserManager().save(user);
        server.createServer().start();
        BackendServer.log("feedback FTP on 127.0.0.1:" + port + ", files under " + home);
    }

    private static JsonObject answer(String code) {
        JsonObject answer = new JsonObject();
        answer.addProperty("resultcode", code);
        return answer;
    }

    // a signed-in user's name and password, as the login answered them
    private static boolean known(Store store, Request r) {
        for (Map.Entry<String, JsonElement> e : store.get("users").entrySet()) {
            JsonObject user = e.getValue().getAsJsonObject();
            if (Profiles.text(user, "username").equals(r.param("username"))
                    && Profiles.text(user, "password").equals(r.param("password"))) {
                return true;
            }
        }
        return false;
    }

    private static Object ftpDetails(Store store, Request r, int port, String password) {
        synchronized (store) {
            if (!known(store, r)) {
                return answer(USER_ERROR);
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("ftp_user", "feedback");
        data.addProperty("ftp_pwd", password);
        data.addProperty("ftp_url", "ftp://127.0.0.1:" + port);
        data.addProperty("ftp_root", ROOT);
        JsonObject answer = answer(OK);
        answer.add("data", data);
        return answer;
    }

    /** Keeps a log or problem report with the files that arrived in its folder (filepath). */
    private static Object report(Store store, Request r, String kind) throws Exception {
        synchronized (store) {
            if (!known(store, r)) {
                return answer(USER_ERROR);
            }
            String folder = r.param("filepath");
            if (folder == null || !folder.startsWith(ROOT) || folder.contains("..")) {
                return answer(PARAM_NULL);
            }
            JsonObject report = new JsonObject();
            report.addProperty("kind", kind);
            report.addProperty("time", System.currentTimeMillis());
            r.params.forEach((k, v) -> {
                if (!k.equals("password")) {
                    report.addProperty(k, v);
                }
            });
            JsonArray files = new JsonArray();
            File[] found = new File(store.stateDir, "ftp" + folder).listFiles();
            for (File f : found == null ? new File[0] : found) {
                if (f.isFile() && (!kind.equals("log") || f.getName().equals(r.param("logname")))) {
                    files.add(f.getName());
                }
            }
            if (kind.equals("log") && files.isEmpty()) {
                BackendServer.log("log report without its file: " + folder + "/" + r.param("logname"));
                return answer("0504");
            }
            report.add("files", files);
            store.get("feedback").add(String.valueOf(System.nanoTime()), report);
            store.save("feedback");
            BackendServer.log(kind + " report from " + r.param("username") + ": " + folder + " " + files);
            return answer(OK);
        }
    }
}
