/*
 * Tests the result helpers: success and failure values with throwOnFailure, a lazy value shared by
 * four threads, and adding suppressed exceptions.
 */
package support.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;

public class ResultTest {

    @Test
    public void failureIsRethrownAndSuccessPasses() throws Exception {
        Object ok = Result.success("v");
        ResultKt.throwOnFailure(ok);
        assertTrue(Result.isSuccess(ok));
        IOException error = new IOException("io");
        // The failure holds the exception itself, so exceptionOrNull and the rethrow must both
        // give back the same instance.
        Object failed = ResultKt.failure(error);
        assertTrue(Result.isFailure(failed));
        assertSame(error, Result.exceptionOrNull(failed));
        try {
            ResultKt.throwOnFailure(failed);
            fail();
        } catch (Exception thrown) {
            assertSame(error, thrown);
        }
    }

    @Test
    public void lazyValueIsComputedOnceAcrossThreads() throws Exception {
        AtomicInteger runs = new AtomicInteger();
        Lazy<Integer> lazy = LazyKt.lazy(() -> runs.incrementAndGet());
        // The latch counts down once per thread, so await returns only after all four getValue
        // calls have finished; the initializer must still have run just once.
        CountDownLatch done = new CountDownLatch(4);
        for (int i = 0; i < 4; i++) {
            new Thread(() -> {
                lazy.getValue();
                done.countDown();
            }).start();
        }
        done.await();
        assertEquals(Integer.valueOf(1), lazy.getValue());
        assertEquals(1, runs.get());
    }

    @Test
    public void suppressedExceptionsAreAddedButNotToThemselves() {
        Exception cause = new Exception("cause");
        Exception extra = new Exception("extra");
        ExceptionUtils.addSuppressed(cause, extra);
        // Adding an exception to itself must be ignored, so cause keeps only extra.
        ExceptionUtils.addSuppressed(cause, cause);
        new app.compat.ThrowableSuppressor().addSuppressed(extra, new RuntimeException());
        assertEquals(1, cause.getSuppressed().length);
        assertSame(extra, cause.getSuppressed()[0]);
        assertEquals(1, extra.getSuppressed().length);
        // Four bits give values 0 to 15, so a result of 16 or more would mean extra bits got in.
        assertFalse(new app.compat.ThrowableSuppressor().createStrategy().nextBits(4) >= 16);
    }
}
