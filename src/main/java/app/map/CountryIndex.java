/*
 * Keeps a list of countries, each with its map regions, and keeps it in step with the files under
 * AppPaths.mapsDir. load rebuilds the list from serialized text, and serialize writes it back.
 * With full loading or full data, both steps also handle local map state and drop entries whose
 * files are gone. mergeUpdate folds one country's update into the list, writes the country and
 * region info files, and reports whether anything changed. addCountries turns the list into
 * catalogue rows. markUpdated marks a region's local map as current once its .map file exists.
 */
package app.map;

import app.desk.DeskSession;
import app.grouping.RowGroup;
import app.process.AppPaths;
import app.process.AppUtils;
import app.store3.NodeStore;
import app.config.ValueTable;
import datapacket.TumlGson;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;
import platform.SystemGuids;

public class CountryIndex {
	public ArrayList<Country> countries = new ArrayList<Country>();	

	/**
	 * Both paths are made canonical, which resolves ".." and symbolic links, before comparing. The
	 * base itself counts as outside. For example, with base "maps/", the name "../x" resolves
	 * beside the base and gives false. Any IOException also gives false.
	 */
	private static boolean isWithin(String baseDir, String path) {
		try {
			File base = new File(baseDir).getCanonicalFile();
			File target = new File(path).getCanonicalFile();
			return !target.equals(base) && target.toPath().startsWith(base.toPath());
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Empty data returns false and writes nothing. Otherwise the text is parsed as a track and
	 * saved in binary form, and the result is whether saveFile succeeded.
	 */
	private boolean writeInfoFile(String filePath, String binaryData) {
		boolean rv = false;
		if (!binaryData.isEmpty()) {			
			TrackList.Track tk = new TrackList.Track();
			tk.parseText(binaryData);
			rv = tk.saveFile(filePath);
		}		
		return rv;
	}
	
	/**
	 * Adds one country row, followed by that country's region rows, so each group of regions comes
	 * right after its country. Each region row is linked to the country row's uuid through
	 * setSharedText.
	 */
	public void addCountries(RowGroup rg, NodeStore ns, DeskSession sess, int blobList) {
		for (int a = 0; a < countries.size(); a++) {
			ValueTable data = new ValueTable();
			data.putRaw("countryName", countries.get(a).name);
			rg.addRow(ns.get(SystemGuids.MAP_CATALOGUE), SystemGuids.MAP_COUNTRY_ROW, data, sess, sess.blobList, blobList, null);
			// Takes the last entry of rg.rows as the row that addRow just added.
			UUID parent = rg.rows.get(rg.rows.size() - 1).uuid;
			for (int b = 0; b < countries.get(a).regions.size(); b++) {
				ValueTable regionData = new ValueTable();
				regionData.putRaw("countryName", countries.get(a).name);				
				regionData.putRaw("regionName", countries.get(a).regions.get(b).name);
				regionData.putRaw("size", AppUtils.formatSize(countries.get(a).regions.get(b).remoteMapSize));
				// Marks the region for update whenever its local map size or date differs from the
				// remote one.
				regionData.putBoolean("update", countries.get(a).regions.get(b).isOutdated());
				rg.addRow(ns.get(SystemGuids.MAP_CATALOGUE), SystemGuids.MAP_REGION_ROW, regionData, sess, sess.blobList, blobList, null);
				rg.rows.get(rg.rows.size() - 1).setSharedText("", parent);				
			}
		}
	}
	
	/**
	 * An empty name returns null without scanning. Otherwise it returns the first country whose
	 * name matches exactly, case-sensitively, or null if none does.
	 */
	public Country findCountry(String countryName) {
		Country rv = null;
		if (countryName.isEmpty()) {
			return rv;
		}
		for (Country c : countries) {
			if (c.name.equals(countryName)) {
				rv = c;
				break;
			}
		}		
		return rv;
	}		
	
	public void load(String data, boolean fullLoad) {
		// The list is cleared before anything else, so empty input leaves an empty index.
		countries.clear();
		if (data.isEmpty()) {
			return;
		}
		TumlGson dat = new TumlGson();
		dat.parse(data);
		for (int a = 0; a < dat.values.size(); a++) {
			Country c = new Country();
			c.parseText(dat.values.get(a), fullLoad);
			// On a full load, a missing info.dat zeroes the country's size and timestamp. The
			// country is kept only if some region survived its file checks in Region.parseText, or
			// if a size or timestamp is still set.
			if (fullLoad) {		
				String countryFile = AppPaths.mapsDir.concat(c.name).concat("/").concat("info.dat");				
				if (AppUtils.isNotFile(countryFile)) {
					c.size = 0;
					c.timestamp = 0;
				}				
				if (c.regions.size() > 0 || c.size != 0 || c.timestamp != 0) {
					countries.add(c);
				}
			} else {
				countries.add(c);
			}
		}
	}
	
	public String serialize(boolean fullData) {
		TumlGson dat = new TumlGson();
		for (Country c : countries) {
			dat.addValue(c.serialize(fullData));
		}
		return dat.serialize();
	}
	
	/**
	 * localFile must be exactly "country/region.map" relative to mapsDir. For example,
	 * "Spain/north.map" selects country "Spain" and region "north". The local size and date are
	 * copied from the remote ones only when that file exists, which makes isOutdated false.
	 */
	public boolean markUpdated(String localFile) {
		boolean rv = false;
		ArrayList<String> comps = AppUtils.splitString(localFile, "/");
		if (comps.size() == 2) {
			Country c = findCountry(comps.get(0));
			if (c != null) {
				// replace removes every ".map" in the name, not just the suffix.
				Region r = c.findRegion(comps.get(1).replace(".map", ""));
				if (r != null && !AppUtils.isNotFile(AppPaths.mapsDir.concat(localFile))) {
					r.localMapDate = r.remoteMapDate;
					r.localMapSize = r.remoteMapSize;
					rv = true;
				}
			}
		}
		return rv;
	}
		
	public boolean mergeUpdate(String data) {
		boolean changed = false;
		if (data.isEmpty()) {
			return false;
		}
		TumlGson obj = new TumlGson();
		TumlGson regionList = new TumlGson();
		obj.parse(data);
		// The incoming country name is read from key "02". An empty name, or one that would
		// resolve outside mapsDir, rejects the whole update.
		String countryName = obj.take("02");
		String countryFullPath;
		if (countryName.isEmpty()) {
			return false;
		}
		if (!isWithin(AppPaths.mapsDir, AppPaths.mapsDir.concat(countryName))) {
			return false;
		}
		Country c = findCountry(countryName);
		if (c == null) {
			c = new Country();
			c.name = countryName;
			countries.add(c);
			changed = true;
			// Only a new country gets its directory created through ensureDir. An existing one
			// reuses the plain joined path.
			countryFullPath = AppUtils.ensureDir(AppPaths.mapsDir.concat(countryName));
		} else {
			countryFullPath = AppPaths.mapsDir.concat(countryName);
		}
		if (writeInfoFile(countryFullPath.concat("/info.dat"), obj.take("0U"))) {
			changed = true;
			// Size and timestamp are taken only when the country info file was actually written.
			c.size = obj.getLong("DD");	
			c.timestamp = obj.getLong("B2");		
		}		
		regionList.parse(obj.take("40"));		
		for (int a = 0; a < regionList.values.size(); a++) {
			// obj is reused to parse each region entry. The country fields it held were already
			// read above.
			obj.parse(regionList.values.get(a));
			String regionName = obj.take("02");
			if (regionName.isEmpty()) {
				continue;
			}
			// A region is skipped if its name is empty or if its info path would escape the
			// country directory.
			String regionInfoPath = countryFullPath.concat("/").concat(regionName).concat(".dat");
			if (!isWithin(countryFullPath, regionInfoPath)) {
				continue;
			}
			Region r = c.findRegion(regionName);
			if (r == null) {
				r = new Region();
				r.name = regionName;
				c.regions.add(r);
				changed = true;
			}		
			if (writeInfoFile(regionInfoPath, obj.take("8E"))) {
				changed = true;
				r.dataSize = obj.getLong("DD");			
				r.dataDate = obj.getLong("B2");
			}			
			long def = r.remoteMapSize;
			// The current value is passed as the default, so a missing key keeps the old remote
			// size. changed is set only when the value really differs.
			r.remoteMapSize = obj.getLongDef("0I", def);
			if (def != r.remoteMapSize) {
				changed = true;
			}			
			def = r.remoteMapDate;
			r.remoteMapDate = obj.getLongDef("2B", def);
			if (def != r.remoteMapDate) {
				changed = true;
			}
		}							
		// True if a country or region was added, an info file was written, or a remote size or
		// date changed.
		return changed;
	}
	
	public static class Country {
		public String name;
		public long size;	
		public long timestamp;
		public ArrayList<Region> regions = new ArrayList<Region>();
		
		public Region findRegion(String regionName) {
			Region rv = null;
			if (regionName.isEmpty()) {
				return rv;
			}
			for (Region r : regions) {
				if (r.name.equals(regionName)) {
					rv = r;
					break;
				}
			}		
			return rv;
		}				
		
		/**
		 * Region entries are read from the list under "40", reusing obj. Regions that
		 * Region.parseText rejects are left out, and regions are appended to the existing list.
		 */
		public void parseText(String data, boolean fullLoad) {
			TumlGson obj = new TumlGson();
			obj.parse(data);
			name = obj.take("02");
			size = obj.getLong("DD");
			timestamp = obj.getLong("B2");
			String regionList = obj.take("40");			
			obj.parse(regionList);
			for (int a = 0; a < obj.values.size(); a++) {
				Region r = new Region();
				if (r.parseText(obj.values.get(a), fullLoad, name)) {
					regions.add(r);
				}
			}
		}
		
		/**
		 * Region entries are serialized first and nested under "40", then the name and totals are
		 * added. These are the same keys that parseText reads.
		 */
		public String serialize(boolean fullData) {
			TumlGson obj = new TumlGson();
			for (Region r : regions) {
				obj.addValue(r.serialize(fullData));
			}
			obj.addEntry("40", obj.serialize());
			obj.addEntry("02", name);
			obj.addLong("DD", size);
			obj.addLong("B2", timestamp);
			return obj.serialize();
		}
	}
	
	public static class Region {
		public String name = "";
		public long dataSize = 0;
		public long dataDate = 0;
		public long localMapSize = 0;
		public long localMapDate = 0;
		public long remoteMapSize = 0;
		public long remoteMapDate = 0;
		
		/**
		 * True when either local value differs from the remote one. A region never downloaded,
		 * with local 0 and 0 but a nonzero remote size, counts as outdated.
		 */
		public boolean isOutdated() {
			return localMapSize != remoteMapSize || localMapDate != remoteMapDate;
		}
		
		/**
		 * On a full load, a missing .dat file zeroes the data fields and a missing .map file
		 * zeroes the local map fields. If all four end up zero it returns false so the caller
		 * drops the region; the remote values do not count.
		 */
		public boolean parseText(String data, boolean fullLoad, String countryName) {			
			TumlGson obj = new TumlGson();
			obj.parse(data);
			name = obj.take("8E");
			dataSize = obj.getLong("DD");			
			dataDate = obj.getLong("B2");			
			remoteMapSize = obj.getLong("0I");
			remoteMapDate = obj.getLong("2B");
			localMapSize = obj.getLong("63");
			localMapDate = obj.getLong("B9");	
			if (fullLoad) {
				String mapDataFile = AppPaths.mapsDir.concat(countryName).concat("/").concat(name).concat(".dat");
				if (AppUtils.isNotFile(mapDataFile)) {
					dataSize = 0;
					dataDate = 0;
				}				
				String mapMapFile = AppPaths.mapsDir.concat(countryName).concat("/").concat(name).concat(".map");
				if (AppUtils.isNotFile(mapMapFile)) {
					localMapSize = 0;
					localMapDate = 0;
				}
				if (dataSize == 0 && dataDate == 0 && localMapSize == 0 && localMapDate == 0) {
					return false;
				}
			}
			return true;
		}
		
		public String serialize(boolean fullData) {
			TumlGson obj = new TumlGson();
			obj.addEntry("8E", name);
			obj.addLong("DD", dataSize);
			obj.addLong("B2", dataDate);
			obj.addLong("0I", remoteMapSize);
			obj.addLong("2B", remoteMapDate);
			// Local map size and date are written only when fullData is true.
			if (fullData) {
				obj.addLong("63", localMapSize);
				obj.addLong("B9", localMapDate);
			}
			return obj.serialize();
		}
	}
}
