/* Part of the backend stand-in (see Main.java), which stands in for the app's backend server. */
package backend;

import java.util.LinkedHashMap;
import java.util.Map;

/** Builds the replies: every reply has a boolean "success". */
public class Json {

    /** A success reply with the given key-value pairs. */
    public static Map<String, Object> ok(Object... pairs) {
        Map<String, Object> m = map(pairs);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("success", true);
        r.putAll(m);
        return r;
    }

    /** A failure reply with a reason. */
    public static Map<String, Object> fail(String reason) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("success", false);
        r.put("reason", reason);
        return r;
    }

    /** An object of key-value pairs, in order. */
    public static Map<String, Object> map(Object... pairs) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            m.put((String) pairs[i], pairs[i + 1]);
        }
        return m;
    }

    /** A page of a list: start and limit as the app sends them. */
    public static <T> java.util.List<T> page(java.util.List<T> all, int start, int limit) {
        int from = Math.max(0, Math.min(start, all.size()));
        int to = limit <= 0 ? all.size() : Math.min(all.size(), from + limit);
        return new java.util.ArrayList<>(all.subList(from, to));
    }
}
