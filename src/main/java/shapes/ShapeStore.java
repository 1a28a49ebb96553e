package shapes;

import app.store.ItemList;
import app.sync2.Context2;

/** Shapes (SyncSession.shapeStore, key 5L, type code 27) keyed by uuid, kept as ItemList keeps its entries. */
public class ShapeStore extends ItemList {
    @Override
    protected void stamp(Context2 context, long time) {
        context.shapeTime = time;
    }
}
