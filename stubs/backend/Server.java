/*
 * Stand-in for the app's server (stubs/backend): a small working HTTP server on 127.0.0.1 that
 * answers the app's API calls from an in-memory store loaded from a JSON data file.
 *
 * A request (GET or POST; parameters in the query, a form body or a multipart body) with a
 * "service" parameter is an API call, answered as
 *   {"ret":200,"data":{"code":"0","msg":"...","info":...},"msg":""}
 * (with any members a service adds beside info, see Call.put) or, when refused, with a code
 * other than "0" and the message. Any other GET path is a file path from the data: a stored
 * file's content, or for an image path a solid-colour PNG made from the path.
 *
 * Use in tests: Server s = Server.start(0, "stubs/backend/sample-data.json");
 * System.setProperty("hongcheng.server", s.baseUrl()); ... s.reset(); ... s.stop();
 * From the command line: backend.Server [port (8080)] [data file (stubs/backend/sample-data.json)].
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class Server {

    /** Adds every area's services. A new area adds one line here. */
    static void registerAll(Services services) {
        UserServices.register(services);
        CompanyServices.register(services);
        OrderServices.register(services);
        AddressServices.register(services);
        BookServices.register(services);
        CommentServices.register(services);
        GiftServices.register(services);
        EbookServices.register(services);
        CollectServices.register(services);
        VideoServices.register(services);
        VideoCartServices.register(services);
        ClassServices.register(services);
        QuestionBankServices.register(services);
        QuestionServices.register(services);
        PaperServices.register(services);
        TestServices.register(services);
        HomeServices.register(services);
        NewsServices.register(services);
        SearchServices.register(services);
        FreepaperServices.register(services);
        MessageServices.register(services);
        LocationServices.register(services);
        CreditServices.register(services);
        InviteServices.register(services);
        GloryServices.register(services);
        CampusServices.register(services);
        SpecialServices.register(services);
        ErrorServices.register(services);
        RecordServices.register(services);
        StudyServices.register(services);
    }

    private final Store store;
    private final Services services = new Services();
    private final HttpServer http;
    private final ExecutorService pool;
    private final Gson gson = new Gson();
    private final AtomicInteger inFlight = new AtomicInteger();
    private volatile long lastRequest;

    /** Loads the data file and starts serving on 127.0.0.1 at the port (0: a free port). */
    public Server(int port, String dataFile) throws IOException {
        store = new Store(new File(dataFile));
        registerAll(services);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        pool = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "backend-server");
                t.setDaemon(true);
                return t;
            }
        });
        http.setExecutor(pool);
        http.start();
    }

    public static Server start(int port, String dataFile) throws IOException {
        return new Server(port, dataFile);
    }

    /** The port the server listens on. */
    public int port() {
        return http.getAddress().getPort();
    }

    /** The base address for the app's "hongcheng.server" property, e.g. http://127.0.0.1:8080. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public Store store() {
        return store;
    }

    /** Drops all changes: the store starts again from the data file. */
    /**
     * Reloads the store from the file, once no request has come for a short while, so that the
     * replies to earlier calls still on their way don't land in the reloaded data.
     */
    public void reset() {
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end
                && (inFlight.get() > 0 || System.currentTimeMillis() - lastRequest < 300)) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        store.reload();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String data = args.length > 1 ? args[1] : "stubs/backend/sample-data.json";
        Server server = new Server(port, data);
        System.out.println("Server stand-in at " + server.baseUrl() + " with the data of " + data);
        while (true) {
            Thread.sleep(Long.MAX_VALUE);
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        inFlight.incrementAndGet();
        lastRequest = System.currentTimeMillis();
        try {
            String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            Map<String, String> params = new LinkedHashMap<String, String>();
            Map<String, Call.Upload> files = new LinkedHashMap<String, Call.Upload>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            if (!method.equals("GET") && !method.equals("HEAD")) {
                byte[] body = readAll(ex.getRequestBody());
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
                    parseMultipart(body, type, params, files);
                } else {
                    parseForm(new String(body, StandardCharsets.UTF_8), params);
                }
            }
            if (params.containsKey("service") || !(method.equals("GET") || method.equals("HEAD"))) {
                String host = ex.getRequestHeaders().getFirst("Host");
                String base = host != null ? "http://" + host : baseUrl();
                send(ex, 200, "application/json; charset=utf-8",
                        answer(new Call(params, files, store, base)).getBytes(StandardCharsets.UTF_8));
            } else {
                serveFile(ex);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
            lastRequest = System.currentTimeMillis();
            inFlight.decrementAndGet();
        }
    }

    /** The reply to an API call. Calls are answered one at a time. */
    private String answer(Call call) {
        JsonObject data = new JsonObject();
        Service service = services.find(call.service());
        try {
            if (!call.has("service")) {
                throw new Refused("缺少参数: service");
            }
            if (service == null) {
                throw new Refused("未知的服务: " + call.service());
            }
            Object info;
            synchronized (store) {
                info = service.handle(call);
            }
            data.addProperty("code", "0");
            data.addProperty("msg", call.msg());
            if (info != null) {
                data.add("info", gson.toJsonTree(info));
            }
            for (Map.Entry<String, String> e : call.extras().entrySet()) {
                data.addProperty(e.getKey(), e.getValue());
            }
        } catch (Refused r) {
            data.addProperty("code", r.getCode());
            data.addProperty("msg", r.getMessage());
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("ret", 200);
        reply.add("data", data);
        reply.addProperty("msg", "");
        return gson.toJson(reply);
    }

    private void serveFile(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        byte[] content = store.file(path);
        String lower = path.toLowerCase(Locale.ROOT);
        if (content != null) {
            send(ex, 200, contentType(lower), content);
        } else if (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg")
                || lower.endsWith(".gif") || lower.endsWith(".bmp") || lower.endsWith(".webp")) {
            send(ex, 200, "image/png", solidPng(path, 64, 64));
        } else {
            send(ex, 404, "text/plain; charset=utf-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String contentType(String path) {
        if (path.endsWith(".html") || path.endsWith(".htm")) {
            return "text/html; charset=utf-8";
        } else if (path.endsWith(".json")) {
            return "application/json; charset=utf-8";
        } else if (path.endsWith(".txt")) {
            return "text/plain; charset=utf-8";
        } else if (path.endsWith(".apk")) {
            return "application/vnd.android.package-archive";
        } else if (path.endsWith(".mp3")) {
            return "audio/mpeg";
        } else if (path.endsWith(".mp4")) {
            return "video/mp4";
        }
        return "application/octet-stream";
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equalsIgnoreCase("HEAD");
        ex.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Adds the pairs of a URL-encoded query or form body (later values replace earlier ones). */
    private static void parseForm(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(decode(key), decode(value));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException e) {
            return s;
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Splits a multipart/form-data body into text fields and files. */
    private static void parseMultipart(byte[] body, String type, Map<String, String> params,
                                       Map<String, Call.Upload> files) {
        int b = type.toLowerCase(Locale.ROOT).indexOf("boundary=");
        if (b < 0) {
            return;
        }
        String boundary = type.substring(b + 9).split(";")[0].trim();
        if (boundary.startsWith("\"") && boundary.endsWith("\"") && boundary.length() > 1) {
            boundary = boundary.substring(1, boundary.length() - 1);
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int end = next - 2; // CRLF before the next delimiter
            int headersEnd = indexOf(body, headEnd, start);
            if (headersEnd >= 0 && headersEnd < end) {
                String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
                byte[] content = new byte[Math.max(0, end - (headersEnd + 4))];
                System.arraycopy(body, headersEnd + 4, content, 0, content.length);
                String name = null;
                String filename = null;
                String partType = null;
                for (String line : headers.split("\r\n")) {
                    String lowerLine = line.toLowerCase(Locale.ROOT);
                    if (lowerLine.startsWith("content-disposition:")) {
                        name = headerParam(line, "name");
                        filename = headerParam(line, "filename");
                    } else if (lowerLine.startsWith("content-type:")) {
                        partType = line.substring(13).trim();
                    }
                }
                if (name != null) {
                    if (filename != null) {
                        files.put(name, new Call.Upload(filename, partType, content));
                    } else {
                        params.put(name, new String(content, StandardCharsets.UTF_8));
                    }
                }
            }
            at = next;
        }
    }

    private static String headerParam(String line, String key) {
        for (String part : line.split(";")) {
            String p = part.trim();
            if (p.startsWith(key + "=")) {
                String v = p.substring(key.length() + 1);
                if (v.startsWith("\"") && v.endsWith("\"") && v.length() > 1) {
                    v = v.substring(1, v.length() - 1);
                }
                return v;
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** A PNG of one colour, taken from the hash of the seed. */
    static byte[] solidPng(String seed, int width, int height) throws IOException {
        int hash = seed.hashCode();
        byte r = (byte) (hash >> 16), g = (byte) (hash >> 8), bl = (byte) hash;
        byte[] raw = new byte[height * (1 + 3 * width)];
        int i = 0;
        for (int y = 0; y < height; y++) {
            raw[i++] = 0; // filter: none
            for (int x = 0; x < width; x++) {
                raw[i++] = r;
                raw[i++] = g;
                raw[i++] = bl;
            }
        }
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        DeflaterOutputStream z = new DeflaterOutputStream(idat);
        z.write(raw);
        z.close();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        writeInt(ihdr, width);
        writeInt(ihdr, height);
        ihdr.write(new byte[]{8, 2, 0, 0, 0}); // 8-bit RGB
        chunk(png, "IHDR", ihdr.toByteArray());
        chunk(png, "IDAT", idat.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        writeInt(out, data.length);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }
}
