package app.collections;

/** Array helpers. */
public final class ArrayUtils {
    private ArrayUtils() {
    }

    /** The only element of the array, or null when it has none or more than one. */
    public static <T> T singleOrNull(T[] array) {
        return array.length == 1 ? array[0] : null;
    }
}
