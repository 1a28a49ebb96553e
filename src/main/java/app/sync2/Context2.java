package app.sync2;

import app.process.AppUtils;
import datapacket.TumlGson;

import java.util.UUID;

/**
 * Блок состояния синхронизации (ключ DD): отметки времени последних изменений по видам данных.
 * One field per kind, under the name its store uses; it is written under the kind's packet key.
 */
public class Context2 {
    // Kinds of data (packet key in brackets)
    /** 18 threads (ThreadStore) */
    public long threadTime;
    /** 0Z contacts */
    public long value0Z;
    /** 0O transfers (TransferList) */
    public long transferStartTime;
    /** 07 items (app.store.ItemList) */
    public long itemStartTime;
    /** 5E orders */
    public long value5E;
    /** 0K notes */
    public long value0K;
    /** 42 node types (NodeStore) */
    public long value42;
    /** 23 files (store4.ItemList) */
    public long value23;
    /** BA sessions (SessionList) */
    public long sessionStartTime;
    /** 5A alarms (AlarmStore) */
    public long elapsedTime;
    /** D7 group list (ItemList2) */
    public long syncTime;
    /** 65 links (RecordList2) */
    public long updateTime;
    /** E6 messages (MessageStore) */
    public long messageTime;
    /** 5D dictionaries */
    public long valueD5;
    /** DB attributes */
    public long valueDB;
    /** FD peers (PeerList) */
    public long peerStartTime;
    /** 5F groups (GroupStore) */
    public long groupTime;
    /** 1C employees (EmployeeList) */
    public long lastTime;
    /** 1C employee import time (EmployeeList, set with lastTime) */
    public long time;
    /** A8 device list (StatsStore), 5C routes, user profile */
    public long timestamp;
    /** 5G icons (IconStore) */
    public long iconTime;
    /** 5L shapes (ShapeStore) */
    public long shapeTime;
    /** F9 texts (TextStore) */
    public long textTime;

    // Stamps of one stamping round (SyncSession.stampTimes/markChanged/runSync)
    public long startMillis;
    public long endMillis;
    public long startStamp;
    public long endStamp;
    public long versionStamp;
    public long pageStamp;
    public long orderStamp;
    public long bundleStamp;
    public long configStamp;
    public long dictStamp;
    public long entityStamp;
    public long routeStamp;
    public long lastStamp;
    public long tickStamp;
    public long syncStamp;
    public long uploadStamp;
    public long resultStamp;
    public long clearStamp;
    /** Максимальная единица времени (stampTimes maxUnit) */
    public long timeLimit;
    /** Признак изменения (stampTimes changeFlag) */
    public int modeCode;
    public UUID primaryId;
    public UUID secondaryId;

    /** Last value handed out by timestamp() */
    private long lastIssued;

    /**
     * Every stamp starts at start (0 on the phone, the current time on a server); timestamp()
     * hands out values after it.
     */
    public Context2(long start) {
        setAllStamps(start);
        timeLimit = 0;
        modeCode = 0;
        primaryId = null;
        secondaryId = null;
        lastIssued = start;
    }

    private void setAllStamps(long value) {
        threadTime = value;
        value0Z = value;
        transferStartTime = value;
        itemStartTime = value;
        value5E = value;
        value0K = value;
        value42 = value;
        value23 = value;
        sessionStartTime = value;
        elapsedTime = value;
        syncTime = value;
        updateTime = value;
        messageTime = value;
        valueD5 = value;
        valueDB = value;
        peerStartTime = value;
        groupTime = value;
        lastTime = value;
        time = value;
        timestamp = value;
        iconTime = value;
        shapeTime = value;
        textTime = value;
        startMillis = value;
        endMillis = value;
        startStamp = value;
        endStamp = value;
        versionStamp = value;
        pageStamp = value;
        orderStamp = value;
        bundleStamp = value;
        configStamp = value;
        dictStamp = value;
        entityStamp = value;
        routeStamp = value;
        lastStamp = value;
        tickStamp = value;
        syncStamp = value;
        uploadStamp = value;
        resultStamp = value;
        clearStamp = value;
    }

    /**
     * A fresh stamp: the current time, but always above the last one handed out, so two calls in
     * the same millisecond still differ.
     */
    public long timestamp() {
        long now = AppUtils.nowMillis();
        if (now <= lastIssued)
            now = lastIssued + 1;
        lastIssued = now;
        return now;
    }

    /**
     * replace: every field takes the stored value (a missing key gives 0), as for a saved state.
     * Otherwise (a server packet) only the keys present overwrite their fields. "" changes nothing.
     */
    public void restoreState(String state, boolean replace) {
        if (state.isEmpty())
            return;

        TumlGson doc = new TumlGson();
        doc.parse(state);

        threadTime = read(doc, "18", threadTime, replace);
        value0Z = read(doc, "0Z", value0Z, replace);
        transferStartTime = read(doc, "0O", transferStartTime, replace);
        itemStartTime = read(doc, "07", itemStartTime, replace);
        value5E = read(doc, "5E", value5E, replace);
        value0K = read(doc, "0K", value0K, replace);
        value42 = read(doc, "42", value42, replace);
        value23 = read(doc, "23", value23, replace);
        sessionStartTime = read(doc, "BA", sessionStartTime, replace);
        elapsedTime = read(doc, "5A", elapsedTime, replace);
        syncTime = read(doc, "D7", syncTime, replace);
        updateTime = read(doc, "65", updateTime, replace);
        messageTime = read(doc, "E6", messageTime, replace);
        valueD5 = read(doc, "5D", valueD5, replace);
        valueDB = read(doc, "DB", valueDB, replace);
        peerStartTime = read(doc, "FD", peerStartTime, replace);
        groupTime = read(doc, "5F", groupTime, replace);
        lastTime = read(doc, "1C", lastTime, replace);
        time = read(doc, "C1", time, replace);
        timestamp = read(doc, "A8", timestamp, replace);
        iconTime = read(doc, "5G", iconTime, replace);
        shapeTime = read(doc, "5L", shapeTime, replace);
        textTime = read(doc, "F9", textTime, replace);

        startMillis = read(doc, "s0", startMillis, replace);
        endMillis = read(doc, "s1", endMillis, replace);
        startStamp = read(doc, "s2", startStamp, replace);
        endStamp = read(doc, "s3", endStamp, replace);
        versionStamp = read(doc, "s4", versionStamp, replace);
        pageStamp = read(doc, "s5", pageStamp, replace);
        orderStamp = read(doc, "s6", orderStamp, replace);
        bundleStamp = read(doc, "s7", bundleStamp, replace);
        configStamp = read(doc, "s8", configStamp, replace);
        dictStamp = read(doc, "s9", dictStamp, replace);
        entityStamp = read(doc, "sA", entityStamp, replace);
        routeStamp = read(doc, "sB", routeStamp, replace);
        lastStamp = read(doc, "sC", lastStamp, replace);
        tickStamp = read(doc, "sD", tickStamp, replace);
        syncStamp = read(doc, "sE", syncStamp, replace);
        uploadStamp = read(doc, "sF", uploadStamp, replace);
        resultStamp = read(doc, "sG", resultStamp, replace);
        clearStamp = read(doc, "sH", clearStamp, replace);
        timeLimit = read(doc, "sI", timeLimit, replace);
        modeCode = (int) read(doc, "sJ", modeCode, replace);

        UUID id = doc.getGuid("sK");
        if (replace || id != null)
            primaryId = id;
        id = doc.getGuid("sL");
        if (replace || id != null)
            secondaryId = id;
    }

    private static long read(TumlGson doc, String key, long current, boolean replace) {
        return doc.getLongDef(key, replace ? 0 : current);
    }

    /** Zero stamps are left out (TumlGson), so they read back as 0. */
    public String serialize() {
        TumlGson doc = new TumlGson();
        doc.addLong("18", threadTime);
        doc.addLong("0Z", value0Z);
        doc.addLong("0O", transferStartTime);
        doc.addLong("07", itemStartTime);
        doc.addLong("5E", value5E);
        doc.addLong("0K", value0K);
        doc.addLong("42", value42);
        doc.addLong("23", value23);
        doc.addLong("BA", sessionStartTime);
        doc.addLong("5A", elapsedTime);
        doc.addLong("D7", syncTime);
        doc.addLong("65", updateTime);
        doc.addLong("E6", messageTime);
        doc.addLong("5D", valueD5);
        doc.addLong("DB", valueDB);
        doc.addLong("FD", peerStartTime);
        doc.addLong("5F", groupTime);
        doc.addLong("1C", lastTime);
        doc.addLong("C1", time);
        doc.addLong("A8", timestamp);
        doc.addLong("5G", iconTime);
        doc.addLong("5L", shapeTime);
        doc.addLong("F9", textTime);

        doc.addLong("s0", startMillis);
        doc.addLong("s1", endMillis);
        doc.addLong("s2", startStamp);
        doc.addLong("s3", endStamp);
        doc.addLong("s4", versionStamp);
        doc.addLong("s5", pageStamp);
        doc.addLong("s6", orderStamp);
        doc.addLong("s7", bundleStamp);
        doc.addLong("s8", configStamp);
        doc.addLong("s9", dictStamp);
        doc.addLong("sA", entityStamp);
        doc.addLong("sB", routeStamp);
        doc.addLong("sC", lastStamp);
        doc.addLong("sD", tickStamp);
        doc.addLong("sE", syncStamp);
        doc.addLong("sF", uploadStamp);
        doc.addLong("sG", resultStamp);
        doc.addLong("sH", clearStamp);
        doc.addLong("sI", timeLimit);
        doc.addInt("sJ", modeCode);
        doc.addUuid("sK", primaryId);
        doc.addUuid("sL", secondaryId);
        return doc.serialize();
    }
}
