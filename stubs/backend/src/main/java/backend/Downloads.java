package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stands in for the maker's download and update service: the app release (IMS serviceno 37), adapter firmware
 * (105), the vehicle list (110), menus and menu increments (104), vehicle programs (124, 111) and the files
 * behind them under /download/. Everything is built from the data folder: app/VERSION/*.apk,
 * firmware/{SDK,APP}/BASE_VERSION/VERSION/FILE, menus/ (version.txt "MASTER&#SECOND", the top of the menu tree,
 * increments/SECOND.json), and per make makes/MAKE/make.json (country, brand, the Vehicle.db rows),
 * makes/MAKE/menu/ (its part of the menu tree), makes/MAKE/DiagnosisProgram/CLIENTPATH/ (a program wherever a
 * folder holds Car_Type_Num.txt "MAKE,VEHICLE_NUMBER,VERSION") and makes/MAKE/route/VERSION/; vinlib/VERSION/.
 * Where folders are named by version the newest one is served. Packages are zipped once into the state folder
 * (packages/), a *.sql file becoming the SQLite *.db the app opens, and encrypted where the app decrypts them
 * (a program's files but its Car_Type_Num.txt and VCICfg.xml).
 */
public class Downloads {

    static final String IMS = "/ims_new/ClientServlet";
    static final String IMS_NEW = "/ims_new/ClientServletNew";
    static Store store;

    public static void register(Routes routes, Store store) {
        Downloads.store = store;
        routes.serviceNo(IMS, 37, Downloads::appRelease);
        routes.serviceNo(IMS_NEW, 105, Downloads::firmware);
        routes.serviceNo(IMS_NEW, 110, Downloads::vehicleList);
        routes.serviceNo(IMS_NEW, 104, Downloads::menus);
        routes.serviceNo(IMS_NEW, 124, Downloads::program);
        routes.serviceNo(IMS_NEW, 111, Downloads::program);
        routes.path("/download/", Downloads::file);
        DsPlatform.register(routes, store);
    }

    /** sn 37: the newest app release when the data holds one. */
    static Object appRelease(Request request) throws Exception {
        File release = newest(data("app"));
        File apk = release == null ? null : firstFile(release, ".apk");
        JsonObject answer = new JsonObject();
        if (apk == null) {
            answer.addProperty("resultcode", "0001");
            return answer;
        }
        answer.addProperty("resultcode", Accounts.OK);
        answer.addProperty("version", release.getName());
        answer.addProperty("path", link("app/" + release.getName() + "/" + apk.getName()));
        answer.addProperty("description", text(new File(release, "description.txt")));
        answer.addProperty("size", apk.length());
        answer.addProperty("isupdate", 1);
        return answer;
    }

    /** sn 105: the newest firmware of each base version, adapter SDK and APP. */
    static Object firmware(Request request) throws Exception {
        JsonObject answer = new JsonObject();
        answer.addProperty("resultcode", Accounts.OK);
        String version = "";
        for (String type : new String[]{"SDK", "APP"}) {
            JsonArray items = new JsonArray();
            for (File base : folders(data("firmware/" + type))) {
                File release = newest(base);
                File bin = release == null ? null : firstFile(release, "");
                if (bin == null) {
                    continue;
                }
                JsonObject item = new JsonObject();
                item.addProperty("url", link("firmware/" + type + "/" + base.getName() + "/" + release.getName() + "/" + bin.getName()));
                item.addProperty("versionnum", release.getName());
                item.addProperty(type.equals("SDK") ? "pcbversionnum" : "minsdkversionnum", base.getName());
                item.addProperty("description", type + " " + release.getName());
                item.addProperty("filesize", bin.length());
                items.add(item);
                version = type.equals("SDK") && compare(release.getName(), version) > 0 ? release.getName() : version;
            }
            answer.add(type.toLowerCase() + "data", items);
        }
        answer.addProperty("version", version);
        return answer;
    }

    /** sn 110: a row per vehicle of the catalogue; the md5 tells the app whether its copy is current. */
    static Object vehicleList(Request request) throws Exception {
        JsonArray rows = vehicleRows();
        String md5 = md5(rows.toString().getBytes(StandardCharsets.UTF_8));
        JsonObject answer = new JsonObject();
        answer.addProperty("resultcode", Accounts.OK);
        answer.addProperty("md5", md5);
        if (!md5.equals(request.param("md5"))) {
            answer.add("content", rows);
        }
        return answer;
    }

    /** The vehicles of every make: its row of make.json with the program's version, package and folder. */
    static JsonArray vehicleRows() throws Exception {
        JsonArray rows = new JsonArray();
        for (File make : folders(data("makes"))) {
            JsonElement catalogue = store.data("makes/" + make.getName() + "/make.json");
            File programs = new File(make, "DiagnosisProgram");
            for (File folder : programFolders(programs)) {
                String[] number = text(new File(folder, "Car_Type_Num.txt")).trim().split(",");
                JsonObject row = null;
                for (JsonElement vehicle : catalogue == null ? new JsonArray() : catalogue.getAsJsonObject().getAsJsonArray("vehicles")) {
                    if (vehicle.getAsJsonObject().get("vehiclenum").getAsString().equals(number[1])) {
                        row = vehicle.getAsJsonObject().deepCopy();
                    }
                }
                if (row == null) {
                    BackendServer.log("no row in make.json of " + make.getName() + " for vehicle " + number[1]);
                    continue;
                }
                File zip = build("program/" + make.getName() + "/" + number[1] + "/" + number[2] + "/" + number[1] + ".zip",
                        Arrays.asList(folder));
                row.addProperty("clientpath", programs.toPath().relativize(folder.toPath()).toString().replace('\\', '/'));
                row.addProperty("maxver", number[2]);
                row.addProperty("versionpath", link(packagePath(zip)));
                row.addProperty("filesize", zip.length());
                row.addProperty("md5", md5(Files.readAllBytes(zip.toPath())));
                rows.add(row);
            }
        }
        return rows;
    }

    private static List<File> programFolders(File folder) {
        List<File> list = new ArrayList<>();
        if (new File(folder, "Car_Type_Num.txt").isFile()) {
            list.add(folder);
        }
        for (File child : folders(folder)) {
            list.addAll(programFolders(child));
        }
        return list;
    }

    /** sn 124 (and 111): where the program of one vehicle number is downloaded from, for a registered customer. */
    static Object program(Request request) throws Exception {
        JsonObject answer = new JsonObject();
        if (!Accounts.knows(store, request.param("customerno"))) {
            BackendServer.log("program refused: no user registered under customer " + request.param("customerno"));
            answer.addProperty("resultcode", Accounts.USER_UNEXIST);
            return answer;
        }
        for (JsonElement element : vehicleRows()) {
            JsonObject row = element.getAsJsonObject();
            if (row.get("vehiclenum").getAsString().equals(request.param("vehiclenum"))) {
                answer.addProperty("resultcode", Accounts.OK);
                answer.add("ciphercode", row.get("ciphercode"));
                answer.add("versionpath", row.get("versionpath"));
                answer.add("versionnum", row.get("maxver"));
                answer.add("clientpath", row.get("clientpath"));
                answer.add("vehiclenum", row.get("vehiclenum"));
                return answer;
            }
        }
        BackendServer.log("no program for vehicle " + request.param("vehiclenum"));
        answer.addProperty("resultcode", "0001");
        return answer;
    }

    /**
     * sn 104: another master version gets the whole menu package (updatestate 1); a lower second version gets
     * the increments after it (0); an app as new as the data gets none (2).
     */
    static Object menus(Request request) throws Exception {
        String[] version = text(data("menus/version.txt")).trim().split("&#");
        int master = Integer.parseInt(version[0]);
        int second = Integer.parseInt(version[1]);
        int appMaster = Integer.parseInt(request.param("masterversion"));
        int appSecond = Integer.parseInt(request.param("secondversion"));
        JsonObject answer = new JsonObject();
        answer.addProperty("resultcode", Accounts.OK);
        answer.addProperty("masterversion", master);
        answer.addProperty("secondversion", second);
        if (appMaster != master) {
            answer.addProperty("updatestate", 1);
            List<File> trees = new ArrayList<>(Arrays.asList(data("menus")));
            for (File make : folders(data("makes"))) {
                trees.add(new File(make, "menu"));
            }
            answer.addProperty("url", link(packagePath(build("menus/menu_" + master + "_" + second + ".zip", trees))));
        } else if (appSecond < second) {
            JsonArray increments = new JsonArray();
            for (int n = appSecond + 1; n <= second; n++) {
                JsonElement increment = store.data("menus/increments/" + n + ".json");
                if (increment != null) {
                    increments.addAll(increment.getAsJsonArray());
                }
            }
            answer.addProperty("updatestate", 0);
            answer.add("menu", increments);
        } else {
            answer.addProperty("updatestate", 2);
        }
        return answer;
    }

    /** A file under /download/: a built package from the state folder, an app or firmware file, a menu icon. */
    static Object file(Request request) throws IOException {
        String path = request.path.substring("/download/".length());
        File file = new File(store.stateDir, "packages/" + path);
        if (path.startsWith("app/") || path.startsWith("firmware/")) {
            file = new File(store.dataDir, path);
        } else if (path.startsWith("functionImg/")) {
            file = new File(data("menus"), path.substring("functionImg/".length()));
            for (File make : folders(data("makes"))) {
                File icon = new File(make, "menu/" + path.substring("functionImg/".length()));
                file = icon.isFile() ? icon : file;
            }
        }
        if (path.contains("..") || !file.isFile()) {
            BackendServer.log("no download " + path);
            return new Reply(404, "text/plain", new byte[0]);
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        String range = request.header("RANGE");
        long from = range == null ? 0 : Long.parseLong(range.replaceAll("[^0-9-]", "").split("-")[0]);
        if (from >= bytes.length && from > 0) {
            return new Reply(416, "application/octet-stream", new byte[0]);
        }
        Reply reply = new Reply(from > 0 ? 206 : 200, "application/octet-stream", Arrays.copyOfRange(bytes, (int) from, bytes.length));
        if (from > 0) {
            reply.headers.put("Content-Range", "bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length);
        }
        return reply;
    }

    /**
     * The zip of folders laid over each other, built into state/packages/NAME unless one newer than every source
     * file is there. A Menu.xml or StrTable.txt found in several folders is merged: the menus of each under one
     * root, the lines of each.
     */
    static synchronized File build(String name, List<File> folders) throws Exception {
        File zip = new File(store.stateDir, "packages/" + name);
        long newest = 0;
        for (File folder : folders) {
            newest = Math.max(newest, lastModified(folder));
        }
        if (zip.isFile() && zip.lastModified() >= newest) {
            return zip;
        }
        Map<String, byte[]> entries = new TreeMap<>();
        for (File folder : folders) {
            addFolder(entries, folder, "");
        }
        for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
            // a program's menus, tables and library are read decrypted, its version file and VCICfg.xml plain
            if (name.startsWith("program/") && entry.getKey().matches(".*\\.(xml|txt)") && !entry.getKey().matches("(.*/)?(Car_Type_Num\\.txt|VCICfg\\.xml)")) {
                entry.setValue(programCipher(entry.getValue()));
            }
        }
        zip.getParentFile().mkdirs();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
                out.putNextEntry(new ZipEntry(entry.getKey()));
                out.write(entry.getValue());
            }
        }
        Files.write(zip.toPath(), bytes.toByteArray());
        BackendServer.log("built " + zip);
        return zip;
    }

    /** As build, then encrypted as the app's resource cipher expects (password and salt from the caller). */
    static synchronized File buildEncrypted(String name, File folder, String password, String salt) throws Exception {
        File plain = build(name + ".plain", Arrays.asList(folder));
        File encrypted = new File(store.stateDir, "packages/" + name);
        if (!encrypted.isFile() || encrypted.lastModified() < plain.lastModified()) {
            Files.write(encrypted.toPath(), cipher(Cipher.ENCRYPT_MODE, Files.readAllBytes(plain.toPath()), password, salt, "IV_PLACEHOLDER16"));
        }
        return encrypted;
    }

    private static void addFolder(Map<String, byte[]> entries, File folder, String prefix) throws Exception {
        for (File file : sorted(folder)) {
            String name = prefix + file.getName();
            if (name.equals("version.txt") || name.equals("increments")) {
                continue;
            }
            if (file.isDirectory()) {
                addFolder(entries, file, name + "/");
            } else if (name.endsWith(".sql")) {
                entries.put(name.replaceAll("\\.sql$", ".db"), sqlite(file));
            } else {
                byte[] bytes = Files.readAllBytes(file.toPath());
                byte[] before = entries.get(name);
                if (before != null && file.getName().equals("Menu.xml")) {
                    String menus = new String(before, StandardCharsets.UTF_8);
                    String more = new String(bytes, StandardCharsets.UTF_8);
                    more = more.substring(more.indexOf("<root>") + 6, more.lastIndexOf("</root>"));
                    bytes = (menus.substring(0, menus.lastIndexOf("</root>")) + more + "</root>\n").getBytes(StandardCharsets.UTF_8);
                } else if (before != null && file.getName().equals("StrTable.txt")) {
                    bytes = (new String(before, StandardCharsets.UTF_8).trim() + "\r\n" + new String(bytes, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                }
                entries.put(name, bytes);
            }
        }
    }

    /** AES/CBC/PKCS5 with the app's placeholder key and IV (AppConfig.aesKey, aesIv), as it decrypts program files. */
    static byte[] programCipher(byte[] data) throws Exception {
        byte[] key = "1234567890123456".getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
        return cipher.doFinal(data);
    }

    /** The SQLite database that a script of the data folder makes. */
    static byte[] sqlite(File script) throws Exception {
        File db = File.createTempFile("backend", ".db");
        db.delete();
        try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + db.getPath());
             Statement statement = connection.createStatement()) {
            statement.executeUpdate(text(script));
        }
        byte[] bytes = Files.readAllBytes(db.toPath());
        db.delete();
        return bytes;
    }

    /** AES/CBC/PKCS5 with a PBKDF2-HmacSHA1 key (20202 iterations, 256 bits) and the first 16 bytes of the IV text. */
    static byte[] cipher(int mode, byte[] data, String password, String salt, String iv) throws Exception {
        PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt.getBytes(StandardCharsets.UTF_8), 20202, 256);
        byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(Arrays.copyOf(iv.getBytes(StandardCharsets.UTF_8), 16)));
        return cipher.doFinal(data);
    }

    static File data(String path) {
        return new File(store.dataDir, path);
    }

    static String link(String path) {
        return BackendServer.base + "/download/" + path;
    }

    static String packagePath(File zip) {
        return new File(store.stateDir, "packages").toPath().relativize(zip.toPath()).toString().replace('\\', '/');
    }

    /** The subfolder whose name is the highest version, or null. */
    static File newest(File folder) {
        return folders(folder).stream().max((a, b) -> compare(a.getName(), b.getName())).orElse(null);
    }

    /**
     * Versions as the app compares them: the letter an app or firmware version begins with dropped (V2.3.9; a
     * route or VIN library version, 1.0, has none), then numbers between the dots.
     */
    static int compare(String a, String b) {
        if (a.isEmpty() || b.isEmpty()) {
            return a.length() - b.length();
        }
        String[] x = a.replaceFirst("^\\D", "").split("\\.");
        String[] y = b.replaceFirst("^\\D", "").split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            if (i >= x.length || i >= y.length) {
                return x.length - y.length;
            }
            int order = x[i].matches("\\d+") && y[i].matches("\\d+")
                    ? Long.compare(Long.parseLong(x[i]), Long.parseLong(y[i])) : x[i].compareTo(y[i]);
            if (order != 0) {
                return order;
            }
        }
        return 0;
    }

    static List<File> folders(File folder) {
        List<File> list = new ArrayList<>();
        for (File file : sorted(folder)) {
            if (file.isDirectory()) {
                list.add(file);
            }
        }
        return list;
    }

    private static List<File> sorted(File folder) {
        File[] files = folder.listFiles();
        List<File> list = files == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(files));
        list.sort(Comparator.comparing(File::getName));
        return list;
    }

    private static File firstFile(File folder, String suffix) {
        for (File file : sorted(folder)) {
            if (file.isFile() && file.getName().endsWith(suffix) && !file.getName().equals("description.txt")) {
                return file;
            }
        }
        return null;
    }

    private static long lastModified(File file) {
        long time = file.lastModified();
        File[] files = file.listFiles();
        for (File child : files == null ? new File[0] : files) {
            time = Math.max(time, lastModified(child));
        }
        return time;
    }

    static String text(File file) throws IOException {
        return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
    }

    static String md5(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
