package app.store4;

import datapacket.TumlGson;
import java.util.ArrayList;
import java.util.UUID;

/** Named value buckets of the session, each owned by a profile (SyncSession key 2L) */
public class BucketStore {
    public ArrayList<Bucket> buckets = new ArrayList<>();

    /**
     * A null uuid returns -1.
     */
    public int indexOf(UUID uuid) {
        if (uuid != null) {
            for (int i = 0; i < buckets.size(); i++) {
                if (uuid.equals(buckets.get(i).id)) { return i; }
            }
        }
        return -1;
    }

    /**
     * The list is cleared first, so empty content gives an empty store. A later duplicate id
     * replaces the earlier bucket at the same position.
     */
    public void load(String content) {
        buckets.clear();
        if (!content.isEmpty()) {
            TumlGson tumlGson = new TumlGson();
            tumlGson.parse(content);
            for (int i = 0; i < tumlGson.values.size(); i++) {
                Bucket bucket = new Bucket();
                bucket.parse(tumlGson.values.get(i));
                int index = indexOf(bucket.id);
                if (index == -1) {
                    buckets.add(bucket);
                }
                else {
                    buckets.set(index, bucket);
                }
            }
        }
    }

    /**
     * With all set every bucket is written. Otherwise only buckets whose owner is in ownerIds are
     * written, and a null ownerIds writes none.
     */
    public String serialize(boolean all, ArrayList<UUID> ownerIds) {
        TumlGson tumlGson = new TumlGson();
        for (Bucket bucket : buckets) {
            if (all || (ownerIds != null && ownerIds.contains(bucket.ownerId))) {
                tumlGson.addValue(bucket.serialize());
            }
        }
        return tumlGson.serialize();
    }

    public static class Bucket {
        public UUID id = null;
        public String name = "";
        public UUID ownerId = null;
        public ArrayList<String> values = new ArrayList<>();

        public void parse(String content) {
            if (!content.isEmpty()) {
                TumlGson tumlGson = new TumlGson();
                tumlGson.parse(content);
                id = tumlGson.getGuid("01");
                name = tumlGson.take("02");
                ownerId = tumlGson.getGuid("A7");
                values = tumlGson.getStringList("1E");
            }
        }

        public String serialize() {
            TumlGson tumlGson = new TumlGson();
            tumlGson.addUuid("01", id);
            tumlGson.addEntry("02", name);
            tumlGson.addUuid("A7", ownerId);
            tumlGson.addStringList("1E", values);
            return tumlGson.serialize();
        }
    }
}
