/*
 * Keeps transfer records in memory, keyed by UUID, and converts them to and from TumlGson text
 * with one nested value per record. Each transfer links to parent, linked, peer and session UUIDs,
 * and getPeerInfo and getLinkedUuid resolve those links. Imports and loads merge by UUID in place,
 * and with trackChanges set, imports and removals stamp a request id and nonce into the counter
 * and Context2. Removals report ids to ChangeFlags.formulaFlag.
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

public class TransferList {
    // uuid (01), parent uuid (11), title (02), info (59), settings (0Q), counter (DD), linked (61), peer uuid (62), session uuid (A7)
    public static class TransferEntry {
        public UUID uuid = null;
        public UUID parentUuid = null;
        public String title = "";
        public ActionList peerInfo = new ActionList();
        public NoteStore settings = new NoteStore();
        public TimedToken counter = new TimedToken();
        public UUID linkedUuid = null;
        public UUID peerUuid = null;
        public UUID sessionUuid = null;

        public void parse(String input) {
            if (input.isEmpty()) {
                return;
            }

            TumlGson gson = new TumlGson();
            gson.parse(input);
            uuid = gson.getGuid("01");
            parentUuid = gson.getGuid("11");
            title = gson.take("02");
            linkedUuid = gson.getGuid("61");
            peerUuid = gson.getGuid("62");
            peerInfo.loadFrom(gson.take("59"));
            String contactText = gson.take("0Q");
            settings.load(contactText);
            String timeText = gson.take("DD");
            counter.parse(timeText);
            sessionUuid = gson.getGuid("A7");
        }

        public String serialize() {
            TumlGson gson = new TumlGson();
            gson.addUuid("01", uuid);
            gson.addUuid("11", parentUuid);
            gson.addUuid("61", linkedUuid);
            gson.addUuid("62", peerUuid);
            gson.addEntry("02", title);
            gson.addEntry("59", peerInfo.serialize());
            gson.addEntry("0Q", settings.serialize());
            gson.addEntry("DD", counter.toToken());
            gson.addUuid("A7", sessionUuid);
            return gson.serialize();
        }
    }

    public ArrayList<TransferEntry> entries = new ArrayList<TransferEntry>();

    /**
     * Returns the first index whose uuid equals id. Null or unknown ids give -1, and stored null
     * uuids never match.
     */
    public int indexOfUuid(UUID id) {
        if (id != null) {
            for (int idx = 0; idx < entries.size(); idx++) {
                if (id.equals(entries.get(idx).uuid)) {
                    return idx;
                }
            }
        }
        return -1;
    }

    public TransferEntry findEntry(UUID id) {
        int index = indexOfUuid(id);
        return (index != -1) ? entries.get(index) : null;
    }

    /**
     * Matches on peerUuid, not the transfer's uuid, and returns the live peerInfo list of the
     * first match, or null.
     */
    public ActionList getPeerInfo(UUID id) {
        for (int idx = 0; idx < entries.size(); idx++) {
            if (entries.get(idx).peerUuid != null && entries.get(idx).peerUuid.equals(id)) {
                return entries.get(idx).peerInfo;
            }
        }
        return null;
    }

    /**
     * Returns null both for an unknown id and for a stored transfer with no linked uuid.
     */
    public UUID getLinkedUuid(UUID id) {
        int index = indexOfUuid(id);
        return (index != -1) ? entries.get(index).linkedUuid : null;
    }

    /**
     * Calls removeById on each transfer in order and stops at the first that returns true. Only
     * when isActive is set does its counter start time become offset and get copied to
     * flags.transferStartTime, so flags may be null otherwise.
     */
    public void updateOffset(UUID id, boolean isActive, long offset, Context2 flags) {
        for (int idx = 0; idx < entries.size(); idx++) {
            if (entries.get(idx).peerInfo.removeById(id)) {
                if (isActive) {
                    entries.get(idx).counter.startTime = offset;
                    flags.transferStartTime = entries.get(idx).counter.startTime;
                }
                break;
            }
        }
    }

    /**
     * Returns the number of accepted values, counting replacements too. Example: four values, one
     * without uuid and two sharing a new uuid, add two transfers and return 3. context must be
     * non-null when trackChanges is set, and it ends holding the nonce.
     */
    public int importEntries(String input, boolean trackChanges, long nonce, Context2 context, UUID requestId, Callback callback) {
        int count = 0;
        if (input.isEmpty()) {
            return 0;
        }

        TumlGson gson = new TumlGson();
        gson.parse(input);
        for (int idx = 0; idx < gson.values.size(); idx++) {
            TransferEntry item = new TransferEntry();
            String text = gson.values.get(idx);
            item.parse(text);
            if (item.uuid == null) {
                continue;
            }

            int index = indexOfUuid(item.uuid);
            if (index == -1) {
                entries.add(item);
            } else {
                entries.set(index, item);
            }

            // The item is already stored, so stamping it here changes the listed record.
            if (trackChanges) {
                item.counter.uuid = requestId;
                item.counter.startTime = nonce;
                context.transferStartTime = nonce;
            }

            count++;
        }

        return count;
    }

    /**
     * Merges without stamping, so the null arguments are never dereferenced, then reports the
     * accepted count.
     */
    public void importWithCallback(String input, DirtyTracker flags) {
        int count = importEntries(input, false, 0L, null, null, null);
        flags.setTransferCount(count);
    }

    /**
     * markCallback true clears the list first, even for empty input, and keeps the parsed
     * counters. false merges and sets each start time to now. Transfers without a uuid are always
     * appended.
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
        for (int idx = 0; idx < gson.values.size(); idx++) {
            TransferEntry item = new TransferEntry();
            String raw = gson.values.get(idx);
            item.parse(raw);
            if (!markCallback) {
                item.counter.startTime = AppUtils.nowMillis();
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
     * Writes one value per transfer, in list order, as the load methods read back from
     * gson.values.
     */
    public String save() {
        TumlGson gson = new TumlGson();
        for (int idx = 0; idx < entries.size(); idx++) {
            TransferEntry item = entries.get(idx);
            gson.addValue(item.serialize());
        }
        return gson.serialize();
    }

    public void removeFromString(String input) {
        removeEntries(input, null, null, false, 0L, null);
    }

    /**
     * The transfer with each listed id is removed, and unknown or missing ids are skipped. flags
     * and context are used only under trackChanges, so removeFromString can pass null.
     */
    public void removeEntries(String input, ChangeFlags flags, Context2 context, boolean trackChanges, long nonce, Callback callback) {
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
                if (trackChanges) {
                    entry.time = nonce;
                    UUID counterId = entries.get(index).counter.uuid;
                    flags.formulaFlag.add(entry);
                    context.transferStartTime = nonce;
                }
                entries.remove(index);
            }
        }
    }
}
