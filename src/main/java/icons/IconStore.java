package icons;

import app.store.ItemList;
import app.sync2.Context2;

/** Icons (SyncSession.iconStore, key 5G, type code 24) keyed by uuid, kept as ItemList keeps its entries. */
public class IconStore extends ItemList {
    @Override
    protected void stamp(Context2 context, long time) {
        context.iconTime = time;
    }
}
