/*
 * Stand-in for the app's server (stubs/backend): the collection (收藏) services (Collect.*).
 * List used: "collects" (uid, sid, type, time): what a user has collected. Types as the app sends
 * them: 0 book, 1 video, 2 audio, 3 past paper, 4 mock paper, 6 free material.
 */
package backend;

import com.google.gson.JsonObject;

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
