/*
 * Holds a table of road styles, one per road class name. Each style has a width, color, opacity
 * and inclusive zoom range. The constructor fills the table in a fixed order, and addStyle can
 * append more, with no check for duplicate names.
 */
package app.map;

import java.util.ArrayList;

public class HighwayStyles {

	public ArrayList<HighwayStyle> styles = new ArrayList<HighwayStyle>();
	
	public HighwayStyles() {
		addStyle(15, 0xffffa8a8, 0.6f, 1, 5000, "motorway");
		addStyle(13, 0xffffa8a8, 0.6f, 1, 5000, "motorway_link");
		addStyle(15, 0xffffffc6, 0.7f, 1, 1000, "trunk");
		addStyle(13, 0xffffffc6, 0.7f, 1, 1000, "trunk_link");		
		addStyle(10, 0xfffde2b0, 0.9f, 1, 800, "primary");
		addStyle(7,  0xfffde2b0, 0.9f, 1, 800, "primary_link");
		addStyle(10, 0xffffffc6, 1.0f, 1, 100, "secondary");
		addStyle(7,  0xffffffc6, 1.0f, 1, 100, "secondary_link");
		addStyle(5,  0xffffffff, 1.0f, 1,  50, "tertiary");
		addStyle(5,  0xffffffff, 1.0f, 1,  50, "tertiary_link");
		addStyle(5,  0xffffffff, 1.0f, 1,  10, "unclassified");
		addStyle(5,  0xffffffff, 1.0f, 1,  10, "residential");
		addStyle(5,  0xffffffff, 1.0f, 1,  10, "living_street");
		addStyle(5,  0xffffffff, 1.0f, 1,  10, "service");
		addStyle(3,  0xffffffff, 1.0f, 1,  10, "pedestrian");		
	}
	
	/**
	 * Arguments are width, color, opacity, minimum zoom, maximum zoom and name, in that order.
	 * Each call appends a new entry.
	 */
	public void addStyle(int w, int c, float o, int min, int max, String n) {
		HighwayStyle hs = new HighwayStyle();
		hs.width = w;
		hs.color = c;
		hs.opacity = o;
		hs.minZoom = min;
		hs.maxZoom = max;
		hs.name = n;
		styles.add(hs);
	}
	
	static class HighwayStyle {
		public int width = 0;
		public int color = 0;
		public float opacity = 0.0f;
		public int minZoom = 0;
		public int maxZoom = 0;
		public String name;
		
		public HighwayStyle() {}
		
		/**
		 * Both ends of the range are inclusive. With minZoom 1 and maxZoom 50, zoom 50 is visible
		 * but 50.5 is not.
		 */
		public boolean isVisibleAt(float zoom) {
			return zoom >= minZoom && zoom <= maxZoom;
		}
	}
}
