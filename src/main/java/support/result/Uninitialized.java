package support.result;

/** Marks a lazy value that has not been computed yet. */
final class Uninitialized {
    static final Uninitialized VALUE = new Uninitialized();

    private Uninitialized() {
    }
}
