package app.process2;

import app.process.AppUtils;
import datapacket.TumlGson;
import java.util.ArrayList;
import java.util.Objects;
import java.util.UUID;

/**
 * History of a process: one entry per step result recorded for an executor or controller,
 * oldest first.
 */
public class TaskList {

    public final ArrayList<TaskEntry> tasks = new ArrayList<TaskEntry>();

    /**
     * Appends a result unless the same message was already recorded for the same user, step and
     * role. Returns true when added.
     */
    public boolean addTask(UUID msgUuid, UUID token, boolean isNormal, int stepId, boolean isController, String typeName) {
        for (TaskEntry task : tasks) {
            if (task.matches(msgUuid, token, stepId, isController)) {
                return false;
            }
        }
        TaskEntry task = new TaskEntry();
        task.timestamp = AppUtils.nowMillis();
        task.processUuid = msgUuid;
        task.userId = token;
        task.isNormal = isNormal;
        task.stepId = stepId;
        task.isController = isController;
        task.typeName = typeName;
        tasks.add(task);
        return true;
    }

    /** Any result recorded for the user. */
    public boolean findStep(UUID userId) {
        for (TaskEntry task : tasks) {
            if (task.userId != null && task.userId.equals(userId)) {
                return true;
            }
        }
        return false;
    }

    /** A result recorded for the user on the step. */
    public boolean hasStepFor(int stepId, UUID userId) {
        for (TaskEntry task : tasks) {
            if (task.stepId == stepId && task.userId != null && task.userId.equals(userId)) {
                return true;
            }
        }
        return false;
    }

    /** Adds the source's entries that are not held yet, keeping the list ordered by time. */
    public void merge(TaskList source) {
        boolean added = false;
        for (TaskEntry other : source.tasks) {
            boolean found = false;
            for (TaskEntry task : tasks) {
                if (task.matches(other.processUuid, other.userId, other.stepId, other.isController)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                tasks.add(other);
                added = true;
            }
        }
        if (added) {
            tasks.sort((a, b) -> Long.compare(a.timestamp, b.timestamp));
        }
    }

    public void load(String data) {
        tasks.clear();
        if (!data.isEmpty()) {
            TumlGson list = new TumlGson();
            list.parse(data);
            for (int i = 0; i < list.values.size(); i++) {
                TaskEntry task = new TaskEntry();
                task.parse(list.values.get(i));
                tasks.add(task);
            }
        }
    }

    public String serialize() {
        TumlGson list = new TumlGson();
        for (TaskEntry task : tasks) {
            list.addValue(task.serialize());
        }
        return list.serialize();
    }

    public static class TaskEntry {
        public long timestamp = 0;          // время записи результата
        public UUID processUuid = null;     // запись (строка) шага, которой пришёл результат
        public UUID userId = null;          // исполнитель или контролер
        public boolean isNormal = false;    // шаг был активен
        public int stepId = 0;              // шаг бизнес-процесса
        public boolean isController = false;
        public String typeName = "";        // имя типа процесса

        boolean matches(UUID msgUuid, UUID token, int stepId, boolean isController) {
            return Objects.equals(processUuid, msgUuid) && Objects.equals(userId, token)
                    && this.stepId == stepId && this.isController == isController;
        }

        public void parse(String data) {
            TumlGson items = new TumlGson();
            items.parse(data);
            timestamp = items.getLong("DD");
            processUuid = items.getGuid("01");
            userId = items.getGuid("3P");
            isNormal = items.getBool("E5");
            stepId = items.getInt("6H");
            isController = items.getBool("9E");
            typeName = items.take("02");
        }

        public String serialize() {
            TumlGson items = new TumlGson();
            items.addLong("DD", timestamp);
            items.addUuid("01", processUuid);
            items.addUuid("3P", userId);
            items.addBool("E5", isNormal);
            items.addInt("6H", stepId);
            items.addBool("9E", isController);
            items.addEntry("02", typeName);
            return items.serialize();
        }
    }
}
