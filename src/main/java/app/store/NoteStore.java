/*
 * Reads and writes a list of notes, each with an id and a pinned flag, as a TumlGson blob with one
 * nested value per note.
 */
package app.store;

import datapacket.TumlGson;
import java.util.ArrayList;
import java.util.UUID;

public class NoteStore {
	public ArrayList<Note> notes = new ArrayList<>();
	
	/**
	 * The list is replaced only when the blob yields at least one value, so a blob with none keeps
	 * the current notes. Notes are appended in blob order with no matching by id.
	 */
	public void load(String blob) {
		TumlGson data = new TumlGson();
		data.parse(blob);
		
		if (data.values.size() > 0) {
			notes.clear();
		}
		for (int noteNum = 0; noteNum < data.values.size(); noteNum++) {
			Note note = new Note();
			note.parse(data.values.get(noteNum));
			notes.add(note);
		}
	}
	
	public String serialize() {
		TumlGson data = new TumlGson();
		
		for (int noteNum = 0; noteNum < notes.size(); noteNum++) {
			data.addValue(notes.get(noteNum).serialize());
		}
		return data.serialize();
	}
	
	public static class Note {
		public UUID id = null;
		public boolean pinned = false;
		
		public void parse(String blob) {
			TumlGson data = new TumlGson();
			data.parse(blob);
			
			id = data.getGuid("01");
			pinned = data.getBool("A0");
		}
		
		public String serialize() {
			TumlGson data = new TumlGson();
			data.addUuid("01", id);
			data.addBool("A0", pinned);
			
			return data.serialize();
		}
	}
}
