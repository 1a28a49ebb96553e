/*
 * Describes one comparison between a field and either a constant or a second field, stored as a
 * TumlGson packet. evaluate reads both values from a ValueTable and passes them, with the first
 * field's lock state from a FlagTable, to RuleSet.testLogicValue.
 */
package app.config;

import datapacket.TumlGson;

public class ConditionRule {
    
    public String fieldName = "";
    public int operator = 0;
    public boolean negated = false;
    public String value = "";
    public String otherField = "";

    public void load(String xml) {
        // Empty text leaves every field at its current value.
        if (!xml.isEmpty()) {
            TumlGson g = new TumlGson();
            g.parse(xml);
            fieldName = g.take("77");
            operator = g.getInt("7C");
            negated = g.getBool("5D");
            value = g.take("E1");
            otherField = g.take("78");
        }
        
    }

    public String serialize() {
        TumlGson g = new TumlGson();
        g.addEntry("77", fieldName);
        g.addInt("7C", operator);
        g.addBool("5D", negated);
        g.addEntry("E1", value);
        g.addEntry("78", otherField);
        return g.serialize();
    }

    // Compares the field either with the constant value or with another field
    public boolean evaluate(ValueTable data, FlagTable flags) {
        String valA = data.getStringValue(fieldName, "");
        String valB;
        String nameB;

        // When negated is set, the second operand is the constant and its reported name is the
        // field name plus a const marker; otherwise it is the other field's value.
        if (negated) {
            valB = value;
            nameB = fieldName + " <-> const";
        } else {
            valB = data.getStringValue(otherField, "");
            nameB = otherField;
        }
        // The last argument is true only when the first field's flag has state 2; a field missing
        // from the flags gives -1 and so false.
        return RuleSet.testLogicValue(
            operator, 
            valA, 
            valB, 
            fieldName, 
            nameB, 
            flags.stateOf(fieldName) == 2
        );
    }
}
