/*
 * Bundles a tile's recorded and planned tracks with its waypoint index.
 */
package app.map;

public class TrackData {

	public TrackList recorded = new TrackList();
	public TrackList planned = new TrackList();
	public ElementIndex waypoints = new ElementIndex();
}
