/*
 * Defines an immutable map-like context of elements indexed by key, with fold, get, minusKey and
 * plus. ElementOps gives a single element the behaviour of a one-entry context, and
 * ContextOps.plus merges contexts so that right-hand elements replace left-hand ones with the same
 * key.
 */
package coroutine.context;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;

public interface CoroutineContext {
    public <R> R fold(R initial, Function2<? super R, ? super CoroutineContext.Element, ? extends R> operation);

    <E extends CoroutineContext.Element> E get(CoroutineContext.Key<E> key);

    public CoroutineContext minusKey(CoroutineContext.Key<?> key);

    public CoroutineContext plus(CoroutineContext context);

    public interface Key<E extends CoroutineContext.Element> {
    }

    public interface Element extends CoroutineContext {
        @Override
        <E extends CoroutineContext.Element> E get(CoroutineContext.Key<E> key);

        CoroutineContext.Key<?> getKey();

        public static final class ElementOps {
            /**
             * A lone element is folded by invoking operation exactly once.
             */
            public static <R> R foldElement(CoroutineContext.Element element, R initial, Function2<? super R, ? super CoroutineContext.Element, ? extends R> operation) {
                return operation.invoke(initial, element);
            }

            /**
             * Keys are compared with areEqual, so the element is returned only for its own key.
             */
            public static <E extends CoroutineContext.Element> E getMatchingElement(CoroutineContext.Element element, CoroutineContext.Key<E> key) {
                return !Intrinsics.areEqual(element.getKey(), key) ? null : (E) element;
            }

            /**
             * Removing its own key empties a single element; any other key leaves it unchanged.
             */
            public static CoroutineContext minusKey(CoroutineContext.Element element, CoroutineContext.Key<?> key) {
                return Intrinsics.areEqual(element.getKey(), key) ? EmptyContext.INSTANCE : element;
            }

            public static CoroutineContext plus(CoroutineContext.Element element, CoroutineContext context) {
                return CoroutineContext.ContextOps.plus(element, context);
            }
        }
    }

    public static final class ContextOps {

        public static CoroutineContext plus(CoroutineContext receiver, CoroutineContext context) {
            // Adding EmptyContext returns the receiver itself; otherwise each element of context
            // is folded into the receiver by PlusFold, so context's elements replace any with the
            // same key.
            return (context == EmptyContext.INSTANCE ? receiver : context.fold(receiver, PlusFold.INSTANCE));
        }
    }
}
