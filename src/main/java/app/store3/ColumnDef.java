package app.store3;

import app.desk.DeskSession;
import app.process.AppUtils;
import app.render.DiagramLayout;
import app.render.FormRenderer;
import app.settings.DeviceSettings;
import app.settings.FieldSettings;
import app.settings.SettingsStore;
import datapacket.TumlGson;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

/**
 * One column of a view: the form element bound to a data field, with its placement, input control,
 * text parts, chart settings and links.
 */
public class ColumnDef {
    /**
     * The data field the element shows and writes (the key in the form's ValueTable).
     */
    public String name = "";
    // default value of the field
    public String value = "";
    // caption shown for the column, e.g. in footers
    public String title = "";
    public String columnName = "";
    // date pattern for date fields, "*" for passwords
    public String format = "";
    public String hint = "";
    /**
     * Element kind. 11 keeps the position in the COORD_X$ / COORD_Y$ values of the form.
     */
    public int kind = 0;
    /**
     * Value type: 1 number, 2 date or time, anything else text.
     */
    public int valueType = 0;
    // columns with the same group act as radio buttons
    public int group = 0;
    // panel row that holds the element
    public int index = 0;
    public boolean visible = true;
    // a hidden element is not hit-tested
    public boolean hidden = false;
    /**
     * 2 keeps y fixed when moved, 3 keeps x fixed, 4 moves without clamping.
     */
    public int layoutMode = 0;
    public int eventType = 0;
    public int imagePosition = 0;
    public int sourceIndex = 0;
    public UUID ownerId = null;
    public boolean groupKey = false;
    public boolean inverted = false;
    public boolean orientation = false;
    public boolean valueIndex = false;
    public boolean strictMatch = false;
    public boolean useRules = false;
    public boolean skipLayout = false;
    /**
     * 0 overlay first, 2 overlay first then a new row, 3 overlay last on a new row.
     */
    public int overlayPosition = 0;
    public String overlayText = "";
    public String headerText = "";
    public String footerText = "";
    public boolean hasAnimation = false;
    public boolean anchored = false;
    public boolean anchoredRight = false;
    public boolean floating = false;
    /**
     * 1 bar chart, 2 series chart, 3 tree chart, 4 custom chart, 0 none.
     */
    public int chartType = 0;
    public ElementBoundsSpec bounds = new ElementBoundsSpec();
    public TextSpec boundsSpec = new TextSpec();
    public Rule rule = new Rule();
    public TagList animationSpec = new TagList();
    public DeviceSettings barSettings = new DeviceSettings();
    public SeriesSettings seriesSettings = new SeriesSettings();
    public SeriesSettings treeSettings = new SeriesSettings();
    public CustomHandler customHandler = new CustomHandler();
    public PopupInfo popupInfo = new PopupInfo();
    public Control control = new Control();
    public Control style = new Control();
    public DataSource dataSource = new DataSource();
    public ColorSource colorSource = new ColorSource();
    public LinkSpec link = new LinkSpec();
    public LinkSpec altLink = new LinkSpec();
    public LinkSpec nav = new LinkSpec();
    public AnimationSpec spec = new AnimationSpec();
    public FooterState state = new FooterState();
    // combo box: mode, source field, option list and the mapping of the chosen row
    public FieldSettings combo = new FieldSettings();
    public SettingsStore imageLimits = new SettingsStore();
    private boolean loaded = false;

    public boolean isNumeric()
    {
        return valueType == 1;
    }

    // true once load has read a non-empty record
    public boolean isLoaded()
    {
        return loaded;
    }

    public boolean isVisible()
    {
        return visible && !hidden;
    }

    // a link element opens its value (URL control)
    public boolean isLink()
    {
        return control.type == 13;
    }

    public boolean usesLink()
    {
        return !link.key.isEmpty();
    }

    public boolean usesAltLink()
    {
        return !altLink.key.isEmpty();
    }

    // the alternative link collects a list of values
    public boolean isAltList()
    {
        return altLink.list;
    }

    public boolean isGroupKey()
    {
        return groupKey;
    }

    public boolean isInverted()
    {
        return inverted;
    }

    public boolean isFloating()
    {
        return floating;
    }

    public boolean isBarChart()
    {
        return chartType == 1;
    }

    public boolean isSeriesChart()
    {
        return chartType == 2;
    }

    public boolean isTreeChart()
    {
        return chartType == 3;
    }

    public boolean isCustomChart()
    {
        return chartType == 4;
    }

    public boolean hasPopup()
    {
        return popupInfo.viewId != null;
    }

    public boolean hasOverlay()
    {
        return !overlayText.isEmpty();
    }

    /**
     * Text shown for a stored value: a password as one star per character, a date in the column
     * format, a number without a trailing ".0", anything else as it is.
     */
    public String toDisplayValue(FormRenderer form, String value)
    {
        if (format.equals("*")) return "*".repeat(value.length());
        if (!value.isEmpty()) {
            if (valueType == 2 && !format.isEmpty()) {
                Date date = AppUtils.parseDate(value, "", false, "ToDisplayValue");
                if (date != null) return AppUtils.formatDateTime(date.getTime(), format);
            } else if (valueType == 1) {
                float number = AppUtils.parseFloatOrDefault(value.replace(",", "."), Float.NaN, "ToDisplayValue");
                if (!Float.isNaN(number)) return AppUtils.formatFloat(number);
            }
        }
        return value;
    }

    // fill this column from a serialized string; an empty string leaves it as it is
    public void load(String string)
    {
        TumlGson record;

        if (!string.isEmpty()) {
            record = new TumlGson();
            record.parse(string);

            name = record.take("02");
            title = record.take("77");
            value = record.take("E1");
            columnName = record.take("88");
            format = record.take("96");
            hint = record.take("B1");
            kind = record.getInt("03");
            valueType = record.getInt("24");
            group = record.getInt("0G");
            index = record.getInt("39");
            // Stored as "invisible", so a missing key keeps columns visible.
            visible = !record.getBool("4E");
            hidden = record.getBool("2C");
            layoutMode = record.getInt("0L");
            eventType = record.getInt("0E");
            imagePosition = record.getInt("0M");
            sourceIndex = record.getInt("0S");
            ownerId = record.getGuid("A7");
            groupKey = record.getBool("0W");
            inverted = record.getBool("0X");
            orientation = record.getBool("0O");
            valueIndex = record.getBool("0V");
            strictMatch = record.getBool("0Y");
            useRules = record.getBool("0R");
            skipLayout = record.getBool("0Z");
            overlayPosition = record.getInt("0P");
            overlayText = record.take("0T");
            headerText = record.take("68");
            footerText = record.take("69");
            hasAnimation = record.getBool("0N");
            anchored = record.getBool("4A");
            anchoredRight = record.getBool("4B");
            floating = record.getBool("4C");
            chartType = record.getInt("4D");
            bounds.load(record.take("0B"));
            rule.load(record.take("E3"));
            animationSpec.load(record.take("40"));
            barSettings.load(record.take("9E"));
            combo.load(record.take("9S"));
            imageLimits.load(record.take("9T"));

            boundsSpec.fontId = record.getInt("A0");
            boundsSpec.emphasized = record.getBool("A1");
            boundsSpec.defaultSizeIndex = record.getInt("A2");
            boundsSpec.bold = record.getBool("A3");
            boundsSpec.defaultLevel = record.getInt("A4");
            seriesSettings.name = record.take("B2");
            seriesSettings.seriesNames = record.getStringList("B3");
            treeSettings.name = record.take("B4");
            treeSettings.seriesNames = record.getStringList("B5");
            customHandler.sourceField = record.take("B6");
            customHandler.scrollable = record.getBool("B7");
            popupInfo.viewId = record.getGuid("C0");
            popupInfo.active = record.getBool("C1");
            control.type = record.getIntDef("C2", -1);
            control.colorIndex = record.getInt("C3");
            style.type = record.getInt("C4");
            dataSource.kind = record.getInt("C6");
            colorSource.useLayer = record.getBool("C7");
            colorSource.layerIndex = record.getInt("C8");
            link.key = record.take("D0");
            link.list = record.getBool("D1");
            altLink.key = record.take("D2");
            altLink.list = record.getBool("D3");
            nav.key = record.take("D4");
            spec.baseValue = record.getInt("D6");
            spec.tagId = record.getInt("D7");
            spec.scaleRef = record.getInt("D8");
            state.kind = record.getInt("F0");
            state.offset = record.getInt("F1");
            state.id = record.take("F2");
            state.filter = record.getBool("F3");
            loaded = true;
        }
    }

    /**
     * Display texts go through the settings store for the given language; a null store writes them
     * as they are.
     */
    public String save(app.store.SettingsStore settings, int view)
    {
        TumlGson record = new TumlGson();

        // Keys must match those read in load.
        record.addEntry("02", name);
        record.addTranslated("77", title, settings, view);
        record.addEntry("E1", value);
        record.addEntry("88", columnName);
        record.addEntry("96", format);
        record.addTranslated("B1", hint, settings, view);
        record.addInt("03", kind);
        record.addInt("24", valueType);
        record.addInt("0G", group);
        record.addInt("39", index);
        record.addBool("4E", !visible);
        record.addBool("2C", hidden);
        record.addInt("0L", layoutMode);
        record.addInt("0E", eventType);
        record.addInt("0M", imagePosition);
        record.addInt("0S", sourceIndex);
        record.addUuid("A7", ownerId);
        record.addBool("0W", groupKey);
        record.addBool("0X", inverted);
        record.addBool("0O", orientation);
        record.addBool("0V", valueIndex);
        record.addBool("0Y", strictMatch);
        record.addBool("0R", useRules);
        record.addBool("0Z", skipLayout);
        record.addInt("0P", overlayPosition);
        record.addTranslated("0T", overlayText, settings, view);
        record.addTranslated("68", headerText, settings, view);
        record.addTranslated("69", footerText, settings, view);
        record.addBool("0N", hasAnimation);
        record.addBool("4A", anchored);
        record.addBool("4B", anchoredRight);
        record.addBool("4C", floating);
        record.addInt("4D", chartType);
        record.addEntry("0B", bounds.save());
        record.addEntry("E3", rule.save());
        record.addEntry("40", animationSpec.save());
        record.addEntry("9E", barSettings.save());
        record.addEntry("9S", combo.save());
        record.addEntry("9T", imageLimits.save());

        record.addInt("A0", boundsSpec.fontId);
        record.addBool("A1", boundsSpec.emphasized);
        record.addInt("A2", boundsSpec.defaultSizeIndex);
        record.addBool("A3", boundsSpec.bold);
        record.addInt("A4", boundsSpec.defaultLevel);
        record.addEntry("B2", seriesSettings.name);
        record.addStringList("B3", seriesSettings.seriesNames);
        record.addEntry("B4", treeSettings.name);
        record.addStringList("B5", treeSettings.seriesNames);
        record.addEntry("B6", customHandler.sourceField);
        record.addBool("B7", customHandler.scrollable);
        record.addUuid("C0", popupInfo.viewId);
        record.addBool("C1", popupInfo.active);
        // -1 (no control) is the default, so it is written as the marker "-1".
        record.addEntry("C2", String.valueOf(control.type));
        record.addInt("C3", control.colorIndex);
        record.addInt("C4", style.type);
        record.addInt("C6", dataSource.kind);
        record.addBool("C7", colorSource.useLayer);
        record.addInt("C8", colorSource.layerIndex);
        record.addEntry("D0", link.key);
        record.addBool("D1", link.list);
        record.addEntry("D2", altLink.key);
        record.addBool("D3", altLink.list);
        record.addEntry("D4", nav.key);
        record.addInt("D6", spec.baseValue);
        record.addInt("D7", spec.tagId);
        record.addInt("D8", spec.scaleRef);
        record.addInt("F0", state.kind);
        record.addInt("F1", state.offset);
        record.addEntry("F2", state.id);
        record.addBool("F3", state.filter);
        return record.serialize();
    }

    /**
     * Stored place and size of an element. gapX is the rotation, gapY the horizontal and
     * gapBottom the vertical alignment.
     */
    public static class ElementBoundsSpec {
        public int x = 0;
        public int y = 0;
        public int width = 0;
        public int height = 0;
        public int offsetX = 0;
        public int gapX = 0;
        public int gapY = 0;
        public int gapBottom = 0;
        // the element's text height pushes later elements down
        public boolean fixed = false;
        // gets no extra space from elements lying within its span
        public boolean stackable = false;

        public void load(String string)
        {
            TumlGson group;

            if (!string.isEmpty()) {
                group = new TumlGson();
                group.parse(string);

                x = group.getInt("04");
                y = group.getInt("05");
                width = group.getInt("28");
                height = group.getInt("29");
                offsetX = group.getInt("06");
                gapX = group.getInt("07");
                gapY = group.getInt("08");
                gapBottom = group.getInt("09");
                fixed = group.getBool("3S");
                stackable = group.getBool("3T");
            }
        }

        public String save()
        {
            TumlGson group = new TumlGson();

            group.addInt("04", x);
            group.addInt("05", y);
            group.addInt("28", width);
            group.addInt("29", height);
            group.addInt("06", offsetX);
            group.addInt("07", gapX);
            group.addInt("08", gapY);
            group.addInt("09", gapBottom);
            group.addBool("3S", fixed);
            group.addBool("3T", stackable);
            return group.serialize();
        }
    }

    /**
     * Font slot and default emphasis of the element's text.
     */
    public static class TextSpec {
        public int fontId = 0;
        public boolean emphasized = false;
        public int defaultSizeIndex = 0;
        public boolean bold = false;
        public int defaultLevel = 0;
    }

    /**
     * Field names of a series or tree chart: name is the main series, seriesNames the others.
     */
    public static class SeriesSettings {
        public String name = "";
        public ArrayList<String> seriesNames = new ArrayList<>();

        public boolean hasValues()
        {
            return !seriesNames.isEmpty();
        }
    }

    /**
     * A custom chart shows the items of a ";" list field.
     */
    public static class CustomHandler {
        // field holding the items; empty means the column's own field
        public String sourceField = "";
        // the items need a scroller
        public boolean scrollable = false;

        public boolean isEnabled()
        {
            return scrollable;
        }

        // fill the element's items from the form's current value
        public void prepare(DiagramLayout.DiagramElement element, FormRenderer form, DeskSession session)
        {
            String field = sourceField.isEmpty() ? element.model.name : sourceField;

            element.tags = AppUtils.splitNonEmpty(form.getString(field), ";");
        }
    }

    /**
     * A popup view attached to the element; active lets it scroll.
     */
    public static class PopupInfo {
        public UUID viewId = null;
        public boolean active = false;
    }

    /**
     * Input control (type -1 = none) or display style, with the colour level of its text.
     */
    public static class Control {
        public int type = -1;
        public int colorIndex = 0;
    }

    /**
     * Where a list control takes its options: 0 from the combo settings through the spinner.
     */
    public static class DataSource {
        public int kind = 0;
    }

    /**
     * Target field of a link. build gives the new field value for a resolved id: mode 1 or a list
     * link appends it to the current ";" list, otherwise it replaces the value.
     */
    public static class LinkSpec {
        public String key = "";
        public boolean list = false;

        public String build(String id, String current, int mode)
        {
            if ((list || mode == 1) && current != null && !current.isEmpty()) {
                ArrayList<String> items = AppUtils.splitNonEmpty(current, ";");
                if (!items.contains(id)) {
                    return current.concat(";").concat(id);
                }
                return current;
            }
            return id;
        }
    }

    /**
     * Start values of an element animation: rotation, style slot and colour level.
     */
    public static class AnimationSpec {
        public int baseValue = 0;
        public int tagId = 0;
        public int scaleRef = 0;
    }

    /**
     * Footer of the column: kind 0 = none, otherwise the aggregate kind over field id.
     */
    public static class FooterState {
        public int kind = 0;
        public int offset = 0;
        public String id = "";
        public boolean filter = false;

        public boolean isActive()
        {
            return kind != 0;
        }

        public int getKind()
        {
            return kind;
        }
    }
}
