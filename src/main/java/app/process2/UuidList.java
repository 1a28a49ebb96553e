package app.process2;

import app.process.AppUtils;
import datapacket.TumlGson;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Participants of a process: one entry per user with the time of its last activity.
 */
public class UuidList {

    public final ArrayList<UuidEntry> entries = new ArrayList<UuidEntry>();

    private int indexOf(UUID uuid) {
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).entryUuid.equals(uuid)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Stamps the user's entry with time, adding it when missing. Returns true only when the user
     * became a participant now. A null user changes nothing.
     */
    public boolean touch(UUID uuid, long time) {
        if (uuid == null) {
            return false;
        }
        int index = indexOf(uuid);
        if (index != -1) {
            entries.get(index).time = time;
            return false;
        }
        UuidEntry entry = new UuidEntry();
        entry.entryUuid = uuid;
        entry.time = time;
        entries.add(entry);
        return true;
    }

    public void removeParticipant(UUID uuid) {
        int index = indexOf(uuid);
        if (index != -1) {
            entries.remove(index);
        }
    }

    public void remove(UUID uuid) {
        removeParticipant(uuid);
    }

    /**
     * Removes every participant except the one to retain (all of them for null). Returns true when
     * something was removed.
     */
    public boolean removeEntry(UUID retained) {
        boolean changed = false;
        int i = 0;
        while (i < entries.size()) {
            if (!entries.get(i).entryUuid.equals(retained)) {
                entries.remove(i);
                changed = true;
                continue;
            }
            i++;
        }
        return changed;
    }

    /** Adds the source's participants; for one held by both the later time wins. */
    public void merge(UuidList source) {
        for (UuidEntry other : source.entries) {
            int index = indexOf(other.entryUuid);
            if (index == -1) {
                UuidEntry entry = new UuidEntry();
                entry.entryUuid = other.entryUuid;
                entry.time = other.time;
                entries.add(entry);
            } else if (entries.get(index).time < other.time) {
                entries.get(index).time = other.time;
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
                UuidEntry entry = new UuidEntry();
                entry.entryUuid = item.getGuid("01");
                entry.time = item.getLong("DD");
                // an entry without a user is dropped
                if (entry.entryUuid != null) {
                    entries.add(entry);
                }
            }
        }
    }

    public String serialize() {
        TumlGson list = new TumlGson();
        for (UuidEntry entry : entries) {
            TumlGson item = new TumlGson();
            item.addUuid("01", entry.entryUuid);
            item.addLong("DD", entry.time);
            list.addValue(item.serialize());
        }
        return list.serialize();
    }

    public static class UuidEntry {
        public UUID entryUuid = null;   // участник
        public long time = 0;           // время последней активности

        /** True once timeout has passed since the last activity; a timeout of 0 never expires. */
        public boolean isExpired(long timeout) {
            return timeout > 0 && time + timeout < AppUtils.nowMillis();
        }
    }
}
