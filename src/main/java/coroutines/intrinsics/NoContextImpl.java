package coroutines.intrinsics;

import coroutine.context.Continuation;
import coroutine.context.EmptyContext;

/** A state-machine step of a coroutine that runs without any context. */
public abstract class NoContextImpl extends ContinuationImpl {
    public NoContextImpl(Continuation completion) {
        super(completion, EmptyContext.INSTANCE);
    }
}
