package coroutine.context;

import kotlin.jvm.functions.Function1;

/*
 * Same as `Key<B>` but accepts only elements of type [E].
 *
 * @param <B> base type of context element supported by this key
 * @param <E> actual type of context element for this key
 *
 * @param baseKey base key of the element; an [ElementKey] passes on its own base key
 * @param safeCast safely casts [Element] to type [E]
 */
public abstract class ElementKey<B extends CoroutineContext.Element, E extends B> implements CoroutineContext.Key<E> {
    private final Function1<CoroutineContext.Element, E> safeCast;
    private final CoroutineContext.Key<?> baseKey;

    public ElementKey(CoroutineContext.Key<B> baseKey, Function1<? super CoroutineContext.Element, ? extends E> safeCast) {
        this.safeCast = (Function1<CoroutineContext.Element, E>) (Function1) safeCast;
        this.baseKey = baseKey instanceof ElementKey ? ((ElementKey<?, ?>) baseKey).baseKey : baseKey;
    }

    /*
     * Checks if [key] is the key of this element.
     * Can be used in [CoroutineContext.Element.get] and [CoroutineContext.Element.minusKey] implementations.
     */
    public final boolean matches(CoroutineContext.Key<?> key) {
        return key == this || baseKey == key;
    }

    /*
     * Casts this element to to the type [E] of this key.
     * Can be used in [CoroutineContext.Element.get] implementations.
     */
    public final E cast(CoroutineContext.Element element) {
        return (E) safeCast.invoke(element);
    }
}
