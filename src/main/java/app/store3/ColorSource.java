package app.store3;

/**
 * Background colour of an input field: a palette layer of the style, or the frame's own colour.
 */
public class ColorSource {
    // take the colour from layerIndex instead of the frame
    public boolean useLayer = false;
    public int layerIndex = 0;
}
