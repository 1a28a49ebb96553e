/*
 * Throws NullPointerException naming the parameter when a value declared non-null is null, and
 * otherwise returns quietly.
 */
package support.checks;

/** Parameter checks of the ported runtime. */
public final class Checks {
    private Checks() {
    }

    public static void checkParameter(Object value, String name) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: " + name);
        }
    }
}
