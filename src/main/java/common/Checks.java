/*
 * Static guards that throw when a check fails: checkArgument throws IllegalArgumentException on
 * false, checkNotNull throws NullPointerException with the message on null, and assertNotNull
 * throws IllegalArgumentException on null.
 */
package common;

/** Argument and state checks. */
public final class Checks {
    private Checks() {
    }

    public static void checkArgument(boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException();
        }
    }

    public static <T> T checkNotNull(T reference, Object message) {
        if (reference == null) {
            // String.valueOf turns a null message into the text "null" instead of failing.
            throw new NullPointerException(String.valueOf(message));
        }
        return reference;
    }

    public static void assertNotNull(Object reference) {
        if (reference == null) {
            throw new IllegalArgumentException("null reference");
        }
    }
}
