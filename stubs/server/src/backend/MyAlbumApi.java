/* Part of the backend stand-in (see Main.java), which stands in for the app's backend server. */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * My albums: a new album's id, the album itself, its photos (uploaded files whose names are then
 * recorded), renaming, category, public or private, deleting; and the user's albums grouped by
 * the day they were made. Albums and photos live in the shared Store, so public albums also show
 * in the platform album list. The categories come from data/myalbum_labels.json.
 */
public class MyAlbumApi {

	static void register(Router r) {
		Store store = r.store;
		// album ids handed out by cloudalbum/key and not saved yet -> the user they went to
		Map<Integer, Integer> keys = new HashMap<>();
		// uploaded file names -> the user who uploaded them
		Map<String, Integer> uploads = new HashMap<>();

		r.on("/website/cloudalbum/key", req -> {
			Store.User u = req.user();
			if (u == null) {
				return Json.fail("请先登录");
			}
			int id = store.nextId();
			synchronized (store) {
				keys.put(id, u.id);
			}
			return Json.ok("cloudalbumId", id);
		});

		r.on("/website/cloudalbum/save", req -> {
			Store.User u = req.user();
			if (u == null) {
				return Json.fail("请先登录");
			}
			int id = req.integer("cloudalbumId", -1);
			String name = req.str("name");
			List<Integer> labels = ints(req, "lable");
			int role = req.integer("role", 1);
			if (name == null || name.isBlank()) {
				return Json.fail("相册名称不能为空");
			}
			if (labels.isEmpty() || !labelNames(store).keySet().containsAll(labels)) {
				return Json.fail("请选择相册分类");
			}
			if (role != 1 && role != 2) {
				return Json.fail("公开状态错误");
			}
			synchronized (store) {
				Integer owner = keys.get(id);
				if (owner == null || owner != u.id || store.albums.containsKey(id)) {
					return Json.fail("相册编号无效");
				}
				keys.remove(id);
				Store.Album a = new Store.Album(id, u.id);
				a.name = name.trim();
				a.role = role;
				a.labels.addAll(labels);
				a.createTime = Store.now();
				store.albums.put(id, a);
			}
			return Json.ok("cloudalbumId", id);
		});

		r.on("/website/cloudalbum/upload", req -> {
			Store.User u = req.user();
			if (u == null) {
				return Json.fail("请先登录");
			}
			if (req.file == null || req.file.length == 0) {
				return Json.fail("没有收到图片");
			}
			synchronized (store) {
				if (owned(store, u, req.integer("cloudalbumId", -1)) == null) {
					return Json.fail("相册不存在");
				}
			}
			String name = store.saveUpload(req.fileName, req.file);
			synchronized (store) {
				uploads.put(name, u.id);
			}
			return Json.ok("path", name);
		});

		// path is one file name or "a|b|c|"; empty parts (failed uploads) are skipped
		r.on("/website/cloudalbumimage/save", req -> {
			Store.User u = req.user();
			if (u == null) {
				return Json.fail("请先登录");
			}
			String path = req.str("path");
			synchronized (store) {
				Store.Album a = owned(store, u, req.integer("cloudalbumId", -1));
				if (a == null) {
					return Json.fail("相册不存在");
				}
				List<String> names = new ArrayList<>();
				for (String p : (path == null ? "" : path).split("\\|")) {
					p = p.trim();
					if (p.isEmpty()) {
						continue;
					}
					Integer by = uploads.get(p);
					if (by == null || by != u.id) {
						return Json.fail("图片不存在");
					}
					names.add(p);
				}
				if (names.isEmpty()) {
					return Json.fail("没有可保存的图片");
				}
				for (String p : names) {
					a.photos.add(new Store.Photo(store.nextId(), a.id, p));
				}
				if (a.cover == null || a.cover.isEmpty()) {
					a.cover = a.photos.get(0).image;
				}
				return Json.ok("count", names.size());
			}
		});

		r.on("/website/cloudalbumimage/list", req -> {
			Store.User u = req.user();
			synchronized (store) {
				Store.Album a = store.albums.get(req.integer("cloudalbumId", -1));
				if (a == null || a.role == 2 && (u == null || u.id != a.ownerId)) {
					return Json.fail("相册不存在");
				}
				List<Object> records = new ArrayList<>();
				for (Store.Photo p : a.photos) {
					records.add(Json.map("id", p.id, "cloudalbumId", a.id, "image", p.image));
				}
				return Json.ok("records", records);
			}
		});

		r.on("/website/cloudalbum/deleteimages", req -> {
			Store.User u = req.user();
			if (u == null) {
				return Json.fail("请先登录");
			}
			List<Integer> ids = ints(req, "imageIds");
			synchronized (store) {
				List<Store.Photo> gone = new ArrayList<>();
				for (int id : ids) {
					Store.Photo p = store.photo(id);
					if (p == null || owned(store, u, p.albumId) == null) {
						return Json.fail("图片不存在");
					}
					gone.add(p);
				}
				for (Store.Photo p : gone) {
					Store.Album a = store.albums.get(p.albumId);
					a.photos.remove(p);
					if (p.image.equals(a.cover)) {
						a.cover = a.photos.isEmpty() ? "" : a.photos.get(0).image;
					}
					dropReactions(store, p.albumId, p.id);
				}
				return Json.ok("count", gone.size());
			}
		});

		r.on("/website/modifycloudalbum/label", req -> {
			Store.User u = req.user();
			if (u == null) {
				return Json.fail("请先登录");
			}
			String name = req.str("name");
			List<Integer> labels = ints(req, "lable");
			if (name == null || name.isBlank()) {
				return Json.fail("相册名称不能为空");
			}
			if (labels.isEmpty() || !labelNames(store).keySet().containsAll(labels)) {
				return Json.fail("请选择相册分类");
			}
			synchronized (store) {
				Store.Album a = owned(store, u, req.integer("cloudalbumId", -1));
				if (a == null) {
					return Json.fail("相册不存在");
				}
				a.name = name.trim();
				a.labels.clear();
				a.labels.addAll(labels);
				return Json.ok();
			}
		});

		r.on("/website/modifycloudalbum/role", req -> {
			Store.User u = req.user();
			if (u == null) {
				return Json.fail("请先登录");
			}
			int role = req.integer("role", -1);
			if (role != 1 && role != 2) {
				return Json.fail("公开状态错误");
			}
			synchronized (store) {
				Store.Album a = owned(store, u, req.integer("cloudalbumId", -1));
				if (a == null) {
					return Json.fail("相册不存在");
				}
				a.role = role;
				return Json.ok();
			}
		});

		r.on("/website/cloudalbum/delete", req -> {
			Store.User u = req.user();
			if (u == null) {
				return Json.fail("请先登录");
			}
			List<Integer> ids = ints(req, "cloudalbumIds");
			synchronized (store) {
				for (int id : ids) {
					if (owned(store, u, id) == null) {
						return Json.fail("相册不存在");
					}
				}
				if (ids.isEmpty()) {
					return Json.fail("相册不存在");
				}
				for (int id : ids) {
					store.albums.remove(id);
					dropReactions(store, id, -1);
				}
				return Json.ok();
			}
		});

		// The user's albums, newest first, grouped by the day they were made:
		// time is "<day>|yyyy-MM|dd", count the number of albums that day.
		r.on("/website/cloudalbum/order", req -> {
			Store.User u = req.user();
			if (u == null) {
				return Json.fail("请先登录");
			}
			Map<Integer, String> names = labelNames(store);
			synchronized (store) {
				List<Store.Album> mine = new ArrayList<>();
				for (Store.Album a : store.albums.values()) {
					if (a.ownerId == u.id) {
						mine.add(a);
					}
				}
				mine.sort(Comparator.comparing((Store.Album a) -> a.createTime)
						.thenComparingInt(a -> a.id).reversed());
				Map<String, List<Object>> days = new LinkedHashMap<>();
				for (Store.Album a : mine) {
					int likes = 0;
					for (Store.Reaction l : store.likes) {
						if (l.albumId == a.id) {
							likes++;
						}
					}
					List<Object> labels = new ArrayList<>();
					for (int id : a.labels) {
						labels.add(Json.map("id", id, "lablename", names.getOrDefault(id, "")));
					}
					days.computeIfAbsent(a.createTime.substring(0, 10), d -> new ArrayList<>())
							.add(Json.map("cloudalbumId", a.id, "agreenum", likes,
									"imagenum", a.photos.size(), "isrecommend", 0, "role", a.role,
									"cover", a.cover == null ? "" : a.cover, "name", a.name,
									"label", labels));
				}
				List<Object> records = new ArrayList<>();
				for (Map.Entry<String, List<Object>> d : days.entrySet()) {
					String day = d.getKey();
					records.add(Json.map("count", d.getValue().size(),
							"time", day + "|" + day.substring(0, 7) + "|" + day.substring(8, 10),
							"cloudAlbumList", d.getValue()));
				}
				return Json.ok("records", records);
			}
		});
	}

	/** The user's album with this id, or null. Lock the store to call it. */
	private static Store.Album owned(Store store, Store.User u, int id) {
		Store.Album a = store.albums.get(id);
		return a != null && a.ownerId == u.id ? a : null;
	}

	/** Removes the comments and likes on a photo (or, with imageId -1, on a whole album). */
	private static void dropReactions(Store store, int albumId, int imageId) {
		for (List<Store.Reaction> list : List.of(store.comments, store.likes)) {
			for (Iterator<Store.Reaction> it = list.iterator(); it.hasNext();) {
				Store.Reaction x = it.next();
				if (x.albumId == albumId && (imageId == -1 || x.imageId == imageId)) {
					it.remove();
				}
			}
		}
	}

	/** A list of ints sent as a JSON array (or as a string holding one). */
	private static List<Integer> ints(Request req, String key) {
		List<Integer> out = new ArrayList<>();
		JsonElement e = req.json.get(key);
		if (e != null && e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
			e = JsonParser.parseString(e.getAsString());
		}
		if (e != null && e.isJsonArray()) {
			for (JsonElement x : (JsonArray) e) {
				out.add(x.getAsInt());
			}
		}
		return out;
	}

	/** The album categories, id -> name. */
	private static Map<Integer, String> labelNames(Store store) throws java.io.IOException {
		Map<Integer, String> names = new LinkedHashMap<>();
		for (JsonElement e : store.data("myalbum_labels.json").getAsJsonArray()) {
			names.put(e.getAsJsonObject().get("id").getAsInt(),
					e.getAsJsonObject().get("lablename").getAsString());
		}
		return names;
	}
}
