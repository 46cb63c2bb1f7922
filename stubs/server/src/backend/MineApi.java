/* Part of the backend stand-in (see Main.java), which stands in for the app's backend server. */
package backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * "Mine": the profile with its counts, profile updates (name, avatar upload), password change
 * and the feedback conversation.
 */
public class MineApi {

    /** The answer sent to each feedback message, as a message of type 2. */
    static final String FEEDBACK_REPLY = "感谢您的反馈，我们会尽快处理并回复您。";

    static void register(Router r) {
        Store store = r.store;
        // feedback messages by user id, oldest first: type 1 from the user, 2 from the service
        Map<Integer, List<Map<String, Object>>> feedback = new HashMap<>();

        r.on("/website/queryUserinfoByMap/queryuserinfo", req -> {
            Store.User u = req.user();
            if (u == null) {
                return Json.fail("请先登录");
            }
            int albums = 0, photos = 0, comments = 0, likes = 0;
            synchronized (store) {
                for (Store.Album a : store.albums.values()) {
                    if (a.ownerId == u.id) {
                        albums++;
                        photos += a.photos.size();
                    }
                }
                for (Store.Reaction c : store.comments) {
                    comments += onPhotoOf(store, c, u) ? 1 : 0;
                }
                for (Store.Reaction l : store.likes) {
                    likes += onPhotoOf(store, l, u) ? 1 : 0;
                }
            }
            return Json.ok("object", Json.map("icon", u.icon, "name", u.name, "albumagree", likes,
                    "albumcount", albums, "albumphotonum", photos, "commentnum", comments));
        });

        r.on("/website/feedback/list", req -> {
            Store.User u = req.user();
            if (u == null) {
                return Json.fail("请先登录");
            }
            synchronized (feedback) {
                return Json.ok("records", new ArrayList<>(feedback.getOrDefault(u.id, List.of())));
            }
        });

        r.on("/website/feedback/save", req -> {
            Store.User u = req.user();
            String content = req.str("content");
            if (u == null) {
                return Json.fail("请先登录");
            }
            if (content == null || content.isBlank()) {
                return Json.fail("反馈内容不能为空");
            }
            synchronized (feedback) {
                List<Map<String, Object>> list = feedback.computeIfAbsent(u.id, k -> new ArrayList<>());
                list.add(Json.map("id", store.nextId(), "content", content, "createTime", Store.now(),
                        "type", 1));
                list.add(Json.map("id", store.nextId(), "content", FEEDBACK_REPLY, "createTime",
                        Store.now(), "type", 2));
            }
            return Json.ok();
        });

        // no secrettoken is sent: the old password stands for it
        r.on("/website/userpwd/modify", req -> {
            Store.User u = store.user(req.integer("userId", -1));
            String old = req.str("password");
            String pw = req.str("newpassword");
            if (u == null) {
                return Json.fail("用户不存在");
            }
            if (pw == null || pw.isEmpty()) {
                return Json.fail("新密码不能为空");
            }
            synchronized (store) {
                if (!u.password.equals(old)) {
                    return Json.fail("原始密码错误");
                }
                u.password = pw;
                return Json.ok("secrettoken", store.newToken(u));
            }
        });

        // multipart: "param" holds {id, secrettoken, name, signature, sex}, the file the avatar
        r.on("/website/updateUserInfo/userinfo", req -> {
            Store.User u = req.user();
            if (u == null) {
                return Json.fail("请先登录");
            }
            String icon = req.file == null ? null : store.saveUpload(req.fileName, req.file);
            synchronized (store) {
                update(u, req.str("name"), req);
                if (icon != null) {
                    u.icon = icon;
                }
                return Json.ok("path", u.icon);
            }
        });

        r.on("/website/updateUserInfoNoFile/userinfoNofile", req -> {
            Store.User u = req.user();
            if (u == null) {
                return Json.fail("请先登录");
            }
            synchronized (store) {
                update(u, req.str("username"), req);
            }
            return Json.ok();
        });
    }

    private static void update(Store.User u, String name, Request req) {
        if (name != null && !name.isBlank()) {
            u.name = name.trim();
        }
        if (req.str("signature") != null) {
            u.signature = req.str("signature");
        }
        u.sex = req.integer("sex", u.sex);
    }

    /** Whether the comment or like is on a photo in one of the user's albums. */
    private static boolean onPhotoOf(Store store, Store.Reaction r, Store.User u) {
        Store.Photo p = store.photo(r.imageId);
        Store.Album a = store.albums.get(p != null ? p.albumId : r.albumId);
        return a != null && a.ownerId == u.id;
    }
}
