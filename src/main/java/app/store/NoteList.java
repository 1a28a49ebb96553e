/*
 * Keeps a list of notes and converts each one to and from TumlGson text under fixed keys. load
 * rebuilds the list and lets a later note with the same uuid replace an earlier one.
 * addMissingNotes adds notes built from the session's employees whose tags overlap a given set,
 * using each employee's card id as the note uuid.
 */
package app.store;

import app.sync2.SyncSession;
import datapacket.TumlGson;
import java.util.ArrayList;
import java.util.UUID;

public class NoteList {
    static public class Note {
        public UUID uuid = null;
        public String title = "";
        public String text = "";
        public String type = "";
        public String phone = "";
        public ArrayList<String> tags = new ArrayList<String> ();

        public Note () {}
        /**
         * An empty line leaves the defaults, including a null uuid.
         */
        public void parse (String line) {
            if (line.isEmpty ()) return;
            TumlGson value = new TumlGson ();
            value.parse (line);

            uuid = value.getGuid ("01");
            title   = value.take ("14");
            text    = value.take ("02");
            type    = value.take ("76");
            phone   = value.take ("99");
            tags    = value.getStringList ("18");
        }

        public String format () {
            TumlGson value = new TumlGson ();

            value.addUuid  ("01", uuid);
            value.addEntry ("14", title);
            value.addEntry ("02", text);
            value.addEntry ("76", type);
            value.addEntry ("99", phone);
            value.addStringList ("18", tags);
            return value.serialize ();
        }
    }

    public ArrayList<Note> notes = new ArrayList<Note> ();

    public NoteList () {}

    /**
     * Both a null argument and notes without a uuid give -1.
     */
    public int indexOfUuid (UUID uuid) {
        if (uuid == null) return -1;

        for (int n = 0; n < notes.size (); n++) {
            if (!(notes.get (n).uuid == null) && (notes.get (n).uuid.equals (uuid))) return n;
        }

        return -1;
    }

    public void load (String line) {
        // Clearing comes first, so an empty line leaves no notes; notes parsed without a uuid are
        // always appended.
        notes.clear ();
        if (line.isEmpty ()) return;

        TumlGson array = new TumlGson ();
        array.parse (line);

        for (int n = 0; n < array.values.size (); n++) {
            Note value = new Note ();
            value.parse (array.values.get (n));
            int index = indexOfUuid (value.uuid);

            if (index == -1) notes.add (value);
            else notes.set (index, value);
        }
    }

    public String serialize () {
        TumlGson array = new TumlGson ();

        for (int n = 0; n < notes.size (); n++) {
            array.addValue (notes.get (n).format ());
        }

        return array.serialize ();
    }

    // Добавляет записи для сотрудников с общими метками, которых ещё нет в списке
    public boolean addMissingNotes (UUID exclude, ArrayList<UUID> sources, SyncSession session) {
        // Returns true if at least one note was added. Employees without a card, and the card
        // equal to exclude, are skipped.
        boolean found = false;

        for (EmployeeList.Employee user : session.pageSet.employees) {
            if (user.cardId == null) continue;
            if ((user.cardId.equals (exclude))) continue;

            for (UUID tagKey : user.tags) {
                if ((sources.contains (tagKey) == false)) continue;
                int index = indexOfUuid (user.cardId);
                // Once a note with this card exists, the tag loop ends, so a second matching tag
                // does not add a duplicate and each card gets at most one note.
                if ((index != -1)) break;

                found = true;
                Note value = new Note ();

                // The note's text holds the employee name and its type holds the phone, and its
                // tags are the names looked up for all of the employee's tags.
                value.tags = session.entityStore.getNames (user.tags);
                value.text = user.name;
                value.type = user.phone;
                value.uuid = user.cardId;
                notes.add (value);
            }
        }

        return found;
    }
}
