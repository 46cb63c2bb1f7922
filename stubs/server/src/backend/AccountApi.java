/* Part of the backend stand-in (see Main.java), which stands in for the app's backend server. */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Accounts (phone check, register, log in, password reset), the version check with its APK
 * download, and the hub's posters.
 */
public class AccountApi {

    /** Where a released APK is fetched from: a host of stubs/hosts, the stand-in's file path. */
    static final String DOWNLOAD = "http://download.photo-app.example/staticmedia/images/";

    /** The latest release: its versionName and the served name of its APK ("" for none). */
    static class Release {
        String version;
        String apk;
    }

    static void register(Router r) throws Exception {
        Store store = r.store;
        Release release = new Release();
        JsonObject released = store.data("release.json").getAsJsonObject();
        release.version = released.get("version").getAsString();
        release.apk = released.get("apk").getAsString();

        // GET /website/visioncheck/<versionName>/<apptype>: the latest version, and the APK's
        // path when the caller's version is older than it
        r.onPrefix("/website/visioncheck/", req -> {
            String[] parts = req.path.substring("/website/visioncheck/".length()).split("/");
            String current = parts[0];
            if (current.isEmpty()) {
                return Json.fail("版本号不能为空");
            }
            synchronized (release) {
                boolean older = compareVersions(current, release.version) < 0;
                return Json.ok("version", release.version, "path",
                        older && !release.apk.isEmpty() ? DOWNLOAD + release.apk : "");
            }
        });

        // Stand-in only: a test announces a release, multipart with param {"version"} and the
        // APK as the file. A body with no version goes back to the data file's release.
        r.on("/stub/release", req -> {
            String version = req.str("version");
            synchronized (release) {
                if (version == null || version.isEmpty()) {
                    release.version = released.get("version").getAsString();
                    release.apk = released.get("apk").getAsString();
                } else {
                    release.version = version;
                    release.apk = req.file == null ? "" : store.saveUpload("photograph.apk", req.file);
                }
                return Json.ok("version", release.version,
                        "path", release.apk.isEmpty() ? "" : DOWNLOAD + release.apk);
            }
        });

        // the hub's banner: the posters of the data file
        r.on("/website/poster/list", req -> {
            List<Map<String, Object>> records = new ArrayList<>();
            JsonArray posters = store.data("posters.json").getAsJsonArray();
            for (JsonElement e : posters) {
                JsonObject p = e.getAsJsonObject();
                records.add(Json.map("id", p.get("id").getAsInt(), "image",
                        p.get("image").getAsString(), "url", p.get("url").getAsString()));
            }
            return Json.ok("records", records);
        });

        // success:true means the phone is not registered yet
        r.on("/website/mobile/check", req -> {
            String mobile = req.str("mobile");
            if (mobile == null || mobile.isBlank()) {
                return Json.fail("手机号不能为空");
            }
            return store.userByMobile(mobile) == null ? Json.ok() : Json.fail("该手机号已注册");
        });

        r.on("/website/register/validate", req -> {
            String mobile = req.str("mobile");
            String password = req.str("password");
            if (mobile == null || mobile.isBlank() || password == null || password.isEmpty()) {
                return Json.fail("手机号和密码不能为空");
            }
            Store.User u = store.createUser(mobile, password);
            if (u == null) {
                return Json.fail("该手机号已注册");
            }
            return Json.ok("userId", u.id, "secrettoken", u.secrettoken);
        });

        r.on("/website/user/login", req -> {
            Store.User u = store.userByMobile(String.valueOf(req.str("mobile")));
            if (u == null) {
                return Json.fail("该手机号未注册");
            }
            if (!u.password.equals(req.str("password"))) {
                return Json.fail("密码错误");
            }
            return Json.ok("userId", u.id, "secrettoken", store.newToken(u));
        });

        r.on("/website/userpwd/reset", req -> {
            Store.User u = store.userByMobile(String.valueOf(req.str("mobile")));
            String password = req.str("password");
            if (u == null) {
                return Json.fail("该手机号未注册");
            }
            if (password == null || password.isEmpty()) {
                return Json.fail("密码不能为空");
            }
            u.password = password;
            store.newToken(u);
            return Json.ok();
        });
    }

    /** Compares dotted version names number by number: "1.10" is newer than "1.9". */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(number(x, i), number(y, i));
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private static int number(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].replaceAll("\\D", "")) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
