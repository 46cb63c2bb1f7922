/* Part of the backend stand-in (see Main.java), which stands in for the app's backend server. */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * One request: its path, its JSON body (or the "param" part of a multipart upload) and the
 * uploaded file, if any.
 */
public class Request {

    public final String method;
    public final String path;
    public final JsonObject json;
    public final String fileName;
    public final byte[] file;
    private final Store store;

    private Request(String method, String path, JsonObject json, String fileName, byte[] file,
            Store store) {
        this.method = method;
        this.path = path;
        this.json = json;
        this.fileName = fileName;
        this.file = file;
        this.store = store;
    }

    static Request read(HttpExchange ex, Store store) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        if (type != null && type.startsWith("multipart/form-data")) {
            String boundary = type.substring(type.indexOf("boundary=") + 9);
            return multipart(method, path, body, boundary, store);
        }
        return new Request(method, path, parse(new String(body, StandardCharsets.UTF_8)), null, null,
                store);
    }

    private static JsonObject parse(String text) {
        if (text == null || text.isBlank()) {
            return new JsonObject();
        }
        JsonElement e = JsonParser.parseString(text);
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static Request multipart(String method, String path, byte[] body, String boundary,
            Store store) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        JsonObject json = new JsonObject();
        String fileName = null;
        byte[] file = null;
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 2 <= body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            byte[] part = Arrays.copyOfRange(body, start + 2, next - 2);
            int split = indexOf(part, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
            String headers = new String(part, 0, split, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(part, split + 4, part.length);
            if (headers.contains("filename=\"")) {
                int f = headers.indexOf("filename=\"") + 10;
                fileName = headers.substring(f, headers.indexOf('"', f));
                file = content;
            } else if (headers.contains("name=\"param\"")) {
                json = parse(new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
        return new Request(method, path, json, fileName, file, store);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** A string field, or null when absent or JSON null. */
    public String str(String key) {
        JsonElement e = json.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** An int field, or the default when absent, null or not a number. */
    public int integer(String key, int def) {
        JsonElement e = json.get(key);
        try {
            return e == null || e.isJsonNull() ? def : e.getAsInt();
        } catch (RuntimeException ex) {
            return def;
        }
    }

    /** The user named by userId (or id) whose secrettoken matches, or null. */
    public Store.User user() {
        int id = integer("userId", integer("id", -1));
        return store.authenticate(id, str("secrettoken"));
    }

    String logBody() {
        JsonObject copy = json.deepCopy();
        for (String key : new String[] { "password", "newpassword", "secrettoken" }) {
            if (copy.has(key)) {
                copy.addProperty(key, "***");
            }
        }
        String s = copy.toString() + (fileName == null ? "" : " +file " + fileName + " (" + file.length + " B)");
        return s.length() > 200 ? s.substring(0, 200) + "..." : s;
    }
}
