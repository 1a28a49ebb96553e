package app.coroutines;

import e4.p_2;

import kotlinx.coroutines.internal.e_2;

import support.result.l_2;
import support.result.m_2;
import support.result.r_2;

import coroutine.context.d_2;

/**
 * Starts coroutines through their intercepted continuation and reports start failures to the completion.
 */
public final class CoroutineStarter {
    /**
     * Any throw while creating or starting the coroutine goes to completion as a failure and is
     * then rethrown to the caller.
     */
    public static final <R, T> void startCoroutine(
            p_2<? super R, ? super d_2<? super T>, ? extends Object> coroutine,
            R receiver,
            d_2<? super T> completion,
            e4.l_2<? super Throwable, r_2> onCancellation
    ) {
        try {
            d_2 coroutineInstance = x3.b_2.b(x3.b_2.a(coroutine, receiver, completion));
            e_2.b(coroutineInstance, l_2.a(r_2.a), onCancellation);
        } catch (Throwable error) {
            resumeWithFailure(completion, error);
        }
    }

    public static void startCoroutineDefault(p_2 coroutine, Object receiver, d_2 completion, e4.l_2 onCancellation, int mask, Object marker) {
        // Bit value 4 in mask drops the onCancellation passed in and starts with null instead.
        if ((mask & 4) != 0) {
            onCancellation = null;
        }

        startCoroutine(coroutine, receiver, completion, onCancellation);
    }

    // Resumes the completion with the failure and rethrows it.
    private static final void resumeWithFailure(d_2<?> completion, Throwable error) {
        // If completion.m itself throws, that exception is rethrown instead of error.
        try {
            completion.m(l_2.a(m_2.a(error)));
            throw error;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static final void runUnit(d_2<? super r_2> coroutine, d_2<?> completion) {
        try {
            d_2 coroutineInstance = x3.b_2.b(coroutine);
            e_2.c(coroutineInstance, l_2.a(r_2.a), null, 2, null);
        } catch (Throwable error) {
            resumeWithFailure(completion, error);
        }
    }

    /**
     * The erased cast lets checked exceptions escape undeclared. It never returns; the return type
     * only lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
