/*
 * Checks that CompletionQueue hands a completion to its listeners in the order they were added,
 * and then drops them.
 */
package tasks.internal;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class CompletionQueueTest {

    @Test
    public void eachListenerIsToldOnce() {
        CompletionQueue<String> queue = new CompletionQueue<>();
        List<String> told = new ArrayList<>();
        queue.add(c -> told.add("first " + c.result));
        queue.add(c -> told.add("second " + c.result));
        queue.dispatch(new Completion<>("a"));
        // This second dispatch reaches no one, since both listeners were already told.
        queue.dispatch(new Completion<>("b"));
        assertEquals(List.of("first a", "second a"), told);
    }
}
