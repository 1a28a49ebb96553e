package e4;

/** A function of one argument, invoked as g. */
public interface l_2<P1, R> {
    R g(P1 argument);
}
