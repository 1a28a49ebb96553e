package tasks.internal;

/** The finished result of an asynchronous task. */
public class Completion<T> {
    public final T result;

    public Completion(T result) {
        this.result = result;
    }
}
