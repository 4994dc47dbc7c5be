/*
 * Stand-in for the app's server (stubs/backend): the exam catalogue (Test.*).
 * Lists used: "examTypes" (id, name, logo), "grades" (the levels of an exam type: id, name,
 * parentid = the type, logo) and "subjects" (the subjects of a level: id, name, parentid = the
 * level, logo). Test.getYear reads the "year" of the records in "papers".
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class TestServices {

    static final String TYPES = "examTypes";
    static final String GRADES = "grades";
    static final String SUBJECTS = "subjects";
    static final String PAPERS = "papers";

    private TestServices() {
    }

    static void register(Services s) {
        // Param pid (a level): its subjects; else (pid missing or "0", the root) param tid (an
        // exam type): its levels. Each is id, name, parentid, logo.
        s.add("Test.GetSubject", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                List<JsonObject> nodes = call.has("pid") && !"0".equals(call.param("pid"))
                        ? call.store().where(SUBJECTS, "parentid", call.param("pid"))
                        : call.store().where(GRADES, "parentid", call.need("tid", "缺少考试类型"));
                JsonArray info = new JsonArray();
                for (JsonObject node : nodes) {
                    info.add(node);
                }
                return info;
            }
        });

        // Every level of every exam type, as ChooseType lists them: tid, gid, title, t_logo (the
        // level's logo as a full address: ChooseType loads it as it comes).
        s.add("Test.getTypeSubject", new Service() {
            @Override
            public Object handle(Call call) {
                JsonArray info = new JsonArray();
                for (JsonObject type : call.store().list(TYPES)) {
                    for (JsonObject level : call.store().where(GRADES, "parentid", Store.str(type, "id"))) {
                        JsonObject item = new JsonObject();
                        item.addProperty("tid", Store.str(type, "id"));
                        item.addProperty("gid", Store.str(level, "id"));
                        item.addProperty("title", Store.str(type, "name") + " " + Store.str(level, "name"));
                        String logo = Store.str(level, "logo");
                        item.addProperty("t_logo", logo.isEmpty() || logo.startsWith("http://")
                                || logo.startsWith("https://") ? logo : call.base() + "/" + logo);
                        info.add(item);
                    }
                }
                return info;
            }
        });

        // The years that papers exist for, newest first: info is a list of {year}.
        s.add("Test.getYear", new Service() {
            @Override
            public Object handle(Call call) {
                List<String> years = new ArrayList<String>();
                for (JsonObject paper : call.store().list(PAPERS)) {
                    String year = Store.str(paper, "year");
                    if (year.length() > 0 && !years.contains(year)) {
                        years.add(year);
                    }
                }
                Collections.sort(years, Collections.reverseOrder());
                JsonArray info = new JsonArray();
                for (String year : years) {
                    JsonObject item = new JsonObject();
                    item.addProperty("year", year);
                    info.add(item);
                }
                return info;
            }
        });
    }
}
