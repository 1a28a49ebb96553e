/*
 * Keeps a keyed list of records together with a session id, a title and a token, and converts them
 * to and from TumlGson text. findOrAdd and updateEntry both locate records through indexOfKey,
 * which matches keys with sameAs.
 */
package app.layout;

import app.actions.TagData;
import app.alvodor.TimedToken;
import datapacket.TumlGson;
import java.util.UUID;

public class Catalog {
    public UUID sessionId = null;
    public String title = "";
    public int version = 0;
    public RecordList items = new RecordList();
    public TimedToken tags = new TimedToken();

    /**
     * Builds a key from the two ids. When no record matches, addOrRemove appends one with count
     * and tag -1, so the new record's index is the last position.
     */
    public int findOrAdd(UUID uuid, UUID type) {
        TagData key = new TagData();
        key.id = uuid;
        key.typeId = type;
        int index = indexOfKey(key);

        if (index == -1) {
            items.addOrRemove(key, -1, -1, 0, null,0);
            index = items.records.size() - 1;
        }

        return index;
    }

    /**
     * Returns -1 for a null key and skips records whose key is null, which RecordList.indexOfKey
     * does not do.
     */
    public int indexOfKey(TagData key) {
        if (key != null) {
            for (int i = 0; i < items.records.size(); i++) {
                if (items.records.get(i).key != null && items.records.get(i).key.sameAs(key)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Empty input leaves every field as it was.
     */
    public void load(String input) {
        if (!input.isEmpty()) {
            TumlGson doc = new TumlGson();
            doc.parse(input);
            sessionId = doc.getGuid("01");
            title = doc.take("02");
            items.load(doc.take("90"));
            tags.parse(doc.take("DD"));
        }
    }

    public String serialize() {
        TumlGson doc = new TumlGson();
        doc.addUuid("01", sessionId);
        doc.addEntry("02", title);
        doc.addEntry("90", items.serialize());
        doc.addEntry("DD", tags.toToken());
        return doc.serialize();
    }

    /**
     * Only changes an existing record; a missing key is not added and false is returned.
     */
    public boolean updateEntry(TagData key, int count, int txId) {
        int index = indexOfKey(key);

        if (index != -1) {
            items.records.get(index).count = count;
            items.records.get(index).tag = txId;
            return true;
        }

        return false;
    }

}
