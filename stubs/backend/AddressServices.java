/*
 * Stand-in for the app's server (stubs/backend): the delivery address services (Address.*).
 * List used: "addresses" (id, uid, name, tel, pid, pname, cid, cname, aid, aname, address, moren:
 * "1" for the user's default address). A user with addresses has exactly one default: the first
 * one added, until another is chosen or it is deleted (then the first left takes its place).
 * The region names come from the region lists of LocationServices.
 */
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class AddressServices {

    static final String ADDRESSES = "addresses";
    static final String PROVINCES = LocationServices.PROVINCES, CITIES = LocationServices.CITIES,
            AREAS = LocationServices.AREAS;

    private AddressServices() {
    }

    static void register(Services s) {
        // The user's addresses, the default first: param uid. info is a list of {id, name, tel,
        // pid, pname, cid, cname, aid, aname, address, moren} (MineAddressData).
        s.add("Address.AddressList", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                JsonObject user = UserServices.user(call);
                List<JsonObject> info = new ArrayList<JsonObject>();
                for (JsonObject a : call.store().where(ADDRESSES, "uid", Store.str(user, "id"))) {
                    JsonObject v = a.deepCopy();
                    v.remove("uid");
                    v.addProperty("moren", "1".equals(Store.str(a, "moren")) ? "1" : "0");
                    if ("1".equals(Store.str(v, "moren"))) {
                        info.add(0, v);
                    } else {
                        info.add(v);
                    }
                }
                return info;
            }
        });

        // Adds an address: params uid, pid, cid, aid (the region), name, tel, adr (the street
        // address). info is a one-item list: the new address's id. The user's first address is
        // the default.
        s.add("Address.addressAdd", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                String uid = Store.str(UserServices.user(call), "id");
                JsonObject a = new JsonObject();
                a.addProperty("uid", uid);
                fill(call, a);
                a.addProperty("moren", call.store().where(ADDRESSES, "uid", uid).isEmpty() ? "1" : "0");
                call.store().add(ADDRESSES, a);
                call.say("添加成功");
                return ids(a);
            }
        });

        // Changes an address: params id, pid, cid, aid, name, tel, adr. info as addressAdd.
        s.add("Address.addressChange", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                JsonObject a = address(call);
                fill(call, a);
                call.say("修改成功");
                return ids(a);
            }
        });

        // Deletes an address of the user: params id, uid. When it was the default, the first
        // address left becomes the default.
        s.add("Address.addressDel", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                String uid = Store.str(UserServices.user(call), "id");
                JsonObject a = address(call);
                if (!Store.str(a, "uid").equals(uid)) {
                    throw new Refused("该地址不存在");
                }
                call.store().remove(ADDRESSES, a);
                List<JsonObject> left = call.store().where(ADDRESSES, "uid", uid);
                if ("1".equals(Store.str(a, "moren")) && !left.isEmpty()) {
                    left.get(0).addProperty("moren", "1");
                }
                call.say("删除成功");
                return null;
            }
        });

        // Makes an address of the user the default: params id, uid.
        s.add("Address.addressSet", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                String uid = Store.str(UserServices.user(call), "id");
                JsonObject a = address(call);
                if (!Store.str(a, "uid").equals(uid)) {
                    throw new Refused("该地址不存在");
                }
                for (JsonObject other : call.store().where(ADDRESSES, "uid", uid)) {
                    other.addProperty("moren", other == a ? "1" : "0");
                }
                call.say("设置成功");
                return null;
            }
        });
    }

    /** The address named by the "id" parameter; refused when there is none. */
    private static JsonObject address(Call call) throws Refused {
        JsonObject a = call.store().get(ADDRESSES, call.need("id", "该地址不存在"));
        if (a == null) {
            throw new Refused("该地址不存在");
        }
        return a;
    }

    /**
     * Sets an address's fields from the call: the name, tel and street address must be given,
     * and pid, cid and aid must name an area of a city of a province.
     */
    private static void fill(Call call, JsonObject a) throws Refused {
        String name = call.need("name", "姓名不能为空").trim();
        String tel = call.need("tel", "手机号码为空").trim();
        String adr = call.need("adr", "详细地址不能为空").trim();
        JsonObject p = call.store().get(PROVINCES, call.param("pid"));
        JsonObject c = call.store().get(CITIES, call.param("cid"));
        JsonObject ar = call.store().get(AREAS, call.param("aid"));
        if (p == null || c == null || ar == null || !Store.str(c, "pid").equals(Store.str(p, "id"))
                || !Store.str(ar, "cid").equals(Store.str(c, "id"))) {
            throw new Refused("所在地址不能为空");
        }
        a.addProperty("name", name);
        a.addProperty("tel", tel);
        a.addProperty("pid", Store.str(p, "id"));
        a.addProperty("pname", Store.str(p, "name"));
        a.addProperty("cid", Store.str(c, "id"));
        a.addProperty("cname", Store.str(c, "name"));
        a.addProperty("aid", Store.str(ar, "id"));
        a.addProperty("aname", Store.str(ar, "name"));
        a.addProperty("address", adr);
    }

    /** The answer of an added or changed address: the list of its id. */
    private static List<String> ids(JsonObject a) {
        List<String> out = new ArrayList<String>();
        out.add(Store.str(a, "id"));
        return out;
    }
}
