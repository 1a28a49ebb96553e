package coroutines.intrinsics;

import coroutine.context.Continuation;
import coroutine.context.EmptyContext;
import support.result.Unit;

/** A suspending block that builds its own coroutine for a receiver and a completion. */
public abstract class SuspendLambda extends ContinuationImpl {
    protected SuspendLambda(Continuation completion) {
        super(completion, completion != null ? completion.getContext() : EmptyContext.INSTANCE);
    }

    public abstract Continuation<Unit> createCoroutine(Object receiver, Continuation completion);
}
