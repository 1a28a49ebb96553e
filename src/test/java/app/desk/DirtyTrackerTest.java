package app.desk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DirtyTrackerTest {

    @Test
    public void positiveCountMarksDirtyUntilCleared() {
        DirtyTracker tracker = new DirtyTracker();
        tracker.setCountC(0);
        assertFalse(tracker.isDirty());
        tracker.setCountC(4);
        assertEquals(4, tracker.countC);
        assertTrue(tracker.isDirty());
        tracker.setCountC(0);
        assertTrue(tracker.isDirty());
        tracker.clearAll();
        assertEquals(0, tracker.countC);
        assertFalse(tracker.isDirty());
    }
}
