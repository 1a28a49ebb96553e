/*
 * Keeps one change list per kind of synced data and moves the whole set to and from a single
 * TumlGson text. Every field is pruned by resetAll, loaded by readFlags and saved by writeFlags
 * under the same two-character key, so adding a list means adding it to all three methods.
 * SyncSession writes this text under its "0P" entry and reads it back through readFlags. Its
 * loadPacket reads an incoming "0P" entry by the same keys and passes many of the lists to remove
 * or delete calls on the matching stores.
 */
package app.sync2;

import datapacket.TumlGson;

/**
 * The lists are final and created once here, so a reference handed out stays valid across
 * readFlags and resetAll; runSync relies on this when it passes configFlag to the process manager.
 */
public class ChangeFlags {
    public final ExpiringIdList vectorFlag = new ExpiringIdList();
    public final ExpiringIdList eventFlag = new ExpiringIdList();
    public final ExpiringIdList storeFlag = new ExpiringIdList();
    public final ExpiringIdList fileFlag = new ExpiringIdList();
    public final ExpiringIdList itemFlag = new ExpiringIdList();
    public final ExpiringIdList imageFlag = new ExpiringIdList();
    public final ExpiringIdList groupListFlag = new ExpiringIdList();
    public final ExpiringIdList orderFlag = new ExpiringIdList();
    public final ExpiringIdList linkFlag = new ExpiringIdList();
    public final ExpiringIdList labelFlag = new ExpiringIdList();
    public final ExpiringIdList gateFlag = new ExpiringIdList();
    public final ExpiringIdList settingFlag = new ExpiringIdList();
    public final ExpiringIdList dictionaryFlag = new ExpiringIdList();
    public final ExpiringIdList resourceFlag = new ExpiringIdList();
    public final ExpiringIdList attributeFlag = new ExpiringIdList();
    public final ExpiringIdList photoFlag = new ExpiringIdList();
    public final ExpiringIdList pageFlag = new ExpiringIdList();
    public final ExpiringIdList entityFlag = new ExpiringIdList();
    public final ExpiringIdList pictureFlag = new ExpiringIdList();
    public final ExpiringIdList menuFlag = new ExpiringIdList();
    public final ExpiringIdList formulaFlag = new ExpiringIdList();
    public final ExpiringIdList extraFlag = new ExpiringIdList();
    public final ExpiringIdList tagFlag = new ExpiringIdList();
    public final ExpiringIdList iconFlag = new ExpiringIdList();
    /**
     * userFlag and configFlag have other types than the rest but answer the same prune, load and
     * save calls, so every method here treats them alike.
     */
    public final KeyedTimedList userFlag = new KeyedTimedList();
    /**
     * SyncSession.runSync passes this list to the process manager's forEachEntry before it clears
     * that manager.
     */
    public final SessionList configFlag = new SessionList();

    /**
     * shapeFlag and ruleFlag sit apart from the block above but are pruned, read and written by
     * every method just like it.
     */
    public final ExpiringIdList shapeFlag = new ExpiringIdList();
    public final ExpiringIdList ruleFlag = new ExpiringIdList();

    /**
     * Calls prune on all 28 lists, in an order that differs from the field order. SyncSession
     * calls this right after readFlags when restoring and right before writeFlags when building a
     * packet, so both saved and restored lists pass through prune.
     */
    public void resetAll() {
        this.vectorFlag.prune();
        this.eventFlag.prune();
        this.storeFlag.prune();
        this.fileFlag.prune();
        this.itemFlag.prune();
        this.imageFlag.prune();
        this.groupListFlag.prune();
        this.orderFlag.prune();
        this.linkFlag.prune();
        this.labelFlag.prune();
        this.gateFlag.prune();
        this.settingFlag.prune();
        this.dictionaryFlag.prune();
        this.resourceFlag.prune();
        this.attributeFlag.prune();
        this.photoFlag.prune();
        this.userFlag.prune();
        this.pageFlag.prune();
        this.entityFlag.prune();
        this.menuFlag.prune();
        this.formulaFlag.prune();
        this.extraFlag.prune();
        this.tagFlag.prune();
        this.iconFlag.prune();
        this.configFlag.prune();
        this.shapeFlag.prune();
        this.ruleFlag.prune();
        this.pictureFlag.prune();
    }

    /**
     * s must not be null, since isEmpty is called on it; an empty string leaves every list as it
     * was.
     */
    public void readFlags(String s) {
        if (!s.isEmpty()) {
            TumlGson ge = new TumlGson();
            ge.parse(s);
            // Each key must equal the one writeFlags uses for the same list; a mismatch would load
            // one list's saved data into another or drop it.
            this.vectorFlag.load(ge.take("3J"));
            this.eventFlag.load(ge.take("19"));
            this.storeFlag.load(ge.take("42"));
            this.fileFlag.load(ge.take("23"));
            this.itemFlag.load(ge.take("5A"));
            this.imageFlag.load(ge.take("5C"));
            this.groupListFlag.load(ge.take("D7"));
            this.orderFlag.load(ge.take("5E"));
            this.linkFlag.load(ge.take("65"));
            this.labelFlag.load(ge.take("BA"));
            this.gateFlag.load(ge.take("DA"));
            this.settingFlag.load(ge.take("E6"));
            this.dictionaryFlag.load(ge.take("5D"));
            this.resourceFlag.load(ge.take("5F"));
            this.attributeFlag.load(ge.take("DB"));
            this.photoFlag.load(ge.take("FD"));
            this.userFlag.load(ge.take("55"));
            this.pageFlag.load(ge.take("1C"));
            this.entityFlag.load(ge.take("18"));
            this.pictureFlag.load(ge.take("0Z"));
            this.menuFlag.load(ge.take("07"));
            this.formulaFlag.load(ge.take("0O"));
            this.extraFlag.load(ge.take("FB"));
            this.tagFlag.load(ge.take("8E"));
            this.iconFlag.load(ge.take("5G"));
            this.configFlag.load(ge.take("A8"));
            this.shapeFlag.load(ge.take("5L"));
            this.ruleFlag.load(ge.take("F2"));
        }
    }

    /**
     * Builds a fresh TumlGson with one entry per list and returns its serialized text. The entry
     * order does not matter to readFlags, which takes each entry by its key.
     */
    public String writeFlags() {
        TumlGson ge = new TumlGson();
        ge.addEntry("3J", this.vectorFlag.save());
        ge.addEntry("19", this.eventFlag.save());
        ge.addEntry("42", this.storeFlag.save());
        ge.addEntry("23", this.fileFlag.save());
        ge.addEntry("5A", this.itemFlag.save());
        ge.addEntry("5C", this.imageFlag.save());
        ge.addEntry("D7", this.groupListFlag.save());
        ge.addEntry("5E", this.orderFlag.save());
        ge.addEntry("65", this.linkFlag.save());
        ge.addEntry("BA", this.labelFlag.save());
        ge.addEntry("DA", this.gateFlag.save());
        ge.addEntry("E6", this.settingFlag.save());
        ge.addEntry("5D", this.dictionaryFlag.save());
        ge.addEntry("5F", this.resourceFlag.save());
        ge.addEntry("DB", this.attributeFlag.save());
        ge.addEntry("FD", this.photoFlag.save());
        ge.addEntry("55", this.userFlag.save());
        ge.addEntry("1C", this.pageFlag.save());
        ge.addEntry("18", this.entityFlag.save());
        ge.addEntry("0Z", this.pictureFlag.save());
        ge.addEntry("07", this.menuFlag.save());
        ge.addEntry("0O", this.formulaFlag.save());
        ge.addEntry("FB", this.extraFlag.save());
        ge.addEntry("8E", this.tagFlag.save());
        ge.addEntry("5G", this.iconFlag.save());
        ge.addEntry("A8", this.configFlag.save());
        ge.addEntry("5L", this.shapeFlag.save());
        ge.addEntry("F2", this.ruleFlag.save());
        return ge.serialize();
    }
}
