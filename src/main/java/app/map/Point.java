/*
 * A plain mutable pair of integer x and y coordinates.
 */
package app.map;

public class Point {
	public int x;
	public int y;
	
	public Point(int a, int b) {
		x = a;
		y = b;
	}
}
