/*
 * Holds one scene: its name, three private colors, grid and tile sizes, an offset transform, a
 * canvas config id and the current frame index, plus nested layers, frames and palettes, all
 * round-tripped through one TumlGson record. The static normalizeArgb is shared by every color
 * getter in this package, so colors are stored raw and normalized only when read. Layer carries
 * text, a size that is scaled to screen pixels, visibility flags, and four colors and four margins
 * picked by index.
 */
package app.data;

import app.draw.ConfigFlags;
import app.process.AppController;
import app.process.AppUtils;
import app.render.ScreenScale;
import datapacket.TumlGson;
import java.util.ArrayList;

public class Scene {
    public String name = "";
    private int backgroundColor = 0;
    private int accentColor = 0;
    private int foregroundColor = 0;
    public int tileSize = 0;
    public int gridSize = 0;
    public Transform offset = new Transform();
    public ConfigFlags canvas = new ConfigFlags(false);
    public int currentFrame = 0;
    public ArrayList<Layer> layers = new ArrayList<>();
    public FrameList frames = new FrameList();
    public PaletteList palettes = new PaletteList();
    private int gridWidth = 0;
    private int gridHeight = 0;

    // In desk mode negative colors are shifted into the 24-bit range; 0xFF000000 maps to 1.
    public static int normalizeArgb(int color) {
        if (AppController.isDeskMode()) {
            if (color < 0) {
                if (color == -0x1000000) return 1;
                // For example 0xFFFF0000 (-65536) becomes 0x00FF0000 (16711680); outside desk mode
                // the raw value is returned unchanged.
                color += 0x1000000;
            }
        }
        return color;
    }

    public int backgroundArgb() {
        int color = backgroundColor;
        return normalizeArgb(color);
    }

    public int foregroundArgb() {
        int color = foregroundColor;
        return normalizeArgb(color);
    }

    /**
     * Returns the palette at paletteIndex from palettes, or null for -1 or an index past the end.
     */
    public Palette layerAt(int paletteIndex) {
        if (paletteIndex != -1 && palettes.palettes.size() > paletteIndex) return palettes.palettes.get(paletteIndex);
        return null;
    }

    public void load(String json) {
        // An empty string leaves the scene unchanged.
        if (json.isEmpty()) return;

        TumlGson parser = new TumlGson() ;

        parser.parse(json) ;
        name = parser.take("02") ;
        backgroundColor = parser.getInt("B5") ;
        currentFrame = parser.getInt("05") ;
        accentColor = parser.getInt("B6") ;
        gridHeight = parser.getInt("15") ;
        gridWidth = parser.getInt("1B") ;
        // Only the canvas config's id is stored in this record, under "DA".
        canvas.setId(parser.getGuid("DA")) ;
        offset.load(parser.take("0V")) ;
        gridSize = parser.getInt("C4") ;
        foregroundColor = parser.getInt("0T") ;
        tileSize = parser.getInt("3B") ;
        frames.load(parser.take("2M")) ;
        palettes.load(parser.take("B8")) ;

        Scene.Layer layer ;
        // The layer list is read last, reusing the same parser on the "40" string.
        parser.parse(parser.take("40")) ;

        for (String entry: parser.values) {
            layer = new Scene.Layer() ;
            layer.load(entry) ;
            // Decoded layers are appended to layers in payload order.
            layers.add(layer);
        }
    }

    public String save()
    {
        TumlGson builder = new TumlGson() ;
        // Layer strings are first added as list values and then serialized into entry "40" on the
        // same builder, before the scalar keys are added.
        for (Layer layer: layers) builder.addValue(layer.save()) ;
        builder.addEntry("40", builder.serialize());
        builder.addEntry("0V", offset.save()) ;
        builder.addUuid("DA", canvas.getId()) ;
        builder.addEntry("02", name) ;
        builder.addInt("B5", backgroundColor);
        builder.addInt("05", currentFrame);
        builder.addInt("B6", accentColor);
        builder.addInt("15", gridHeight) ;
        builder.addInt("1B", gridWidth) ;
        builder.addInt("C4", gridSize) ;
        builder.addInt("0T", foregroundColor) ;
        builder.addEntry("2M", frames.save()) ;
        builder.addInt("3B", tileSize) ;
        builder.addEntry("B8", palettes.save()) ;

        return builder.serialize();
    }

    public int accentArgb() {
        int color = accentColor;
        return normalizeArgb(color);
    }

    public static class Layer {
        private int baseColor = 0;

        private int shadowColor = 0;

        private int highlightColor = 0;

        private int outlineColor = 0;
        private int marginLeft = 0;

        private int marginTop = 0;

        private int marginRight = 0;

        private int marginBottom = 0;
        private int size = 14 ;
        public String text = "";
        public boolean visible = false;
        public boolean locked = false;

        public Layer() {
        }

        // -1 uses the layer's own size
        public int pixelSize(int size) {
            // A size of -1 resolves to the layer's own size (14 by default); the value is
            // multiplied by ScreenScale's text scale and then converted to whole pixels.
            float baseSize = AppUtils.toFloat((size == -1) ? this.size : size);
            return ScreenScale.toPixels(baseSize * ScreenScale.getTextScale());
        }

        public int getSize() { return size; }

        public void load(String json) {
            if (json.isEmpty()) return;

            TumlGson parser = new TumlGson();

            parser.parse(json);
            // Each field is overwritten from the payload; the stored colors and margins stay
            // private and are read through colorFor and marginFor.
            size = parser.getInt("B2") ;
            text = parser.take("B3");
            visible = parser.getBool("06");
            locked = parser.getBool("00");
            baseColor = parser.getInt("B1");
            shadowColor = parser.getInt("6F");
            highlightColor = parser.getInt("70");
            outlineColor = parser.getInt("71");
            marginLeft = parser.getInt("72");
            marginTop = parser.getInt("73");
            marginRight = parser.getInt("74");
            marginBottom = parser.getInt("75");
        }

        public String save() {
            TumlGson builder = new TumlGson();

            builder.addInt("B2", size) ;
            builder.addEntry("B3", text);
            builder.addBool("06", visible);
            builder.addBool("00", locked);
            builder.addInt("B1", baseColor);
            builder.addInt("6F", shadowColor);
            builder.addInt("70", highlightColor);
            builder.addInt("71", outlineColor);
            builder.addInt("72", marginLeft);
            builder.addInt("73", marginTop);
            builder.addInt("74", marginRight);
            builder.addInt("75", marginBottom);

            return builder.serialize();
        }

        public int colorFor(int colorIndex) {
            int color = baseColor;
            // Index 0 is base, 1 shadow, 2 highlight and 3 outline; any other index falls back to
            // baseColor.
            if (colorIndex == 0) color = baseColor;
            else if (colorIndex == 1) color = shadowColor;
            else if (colorIndex == 2) color = highlightColor;
            else if (colorIndex == 3) color = outlineColor;
            return normalizeArgb(color);
        }

        public int marginFor(int index) {
            // Index 0 is left, 1 top, 2 right, and anything else bottom. The value also passes
            // through normalizeArgb, so in desk mode a margin of -1 reads as 16777215.
            return normalizeArgb((index == 0) ? marginLeft : (index == 1) ? marginTop : (index == 2) ? marginRight : marginBottom);
        }
    }
}
