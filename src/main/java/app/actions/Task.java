/*
 * Describes one table-calculation job. Tag data, dimensions, attempt count, labels, flags and a
 * base table are set at construction, while the process, handler, value and flag tables are filled
 * in later. attachLinks sets the value and flag tables only when the current ones are missing or
 * empty, so tables that already hold entries are never replaced.
 */
package app.actions;

import java.util.ArrayList;

import app.config.FlagTable;
import app.config.ValueTable;
import app.grid.GridList;
import app.process2.ProcessInstance;
import app.store4.Table;

// Задание на расчет таблицы
public class Task {
    public TagData tagData = null;
    public int width = 0;
    public int height = 0;
    public int attempts = 0;
    /** Список доп. меток */
    public ArrayList<String> labels = null;
    /** Состояние задания */
    public int status = 0;
    /** Процесс, для которого создано задание */
    public ProcessInstance process = null;
    /** Обработчик */
    public ActionList handler = null;
    /** Таблица значений */
    public ValueTable valueTable = null;
    /** Таблица флагов */
    public FlagTable flagTable = null;
    /** Базовая таблица */
    public ValueTable baseTable = null;
    public Table table = null;
    public GridList.Entry entry = null;
    /** Флаги */
    public int flags = 0;

    /**
     * status starts at 0, and process, handler, valueTable, flagTable, table and entry all start
     * null.
     */
    public Task(TagData tagData, int width, int height, int attempts, ArrayList<String> labels, ValueTable baseTable, int flags) {
        this.tagData = tagData;
        this.width = width;
        this.height = height;
        this.attempts = attempts;
        this.labels = labels;
        status = 0;
        process = null;
        handler = null;
        valueTable = null;
        flagTable = null;
        this.baseTable = baseTable;
        table = null;
        entry = null;
        this.flags = flags;
    }

    /** Прикрепляет таблицы, если свои еще пусты. */
    public void attachLinks(ValueTable table, FlagTable flagTable) {
        // A non-null argument replaces a null value table or one with zero entries; a table that
        // has at least one entry is kept. The flag table follows the same rule with its items.
        if ((table != null) && ((valueTable == null) || (valueTable.entries.size() == 0)))
            valueTable = table;
        if ((flagTable != null) && ((this.flagTable == null) || (this.flagTable.items.size() == 0)))
            this.flagTable = flagTable;
    }

    /** назначает обработчика */
    public void setHandler(ActionList handler) {
        // Replaces any earlier handler without checks; null is accepted.
        this.handler = handler;
    }

}
