/*
 * Checks that WorkItemList keeps one entry per host and port, and that its text form round-trips
 * through parseFrom and copyFrom.
 */
package progress.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.alvodor.PeerAddress;
import org.junit.Test;

public class WorkItemListTest {

    @Test
    public void keepsDistinctAddressesThroughItsText() {
        WorkItemList list = new WorkItemList();
        assertTrue(list.addUnique(new PeerAddress("a", "127.0.0.1", 7001)));
        // The same host and port under another name counts as a duplicate, and an empty address is
        // refused too.
        assertFalse(list.addUnique(new PeerAddress("b", "127.0.0.1", 7001)));
        assertFalse(list.addUnique(new PeerAddress("", "", 0)));
        assertTrue(list.addUnique(new PeerAddress("c", "127.0.0.1", 7002)));

        WorkItemList copy = new WorkItemList();
        copy.parseFrom(list.toText());
        assertEquals(2, copy.items.size());
        assertEquals(7002, copy.items.get(1).getPort());

        WorkItemList other = new WorkItemList();
        other.copyFrom(copy);
        assertEquals("127.0.0.1:7001", other.items.get(0).toLabel());
        // Parsing empty text leaves an empty list, not the two earlier items.
        copy.parseFrom("");
        assertEquals(0, copy.items.size());
    }
}
