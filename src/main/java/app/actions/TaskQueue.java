package app.actions;

import java.util.ArrayList;

import app.config.ValueTable;
import app.process2.ProcessInstance;

public class TaskQueue {
    public ArrayList<Task> tasks = new ArrayList<>(); // Очередь заданий


    // Добавляет задание в очередь
    private void enqueue(Task task) {
        tasks.add(task);
    }

    public void addData(TagData tagData, int width, int height, int attempts, ArrayList<String> labels,
                        int flags, ValueTable table) {
        // The given table goes into valueTable, while baseTable stays null for tasks added this
        // way.
        Task task = new Task(tagData, width, height, attempts, labels, null, flags);
        task.valueTable = table;
        enqueue(task);
    }

    /**
     * Добавляет задание для процесса
     *
     * @param process
     *        Процесс, для которого создается задание
     * @param table
     *        Базовая таблица задания
     */
    public void addLink(ProcessInstance process, int limit, int height, int flag, ArrayList<String> labels,
                        ValueTable table) {
        // The process's processInfo becomes the tag data, limit becomes the width, and attempts is
        // always 4 for tasks added here.
        Task task = new Task(process.processInfo, limit, height, 4, labels, table, flag);
        task.process = process;
        enqueue(task);
    }
}
