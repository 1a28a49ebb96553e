package f4;

/** Base of a lambda object that knows how many arguments it takes. */
public abstract class j_2<R> {
    private final int arity;

    public j_2(int arity) {
        this.arity = arity;
    }
}
