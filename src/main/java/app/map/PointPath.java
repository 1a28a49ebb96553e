package app.map;

import java.util.ArrayList;

/**
 * start and end begin at (0,0) until they are set.
 */
public class PointPath {
	
	public ArrayList<Point> points = new ArrayList<>();
	public Point start = new Point(0, 0);
	public Point end = new Point(0, 0);
}
