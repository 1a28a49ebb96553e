package app.common;

/** Something that holds a value of type V. */
public interface Valued<V> {
}
