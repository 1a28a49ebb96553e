/*
 * Three ways of starting a coroutine, CoroutineStartKt.startCoroutine,
 * CoroutineStarter.startCoroutine and CoroutineRunner.startBlock, run a block that returns at once
 * or throws. Each must resume the same Recorder completion with the value or the failure, in call
 * order. A start with a null block must report the NullPointerException to the completion and
 * rethrow it.
 */
package app.coroutines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import coroutine.context.Continuation;
import coroutine.context.CoroutineContext;
import coroutine.context.CoroutineStartKt;
import coroutine.context.EmptyContext;
import java.util.ArrayList;
import java.util.List;
import kotlin.jvm.functions.Function2;
import org.junit.Test;
import support.result.Result;

public class CoroutineStartTest {

    /**
     * Records every resumeWith argument in order; an empty context is enough since nothing here
     * reads it.
     */
    static final class Recorder implements Continuation<Object> {
        final List<Object> results = new ArrayList<>();

        @Override
        public CoroutineContext getContext() {
            return EmptyContext.INSTANCE;
        }

        @Override
        public void resumeWith(Object result) {
            results.add(result);
        }
    }

    @Test
    public void startedCoroutineHandsItsValueToTheCompletion() {
        Recorder completion = new Recorder();
        // Returns without suspending, so each start resumes the completion straight away and
        // results follow call order.
        Function2<String, Continuation<? super Object>, Object> block = (receiver, continuation) -> receiver + "!";
        CoroutineStartKt.startCoroutine(block, "done", completion);
        CoroutineStarter.startCoroutine(block, "again", completion, null);
        CoroutineRunner.startBlock(block, "here", completion);
        assertEquals(List.of("done!", "again!", "here!"), completion.results);
    }

    @Test
    public void failureReachesTheCompletion() {
        Recorder completion = new Recorder();
        IllegalStateException error = new IllegalStateException("no");
        Function2<String, Continuation<? super Object>, Object> block = (receiver, continuation) -> {
            throw error;
        };
        CoroutineStartKt.startCoroutine(block, "x", completion);
        CoroutineRunner.startBlock(block, "x", completion);
        assertEquals(2, completion.results.size());
        // The thrown exception arrives wrapped as a failure; exceptionOrNull yields that very
        // instance.
        assertSame(error, Result.exceptionOrNull(completion.results.get(0)));
        assertSame(error, Result.exceptionOrNull(completion.results.get(1)));
        // A start that fails before any block runs is reported to the completion and rethrown.
        try {
            // A null block makes the start throw NullPointerException; the same exception must
            // also be the third result.
            CoroutineStarter.startCoroutine(null, "x", completion, null);
            fail();
        } catch (NullPointerException expected) {
            assertSame(expected, Result.exceptionOrNull(completion.results.get(2)));
        }
    }
}
