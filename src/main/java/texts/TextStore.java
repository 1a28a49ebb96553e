package texts;

import app.store.DictionaryStore;
import app.sync2.Context2;

/** Texts (SyncSession.textStore, key F9, type code 28) keyed by uuid, kept like the dictionaries. */
public class TextStore extends DictionaryStore {
    /**
     * Replaces the list and keeps the stored timestamps. A repeated uuid keeps the later text at
     * the earlier position.
     */
    public void load(String input) {
        load(input, true);
    }

    @Override
    protected void stamp(Context2 context, long time) {
        context.textTime = time;
    }
}
