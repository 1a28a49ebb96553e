/*
 * Holds action lists and string tags, and converts them to and from TumlGson text. Key "65" holds
 * a nested packet with one serialized list per value, and key "40" holds the tags. findAction
 * returns the first type-100 list whose name matches, or null.
 */
package app.formula;

import datapacket.TumlGson;

import java.util.ArrayList;

public class ActionBundle {

	public ArrayList<ActionList> actions;
	public ArrayList<String> tags;

	public ActionBundle() {
		actions = new ArrayList<>();
		tags = new ArrayList<>();
	}

	public void parse(String line) {
		TumlGson values = new TumlGson();
		values.parse(line);
		tags = values.getStringList("40");
		String serialized = values.take("65");
		// Reuses the same parser on the nested packet, so its values then hold one list each.
		values.parse(serialized);

		actions.clear();
		for (int i = 0; i < values.values.size(); i++) {
			ActionList field = new ActionList();
			field.parse(values.values.get(i));
			actions.add(field);
		}
	}

	public String serialize() {
		TumlGson values = new TumlGson();
		TumlGson packets = new TumlGson();
		for (ActionList field : actions) {
			packets.addValue(field.serialize());
		}
		values.addEntry("65", packets.serialize());
		values.addStringList("40", tags);
		return values.serialize();
	}

	public ActionList findAction(String identifier) {
		ActionList result = null;
		for(ActionList actionField : actions) {
			if(actionField.type == 100 && actionField.name.equals(identifier)) {
				result = actionField;
				break;
			}
		}
		return result;
	}
}
