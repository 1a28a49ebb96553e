/*
 * Converts a list of components to and from a nested TumlGson text form. ComponentList.load parses
 * an outer record whose values are each one Component record, and serialize rebuilds that outer
 * record from each Component's own serialize output in list order. Each Component stores its
 * UUIDs, count, weight and active flag under fixed two-character keys, so load and serialize must
 * use the same keys for a round trip.
 */
package app.data2;

import datapacket.TumlGson;

import java.util.ArrayList;
import java.util.UUID;

public class ComponentList
{
    public ArrayList<Component> components;

    public ComponentList()
    {
        components = new ArrayList<>();
    }

    public static class Component
    {
        public UUID uuid;
        public UUID parentUuid;
        public UUID sourceUuid;
        public int count;
        public float weight;
        public boolean active;

        /**
         * These defaults are what a Component keeps when load is given an empty string.
         */
        public Component()
        {
            uuid = null;
            parentUuid = null;
            sourceUuid = null;
            count = 0;
            weight = 0.0f;
            active = false;
        }

        /**
         * An empty source returns without touching any field, so the values already held remain.
         */
        public void load(String source)
        {
            if (!source.isEmpty())
            {
                TumlGson tumlGson = new TumlGson();
                tumlGson.parse(source);

                uuid = tumlGson.getGuid("01");
                parentUuid = tumlGson.getGuid("13");
                sourceUuid = tumlGson.getGuid("14");
                count = tumlGson.getInt("43");
                weight = tumlGson.getFloat("4B");
                active = tumlGson.getBool("1A");
            }
        }

        public String serialize()
        {
            TumlGson serializer = new TumlGson();

            serializer.addUuid("01", uuid);
            serializer.addUuid("13", parentUuid);
            serializer.addUuid("14", sourceUuid);
            serializer.addInt("43", count);
            serializer.addFloat("4B", weight);
            serializer.addBool("1A", active);

            return serializer.serialize();
        }
    }

    /**
     * The list is cleared first, so an empty source leaves no components rather than the old ones.
     * Each outer value becomes one new Component, appended in source order.
     */
    public void load(String source)
    {
        components.clear();

        if (!source.isEmpty())
        {
            TumlGson serializer = new TumlGson();
            Component component;

            serializer.parse(source);
            for (String tumlString : serializer.values)
            {
                component = new Component();
                component.load(tumlString);
                components.add(component);
            }
        }
    }

    public String serialize()
    {
        TumlGson serializer = new TumlGson();

        // Components are written in list order, and load keeps that order because it appends
        // values in the order it reads them.
        for (int index = 0; index < components.size(); index++)
        {
            serializer.addValue(components.get(index).serialize());
        }

        return serializer.serialize();
    }
}
