package app.model;

/** Something identified by a value of type V. */
public interface Identifiable<V> {
}
