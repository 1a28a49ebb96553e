package app.store;

import app.desk.DirtyTracker;
import app.sync2.Context2;

/** Dictionaries (SyncSession.dictionaryStore, key 5D, type code 14) kept as ItemList keeps its entries. */
public class DictionaryStore extends ItemList {
    @Override
    public void importWithCallback(String input, DirtyTracker flags) {
        flags.setDictionaryCount(importEntries(input, false, 0L, null, null, null));
    }

    @Override
    protected void stamp(Context2 context, long time) {
        context.valueD5 = time;
    }
}
