package app.process2;

import app.actions.TagData;
import java.util.ArrayList;
import java.util.UUID;

/**
 * The processes of one group (a TagData extId), in one list per process type.
 */
public class ProcessGroup {

    public UUID groupId = null;
    public final ArrayList<ProcessTypeList> types = new ArrayList<ProcessTypeList>();

    public int indexOfType(UUID typeId) {
        for (int i = 0; i < types.size(); i++) {
            if (types.get(i).typeId.equals(typeId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Searches downward from i to 0, then upward from i to the end, like
     * ProcessManager.indexOfGroupFrom; an i past the end is clamped to the last index.
     */
    public int indexOfTypeFrom(int i, UUID typeId) {
        if (i >= types.size()) i = types.size() - 1;
        for (int j = i; j >= 0; j--) {
            if (types.get(j).typeId.equals(typeId)) return j;
        }
        for (int j = Math.max(i, 0); j < types.size(); j++) {
            if (types.get(j).typeId.equals(typeId)) return j;
        }
        return -1;
    }

    /**
     * The processes of one type within a group.
     */
    public static class ProcessTypeList {

        public UUID typeId = null;
        public final ArrayList<ProcessInstance> processes = new ArrayList<ProcessInstance>();

        /** Position of the process with the tag's id, -1 when absent or the id is null. */
        public int indexOfProcess(TagData tag) {
            if (tag.id == null) return -1;
            for (int i = 0; i < processes.size(); i++) {
                if (tag.id.equals(processes.get(i).processInfo.id)) return i;
            }
            return -1;
        }

        /** Like indexOfProcess, but searches downward from i first, then upward. */
        public int indexOfProcessFrom(int i, UUID id) {
            if (id == null) return -1;
            if (i >= processes.size()) i = processes.size() - 1;
            for (int j = i; j >= 0; j--) {
                if (id.equals(processes.get(j).processInfo.id)) return j;
            }
            for (int j = Math.max(i, 0); j < processes.size(); j++) {
                if (id.equals(processes.get(j).processInfo.id)) return j;
            }
            return -1;
        }

        /**
         * First process whose property field equals value. Closed (hidden) processes count only
         * when isDesk is set, as in ProcessManager.selectProcesses.
         */
        public ProcessInstance findByValue(String field, String value, boolean isDesk) {
            for (ProcessInstance process : processes) {
                if (isDesk || !process.assignments.isComplete()) {
                    if (process.properties.getStringValue(field, "").equals(value)) {
                        return process;
                    }
                }
            }
            return null;
        }

        public void removeAt(int index) {
            processes.remove(index);
        }
    }
}
