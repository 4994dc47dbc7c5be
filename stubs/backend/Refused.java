/*
 * Stand-in for the app's server (stubs/backend): a refused call. The reply carries the code
 * (not "0") and the message, which the app shows to the user.
 */
package backend;

public class Refused extends Exception {

    private final String code;

    public Refused(String msg) {
        this("1", msg);
    }

    public Refused(String code, String msg) {
        super(msg);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
