/*
 * Holds an active tag number and an ordered list of Tag entries (an int id and a label),
 * serialized as "01" plus a nested list string under "40". load always clears the list first, so
 * even an empty string leaves no tags, while activeTag keeps its previous value.
 */
package app.data;

import datapacket.TumlGson;
import java.util.ArrayList;

public class TagList {
    public int activeTag = 0;
    public ArrayList<Tag> tags = new ArrayList<>();

    public void load(String json) {
        tags.clear() ;
        if (json.isEmpty()) return ;

        TumlGson parser = new TumlGson() ;
        TumlGson tagsParser = new TumlGson() ;

        parser.parse(json) ;
        activeTag = parser.getInt("01") ;
        // Tags are decoded in payload order and appended to the freshly cleared list.
        tagsParser.parse(parser.take("40")) ;

        Tag tag ;
        for (int i = 0; i < tagsParser.values.size(); i++) {
            tag = new Tag() ;
            tag.load(tagsParser.values.get(i)) ;
            tags.add(tag) ;
        }
    }

    public String save()
    {
        TumlGson builder = new TumlGson() ;
        TumlGson tagsBuilder = new TumlGson() ;

        for (int i = 0; i < tags.size(); i++) tagsBuilder.addValue(tags.get(i).save()) ;
        builder.addInt("01", activeTag) ;
        builder.addEntry("40", tagsBuilder.serialize()) ;

        return builder.serialize() ;
    }

    public static class Tag  {
        public int id = 0 ;
        public String label = "" ;

        public Tag() {
        }

        public void load(String json) {
            // An empty string leaves id and label at their current values.
            if (json.isEmpty()) return;

            TumlGson parser = new TumlGson();
            parser.parse(json);
            id = parser.getInt("01");
            label = parser.take("02");
        }

        public String save() {
            TumlGson builder = new TumlGson();

            builder.addInt("01", id);
            builder.addEntry("02", label);

            return builder.serialize();
        }
    }
}
