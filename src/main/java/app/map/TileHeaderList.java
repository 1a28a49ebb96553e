/*
 * Holds an ordered, publicly mutable list of TileHeader records.
 */
package app.map;

import java.util.ArrayList;

public class TileHeaderList
{
    public ArrayList<TileHeader> headers = new ArrayList<>();

}
