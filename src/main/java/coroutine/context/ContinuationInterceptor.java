/*
 * Declares the context element that wraps continuations, with a single key for it. InterceptorOps
 * gives implementations get and minusKey logic that also honours ElementKey subkeys.
 */
package coroutine.context;

public interface ContinuationInterceptor extends CoroutineContext.Element {

    // Key for `ContinuationInterceptor`.
    InterceptorKey Key = InterceptorKey.INSTANCE;

    <T> Continuation<T> interceptContinuation(Continuation<? super T> continuation);

    void releaseContinuation(Continuation<?> continuation);

    final class InterceptorKey implements CoroutineContext.Key<ContinuationInterceptor> {
        static final InterceptorKey INSTANCE = new InterceptorKey();

        /**
         * Private constructor keeps INSTANCE the only key, so the identity comparisons below are
         * exact.
         */
        private InterceptorKey() {}
    }

    final class InterceptorOps {
        /**
         * An ElementKey matches when its base key is this element's key and the cast succeeds; any
         * other key matches only if it is exactly the interceptor key.
         */
        public static <E extends CoroutineContext.Element> E getPolymorphicElement(ContinuationInterceptor receiver, CoroutineContext.Key<E> key) {
            CoroutineContext.Element element = null;
            if (key instanceof ElementKey) {
                if (((ElementKey)key).matches(receiver.getKey())) {
                    CoroutineContext.Element cast = ((ElementKey)key).cast(receiver);
                    if (cast instanceof CoroutineContext.Element) {
                        element = cast;
                    }
                }
                return (E) element;
            }
            return ContinuationInterceptor.Key != key ? null : (E) receiver;
        }

        public static CoroutineContext minusPolymorphicKey(ContinuationInterceptor receiver, CoroutineContext.Key<?> key) {
            if (key instanceof ElementKey) {
                ElementKey elementKey = (ElementKey) key;
                // Removing a matching key yields EmptyContext; any other key leaves the receiver
                // as it is.
                return (elementKey.matches(receiver.getKey()) && elementKey.cast(receiver) != null ? EmptyContext.INSTANCE : receiver);
            }
            return (ContinuationInterceptor.Key == key ? EmptyContext.INSTANCE : receiver);
        }
    }
}
