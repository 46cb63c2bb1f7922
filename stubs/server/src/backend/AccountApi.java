package backend;

/** Accounts: phone check, register, log in, password reset. */
public class AccountApi {

    static void register(Router r) {
        Store store = r.store;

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
}
