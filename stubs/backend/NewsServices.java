/*
 * Stand-in for the app's server (stubs/backend): the exam news services (News.*) of the home
 * page's ticker and the teacher-exam news screens.
 * List used: "news" (id, type (the exam type), aid (the area the news is for; "0" for every
 * area), title, summary, picture, content (HTML), addtime (yyyy-MM-dd)).
 */
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

final class NewsServices {

    static final String NEWS = "news";
    /** The "aid" of news for every area. */
    static final String EVERY_AREA = "0";

    private NewsServices() {
    }

    static void register(Services s) {
        // The news of an exam type for an area and for every area, newest first: params type,
        // aid (the area; without one, only the news for every area), page. Each is {id, title,
        // summary, addtime, picture}.
        s.add("News.newsList", new Service() {
            @Override
            public Object handle(Call call) {
                String aid = call.param("aid");
                List<JsonObject> found = new ArrayList<JsonObject>();
                for (JsonObject n : call.store().where(NEWS, "type", call.param("type"))) {
                    String area = Store.str(n, "aid");
                    if (area.equals(aid) || area.equals(EVERY_AREA) || area.length() == 0) {
                        found.add(n);
                    }
                }
                newestFirst(found, "addtime");
                List<JsonObject> info = new ArrayList<JsonObject>();
                for (JsonObject n : call.page(found)) {
                    JsonObject item = new JsonObject();
                    for (String key : new String[]{"id", "title", "summary", "addtime", "picture"}) {
                        item.addProperty(key, Store.str(n, key));
                    }
                    info.add(item);
                }
                return info;
            }
        });

        // One news: param id. info is {id, title, addtime, content}.
        s.add("News.NewsInfo", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                JsonObject n = call.store().get(NEWS, call.need("id", "缺少资讯"));
                if (n == null) {
                    throw new Refused("该资讯不存在");
                }
                JsonObject info = new JsonObject();
                for (String key : new String[]{"id", "title", "addtime", "content"}) {
                    info.addProperty(key, Store.str(n, key));
                }
                return info;
            }
        });
    }

    /** Sorts records by a time-like text key (yyyy-MM-dd...), newest first; ties by higher id first. */
    static void newestFirst(List<JsonObject> records, final String timeKey) {
        Collections.sort(records, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                int byTime = Store.str(b, timeKey).compareTo(Store.str(a, timeKey));
                if (byTime != 0) {
                    return byTime;
                }
                return Long.compare(number(Store.str(b, "id")), number(Store.str(a, "id")));
            }
        });
    }

    private static long number(String id) {
        try {
            return Long.parseLong(id);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
