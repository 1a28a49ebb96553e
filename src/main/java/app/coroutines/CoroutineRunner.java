/*
 * Runs a suspending block immediately on the calling thread and delivers its outcome. startBlock
 * invokes the block with the intercepted completion, then resumes that continuation itself unless
 * the block suspended, in which case the block keeps it and resumes it later. runBlock invokes a
 * block with a scope as its continuation and turns its value or throw into the scope's final state
 * through makeCompletingOnce, then returns or throws according to that state.
 */
package app.coroutines;

import kotlin.jvm.functions.Function2;

import support.checks.Casts;

import kotlinx.coroutines.internal.CurrentThreadContext;
import kotlinx.coroutines.internal.ScopeContinuation;

import coroutines.errors.JobStates;

import support.result.Result;
import support.result.ResultKt;

import coroutine.context.Continuation;
import coroutine.context.CoroutineContext;

import coroutines.intrinsics.Intrinsics;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

/**
 * Runs suspending blocks directly in the caller's thread, without dispatching.
 */
public final class CoroutineRunner {

    public static final <R, T> void startBlock(Function2<? super R, ? super Continuation<? super T>, ? extends Object> coroutine, R receiver, Continuation<? super T> completion) {
        // The block receives this intercepted continuation, so both an immediate result and a
        // later resume from a suspended block reach the completion through the same object.
        Continuation owner = Intrinsics.intercept(completion);

        Object result;
        try {
            CoroutineContext context = completion.getContext();
            // The state from CurrentThreadContext.update is restored in finally, so it comes back
            // even when the block throws.
            Object oldState = CurrentThreadContext.update(context, null);

            try {
                result = ((Function2) Casts.castToArity(coroutine, 2)).invoke(receiver, owner);
            } finally {
                CurrentThreadContext.restore(context, oldState);
            }
        } catch (Throwable error) {
            // Any throw from the block, or from getting, updating or restoring the context, ends
            // here; the failure value from ResultKt.failure is then handed to resumeWith as the
            // result.
            result = ResultKt.failure(error);

            Object failure = Result.success(result);
            owner.resumeWith(failure);
            return;
        }

        // A suspended block holds owner and resumes it itself, so resuming here as well would
        // complete it twice.
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return;
        }

        Object success = Result.success(result);
        owner.resumeWith(success);
    }

    /**
     * A throw from the block is not rethrown at once. It is wrapped, passed through
     * scope.makeCompletingOnce, and rethrown only if that returns an n4.CompletedExceptionally.
     */
    public static final <T, R> Object runBlock(ScopeContinuation<? super T> scope, R receiver, Function2<? super R, ? super Continuation<? super T>, ? extends Object> block) {
        Object result;
        try {
            Object invoked = ((Function2) Casts.castToArity(block, 2)).invoke(receiver, scope);
            result = invoked;
        } catch (Throwable error) {
            result = new n4.CompletedExceptionally(error, false, 2, null);
        }

        Object outcome = result;
        if (outcome == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return IntrinsicsKt.getCOROUTINE_SUSPENDED();
        } else {
            result = scope.makeCompletingOnce(outcome);
            // Waiting for children is reported as suspension, so the caller treats the block as
            // still running.
            if (result == JobStates.COMPLETING_WAITING_CHILDREN) {
                return IntrinsicsKt.getCOROUTINE_SUSPENDED();
            } else if (!(result instanceof n4.CompletedExceptionally)) {
                return JobStates.unboxState(result);
            } else {
                Throwable throwable = ((n4.CompletedExceptionally) result).cause;
                throw sneakyThrow(throwable);
            }
        }
    }

    /**
     * Type erasure makes the cast a no-op, so a checked Throwable is thrown without a throws
     * clause; the RuntimeException return type lets callers write throw sneakyThrow(...).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
