/*
 * Stand-in for the app's server (stubs/backend): the regions (Location.GetProvince, GetCity,
 * GetArea) that SelectProvince, SelectShi and SelectArea list.
 * Lists used: "provinces" (id, name), "cities" (id, name, pid = the province) and "areas"
 * (id, name, cid = the city).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

final class LocationServices {

    static final String PROVINCES = "provinces";
    static final String CITIES = "cities";
    static final String AREAS = "areas";

    private LocationServices() {
    }

    static void register(Services s) {
        // Every province: info is a list of {id, name}.
        s.add("Location.GetProvince", new Service() {
            @Override
            public Object handle(Call call) {
                return places(call.store().list(PROVINCES));
            }
        });

        // The cities of the province pid: info is a list of {id, name}.
        s.add("Location.GetCity", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                String pid = call.need("pid", "请选择省份");
                return places(call.store().where(CITIES, "pid", pid));
            }
        });

        // The areas of the city cid: info is a list of {id, name}.
        s.add("Location.GetArea", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                String cid = call.need("cid", "请选择城市");
                return places(call.store().where(AREAS, "cid", cid));
            }
        });
    }

    private static JsonArray places(List<JsonObject> records) {
        JsonArray info = new JsonArray();
        for (JsonObject r : records) {
            JsonObject place = new JsonObject();
            place.addProperty("id", Store.str(r, "id"));
            place.addProperty("name", Store.str(r, "name"));
            info.add(place);
        }
        return info;
    }

    /**
     * The names of a province, a city of it and an area of that city joined with spaces (as the
     * app writes a chosen region, e.g. "广东省 广州市 天河区"); refused when they do not belong
     * together.
     */
    static String regionName(Store store, String pid, String cid, String aid) throws Refused {
        JsonObject province = store.get(PROVINCES, pid);
        JsonObject city = store.get(CITIES, cid);
        JsonObject area = store.get(AREAS, aid);
        if (province == null || city == null || area == null
                || !Store.str(city, "pid").equals(pid) || !Store.str(area, "cid").equals(cid)) {
            throw new Refused("所选地区不存在");
        }
        return Store.str(province, "name") + " " + Store.str(city, "name") + " " + Store.str(area, "name");
    }
}
