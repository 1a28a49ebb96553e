/*
 * Is the single empty context: it holds no elements, get always yields null, fold returns initial,
 * and adding anything returns the added context.
 */
package coroutine.context;

import kotlin.jvm.functions.Function2;

import java.io.Serializable;

public final class EmptyContext implements CoroutineContext, Serializable {
    public static final EmptyContext INSTANCE = new EmptyContext();

    private EmptyContext() {}

    @Override
    public <R> R fold(R initial, Function2<? super R, ? super Element, ? extends R> operation) {
        return initial;
    }

    @Override
    public <E extends Element> E get(Key<E> key) {
        return null;
    }

    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public CoroutineContext minusKey(Key<?> key) {
        return this;
    }

    @Override
    public CoroutineContext plus(CoroutineContext context) {
        // Adding a context to the empty one returns that same context, without copying it.
        return context;
    }

    @Override
    public String toString() {
        return "EmptyCoroutineContext";
    }
}
