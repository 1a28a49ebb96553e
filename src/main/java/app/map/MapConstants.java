/*
 * Holds one mutable static int, which MapView.draw uses as its background fill colour.
 */
package app.map;

public class MapConstants {
    public static int SENTINEL_VALUE = -723724;
}
