/* Part of the backend stand-in (see Main.java), which stands in for the app's backend server. */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Studios: areas and roads of the city, the studio list with its filters and sorts, nearby and
 * recommended studios, a studio's packages (series), and each user's favourite studios.
 * The catalogue (areas, studios, series) comes from data/studios.json; the favourites are kept
 * in memory.
 */
public class StudioApi {

    /** Studios farther than this from the user are not "nearby". */
    static final double NEAR_KM = 10;

    /** The catalogue, read once. */
    static JsonObject catalogue;
    /** Favourite studio ids per user id, the latest first. Lock the map to use it. */
    static final Map<Integer, List<Integer>> favourites = new HashMap<>();

    static void register(Router r) {
        Store store = r.store;
        try {
            catalogue = store.data("studios.json").getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("stubs/server/data/studios.json: " + e, e);
        }
        int city = catalogue.get("city").getAsInt();

        // the districts of a city, each with its roads
        r.on("/website/area/list", req -> {
            if (req.integer("code", 0) != city) {
                return Json.fail("暂不支持该城市");
            }
            return Json.ok("records", catalogue.getAsJsonArray("areas"));
        });

        // code is the city (all studios), a district id (codetype 1) or a road code (codetype 2);
        // type 1 sorts by distance (by stars without a position), 2 by stars, 3 by packages
        r.on("/website/studio/list", req -> {
            int code = req.integer("code", city);
            int codetype = req.integer("codetype", 0);
            int type = req.integer("type", 1);
            Position at = Position.of(req);
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject s : studios()) {
                boolean inArea = s.get("area").getAsInt() == code;
                boolean onRoad = s.get("road").getAsInt() == code;
                if (code == city || (codetype == 1 && inArea) || (codetype == 2 && onRoad)
                        || (codetype != 1 && codetype != 2 && (inArea || onRoad))) {
                    found.add(s);
                }
            }
            Comparator<JsonObject> byStars = Comparator.comparingDouble(s -> -star(s));
            if (type == 2) {
                found.sort(byStars.thenComparingInt(StudioApi::id));
            } else if (type == 3) {
                found.sort(Comparator.<JsonObject>comparingInt(s -> -s.getAsJsonArray("series").size())
                        .thenComparingInt(StudioApi::lowestPrice).thenComparingInt(StudioApi::id));
            } else if (at != null) {
                found.sort(Comparator.<JsonObject>comparingDouble(at::km).thenComparingInt(StudioApi::id));
            } else {
                found.sort(byStars.thenComparingInt(StudioApi::id));
            }
            return page(found, req, at, true);
        });

        // the studios within NEAR_KM of lat/lon, nearest first; without a position, all of them
        r.on("/website/nearstudio/list", req -> {
            Position at = Position.of(req);
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject s : studios()) {
                if (at == null || at.km(s) <= NEAR_KM) {
                    found.add(s);
                }
            }
            if (at != null) {
                found.sort(Comparator.comparingDouble(at::km));
            }
            List<Map<String, Object>> records = new ArrayList<>();
            Store.User u = req.user();
            for (JsonObject s : found) {
                records.add(item(s, at, u, false));
            }
            return Json.ok("totalCount", records.size(), "records", records);
        });

        // studios whose name holds the given name (all for an empty one), nearest first, or
        // with the most stars first when no position is given
        r.on("/website/recommendsite/list", req -> {
            String name = req.str("name") == null ? "" : req.str("name").trim();
            Position at = Position.of(req);
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject s : studios()) {
                if (s.get("company").getAsString().contains(name)) {
                    found.add(s);
                }
            }
            if (at != null) {
                found.sort(Comparator.<JsonObject>comparingDouble(at::km).thenComparingInt(StudioApi::id));
            } else {
                found.sort(Comparator.<JsonObject>comparingDouble(s -> -star(s)).thenComparingInt(StudioApi::id));
            }
            return page(found, req, at, true);
        });

        // one studio's banner images, phone, position, introduction and packages
        r.on("/website/studioSeries/list", req -> {
            JsonObject s = studio(req.integer("id", -1));
            if (s == null) {
                return Json.fail("该影楼不存在");
            }
            List<JsonObject> series = new ArrayList<>();
            for (JsonElement e : s.getAsJsonArray("series")) {
                series.add(e.getAsJsonObject());
            }
            return Json.ok("object", Json.map("images", str(s, "images"), "phone", str(s, "phone"),
                    "lat", str(s, "lat"), "lon", str(s, "lon"), "content", str(s, "content"),
                    "company", str(s, "company"), "serieslist", series));
        });

        r.on("/website/collectsite/save", req -> {
            Store.User u = req.user();
            if (u == null) {
                return Json.fail("请先登录");
            }
            int id = req.integer("id", -1);
            if (studio(id) == null) {
                return Json.fail("该影楼不存在");
            }
            synchronized (favourites) {
                List<Integer> mine = favourites.computeIfAbsent(u.id, k -> new ArrayList<>());
                mine.remove(Integer.valueOf(id));
                mine.add(0, id);
            }
            return Json.ok();
        });

        r.on("/website/collectsite/delete", req -> {
            Store.User u = req.user();
            if (u == null) {
                return Json.fail("请先登录");
            }
            synchronized (favourites) {
                List<Integer> mine = favourites.get(u.id);
                if (mine == null || !mine.remove(Integer.valueOf(req.integer("id", -1)))) {
                    return Json.fail("未收藏该影楼");
                }
            }
            return Json.ok();
        });

        // the user's favourite studios, the latest first
        r.on("/website/collectsite/list", req -> {
            Store.User u = req.user();
            if (u == null) {
                return Json.fail("请先登录");
            }
            List<JsonObject> found = new ArrayList<>();
            synchronized (favourites) {
                for (int id : favourites.getOrDefault(u.id, new ArrayList<>())) {
                    found.add(studio(id));
                }
            }
            return page(found, req, Position.of(req), true);
        });
    }

    /** Whether the user has collected the studio. */
    static boolean collected(Store.User u, int studioId) {
        if (u == null) {
            return false;
        }
        synchronized (favourites) {
            List<Integer> mine = favourites.get(u.id);
            return mine != null && mine.contains(studioId);
        }
    }

    /** A page (start, limit) of the studios with the total count. */
    private static Map<String, Object> page(List<JsonObject> all, Request req, Position at,
            boolean withSeries) {
        Store.User u = req.user();
        List<Map<String, Object>> records = new ArrayList<>();
        for (JsonObject s : Json.page(all, req.integer("start", 0), req.integer("limit", 10))) {
            records.add(item(s, at, u, withSeries));
        }
        return Json.ok("totalCount", all.size(), "records", records);
    }

    /** A studio as a list row (the app's AddressItemData); distance is -1 without a position. */
    private static Map<String, Object> item(JsonObject s, Position at, Store.User u, boolean withSeries) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", id(s));
        m.put("company", str(s, "company"));
        m.put("logo", str(s, "logo"));
        m.put("thumbnail", str(s, "thumbnail"));
        m.put("lat", str(s, "lat"));
        m.put("lon", str(s, "lon"));
        m.put("address", str(s, "address"));
        m.put("star", star(s));
        m.put("distance", at == null ? -1.0 : Math.round(at.km(s) * 100) / 100.0);
        m.put("isCollect", collected(u, id(s)) ? 1 : 0);
        if (withSeries) {
            int n = s.getAsJsonArray("series").size();
            m.put("seriesContent", n == 0 ? "" : n + "个套系，最低" + lowestPrice(s) + "元起");
        }
        return m;
    }

    /** All studios of the catalogue, in the file's order. */
    static List<JsonObject> studios() {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : catalogue.getAsJsonArray("studios")) {
            all.add(e.getAsJsonObject());
        }
        return all;
    }

    /** The studio with this id, or null. */
    static JsonObject studio(int id) {
        for (JsonObject s : studios()) {
            if (id(s) == id) {
                return s;
            }
        }
        return null;
    }

    private static int id(JsonObject s) {
        return s.get("id").getAsInt();
    }

    private static double star(JsonObject s) {
        return s.get("star").getAsDouble();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int lowestPrice(JsonObject s) {
        int min = Integer.MAX_VALUE;
        JsonArray series = s.getAsJsonArray("series");
        for (JsonElement e : series) {
            min = Math.min(min, Integer.parseInt(e.getAsJsonObject().get("price").getAsString()));
        }
        return min;
    }

    /** The user's position from the request's lat and lon, as the app sends them. */
    static class Position {
        final double lat;
        final double lon;

        Position(double lat, double lon) {
            this.lat = lat;
            this.lon = lon;
        }

        /** The position in lat/lon, or null when either is missing or not a number. */
        static Position of(Request req) {
            try {
                return new Position(Double.parseDouble(req.str("lat")), Double.parseDouble(req.str("lon")));
            } catch (RuntimeException e) {
                return null;
            }
        }

        /** Great-circle distance to the studio in km. */
        double km(JsonObject s) {
            double lat2 = Double.parseDouble(s.get("lat").getAsString());
            double lon2 = Double.parseDouble(s.get("lon").getAsString());
            double p1 = Math.toRadians(lat);
            double p2 = Math.toRadians(lat2);
            double dp = p2 - p1;
            double dl = Math.toRadians(lon2 - lon);
            double a = Math.sin(dp / 2) * Math.sin(dp / 2)
                    + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
            return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        }
    }
}
