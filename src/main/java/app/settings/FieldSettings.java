/*
 * Configures a choice field whose options come, by sourceType, from a stored value list, another
 * field, an archive table, selected processes or a list field. fillValues either applies a
 * matching option to the form through populateOptions (mode 0) or fills the element's tags from a
 * ';'-separated string; resolveValue then maps a click on those tags to a new field value.
 * populateOptions fills two parallel lists of labels and value tables for a picker, or applies one
 * option directly. load and save convert the settings to and from TumlGson text.
 */
package app.settings;

import app.config.RuleSet;
import app.config.ValueTable;
import app.desk.DeskSession;
import app.process.AppController;
import app.process.AppUtils;
import app.process2.ProcessInstance;
import app.render.DiagramLayout.DiagramElement;
import app.render.FormRenderer;
import app.store4.TableState;

import datapacket.TumlGson;

import java.util.ArrayList;
import java.util.UUID;

public class FieldSettings {
    public int mode = 0;
    public boolean singleSelect = true;
    public ArrayList<String> values = new ArrayList<String>();
    public final RuleSet rules = new RuleSet();
    public final RuleSet filter = new RuleSet();
    public int sourceType = 0;
    public String fieldName = "";
    public UUID sourceId = null;

    public void fillValues(DiagramElement element, FormRenderer renderer, DeskSession desk)  {
        if (this.mode == 0) {
            // The field's current text, read by the element's model name, becomes oldValue so the
            // option matching it is applied; the null lists put populateOptions in apply mode.
            String oldValue = renderer.getString(element.model.name);
            populateOptions(renderer, element, desk, oldValue, null, null);
        }
        else {
            // Source 0 splits the element's own field value and source 1 the value of fieldName;
            // any other source leaves tags as they were.
            if (this.sourceType == 0)
                element.tags = AppUtils.splitNonEmpty(renderer.getString(element.model.name), ";");
            else if (this.sourceType == 1)
                element.tags = AppUtils.splitNonEmpty(renderer.getString(this.fieldName), ";");
        }
    }

    public String resolveValue(int x, DiagramElement element, String value) {
        // Integer division maps x to an item column; the items share the element's width. With
        // bounds x 10, width 120, three items and x 95, (95-10)/40 = 2 selects the third item.
        int index = (x - element.bounds.x) / (element.bounds.width / element.tags.size());
        // The index above needs a non-empty tags list and a width at least its size, otherwise the
        // divisor is zero and the division throws; an x at or past the last column makes get
        // throw.
        String itemValue = element.tags.get(index);
        if (this.singleSelect)
            value = itemValue;
        else {
            // Multi-select toggles the item: with value "a;c", item "b" gives "a;c;b" and item "a"
            // gives "c".
            ArrayList<String> list = AppUtils.splitString(value, ";");
            if (!list.contains(itemValue)) {
                // The separator is skipped for an empty value so the result never starts with ';'.
                if (!value.isEmpty())
                    value += ";";
                value += itemValue;
            }
            else {
                // remove(Object) drops only the first equal entry.
                list.remove(itemValue);
                value = AppUtils.joinStrings(";", list);
            }
        }
        return value;
    }

    public boolean isListMode() {
        return this.mode == 1;
    }

    // With both lists given, collects the options; otherwise applies the first option
    // matching oldValue (the first option at all when oldValue is empty).
    public void populateOptions(FormRenderer renderer, DiagramElement element, DeskSession desk, String oldValue, ArrayList<String> outLabels, ArrayList<ValueTable> outValues) {
        boolean fillOptions = outLabels != null && outValues != null;
        // outLabels and outValues are cleared and filled in step, so a label and its value table
        // share an index.
        if (fillOptions) {
            outLabels.clear();
            outValues.clear();
            // In Android mode a blank option comes first, giving the picker an entry with an empty
            // COMBO_BOX_FIELD_NAME.
            if (AppController.isAndroidMode()) {
                outLabels.add("");
                ValueTable blankValue = new ValueTable();
                blankValue.addEntry("COMBO_BOX_FIELD_NAME", "");
                outValues.add(blankValue);
            }
        }

        if (sourceType == 2) {
            if (desk.projectState.archive != null) {
                ValueTable context = renderer.getDataSource();
                TableState table = desk.projectState.archive.getEntry(this.sourceId);
                if (table != null) {
                    int count = table.table.rowCount();
                    for (int i = 0; i < count; i++) {
                        ValueTable item = table.table.snapshot(i);
                        // Each table row must pass the filter rules, checked against the form
                        // data, page flags and journal, before it counts as an option.
                        if (this.filter.checkAssociations(item, null, context, renderer.page.state.flags, desk.projectState.journal, "", "ComboBoxFromTable", true)) {
                            if (fillOptions) {
                                outValues.add(item);
                                outLabels.add(item.getStringValue(this.fieldName, ""));
                            }
                            else {
                                // With no oldValue the first passing row is applied; otherwise
                                // rows whose value under the element's model name differs are
                                // skipped.
                                if (!oldValue.isEmpty()) {
                                    String compareValue = item.getStringValue(element.model.name, "");
                                    if (!compareValue.equals(oldValue))
                                        continue;
                                }
                                desk.context.showFilterResults(renderer, element, item, false);
                                return;
                            }
                        }
                    }
                }
            }
        }
        else if (sourceType == 3) {
            if (desk.projectState.syncEngine != null) {
                ValueTable context = renderer.getDataSource();
                // Processes come from the store entry under sourceId; each one's properties table
                // is the option value and is labelled by its fieldName entry.
                for (ProcessInstance process : desk.projectState.syncEngine.selectProcesses(desk.projectState.store.get(this.sourceId), true, this.filter.copy(), false, context, renderer.page.state.flags, desk.projectState.journal, false, null, "ComboBoxFromProc", false)) {
                    if (fillOptions) {
                        outValues.add(process.properties);
                        outLabels.add(process.properties.getStringValue(this.fieldName, ""));
                    }
                    else {
                        if (!oldValue.isEmpty()) {
                            String compareValue = process.properties.getStringValue(element.model.name,  "");
                            if (!compareValue.equals(oldValue))
                                continue;
                        }
                        desk.context.showFilterResults(renderer, element, process.properties, false);
                        return;
                    }
                }
            }
        }
        else if (sourceType == 4) {
            if (desk.projectState.syncEngine != null) {
                // Source 4 only collects options; in apply mode nothing is selected. Each list
                // item becomes a value table whose single entry uses the item as both key and
                // value.
                if (fillOptions) {
                    ArrayList<String> items = renderer.getListItems(this.fieldName);
                    for (String name : items) {
                        ValueTable val = new ValueTable();
                        val.entries.add(new ValueTable.ValueEntry(name, name));
                        outValues.add(val);
                        outLabels.add(name);
                    }
                }
            }
        }
        else {
            ArrayList<String> values = new ArrayList<String>();
            // Here source 0 reads options from the field fieldName, unlike fillValues, and source
            // 1 uses the stored values list; any other sourceType leaves the list empty.
            if (this.sourceType == 0) {
                String options = renderer.getString(this.fieldName);
                ArrayList<String> optionList = AppUtils.splitString(options, ";");
                values.addAll(optionList);
            }
            else if (this.sourceType == 1)
                values.addAll(this.values);
            // In apply mode, if no value matches oldValue the loop ends without applying anything.
            int i = 0;
            while (i < values.size()) {
                ValueTable valueRow = new ValueTable();
                valueRow.addEntry("COMBO_BOX_FIELD_NAME", values.get(i));
                if (fillOptions) {
                    outValues.add(valueRow);
                    String label = element.model.toDisplayValue(renderer, values.get(i));
                    outLabels.add(label);
                }
                else {
                    if (!oldValue.isEmpty()) {
                        String compareValue = values.get(i);
                        if (!compareValue.equals(oldValue)) {
                            // The loop advances by hand, so this skip must increment i itself or
                            // it would repeat the same item forever.
                            ++i;
                            continue;
                        }
                    }
                    desk.context.showFilterResults(renderer, element, valueRow, false);
                    return;
                }
                ++i;
            }
        }

    }

    public void load(String text) {
        // An empty text leaves all settings unchanged.
        if (text.isEmpty())
            return;
        TumlGson parser = new TumlGson();
        parser.parse(text);
        mode = parser.getInt("79");
        singleSelect = parser.getBool("9A");
        values = parser.getStringList("1E");
        // rules and filter are final, so their contents are loaded in place from keys BF and F0.
        rules.load(parser.take("BF"), -1);
        filter.load(parser.take("F0"), -1);
        sourceType = parser.getInt("03");
        fieldName = parser.take("88");
        sourceId = parser.getGuid("6A");
    }

    public String save() {
        TumlGson parser = new TumlGson();
        parser.addInt("79", mode);
        parser.addBool("9A", singleSelect);
        parser.addInt("03", sourceType);
        parser.addEntry("88", fieldName);
        parser.addUuid("6A", sourceId);
        parser.addStringList("1E", values);
        parser.addEntry("BF", rules.serialize());
        parser.addEntry("F0", filter.serialize());
        return parser.serialize();
    }
}
