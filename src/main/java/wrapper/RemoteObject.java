package wrapper;

/** An object handed across a process boundary by reference. */
public final class RemoteObject {
    final Object wrapped;

    RemoteObject(Object wrapped) {
        this.wrapped = wrapped;
    }
}
