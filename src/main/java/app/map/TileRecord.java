/*
 * Groups a tile's x, y and zoom with its headers and track data.
 */
package app.map;

public class TileRecord {
	public int x;
	public int y;
	public int zoom;
	public TrackData data = new TrackData();
	public TileHeaderList meta = new TileHeaderList();
}
