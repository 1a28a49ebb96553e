/*
 * Keeps a list of records and converts each one to and from TumlGson text under fixed keys. load
 * either replaces the list or merges into it, and both modes replace any entry whose uuid is
 * already present. removeRecords deletes records by id; when processState is true it also records
 * each removal in the change flags.
 */
package app.store;

import app.alvodor.TimedToken;
import app.process.AppUtils;
import app.sync2.Callback;
import app.sync2.ChangeFlags;
import app.sync2.Context2;
import app.sync2.ExpiringIdList;
import app.sync2.StatsStore;
import datapacket.TumlGson;
import java.util.ArrayList;
import java.util.UUID;

public class RecordList3 {
    public ArrayList<Record> items = new ArrayList<Record> ();

    public RecordList3 () {}

    /**
     * Linear search that returns -1 when no record matches. A record without a uuid never matches.
     */
    public int indexOfUuid (UUID uuid) {
        // With a null argument, uuid.equals(null) is false for every stored uuid, so the result is
        // -1.
        for (int n = 0; n < items.size (); n++) {
            if ((items.get (n).uuid != null) && (items.get (n).uuid.equals (uuid))) return n;
        }

        return -1;
    }

    /**
     * One record; settings.startTime acts as its change stamp, and options is handed to StatsStore
     * for loading and saving.
     */
    static public class Record {
        public UUID uuid = null;
        public String code = "";
        public String title = "";
        public String region = "";
        public String owner = "";
        public String note = "";
        public int count = 0;
        public TimedToken settings = new TimedToken ();
        public StatsStore options = new StatsStore ();

        public Record () {}
        /**
         * An empty line leaves all defaults, including a null uuid.
         */
        public void parse (String line) {
            if (line.isEmpty ()) return;
            TumlGson value = new TumlGson ();
            value.parse (line);
            uuid = value.getGuid ("01");
            code = value.take ("02");
            title = value.take ("92");
            region = value.take ("93");
            owner = value.take ("94");
            note = value.take ("76");
            count = value.getInt   ("03");
            settings.parse (value.take ("DD"));
            options.load (value.take ("16"));
        }

        public String format () {
            TumlGson value = new TumlGson ();

            value.addUuid  ("01", uuid);
            value.addEntry ("02", code);
            value.addEntry ("92", title);
            value.addEntry ("93", region);
            value.addEntry ("94", owner);
            value.addEntry ("76", note);
            value.addInt   ("03", count);
            value.addEntry ("DD", settings.toToken ());
            value.addEntry ("16", options.save ());
            return value.serialize ();
        }
    }

    public void load (String line, boolean clear) {
        // With clear true the list is rebuilt from the line; with false, records are merged into
        // the existing list.
        if (clear) items.clear ();
        if (line.isEmpty ()) return;

        TumlGson list = new TumlGson ();
        list.parse (line);

        for (int n = 0; n < list.values.size (); n++) {
            Record item = new Record ();
            item.parse (list.values.get (n));

            if (clear == false) {
                // In merge mode each incoming record is stamped with the current time, overwriting
                // the startTime it was parsed with.
                item.settings.startTime = AppUtils.nowMillis ();
            }

            int index = indexOfUuid (item.uuid);
            // Records without a uuid never match and are appended each time.
            if (index == -1) items.add (item);
            else items.set (index, item);
        }
    }

    public String serialize () {
        TumlGson list = new TumlGson ();

        for (int n = 0; n < items.size (); n++) {
            list.addValue (items.get (n).format ());
        }

        return list.serialize ();
    }

    /**
     * With processState true, changes must be non-null; each removal goes into changes.eventFlag
     * with time startTime. Unlike the other stores, context is not written.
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
            changes.eventFlag.add (value);
            items.remove (index);
        }
    }

    public void removeRecords (String line) {
        // processState is false, so the null changes are never touched.
        removeRecords (line, null, null, false, 0, null);
    }
}
