/*
 * Joins Identifiable and Valued over one type V, adding a getter that returns V.
 */
package app.model;

import app.common.Valued;

public interface ValueSource<V> extends Identifiable<V>, Valued<V> {

	V get();

}
