/*
 * Stores an ordered list of text items, each with an enabled flag, and converts it to and from
 * TumlGson text. Each value of the outer record is one serialized Item, holding its text under
 * "02" and its flag under "03". Entity uses it for its history field.
 */
package app.data2;

import datapacket.TumlGson;

import java.util.ArrayList;

public class RecordList
{
    public ArrayList<Item> items;

    public RecordList()
    {
        items = new ArrayList<>();
    }

    public static class Item
    {
        public String text;
        public boolean enabled;

        public Item()
        {
            text = "";
            enabled = false;
        }

        public void load(String source)
        {
            if (!source.isEmpty())
            {
                TumlGson tumlGson = new TumlGson();
                tumlGson.parse(source);

                text = tumlGson.take("02");
                enabled = tumlGson.getBool("03");
            }
        }

        public String serialize()
        {
            TumlGson tumlGson = new TumlGson();

            tumlGson.addEntry("02", text);
            tumlGson.addBool("03", enabled);

            return tumlGson.serialize();
        }
    }

    public void load(String source)
    {
        // The list is cleared before parsing, so a load replaces earlier items and an empty source
        // leaves none. Items are appended in the order their values appear.
        items.clear();

        if (!source.isEmpty())
        {
            TumlGson serializer = new TumlGson();

            serializer.parse(source);
            for (int index = 0; index < serializer.values.size(); index++)
            {
                Item item = new Item();

                item.load(serializer.values.get(index));

                items.add(item);
            }
        }
    }

    public String serialize()
    {
        TumlGson serializer = new TumlGson();

        for (Item item : items)
        {
            serializer.addValue(item.serialize());
        }

        return serializer.serialize();
    }
}
