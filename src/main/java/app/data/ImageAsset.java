package app.data;

import app.draw.SvgIcon;
import java.util.HashMap;

/**
 * A named SVG image resource with its drawing scale; variant gives the icon coloured by a palette.
 */
public class ImageAsset {
    public String name;
    public float scale;
    /** SVG markup; parts drawn in "currentColor" take the palette colour. */
    public final String source;
    private final SvgIcon plain;
    private final HashMap<Integer, SvgIcon> variants = new HashMap<>();

    public ImageAsset(String name, String source, float scale) {
        this.name = name;
        this.source = source;
        this.scale = scale;
        this.plain = new SvgIcon(this.source);
    }

    /**
     * The icon in the palette's first colour; without a palette or colours, the icon as stored. One
     * icon is kept per colour, so each is parsed once.
     */
    public synchronized SvgIcon variant(Palette palette) {
        if (palette == null || palette.colors.isEmpty()) return plain;
        int color = palette.colorAt(0);
        SvgIcon icon = variants.get(color);
        if (icon == null) {
            icon = new SvgIcon(source, color);
            variants.put(color, icon);
        }
        return icon;
    }
}
