/*
 * Holds one table column: a title and an ordered list of cells addressed by row index, serialized
 * through TumlGson with the title under "88" and the cell values as a nested list under "40".
 */
package app.store4;

import app.process.AppController;
import datapacket.TumlGson;
import java.util.ArrayList;

public class Row {
    public final ArrayList<Cell> cells = new ArrayList<>();
    public String title = "";

    public Row(String gs) {
        super();
        load(gs);
    }

    /**
     * Pre-fills size empty cells so a new column lines up with rows already in the table.
     */
    public Row(String title, int size) {
        super();
        this.title = title;
        for (int r = 0; r < size; r++) addValue("");
    }

    public void addCell(Cell cell) {
        if (cell != null) this.cells.add(cell);
    }

    public void addValue(String value) {
        addCell(new Cell(value, false));
    }

    /**
     * The same Cell objects are added, so both rows share them and an edit through one shows in
     * the other.
     */
    public void copyFrom(Row src) {
        this.title = src.title;
        this.cells.clear();
        for (int i = 0; i < src.cells.size(); i++) this.addCell(src.cells.get(i));
    }

    public int size() {
        return cells.size();
    }


    public String valueAt(int r) {
        if (cells.size() > r) return cells.get(r).getText();
        return "";
    }


    public void load(String gs) {
        TumlGson gs1 = new TumlGson();
        gs1.parse(gs);

        this.title = gs1.take("88");
        // The parser is reused for the nested payload, so the title is taken first.
        gs1.parse(gs1.take("40")); // подмассив значений
        for (String value : gs1.values) this.addCell(new Cell(value, true));
    }

    public void removeAt(int index) {
        if (cells.size() > index) cells.remove(index);
    }

    /**
     * A null list means every cell; otherwise only listed indexes are written, and null cells are
     * logged and skipped.
     */
    public String serialize(ArrayList<Integer> rows) {// все или список ячеек[]
        TumlGson gs = new TumlGson();
        String result = "";
        for (int i = 0; i < cells.size(); i++) {
            if (rows == null || rows.contains(i)) {
                if (cells.get(i) == null) {
                    String msg = "null=" + i + " size=" + cells.size();
                    AppController.log(msg);
                    continue;
                }
                gs.addValue(cells.get(i).getText());
            }
        }
        result = gs.serialize();

        gs.addEntry("40", result);
        gs.addEntry("88", this.title);
        result = gs.serialize();

        return result;
    }

    /**
     * In proc mode the cell is written directly, relying on Table.validate having checked the
     * index; otherwise an index equal to size appends and a larger one changes nothing and returns
     * false.
     */
    public boolean setAt(int r, String value) {
        boolean changed = false;
        if (AppController.isProcMode()) {
            return cells.get(r).setTextIfChanged(value);
        } else {
            if (cells.size() > r) {
                changed = cells.get(r).setTextIfChanged(value);
            } else if (cells.size() == r) {
                addValue(value);
                changed = true;
            }
        }
        return changed;
    }
}
