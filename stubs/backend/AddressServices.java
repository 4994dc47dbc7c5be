/*
 * Stand-in for the app's server (stubs/backend): the delivery address services (Address.*).
 * List used: "addresses" (id, uid, name, tel, pid, pname, cid, cname, aid, aname, address, moren:
 * "1" for the user's default address).
 */
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class AddressServices {

    static final String ADDRESSES = "addresses";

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
    }
}
