/*
 * Reads a count-prefixed list of index entries, each made of start, end, label and flags read in
 * that order.
 */
package app.map;

import app.process.AppUtils;
import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;

public class ElementIndex {
	public ArrayList<IndexEntry> entries = new ArrayList<>();
	
	/**
	 * Appends to entries without clearing, so a second read keeps the earlier entries.
	 */
	public void read(BufferedReader r) throws IOException {
		int size = AppUtils.readInt(r);
		for (int a = 0; a < size; a++) {
			IndexEntry ie = new IndexEntry();
			ie.startIndex = AppUtils.readInt(r);
			ie.endIndex = AppUtils.readInt(r);
			ie.label = AppUtils.readString(r);
			ie.flags = AppUtils.readInt(r);
			entries.add(ie);
		}
	}

	public static class IndexEntry {
		public int startIndex;
		public int endIndex;
		public String label;
		public int flags;
	}
}
