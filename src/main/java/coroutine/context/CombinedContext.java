/*
 * Represents a coroutine context of two or more elements as a left-leaning chain: each node holds
 * one element and a left context, which is either another node or a single element. Lookups walk
 * from the newest element leftward, fold visits elements oldest first, and equality ignores order
 * by comparing size and membership.
 */
package coroutine.context;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

// A context made of a [left] context and exactly one [element].
public final class CombinedContext implements CoroutineContext, Serializable {
    public CombinedContext(CoroutineContext left, CoroutineContext.Element element) {
        this.left = left;
        this.element = element;
    }


    // Rest of the context; may be another [CombinedContext].
    private final CoroutineContext left;
    private final CoroutineContext.Element element;


    /**
     * True when looking up the element's key in this context yields an equal element.
     */
    private boolean containsElement(CoroutineContext.Element element) {
        return Intrinsics.areEqual(get(element.getKey()), element);
    };

    /**
     * Walks every element of tail, including the non-combined left end, and requires each to be
     * present in this context.
     */
    private boolean containsFrom(CombinedContext tail) {
        while (true) {
            if (!containsElement(tail.element)) {
                return false;
            }
            final CoroutineContext next = tail.left;
            if (!(next instanceof CombinedContext)) return containsElement((CoroutineContext.Element) next);
            tail = (CombinedContext)next;
        }
    };

    /**
     * For Combined(Combined(A,B),C) the count starts at 2 for C and A, then adds one for the inner
     * node, giving 3.
     */
    private int size() {
        // Counts the elements without allocating.
        int size = 2;
        CombinedContext cur = this;
        while (true) {
            CoroutineContext next = cur.left;
            cur = next instanceof CombinedContext ? (CombinedContext) next : null;
            if (cur == null) {
                return size;
            }
            ++size;
        }
    };

    @Override
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof CombinedContext) {
                CombinedContext other2 = (CombinedContext)other;
                // Equal sizes plus every element of this present in other make the two contexts
                // hold the same elements in any order.
                if (other2.size() == this.size() && other2.containsFrom(this)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Checks each node's own element first and then moves left, so the rightmost match wins; the
     * final non-combined left answers through its own get.
     */
    @Override
    public <E extends CoroutineContext.Element> E get(CoroutineContext.Key<E> key) {
        E e = null;
        CombinedContext cur = this;
        while (true) {
            e = cur.element.get(key);
            if (e != null) break;


            CoroutineContext next = cur.left;
            if (next instanceof CombinedContext) {cur = (CombinedContext)next; }
            else return next.get(key);

        }
        return e;
    }

    @Override
    public int hashCode() {return (this.left.hashCode() + this.element.hashCode()); }

    /**
     * Folds the left side first, so operation sees elements from oldest to newest.
     */
    @Override
    public <R> R fold(R initial, Function2<? super R, ? super CoroutineContext.Element, ? extends R> operation) {
        return (operation.invoke(this.left.fold(initial, operation), this.element));
    }

    @Override
    public CoroutineContext minusKey(CoroutineContext.Key<?> key) {
        // fast path -- check top level element
        Object element = this.element.get(key);
        if (element != null) return this.left; // top level element matches -- use tail;

        // otherwise remove the element from the tail
        CoroutineContext newTail = this.left.minusKey(key);
        // If nothing was removed the same node is returned, avoiding a new allocation and keeping
        // identity checks such as ContextOps.plus meaningful.
        if (newTail == this.left) return this;
        // A tail reduced to empty leaves just this element, never a node with an empty left.
        return newTail == EmptyContext.INSTANCE ? this.element : new CombinedContext(newTail, this.element);
    }

    @Override
    public CoroutineContext plus(CoroutineContext context) {
        return CoroutineContext.ContextOps.plus(this, context);
    }

    @Override
    public String toString() {
        return "[" + fold("", JoinElements.INSTANCE) + "]";
    }
}
