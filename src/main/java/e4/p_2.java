package e4;

import support.functions.Block2;

/** A function of two arguments, invoked as f; it is also a Block2. */
public interface p_2<P1, P2, R> extends Block2<P1, P2, R> {
    R f(P1 first, P2 second);

    @Override
    default R invoke(P1 first, P2 second) {
        return f(first, second);
    }
}
