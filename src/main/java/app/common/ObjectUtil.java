/*
 * Builds a combined hash of several values and describes an object as text like "Point{x=1, y=2}",
 * with pairs appended in call order.
 */
package app.common;

import java.util.Arrays;

/** hashCode and toString helpers. */
public final class ObjectUtil {
    private ObjectUtil() {
    }

    public static int hashCodeOf(Object... values) {
        return Arrays.hashCode(values);
    }

    public static Description describe(Object instance) {
        return new Description(instance);
    }

    /** Builds "Name{key=value, key=value}". */
    public static final class Description {
        private final StringBuilder text;
        /**
         * Stays true until the first add, so the first pair gets no leading ", ".
         */
        private boolean empty = true;

        Description(Object instance) {
            text = new StringBuilder(instance.getClass().getSimpleName()).append('{');
        }

        public Description add(String name, Object value) {
            text.append(empty ? "" : ", ").append(name).append('=').append(value);
            empty = false;
            return this;
        }

        @Override
        public String toString() {
            // The closing brace is added only here, so add can still follow a toString call.
            return text.toString() + '}';
        }
    }
}
