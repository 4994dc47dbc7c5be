/*
 * Stand-in for the app's server (stubs/backend): the account services (User.*).
 * Lists used: "users" (id, mobile, password, nickname, logo, integral, isvip, mandarin, address,
 * school, trainschool, pid, cid, aid, tid, gid, regtype, i_code, token, discuss, regtime),
 * "codes" (mobile, type, code: the last code sent to a mobile), "startups" (one per app start).
 */
package backend;

import com.google.gson.JsonObject;

import java.util.Random;

final class UserServices {

    static final String USERS = "users";
    static final String CODES = "codes";
    static final String STARTUPS = "startups";
    /** Lists whose records (with "uid") count as the user's collection (收藏). */
    static final String[] COLLECT_LISTS = {"collects"};
    /** Lists whose records (with "uid") count as the user's footprints (足迹: videos watched, tests done, study). */
    static final String[] FOOTPRINT_LISTS = {"videoRecords", "questionRecords", "studyRecords"};

    /** GetCode types, as the app sends them. */
    static final String CODE_REGISTER = "1";
    static final String CODE_FIND_PASSWORD = "2";
    static final String CODE_CHANGE_MOBILE = "3";

    private static final Random RANDOM = new Random();

    private UserServices() {
    }

    static void register(Services s) {
        // An app start: params uid (may be empty), system, phone_brand, serial_number, startup_ip.
        s.add("User.startUp", new Service() {
            @Override
            public Object handle(Call call) {
                JsonObject start = new JsonObject();
                for (String key : new String[]{"uid", "system", "phone_brand", "serial_number", "startup_ip"}) {
                    start.addProperty(key, call.param(key));
                }
                start.addProperty("time", now());
                call.store().add(STARTUPS, start);
                call.say("启动已记录");
                return Store.str(start, "id");
            }
        });

        // Sends a verification code to a mobile: params mobile, type (1 register, 2 find password,
        // 3 change mobile). info.code is the code (the app compares the user's entry with it).
        s.add("User.GetCode", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                String mobile = call.need("mobile", "请输入手机号");
                String type = call.param("type");
                boolean registered = call.store().find(USERS, "mobile", mobile) != null;
                if ((CODE_REGISTER.equals(type) || CODE_CHANGE_MOBILE.equals(type)) && registered) {
                    throw new Refused("该手机号已注册");
                }
                if (CODE_FIND_PASSWORD.equals(type) && !registered) {
                    throw new Refused("该手机号未注册");
                }
                for (JsonObject old : call.store().where(CODES, "mobile", mobile)) {
                    call.store().remove(CODES, old);
                }
                String code = String.format("%06d", RANDOM.nextInt(1000000));
                JsonObject record = new JsonObject();
                record.addProperty("mobile", mobile);
                record.addProperty("type", type);
                record.addProperty("code", code);
                record.addProperty("time", now());
                call.store().add(CODES, record);
                call.say("验证码已发送");
                JsonObject info = new JsonObject();
                info.addProperty("code", code);
                return info;
            }
        });

        // Registers a mobile for which a registration code was sent: params regtype, mobile,
        // i_code (invitation code, may be empty), password, tid, gid. info.uid is the new user's id.
        s.add("User.Reg", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                String mobile = call.need("mobile", "请输入手机号");
                String password = call.need("password", "请输入密码");
                if (call.store().find(USERS, "mobile", mobile) != null) {
                    throw new Refused("该手机号已注册");
                }
                useCode(call, mobile, CODE_REGISTER);
                JsonObject user = new JsonObject();
                user.addProperty("mobile", mobile);
                user.addProperty("password", password);
                user.addProperty("nickname", "");
                user.addProperty("logo", "");
                user.addProperty("integral", "0");
                user.addProperty("isvip", "0");
                user.addProperty("mandarin", "0");
                user.addProperty("address", "");
                user.addProperty("school", "");
                user.addProperty("trainschool", "");
                user.addProperty("pid", "");
                user.addProperty("cid", "");
                user.addProperty("aid", "");
                user.addProperty("tid", call.param("tid"));
                user.addProperty("gid", call.param("gid"));
                user.addProperty("regtype", call.param("regtype"));
                user.addProperty("i_code", call.param("i_code"));
                user.addProperty("token", "");
                user.addProperty("discuss", "0");
                user.addProperty("regtime", now());
                call.store().add(USERS, user);
                call.say("注册成功");
                JsonObject info = new JsonObject();
                info.addProperty("uid", Store.str(user, "id"));
                return info;
            }
        });

        // Logs in: params mobile, password. info is the user (see view), with a new token.
        s.add("User.Login", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                String mobile = call.need("mobile", "请输入手机号");
                String password = call.need("password", "请输入密码");
                JsonObject user = call.store().find(USERS, "mobile", mobile);
                if (user == null) {
                    throw new Refused("该手机号未注册");
                }
                if (!Store.str(user, "password").equals(password)) {
                    throw new Refused("密码错误");
                }
                user.addProperty("token", Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE));
                call.say("登录成功");
                return view(call, user);
            }
        });

        // The user's data: param uid. info is the user (see view).
        s.add("user.getUserInfo", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                return view(call, user(call));
            }
        });

        // Sets a new password for a mobile to which a find-password code was sent: params mobile, password.
        s.add("User.ChangePwd", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                String mobile = call.need("mobile", "请输入手机号");
                String password = call.need("password", "请输入密码");
                JsonObject user = call.store().find(USERS, "mobile", mobile);
                if (user == null) {
                    throw new Refused("该手机号未注册");
                }
                useCode(call, mobile, CODE_FIND_PASSWORD);
                user.addProperty("password", password);
                call.say("密码修改成功");
                return null;
            }
        });
    }

    /** The user named by the "uid" parameter; refused when missing or unknown. */
    static JsonObject user(Call call) throws Refused {
        String uid = call.need("uid", "请先登录");
        JsonObject user = call.store().get(USERS, uid);
        if (user == null) {
            throw new Refused("用户不存在");
        }
        return user;
    }

    /**
     * A user as the app reads it: the record without the password, with "tel" (the mobile with
     * its middle hidden), "true_tel" (the mobile), "intrgral" (the integral, under the key the
     * login bean reads), and the counts "shoucang" (collection) and "zuji" (footprints).
     */
    static JsonObject view(Call call, JsonObject user) {
        JsonObject v = user.deepCopy();
        v.remove("password");
        String mobile = Store.str(user, "mobile");
        v.addProperty("tel", mobile.length() == 11 ? mobile.substring(0, 3) + "****" + mobile.substring(7) : mobile);
        v.addProperty("true_tel", mobile);
        v.addProperty("intrgral", Store.str(user, "integral"));
        String id = Store.str(user, "id");
        v.addProperty("shoucang", String.valueOf(count(call, COLLECT_LISTS, id)));
        v.addProperty("zuji", String.valueOf(count(call, FOOTPRINT_LISTS, id)));
        return v;
    }

    private static int count(Call call, String[] lists, String uid) {
        int n = 0;
        for (String list : lists) {
            n += call.store().where(list, "uid", uid).size();
        }
        return n;
    }

    /** Consumes the code of that type sent to the mobile; refused when none was sent. */
    private static void useCode(Call call, String mobile, String type) throws Refused {
        for (JsonObject code : call.store().where(CODES, "mobile", mobile)) {
            if (Store.str(code, "type").equals(type)) {
                call.store().remove(CODES, code);
                return;
            }
        }
        throw new Refused("请先获取验证码");
    }

    /** The time as the server's data keeps it: seconds since 1970, as text. */
    static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }
}
