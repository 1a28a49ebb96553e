/*
 * Represents a result as a plain object: success is the value itself and failure is a Failure
 * wrapping a throwable, so these static checks accept any object.
 */
package support.result;

import java.io.Serializable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class Result<T> implements Serializable {

  public static final Result.Companion Companion = new Result.Companion(null);

  /**
   * The value is returned unwrapped, so even null counts as a success.
   */
  public static <T> Object success(Object value) {
    return value;
  }

  public static final Throwable exceptionOrNull(Object value) {
    return value instanceof Result.Failure
        ? ((Result.Failure) value).exception
        : null;
  }

  /**
   * Any object that is not a Failure, null included, is a success.
   */
  public static final boolean isFailure(Object value) {
    return value instanceof Result.Failure;
  }

  public static final boolean isSuccess(Object value) {
    return !(value instanceof Result.Failure);
  }

  public static final class Companion {
    private Companion() {
    }

    public Companion(DefaultConstructorMarker marker) {
      this();
    }
  }

  public static final class Failure implements Serializable {

    public final Throwable exception;

    /**
     * A null exception is rejected, so exceptionOrNull returns null only for successes.
     */
    public Failure(Throwable exception) {
      Intrinsics.checkNotNullParameter(exception, "exception");
      this.exception = exception;
    }

    @Override
    public boolean equals(Object other) {
      return (other instanceof Result.Failure) && Intrinsics.areEqual(this.exception,
          ((Result.Failure) other).exception);
    }

    @Override
    public int hashCode() {
      return this.exception.hashCode();
    }

    @Override
    public String toString() {
      return "Failure(" + this.exception + ')';
    }
  }
}
