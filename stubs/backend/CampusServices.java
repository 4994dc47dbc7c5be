/*
 * Stand-in for the app's server (stubs/backend): the school's campuses (Campus.*).
 * List used: "campuses" (UserServices; id, pid (the province), name, logo, address, tel, and where
 * known lat, lng, desc (HTML), logos (a list of picture paths)).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class CampusServices {

    static final String CAMPUSES = UserServices.CAMPUSES;

    private CampusServices() {
    }

    static void register(Services s) {
        // The campuses of a province: params pid, page. info is a list of {id, name, logo,
        // address, tel}.
        s.add("Campus.CampusList", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                String pid = call.need("pid", "请选择省份");
                List<JsonObject> info = new ArrayList<JsonObject>();
                for (JsonObject c : call.page(call.store().where(CAMPUSES, "pid", pid))) {
                    JsonObject item = new JsonObject();
                    for (String key : new String[]{"id", "name", "logo", "address", "tel"}) {
                        item.addProperty(key, Store.str(c, key));
                    }
                    info.add(item);
                }
                return info;
            }
        });

        // A campus: param id. info: {id, name, tel, address, desc, lat, lng ("" when not known),
        // logo, logos}.
        s.add("Campus.CampusInfo", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                JsonObject campus = call.store().get(CAMPUSES, call.need("id", "缺少校区"));
                if (campus == null) {
                    throw new Refused("校区不存在");
                }
                JsonObject info = new JsonObject();
                for (String key : new String[]{"id", "name", "tel", "address", "desc", "lat", "lng", "logo"}) {
                    info.addProperty(key, Store.str(campus, key));
                }
                info.add("logos", campus.has("logos") && campus.get("logos").isJsonArray()
                        ? campus.get("logos").deepCopy() : new JsonArray());
                return info;
            }
        });
    }
}
