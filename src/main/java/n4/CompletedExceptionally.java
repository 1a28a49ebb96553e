package n4;

/** The state of a job that completed with an exception. */
public class CompletedExceptionally {
    public final Throwable cause;

    /** With bit 2 of mask set, handled takes its default (false); this runtime does not track it. */
    public CompletedExceptionally(Throwable cause, boolean handled, int mask, Object marker) {
        this.cause = cause;
    }
}
