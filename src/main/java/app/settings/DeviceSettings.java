/*
 * Holds a set of display and data settings and converts them to and from TumlGson text, where each
 * field sits under a fixed two-character key. load reads the fields by key and save writes the
 * same keys back, so both must change together when a field is added. getDurationMillis turns
 * periodType into a time span in milliseconds.
 */
package app.settings;

import app.config.RuleSet;

import datapacket.TumlGson;

import java.util.UUID;

public class DeviceSettings {
    public UUID id = null;
    /**
     * Created up front so rules.load and rules.serialize always have an object; load fills it from
     * key E3.
     */
    public RuleSet rules = new RuleSet();
    public boolean locked = false;
    public String prefix = "";
    public String suffix = "";
    public int width = 0;
    public int height = 0;
    public String fieldName = "";
    public String values = "";
    public boolean active = false;
    public String title = "";
    public String description = "";
    /**
     * Read from key AB and used within this class only by getDurationMillis.
     */
    public int periodType = 0;
    public int left = 0;
    public int top = 0;
    public String name = "";
    public String format = "";
    public String hint = "";
    public int style = 0;
    public int type = 0;
    public boolean hidden = false;
    public boolean useSingleTime = false; // одна отметка времени на запись вместо начала и конца
    public String singleTimeKey = ""; // свойство процесса со временем записи
    public String startTimeKey = ""; // свойство с началом
    public String endTimeKey = ""; // свойство с концом
    public String styleKey = ""; // свойство со стилем полосы
    public String labelKey1 = ""; // свойства с подписями полосы
    public String labelKey2 = "";
    public String groupKey = ""; // свойство, по которому записи делятся на группы

    /**
     * Times are kept in 100 s units, so 18 gives 1800000 (30 min).
     */
    private long toMillis(long time100) {
        long baseFactor = 100000L;
        return time100*baseFactor;
    }

    /**
     * Period type 0 gives 30 min, 2 one day, 3 one week and 4 31 days. Type 1 and any unlisted
     * value give one hour.
     */
    public long getDurationMillis() {
        int unit = this.periodType;
        long result;

        // Case 1 shares the default branch, so periodType 7, like 1, gives 36 x 100000 = 3600000
        // ms.
        switch (unit) {
        case 0:
            result = toMillis(18);
            break;
        case 1:
        default:
            result = toMillis(36);
            break;
        case 2:
            result = toMillis(0x360);
            break;
        case 3:
            result = toMillis(0x17A0);
            break;
        case 4:
            result = toMillis(0x68A0);
            break;
        }

        return result;
    }

    public void load(String text) {
        // An empty text returns before parsing and leaves every field, including width and height,
        // at its current value.
        if (text.isEmpty())
            return;
        TumlGson parser = new TumlGson();
        parser.parse(text);
        id = parser.getGuid("01");
        values = parser.take("1E");
        title = parser.take("77");
        description = parser.take("78");
        active = parser.getBool("C1");
        fieldName = parser.take("88");
        prefix = parser.take("68");
        suffix = parser.take("69");
        periodType = parser.getInt("AB");
        locked = parser.getBool("4F");
        left = parser.getInt("04");
        top = parser.getInt("05");
        name = parser.take("02");
        format = parser.take("96");
        hint = parser.take("B1");
        // The rule set parses its own text stored under E3; save writes it back with
        // rules.serialize.
        rules.load(parser.take("E3"), -1);
        style = parser.getInt("B8");
        type = parser.getInt("03");
        hidden = parser.getBool("2C");
        useSingleTime = parser.getBool("D2");
        singleTimeKey = parser.take("D3");
        startTimeKey = parser.take("D4");
        endTimeKey = parser.take("D5");
        styleKey = parser.take("D6");
        labelKey1 = parser.take("D7");
        labelKey2 = parser.take("D8");
        groupKey = parser.take("D9");
        // The stored size is read but replaced by fixed values.
        int defaultWidth = 150;
        this.width = parser.getInt("28");
        int defaultHeight = 50;
        this.height = parser.getInt("29");
        this.width = defaultWidth;
        this.height = defaultHeight;
    }

    public String save() {
        // Keys are written in a different order than load reads them; only the key names have to
        // match.
        TumlGson parser = new TumlGson();
        parser.addUuid("01", id);
        parser.addEntry("1E", values);
        parser.addEntry("77", title);
        parser.addEntry("78", description);
        parser.addBool("C1", active);
        parser.addEntry("88", fieldName);
        parser.addEntry("68", prefix);
        parser.addEntry("69", suffix);
        parser.addInt("AB", periodType);
        parser.addBool("4F", locked);
        parser.addInt("04", left);
        parser.addInt("05", top);
        parser.addEntry("02", name);
        parser.addEntry("96", format);
        parser.addEntry("B1", hint);
        parser.addEntry("E3", rules.serialize());
        parser.addInt("B8", style);
        parser.addInt("03", type);
        parser.addBool("2C", hidden);
        parser.addBool("D2", useSingleTime);
        parser.addEntry("D3", singleTimeKey);
        parser.addEntry("D4", startTimeKey);
        parser.addEntry("D5", endTimeKey);
        parser.addEntry("D6", styleKey);
        parser.addEntry("D7", labelKey1);
        parser.addEntry("D8", labelKey2);
        parser.addEntry("D9", groupKey);
        // width and height are written as they stand, which after a load are 150 and 50.
        parser.addInt("28", width);
        parser.addInt("29", height);
        return parser.serialize();
    }
}
