package kotlinx.coroutines.internal;

import coroutine.context.CoroutineContext;

/** The coroutine context that the current thread runs in. */
public final class a0_2 {
    private static final ThreadLocal<CoroutineContext> CURRENT = new ThreadLocal<>();

    private a0_2() {
    }

    /** Makes context the current thread's context and returns the one it replaces. */
    public static Object c(CoroutineContext context, Object countOrElement) {
        CoroutineContext old = CURRENT.get();
        CURRENT.set(context);
        return old;
    }

    /** Gives the thread back the context that c returned. */
    public static void a(CoroutineContext context, Object oldState) {
        CURRENT.set((CoroutineContext) oldState);
    }
}
