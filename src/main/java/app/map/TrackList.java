/*
 * Holds tracks of integer points. It reads them as a count-prefixed list of binary tracks, or
 * builds a single track from parsed text. Track.writeTo writes fields in the same order that
 * readBinary reads them, so a file written by saveFile can be read back with readBinary.
 */
package app.map;

import app.process.AppUtils;
import datapacket.TumlGson;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class TrackList {
	public ArrayList<Track> tracks = new ArrayList<>();  
	
	public void read(BufferedReader r) throws IOException {
		int size = AppUtils.readInt(r);
		for (int a = 0; a < size; a++) {
			Track t = new Track();
			t.readBinary(r);
			tracks.add(t);
		}
	}
	
	public static class Track {
		public String name;
		public ArrayList<Point> points = new ArrayList<>();
		public Point minBounds = new Point(0, 0); 
		public Point maxBounds = new Point(0, 0);
		public String description = "";
		public int version = -1;
		
		/**
		 * The first point sets both bounds, and later points only widen them. For example, adding
		 * (5,2) and then (3,7) gives a minimum of (3,2) and a maximum of (5,7).
		 */
		public void addPoint(Point p) {
			if (points.size() == 0) {
				minBounds.x = p.x;
				minBounds.y = p.y;
				maxBounds.x = p.x;
				maxBounds.y = p.y;
			} else {
				if (minBounds.x > p.x) {
					minBounds.x = p.x;
				}
				if (minBounds.y > p.y) {
					minBounds.y = p.y;
				}
				if (maxBounds.x < p.x) {
					maxBounds.x = p.x;
				}
				if (maxBounds.y < p.y) {
					maxBounds.y = p.y;
				}
			}
			points.add(p);
		}
		
		/**
		 * The point list comes from key "40", and trk is reused to parse each point once the
		 * track's own fields have been taken. Each point's x and y are read from keys "04" and
		 * "05".
		 */
		public void parseText(String data) {
			TumlGson trk = new TumlGson();
			TumlGson trackPointList = new TumlGson();
			trk.parse(data);
			description = trk.take("02");
			name = trk.take("E4");
			version = trk.getInt("03");
			trackPointList.parse(trk.take("40"));
			for (int a = 0; a < trackPointList.values.size(); a++) {
				trk.parse(trackPointList.values.get(a));
				Point p = new Point(0, 0);
				p.x = trk.getInt("04");
				p.y = trk.getInt("05");
				addPoint(p);
			}
		}

		public void readBinary(BufferedReader r) throws IOException {			
			description = AppUtils.readString(r);
			name = AppUtils.readString(r);
			// version is read as a short, which matches how writeTo stores it.
			version = AppUtils.readShort(r);
			int size = AppUtils.readInt(r);
			for (int a = 0; a < size; a++) {
				int latScaled = AppUtils.readInt(r);
				int lonScaled = AppUtils.readInt(r);
				addPoint(new Point(latScaled, lonScaled));
			}			
		}

		/**
		 * Overwrites any existing file. Any exception is printed and returns false.
		 */
		public boolean saveFile(String filename) {
			try (OutputStreamWriter outf = new OutputStreamWriter(new FileOutputStream(filename, false), StandardCharsets.UTF_8)) {
				writeTo(outf);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}			
		}		
		
		public void writeTo(OutputStreamWriter output) throws IOException {
			AppUtils.writeString(output, description);
			AppUtils.writeString(output, name);											
			// The cast to short means a version outside the short range does not survive a write
			// and read.
			AppUtils.writeShort(output, (short) version);
			AppUtils.writeInt(output, points.size());
			for (Point point : points) {
				AppUtils.writeInt(output, point.x);
				AppUtils.writeInt(output, point.y);
			}
		}		
	}
}
