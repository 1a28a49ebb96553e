/*
 * Creates a lazy value that runs its initializer once and locks on itself, since mask 2 drops the
 * lock argument.
 */
package support.result;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

class LazyKt {

  public static <T> Lazy<T> lazy(Function0<? extends T> initializer) {
    Intrinsics.checkNotNullParameter(initializer, "initializer");
    return new SynchronizedLazyImpl<>(initializer, null, 2, null);
  }
}
