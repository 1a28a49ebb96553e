package icons;

import app.store.DictionaryStore;
import app.sync2.Context2;

/** Icons (SyncSession.iconStore, key 5G, type code 24) keyed by uuid, kept like the dictionaries. */
public class IconStore extends DictionaryStore {
    @Override
    protected void stamp(Context2 context, long time) {
        context.iconTime = time;
    }
}
