package coroutine.context;

import e4.p_2;

import kotlin.jvm.internal.Intrinsics;

public interface CoroutineContext {
    public <R> R fold(R intialValue, p_2<? super R, ? super CoroutineContext.Element, ? extends R> operation);

    <E extends CoroutineContext.Element> E get(CoroutineContext.Key<E> var1);

    public CoroutineContext minusKey(CoroutineContext.Key<?> key);

    public CoroutineContext plus(CoroutineContext context);

    public interface Key<E extends CoroutineContext.Element> {
    }

    public interface Element extends CoroutineContext {
        @Override
        <E extends CoroutineContext.Element> E get(CoroutineContext.Key<E> key);

        CoroutineContext.Key<?> getKey();

        public static final class ElementOps {
            public static <R> R foldElment(CoroutineContext.Element $this, R initial, p_2<? super R, ? super CoroutineContext.Element, ? extends R> operation) {
                return operation.f(initial, $this);
            }

            public static <E extends CoroutineContext.Element> E getMatchingElement(CoroutineContext.Element $this, CoroutineContext.Key<E> key) {
                return !Intrinsics.areEqual($this.getKey(), key) ? null : (E) $this;
            }

            public static CoroutineContext minusKey(CoroutineContext.Element $this, CoroutineContext.Key<?> key) {
                return Intrinsics.areEqual($this.getKey(), key) ? (CoroutineContext)EmptyContext.INSTANCE : (CoroutineContext)($this);
            }

            public static CoroutineContext plus(CoroutineContext.Element $this, CoroutineContext context) {
                return CoroutineContext.ContextOps.plus($this, context);
            }
        }
    }

    public static final class ContextOps {

        public static CoroutineContext plus(CoroutineContext $this, CoroutineContext context) {
            return (context == EmptyContext.INSTANCE ? $this : context.fold($this, PlusFold.INSTANCE));
        }
    }
}
