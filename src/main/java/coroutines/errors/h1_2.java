package coroutines.errors;

/** States of a completing job. */
public final class h1_2 {
    /** Returned by a completion that must wait for children before it finishes. */
    public static final Object b = new Object();

    private h1_2() {
    }

    /** The final state of a job, unwrapped from a box that marks an incomplete state. */
    public static Object h(Object state) {
        return state instanceof IncompleteStateBox ? ((IncompleteStateBox) state).state : state;
    }

    /** Wraps a state that is itself incomplete, so that it is not taken for the job's own state. */
    public static final class IncompleteStateBox {
        public final Object state;

        public IncompleteStateBox(Object state) {
            this.state = state;
        }
    }
}
