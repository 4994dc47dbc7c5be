/*
 * Stand-in for the app's server (stubs/backend): the message centre services (User.Message,
 * User.MessageDetails, User.messageLike).
 * Lists used: "messages" (id, uid (the user it is sent to; "0" for every user), title, content
 * (the summary), details (HTML), logo, sendtime (yyyy-MM-dd HH:mm), type ("5" a vote, whose
 * voteurl is a page path on this server with its query)), "messageReads" (uid, nid: the user has
 * opened the message), "messageLikes" (uid, nid: the user likes the message).
 */
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class MessageServices {

    static final String MESSAGES = "messages";
    static final String READS = "messageReads";
    static final String LIKES = "messageLikes";
    /** The "uid" of a message sent to every user. */
    static final String EVERY_USER = "0";

    private MessageServices() {
    }

    static void register(Services s) {
        // The user's messages (sent to the user or to every user), newest first: params uid,
        // page. Each is {id, title, content, logo, sendtime, type, voteurl (the full address for a
        // vote, else ""), read (1 while this user has not opened it, 0 once opened)}.
        s.add("User.Message", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                String uid = Store.str(UserServices.user(call), "id");
                List<JsonObject> found = new ArrayList<JsonObject>();
                for (JsonObject m : call.store().list(MESSAGES)) {
                    if (sentTo(m, uid)) {
                        found.add(m);
                    }
                }
                NewsServices.newestFirst(found, "sendtime");
                List<JsonObject> info = new ArrayList<JsonObject>();
                for (JsonObject m : call.page(found)) {
                    JsonObject item = new JsonObject();
                    for (String key : new String[]{"id", "title", "content", "logo", "sendtime", "type"}) {
                        item.addProperty(key, Store.str(m, key));
                    }
                    String vote = Store.str(m, "voteurl");
                    item.addProperty("voteurl", vote.length() == 0 ? "" : call.base() + "/" + vote);
                    item.addProperty("read", FreepaperServices.mark(call.store(), READS, uid, Store.str(m, "id")) != null ? 0 : 1);
                    info.add(item);
                }
                return info;
            }
        });

        // Opens one of the user's messages and marks it opened: params id, uid. info is {id,
        // title, sendtime, details, news_like (how many like it), state (0 when this user likes
        // it, else 1)}.
        s.add("User.MessageDetails", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                String uid = Store.str(UserServices.user(call), "id");
                JsonObject m = message(call, call.param("id"), uid);
                String id = Store.str(m, "id");
                if (FreepaperServices.mark(call.store(), READS, uid, id) == null) {
                    JsonObject read = new JsonObject();
                    read.addProperty("uid", uid);
                    read.addProperty("nid", id);
                    call.store().add(READS, read);
                }
                JsonObject info = new JsonObject();
                for (String key : new String[]{"id", "title", "sendtime", "details"}) {
                    info.addProperty(key, Store.str(m, key));
                }
                info.addProperty("news_like", String.valueOf(call.store().where(LIKES, "nid", id).size()));
                info.addProperty("state", FreepaperServices.mark(call.store(), LIKES, uid, id) != null ? 0 : 1);
                return info;
            }
        });

        // Likes one of the user's messages, or takes the like back when the user likes it
        // already: params uid, nid. info.news_like is the new count.
        s.add("User.messageLike", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                String uid = Store.str(UserServices.user(call), "id");
                String id = Store.str(message(call, call.param("nid"), uid), "id");
                FreepaperServices.toggle(call, LIKES, uid, id);
                JsonObject info = new JsonObject();
                info.addProperty("news_like", String.valueOf(call.store().where(LIKES, "nid", id).size()));
                return info;
            }
        });
    }

    private static boolean sentTo(JsonObject message, String uid) {
        String to = Store.str(message, "uid");
        return to.equals(uid) || to.equals(EVERY_USER) || to.length() == 0;
    }

    /** The message of that id sent to the user; refused otherwise. */
    private static JsonObject message(Call call, String id, String uid) throws Refused {
        JsonObject m = id.length() == 0 ? null : call.store().get(MESSAGES, id);
        if (m == null || !sentTo(m, uid)) {
            throw new Refused("该消息不存在");
        }
        return m;
    }
}
