/*
 * Holds one publicly mutable list of untyped objects.
 */
package app.map;

import java.util.ArrayList;

public class ObjectBuffer
{
   public ArrayList<Object> items = new ArrayList<>();

}
