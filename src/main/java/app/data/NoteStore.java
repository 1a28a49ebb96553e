package app.data;

import app.desk.DirtyTracker;
import datapacket.TumlGson;
import java.util.ArrayList;
import java.util.UUID;

/** The company's svg list (SyncSession.noteStore, key 0K): icons by id and name with their svg text. */
public class NoteStore {
    public ArrayList<Icon> icons = new ArrayList<>();

    // id (01), name (02), svg text (0S)
    public static class Icon {
        public UUID id = null;
        public String name = "";
        public String svgText = "";

        public void load(String json) {
            if (json.isEmpty()) return;

            TumlGson parser = new TumlGson() ;

            parser.parse(json) ;
            id = parser.getGuid("01") ;
            name = parser.take("02") ;
            svgText = parser.take("0S") ;
        }

        public String save()
        {
            TumlGson builder = new TumlGson() ;
            builder.addUuid("01", id) ;
            builder.addEntry("02", name) ;
            builder.addEntry("0S", svgText) ;
            return builder.serialize();
        }
    }

    /**
     * A null name matches nothing; otherwise the first icon with that name, or with that id.
     */
    public Icon find(String name, UUID id) {
        for (Icon icon : icons) {
            if (name != null && icon.name.equals(name)) return icon;
        }
        for (Icon icon : icons) {
            if (id != null && id.equals(icon.id)) return icon;
        }
        return null;
    }

    /**
     * Replaces the list. Returns whether any icon was loaded.
     */
    public boolean load(String json) {
        icons.clear();
        if (json.isEmpty()) return false;

        TumlGson parser = new TumlGson() ;
        parser.parse(json) ;

        for (String value : parser.values) {
            Icon icon = new Icon() ;
            icon.load(value) ;
            icons.add(icon) ;
        }
        return !icons.isEmpty();
    }

    /**
     * Empty input skips the load; markDirty fires only when icons were loaded.
     */
    public void loadAndNotify(String json, DirtyTracker callback)
    {
        if (!json.isEmpty()) {
            if (load(json)) callback.markDirty() ;
        }
    }

    public String serialize()
    {
        TumlGson builder = new TumlGson() ;
        for (Icon icon : icons) {
            builder.addValue(icon.save()) ;
        }
        return builder.serialize();
    }

    /**
     * The icon named name (or with id iconId) as an svg shape. A client (company) session looks
     * in its own list first and then in own, the list of the app's own server; other sessions look
     * only here. Null when no icon with svg text is found.
     */
    public SvgShape makeIcon(String name, boolean isClient, NoteStore own, UUID iconId) {
        Icon icon = find(name, iconId);
        if ((icon == null || icon.svgText.isEmpty()) && isClient) {
            icon = own.find(name, iconId);
        }
        if (icon == null || icon.svgText.isEmpty()) return null;
        return new SvgShape(icon.svgText);
    }
}
