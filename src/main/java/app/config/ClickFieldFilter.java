/*
 * Holds a list of field names used to accept or reject a click and to test overlap with another
 * name list. The list is read and written as a flat TumlGson value list, and an empty list accepts
 * everything in both containsAnyOf and checkClick.
 */
package app.config;

import app.store.MessageQueue;
import app.store3.TableDef;
import datapacket.TumlGson;

import java.util.ArrayList;
import java.util.UUID;

public class ClickFieldFilter {
    
    public ArrayList<String> fieldNames = new ArrayList<>();

    public void copyFrom(ClickFieldFilter src) {
        fieldNames.clear();
        for (int i = 0; i < src.fieldNames.size(); i++) {
            fieldNames.add(src.fieldNames.get(i));
        }
    }

    /**
     * Appends to the current names without clearing them, so loading into a filled filter keeps
     * the old names; empty text adds nothing.
     */
    public void loadFrom(String text) {
        if (!text.isEmpty()) {
            TumlGson g = new TumlGson();
            g.parse(text);
            for (String v : g.values) {
                fieldNames.add(v);
            }
        }
    }

    public String serialize() {
        TumlGson g = new TumlGson();
        for (String n : fieldNames) g.addValue(n);
        return g.serialize();
    }

    public boolean containsAnyOf(ArrayList<String> names) {
        // An empty filter matches any input, even a null list; a non-empty filter never matches a
        // null or empty list.
        if (fieldNames.size() == 0) { return true; }
        if (names == null || names.size() == 0) {
            return false;
        }
        for (String n1 : fieldNames) {
            if (names.contains(n1)) {
                return true;
            }
        }
        return false;
    }

    public boolean checkClick(String clickField, TableDef paramTable, UUID currentTableId, MessageQueue queue) {
        if (paramTable != null) {
            // The table id is compared only when both a table and an expected id are given; a
            // mismatch writes a message naming the clicked table to the queue.
            if (currentTableId != null && !paramTable.id.equals(currentTableId)) {
                queue.enqueue("не прошли проверку. Кликнули в интерфейсе: '" + paramTable.name + "' не совпадает с указанним на линии: " + currentTableId);
                return false;
            }
            // The placeholder replaces an empty click field only when a table is given, so listing
            // it lets a filter accept clicks that carry no field.
            if (clickField.isEmpty()) {
                clickField = "SYS$CLICK_ZERO";
            }
        }
        if (fieldNames.size() == 0) { return true; }
        for (String f : fieldNames) {
            // A filter that lists the any-way name accepts every click field.
            if (f.equals(clickField) || f.equals("SYS$CLICK_ANY_WAY")) {
                return true;
            }
        }
        queue.enqueue("не прошли проверку по полю клика. Поля на которое нажали '" + clickField + "' нет в списке");
        return false;
    }

}
