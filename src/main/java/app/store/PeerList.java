/*
 * Keeps peer records in memory, keyed by UUID, and serializes them as TumlGson text with one
 * nested value per record. Each peer owns an action list, a childSet table, a separate in-memory
 * children list, and a ledger that is rebuilt from its flag table on every parse. Loading and
 * importing merge by UUID, replacing a stored peer in place or appending a new one. Optionally,
 * imports and removals stamp a request id and nonce into the peer settings and into Context2, and
 * removals report ids to ChangeFlags.photoFlag.
 */
package app.store;

import app.actions.ActionList;
import app.actions.TagData;
import app.alvodor.TimedToken;
import app.desk.DirtyTracker;
import app.process.AppUtils;
import app.store4.Table;
import app.sync2.Callback;
import app.sync2.ChangeFlags;
import app.sync2.Context2;
import app.sync2.ExpiringIdList;
import app.config.FlagTable;
import app.config.ValueTable;
import datapacket.TumlGson;
import java.util.ArrayList;
import java.util.UUID;

public class PeerList {
    // uuid (01), name (02), metadata (1E), info (59), handle (40), settings (DD), linked (A7), enabled (56), locked (4Q)
    public static class PeerEntry {
        public ActionList peerInfo = new ActionList();
        public final Table childSet = new Table(null);
        /**
         * This list is kept apart from childSet: addChild touches only this list, while
         * clearChildren and removeChild touch both.
         */
        private final ArrayList<TagData> children = new ArrayList<TagData>();
        public UUID uuid = null;
        public FlagTable stringField = new FlagTable();
        public TimedToken settings = new TimedToken();
        public UUID parentUuid = null;
        public boolean enabled = false;
        public boolean locked = false;
        public String name = "";
        public ValueTable ledger = new ValueTable();

        public String serialize() {
            TumlGson gson = new TumlGson();
            gson.addUuid("01", uuid);
            gson.addEntry("02", name);
            gson.addEntry("1E", stringField.serialize());
            gson.addEntry("59", peerInfo.serialize());
            gson.addEntry("40", childSet.serialize());
            gson.addEntry("DD", settings.toToken());
            gson.addUuid("A7", parentUuid);
            gson.addBool("56", enabled);
            gson.addBool("4Q", locked);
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
            String flagsText = gson.take("1E");
            stringField.load(flagsText);
            String actionText = gson.take("59");
            peerInfo.loadFrom(actionText);
            String tableText = gson.take("40");
            childSet.load(tableText);
            String tokenText = gson.take("DD");
            settings.parse(tokenText);
            parentUuid = gson.getGuid("A7");
            enabled = gson.getBool("56");
            locked = gson.getBool("4Q");
            // This must run after stringField.load, because the ledger is built from the flags
            // just read.
            ledger.loadFromFlags(stringField, true);
        }

        public void resetLedger() {
            ledger.clearValues();
        }

        /**
         * Clears both child stores together, so they start out aligned again.
         */
        public void clearChildren() {
            childSet.clear();
            children.clear();
        }

        public void addChild(TagData item) {
            children.add(item);
        }

        /**
         * Returns null for an index at or past the end of the in-memory children.
         */
        public TagData getChild(int idx) {
            if (children.size() > idx) {
                return children.get(idx);
            }
            return null;
        }

        /**
         * The childSet row is removed whatever the size of children; only the children removal is
         * bounded by size.
         */
        public void removeChild(int idx) {
            if (children.size() > idx) {
                children.remove(idx);
            }

            childSet.removeRow(idx);
        }
    }

    public ArrayList<PeerEntry> entries = new ArrayList<PeerEntry>();

    /**
     * Linear search for the first peer whose uuid equals id. A null id returns -1, and peers with
     * a null uuid never match.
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

    public PeerEntry findEntry(UUID id) {
        int index = indexOfUuid(id);
        return (index != -1) ? entries.get(index) : null;
    }

    /**
     * Returns the peer's own final childSet object, so changes made through it show up in the peer
     * and in its next serialize; an unknown id returns null.
     */
    public Table getHandle(UUID id) {
        int index = indexOfUuid(id);
        if (index != -1) {
            return entries.get(index).childSet;
        }
        return null;
    }

    /**
     * Returns the first peer whose peerInfo.findSlot gives a non-null result for the three keys,
     * or null if none does.
     */
    public PeerEntry findByChild(UUID handleId, int sessionIdx, UUID peerId) {
        for (PeerEntry item : entries) {
            Object action = item.peerInfo.findSlot(handleId, sessionIdx, peerId);
            if (action != null) {
                return item;
            }
        }
        return null;
    }

    /**
     * Calls removeById on each peer in order and stops at the first that returns true. Only when
     * isActive is set does that peer's settings start time become offset and get copied to
     * flags.peerStartTime.
     */
    public void updateFlag(UUID id, boolean isActive, long offset, Context2 flags) {
        for (int idx = 0; idx < entries.size(); idx++) {
            if (entries.get(idx).peerInfo.removeById(id)) {
                if (isActive) {
                    entries.get(idx).settings.startTime = offset;
                    flags.peerStartTime = entries.get(idx).settings.startTime;
                }
                break;
            }
        }
    }

    /**
     * Returns the count of accepted values, counting both new peers and replacements. Values
     * without a uuid are skipped and not counted. With markCallback set, flags must be non-null
     * and ends with the nonce.
     */
    public int importEntries(String input, boolean markCallback, long nonce, Context2 flags, UUID requestId, Callback callback) {
        int count = 0;
        if (input.isEmpty()) {
            return 0;
        }

        TumlGson gson = new TumlGson();
        gson.parse(input);
        for (int idx = 0; idx < gson.values.size(); idx++) {
            PeerEntry item = new PeerEntry();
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
                item.settings.uuid = requestId;
                item.settings.startTime = nonce;
                flags.peerStartTime = nonce;
            }

            count++;
        }

        return count;
    }

    /**
     * Merges without stamping, so the null arguments are never dereferenced, then reports the
     * count to the tracker.
     */
    public void importWithCallback(String input, DirtyTracker flags) {
        int count = importEntries(input, false, 0L, null, null, null);
        flags.setPeerCount(count);
    }

    /**
     * markCallback true clears the list first, even on empty input, and keeps the parsed start
     * times. false merges and sets each start time to now. A peer without a uuid is always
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
            PeerEntry item = new PeerEntry();
            String raw = gson.values.get(idx);
            item.parse(raw);
            if (!markCallback) {
                item.settings.startTime = AppUtils.nowMillis();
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
     * Writes one value per peer, in list order, in the form the load methods read back from
     * gson.values.
     */
    public String save() {
        TumlGson gson = new TumlGson();
        for (PeerEntry item : entries) {
            gson.addValue(item.serialize());
        }
        return gson.serialize();
    }

    public void removeFromString(String input) {
        removeEntries(input, null, null, false, 0L, null);
    }

    /**
     * Each value is read as an ExpiringIdList.Entry, and the peer with that id is removed. flags
     * and context are dereferenced only under markCallback, which is why removeFromString passes
     * null.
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
                    UUID settingsId = entries.get(index).settings.uuid;
                    flags.photoFlag.add(entry);
                    context.peerStartTime = nonce;
                }
                entries.remove(index);
            }
        }
    }
}
