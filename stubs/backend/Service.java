/*
 * Stand-in for the app's server (stubs/backend): one service of the API, answering one
 * "service=Name.method" call. Services are added to a Services registry by their area's class.
 */
package backend;

public interface Service {

    /**
     * Answers a call: returns the reply's "info" (a JsonElement, String, Number, Map, List or bean,
     * or null for none) or throws Refused, whose message the app shows.
     */
    Object handle(Call call) throws Refused;
}
