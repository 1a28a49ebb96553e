package wrapper;

/** Wraps objects into RemoteObjects and unwraps them. */
public final class RemoteObjects {
    private RemoteObjects() {
    }

    public static RemoteObject wrap(Object object) {
        return new RemoteObject(object);
    }

    public static Object unwrap(RemoteObject remote) {
        return remote.wrapped;
    }
}
