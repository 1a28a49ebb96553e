package app.store4;

import app.store.FormStore;
import java.util.ArrayList;
import java.util.UUID;

/** Value buckets of the session (SyncSession key 2L) keyed by id, kept like the forms */
public class BucketStore extends FormStore {
    /**
     * Writes every bucket; all and ownerIds are not read.
     */
    public String serialize(boolean all, ArrayList<UUID> ownerIds) {
        return serialize();
    }
}
