/*
 * An untyped object list; MapView keeps one as tileCache, calling reset once.
 */
package app.map;

import java.util.ArrayList;

public class ObjectList
{
   public ArrayList<Object> items = new ArrayList<>();
   public void reset() {

   }
}
