/*
 * Represents a group record and its ordered slots, converting both to and from TumlGson text.
 * Group.load reads the group's scalar fields and string lists, then the nested slot list stored
 * under "40", where each value is one Slot record. serialize writes the same keys and builds the
 * "40" entry from each Slot's serialize output.
 */
package app.data2;

import app.process.AppController;
import app.process.AppUtils;
import datapacket.TumlGson;

import java.util.ArrayList;
import java.util.UUID;

public class Group
{
    public UUID uuid;
    public UUID parentUuid;
    public String title;
    public ArrayList<String> tags;
    public ArrayList<String> flags;
    public float score;
    public ArrayList<Slot> slots;
    public long timestamp;

    public Group()
    {
        uuid = null;
        parentUuid = null;
        title = "";
        tags = new ArrayList<>();
        flags = new ArrayList<>();
        score = 0.0f;
        slots = new ArrayList<>();
        // The timestamp starts at the current millis only in the isComOrProc case, otherwise at 0.
        // load replaces it with the stored "DD" value.
        timestamp = AppController.isComOrProc() ? AppUtils.nowMillis() : 0;
    }

    public static class Slot
    {
        public int kind;
        public UUID refUuid;
        public float amount;
        public int index;

        public Slot()
        {
            kind = 0;
            refUuid = null;
            amount = 0.0f;
            index = 0;
        }

        /**
         * An empty source leaves the defaults. index and amount are read in a different order than
         * they are declared, which has no effect because each is looked up by its key.
         */
        public void load(String source)
        {
            if (!source.isEmpty())
            {
                TumlGson tumlGson = new TumlGson();
                tumlGson.parse(source);

                kind = tumlGson.getInt("EF");
                refUuid = tumlGson.getGuid("01");
                index = tumlGson.getInt("43");
                amount = tumlGson.getFloat("4B");
            }
        }

        public String serialize()
        {
            TumlGson serializer = new TumlGson();

            serializer.addInt("EF", kind);
            serializer.addUuid("01", refUuid);
            serializer.addInt("43", index);
            serializer.addFloat("4B", amount);

            return serializer.serialize();
        }
    }

    /**
     * slots is not cleared here, so parsed slots are appended to whatever the list already holds.
     * GroupList.load always calls this on a newly constructed Group, whose slots list is empty.
     */
    public void load(String source)
    {
        if (!source.isEmpty())
        {
            TumlGson serializer1 = new TumlGson();
            Slot slot;

            serializer1.parse(source);
            // Every scalar field is read before serializer1 is re-parsed below, so all of them
            // come from the group's own record.
            uuid = serializer1.getGuid("01");
            parentUuid = serializer1.getGuid("11");
            title = serializer1.take("02");
            score = serializer1.getFloat("FE");
            tags = serializer1.getStringList("E4");
            flags = serializer1.getStringList("B0");
            timestamp = serializer1.getLong("DD");

            // the same parser is reused for the nested slot list
            serializer1.parse(serializer1.take("40"));
            for (String tumlString : serializer1.values)
            {
                slot = new Slot();
                slot.load(tumlString);
                slots.add(slot);
            }
        }
    }

    public String serialize()
    {
        TumlGson serializer1 = new TumlGson();
        TumlGson serializer2 = new TumlGson();

        serializer1.addUuid("01", uuid);
        serializer1.addUuid("11", parentUuid);
        serializer1.addEntry("02", title);
        serializer1.addFloat("FE", score);
        serializer1.addStringList("E4", tags);
        serializer1.addStringList("B0", flags);
        serializer1.addLong("DD", timestamp);
        // Slots are written in list order into a separate parser, and that whole string becomes
        // the single "40" entry that load expects.
        for (int index = 0; index < slots.size(); index++)
        {
            serializer2.addValue(slots.get(index).serialize());
        }
        serializer1.addEntry("40", serializer2.serialize());

        return serializer1.serialize();
    }
}
