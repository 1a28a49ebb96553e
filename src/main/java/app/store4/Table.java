/*
 * Stores a table column by column: each Row is a titled column, and row r is cell r of every
 * column. A parallel list of revisions gives each row an id from the owner's counter and a
 * timestamp. Rows are added by addRecords or applyRecords, edited by applyChanges and read through
 * snapshot, cellValue and findMatching. In proc mode with an owner, new rows get revisions, and
 * load pads short columns and missing revisions so that validate's rule of equal lengths holds.
 */
package app.store4;

import app.actions.ActionList;
import app.config.FlagTable;
import app.config.RuleSet;
import app.config.ValueTable;
import app.process.AppController;
import app.process.AppUtils;
import app.store.EmployeeList;
import datapacket.TumlGson;
import java.util.ArrayList;

public class Table {
    /**
     * rowCount reads only the first column's length, so all columns are kept the same length.
     */
    public ArrayList<Row> columns = new ArrayList<>();

    /**
     * The revision at position r belongs to row r; removeRow drops both together.
     */
    public ArrayList<Revision> changes = new ArrayList<>();

   /**
    * May be null; then no revisions are generated and padding in load is skipped.
    */
   private final TableKey owner;

    public Table(TableKey owner){
        this.owner = owner;
    }
    private void addRevision(Revision rev){
        changes.add(rev);
    }
    /**
     * Only in proc mode with an owner; each revision gets the next counter value and the same
     * timestamp.
     */
    private void addRevisions(int count) {
        if (AppController.isProcMode()
                && owner != null) {
            long now = AppUtils.nowMillis();
            for (int i = 0; i < count; i++)
                addRevision(new Revision(owner.nextCounter(), now, "-"));
        }
    }
    /**
     * Pads every column with blanks up to the longest one and logs each padded column. It then
     * appends revisions until their count reaches that length, and never removes any. Example:
     * columns of 3 and 5 cells with 4 revisions get 2 blanks in the first column and 1 new
     * revision.
     */
    private void fixColumnLengths() {
        if (AppController.isProcMode()
                && owner != null) {
            // Считаем максимальное количество записей
            int maxSize = 0;
            for (int i = 0; i < columns.size(); i++)
                if (maxSize < columns.get(i).size()) {
                    maxSize = columns.get(i).size();
                }

            // Добавляем пустые ячейки в короткие колонки
            boolean isError = false;
            for (int i = 0; i < columns.size(); i++) {
                int gap = maxSize - columns.get(i).size();
                for (int k = 0; k < gap; k++) {
                    columns.get(i).addValue("");
                    isError = true;
                }
                if (isError) {
                    String msg = "У таблицы " + owner.uuid
                            + " в колонке " + columns.get(i).title
                            + " добавили " + gap
                            + " записей! (значит она была неправильной)";
                    AppController.log(msg);
                    isError = false;
                }
            }
            long dateTime = AppUtils.nowMillis();

            // Добавляем ревизии если не хватает
            int cls = maxSize - changes.size();
            for (int i = 0; i < cls; i++) {
                addRevision(new Revision(owner.nextCounter(), dateTime, "-"));
                isError = true;
            }
            if (isError) {
                String msg = "У таблицы " + owner.uuid
                        + " были добавлены системные колонки!";
                AppController.log(msg);
            }

        }
    }
    /**
     * Stamps the current time on the row's revision; outside proc mode only when that revision
     * exists, in proc mode relying on validate having passed.
     */
    private void touch(int row){
        if (AppController.isProcMode()
                || changes.size() > row)
            changes.get(row).time = AppUtils.nowMillis();
    }
    /**
     * Checks only in proc mode. Every column must have as many cells as there are revisions, and
     * index must be from 0 to rowCount - 1. Outside proc mode this always passes.
     */
    private boolean validate(int index){
        if (AppController.isProcMode()) {
            int rowCount = changes.size();

            for (int i = 0; i < columns.size(); i++)
                if (columns.get(i).size() != rowCount) {
                    String msg = owner != null
                            ? "Error! В таблице (" + owner.uuid + ") не совпадает кол-во записей в колонках!"
                            : "Error! В таблице не совпадает кол-во записей в колонках!";
                    AppController.log(msg);
                    return false;
                }

            if (index < 0
                    || index >= rowCount) {
                String msg = owner != null
                        ? "Error! В таблице (" + owner.uuid + ") записей=" + rowCount + ", а обращение к индексу=" + index
                        : "Error! В таблице записей=" + rowCount + ", а обращение к индексу=" + index;
                AppController.log(msg);
                return false;
            }
        }
        return true;
    }
    // == методы редактирования ==
    public void addColumn(Row act){
        this.columns.add(act);
    }
    /**
     * Appends one row: each rule resolves its value from act and writes it to the column named
     * after the rule, creating that column pre-filled with blanks for existing rows; a revision is
     * added when any rule ran.
     */
    public boolean addRecords(ValueTable act, RuleSet rules) {
        int rowCount =rowCount();
        boolean result = false;
        for (int i = 0; i < rules.rules.size(); i++) {
            String value = rules.rules.get(i).resolveDisplay(act, "AddRecord", false);
            int column = columnIndex( rules.rules.get(i).name);
            if (column == -1){
                Row row = new Row (rules.rules.get(i).name, rowCount);

               addColumn(row);
                column = columns.size() - 1;
            }
            columns.get(column).addValue(value);
            result = true;
        }
        if (result) addRevisions(1);
        // Columns no rule touched get a blank, e.g. with 2 rows and columns a and b, a rule for a
        // only leaves both at 3 cells.
        for (int i = 0; i < columns.size(); ++i)
            if (columns.get(i).size() != rowCount +1) columns.get(i).addValue(""); // исправлеине рядка
        return result;
    }
    /**
     * Same row append as addRecords, but values come straight from act's entries and no revision
     * is added.
     */
    public void applyRecords(ValueTable act) {
        int rowCount =rowCount();
        for (int i = 0; i < act.entries.size(); i++) {
            String value = act.entries.get(i).value;
            int column = columnIndex( act.entries.get(i).key);
            if (column == -1){
                Row row = new Row (act.entries.get(i).key, rowCount);

                columns.add(row);
                column = columns.size() - 1;
            }
            columns.get(column).addValue(value);
        }
        for (int i = 0; i < columns.size(); ++i)
            if (columns.get(i).size() != rowCount +1) columns.get(i).addValue(""); // исправлеине рядка
    }

    /**
     * Columns are new Row objects sharing the source's Cell objects; revisions are copied as new
     * objects.
     */
    public void copyFrom(Table src){
        this.clear();
        for (Row row: src.columns) {
            Row column = new Row("", 0);
            column.copyFrom(row);
            this.addColumn(column);
        }
        for (Revision rev: src.changes) this.addRevision(new Revision(rev.rowId, rev.time, rev.note));
    }

    public void clear(){
        this.columns.clear();
                this.changes.clear();
    }

    /**
     * First row whose cell in the named column equals value exactly; -1 when the column is missing
     * or nothing matches.
     */
    public int indexOfCell(String name, String value) {
        int h = -1;
        int column = columnIndex(name);
        if (column != -1){
            Row col = columns.get(column);
            int size = col.size();
            for (int r = 0; r < size; r++)
                if (col.cells.get(r).text.equals(value)) return r;
        }
        return h;
    }

    public int rowCount() {
        if (columns.size() > 0 ) return columns.get(0).size();
        return 0;
    }

    /**
     * Builds a column-title to value map for one row; an index at or past rowCount returns null.
     */
    public ValueTable snapshot(int index){
        if (rowCount() > index) {
            ValueTable row = new ValueTable();

            for (int i = 0; i < columns.size(); i++)
                row.addEntry(columns.get(i).title, columns.get(i).valueAt(index));
            return row;
        } else return null;
    }

    /**
     * Tests each row's snapshot against the action's onFinish associations and collects matching
     * indexes in order; a mandatory action stops at the first match, so the list holds at most one
     * index.
     */
    public ArrayList<Integer> findMatching(ActionList.Action action, ValueTable item, FlagTable item_f, EmployeeList.Employee team){
        ArrayList<Integer> result = new ArrayList<>();

        int index;
        int count = rowCount();

        for (index = 0; index < count; index++) {
            ValueTable snap = snapshot(index);
                boolean ok = action. onFinish.checkAssociations(item, item_f, snap, null, team, "", action.caption + "_GetRecord", true);
            if (ok) {
                result.add(index);
                if (action.mandatory) break;
            }
        }
        return result;
    }

    /**
     * Returns an empty string for an unknown column or a row past its end; GroupNode treats that
     * as missing and uses its fallback.
     */
    public String cellValue(String title, int row) {
        String result = "";
        int index = columnIndex(title);
        if (index != -1) result = columns.get(index).valueAt(row);
        return result;
    }

    public int columnIndex(String title){
        int result = -1;
        for (int c = 0; c < columns.size(); c++) {
            if (columns.get(c).title.equals(title)) return c;
        }
        return result;
    }

    /**
     * Maps a revision's row id to its position, -1 when absent.
     */
    public int revisionIndex(int rowId){
        for (int i = 0; i < changes.size(); i++)
            if ( rowId == changes.get(i).rowId)
                return i;

        return -1;
    }

    public void load(String gs){
        clear();
        if (!gs.isEmpty()) {
            TumlGson gs1 = new TumlGson();
            gs1.parse(gs);

            String columns = gs1.take("40");

            String revisions = gs1.take("60");
            // Without a "60" section, revisions come from parallel id and time lists under "01"
            // and "DD", used only when both have the same non-zero length.
            if (revisions.isEmpty()) {
                ArrayList<Long> times = gs1.getLongList("DD");
                ArrayList<Integer> indexes = gs1.getIntList("01");
                if (indexes.size() == times.size() && indexes.size() != 0) {
                    for (int i = 0; i < indexes.size(); i++)
                        addRevision(new Revision(indexes.get(i), times.get(i), "-"));
                }
            } else {
                gs1.parse(revisions); // подмассив значений
                for (String value : gs1.values) addRevision(new Revision(value));
            }

            gs1.parse(columns); // подмассив значений
            for (String value : gs1.values) {
                addColumn(new Row(value));
            }
            // Runs after columns and revisions are in place so it can pad either up to the longest
            // column.
            fixColumnLengths();
        }
    }

    /**
     * One per row: rowId from the owner's counter, the time it was added or last changed, and a
     * note.
     */
    private static class Revision {
        public int rowId;
        public long time;
        public String note;

        public Revision(int rowId, long time, String note) {
            this.rowId = rowId;
            this.time = time;
            this.note = note;
        }

        /**
         * An empty string leaves rowId 0, time 0 and note "-".
         */
        public Revision(String gs) {
            super();

            rowId = 0;
            time = 0;
            note = "-";
            parse(gs);
        }

        public void parse(String gs) {
            if (!gs.isEmpty()){
                TumlGson gs1 = new TumlGson();
                gs1.parse(gs);
                rowId = gs1.getInt("01");
                note = gs1.take("3R");
                time = gs1.getLong("DD");
            }
        }
        public String serialize(boolean traceTime) {
            TumlGson gs = new TumlGson();
            gs.addInt("01", rowId);
            gs.addEntry("3R", note);
            if (traceTime) gs.addLong("DD", this.time);
            return gs.serialize();
        }
    }
    /**
     * Removes the row from every column and its revision; any part whose list is too short for
     * index is left alone.
     */
    public void removeRow(int index) {
        for (int c = 0; c < columns.size(); ++c) {
            columns.get(c).removeAt(index);
        }

        if (changes.size() > index) changes.remove(index);
    }

    /**
     * Columns go under "40" and revisions, with their times, under "60", matching what load reads.
     */
    public String serialize() {
        TumlGson gs = new TumlGson();
        TumlGson gs1 = new TumlGson();
        String value = "";
        for (int r = 0; r < columns.size(); ++r) {
            value = columns.get(r).serialize(null);
            gs1.addValue(value);
        }
        String result = gs1.serialize();
        gs.addEntry("40", result); // полная таблица
        for (int r = 0; r < changes.size(); ++r) {
            value = changes.get(r).serialize(true);
            gs1.addValue(value);
        }
        result = gs1.serialize();
        gs.addEntry("60", result);
        result = gs.serialize();

        return result;
    }


    //=== ПРИЕМ ИЗМЕНЕНИЙ ===
    public ValueTable applyChanges(int rowIndex, ValueTable changes) {
        // Returns only entries whose value really changed. In proc mode the row index and column
        // lengths are validated first. An unknown key adds a blank-filled column whose cell the
        // value then replaces. Example: setting status to done on a row already holding done adds
        // nothing and leaves the revision time unchanged.
        ValueTable results = new ValueTable();

        if (validate(rowIndex)) {
            if (changes != null) {
                boolean usefullChanges = false;
                for (int i = 0; i < changes.entries.size(); ++i) {
                    int column = columnIndex(changes.entries.get(i).key);
                    if (column == -1) {
                        Row col = new Row(changes.entries.get(i).key, rowCount());
                        columns.add(col);
                        column = columns.size() - 1;
                    }
                    if (columns.get(column).setAt(rowIndex, changes.entries.get(i).value)) {
                        results.addEntry(changes.entries.get(i).key, changes.entries.get(i).value);
                        usefullChanges = true;
                    }
                }
                if (usefullChanges) touch(rowIndex);
            }
        }
        return results;
    }
}
