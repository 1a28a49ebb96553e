package app.grid;

/** Список ячеек сетки расчётной таблицы; Entry - ячейка, к которой привязано задание (Task.entry) */
public class GridList {

    /** Ячейка сетки */
    public static class Entry {
    }
}
