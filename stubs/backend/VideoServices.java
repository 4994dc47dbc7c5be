/*
 * Stand-in for the app's server (stubs/backend): the video and audio course services (Videos.*):
 * the course list, the detail screens, the user's courses and video records.
 * Lists used:
 *   "videos" (id, aid (the course's audio version, may be ""), title, teacher, level, price,
 *     integral (credits a purchase gives), v_logo, v_desc, label (a list of words), tid, gid, sid),
 *   "audios" (id, title, teacher, level, price, integral, image, v_desc, label),
 *   "videoSections" / "audioSections" (id, vid (the course), parentid ("0" for a chapter, else the
 *     chapter's id), s_title, link (a file path on this server or a full address)): a course's
 *     chapters and their sections, in order,
 *   "videoOrders" (see Purchases; plus kind: "video" or "audio"),
 *   "videoRecords" (uid, vid, sectionid (the last section played), finished (the ids of the
 *     sections played to the end, comma-separated), isfinish ("1" once every section is),
 *     watch_time (the seconds played into that section), update_time (last played, seconds
 *     since 1970)),
 *   "collects" (CollectServices; type 1 video, 2 audio).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

final class VideoServices {

    static final String VIDEOS = "videos";
    static final String AUDIOS = "audios";
    static final String VIDEO_SECTIONS = "videoSections";
    static final String AUDIO_SECTIONS = "audioSections";
    static final String ORDERS = "videoOrders";
    static final String RECORDS = "videoRecords";

    static final String KIND_VIDEO = "video";
    static final String KIND_AUDIO = "audio";
    static final String COLLECT_VIDEO = "1";
    static final String COLLECT_AUDIO = "2";

    private VideoServices() {
    }

    static void register(Services s) {
        // The video courses of an exam type (param tid), narrowed by the params gid (level), sid
        // (subject) and keyword (in the title or teacher) where given, paged by page; param uid
        // may be empty. info is a list of courses (id, aid, title, teacher, price, level, v_logo,
        // ...) with buy ("1"/"0" for this user).
        s.add("Videos.videoList", new Service() {
            @Override
            public Object handle(Call call) {
                String keyword = call.param("keyword").trim();
                List<JsonObject> found = new ArrayList<JsonObject>();
                for (JsonObject v : call.store().list(VIDEOS)) {
                    if (matches(call, v, "tid") && matches(call, v, "gid") && matches(call, v, "sid")
                            && (keyword.length() == 0 || Store.str(v, "title").contains(keyword)
                            || Store.str(v, "teacher").contains(keyword))) {
                        found.add(v);
                    }
                }
                List<JsonObject> info = new ArrayList<JsonObject>();
                for (JsonObject v : call.page(found)) {
                    JsonObject item = v.deepCopy();
                    item.addProperty("buy", bought(call.store(), KIND_VIDEO, call.param("uid"),
                            Store.str(v, "id")) ? "1" : "0");
                    info.add(item);
                }
                return info;
            }
        });

        // The user's bought video courses of an exam type (param tid, where given), newest
        // purchase first: params uid, page. info is a list of {vid, title, teacher, level, price,
        // v_logo, isstudy ("1" once the user has played it, else "0")}.
        s.add("Videos.userVideoList", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                String uid = Store.str(UserServices.user(call), "id");
                List<JsonObject> videos = new ArrayList<JsonObject>();
                for (JsonObject v : boughtCourses(call.store(), VIDEOS, KIND_VIDEO, uid)) {
                    if (matches(call, v, "tid")) {
                        videos.add(v);
                    }
                }
                List<JsonObject> info = new ArrayList<JsonObject>();
                for (JsonObject v : call.page(videos)) {
                    JsonObject item = new JsonObject();
                    item.addProperty("vid", Store.str(v, "id"));
                    for (String key : new String[]{"title", "teacher", "level", "price", "v_logo"}) {
                        item.addProperty(key, Store.str(v, key));
                    }
                    item.addProperty("isstudy", record(call.store(), uid, Store.str(v, "id")) != null ? "1" : "0");
                    info.add(item);
                }
                return info;
            }
        });

        // The user's bought video courses (my courses), newest purchase first: param uid. info is
        // a list of {vid, price, title, v_logo}.
        s.add("Videos.myvideoList", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                String uid = Store.str(UserServices.user(call), "id");
                List<JsonObject> info = new ArrayList<JsonObject>();
                for (JsonObject v : boughtCourses(call.store(), VIDEOS, KIND_VIDEO, uid)) {
                    info.add(mine(v, Store.str(v, "v_logo")));
                }
                return info;
            }
        });

        // The user's bought audio courses, newest purchase first: param uid. info is a list of
        // {vid, price, title, v_logo (the picture's full address)}.
        s.add("Videos.myaudioList", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                String uid = Store.str(UserServices.user(call), "id");
                List<JsonObject> info = new ArrayList<JsonObject>();
                for (JsonObject a : boughtCourses(call.store(), AUDIOS, KIND_AUDIO, uid)) {
                    info.add(mine(a, call.base() + "/" + Store.str(a, "image")));
                }
                return info;
            }
        });

        // The user's video records of courses of an exam type (param tid, where given), last
        // played first: params uid, page. info is a list of {id (the record's), vid, title, price
        // ("" once the course is gone), buy, isfinish, watch_time, update_time (yyyy-MM-dd HH:mm)}.
        s.add("Videos.RecordList", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                String uid = Store.str(UserServices.user(call), "id");
                List<JsonObject> records = new ArrayList<JsonObject>();
                for (JsonObject r : call.store().where(RECORDS, "uid", uid)) {
                    JsonObject v = call.store().get(VIDEOS, Store.str(r, "vid"));
                    if (v == null || matches(call, v, "tid")) {
                        records.add(r);
                    }
                }
                Collections.sort(records, new Comparator<JsonObject>() {
                    @Override
                    public int compare(JsonObject a, JsonObject b) {
                        return Long.compare(time(b), time(a));
                    }
                });
                List<JsonObject> info = new ArrayList<JsonObject>();
                for (JsonObject r : call.page(records)) {
                    JsonObject v = call.store().get(VIDEOS, Store.str(r, "vid"));
                    JsonObject item = new JsonObject();
                    item.addProperty("id", Store.str(r, "id"));
                    item.addProperty("vid", Store.str(r, "vid"));
                    item.addProperty("title", v == null ? "" : Store.str(v, "title"));
                    item.addProperty("price", v == null ? "" : Store.str(v, "price"));
                    item.addProperty("buy", bought(call.store(), KIND_VIDEO, uid, Store.str(r, "vid")) ? "1" : "0");
                    item.addProperty("isfinish", Store.str(r, "isfinish"));
                    item.addProperty("watch_time", String.valueOf((int) Purchases.number(Store.str(r, "watch_time"))));
                    item.addProperty("update_time", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
                            .format(new Date(time(r) * 1000)));
                    info.add(item);
                }
                return info;
            }
        });

        // Deletes video records: param id (the records' ids, comma-separated).
        s.add("Videos.DelRecord", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                List<JsonObject> records = Purchases.records(call, RECORDS, call.param("id"), "请选择要删除的记录");
                for (JsonObject r : records) {
                    call.store().remove(RECORDS, r);
                }
                call.say("删除成功");
                return null;
            }
        });

        // A video course: params id, uid (may be empty). info is the course with collect and buy
        // ("1"/"0" for this user) and amount (how many have bought it).
        s.add("Videos.videoInfo", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                return course(call, VIDEOS, KIND_VIDEO, COLLECT_VIDEO, "该视频不存在");
            }
        });

        // An audio course: params id, uid (may be empty), as Videos.videoInfo.
        s.add("Videos.audioInfo", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                return course(call, AUDIOS, KIND_AUDIO, COLLECT_AUDIO, "该音频不存在");
            }
        });

        // A video course's chapters: params vid, uid (may be empty). info is a list of chapters
        // (id, vid, s_title, check, brief: the sections (vid, id, s_title, link, finish ("2" once
        // this user has played it to the end, else "1"), check, index)).
        s.add("Videos.videoSection", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                return chapters(call, VIDEOS, VIDEO_SECTIONS, true);
            }
        });

        // An audio course's chapters: params vid, uid (may be empty), as Videos.videoSection
        // (nothing reports audio played to the end, so finish is "1").
        s.add("Videos.audioSection", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                return chapters(call, AUDIOS, AUDIO_SECTIONS, false);
            }
        });

        // The user played a section of a video course: params uid, vid, sectionid, isfinish ("1"
        // when played to the end), watch_time (the seconds it got to). Keeps one record per user
        // and course. info.id is the record's id.
        s.add("Videos.addRecord", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                String uid = Store.str(UserServices.user(call), "id");
                String vid = call.need("vid", "缺少视频");
                String sectionid = call.need("sectionid", "缺少章节");
                JsonObject section = call.store().get(VIDEO_SECTIONS, sectionid);
                if (call.store().get(VIDEOS, vid) == null || section == null
                        || !Store.str(section, "vid").equals(vid)) {
                    throw new Refused("该视频不存在");
                }
                JsonObject record = record(call.store(), uid, vid);
                if (record == null) {
                    record = new JsonObject();
                    record.addProperty("uid", uid);
                    record.addProperty("vid", vid);
                    record.addProperty("finished", "");
                    call.store().add(RECORDS, record);
                }
                List<String> finished = Purchases.split(Store.str(record, "finished"));
                if ("1".equals(call.param("isfinish")) && !finished.contains(sectionid)) {
                    finished.add(sectionid);
                }
                boolean all = true;
                for (JsonObject sec : call.store().where(VIDEO_SECTIONS, "vid", vid)) {
                    if (!"0".equals(Store.str(sec, "parentid")) && !finished.contains(Store.str(sec, "id"))) {
                        all = false;
                    }
                }
                record.addProperty("sectionid", sectionid);
                record.addProperty("watch_time", String.valueOf(call.intParam("watch_time", 0)));
                record.addProperty("finished", join(finished));
                record.addProperty("isfinish", all ? "1" : "0");
                record.addProperty("update_time", UserServices.now());
                call.say("学习记录已保存");
                JsonObject info = new JsonObject();
                info.addProperty("id", Integer.parseInt(Store.str(record, "id")));
                return info;
            }
        });

        // Orders video courses: params uid, vid (one id or several, comma-separated). Refused when
        // one is bought already. info: orderid, amount, integral, tn. The order stays unpaid until
        // Videos.orderPay.
        s.add("Videos.videoOrder", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                return order(call, VIDEOS, KIND_VIDEO, call.param("vid"), "该视频不存在", "该视频已购买");
            }
        });

        // Orders an audio course: params uid, aid. As Videos.videoOrder.
        s.add("Videos.audioOrder", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                return order(call, AUDIOS, KIND_AUDIO, call.param("aid"), "该音频不存在", "该音频已购买");
            }
        });

        // The payment service answered paid for a course order: params uid, orderid, paytype.
        // The courses count as bought, the user gets the order's credits, and bought videos leave
        // the user's video cart. info: orderid, amount, integral, tn.
        s.add("Videos.orderPay", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                JsonObject order = Purchases.pay(call, ORDERS);
                if (KIND_VIDEO.equals(Store.str(order, "kind"))) {
                    VideoCartServices.removeBought(call.store(), Store.str(order, "uid"),
                            Purchases.split(Store.str(order, "items")));
                }
                return Purchases.answer(order);
            }
        });
    }

    /** Whether the record's key has the value of the param, or the param is missing or "0". */
    private static boolean matches(Call call, JsonObject record, String key) {
        String value = call.param(key);
        return value.length() == 0 || "0".equals(value) || value.equals(Store.str(record, key));
    }

    /** The courses of the list that the user has paid for, newest purchase first. */
    private static List<JsonObject> boughtCourses(Store store, String list, String kind, String uid) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        List<JsonObject> orders = store.where(ORDERS, "kind", kind);
        Collections.reverse(orders);
        for (JsonObject order : orders) {
            if (!Store.str(order, "uid").equals(uid) || Purchases.UNPAID.equals(Store.str(order, "status"))) {
                continue;
            }
            for (String id : Purchases.split(Store.str(order, "items"))) {
                JsonObject course = store.get(list, id);
                if (course != null && !out.contains(course)) {
                    out.add(course);
                }
            }
        }
        return out;
    }

    /** A course as my courses list it. */
    private static JsonObject mine(JsonObject course, String logo) {
        JsonObject item = new JsonObject();
        item.addProperty("vid", Store.str(course, "id"));
        item.addProperty("price", Store.str(course, "price"));
        item.addProperty("title", Store.str(course, "title"));
        item.addProperty("v_logo", logo);
        return item;
    }

    /** The user's record of the video course, or null. */
    private static JsonObject record(Store store, String uid, String vid) {
        for (JsonObject r : store.where(RECORDS, "uid", uid)) {
            if (Store.str(r, "vid").equals(vid)) {
                return r;
            }
        }
        return null;
    }

    /** A record's last play, seconds since 1970. */
    private static long time(JsonObject record) {
        return (long) Purchases.number(Store.str(record, "update_time"));
    }

    /** The course of the list with the "id" parameter, as the detail screens read it. */
    private static JsonObject course(Call call, String list, String kind, String collectType, String missing)
            throws Refused {
        JsonObject course = call.store().get(list, call.need("id", missing));
        if (course == null) {
            throw new Refused(missing);
        }
        String uid = call.param("uid");
        String id = Store.str(course, "id");
        JsonObject info = course.deepCopy();
        info.addProperty("collect", CollectServices.collected(call.store(), uid, collectType, id));
        info.addProperty("buy", bought(call.store(), kind, uid, id) ? "1" : "0");
        info.addProperty("amount", String.valueOf(buyers(call.store(), kind, id)));
        return info;
    }

    private static JsonArray chapters(Call call, String list, String sectionList, boolean records)
            throws Refused {
        String vid = call.need("vid", "缺少课程");
        if (call.store().get(list, vid) == null) {
            throw new Refused("该课程不存在");
        }
        List<String> finished = Purchases.split("");
        if (records && call.has("uid")) {
            for (JsonObject r : call.store().where(RECORDS, "uid", call.param("uid"))) {
                if (Store.str(r, "vid").equals(vid)) {
                    finished = Purchases.split(Store.str(r, "finished"));
                }
            }
        }
        List<JsonObject> sections = call.store().where(sectionList, "vid", vid);
        JsonArray out = new JsonArray();
        for (JsonObject chapter : sections) {
            if (!"0".equals(Store.str(chapter, "parentid"))) {
                continue;
            }
            JsonObject c = new JsonObject();
            c.addProperty("id", Store.str(chapter, "id"));
            c.addProperty("vid", vid);
            c.addProperty("s_title", Store.str(chapter, "s_title"));
            c.addProperty("check", 0);
            JsonArray brief = new JsonArray();
            for (JsonObject section : sections) {
                if (!Store.str(section, "parentid").equals(Store.str(chapter, "id"))) {
                    continue;
                }
                String link = Store.str(section, "link");
                JsonObject b = new JsonObject();
                b.addProperty("vid", vid);
                b.addProperty("id", Store.str(section, "id"));
                b.addProperty("s_title", Store.str(section, "s_title"));
                b.addProperty("link", link.startsWith("http://") || link.startsWith("https://")
                        ? link : call.base() + "/" + link);
                b.addProperty("finish", finished.contains(Store.str(section, "id")) ? "2" : "1");
                b.addProperty("check", 0);
                b.addProperty("index", 0);
                brief.add(b);
            }
            c.add("brief", brief);
            out.add(c);
        }
        return out;
    }

    /** Makes an unpaid order of the user for the courses of the comma-separated ids; refused when one is bought. */
    static JsonObject order(Call call, String list, String kind, String ids, String missing,
                            String boughtAlready) throws Refused {
        String uid = Store.str(UserServices.user(call), "id");
        List<JsonObject> courses = Purchases.records(call, list, ids, missing);
        for (JsonObject c : courses) {
            if (bought(call.store(), kind, uid, Store.str(c, "id"))) {
                throw new Refused(boughtAlready);
            }
        }
        JsonObject order = Purchases.create(call, ORDERS, uid, courses);
        order.addProperty("kind", kind);
        call.say("订单已生成");
        return Purchases.answer(order);
    }

    /** Whether the user (may be "") has paid for the video (kind "video") or audio (kind "audio") course. */
    static boolean bought(Store store, String kind, String uid, String id) {
        return Purchases.bought(store.where(ORDERS, "kind", kind), uid, id);
    }

    /** How many users have paid for the course. */
    static int buyers(Store store, String kind, String id) {
        return Purchases.buyers(store.where(ORDERS, "kind", kind), id);
    }

    private static String join(List<String> ids) {
        StringBuilder b = new StringBuilder();
        for (String id : ids) {
            if (b.length() > 0) {
                b.append(',');
            }
            b.append(id);
        }
        return b.toString();
    }
}
