package f4;

/** Base of a lambda object, built with the number of arguments it takes. */
public abstract class j_2<R> {
    public j_2(int arity) {
    }
}
