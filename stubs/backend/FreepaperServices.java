/*
 * Stand-in for the app's server (stubs/backend): the free materials services (Freepaper.*).
 * Lists used: "freepapers" (id, type (the exam type), title, remark (the summary), logo, content
 * (HTML), time (yyyy-MM-dd), view (how often it was opened)), "freepaperReads" (uid, nid: the
 * user has opened the material), "freepaperLikes" (uid, nid: the user likes the material).
 * Collecting one goes through Collect.addCollect with type 6.
 */
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class FreepaperServices {

    static final String FREEPAPERS = "freepapers";
    static final String READS = "freepaperReads";
    static final String LIKES = "freepaperLikes";

    private FreepaperServices() {
    }

    static void register(Services s) {
        // The free materials of an exam type, newest first: params type, page, uid (may be
        // empty). Each is {id, title, remark, time, view, logo, state (0 once this user has opened
        // it, else 1)}.
        s.add("Freepaper.freepaperList", new Service() {
            @Override
            public Object handle(Call call) {
                List<JsonObject> found = call.store().where(FREEPAPERS, "type", call.param("type"));
                NewsServices.newestFirst(found, "time");
                List<JsonObject> info = new ArrayList<JsonObject>();
                for (JsonObject f : call.page(found)) {
                    JsonObject item = new JsonObject();
                    for (String key : new String[]{"id", "title", "remark", "time", "view", "logo"}) {
                        item.addProperty(key, Store.str(f, key));
                    }
                    item.addProperty("state", mark(call.store(), READS, call.param("uid"), Store.str(f, "id")) != null ? 0 : 1);
                    info.add(item);
                }
                return info;
            }
        });

        // Opens a free material: params id, uid (may be empty). Counts the view and marks it
        // opened for the user. info is {id, title, time, content, news_like (how many like it),
        // state (0 when this user likes it, else 1)}.
        s.add("Freepaper.freepaperInfo", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                JsonObject f = freepaper(call, call.param("id"));
                String id = Store.str(f, "id");
                String uid = call.param("uid");
                f.addProperty("view", String.valueOf(count(Store.str(f, "view")) + 1));
                if (uid.length() > 0 && call.store().get(UserServices.USERS, uid) != null
                        && mark(call.store(), READS, uid, id) == null) {
                    JsonObject read = new JsonObject();
                    read.addProperty("uid", uid);
                    read.addProperty("nid", id);
                    call.store().add(READS, read);
                }
                JsonObject info = new JsonObject();
                for (String key : new String[]{"id", "title", "time", "content"}) {
                    info.addProperty(key, Store.str(f, key));
                }
                info.addProperty("news_like", String.valueOf(call.store().where(LIKES, "nid", id).size()));
                info.addProperty("state", mark(call.store(), LIKES, uid, id) != null ? 0 : 1);
                return info;
            }
        });

        // Likes a free material, or takes the like back when the user likes it already: params
        // uid, nid. info.news_like is the new count.
        s.add("Freepaper.freepaperLike", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                String uid = Store.str(UserServices.user(call), "id");
                String id = Store.str(freepaper(call, call.param("nid")), "id");
                toggle(call, LIKES, uid, id);
                JsonObject info = new JsonObject();
                info.addProperty("news_like", String.valueOf(call.store().where(LIKES, "nid", id).size()));
                return info;
            }
        });
    }

    private static JsonObject freepaper(Call call, String id) throws Refused {
        JsonObject f = id.length() == 0 ? null : call.store().get(FREEPAPERS, id);
        if (f == null) {
            throw new Refused("该资料不存在");
        }
        return f;
    }

    /** The user's (uid, nid) record in a list, or null (also for an empty uid). */
    static JsonObject mark(Store store, String list, String uid, String nid) {
        if (uid.length() == 0) {
            return null;
        }
        for (JsonObject r : store.where(list, "uid", uid)) {
            if (Store.str(r, "nid").equals(nid)) {
                return r;
            }
        }
        return null;
    }

    /** Adds the user's like of nid to the list, or removes it when there; says which. */
    static void toggle(Call call, String list, String uid, String nid) {
        JsonObject old = mark(call.store(), list, uid, nid);
        if (old != null) {
            call.store().remove(list, old);
            call.say("已取消点赞");
        } else {
            JsonObject like = new JsonObject();
            like.addProperty("uid", uid);
            like.addProperty("nid", nid);
            call.store().add(list, like);
            call.say("点赞成功");
        }
    }

    private static int count(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
