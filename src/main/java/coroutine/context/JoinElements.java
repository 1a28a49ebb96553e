package coroutine.context;

import e4.p_2;

import f4.j_2;

// Joins the elements' texts with ", ".
final class JoinElements extends j_2<String> implements p_2<String, CoroutineContext.Element, String> {
    public static final JoinElements INSTANCE = new JoinElements();

    JoinElements() { super(2); }

    @Override
    public final String f(String acc, CoroutineContext.Element element) {
        return acc.length() == 0 ? element.toString() : acc + ", " + element;

    }
}
