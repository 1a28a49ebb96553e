/*
 * Folds element texts into one string, with no separator before the first element.
 */
package coroutine.context;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Lambda;

// Joins the elements' texts with ", ".
final class JoinElements extends Lambda<String> implements Function2<String, CoroutineContext.Element, String> {
    public static final JoinElements INSTANCE = new JoinElements();

    JoinElements() { super(2); }

    @Override
    public final String invoke(String acc, CoroutineContext.Element element) {
        // Example: folding A then B from "" gives "A" and then "A, B".
        return acc.length() == 0 ? element.toString() : acc + ", " + element;

    }
}
