package testsupport;

import app.map.Point;
import app.map.TrackList;
import app.process.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

/**
 * Writes offline map files in the app's own format: outlines (info.dat, Region.dat) through
 * TrackList.Track.saveFile, tile files (.map) through AppUtils' writers, one char per byte value of UTF-8 text.
 * The caller writes each count before its items: blocks, then per block x, y, tier, roads, areas, lines, markers.
 */
public final class MapFiles implements AutoCloseable {
    private final OutputStreamWriter w;

    /** Starts a .map file (parent folders are made). */
    public MapFiles(String path) throws IOException {
        new File(path).getParentFile().mkdirs();
        w = new OutputStreamWriter(new FileOutputStream(path), StandardCharsets.UTF_8);
    }

    /** An outline file: a closed polygon of map-unit x,y pairs. */
    public static void outline(String path, String description, int... xy) {
        new File(path).getParentFile().mkdirs();
        TrackList.Track t = track(-1, description, xy);
        if (!t.saveFile(path)) throw new IllegalStateException(path);
    }

    /** The square outline of half-size r around (x, y). */
    public static void square(String path, String description, int x, int y, int r) {
        outline(path, description, x - r, y - r, x + r, y - r, x + r, y + r, x - r, y + r);
    }

    private static TrackList.Track track(int style, String description, int... xy) {
        TrackList.Track t = new TrackList.Track();
        t.description = description;
        t.name = "";
        t.version = style;
        for (int i = 0; i + 1 < xy.length; i += 2) t.addPoint(new Point(xy[i], xy[i + 1]));
        return t;
    }

    /** A count: blocks, roads, areas, lines or markers that follow. */
    public MapFiles count(int n) throws IOException {
        AppUtils.writeInt(w, n);
        return this;
    }

    /** The cell key of a block; its road count follows. */
    public MapFiles block(int x, int y, int tier) throws IOException {
        return count(x).count(y).count(tier);
    }

    /** A road (TileHeader) of a HighwayStyles index. */
    public MapFiles road(int highwayStyle, float ratio, String label, int... xy) throws IOException {
        count(0);
        w.write(0);
        w.write(0);
        count(Float.floatToIntBits(ratio));
        w.write(highwayStyle);
        for (int i = 0; i < 5; i++) w.write(0);
        w.write(0);
        AppUtils.writeString(w, label);
        count(xy.length / 2);
        for (int v : xy) count(v);
        return this;
    }

    /** An area or a line: a Track whose version is a StyleTable rule index. */
    public MapFiles shape(int styleIndex, String description, int... xy) throws IOException {
        track(styleIndex, description, xy).writeTo(w);
        return this;
    }

    /** A marker at (x, y) with a StyleTable rule index. */
    public MapFiles marker(int x, int y, String label, int styleIndex) throws IOException {
        count(x).count(y);
        AppUtils.writeString(w, label);
        return count(styleIndex);
    }

    /**
     * The sample set under mapsDir (ends with "/"): country Moldova (square of 400000 around (cx, cy)), region
     * Chisinau (200000 around it) whose .map has one tier-0 block (cell of (cx, cy)) with roads (primary) "M1"
     * from cx-500 to cx+500 at cy and "M2" whose two ends lie far outside any view around (cx, cy), an area
     * "Park" (rule 0, amenity) from (cx+100, cy+100) to (cx+400, cy+400), a line "Fence" (rule 1, barrier,
     * hidden label) and a marker "Cafe" (rule 0) at (cx-200, cy-200); region Balti (50000 around (cx+300000,
     * cy)) has an outline and no .map.
     */
    public static void sample(String mapsDir, int cx, int cy) throws IOException {
        square(mapsDir + "Moldova/info.dat", "Moldova", cx, cy, 400000);
        square(mapsDir + "Moldova/Chisinau.dat", "Chisinau", cx, cy, 200000);
        square(mapsDir + "Moldova/Balti.dat", "Balti", cx + 300000, cy, 50000);
        try (MapFiles m = new MapFiles(mapsDir + "Moldova/Chisinau.map")) {
            m.count(1).block(cx / 600000, cy / 600000, 0)
                    .count(2).road(4, 0f, "M1", cx - 500, cy, cx + 500, cy)
                    .road(4, 0f, "M2", cx - 100000, cy - 100000, cx + 100000, cy + 100000)
                    .count(1).shape(0, "Park", cx + 100, cy + 100, cx + 400, cy + 100, cx + 400, cy + 400, cx + 100, cy + 400)
                    .count(1).shape(1, "Fence", cx - 400, cy - 300, cx - 100, cy - 250)
                    .count(1).marker(cx - 200, cy - 200, "Cafe", 0);
        }
    }

    @Override
    public void close() throws IOException {
        w.close();
    }
}
