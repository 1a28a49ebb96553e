package x3;

/** Markers of the coroutine intrinsics. */
public final class b_2 {
    private static final Object COROUTINE_SUSPENDED = new Object();

    private b_2() {
    }

    /** The value a suspending call returns when it has suspended and will resume later. */
    public static Object c() {
        return COROUTINE_SUSPENDED;
    }
}
