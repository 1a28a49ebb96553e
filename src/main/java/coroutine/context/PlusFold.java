/*
 * Performs the fold step of ContextOps.plus: it adds one element after removing any element with
 * the same key, and keeps the interceptor as the outermost node so get finds it first.
 */
package coroutine.context;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Lambda;

// Adds one element to the accumulated context, keeping the interceptor last.
final class PlusFold extends Lambda<CoroutineContext> implements Function2<CoroutineContext, CoroutineContext.Element, CoroutineContext> {
    public static final PlusFold INSTANCE = new PlusFold();

    PlusFold() {
        super(2);
    }

    @Override
    public final CoroutineContext invoke(CoroutineContext acc, CoroutineContext.Element element) {
        CoroutineContext newAcc = acc.minusKey(element.getKey());
        // If removing the same-key element empties the accumulator, the new element stands alone.
        if (newAcc == EmptyContext.INSTANCE) {
            return element;
        } else {
            ContinuationInterceptor.InterceptorKey key = ContinuationInterceptor.Key;
            ContinuationInterceptor interceptor = newAcc.get(key);
            if (interceptor == null) {
                return new CombinedContext(newAcc, element);
            } else {
                // Example: acc Combined(A, I) plus B gives left A and result Combined(Combined(A,
                // B), I). When the new element is itself the interceptor, it was already removed
                // from newAcc, so it is simply appended last.
                CoroutineContext left = newAcc.minusKey(key);
                if (left == EmptyContext.INSTANCE) {
                    return new CombinedContext(element, interceptor);
                } else {
                    return new CombinedContext(new CombinedContext(left, element), interceptor);
                }
            }
        }
    }
}
