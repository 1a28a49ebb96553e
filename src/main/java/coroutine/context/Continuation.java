package coroutine.context;

/** A point to resume a suspended computation with a result (a value or a Result.Failure). */
public interface Continuation<T> {
    CoroutineContext getContext();

    void resumeWith(Object result);
}
