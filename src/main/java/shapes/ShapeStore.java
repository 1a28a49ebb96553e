package shapes;

import app.store.DictionaryStore;
import app.sync2.Context2;

/** Shapes (SyncSession.shapeStore, key 5L, type code 27) keyed by uuid, kept like the dictionaries. */
public class ShapeStore extends DictionaryStore {
    @Override
    protected void stamp(Context2 context, long time) {
        context.shapeTime = time;
    }
}
