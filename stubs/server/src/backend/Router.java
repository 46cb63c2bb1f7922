/* Part of the backend stand-in (see Main.java), which stands in for the app's backend server. */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

/** Dispatches a request to the endpoint registered for its path, whatever the host. */
public class Router implements HttpHandler {

    /** An endpoint answers a request with an object that is sent back as JSON. */
    public interface Endpoint {
        Object handle(Request req) throws Exception;
    }

    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    final Store store;
    private final Map<String, Endpoint> exact = new LinkedHashMap<>();
    private final Map<String, Endpoint> prefixes = new LinkedHashMap<>();

    Router(Store store) {
        this.store = store;
    }

    /** Registers a path such as "/website/user/login". */
    public void on(String path, Endpoint endpoint) {
        exact.put(path, endpoint);
    }

    /** Registers every path under a prefix such as "/website/visioncheck/". */
    public void onPrefix(String prefix, Endpoint endpoint) {
        prefixes.put(prefix, endpoint);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.startsWith("/staticmedia/images/")) {
                sendFile(ex, path.substring("/staticmedia/images/".length()));
                return;
            }
            Endpoint endpoint = exact.get(path);
            if (endpoint == null) {
                for (Map.Entry<String, Endpoint> e : prefixes.entrySet()) {
                    if (path.startsWith(e.getKey())) {
                        endpoint = e.getValue();
                        break;
                    }
                }
            }
            if (endpoint == null) {
                System.out.println("404 " + path);
                send(ex, 404, "text/plain", "no such path".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Request req = Request.read(ex, store);
            Object answer = endpoint.handle(req);
            String json = answer instanceof String ? (String) answer : GSON.toJson(answer);
            System.out.println(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host")
                    + path + " " + req.logBody() + " -> " + abbreviate(json));
            send(ex, 200, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void sendFile(HttpExchange ex, String name) throws IOException {
        Path file = store.image(name);
        if (file == null) {
            send(ex, 404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = name.endsWith(".png") ? "image/png"
                : name.endsWith(".apk") ? "application/vnd.android.package-archive" : "image/jpeg";
        send(ex, 200, type, Files.readAllBytes(file));
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static String abbreviate(String s) {
        return s.length() > 300 ? s.substring(0, 300) + "..." : s;
    }
}
