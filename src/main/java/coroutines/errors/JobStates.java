package coroutines.errors;

/** States of a completing job. */
public final class JobStates {
    /** Returned by a completion that must wait for children before it finishes. */
    public static final Object COMPLETING_WAITING_CHILDREN = new Object();

    private JobStates() {
    }

    /** The final state of a job; this runtime keeps its states unboxed. */
    public static Object unboxState(Object state) {
        return state;
    }
}
