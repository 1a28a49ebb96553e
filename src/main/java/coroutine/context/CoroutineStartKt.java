package coroutine.context;

import e4.p_2;

import support.result.l_2;
import support.result.r_2;

public final class CoroutineStartKt {
    public static final <R, T> void startCoroutine(p_2<? super R, ? super Continuation<? super T>, ? extends Object> $this$startCoroutine, R receiver, Continuation<? super T> completion) {
        Continuation intercepted = x3.b_2.b(x3.b_2.a($this$startCoroutine, receiver, completion));
        l_2.a_2 companion = l_2.e;
        intercepted.resumeWith(l_2.a(r_2.a));
    }
}
