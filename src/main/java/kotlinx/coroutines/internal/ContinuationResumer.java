package kotlinx.coroutines.internal;

import coroutine.context.Continuation;

/** Resumes continuations of the runtime, which has no dispatchers of its own. */
public final class ContinuationResumer {
    private ContinuationResumer() {
    }

    public static <T> void resume(Continuation<? super T> continuation, Object result, kotlin.jvm.functions.Function1<? super Throwable, ?> onCancellation) {
        continuation.resumeWith(result);
    }

    /** resume with its defaults: bit 2 of mask drops onCancellation. */
    public static <T> void resumeDefault(Continuation<? super T> continuation, Object result, Object onCancellation, int mask, Object marker) {
        resume(continuation, result, (mask & 2) != 0 ? null : (kotlin.jvm.functions.Function1<? super Throwable, ?>) onCancellation);
    }
}
