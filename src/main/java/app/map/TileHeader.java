/*
 * Reads one tile header from a reader in a fixed field order: int version, two booleans, float
 * ratio, six bytes, a boolean, the label string, then a point count and that many x,y int pairs.
 * The order must match the stored layout exactly. MapView uses countF as a style index, ratio
 * against its scales, and label as path text.
 */
package app.map;

import app.process.AppUtils;
import java.io.BufferedReader;
import java.io.IOException;

public class TileHeader
{
    public int version;
    public boolean flagC;
    public boolean flagD;
    public float ratio = 0;
    public int countF = 0;
    public int valueG = 0;
    public int valueH = 0;
    public int valueI = 0;
    public int valueJ = 0;
    public int valueM = 0;

    public boolean flagK;

    public String label;
    public PointPath items = new PointPath();

    public void read(BufferedReader reader) throws IOException
    {
        this.version = AppUtils.readInt(reader);
        this.flagC = AppUtils.readBoolean(reader);
        this.flagD = AppUtils.readBoolean(reader);
        this.ratio = AppUtils.readFloat(reader);
        this.countF = AppUtils.readByte(reader);
        this.valueG = AppUtils.readByte(reader);
        this.valueH = AppUtils.readByte(reader);
        this.valueI = AppUtils.readByte(reader);
        this.valueJ = AppUtils.readByte(reader);
        this.valueM = AppUtils.readByte(reader);
        this.flagK = AppUtils.readBoolean(reader);
        this.label = AppUtils.readString(reader);

        // The points are appended to items, so calling read twice accumulates both paths. A count
        // of zero or less adds none.
        int countV = AppUtils.readInt(reader);
        for (int i = 0; i < countV; ++i)
        {
            int x = AppUtils.readInt(reader);
            int y = AppUtils.readInt(reader);
            this.items.addPoint(new Point(x, y));
        }
    }
}
