/* Part of the backend stand-in (see Main.java), which stands in for the app's backend server. */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for the cloud-album part of the app's backend: the platform albums (the catalogue's
 * albums from data/platform_albums.json and the users' public albums) sorted or by label, their
 * photos, likes, reports and comments on photos, and the lists and red-dot checks of who
 * commented on or liked the asking user's photos.
 */
public class CloudAlbumApi {

	/** Label names by id, from the data file. */
	private static final Map<Integer, String> LABELS = new LinkedHashMap<>();
	/** Reports as "userId_imageId" with their text. */
	private static final Map<String, String> REPORTS = new LinkedHashMap<>();

	static void register(Router r) throws Exception {
		Store store = r.store;
		load(store);

		// the public albums: type 3 newest first, 2 most liked and commented, 1 most liked
		r.on("/website/platcloudalbum/list", req -> {
			synchronized (store) {
				List<Store.Album> list = publicAlbums(store, -1);
				list.sort(order(store, req.integer("type", 3)));
				return albumPage(store, list, req);
			}
		});

		// the public albums of one label, newest first
		r.on("/website/labellist/list", req -> {
			synchronized (store) {
				List<Store.Album> list = publicAlbums(store, req.integer("labelid", -1));
				list.sort(order(store, 3));
				return albumPage(store, list, req);
			}
		});

		r.on("/website/albumImage/list", req -> {
			synchronized (store) {
				Store.Album a = store.albums.get(req.integer("albumId", -1));
				Store.User u = req.user();
				if (a == null || (a.role != 1 && (u == null || u.id != a.ownerId))) {
					return Json.fail("相册不存在");
				}
				List<Object> records = new ArrayList<>();
				for (Store.Photo p : a.photos) {
					records.add(Json.map("id", p.id, "albumId", a.id, "albumName", a.name, "image", p.image));
				}
				return Json.ok("totalCount", records.size(), "records", records);
			}
		});

		// a like, once per user and photo
		r.on("/website/imageAgree/save", req -> {
			Store.User u = req.user();
			if (u == null) {
				return Json.fail("请先登录");
			}
			synchronized (store) {
				Store.Photo p = store.photo(req.integer("imageId", -1));
				if (p == null) {
					return Json.fail("图片不存在");
				}
				for (Store.Reaction x : store.likes) {
					if (x.userId == u.id && x.imageId == p.id) {
						return Json.fail("已赞过");
					}
				}
				store.likes.add(reaction(store, u, p, ""));
				return Json.ok();
			}
		});

		// a report, once per user and photo
		r.on("/website/report/save", req -> {
			Store.User u = req.user();
			if (u == null) {
				return Json.fail("请先登录");
			}
			synchronized (store) {
				Store.Photo p = store.photo(req.integer("imageId", -1));
				if (p == null) {
					return Json.fail("图片不存在");
				}
				String key = u.id + "_" + p.id;
				if (REPORTS.containsKey(key)) {
					return Json.fail("您已举报过该图片");
				}
				REPORTS.put(key, String.valueOf(req.str("content")));
				System.out.println("report by " + u.id + " on image " + p.id + ": " + req.str("content"));
				return Json.ok();
			}
		});

		// a photo's comments, newest first
		r.on("/website/imageComment/list", req -> {
			synchronized (store) {
				int imageId = req.integer("imageId", -1);
				List<Store.Reaction> list = new ArrayList<>();
				for (Store.Reaction c : store.comments) {
					if (c.imageId == imageId) {
						list.add(0, c);
					}
				}
				List<Object> records = new ArrayList<>();
				for (Store.Reaction c : Json.page(list, req.integer("start", 0), req.integer("limit", 10))) {
					Store.User by = store.user(c.userId);
					records.add(Json.map("id", c.id, "userId", c.userId, "name", by.name, "icon", by.icon,
							"createTime", c.createTime, "comment", c.content));
				}
				return Json.ok("totalCount", list.size(), "records", records);
			}
		});

		r.on("/website/imageComment/save", req -> {
			Store.User u = req.user();
			String content = req.str("content");
			if (u == null) {
				return Json.fail("请先登录");
			}
			if (content == null || content.isBlank()) {
				return Json.fail("评论内容不能为空");
			}
			synchronized (store) {
				Store.Photo p = store.photo(req.integer("imageId", -1));
				if (p == null) {
					return Json.fail("图片不存在");
				}
				store.comments.add(reaction(store, u, p, content.trim()));
				return Json.ok();
			}
		});

		// comments and likes on the asking user's photos, newest first; listing marks them read
		r.on("/website/usercommend/list", req -> reactionsOnMine(store, store.comments, req));
		r.on("/website/useragree/list", req -> reactionsOnMine(store, store.likes, req));

		// flag 1 when the user has unread comments (likes) on his photos
		r.on("/website/newcomment/check", req -> unread(store, store.comments, req));
		r.on("/website/newagree/check", req -> unread(store, store.likes, req));

	}

	private static void load(Store store) throws Exception {
		JsonObject data = store.data("platform_albums.json").getAsJsonObject();
		for (JsonElement e : data.getAsJsonArray("labels")) {
			JsonObject l = e.getAsJsonObject();
			LABELS.put(l.get("id").getAsInt(), l.get("name").getAsString());
		}
		synchronized (store) {
			for (JsonElement e : data.getAsJsonArray("albums")) {
				JsonObject o = e.getAsJsonObject();
				Store.Album a = new Store.Album(store.nextId(), 0);
				a.name = o.get("name").getAsString();
				a.createTime = o.get("createTime").getAsString();
				for (JsonElement l : o.getAsJsonArray("labels")) {
					a.labels.add(l.getAsInt());
				}
				JsonArray photos = o.getAsJsonArray("photos");
				for (JsonElement p : photos) {
					a.photos.add(new Store.Photo(store.nextId(), a.id, p.getAsString()));
				}
				store.albums.put(a.id, a);
			}
		}
	}

	/** The public albums, of one label when labelId is not -1. */
	private static List<Store.Album> publicAlbums(Store store, int labelId) {
		List<Store.Album> list = new ArrayList<>();
		for (Store.Album a : store.albums.values()) {
			if (a.role == 1 && (labelId == -1 || a.labels.contains(labelId))) {
				list.add(a);
			}
		}
		return list;
	}

	private static Comparator<Store.Album> order(Store store, int type) {
		Comparator<Store.Album> newest = Comparator
				.comparing((Store.Album a) -> a.createTime == null ? "" : a.createTime)
				.thenComparingInt(a -> a.id).reversed();
		if (type == 1) {
			return Comparator.comparingInt((Store.Album a) -> -count(store.likes, a)).thenComparing(newest);
		}
		if (type == 2) {
			return Comparator.comparingInt((Store.Album a) -> -count(store.likes, a) - count(store.comments, a))
					.thenComparing(newest);
		}
		return newest;
	}

	private static int count(List<Store.Reaction> reactions, Store.Album a) {
		int n = 0;
		for (Store.Reaction x : reactions) {
			if (x.albumId == a.id) {
				n++;
			}
		}
		return n;
	}

	private static Object albumPage(Store store, List<Store.Album> list, Request req) {
		List<Object> records = new ArrayList<>();
		for (Store.Album a : Json.page(list, req.integer("start", 0), req.integer("limit", 15))) {
			List<Object> labels = new ArrayList<>();
			for (int id : a.labels) {
				labels.add(Json.map("id", id, "name", LABELS.getOrDefault(id, "")));
			}
			String cover = a.cover != null && !a.cover.isEmpty() ? a.cover
					: a.photos.isEmpty() ? "" : a.photos.get(0).image;
			records.add(Json.map("cloudalbumId", a.id, "name", a.name, "cover", cover,
					"lablename", a.labels.isEmpty() ? "" : LABELS.getOrDefault(a.labels.get(0), ""),
					"label", labels, "agreenum", count(store.likes, a), "imagenum", a.photos.size(),
					"createTime", a.createTime));
		}
		return Json.ok("totalCount", list.size(), "records", records);
	}

	private static Store.Reaction reaction(Store store, Store.User u, Store.Photo p, String content) {
		Store.Reaction x = new Store.Reaction(store.nextId(), u.id, p.albumId, p.id, content, Store.now());
		Store.Album a = store.albums.get(p.albumId);
		// nobody is told of his own comments and likes, nor of those on the catalogue's photos
		x.read = a == null || a.ownerId == u.id || a.ownerId == 0;
		return x;
	}

	/** The reactions on photos in albums the user owns, newest first. Lock the store. */
	private static List<Store.Reaction> onMine(Store store, List<Store.Reaction> reactions, Store.User u) {
		Set<Integer> mine = new HashSet<>();
		for (Store.Album a : store.albums.values()) {
			if (a.ownerId == u.id) {
				mine.add(a.id);
			}
		}
		List<Store.Reaction> list = new ArrayList<>();
		for (Store.Reaction x : reactions) {
			if (mine.contains(x.albumId) && x.userId != u.id) {
				list.add(0, x);
			}
		}
		return list;
	}

	private static Object reactionsOnMine(Store store, List<Store.Reaction> reactions, Request req) {
		Store.User u = req.user();
		if (u == null) {
			return Json.fail("请先登录");
		}
		synchronized (store) {
			List<Store.Reaction> list = onMine(store, reactions, u);
			List<Object> records = new ArrayList<>();
			for (Store.Reaction x : Json.page(list, req.integer("start", 0), req.integer("limit", 10))) {
				Store.User by = store.user(x.userId);
				Store.Photo p = store.photo(x.imageId);
				records.add(Json.map("id", x.id, "name", by.name, "icon", by.icon,
						"image", p == null ? "" : p.image, "imageId", x.imageId, "createTime", x.createTime,
						"comment", reactions == store.likes ? "赞了这张照片" : x.content, "isRead", x.read ? 1 : 0));
				x.read = true;
			}
			return Json.ok("totalCount", list.size(), "records", records);
		}
	}

	private static Object unread(Store store, List<Store.Reaction> reactions, Request req) {
		Store.User u = req.user();
		if (u == null) {
			return Json.fail("请先登录");
		}
		synchronized (store) {
			for (Store.Reaction x : onMine(store, reactions, u)) {
				if (!x.read) {
					return Json.ok("flag", 1);
				}
			}
			return Json.ok("flag", 0);
		}
	}
}
