package app.map;

import java.util.ArrayList;

/**
 * start and end hold the smallest and largest x and y of the points added by addPoint.
 */
public class PointPath {
	
	public ArrayList<Point> points = new ArrayList<>();
	public Point start = new Point(0, 0);
	public Point end = new Point(0, 0);

	/**
	 * The first point sets both bounds; later points only widen them, as in TrackList.Track.
	 */
	public void addPoint(Point p) {
		if (points.size() == 0) {
			start = new Point(p.x, p.y);
			end = new Point(p.x, p.y);
		} else {
			start.x = Math.min(start.x, p.x);
			start.y = Math.min(start.y, p.y);
			end.x = Math.max(end.x, p.x);
			end.y = Math.max(end.y, p.y);
		}
		points.add(p);
	}
}
