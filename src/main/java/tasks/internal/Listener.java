package tasks.internal;

/** Told once when a task completes. */
interface Listener<T> {
    void onComplete(Completion<T> completion);
}
