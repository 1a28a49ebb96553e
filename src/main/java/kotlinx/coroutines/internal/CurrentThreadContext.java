package kotlinx.coroutines.internal;

import coroutine.context.CoroutineContext;

/** The coroutine context that the current thread runs in. */
public final class CurrentThreadContext {
    private static final ThreadLocal<CoroutineContext> CURRENT = new ThreadLocal<>();

    private CurrentThreadContext() {
    }

    /** Makes context the current thread's context and returns the one it replaces. */
    public static Object update(CoroutineContext context, Object countOrElement) {
        CoroutineContext old = CURRENT.get();
        CURRENT.set(context);
        return old;
    }

    /** Gives the thread back the context that update returned. */
    public static void restore(CoroutineContext context, Object oldState) {
        CURRENT.set((CoroutineContext) oldState);
    }
}
