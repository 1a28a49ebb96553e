/*
 * Keeps session records keyed by UUID and serializes them as TumlGson text, one nested value per
 * record. Besides lookup by its own UUID, a session can be found by peer UUID, by a member of its
 * token list, or asked for its parent UUID. Imports and loads skip records without a UUID and
 * merge the rest into place. Optionally, imports and removals stamp a request id and nonce into
 * the timeStamp and Context2, and removals report ids to ChangeFlags.labelFlag.
 */
package app.store;

import app.actions.ActionList;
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

public class SessionList {
    // uuid (01), name (02), parent (61), peer handle (62), info (59), settings (0Q), counter (DD), linked (A7)
    public static class SessionEntry {
        public UUID uuid = null;
        public String name = "";
        public UUID parentUuid = null;
        public UUID peerUuid = null;
        public ActionList info = new ActionList();
        public TimedToken timeStamp = new TimedToken();
        public UUID sessionUuid = null;
        public NoteStore contact = new NoteStore();

        // tokens (90)
        public ArrayList<UUID> tokens = new ArrayList<UUID>();

        public String serialize() {
            TumlGson gson = new TumlGson();
            gson.addUuid("01", uuid);
            gson.addEntry("02", name);
            gson.addUuid("61", parentUuid);
            gson.addUuid("62", peerUuid);
            gson.addUuidList("90", tokens);
            gson.addEntry("59", info.serialize());
            gson.addEntry("0Q", contact.serialize());
            gson.addEntry("DD", timeStamp.toToken());
            gson.addUuid("A7", sessionUuid);
            return gson.serialize();
        }

        public void parse(String input) {
            if (input.isEmpty()) {
                return;
            }

            TumlGson gson = new TumlGson();
            gson.parse(input);
            uuid = gson.getGuid("01");
            name = gson.take("02");
            parentUuid = gson.getGuid("61");
            peerUuid = gson.getGuid("62");
            String infoText = gson.take("59");
            info.loadFrom(infoText);
            String contactText = gson.take("0Q");
            contact.load(contactText);
            String timeText = gson.take("DD");
            timeStamp.parse(timeText);
            // The token list is replaced by the parsed list rather than added to.
            tokens = gson.getGuidList("90");
            sessionUuid = gson.getGuid("A7");
        }
    }

    public ArrayList<SessionEntry> entries = new ArrayList<SessionEntry>();

    /**
     * Checks each stored uuid for null before comparing, so sessions without a uuid are passed
     * over; a null id returns -1.
     */
    public int indexOfUuid(UUID id) {
        if (id != null) {
            for (int idx = 0; idx < entries.size(); idx++) {
                if (entries.get(idx).uuid != null && entries.get(idx).uuid.equals(id)) {
                    return idx;
                }
            }
        }
        return -1;
    }

    /**
     * Calls equals on each stored uuid, so every session in the list must have one, as
     * importEntries and loadEntries ensure by skipping records without it. Returns null for an
     * unknown id.
     */
    public UUID getParent(UUID id) {
        for (int idx = 0; idx < entries.size(); idx++) {
            if (entries.get(idx).uuid.equals(id)) {
                return entries.get(idx).parentUuid;
            }
        }
        return null;
    }

    /**
     * Matches on peerUuid rather than the session's own uuid and returns the live info list of the
     * first match.
     */
    public ActionList findInfo(UUID id) {
        for (int idx = 0; idx < entries.size(); idx++) {
            if (entries.get(idx).peerUuid != null && entries.get(idx).peerUuid.equals(id)) {
                return entries.get(idx).info;
            }
        }
        return null;
    }

    /**
     * Like getParent, this relies on every stored session having a uuid. A null id returns null
     * without searching.
     */
    public SessionEntry findById(UUID id) {
        if (id != null) {
            for (int idx = 0; idx < entries.size(); idx++) {
                if (entries.get(idx).uuid.equals(id)) {
                    return entries.get(idx);
                }
            }
        }
        return null;
    }

    /**
     * Calls removeById on each session's info in order and stops at the first that returns true.
     * Only with isActive set does that session's start time become offset and get copied to
     * flags.sessionStartTime.
     */
    public void updateBoundFlag(UUID id, boolean isActive, long offset, Context2 flags) {
        for (int idx = 0; idx < entries.size(); idx++) {
            if (entries.get(idx).info.removeById(id)) {
                if (isActive) {
                    entries.get(idx).timeStamp.startTime = offset;
                    flags.sessionStartTime = entries.get(idx).timeStamp.startTime;
                }
                break;
            }
        }
    }

    /**
     * Returns the first session whose tokens list contains id, or null.
     */
    public SessionEntry findByToken(UUID id) {
        for (SessionEntry item : entries) {
            if (item.tokens.contains(id)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Counts every accepted value, whether new or a replacement. Example: values with uuids X,
     * none and X add one session and return 2, and the second X replaces the first. flags must be
     * non-null under markCallback.
     */
    public int importEntries(String input, boolean markCallback, long nonce, Context2 flags, UUID requestId, Callback callback) {
        int count = 0;
        if (input.isEmpty()) {
            return 0;
        }

        TumlGson gson = new TumlGson();
        gson.parse(input);
        for (int idx = 0; idx < gson.values.size(); idx++) {
            SessionEntry item = new SessionEntry();
            String raw = gson.values.get(idx);
            item.parse(raw);
            if (item.uuid == null) {
                continue;
            }

            int index = indexOfUuid(item.uuid);
            if (index == -1) {
                entries.add(item);
            } else {
                entries.set(index, item);
            }

            if (markCallback) {
                item.timeStamp.uuid = requestId;
                item.timeStamp.startTime = nonce;
                flags.sessionStartTime = nonce;
            }

            count++;
        }

        return count;
    }

    /**
     * markCallback true empties the list first, even for empty input, and keeps the parsed start
     * times. false merges into the list and gives each record the current time.
     */
    public void loadEntries(String input, boolean markCallback) {
        if (markCallback) {
            entries.clear();
        }

        if (input.isEmpty()) {
            return;
        }

        TumlGson gson = new TumlGson();
        gson.parse(input);
        // A record with no uuid is dropped here, after its start time is set, so it never reaches
        // the list.
        for (String raw : gson.values) {
            SessionEntry item = new SessionEntry();
            item.parse(raw);
            if (!markCallback) {
                item.timeStamp.startTime = AppUtils.nowMillis();
            }

            if (item.uuid == null) {
                continue;
            }

            int index = indexOfUuid(item.uuid);
            if (index == -1) {
                entries.add(item);
            } else {
                entries.set(index, item);
            }
        }
    }

    /**
     * Merges without stamping, so the null arguments are never used, then reports the accepted
     * count.
     */
    public void importWithCallback(String input, DirtyTracker flags) {
        int count = importEntries(input, false, 0L, null, null, null);
        flags.setSessionCount(count);
    }

    public String save() {
        TumlGson gson = new TumlGson();
        for (int idx = 0; idx < entries.size(); idx++) {
            SessionEntry item = entries.get(idx);
            gson.addValue(item.serialize());
        }
        return gson.serialize();
    }

    public void removeFromString(String input) {
        removeEntries(input, null, null, false, 0L, null);
    }

    /**
     * The session with each listed id is removed, and unknown or missing ids are skipped. flags
     * and context are needed only when markCallback is true.
     */
    public void removeEntries(String input, ChangeFlags flags, Context2 context, boolean markCallback, long nonce, Callback callback) {
        TumlGson gson = new TumlGson();
        gson.parse(input);
        for (int idx = 0; idx < gson.values.size(); idx++) {
            ExpiringIdList.Entry entry = new ExpiringIdList.Entry();
            String raw = gson.values.get(idx);
            entry.parse(raw);
            if (entry.id == null) {
                continue;
            }

            int index = indexOfUuid(entry.id);
            if (index != -1) {
                if (markCallback) {
                    entry.time = nonce;
                    UUID timeStampId = entries.get(index).timeStamp.uuid;
                    flags.labelFlag.add(entry);
                    context.sessionStartTime = nonce;
                }
                entries.remove(index);
            }
        }
    }
}
