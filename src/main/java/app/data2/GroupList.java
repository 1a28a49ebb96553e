/*
 * Holds the ordered list of groups and converts it to and from TumlGson text. The outer record
 * carries the list timestamp under "DD" and, under "40", a nested list with one serialized Group
 * per value.
 */
package app.data2;

import app.process.AppController;
import app.process.AppUtils;
import datapacket.TumlGson;

import java.util.ArrayList;

public class GroupList
{
    public ArrayList<Group> groups;
    public long timestamp;

    public GroupList()
    {
        groups = new ArrayList<>();

        timestamp = AppController.isComOrProc() ? AppUtils.nowMillis() : 0;
    }

    public void load(String source)
    {
        // Clearing first makes load a full replace. An empty source leaves the list empty and the
        // timestamp as it was.
        groups.clear();

        if (!source.isEmpty())
        {
            TumlGson serializer1 = new TumlGson();
            TumlGson serializer2 = new TumlGson();
            Group group;

            serializer1.parse(source);
            timestamp = serializer1.getLong("DD");

            serializer2.parse(serializer1.take("40"));
            for (String tumlString : serializer2.values)
            {
                group = new Group();
                group.load(tumlString);
                groups.add(group);
            }
        }
    }

    public String serialize()
    {
        TumlGson serializer1 = new TumlGson();
        TumlGson serializer2 = new TumlGson();

        // Here serializer1 builds the inner group list and serializer2 the outer record, the
        // reverse of the names used in load.
        for (int index = 0; index < groups.size(); index++)
        {
            serializer1.addValue(groups.get(index).serialize());
        }
        serializer2.addEntry("40", serializer1.serialize());
        serializer2.addLong("DD", timestamp);

        return serializer2.serialize();
    }
}
