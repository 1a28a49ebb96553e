/*
 * Computes a value on the first getValue and caches it, running the initializer at most once
 * across threads. value starts as the Uninitialized marker. Readers check it without a lock and
 * lock only while it is unset, then check again inside the lock so a second thread reuses the
 * first thread's result. The initializer is dropped after use.
 */
package support.result;

import java.io.Serializable;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

final class SynchronizedLazyImpl<T> implements Lazy<T>, Serializable {

  private Function0<? extends T> initializer;

  /**
   * volatile so that a value set inside the lock is seen by reads made without it.
   */
  private volatile Object value;

  private final Object lock;

  public SynchronizedLazyImpl(Function0<? extends T> initializer, Object lock) {
    Intrinsics.checkNotNullParameter(initializer, "initializer");
    this.initializer = initializer;
    this.value = Uninitialized.VALUE;
    // Without a lock object the instance locks on itself.
    this.lock = (lock != null) ? lock : (this);
  }

  public SynchronizedLazyImpl(Function0 initializer, Object lock, int mask,
      DefaultConstructorMarker marker) {
    this(initializer, (mask & 2) != 0 ? null : lock);
  }

  public boolean isInitialized() {
    return this.value != Uninitialized.VALUE;
  }

  @Override
  public T getValue() {
    Object value;
    T _v;
    T invoke;
    value = this.value;
    Uninitialized uninitialized = Uninitialized.VALUE;
    if (value != uninitialized) {
      _v = (T) value;
    } else {
      synchronized (this.lock) {
        invoke = (T) this.value;
        if (invoke == uninitialized) {
          Function0<? extends T> init = this.initializer;
          Intrinsics.checkNotNull(init);
          invoke = (T) init.invoke();
          this.value = invoke;
          this.initializer = null;
        }
      }
      _v = invoke;
    }
    return _v;
  }

  public String toString() {
    return isInitialized() ? String.valueOf(this.getValue()) : "Lazy value not initialized yet.";
  }
}
