/*
 * Stand-in for the app's server (stubs/backend): the account services (User.*).
 * Lists used: "users" (id, mobile, password, nickname, logo, integral, isvip, mandarin, address,
 * school, trainschool, pid, cid, aid, tid, gid, regtype, i_code, token, discuss, regtime; label:
 * the ids of the user's labels joined with ","; campusid, schoolid: the chosen campus and school),
 * "codes" (mobile, type, code: the last code sent to a mobile), "startups" (one per app start),
 * "labels" (id, name: the labels a user can pick), "campuses" (the training campuses: id, name,
 * pid, cid, aid, address, tel, logo), "universities" (id, name, pid, cid). Uploaded avatars are
 * stored as files under upload/logo/.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Random;

final class UserServices {

    static final String USERS = "users";
    static final String CODES = "codes";
    static final String STARTUPS = "startups";
    static final String LABELS = "labels";
    static final String CAMPUSES = "campuses";
    static final String UNIVERSITIES = "universities";
    /** The most labels a user may have (BiaoQian shows "n/6"). */
    static final int MAX_LABELS = 6;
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

        // A new nickname: params uid, name. info.nickname is the name kept.
        s.add("User.ChangeName", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                JsonObject user = user(call);
                String name = call.need("name", "请输入昵称").trim();
                if (name.isEmpty()) {
                    throw new Refused("请输入昵称");
                }
                user.addProperty("nickname", name);
                call.say("修改昵称成功");
                JsonObject info = new JsonObject();
                info.addProperty("nickname", name);
                return info;
            }
        });

        // A new mobile for a user: params uid, o_tel (the present mobile), n_tel (to which a
        // change-mobile code was sent), password (the login password).
        s.add("User.ChangeMobile", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                JsonObject user = user(call);
                String newMobile = call.need("n_tel", "请输入新手机号");
                if (!Store.str(user, "mobile").equals(call.param("o_tel"))) {
                    throw new Refused("旧手机号输入错误");
                }
                if (!Store.str(user, "password").equals(call.param("password"))) {
                    throw new Refused("登录密码错误");
                }
                if (call.store().find(USERS, "mobile", newMobile) != null) {
                    throw new Refused("该手机号已注册");
                }
                useCode(call, newMobile, CODE_CHANGE_MOBILE);
                user.addProperty("mobile", newMobile);
                call.say("手机号修改成功");
                return null;
            }
        });

        // A new password for a user who knows the present one: params uid, oldpwd, newpwd.
        s.add("User.ChangePassword", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                JsonObject user = user(call);
                if (!Store.str(user, "password").equals(call.param("oldpwd"))) {
                    throw new Refused("原密码错误");
                }
                user.addProperty("password", call.need("newpwd", "新密码为空"));
                call.say("密码修改成功");
                return null;
            }
        });

        // Whether the user holds a Mandarin certificate: params uid, mandarin (1 yes, 0 no).
        s.add("User.ChangeMandarin", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                JsonObject user = user(call);
                String mandarin = call.param("mandarin");
                if (!mandarin.equals("0") && !mandarin.equals("1")) {
                    throw new Refused("普通话证书参数错误");
                }
                user.addProperty("mandarin", mandarin);
                call.say("修改成功");
                return null;
            }
        });

        // The user's region: params uid, pid, cid, aid (a province, a city of it, an area of that
        // city). info is {pid, cid, aid, address}; address is the region's names.
        s.add("User.ChangeAddress", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                JsonObject user = user(call);
                String pid = call.param("pid");
                String cid = call.param("cid");
                String aid = call.param("aid");
                String address = LocationServices.regionName(call.store(), pid, cid, aid);
                user.addProperty("pid", pid);
                user.addProperty("cid", cid);
                user.addProperty("aid", aid);
                user.addProperty("address", address);
                call.say("地址修改成功");
                JsonObject info = new JsonObject();
                info.addProperty("pid", pid);
                info.addProperty("cid", cid);
                info.addProperty("aid", aid);
                info.addProperty("address", address);
                return info;
            }
        });

        // The campuses in a region: params pid, cid, aid (each narrows the list when sent).
        // info is a list of {id, name, address, tel}.
        s.add("User.CampusList", new Service() {
            @Override
            public Object handle(Call call) {
                JsonArray info = new JsonArray();
                for (JsonObject campus : call.store().list(CAMPUSES)) {
                    if (matches(call, campus, "pid") && matches(call, campus, "cid") && matches(call, campus, "aid")) {
                        JsonObject item = new JsonObject();
                        item.addProperty("id", Store.str(campus, "id"));
                        item.addProperty("name", Store.str(campus, "name"));
                        item.addProperty("address", Store.str(campus, "address"));
                        item.addProperty("tel", Store.str(campus, "tel"));
                        info.add(item);
                    }
                }
                return info;
            }
        });

        // The campus where the user trains: params uid, id (a campus), name. The campus's own
        // name is kept as the user's trainschool.
        s.add("User.ChangeCampus", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                JsonObject user = user(call);
                JsonObject campus = call.store().get(CAMPUSES, call.param("id"));
                if (campus == null) {
                    throw new Refused("该校区不存在");
                }
                user.addProperty("campusid", Store.str(campus, "id"));
                user.addProperty("trainschool", Store.str(campus, "name"));
                call.say("设置学校成功");
                return null;
            }
        });

        // The exam the user prepares for: params uid, tid (an exam type), gid (a level of it).
        s.add("User.ChangeExam", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                JsonObject user = user(call);
                String tid = call.param("tid");
                JsonObject grade = call.store().get(TestServices.GRADES, call.param("gid"));
                if (call.store().get(TestServices.TYPES, tid) == null || grade == null
                        || !Store.str(grade, "parentid").equals(tid)) {
                    throw new Refused("所选考试不存在");
                }
                user.addProperty("tid", tid);
                user.addProperty("gid", Store.str(grade, "id"));
                call.say("数据修改成功");
                return null;
            }
        });

        // Every label a user can pick: info is a list of {id, name}.
        s.add("User.GetLabel", new Service() {
            @Override
            public Object handle(Call call) {
                JsonArray info = new JsonArray();
                for (JsonObject label : call.store().list(LABELS)) {
                    info.add(label(label));
                }
                return info;
            }
        });

        // The user's labels, in the order chosen: param uid. info is a list of {id, name}.
        s.add("User.userLabel", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                JsonObject user = user(call);
                JsonArray info = new JsonArray();
                for (String id : Store.str(user, "label").split(",")) {
                    JsonObject label = call.store().get(LABELS, id.trim());
                    if (label != null) {
                        info.add(label(label));
                    }
                }
                return info;
            }
        });

        // Sets the user's labels: params uid, label (label ids joined with ","; empty parts are
        // skipped). At most MAX_LABELS, each a known label, none twice.
        s.add("User.ChangeLabel", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                JsonObject user = user(call);
                List<String> ids = new ArrayList<String>();
                for (String part : call.param("label").split(",")) {
                    String id = part.trim();
                    if (id.isEmpty() || ids.contains(id)) {
                        continue;
                    }
                    if (call.store().get(LABELS, id) == null) {
                        throw new Refused("标签不存在");
                    }
                    ids.add(id);
                }
                if (ids.size() > MAX_LABELS) {
                    throw new Refused("用户标签已满");
                }
                user.addProperty("label", String.join(",", ids));
                call.say("保存成功");
                return null;
            }
        });

        // The universities in a province and city (params pid, cid; each narrows the list when
        // sent) whose name contains the keyword (param keyword, optional): a list of {id, name}.
        s.add("User.GetUniversityList", new Service() {
            @Override
            public Object handle(Call call) {
                String keyword = call.param("keyword").trim();
                JsonArray info = new JsonArray();
                for (JsonObject school : call.store().list(UNIVERSITIES)) {
                    if (matches(call, school, "pid") && matches(call, school, "cid")
                            && Store.str(school, "name").contains(keyword)) {
                        JsonObject item = new JsonObject();
                        item.addProperty("id", Store.str(school, "id"));
                        item.addProperty("name", Store.str(school, "name"));
                        info.add(item);
                    }
                }
                return info;
            }
        });

        // The user's school: params uid, id (a university), name. The university's own name is
        // kept as the user's school.
        s.add("User.ChangeSchool", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                JsonObject user = user(call);
                JsonObject school = call.store().get(UNIVERSITIES, call.param("id"));
                if (school == null) {
                    throw new Refused("该学校不存在");
                }
                user.addProperty("schoolid", Store.str(school, "id"));
                user.addProperty("school", Store.str(school, "name"));
                call.say("设置学校成功");
                return null;
            }
        });

        // A new avatar (HttpIp.user_Photo, posted): params uid, logo (a data URI with the
        // image in Base64). The image is stored under upload/logo/ and info.logo is its path.
        s.add("User.ChangeLogo", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                JsonObject user = user(call);
                byte[] image = dataUri(call.need("logo", "请选择头像"));
                boolean jpeg = image.length > 1 && (image[0] & 0xff) == 0xff && (image[1] & 0xff) == 0xd8;
                String path = "upload/logo/" + Store.str(user, "id") + "-" + System.currentTimeMillis()
                        + (jpeg ? ".jpg" : ".png");
                call.store().putFile(path, image);
                user.addProperty("logo", path);
                call.say("头像上传成功");
                JsonObject info = new JsonObject();
                info.addProperty("logo", path);
                return info;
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

    /** Whether the record's key equals the parameter of that name, or the parameter was not sent. */
    private static boolean matches(Call call, JsonObject record, String key) {
        return !call.has(key) || Store.str(record, key).equals(call.param(key));
    }

    private static JsonObject label(JsonObject record) {
        JsonObject label = new JsonObject();
        label.addProperty("id", Store.str(record, "id"));
        label.addProperty("name", Store.str(record, "name"));
        return label;
    }

    /** The bytes of a "data:<type>;base64,<data>" URI (line breaks allowed); refused when it is not one. */
    private static byte[] dataUri(String uri) throws Refused {
        int comma = uri.indexOf(',');
        if (!uri.startsWith("data:") || comma < 0 || !uri.substring(0, comma).endsWith(";base64")) {
            throw new Refused("头像格式错误");
        }
        try {
            byte[] bytes = Base64.getMimeDecoder().decode(uri.substring(comma + 1));
            if (bytes.length == 0) {
                throw new Refused("头像格式错误");
            }
            return bytes;
        } catch (IllegalArgumentException e) {
            throw new Refused("头像格式错误");
        }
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
