package support.functions;

/** A function of two arguments. */
public interface Block2<P1, P2, R> {
    R invoke(P1 first, P2 second);
}
