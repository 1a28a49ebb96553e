package kotlinx.coroutines.internal;

import coroutine.context.Continuation;
import coroutine.context.CoroutineContext;
import support.result.Result;
import support.result.ResultKt;

/** A scope that completes once and then resumes the continuation that waits for it. */
public class ScopeContinuation<T> implements Continuation<T> {
    private final CoroutineContext context;
    private final Continuation<T> uCont;
    private boolean completed;

    public ScopeContinuation(CoroutineContext context, Continuation<T> uCont) {
        this.context = context;
        this.uCont = uCont;
    }

    @Override
    public CoroutineContext getContext() {
        return context;
    }

    /** Completes the scope with the proposed state and returns it; a second completion throws. */
    public Object makeCompletingOnce(Object proposedUpdate) {
        synchronized (this) {
            if (completed) {
                throw new IllegalStateException("Job " + this + " is already complete, but is being completed with " + proposedUpdate);
            }
            completed = true;
        }
        return proposedUpdate;
    }

    @Override
    public void resumeWith(Object result) {
        Throwable error = Result.exceptionOrNull(result);
        Object state = makeCompletingOnce(error == null ? result : new n4.CompletedExceptionally(error, false, 2, null));
        uCont.resumeWith(state instanceof n4.CompletedExceptionally ? ResultKt.failure(((n4.CompletedExceptionally) state).cause) : state);
    }
}
