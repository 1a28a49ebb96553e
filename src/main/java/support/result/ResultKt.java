/*
 * Builds failure results and rethrows the exception a failure holds.
 */
package support.result;

import kotlin.jvm.internal.Intrinsics;

public final class ResultKt {

  public static final Object failure(Throwable exception) {
    Intrinsics.checkNotNullParameter(exception, "exception");
    return new Result.Failure(exception);
  }

  /**
   * A success returns normally; a Failure's throwable is rethrown unchanged, whether it is checked
   * or not.
   */
  public static final void throwOnFailure(Object value) {
    try {
      if (value instanceof Result.Failure) {
        throw ((Result.Failure) value).exception;
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  // Rethrows any throwable without declaring it as checked.
  @SuppressWarnings("unchecked")
  private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
    // The cast to E is erased, so nothing is checked and the throwable leaves as it is.
    throw (E) thrown;
  }
}
