/*
 * Stores a scene's ordered list of frames and converts it to and from a TumlGson list whose values
 * are per-frame strings. load rebuilds the list from scratch, decoding each value into a Frame in
 * order, and save writes the frames back in list order, so frame indices survive a round trip.
 * Each Frame carries geometry, a nested Transform, a pen of which only the id is stored, four
 * optional UUID links, and three colors that callers read only through normalized accessors.
 */
package app.data;

import app.draw.ConfigFlags;
import datapacket.TumlGson;
import java.util.ArrayList;
import java.util.UUID;

public class FrameList {
    public ArrayList<Frame> frames = new ArrayList<>();

    public void load(String json)
    {
        TumlGson parser = new TumlGson() ;
        parser.parse(json) ;
        // Cleared before decoding, so the result holds only the frames in json, and a payload with
        // no values leaves the list empty.
        frames.clear() ;
        Frame frame ;

        for (int i = 0; i < parser.values.size(); i++)
        {
            frame = new Frame() ;
            frame.load(parser.values.get(i)) ;
            frames.add(frame);
        }
    }

    public String save() {
        TumlGson builder = new TumlGson() ;
        for (Frame frame : frames) builder.addValue(frame.save());
        return builder.serialize();
    }

    public static class Frame {
        /**
         * Raw stored colors are private; read them through the *Argb methods, which apply
         * Scene.normalizeArgb.
         */
        private int primaryColor = 0;
        private int secondaryColor = 0;
        private int tertiaryColor = 0;
        public int width = 0;
        public int height = 0;
        public Transform transform = new Transform();
        public ConfigFlags pen = new ConfigFlags(false);
        public int x = 0;
        public int y = 0;
        public int rotation = 0;
        public UUID ownerId = null;
        public UUID parentId = null;
        public UUID maskId = null;
        public UUID textureId = null;
        public int opacity = 0;
        public int blendMode = 0;
        public int zOrder = 0;

        public Frame() {
        }

        public void load(String json) {
            TumlGson parser = new TumlGson();
            parser.parse(json);

            primaryColor = parser.getInt("B1");
            secondaryColor = parser.getInt("34");
            // The transform arrives as a nested serialized string, and Transform decodes it.
            transform.load(parser.take("1J")) ;
            height = parser.getInt("1G");
            tertiaryColor = parser.getInt("1H");
            y = parser.getInt("1S");
            x = parser.getInt("38");
            // Only the pen's id is read from and written to this record under "DA".
            pen.setId(parser.getGuid("DA")) ;
            ownerId = parser.getGuid("2O");
            parentId = parser.getGuid("2P");
            maskId = parser.getGuid("2Q");
            textureId = parser.getGuid("2R");
            width = parser.getInt("3B");
            blendMode = parser.getInt("04");
            opacity = parser.getInt("28");
            rotation = parser.getInt("1R");
            zOrder = parser.getInt("03");
        }

        public String save() {
            TumlGson builder = new TumlGson();

            builder.addEntry("1J", transform.save());
            builder.addInt("B1", primaryColor);
            builder.addInt("34", secondaryColor);
            builder.addInt("1G", height);
            builder.addInt("1H", tertiaryColor);
            builder.addInt("1S", y);
            builder.addInt("38", x);
            builder.addUuid("DA", pen.getId());
            builder.addUuid("2O", ownerId) ;
            builder.addUuid("2P", parentId) ;
            builder.addUuid("2Q", maskId) ;
            builder.addUuid("2R", textureId) ;
            builder.addInt("3B", width);
            builder.addInt("04", blendMode);
            builder.addInt("28", opacity);
            builder.addInt("1R", rotation);
            builder.addInt("03", zOrder);

            return builder.serialize();
        }

        /**
         * In desk mode a negative stored color is shifted into the 24-bit range, so for example
         * -65536 (0xFFFF0000) reads as 16711680 (0x00FF0000).
         */
        public int secondaryArgb() {
            int color = secondaryColor;
            return Scene.normalizeArgb(color);
        }

        public int primaryArgb() {
            int color = primaryColor;
            return Scene.normalizeArgb(color);
        }

        public int tertiaryArgb() {
            int color = tertiaryColor;
            return Scene.normalizeArgb(color);
        }
    }
}
