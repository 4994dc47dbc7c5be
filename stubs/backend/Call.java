/*
 * Stand-in for the app's server (stubs/backend): one API call as a service sees it - its
 * parameters (from the query string, a form body or a multipart body), uploaded files, the
 * store, and the server's address as the client reached it.
 */
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Call {

    /** Records per page for lists paged by the "page" parameter. */
    public static final int PAGE_SIZE = 10;

    /** A file sent in a multipart body. */
    public static final class Upload {
        public final String filename;
        public final String contentType;
        public final byte[] content;

        Upload(String filename, String contentType, byte[] content) {
            this.filename = filename;
            this.contentType = contentType;
            this.content = content;
        }
    }

    private final Map<String, String> params;
    private final Map<String, Upload> files;
    private final Store store;
    private final String base;
    private String msg = "成功";
    private final Map<String, String> extras = new LinkedHashMap<String, String>();

    Call(Map<String, String> params, Map<String, Upload> files, Store store, String base) {
        this.params = params;
        this.files = files;
        this.store = store;
        this.base = base;
    }

    /** The service name of the call. */
    public String service() {
        return param("service");
    }

    /** A parameter's value, "" when it was not sent. */
    public String param(String name) {
        String v = params.get(name);
        return v == null ? "" : v;
    }

    /** Whether a non-empty value was sent for the parameter. */
    public boolean has(String name) {
        return param(name).length() > 0;
    }

    /** A parameter that must be sent; refused with the given message when it is missing. */
    public String need(String name, String refusal) throws Refused {
        if (!has(name)) {
            throw new Refused(refusal);
        }
        return param(name);
    }

    /** A parameter read as a number, or the default when missing or not a number. */
    public int intParam(String name, int def) {
        try {
            return Integer.parseInt(param(name).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** A file uploaded under that field name, or null. */
    public Upload file(String name) {
        return files.get(name);
    }

    public Store store() {
        return store;
    }

    /** The server's address as the client reached it, e.g. http://127.0.0.1:8080 (no trailing slash). */
    public String base() {
        return base;
    }

    /** Adds a member beside code, msg and info to the "data" of a successful reply (e.g. Glory.Search's "type"). */
    public void put(String key, String value) {
        extras.put(key, value);
    }

    Map<String, String> extras() {
        return extras;
    }

    /** Sets the "msg" of a successful reply. */
    public void say(String msg) {
        this.msg = msg;
    }

    String msg() {
        return msg;
    }

    /** The page named by the "page" parameter (from 1; missing means 1) of PAGE_SIZE records. */
    public <T> List<T> page(List<T> all) {
        return page(all, PAGE_SIZE);
    }

    /** The page named by the "page" parameter (from 1; missing means 1) of size records. */
    public <T> List<T> page(List<T> all, int size) {
        int page = Math.max(1, intParam("page", 1));
        int from = (page - 1) * size;
        if (from >= all.size()) {
            return Collections.emptyList();
        }
        return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + size)));
    }
}
