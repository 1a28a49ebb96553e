/*
 * Holds the mutable rectangle, spacing and value-scaling data for one rendered element. The
 * constructor copies the geometry from a ColumnDef.ElementBoundsSpec, and copyFrom overwrites
 * every field from another Bounds.
 */
package app.render;

import app.store3.ColumnDef;

public class Bounds {

    public int x;
    public int y;
    public int width;
    public int height;
    public int offsetX;
    public int gapX;
    public int gapY;
    public int gapBottom;
    public boolean fixed;
    public int sortOrder;
    public float valueScale;
    public float valueOffset;

    public Bounds(ColumnDef.ElementBoundsSpec model) {
        this.x = model.x;
        this.y = model.y;
        this.width = model.width;
        this.height = model.height;
        this.offsetX = model.offsetX;
        this.gapX = model.gapX;
        this.gapY = model.gapY;
        this.gapBottom = model.gapBottom;
        this.fixed = model.fixed;
        // The spec has no sorting or value fields, so these start at zero.
        // DiagramElement.layoutSeries later fills in valueScale and valueOffset.
        this.sortOrder = 0;
        this.valueScale = 0.0f;
        this.valueOffset = 0.0f;
    }

    public void copyFrom(Bounds source) {
        this.x = source.x;
        this.y = source.y;
        this.width = source.width;
        this.height = source.height;
        this.offsetX = source.offsetX;
        this.gapX = source.gapX;
        this.gapY = source.gapY;
        this.gapBottom = source.gapBottom;
        this.fixed = source.fixed;
        this.sortOrder = source.sortOrder;
        this.valueScale = source.valueScale;
        this.valueOffset = source.valueOffset;
    }
}
