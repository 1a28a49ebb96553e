package n4;

/** The state of a job that completed with an exception. */
public class p_2 {
    public final Throwable a;
    private final boolean handled;

    public p_2(Throwable cause, boolean handled) {
        this.a = cause;
        this.handled = handled;
    }

    /** With bit 2 of mask set, handled takes its default (false). */
    public p_2(Throwable cause, boolean handled, int mask, Object marker) {
        this(cause, (mask & 2) == 0 && handled);
    }

    @Override
    public String toString() {
        return "CompletedExceptionally[" + a + "]";
    }
}
