/*
 * Starts a coroutine by creating it for a block, receiver and completion, intercepting it and
 * resuming it with Unit; runUnit does the same for a continuation that already exists. If any step
 * throws, resumeWithFailure reports the error to the completion and also rethrows it, so the
 * caller sees the failure too.
 */
package app.coroutines;

import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.internal.ContinuationResumer;

import support.result.Result;
import support.result.ResultKt;
import support.result.Unit;

import coroutine.context.Continuation;

import coroutines.CoroutinesKt;

/**
 * Starts coroutines through their intercepted continuation and reports start failures to the completion.
 */
public final class CoroutineStarter {
    public static final <R, T> void startCoroutine(
            Function2<? super R, ? super Continuation<? super T>, ? extends Object> coroutine,
            R receiver,
            Continuation<? super T> completion,
            kotlin.jvm.functions.Function1<? super Throwable, Unit> onCancellation
    ) {
        try {
            Continuation coroutineInstance = CoroutinesKt.intercepted(CoroutinesKt.createCoroutineUnintercepted(coroutine, receiver, completion));
            // onCancellation is passed through to ContinuationResumer together with the Unit start
            // value.
            ContinuationResumer.resume(coroutineInstance, Result.success(Unit.INSTANCE), onCancellation);
        } catch (Throwable error) {
            resumeWithFailure(completion, error);
        }
    }

    public static void startCoroutineDefault(Function2 coroutine, Object receiver, Continuation completion, kotlin.jvm.functions.Function1 onCancellation, int mask, Object marker) {
        // When bit value 4 is set in mask, the given onCancellation is dropped and null is used
        // instead; no other bits are checked.
        if ((mask & 4) != 0) {
            onCancellation = null;
        }

        startCoroutine(coroutine, receiver, completion, onCancellation);
    }

    // Resumes the completion with the failure and rethrows it.
    private static final void resumeWithFailure(Continuation<?> completion, Throwable error) {
        // If completion.resumeWith itself throws, that exception is rethrown instead of error.
        try {
            completion.resumeWith(Result.success(ResultKt.failure(error)));
            // This throw is caught by the next line, so error leaves through sneakyThrow, which
            // needs no throws clause for a checked Throwable.
            throw error;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static final void runUnit(Continuation<? super Unit> coroutine, Continuation<?> completion) {
        try {
            Continuation coroutineInstance = CoroutinesKt.intercepted(coroutine);
            // Unlike startCoroutine, no cancellation handler is passed to the resume.
            ContinuationResumer.resumeDefault(coroutineInstance, Result.success(Unit.INSTANCE), null, 2, null);
        } catch (Throwable error) {
            resumeWithFailure(completion, error);
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
