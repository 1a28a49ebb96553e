package texts;

import app.store.ItemList;
import app.sync2.Context2;

/** Texts (SyncSession.textStore, key F9, type code 28) keyed by uuid, kept as ItemList keeps its entries. */
public class TextStore extends ItemList {
    @Override
    protected void stamp(Context2 context, long time) {
        context.textTime = time;
    }
}
