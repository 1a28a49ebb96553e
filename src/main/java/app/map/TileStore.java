/*
 * Loads a single tile file into a list of tile records, counting the bytes it reads, and looks
 * tiles up by x, y and zoom. The lookup remembers the index of the last hit, so repeated lookups
 * of the same tile skip the scan.
 */
package app.map;

import app.process.AppUtils;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class TileStore {
	public String path;
	public TrackList.Track track = new TrackList.Track();
	/**
	 * One-shot flag: load runs only while it is true and clears it first, so a missing or failed
	 * file is not retried.
	 */
	public boolean loaded = true;
	public ArrayList<TileRecord> tiles = new ArrayList<>();
	// index of the last tile found, checked first on the next lookup
	private int lastIndex = -1;
	public ObjectBuffer settings = new ObjectBuffer();
	public long bytesRead = 0;
	
	public void addBytes(long size) {
		bytesRead += size;
	}
	
	/**
	 * Scans from the end, so the most recently added matching record wins. A miss returns null and
	 * leaves lastIndex pointing at the previous hit.
	 */
	public TileRecord findTile(int x, int y, int zoom) {
		int limit;
		TileRecord result = null;
		if (lastIndex == -1 || tiles.get(lastIndex).x != x || tiles.get(lastIndex).y != y || tiles.get(lastIndex).zoom != zoom) {
			limit = tiles.size();
			for (int a = limit - 1; a >= 0; a--) {
				if (tiles.get(a).x == x && tiles.get(a).y == y && tiles.get(a).zoom == zoom) {
					result = tiles.get(a);
					lastIndex = a;
					break;
				}
			}
		} else {
			result = tiles.get(lastIndex);
		}		
		return result;
	}
	
	public void load() {
		if (!loaded) {
			return;
		}
		loaded = false;
		File rawTile = new File(path);
		if (!rawTile.exists() || rawTile.length() <= 0 || !rawTile.isFile()) {
			return;
		}
		// The file length is counted before parsing, so bytes are counted even if parsing later
		// fails.
		addBytes(rawTile.length());
		try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(rawTile), StandardCharsets.UTF_8))) {
			// The layout is a block count, then for each block x, y, zoom, a header count, the
			// headers, and then planned tracks, recorded tracks and waypoints. These reads must
			// stay in this order.
			int blocks = AppUtils.readInt(r);
			for (int a = 0; a < blocks; a++) {
				TileRecord t = new TileRecord();
				t.x = AppUtils.readInt(r);
				t.y = AppUtils.readInt(r);
				t.zoom = AppUtils.readInt(r);
				int headers = AppUtils.readInt(r);
				for (int h = 0; h < headers; h++) {
					TileHeader th = new TileHeader();
					th.read(r);
					t.meta.headers.add(th);
				}				
				t.data.planned.read(r);
				t.data.recorded.read(r);
				t.data.waypoints.read(r);
				tiles.add(t);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
