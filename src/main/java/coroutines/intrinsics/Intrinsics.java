package coroutines.intrinsics;

import coroutine.context.Continuation;

/** Hooks of the coroutine runtime. */
public final class Intrinsics {
    private Intrinsics() {
    }

    /** Called when a coroutine is created; no debug probes are installed, so the completion is used as is. */
    public static <T> Continuation<T> intercept(Continuation<T> completion) {
        return completion;
    }
}
