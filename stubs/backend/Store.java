/*
 * Stand-in for the app's server (stubs/backend): the in-memory data, loaded from a JSON file.
 * The file is one object: each array member is a list of records (JSON objects, e.g. "users"),
 * other object members are kept as they are, and the member "files" maps paths to text content
 * that is served at Ip + "/" + path. Changes stay in memory; reload() starts again from the file.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Store {

    private final File file;
    private JsonObject root;
    private Map<String, byte[]> files;

    public Store(File file) {
        this.file = file;
        reload();
    }

    /** Drops all changes and loads the data from the file again. */
    public synchronized void reload() {
        JsonObject loaded;
        Reader in = null;
        try {
            in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8);
            loaded = JsonParser.parseReader(in).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read the data file " + file, e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        Map<String, byte[]> loadedFiles = new HashMap<String, byte[]>();
        JsonElement f = loaded.remove("files");
        if (f != null && f.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : f.getAsJsonObject().entrySet()) {
                loadedFiles.put(e.getKey(), e.getValue().getAsString().getBytes(StandardCharsets.UTF_8));
            }
        }
        root = loaded;
        files = loadedFiles;
    }

    private JsonArray array(String name) {
        JsonElement e = root.get(name);
        if (e == null || !e.isJsonArray()) {
            JsonArray a = new JsonArray();
            root.add(name, a);
            return a;
        }
        return e.getAsJsonArray();
    }

    /** The records of a list, in order (the records themselves: changing one changes the store). */
    public synchronized List<JsonObject> list(String name) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement e : array(name)) {
            out.add(e.getAsJsonObject());
        }
        return out;
    }

    /** The records of a list whose key has the value (compared as text). */
    public synchronized List<JsonObject> where(String name, String key, String value) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject r : list(name)) {
            if (str(r, key).equals(value)) {
                out.add(r);
            }
        }
        return out;
    }

    /** The first record of a list whose key has the value, or null. */
    public synchronized JsonObject find(String name, String key, String value) {
        List<JsonObject> found = where(name, key, value);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The record of a list with that "id", or null. */
    public synchronized JsonObject get(String name, String id) {
        return find(name, "id", id);
    }

    /** Appends a record to a list; gives it the next "id" (one more than the highest) when it has none. */
    public synchronized JsonObject add(String name, JsonObject record) {
        if (!record.has("id")) {
            long max = 0;
            for (JsonObject r : list(name)) {
                try {
                    max = Math.max(max, Long.parseLong(str(r, "id")));
                } catch (NumberFormatException ignored) {
                }
            }
            record.addProperty("id", String.valueOf(max + 1));
        }
        array(name).add(record);
        return record;
    }

    /** Removes a record (the same object) from a list; false when it is not there. */
    public synchronized boolean remove(String name, JsonObject record) {
        JsonArray a = array(name);
        for (int i = 0; i < a.size(); i++) {
            if (a.get(i) == record) {
                a.remove(i);
                return true;
            }
        }
        return false;
    }

    /** A member of the data that is an object (not a list), created empty when missing. */
    public synchronized JsonObject object(String name) {
        JsonElement e = root.get(name);
        if (e == null || !e.isJsonObject()) {
            JsonObject o = new JsonObject();
            root.add(name, o);
            return o;
        }
        return e.getAsJsonObject();
    }

    /** The stored content of a file path (without leading "/"), or null. */
    public synchronized byte[] file(String path) {
        return files.get(path);
    }

    /** Stores a file's content under a path (without leading "/"). */
    public synchronized void putFile(String path, byte[] content) {
        files.put(path, content);
    }

    /** A record's value as text: "" when missing or null. */
    public static String str(JsonObject record, String key) {
        JsonElement e = record.get(key);
        if (e == null || e.isJsonNull()) {
            return "";
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }
}
