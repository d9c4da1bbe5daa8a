package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * The server's state: one JSON document per collection in the state folder (users, adapters, orders, ...),
 * written back on every change so that what a user did is there on the next start; files (uploads) beside them.
 * The data folder holds what the tester ships (adapter list, catalogue of makes, news ...), read as it is.
 */
public class Store {

    public final File stateDir;
    public final File dataDir;
    private final Map<String, JsonObject> documents = new HashMap<>();

    Store(File stateDir, File dataDir) {
        this.stateDir = stateDir;
        this.dataDir = dataDir;
        stateDir.mkdirs();
    }

    /** The collection `name` (state/name.json), created empty when absent. Callers synchronize on the store. */
    public synchronized JsonObject get(String name) {
        return documents.computeIfAbsent(name, n -> {
            File file = new File(stateDir, n + ".json");
            return file.isFile() ? read(file).getAsJsonObject() : new JsonObject();
        });
    }

    /** Writes the collection `name` back to the state folder. */
    public synchronized void save(String name) throws IOException {
        Files.write(new File(stateDir, name + ".json").toPath(),
                BackendServer.GSON.toJson(get(name)).getBytes(StandardCharsets.UTF_8));
    }

    /** A file or folder of the state folder (uploads), its parent folders made. */
    public File stateFile(String path) {
        File file = new File(stateDir, path);
        file.getParentFile().mkdirs();
        return file;
    }

    /** A JSON file of the data folder, or null when the tester ships none. */
    public JsonElement data(String path) {
        File file = new File(dataDir, path);
        return file.isFile() ? read(file) : null;
    }

    private static JsonElement read(File file) {
        try {
            return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + file, e);
        }
    }
}
