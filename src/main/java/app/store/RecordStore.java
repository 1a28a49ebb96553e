/*
 * Keeps a list of items and converts each one to and from TumlGson text; the item tags are stored
 * as a nested serialized list under one key. load replaces or merges items by uuid, and
 * importRecords merges them while counting what it accepted. removeRecords deletes items by id
 * and, when processState is true, also records each removal in the change flags and context.
 */
package app.store;

import app.alvodor.TimedToken;
import app.desk.DirtyTracker;
import app.process.AppUtils;
import app.sync2.Callback;
import app.sync2.ChangeFlags;
import app.sync2.Context2;
import app.sync2.ExpiringIdList;
import datapacket.TumlGson;
import java.util.ArrayList;
import java.util.UUID;

public class RecordStore {
    public ArrayList<Item> items = new ArrayList<Item> ();

    public RecordStore () {}

    /**
     * A null uuid returns -1 before the loop, so an item parsed without a uuid never matches.
     * A stored item without a uuid never matches either.
     */
    public int indexOfUuid (UUID uuid) {
        if (uuid == null) return -1;

        for (int n = 0; n < items.size (); n++) {
            if ((uuid.equals (items.get (n).uuid))) return n;
        }

        return -1;
    }

    /**
     * One item; settings.startTime acts as its change stamp, and parentId is stored under its own
     * key.
     */
    static public class Item {
        public UUID uuid = null;
        public String code = "";
        public String title = "";
        public String category = "";
        public ArrayList<String> tags = new ArrayList<String> ();
        public TimedToken settings = new TimedToken ();
        public UUID parentId = null;

        public Item () {}
        /**
         * An empty line leaves all defaults. The nested list read from "1E" supplies the tags, so
         * a missing or empty nested list gives whatever the parser yields for it.
         */
        public void parse (String line) {
            if (line.isEmpty ()) return;
            TumlGson value = new TumlGson ();
            value.parse (line);
            uuid = value.getGuid ("01");
            code = value.take ("02");
            title = value.take ("89");
            category        = value.take ("27");
            settings.parse  (value.take ("DD"));
            parentId        = value.getGuid ("A7");

            // "1E" хранит вложенный список меток
            TumlGson list = new TumlGson ();
            list.parse (value.take ("1E"));
            tags = list.values;
        }

        public String format () {
            TumlGson value = new TumlGson ();

            value.addUuid  ("01", uuid);
            value.addEntry ("02", code);
            value.addEntry ("89", title);
            value.addEntry ("27", category);
            value.addEntry ("DD", settings.toToken ());
            value.addUuid  ("A7", parentId);

            // Tags are written as a nested TumlGson list so that parse can read them back from
            // "1E".
            TumlGson list = new TumlGson ();
            for (String tag : tags) list.addValue (tag);
            value.addEntry ("1E", list.serialize ());
            return value.serialize ();
        }
    }

    public void load (String line, boolean clear) {
        // Clearing is optional; in merge mode the incoming items are stamped with the current
        // time.
        if (clear) items.clear ();
        if (line.isEmpty ()) return;

        TumlGson array = new TumlGson ();
        array.parse (line);

        for (int n = 0; n < array.values.size (); n++) {
            Item item = new Item ();
            item.parse (array.values.get (n));

            if (clear == false) {
                item.settings.startTime = AppUtils.nowMillis ();
            }

            int index = indexOfUuid (item.uuid);
            // Items without a uuid get -1 from indexOfUuid and are always appended.
            if (index == -1) items.add (item);
            else items.set (index, item);
        }
    }

    /**
     * Merges without clearing and counts every item that had a uuid, whether added or replacing;
     * unlike importEmployees, a replacement keeps none of the old values.
     */
    public int importRecords (String line, boolean trace, long commandId, Context2 context, UUID moderator, Callback delegate) {
        if (line.isEmpty ()) return 0;

        TumlGson array = new TumlGson ();
        array.parse (line);
        int count = 0;

        for (int n = 0; n < array.values.size (); n++) {
            Item item = new Item ();
            item.parse (array.values.get (n));
            if ((item.uuid == null)) continue;
            int index = indexOfUuid (item.uuid);

            if (index == -1) {
                items.add (item);
            }
            else {
                items.set (index, item);
            }

            // When trace is true, context must be non-null; the command id becomes the item's
            // stamp and context.value5E.
            if (trace) {
                String source = array.values.get (n);
                item.settings.uuid = moderator;
                item.settings.startTime = commandId;
                context.value5E = commandId;
            }

            count++;
        }

        return count;
    }

    public void importInto (String line, DirtyTracker tracker) {
        // trace is false, so the null context is never used; the tracker receives the count of
        // imported items.
        tracker.recordChanges (importRecords (line, false, 0, null, null, null));
    }

    public String serialize () {
        TumlGson array = new TumlGson ();

        for (Item item : items) {
            array.addValue (item.format ());
        }

        return array.serialize ();
    }

    /**
     * With processState true, changes and context must be non-null: each removal goes into
     * changes.orderFlag with time startTime, and context.value5E takes the same value.
     */
    public void removeRecords (String line, ChangeFlags changes, Context2 context, boolean processState, long startTime, Callback delegate) {
        TumlGson list = new TumlGson ();
        list.parse (line);

        for (int n = 0; n < list.values.size (); n++) {
            ExpiringIdList.Entry value = new ExpiringIdList.Entry ();
            value.parse (list.values.get (n));
            if ((value.id == null)) continue;
            int index = indexOfUuid (value.id);
            if (index == -1) continue;

            if (processState == false) {
                items.remove (index);
                continue;
            }

            value.time = startTime;
            UUID uuid = items.get (index).settings.uuid;
            changes.orderFlag.add (value);
            context.value5E = startTime;
            items.remove (index);
        }
    }

    public void removeRecords (String line) {
        // processState is false, so the null changes and context are never touched.
        removeRecords (line, null, null, false, 0, null);
    }
}
