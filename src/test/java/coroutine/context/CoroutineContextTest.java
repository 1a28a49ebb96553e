/*
 * Checks how context elements combine, are looked up by key, print, are removed and compare. It
 * uses two element classes with distinct keys, whose shared base forwards each operation to
 * ElementOps.
 */
package coroutine.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class CoroutineContextTest {

    /** An element that does what CoroutineContext.Element.ElementOps does for every element. */
    abstract static class TestElement implements CoroutineContext.Element {
        @Override
        public <E extends CoroutineContext.Element> E get(CoroutineContext.Key<E> key) {
            return CoroutineContext.Element.ElementOps.getMatchingElement(this, key);
        }

        @Override
        public <R> R fold(R initial, kotlin.jvm.functions.Function2<? super R, ? super CoroutineContext.Element, ? extends R> operation) {
            return CoroutineContext.Element.ElementOps.foldElement(this, initial, operation);
        }

        @Override
        public CoroutineContext minusKey(CoroutineContext.Key<?> key) {
            return CoroutineContext.Element.ElementOps.minusKey(this, key);
        }

        @Override
        public CoroutineContext plus(CoroutineContext context) {
            return CoroutineContext.Element.ElementOps.plus(this, context);
        }
    }

    static final class Named extends TestElement {
        /**
         * Each key is its own anonymous instance, so keys differ by identity and a Named and an
         * Other never share a slot.
         */
        static final CoroutineContext.Key<Named> KEY = new CoroutineContext.Key<Named>() { };
        final String name;

        Named(String name) {
            this.name = name;
        }

        @Override
        public CoroutineContext.Key<?> getKey() {
            return KEY;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    static final class Other extends TestElement {
        static final CoroutineContext.Key<Other> KEY = new CoroutineContext.Key<Other>() { };

        @Override
        public CoroutineContext.Key<?> getKey() {
            return KEY;
        }

        @Override
        public String toString() {
            return "other";
        }
    }

    @Test
    public void combinesLooksUpFoldsAndRemovesElements() {
        Named first = new Named("a");
        Other other = new Other();
        CoroutineContext both = first.plus(other);
        // In the combined context, get finds each element by its own key.
        assertSame(first, both.get(Named.KEY));
        assertSame(other, both.get(Other.KEY));
        // The printed form lists a before other here.
        assertEquals("[a, other]", both.toString());
        // A second element under the same key replaces the first.
        Named second = new Named("b");
        assertSame(second, both.plus(second).get(Named.KEY));
        // Removing the Named key leaves the single Other element itself, not a wrapper. Removing
        // the only element leaves the empty context, and adding the empty context returns the same
        // context.
        assertSame(other, both.minusKey(Named.KEY));
        assertSame(EmptyContext.INSTANCE, other.minusKey(Other.KEY));
        assertSame(both, both.plus(EmptyContext.INSTANCE));
        assertNull(EmptyContext.INSTANCE.get(Named.KEY));
        // Equality and hash code do not depend on the order in which the elements were added.
        assertEquals(both, other.plus(first));
        assertEquals(both.hashCode(), other.plus(first).hashCode());
    }
}
