package svg;

/**
 * Geometry of an SVG document as SvgElement keeps it; the drawing itself is done by the served AndroidSVG library.
 */
class Stroke {

    /** A box: its top left corner and its size. */
    static class Matrix2 {
        final float minX;
        final float minY;
        final float width;
        final float height;

        Matrix2(float minX, float minY, float width, float height) {
            this.minX = minX;
            this.minY = minY;
            this.width = width;
            this.height = height;
        }
    }
}
