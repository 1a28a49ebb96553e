/*
 * Finds each subfolder of a base path that holds a non-empty info.dat file and parses it into a
 * TileDirectory. It also maps a zoom value to one of four size tiers, and sizeThresholds holds one
 * threshold per tier.
 */
package app.map;

import app.process.AppUtils;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class RegionLoader {
	public ArrayList<TileDirectory> regions = new ArrayList<>();
	public ArrayList<Integer> sizeThresholds = new ArrayList<>();
	
	public RegionLoader() {
		sizeThresholds.add(600000);
		sizeThresholds.add(50000);
		sizeThresholds.add(20000);
		sizeThresholds.add(3000);			
	}
	
	/**
	 * Compares against zoomLevels entries 4, 8 and 12, so the list needs at least 13 entries. A
	 * zoom at or above entry 4 gives tier 0, and a zoom below entry 12 gives tier 3.
	 */
	public int classifyZoom(float zoom, MapView map) {
		int sizeTier;
		if (zoom >= map.zoomLevels.get(4)) {
			sizeTier = 0;
		} else if (zoom < map.zoomLevels.get(4) && zoom >= map.zoomLevels.get(8)) {
			sizeTier = 1;
		} else if (zoom < map.zoomLevels.get(8) && zoom >= map.zoomLevels.get(12)) {
			sizeTier = 2;
		} else {
			sizeTier = 3;
		}
		return sizeTier;	
	}
	
	public void loadRegions(String basePath) {
		regions.clear();
		ArrayList<String> folders = AppUtils.listEntries(basePath, false);
		for (int i = 0; i < folders.size(); i++) {
			// Paths are joined by plain concatenation, so basePath must end with a separator.
			String infoFile = basePath.concat(folders.get(i)).concat("/info.dat");
			File check = new File(infoFile);
			if (!check.exists() || check.length() <= 0 || !check.isFile()) {
				continue;
			}
			TileDirectory td = new TileDirectory();
			td.directory = basePath.concat(folders.get(i));
			try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(check), StandardCharsets.UTF_8))) {
				td.parsed.readBinary(r);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A folder is added even if parsing threw, and it keeps whatever was read before the
			// exception.
			regions.add(td);
		}
	}
}
