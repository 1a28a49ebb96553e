/*
 * Tests two NodeStore lookups. findByPair matches a node on its parent owner and owner ids, and
 * Node.collectChildren falls back to the profile flags when the id matches no table.
 */
package app.store3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.UUID;
import org.junit.Test;

public class NodeStoreTest {

    @Test
    public void findByPairPassesOverNodesWithoutAnOwner() {
        UUID owner = new UUID(1, 1);
        UUID profile = new UUID(1, 2);
        NodeStore store = new NodeStore();
        // This node has no owner ids; findByPair must pass over it rather than fail.
        store.items.add(new NodeStore.Node());
        NodeStore.Node owned = new NodeStore.Node();
        owned.ownerId = profile;
        owned.parentOwnerId = owner;
        store.items.add(owned);

        // The parent owner id comes first and the node's own owner id second.
        assertSame(owned, store.findByPair(owner, profile));
        assertNull(store.findByPair(owner, new UUID(1, 3)));
    }

    @Test
    public void childrenWithoutAMatchingTableComeFromTheProfileFlags() {
        NodeStore.Node node = new NodeStore.Node();
        node.profile.flags.add("shift", 1, false);
        node.profile.flags.add("night", 2, false);

        // An id matching no table gives both flags, in insertion order, so "shift" is at index 0.
        assertEquals(2, node.collectChildren(new UUID(1, 9)).entries.size());
        assertEquals(0, node.collectChildren(new UUID(1, 9)).indexOfKey("shift"));
    }
}
