/*
 * Immutable holder of two values; equality and hash use both values, and either value may be null.
 */
package support.result;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public final class Pair<A, B> implements Serializable {

  private final A first;

  private final B second;

  public Pair(A first, B second) {
    this.first = first;
    this.second = second;
  }

  public final A getFirst() {
    return this.first;
  }

  public final B getSecond() {
    return this.second;
  }

  public final A component1() {
    return this.first;
  }

  public final B component2() {
    return this.second;
  }

  @Override public boolean equals(Object other) {
    Pair otherPair;
    if (this == other) {
      return true;
    } else if (!(other instanceof Pair)) {
      return false;
    } else {
      otherPair = (Pair) other;
      // Equal only when both first and both second are equal, with null matching null.
      return !Intrinsics.areEqual(this.first, otherPair.first)
          ? false
          : Intrinsics.areEqual(this.second, otherPair.second);
    }
  }

  /**
   * A null part hashes as 0; for example, part hashes 1 and 2 give 1 * 31 + 2 = 33.
   */
  @Override public int hashCode() {
    return (((this.first != null) ? this.first.hashCode() : 0) * 31)
        + ((this.second != null) ? this.second.hashCode() : 0);
  }

  @Override public String toString() {
    return "(" + this.first + ", " + this.second + ')';
  }
}
