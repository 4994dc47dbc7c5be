/*
 * Stand-in for the app's server (stubs/backend): the registry of services by name. Each area's
 * class (UserServices, CompanyServices, ...) adds its services in its static register(Services);
 * Server.registerAll calls those. Names are matched without regard to case, as the original
 * server's callers use both "User.getUserInfo" and "user.getUserInfo" forms.
 */
package backend;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class Services {

    private final Map<String, Service> byName = new HashMap<String, Service>();

    /** Adds a service under its name, e.g. "User.Login". A name may be added only once. */
    public void add(String name, Service service) {
        String key = name.toLowerCase(Locale.ROOT);
        if (byName.containsKey(key)) {
            throw new IllegalStateException("service added twice: " + name);
        }
        byName.put(key, service);
    }

    /** The service of that name, or null when none is added. */
    public Service find(String name) {
        return name == null ? null : byName.get(name.toLowerCase(Locale.ROOT));
    }
}
