package app.process2;

import app.actions.TagData;
import app.process.AppUtils;
import app.sync2.SyncSession;
import datapacket.TumlGson;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Steps of a process that were updated: one entry per step slot with the time of the last update
 * and the account that made it.
 */
public class ProcessList {

    public final ArrayList<ProcessEntry> entries = new ArrayList<ProcessEntry>();

    private int indexOf(int slot) {
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).slot == slot) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Records an update of the step slot of the process: a new entry, or a fresh time and source
     * on the existing one. A process without an id is not recorded.
     */
    public void addEntry(SyncSession session, TagData processInfo, int slot) {
        if (processInfo.id == null) {
            return;
        }
        int index = indexOf(slot);
        ProcessEntry entry;
        if (index == -1) {
            entry = new ProcessEntry();
            entry.slot = slot;
            entries.add(entry);
        } else {
            entry = entries.get(index);
        }
        entry.processId = processInfo.id;
        entry.time = AppUtils.nowMillis();
        entry.sourceId = (session != null && session.clock != null) ? session.clock.id : null;
    }

    /** Adds the source's slots; for a slot held by both the later update wins. */
    public void merge(ProcessList source) {
        for (ProcessEntry other : source.entries) {
            int index = indexOf(other.slot);
            if (index == -1) {
                entries.add(other);
            } else if (entries.get(index).time < other.time) {
                entries.set(index, other);
            }
        }
    }

    public void load(String data) {
        entries.clear();
        if (!data.isEmpty()) {
            TumlGson list = new TumlGson();
            list.parse(data);
            for (int i = 0; i < list.values.size(); i++) {
                TumlGson item = new TumlGson();
                item.parse(list.values.get(i));
                ProcessEntry entry = new ProcessEntry();
                entry.slot = item.getInt("6H");
                entry.processId = item.getGuid("01");
                entry.time = item.getLong("DD");
                entry.sourceId = item.getGuid("A7");
                entries.add(entry);
            }
        }
    }

    public String serialize() {
        TumlGson list = new TumlGson();
        for (ProcessEntry entry : entries) {
            TumlGson item = new TumlGson();
            item.addInt("6H", entry.slot);
            item.addUuid("01", entry.processId);
            item.addLong("DD", entry.time);
            item.addUuid("A7", entry.sourceId);
            list.addValue(item.serialize());
        }
        return list.serialize();
    }

    public static class ProcessEntry {
        public int slot = 0;            // шаг процесса
        public UUID processId = null;   // процесс
        public long time = 0;           // время изменения
        public UUID sourceId = null;    // учетная запись, изменившая шаг
    }
}
