/*
 * Holds a list of entities and converts it to and from TumlGson text. The outer record keeps the
 * store timestamp under "DD" and, under "40", a nested list whose values are each one serialized
 * Entity. Entity.load and Entity.serialize map every field to a fixed key and pass nested parts to
 * Stats, ComponentList, NodeStore.Node and RecordList, whose own load and serialize handle the
 * embedded strings. Store loading merges entries by uuid through indexOf, and serialization needs
 * the caller's SettingsStore and image width, which are passed down only to the appearance node.
 */
package app.data2;

import app.store3.NodeStore;
import app.process.AppController;
import app.process.AppUtils;
import app.stats.Stats;
import app.store.SettingsStore;
import datapacket.TumlGson;

import java.util.ArrayList;
import java.util.UUID;

public class EntityStore
{
    public ArrayList<Entity> entities;
    public long timestamp;

    public EntityStore()
    {
        entities = new ArrayList<>();

        // Outside the isComOrProc case the timestamp starts at 0. A load of a non-empty source
        // overwrites it with the stored "DD" value.
        timestamp = AppController.isComOrProc() ? AppUtils.nowMillis() : 0;
    }

    /**
     * Returns -1 for a null uuid or when nothing matches. A stored entity with a null uuid never
     * matches.
     */
    public int indexOf(UUID uuid)
    {
        if (uuid != null)
        {
            for (int index = 0; index < entities.size(); index++)
            {
                // equals is called on the argument rather than on the stored uuid, so a stored
                // null uuid compares as false instead of throwing.
                if (uuid.equals(entities.get(index).uuid))
                {
                    return index;
                }
            }
        }
        return -1;
    }

    public static class Entity
    {
        public UUID uuid;
        public String name;
        public String label;
        public UUID ownerUuid;
        public boolean hidden;
        public UUID groupUuid;
        public boolean locked;
        public boolean visible;
        public long createdAt;
        public ArrayList<String> tags;
        public int level;
        public Stats stats;
        /**
         * This per-entity timestamp is separate from the store's own. It follows the same starting
         * rule, current millis in the isComOrProc case and otherwise 0, until load reads "DD".
         */
        public long timestamp;
        public ComponentList slots;
        public NodeStore.Node appearance;
        public RecordList history;

        public boolean archived;
        public int rank;
        public int sortOrder;
        public boolean pinned;
        public UUID folderUuid;
        public UUID parentUuid;
        public boolean favorite;

        public Entity()
        {
            uuid = null;
            name = "";
            label = "";
            ownerUuid = null;
            hidden = false;
            groupUuid = null;
            locked = false;
            visible = false;
            createdAt = 0;
            tags = new ArrayList<>();
            level = 0;
            stats = new Stats();
            timestamp = AppController.isComOrProc() ? AppUtils.nowMillis() : 0;
            slots = new ComponentList();
            appearance = new NodeStore.Node();
            history = new RecordList();

            archived = false;
            rank = 0;
            sortOrder = 0;
            pinned = false;
            folderUuid = null;
            parentUuid = null;
            favorite = false;
        }

        /**
         * With an empty source every field keeps its constructor default. Otherwise each field is
         * read from the key serialize writes it under, and the nested stats, slots, appearance and
         * history objects load their own sub-strings into the instances the constructor created.
         */
        public void load(String source)
        {
            if (!source.isEmpty())
            {
                TumlGson tumlGson = new TumlGson();
                tumlGson.parse(source);

                // Identity..
                uuid = tumlGson.getGuid("01");
                name = tumlGson.take("02");
                label = tumlGson.take("7F");
                ownerUuid = tumlGson.getGuid("A7");
                hidden = tumlGson.getBool("2T");

                // Organization..
                groupUuid = tumlGson.getGuid("8A");
                locked = tumlGson.getBool("2U");
                visible = tumlGson.getBool("2W");
                createdAt = tumlGson.getLong("2V");

                // Other
                tags = tumlGson.getStringList("E4");
                level = tumlGson.getInt("2X");
                stats.load(tumlGson.take("0K"));
                timestamp = tumlGson.getLong("DD");
                slots.load(tumlGson.take("2Y"));
                appearance.load(tumlGson.take("90"));
                history.load(tumlGson.take("1E"));

                archived = tumlGson.getBool("3P");
                rank = tumlGson.getInt("3Q");
                sortOrder = tumlGson.getInt("3R");
                pinned = tumlGson.getBool("3S");
                folderUuid = tumlGson.getGuid("61");
                parentUuid = tumlGson.getGuid("62");
                favorite = tumlGson.getBool("3T");
            }
        }

        /**
         * appearanceStore and imageWidth are used only for the appearance node. Every other field
         * is written from its own value, and nested objects are written as their serialized
         * strings.
         */
        public String serialize(SettingsStore appearanceStore,
                int imageWidth)
        {
            TumlGson tumlGson = new TumlGson();

            tumlGson.addUuid("01", uuid);
            tumlGson.addEntry("02", name);
            tumlGson.addEntry("7F", label);
            tumlGson.addUuid("A7", ownerUuid);
            tumlGson.addBool("2T", hidden);

            tumlGson.addUuid("8A", groupUuid);
            tumlGson.addBool("2U", locked);
            tumlGson.addBool("2W", visible);
            tumlGson.addLong("2V", createdAt);

            tumlGson.addStringList("E4", tags);
            tumlGson.addInt("2X", level);
            tumlGson.addEntry("0K", stats.serialize());
            tumlGson.addLong("DD", timestamp);
            tumlGson.addEntry("2Y", slots.serialize());
            tumlGson.addEntry("90", appearance.save(
                    appearanceStore, imageWidth, true, null));
            tumlGson.addEntry("1E", history.serialize());

            tumlGson.addBool("3P", archived);
            tumlGson.addInt("3Q", rank);
            tumlGson.addInt("3R", sortOrder);
            tumlGson.addBool("3S", pinned);
            tumlGson.addUuid("61", folderUuid);
            tumlGson.addUuid("62", parentUuid);
            tumlGson.addBool("3T", favorite);

            return tumlGson.serialize();
        }
    }

    public void load(String source)
    {
        // Clearing first means a load replaces the whole list. An empty source yields an empty
        // store and leaves the timestamp unchanged.
        entities.clear();

        if (!source.isEmpty())
        {
            TumlGson serializer1 = new TumlGson();
            TumlGson serializer2 = new TumlGson();
            Entity entity;
            int entityIndex;

            serializer1.parse(source);
            timestamp = serializer1.getLong("DD");

            serializer2.parse(serializer1.take("40"));
            for (int index = 0; index < serializer2.values.size(); index++)
            {
                entity = new Entity();
                entity.load(serializer2.values.get(index));

                // Entries with the same uuid collapse, and a later one takes the earlier one's
                // position. For example, values A, B, A2, where A2 shares A's uuid, give the list
                // [A2, B]. An entity with a null uuid never matches in indexOf, so each one is
                // appended.
                entityIndex = indexOf(entity.uuid);
                if (entityIndex == -1)
                {   // new
                    entities.add(entity);
                }
                else
                {   // replace
                    entities.set(entityIndex, entity);
                }
            }
        }
    }

    public String serialize(SettingsStore appearanceStore,
            int imageWidth)
    {
        TumlGson serializer1 = new TumlGson();
        TumlGson serializer2 = new TumlGson();

        // Entities are written in list order, which a later load reproduces except where entries
        // share a uuid.
        for (int index = 0; index < entities.size(); index++)
        {
            serializer2.addValue(entities.get(index).serialize(
                    appearanceStore, imageWidth));
        }
        serializer1.addEntry("40", serializer2.serialize());
        serializer1.addLong("DD", timestamp);

        return serializer1.serialize();
    }
}
