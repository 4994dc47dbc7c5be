/*
 * Stand-in for the app's server (stubs/backend): reviews (Comment.*).
 * List used: "comments" (id, uid, sid: the thing reviewed, type: 0 a book, content, level: 1 to 5
 * stars, logos: the review's pictures, paths from the server's base such as
 * "/upload/comment/1-1.png", addtime "yyyy-MM-dd HH:mm:ss", orderid: the order a book review
 * comes from, "" otherwise). Order reviews (Order.bookOrderComment) are added in OrderServices.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class CommentServices {

    static final String COMMENTS = "comments";

    /** Review types, as the app sends them. */
    static final String TYPE_BOOK = "0";

    /** The longest review the app lets one write. */
    static final int MAX_LENGTH = 140;

    private CommentServices() {
    }

    static void register(Services s) {
        // The reviews of a thing, newest first: params sid, type, page. info is a list of
        // {nickname, logo (the reviewer's), addtime, content, level, logos} (VideoPjListM).
        s.add("Comment.CommentList", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                List<JsonObject> all = comments(call.store(), call.param("type"), call.param("sid"));
                Collections.reverse(all);
                List<JsonObject> info = new ArrayList<JsonObject>();
                for (JsonObject c : call.page(all)) {
                    JsonObject user = call.store().get(UserServices.USERS, Store.str(c, "uid"));
                    JsonObject v = new JsonObject();
                    v.addProperty("nickname", user == null ? "" : Store.str(user, "nickname"));
                    v.addProperty("logo", user == null ? "" : Store.str(user, "logo"));
                    v.addProperty("addtime", Store.str(c, "addtime"));
                    v.addProperty("content", Store.str(c, "content"));
                    v.addProperty("level", Store.str(c, "level"));
                    v.add("logos", c.has("logos") ? c.get("logos").deepCopy() : new JsonArray());
                    info.add(v);
                }
                return info;
            }
        });

        // Reviews a thing: params uid, sid, type, content, level (1 to 5).
        s.add("Comment.AddComment", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                JsonObject user = UserServices.user(call);
                String sid = call.need("sid", "评价对象不存在");
                String type = call.param("type");
                if (TYPE_BOOK.equals(type) && call.store().get(BookServices.BOOKS, sid) == null) {
                    throw new Refused("该图书不存在");
                }
                add(call, Store.str(user, "id"), sid, type, new JsonArray(), "");
                call.say("评价成功");
                return null;
            }
        });
    }

    /** The reviews of a thing, in the order they were written. */
    static List<JsonObject> comments(Store store, String type, String sid) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject c : store.where(COMMENTS, "sid", sid)) {
            if (Store.str(c, "type").equals(type)) {
                out.add(c);
            }
        }
        return out;
    }

    /** Adds a review from the call's content and level; refused when they are missing or out of range. */
    static JsonObject add(Call call, String uid, String sid, String type, JsonArray logos, String orderid)
            throws Refused {
        String content = call.param("content").trim();
        if (content.isEmpty()) {
            throw new Refused("请输入评价内容");
        }
        if (content.length() > MAX_LENGTH) {
            throw new Refused("评价内容不能超过" + MAX_LENGTH + "个字");
        }
        int level = call.intParam("level", 0);
        if (level < 1 || level > 5) {
            throw new Refused("请进行星级评价");
        }
        JsonObject c = new JsonObject();
        c.addProperty("uid", uid);
        c.addProperty("sid", sid);
        c.addProperty("type", type);
        c.addProperty("content", content);
        c.addProperty("level", String.valueOf(level));
        c.add("logos", logos);
        c.addProperty("addtime", OrderServices.time());
        c.addProperty("orderid", orderid);
        return call.store().add(COMMENTS, c);
    }
}
