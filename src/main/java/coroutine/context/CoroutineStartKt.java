/*
 * Starts a receiver-taking suspend block and runs it until its first suspension or completion.
 */
package coroutine.context;

import kotlin.jvm.functions.Function2;

import coroutines.CoroutinesKt;

import support.result.Result;
import support.result.Unit;

public final class CoroutineStartKt {
    public static final <R, T> void startCoroutine(Function2<? super R, ? super Continuation<? super T>, ? extends Object> block, R receiver, Continuation<? super T> completion) {
        Continuation intercepted = CoroutinesKt.intercepted(CoroutinesKt.createCoroutineUnintercepted(block, receiver, completion));
        Result.Companion companion = Result.Companion;
        // Resuming with a successful Unit result begins running the block; the unintercepted
        // coroutine is first passed through intercepted.
        intercepted.resumeWith(Result.success(Unit.INSTANCE));
    }
}
