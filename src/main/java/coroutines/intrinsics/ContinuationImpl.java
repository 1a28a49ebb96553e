package coroutines.intrinsics;

import coroutine.context.Continuation;
import coroutine.context.ContinuationInterceptor;
import coroutine.context.CoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import support.result.ResultKt;

/**
 * A step of a state machine: resumeWith runs invokeSuspend and passes its outcome on to the completion,
 * unless it suspended.
 */
public abstract class ContinuationImpl implements Continuation<Object> {
    private final Continuation<Object> completion;
    private final CoroutineContext context;
    private Continuation<Object> intercepted;

    @SuppressWarnings("unchecked")
    public ContinuationImpl(Continuation completion, CoroutineContext context) {
        this.completion = completion;
        this.context = context;
    }

    protected abstract Object invokeSuspend(Object result);

    @Override
    public CoroutineContext getContext() {
        return context;
    }

    /** This continuation as the context's interceptor wraps it, or itself without an interceptor. */
    public Continuation<Object> getIntercepted() {
        if (intercepted == null) {
            ContinuationInterceptor interceptor = context.get(ContinuationInterceptor.Key);
            intercepted = interceptor != null ? interceptor.<Object>interceptContinuation(this) : this;
        }
        return intercepted;
    }

    @Override
    public final void resumeWith(Object result) {
        // A loop rather than recursion, so a long chain of completions does not grow the stack.
        ContinuationImpl current = this;
        Object param = result;
        while (true) {
            Continuation<Object> next = current.completion;
            Object outcome;
            try {
                outcome = current.invokeSuspend(param);
                if (outcome == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                    return;
                }
            } catch (Throwable e) {
                outcome = ResultKt.failure(e);
            }
            current.releaseIntercepted();
            if (next instanceof ContinuationImpl) {
                current = (ContinuationImpl) next;
                param = outcome;
            } else {
                next.resumeWith(outcome);
                return;
            }
        }
    }

    private void releaseIntercepted() {
        Continuation<Object> wrapped = intercepted;
        if (wrapped != null && wrapped != this) {
            context.get(ContinuationInterceptor.Key).releaseContinuation(wrapped);
        }
        intercepted = this;
    }
}
