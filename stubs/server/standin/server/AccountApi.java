// A stand-in of the app's REST server and OSS object store, for tests and the start; not the real
// server. This file answers the account endpoints: login, register, SMS codes, passwords,
// nickname, avatar, logout and the phone-number change.
package standin.server;

import static standin.server.StandInServer.m;

import java.util.UUID;

final class AccountApi {
    private static final String MOBILE = "^1\\d{10}$";
    private final StandInServer s;
    private final Store store;

    AccountApi(StandInServer s) { this.s = s; this.store = s.store; }

    void register() {
        s.on("v1/teacher/login", false, this::login);
        s.on("v1/teacher/register", false, this::registerTeacher);
        s.on("v1/send/register/vcode", false, r -> {
            String mobile = mobile(r, "mobile");
            if (store.teacherByMobile(mobile) != null) throw new Req.Fail("1003", "该手机号已注册");
            s.sendCode(mobile);
            return null;
        });
        s.on("v1/send/get/pwd/vcode", false, r -> { s.sendCode(account(mobile(r, "mobile")).mobile); return null; });
        s.on("v1/teacher/get/back/password", false, r -> resetPassword(r, account(mobile(r, "mobile")), "password", "confirmPwd"));
        s.on("v1/user/get/pwd/vcode", true, r -> { s.sendCode(own(r, "mobile")); return null; });
        s.on("v1/user/get/back/password", true, r -> { own(r, "mobile"); return resetPassword(r, r.user, "newPassword", "confirmPassword"); });
        s.on("v1/user/save/password", true, r -> {
            if (!r.user.password.equals(r.get("password"))) throw new Req.Fail("1006", "原密码错误");
            r.user.password = newPassword(r, "newPassword", "confirmPassword");
            return null;
        });
        s.on("v1/user/save/nickname", true, r -> { r.user.nickName = r.need("nickname", "请输入昵称"); return null; });
        s.on("v1/user/save/avatar", true, r -> s.abs(r.user.avatar = s.saveUpload(r)));
        s.on("v1/user/teacher/logout", true, r -> { store.tokens.remove(r.token); return null; });
        s.on("v1/user/get/mobile/vcode", true, r -> { s.sendCode(own(r, "mobile")); return null; });
        s.on("v1/user/verify/mobile", true, r -> { checkCode(own(r, "mobile"), r.get("vcode")); return null; });
        s.on("v1/user/get/new/mobile/vcode", true, r -> { s.sendCode(unused(mobile(r, "mobile"))); return null; });
        s.on("v1/user/save/mobile", true, r -> {
            own(r, "mobile");
            String newMobile = unused(mobile(r, "newMobile"));
            checkCode(newMobile, r.get("vcode"));
            r.user.mobile = newMobile;
            return userInfo(r.user, r.token);
        });
    }

    private Object login(Req r) throws Req.Fail {
        Store.Teacher t = store.teacherByMobile(r.need("mobile", "账号或密码不能为空"));
        if (t == null || !t.password.equals(r.get("password"))) throw new Req.Fail("1001", "账号或密码错误");
        String token = UUID.randomUUID().toString().replace("-", "");
        store.tokens.put(token, t.keyId);
        return userInfo(t, token);
    }

    private Object registerTeacher(Req r) throws Req.Fail {
        String mobile = mobile(r, "mobile");
        String name = r.need("name", "请输入姓名");
        checkCode(mobile, r.get("vcode"));
        unused(mobile);
        store.addTeacher(mobile, newPassword(r, "password", "confirmPwd"), name);
        return null;
    }

    private Object resetPassword(Req r, Store.Teacher t, String pwdKey, String confirmKey) throws Req.Fail {
        checkCode(t.mobile, r.get("vcode"));
        t.password = newPassword(r, pwdKey, confirmKey);
        return null;
    }

    Object userInfo(Store.Teacher t, String token) {
        return m("avatar", s.abs(t.avatar), "nikeName", t.nickName, "mobile", t.mobile, "token", token,
                "keyId", t.keyId, "userId", t.keyId);
    }

    private String mobile(Req r, String key) throws Req.Fail {
        String mobile = r.need(key, "请输入手机号");
        if (!mobile.matches(MOBILE)) throw new Req.Fail("1008", "请输入有效手机号");
        return mobile;
    }

    private Store.Teacher account(String mobile) throws Req.Fail {
        Store.Teacher t = store.teacherByMobile(mobile);
        if (t == null) throw new Req.Fail("1004", "该手机号未注册");
        return t;
    }

    private String unused(String mobile) throws Req.Fail {
        if (store.teacherByMobile(mobile) != null) throw new Req.Fail("1003", "该手机号已注册");
        return mobile;
    }

    /** The field must be the logged-in teacher's own mobile. */
    private String own(Req r, String key) throws Req.Fail {
        String mobile = r.need(key, "请输入手机号");
        if (!mobile.equals(r.user.mobile)) throw new Req.Fail("1009", "手机号与当前账号不一致");
        return mobile;
    }

    private void checkCode(String mobile, String vcode) throws Req.Fail {
        String code = store.smsCodes.get(mobile);
        if (code == null || !code.equals(vcode == null ? null : vcode.trim())) throw new Req.Fail("1002", "验证码错误");
    }

    private static String newPassword(Req r, String key, String confirmKey) throws Req.Fail {
        String pwd = r.get(key);
        if (pwd == null || pwd.isBlank()) throw new Req.Fail("1007", "新密码不能为空");
        r.need(confirmKey, "确认密码不能为空");
        if (!pwd.equals(r.get(confirmKey))) throw new Req.Fail("1005", "两遍密码输入不一致");
        return pwd;
    }
}
