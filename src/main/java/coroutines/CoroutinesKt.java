/*
 * Builds coroutines from a two-argument suspending block, and reads back intercepted
 * continuations. createCoroutineUnintercepted passes completion through Intrinsics.intercept, then
 * either lets a SuspendLambda build its own coroutine or wraps the block in an anonymous
 * continuation. That continuation's invokeSuspend is a small state machine driven by a private
 * label field. intercepted returns a ContinuationImpl's intercepted continuation when it has one.
 */
package coroutines;

import coroutine.context.Continuation;
import coroutine.context.CoroutineContext;
import coroutine.context.EmptyContext;
import coroutines.intrinsics.ContinuationImpl;
import coroutines.intrinsics.Intrinsics;
import coroutines.intrinsics.NoContextImpl;
import coroutines.intrinsics.SuspendLambda;
import kotlin.jvm.functions.Function2;
import support.checks.Casts;
import support.checks.Checks;
import support.result.ResultKt;
import support.result.Unit;

public class CoroutinesKt {

    /**
     * Creates a coroutine that runs {@code block} with {@code receiver} once it is resumed,
     * without starting it. {@code completion} receives the result.
     */
    @SuppressWarnings("unchecked")
    public static <R, T> Continuation<Unit> createCoroutineUnintercepted(Function2<? super R, ? super Continuation<? super T>, ? extends Object> block,
                                                                         R receiver, Continuation<? super T> completion) {
        Checks.checkParameter(block, "<this>");
        Checks.checkParameter(completion, "completion");
        Continuation probeCompletion = Intrinsics.intercept(completion);
        // SuspendLambda blocks build their own coroutine, while any other Function2 gets one of
        // the hand-written wrappers below.
        if (block instanceof SuspendLambda) {
            return ((SuspendLambda) block).createCoroutine(receiver, probeCompletion);
        } else {

            CoroutineContext context = probeCompletion.getContext();

            // An identity check against the EmptyContext singleton selects the context-free
            // NoContextImpl; any other context is handed to ContinuationImpl.
            if (context == EmptyContext.INSTANCE)
                return (Continuation) new NoContextImpl(probeCompletion) {
                    // Progress marker: 0 means not started, 1 means block was invoked, and 2 means
                    // finished.
                    private int label;

                    @Override
                    protected Object invokeSuspend(Object result) {

                        // Example: the first resume runs case 0 and calls block. When block later
                        // resumes this continuation, case 1 returns that result. A third resume
                        // falls to default and throws.
                        switch (label) {
                            case 0:
                                label = 1;
                                // A resume that carries a failed result rethrows here, so block
                                // never runs.
                                ResultKt.throwOnFailure(result);
                                // Passing this continuation as block's continuation makes block
                                // resume here, which reaches case 1.
                                return ((Function2<R, Continuation<T>, ?>) Casts.castToArity(block, 2)).
                                        invoke(receiver, (Continuation<T>) this);

                            case 1:
                                label = 2;
                                ResultKt.throwOnFailure(result);
                                return result;
                            default:
                                throw new IllegalStateException("This coroutine had already completed");
                        }
                    }
                };
            else {
                final R receiverCopy = receiver;
                return (Continuation) new ContinuationImpl(probeCompletion, context) {
                    private int label;

                    @Override
                    protected Object invokeSuspend(Object result) {

                        // Same label state machine as the context-free wrapper above, but it
                        // invokes block with receiverCopy.
                        switch (label) {
                            case 0:
                                label = 1;
                                ResultKt.throwOnFailure(result);
                                return ((Function2<R, Continuation<T>, Object>) Casts.castToArity(block, 2)).
                                        invoke(receiverCopy, (Continuation<T>) this);
                            case 1:
                                label = 2;
                                ResultKt.throwOnFailure(result);
                                return result;
                            default:
                                throw new IllegalStateException("This coroutine had already completed");
                        }
                    }
                };

            }
        }
    }


    /**
     * Returns the intercepted continuation of {@code continuation} when it is a
     * {@link ContinuationImpl} that provides one, otherwise {@code continuation} itself.
     */

    @SuppressWarnings("unchecked")
    public static <T> Continuation<T>  intercepted(Continuation<? super T> continuation) {
        Checks.checkParameter(continuation, "<this>");
        ContinuationImpl impl = null;
        if ( continuation instanceof ContinuationImpl) {
           impl = (ContinuationImpl) continuation  ;
        }
        // getIntercepted is consulted only for ContinuationImpl instances.
        Continuation<Object> inter = impl != null ? impl.getIntercepted() : null;
        // Falls back to the argument itself, for example when a ContinuationImpl reports a null
        // intercepted continuation or when the argument is any other Continuation.
        return inter != null  ? (Continuation<T>) inter : (Continuation<T>) continuation ;

    }

}
