package app.store3;

import app.config.ValueTable;
import app.config.ViewState;
import app.store.SettingsStore;
import datapacket.TumlGson;
import java.util.ArrayList;
import java.util.UUID;

/**
 * One view (table) of a process type: its columns, rules, data sources and the fields whose
 * change lays the form out again.
 */
public class TableDef {
    public UUID id = null;
    public String name = "";
    // code of the view in a project's rotations
    public int code = 0;
    public boolean host = false;
    public boolean admin = false;
    public boolean member = false;
    public boolean enabled = false;
    public ArrayList<ColumnDef> columns = new ArrayList<>();
    public ArrayList<ViewState> rules = new ArrayList<>();
    public TriggerList triggers = new TriggerList();
    public SourceList sources = new SourceList();
    // panel rows of the view; ColumnDef.index points at one of them
    public ProfileList panels = new ProfileList();
    /**
     * Period of the view's formula timer in seconds; 0 means no timer.
     */
    public int timerPeriod = 0;
    // width subtracted from the screen width by anchored elements
    public int scrollOffset = 0;
    public boolean useOrderIndex = false;
    public int orderIndex = 0;

    // timer period in milliseconds, 0 when the view has no timer
    public long getTimerInterval()
    {
        return timerPeriod > 0 ? timerPeriod * 1000L : 0L;
    }

    // fill this view from a serialized string; an empty string leaves it as it is
    public void load(String string)
    {
        TumlGson group;
        TumlGson list;
        ColumnDef column;
        ViewState rule;

        if (!string.isEmpty()) {
            group = new TumlGson();
            group.parse(string);

            id = group.getGuid("01");
            name = group.take("02");
            code = group.getInt("03");
            host = group.getBool("4H");
            admin = group.getBool("4I");
            member = group.getBool("4J");
            enabled = group.getBool("1A");
            timerPeriod = group.getInt("0D");
            scrollOffset = group.getInt("48");
            useOrderIndex = group.getBool("0U");
            orderIndex = group.getInt("79");
            triggers.fields = group.getStringList("0T");
            sources.load(group.take("0S"));
            panels.load(group.take("0P"));

            columns.clear();
            list = new TumlGson();
            list.parse(group.take("0C"));
            for (String value : list.values) {
                column = new ColumnDef();
                column.load(value);
                columns.add(column);
            }
            rules.clear();
            list.parse(group.take("E3"));
            for (String value : list.values) {
                rule = new ViewState();
                rule.load(value);
                rules.add(rule);
            }
        }
    }

    /**
     * Display texts are written through the settings store for the given language (a null store
     * writes them as they are).
     */
    public String save(SettingsStore settings, int view)
    {
        TumlGson group = new TumlGson();
        TumlGson list;

        group.addUuid("01", id);
        group.addTranslated("02", name, settings, view);
        group.addInt("03", code);
        group.addBool("4H", host);
        group.addBool("4I", admin);
        group.addBool("4J", member);
        group.addBool("1A", enabled);
        group.addInt("0D", timerPeriod);
        group.addInt("48", scrollOffset);
        group.addBool("0U", useOrderIndex);
        group.addInt("79", orderIndex);
        group.addStringList("0T", triggers.fields);
        group.addEntry("0S", sources.save());
        group.addEntry("0P", panels.save());

        list = new TumlGson();
        for (ColumnDef column : columns) {
            list.addValue(column.save(settings, view));
        }
        group.addEntry("0C", list.serialize());
        list = new TumlGson();
        for (ViewState rule : rules) {
            list.addValue(rule.serialize());
        }
        group.addEntry("E3", list.serialize());
        return group.serialize();
    }

    /**
     * Fields whose change makes the form lay out again.
     */
    public static class TriggerList {
        public ArrayList<String> fields = new ArrayList<>();

        // true when one of the changed entries is a trigger field
        public boolean affects(ValueTable changes)
        {
            for (ValueTable.ValueEntry entry : changes.entries) {
                if (fields.contains(entry.key)) return true;
            }
            return false;
        }
    }

    /**
     * Named data sources of a view; columns refer to them by position.
     */
    public static class SourceList {
        public ArrayList<Source> items = new ArrayList<>();

        public void load(String string)
        {
            TumlGson group;
            Source item;

            items.clear();
            if (!string.isEmpty()) {
                group = new TumlGson();
                group.parse(string);
                for (String value : group.values) {
                    item = new Source();
                    item.load(value);
                    items.add(item);
                }
            }
        }

        public String save()
        {
            TumlGson group = new TumlGson();
            for (Source item : items) {
                group.addValue(item.save());
            }
            return group.serialize();
        }
    }

    public static class Source {
        public String name = "";

        public void load(String string)
        {
            TumlGson group;

            if (!string.isEmpty()) {
                group = new TumlGson();
                group.parse(string);
                name = group.take("02");
            }
        }

        public String save()
        {
            TumlGson group = new TumlGson();

            group.addEntry("02", name);
            return group.serialize();
        }
    }
}
