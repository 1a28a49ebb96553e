/*
 * Turns the rows of a Table into one nested, JSON-like text and stores it as a new record in a
 * RecordList. buildFrom maps the item's labels to columns, and each column's specs point at table
 * columns through the action's onStart rule names. It then makes one child node per table row,
 * holding that row's rendered column texts. splitGroups nests rows that share a column value under
 * one node, level by level, and render turns the tree into brackets and braces.
 */
package app.store4;

import app.actions.ActionList;
import java.util.ArrayList;

public class GroupNode {
    private static class ColumnSet{
        private final ArrayList<Column> columns = new ArrayList<>();
        private int indexOfName(String name) {
            for (int i = 0; i < columns.size(); i++)
                if (columns.get(i).name.equals(name)) return i;
            return -1;
        }
    }

            private static class
            Column {
                private final String name;
                private final ArrayList<ColumnSpec> entries = new ArrayList<>();

                private Column(String name) {
                    this.name = name;
                }

                /**
                 * Joins every spec for row r as "label": value pairs separated by commas; an empty
                 * cell falls back to the spec's value, and a wrapped value gets the prefix on both
                 * sides, e.g. label qty, empty cell, value 0 gives "qty": 0.
                 */
                private String valuesAt(Table table, int r) {
                    String result = "";
                    boolean multi = false;
                    for (ColumnSpec spec : entries) {
                        if (multi) result += ",";
                        String val = table.cellValue(spec.uuid, r);
                        if (val.isEmpty()) val = spec.value;
                        if (spec.wrapped) val = spec.prefix + val + spec.prefix;
                        result += "\"" + spec.label + "\": " + val;
                        multi = true;
                    }
                    return result;
                }
            }

    private static class ColumnSpec {
        private final String uuid;
        private final String label;
        private final String value;
        private final String prefix;
        private final boolean wrapped;

        private ColumnSpec(String uuid, String label, String value, String prefix, boolean wrapped) {
            this.uuid = uuid;
            this.label = label;
            this.value = value;
            this.prefix = prefix;
            this.wrapped = wrapped;
        }
    }
    /**
     * Column name under which this node's children are rendered; the root keeps it empty, so its
     * children render as a bare array.
     */
    private String prefix = "";
    private final ArrayList<GroupNode> children = new ArrayList<>();
    private final ArrayList<String> values = new ArrayList<>(); // параллельно columns

    /**
     * Groups children by their value at column index: each child absorbs later siblings with an
     * equal value, blanking it in them. Example: rows [A,x], [A,y], [B,z] at index 0 become A with
     * children [,x] and [,y], while [B,z] stays flat because no sibling follows it.
     */
    private void splitGroups(ColumnSet table, int index) {
        for (int i = 0; i < children.size(); i++) {
            final GroupNode parent = children.get(i);
            parent.prefix = table.columns.get(index + 1).name;
            for (int j = i + 1; j < children.size(); ) {
                // On the first comparison the parent's own row is pushed down as its first child
                // with the grouping value blanked, and the parent keeps only that value.
                if (parent.children.size() == 0) {
                    GroupNode copy = new GroupNode();
                    for (int k = 0; k < parent.values.size(); k++) copy.values.add(parent.values.get(k));
                    copy.values.set(index, "");
                    parent.children.add(copy);

                    for (int k = 0; k < parent.values.size(); k++)
                        if (k != index) parent.values.set(k, "");
                }

                final GroupNode other = children.get(j);
                if (parent.values.get(index).equals(other.values.get(index))) {
                    other.values.set(index, "");
                    parent.children.add(other);
                    children.remove(j);
                } else {
                    j++;
                }
            }
            // Recurses one column deeper while at least two columns follow index.
            if (parent.values.size() > index + 2) parent.splitGroups(table, index + 1);
        }
    }

    /**
     * Concatenates non-empty values without separators, then the children list; ready wraps the
     * result in braces, which every child gets but the top call from buildFrom does not.
     */
    private String render(boolean ready) {
        String gs = "";

        for (String val : values) if (!val.isEmpty()) gs += val;
        if (children.size() > 0) {
            if (prefix.isEmpty()) {
                gs += "[";
            } else {
                gs += ", " + "\"" + prefix + "\"" + ": [";
            }
            boolean multi = false;
            for (GroupNode child : children) {
                if (multi) gs += ",";
                gs += child.render(true);
                multi = true;
            }
            gs += "]";
        }
        if (ready) gs = "{" + gs + "}";

        return gs;
    }

    public boolean buildFrom(Table table, ItemList.ItemEntry item, ActionList.Action action, RecordList records) {
        ColumnSet set = new ColumnSet();

        for (LabelList.LabelItem label : item.info.labels) {
            if (set.indexOfName(label.address) == -1) {
                Column column = new Column(label.address);
                set.columns.add(column);
            }
        }

        for (Column column : set.columns) {
            for (LabelList.LabelItem  label : item.info.labels) {
                if (column.name.equals(label.address)) {
                    int index = action.onStart.indexOfName(label.code);
                    if (index != -1) {
                        ColumnSpec spec = new ColumnSpec(action.onStart.rules.get(index).name, label.title, label.memo, label.tag, label.flagged);
                        column.entries.add(spec);
                    }
                }
            }

        }

        int rowCount = table.rowCount();
        for (int r = 0; r < rowCount; r++) {
            GroupNode node = new GroupNode();
            for (Column column : set.columns) {
                String value = column.valuesAt(table, r);
                node.values.add(value);
            }

            this.children.add(node);
        }

        // splitGroups reads the column after the grouping one, so a single column is left unsplit.
        if (set.columns.size() > 1){
            splitGroups(set, 0);
        }

        String gs = render(false);
// With no table rows the text is empty and nothing is stored; the empty key makes addByKey append
// a new record each time.
if (gs.isEmpty()) return false;
records.addByKey(gs,"");
        return true;
    }


}
