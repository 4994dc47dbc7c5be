/*
 * Stand-in for the app's server (stubs/backend): the company services (Company.*).
 * List used: "versions" (id, version_number, link, content): the app's releases; the last is current.
 */
package backend;

import com.google.gson.JsonObject;

import java.util.List;

final class CompanyServices {

    static final String VERSIONS = "versions";

    private CompanyServices() {
    }

    static void register(Services s) {
        // The current release: info.version_number (compared with the app's version name) and
        // info.link (the download address; a path in the data is made absolute on this server).
        s.add("Company.getVersion", new Service() {
            @Override
            public Object handle(Call call) throws Refused {
                List<JsonObject> versions = call.store().list(VERSIONS);
                if (versions.isEmpty()) {
                    throw new Refused("暂无版本信息");
                }
                JsonObject info = versions.get(versions.size() - 1).deepCopy();
                String link = Store.str(info, "link");
                if (!link.startsWith("http://") && !link.startsWith("https://")) {
                    info.addProperty("link", call.base() + "/" + link);
                }
                return info;
            }
        });
    }
}
