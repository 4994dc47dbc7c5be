/*
 * Stand-in for the app's server (stubs/backend): the collection (收藏) services (Collect.*).
 * List used: "collects" (uid, sid, type, time): what a user has collected. Types as the app sends
 * them: 0 book, 1 video, 2 audio, 3 past paper, 4 mock paper, 6 free material. The collected
 * things are the records of "books", "videos", "audios", "papers" and "freepapers".
 */
package backend;

import com.google.gson.JsonObject;

import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class CollectServices {

    static final String COLLECTS = "collects";

    private CollectServices() {
    }

    static void register(Services s) {
        // Collects a thing, or takes it out of the collection when it is there already (the app
        // sends the same call for both): params uid, sid (the thing's id), type.
        s.add("Collect.addCollect", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                String uid = Store.str(UserServices.user(call), "id");
                String sid = call.need("sid", "缺少收藏对象");
                String type = call.param("type");
                JsonObject old = find(call.store(), uid, type, sid);
                if (old != null) {
                    call.store().remove(COLLECTS, old);
                    call.say("已取消收藏");
                    return null;
                }
                JsonObject collect = new JsonObject();
                collect.addProperty("uid", uid);
                collect.addProperty("sid", sid);
                collect.addProperty("type", type);
                collect.addProperty("time", UserServices.now());
                call.store().add(COLLECTS, collect);
                call.say("收藏成功");
                return null;
            }
        });

        // The user's collection of a kind, newest first: params uid, type (3 lists both kinds of
        // papers), page (all when not sent). Each is {id (the collect record), c_id (the thing),
        // type, name, img, price, star, status ("1" when the thing is gone), teacher, integral,
        // c_time, ...} as the kind's screen reads it.
        s.add("Collect.CollectList", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                String uid = Store.str(UserServices.user(call), "id");
                String type = call.param("type");
                List<JsonObject> found = new ArrayList<JsonObject>();
                for (JsonObject c : call.store().where(COLLECTS, "uid", uid)) {
                    String t = Store.str(c, "type");
                    if (t.equals(type) || (type.equals("3") && t.equals("4"))) {
                        found.add(c);
                    }
                }
                Collections.reverse(found);
                List<JsonObject> info = new ArrayList<JsonObject>();
                for (JsonObject c : call.has("page") ? call.page(found) : found) {
                    info.add(item(call.store(), c));
                }
                return info;
            }
        });

        // Takes a thing out of the collection: param id (the collect record).
        s.add("Collect.collectCancel", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                JsonObject c = call.store().get(COLLECTS, call.need("id", "缺少收藏"));
                if (c == null) {
                    throw new Refused("该收藏不存在");
                }
                call.store().remove(COLLECTS, c);
                call.say("已取消收藏");
                return null;
            }
        });
    }

    /** A collect record with what the lists show of the collected thing. */
    private static JsonObject item(Store store, JsonObject c) {
        String type = Store.str(c, "type");
        String[] keys; // the thing's list, then its name, picture, price and rating keys
        if (type.equals("0")) {
            keys = new String[]{"books", "book_name", "book_picture", "book_current_price", "level"};
        } else if (type.equals("1")) {
            keys = new String[]{VideoServices.VIDEOS, "title", "v_logo", "price", "level"};
        } else if (type.equals("2")) {
            keys = new String[]{VideoServices.AUDIOS, "title", "image", "price", "level"};
        } else if (type.equals("6")) {
            keys = new String[]{FreepaperServices.FREEPAPERS, "title", "logo", "price", "level"};
        } else {
            keys = new String[]{TestServices.PAPERS, "paper_title", "img", "price", "level"};
        }
        JsonObject thing = store.get(keys[0], Store.str(c, "sid"));
        JsonObject item = new JsonObject();
        item.addProperty("id", Store.str(c, "id"));
        item.addProperty("c_id", Store.str(c, "sid"));
        item.addProperty("type", type);
        item.addProperty("c_time", CreditServices.format(Store.str(c, "time"), "yyyy-MM-dd"));
        item.addProperty("status", thing == null ? "1" : "0");
        if (thing != null) {
            item.addProperty("name", Store.str(thing, keys[1]));
            item.addProperty("img", Store.str(thing, keys[2]));
            // The books' list (ShouCangBookAdapter) adds ".00" itself: a book's price goes in whole yuan
            item.addProperty("price", type.equals("0") ? OrderServices.money(thing, keys[3])
                    .setScale(0, RoundingMode.DOWN).toPlainString() : Store.str(thing, keys[3]));
            item.addProperty("star", Store.str(thing, keys[4]).length() > 0 ? Store.str(thing, keys[4]) : "0");
            for (String key : new String[]{"teacher", "integral", "exam_status", "number"}) {
                item.addProperty(key, Store.str(thing, key));
            }
        }
        return item;
    }

    /** The user's collect record of that type and thing, or null. */
    static JsonObject find(Store store, String uid, String type, String sid) {
        for (JsonObject c : store.where(COLLECTS, "uid", uid)) {
            if (Store.str(c, "type").equals(type) && Store.str(c, "sid").equals(sid)) {
                return c;
            }
        }
        return null;
    }

    /** "1" when the user (may be "") has collected the thing, else "0". */
    static String collected(Store store, String uid, String type, String sid) {
        return uid.length() > 0 && find(store, uid, type, sid) != null ? "1" : "0";
    }
}
