/*
 * Runs an HTTP server on the loopback address whose in-memory state, an Api built by the
 * constructor from the seed.json resource, survives stop() and a later start(). Each request is
 * parsed once into a Req, which holds the bearer token, the query parameters and the body
 * parameters (url-encoded or multipart, with file parts kept apart). handle() then routes by path:
 * a POST to the root goes to api.upload, files/ returns stored bytes, images/ returns a generated
 * one-colour 64x64 PNG, pages/ returns HTML from api.webPage, and any other path goes to api.call,
 * where a null reply becomes a 404 JSON error. Every use of the Api, including lastCode(), holds
 * the api object's lock, so requests and test calls see one consistent state. Any exception is
 * answered with a 500 JSON body, and the exchange is always closed afterwards.
 */
package stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Stand-in for the app's server (the real one cannot be had): a small HTTP server on this machine,
 * with its state in memory, seeded from seed.json. It answers every call of the app's UserApi
 * (see Api), takes the Qiniu SDK's form uploads (multipart token, key, file at "/") and serves the
 * stored files (files/&lt;bucket&gt;/&lt;key&gt;), plain placeholder images (images/&lt;name&gt;.png) and
 * simple web pages (pages/...). Verification codes are printed, and lastCode(phone) returns the
 * last one (for tests).
 * <p>
 * Run on its own: {@code mvn -B -q -pl stubs/server compile exec:java -Dexec.mainClass=stub.server.StubServer}
 * (optional argument: the port, default 18080).
 */
public class StubServer {
    static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    final int port;
    final String baseUrl;
    final Api api;
    private HttpServer http;

    public StubServer(int port) {
        this.port = port;
        this.baseUrl = "http://localhost:" + port + "/";
        try (InputStream in = StubServer.class.getResourceAsStream("seed.json")) {
            api = new Api(this, GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Map.class));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        server.start();
        System.out.println("[stub server] listening on " + server.baseUrl);
    }

    /**
     * Starts listening (again after stop(); the state is kept).
     */
    public synchronized void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    /**
     * The last verification code sent to the phone, or null.
     */
    public String lastCode(String phone) {
        synchronized (api) {
            String[] code = api.codes.get(phone);
            return code == null ? null : code[0];
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            Req req = new Req(ex, path);
            if (path.isEmpty() && "POST".equals(ex.getRequestMethod())) {
                Object reply;
                synchronized (api) {
                    reply = api.upload(req);
                }
                ex.getResponseHeaders().add("X-Reqid", Long.toHexString(System.nanoTime()));
                send(ex, reply instanceof Api.ApiError ? 401 : 200, "application/json; charset=utf-8",
                        GSON.toJson(reply instanceof Api.ApiError ? Api.obj("error", ((Api.ApiError) reply).getMessage()) : reply)
                                .getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("files/")) {
                byte[] data;
                synchronized (api) {
                    data = api.files.get(path.substring("files/".length()));
                }
                send(ex, data == null ? 404 : 200, "application/octet-stream", data == null ? new byte[0] : data);
            } else if (path.startsWith("images/")) {
                send(ex, 200, "image/png", placeholderPng(path));
            } else if (path.startsWith("pages/")) {
                String html;
                synchronized (api) {
                    html = api.webPage(path.substring("pages/".length()), req);
                }
                send(ex, html == null ? 404 : 200, "text/html; charset=utf-8", (html == null ? "" : html).getBytes(StandardCharsets.UTF_8));
            } else {
                Object reply;
                synchronized (api) {
                    reply = api.call(path, req);
                }
                send(ex, reply == null ? 404 : 200, "application/json; charset=utf-8",
                        GSON.toJson(reply == null ? Api.obj("errno", 404, "msg", "no such call: " + path) : reply).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8",
                    GSON.toJson(Api.obj("errno", 500, "msg", String.valueOf(e))).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /**
     * A 64x64 PNG of one colour, picked from the name so that different images look different.
     */
    static byte[] placeholderPng(String name) throws IOException {
        int size = 64;
        int rgb = name.hashCode() & 0x7f7f7f | 0x303030;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < size; y++) {
                z.write(0);
                for (int x = 0; x < size; x++) {
                    z.write(rgb >> 16);
                    z.write(rgb >> 8);
                    z.write(rgb);
                }
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        byte[] header = {0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0};
        chunk(png, "IHDR", header);
        chunk(png, "IDAT", raw.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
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

    /**
     * One request: its parameters (query, form or multipart fields), its multipart files, and the
     * JWT of its Authorization header.
     */
    static final class Req {
        final String path;
        final Map<String, List<String>> params = new LinkedHashMap<>();
        final Map<String, byte[]> files = new LinkedHashMap<>();
        final String token;

        Req(HttpExchange ex, String path) throws IOException {
            this.path = path;
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
            parseForm(ex.getRequestURI().getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] body = readAll(ex.getRequestBody());
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8));
            } else if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
            }
        }

        String param(String name) {
            List<String> values = params.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        List<String> all(String name) {
            List<String> values = params.get(name);
            return values == null ? new ArrayList<String>() : values;
        }

        int intParam(String name, int otherwise) {
            try {
                return Integer.parseInt(param(name));
            } catch (NumberFormatException e) {
                return otherwise;
            }
        }

        private void add(String name, String value) {
            List<String> values = params.get(name);
            if (values == null) {
                params.put(name, values = new ArrayList<>());
            }
            values.add(value);
        }

        private void parseForm(String form) throws IOException {
            if (form == null || form.isEmpty()) {
                return;
            }
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                add(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }

        private void parseMultipart(byte[] body, String boundary) {
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int start = indexOf(body, delimiter, 0);
            while (start >= 0) {
                int headersStart = start + delimiter.length + 2;
                int next = indexOf(body, delimiter, headersStart);
                if (next < 0) {
                    break;
                }
                int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
                String headers = new String(body, headersStart, Math.max(0, headersEnd - headersStart), StandardCharsets.UTF_8);
                int dataStart = headersEnd + 4;
                byte[] data = new byte[Math.max(0, next - 2 - dataStart)];
                System.arraycopy(body, dataStart, data, 0, data.length);
                String name = attribute(headers, "name");
                if (name != null && attribute(headers, "filename") != null) {
                    files.put(name, data);
                } else if (name != null) {
                    add(name, new String(data, StandardCharsets.UTF_8));
                }
                start = next;
            }
        }

        private static String attribute(String headers, String key) {
            int i = headers.indexOf(" " + key + "=\"");
            if (i < 0) {
                i = headers.indexOf(";" + key + "=\"");
            }
            if (i < 0) {
                return null;
            }
            int from = i + key.length() + 3;
            return headers.substring(from, headers.indexOf('"', from));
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

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
