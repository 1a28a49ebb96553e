/*
 * Holds one process: its info tag, steps, property table, assignments, task history, participants
 * and links, plus a start time. It is built either fresh, with a new id and SYS$ properties taken
 * from the process type, or from serialized text through load. serializeWith writes each part
 * under a short key; sync mode adds properties, participants, links and step data, and the other
 * mode writes a size summary instead. applyResult is the main write path: it sends a result
 * message to the executor or controller side of the step's assignment, records it in history,
 * writes status properties and refreshes startTime.
 */
package app.process2;

import app.actions.TagData;
import app.config.ValueTable;
import app.process.AppController;
import app.process.AppUtils;
import app.store3.NodeStore;
import app.store3.RecordList;
import app.sync2.SyncSession;
import datapacket.TumlGson;
import java.util.UUID;

public class ProcessInstance {

    public final TagData processInfo = new TagData();
    public final StepList steps = new StepList();
    public final ValueTable properties = new ValueTable();
    public final AssignmentList assignments = new AssignmentList();
    public final TaskList history = new TaskList();

    public final UuidList participants = new UuidList();
    public final ProcessList links = new ProcessList();
    /**
     * Stays 0 on mobile and desktop (see updateStartTime); getLastTimeText and hasTimeLeft fall
     * back to it when history is empty.
     */
    public long startTime = 0;
    public long lastSyncTime = 0;

    /**
     * Empty text makes a new process: startTime, a new UUID, and, when a type is given, its
     * typeId, its setup keys, its limit as sort position and its name. Non-empty text goes to
     * load, where needClearSerial selects parseUnsafe.
     */
    public ProcessInstance(String processText, boolean needClearSerial, NodeStore.Node processType, UUID companyToken) {
        if (processText.isEmpty()) {
            updateStartTime();
            processInfo.id = AppUtils.newUuid();
            if (processType != null) {
                processInfo.typeId = processType.id;
                properties.ensureKeysFromSetup(processType);
                properties.putValue("SYS$SortPosition", String.valueOf(processType.limit));
                properties.putValue("SYS$ProcessName", processType.name);
            }
            if (companyToken != null) {
                properties.putValue("SYS$CompanyToken", String.valueOf(companyToken));
            }
        } else {
            load(processText, needClearSerial);
        }
    }

    public static String formatTime(long time) {
        return AppUtils.formatDateTimeDefault(time);
    }

    /**
     * Writes three properties suffixed with the step name, the comment, the status code and the
     * current time, under executor or controller names; an empty step name writes nothing.
     */
    private void writeStatus(String stepName, String executorComment, String executorStatus, boolean isPrimaryExecutor, ValueTable setup, NodeStore.Node processType) {
        if (!stepName.isEmpty()) {
            if (isPrimaryExecutor) {
                properties.putAndNotify("Статус_Исполнителя_"+stepName, executorComment, processType, setup, false);
                properties.putAndNotify("Код_Статуса_Исполнителя_"+stepName, executorStatus, processType, setup, false);
                properties.putAndNotify("Время_Статуса_Исполнителя_"+stepName, formatTime(AppUtils.nowMillis()), processType, setup, false);
            } else {
                properties.putAndNotify("Статус_Контроллера_"+stepName, executorComment, processType, setup, false);
                properties.putAndNotify("Код_Статуса_Контроллера_"+stepName, executorStatus, processType, setup, false);
                properties.putAndNotify("Время_Статуса_Контроллера_"+stepName, formatTime(AppUtils.nowMillis()), processType, setup, false);
            }
        }
    }

    public void updateStep(SyncSession session, int stepId) {
        links.addEntry(session, processInfo, stepId);
    }

    /**
     * Properties are merged using the type's status when processTypes is given, otherwise replaced
     * outright. Steps and assignments use mergeFrom, which keeps the current contents when the
     * source's list is empty; lastSyncTime is not copied.
     */
    public void copyFrom(ProcessInstance process, NodeStore processTypes) {
        processInfo.copyFrom(process.processInfo);
        steps.mergeFrom(process.steps);
        if (processTypes != null) {
            properties.mergeFrom(process.properties, processTypes.getStatus(process.processInfo.typeId), true);
        } else {
            properties.replaceAll(process.properties);
        }
        assignments.mergeFrom(process.assignments);
        history.merge(process.history);
        participants.merge(process.participants);
        links.merge(process.links);
        startTime = process.startTime;
    }

    /**
     * Each source entry adds a link for its slot tied to this process's own info, not to the info
     * stored in the source list.
     */
    public void updateLinks(SyncSession session, ProcessList sourceLinks) {
        for (ProcessList.ProcessEntry entryToMerge : sourceLinks.entries) {
            updateStep(session, entryToMerge.slot);
        }
    }

    // снимает с назначений всех исполнителей, кроме указанного
    public boolean resetAssignments(UUID executorToRetain) {
        // The result is true if removeEntry reports a change or any slot is cleared; slots that
        // are null or equal to executorToRetain stay, and statuses are never touched.
        boolean changed = participants.removeEntry(executorToRetain);
        for (AssignmentList.Assignment assignment : assignments.assignments) {
            if (assignment.executor != null && !assignment.executor.equals(executorToRetain)) {
                assignment.executor = null;
                changed = true;
            }
            if (assignment.secondaryExecutor != null && !assignment.secondaryExecutor.equals(executorToRetain)) {
                assignment.secondaryExecutor = null;
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Returns null when no step has exactly this id.
     */
    public ItemList getStepData(int stepId) {
        StepList.Step step = steps.findStep(stepId);
        if (step != null) {
            return step.data;
        }
        return null;
    }

    public UUID getCompanyToken() {
        return properties.getGuidValue("SYS$CompanyToken");
    }
    public String getStartTimeText() {
        return ProcessInstance.formatTime(startTime);
    }

    /**
     * Takes the timestamp of the first history task, or startTime when history is empty.
     */
    public String getLastTimeText() {
        long lastTime = startTime;
        if (history.tasks.size() > 0) {
            lastTime = history.tasks.get(0).timestamp;
        }
        return ProcessInstance.formatTime(lastTime);
    }

    public int getFollowBusinessId() {
        return properties.getIntValue("SYS$FollowBusinessID");
    }

    public TagData getStepInfo(int stepId) {
        StepList.Step step = steps.findStep(stepId);
        if (step != null) {
            return step.info;
        }
        return null;
    }

    public String getProcessName() {
        return properties.getStringValue("SYS$ProcessName", "");
    }

    // "1" - исполнитель, "2" - контроллер, "3" - участник, "0" - нет роли
    public String getRole(UUID userId, int bizProcessId) {
        String roleId = "0";
        // Unlike findAssignment, this needs an exact step match with no step-0 wildcard, and
        // executor is checked before controller within an entry. Participants are checked only
        // after no assignment matched: a user who is executor of step 3 and also a participant
        // gets "1" for step 3 and "3" for step 4.
        for (AssignmentList.Assignment assignment : assignments.assignments) {
            if (assignment.stepId == bizProcessId) {
                if (assignment.executor != null && assignment.executor.equals(userId)) {
                    return "1";
                } else if (assignment.secondaryExecutor != null && assignment.secondaryExecutor.equals(userId)) {
                    return "2";
                }
            }
        }
        for (UuidList.UuidEntry participant : participants.entries) {
            if (participant.entryUuid.equals(userId)) {
                return "3";
            }
        }
        return roleId;
    }

    public int getSortPosition() {
        return properties.getIntValue("SYS$SortPosition");
    }

    public UUID getLastParticipant() {
        if (history.tasks.size() > 0) {
            // Reads the last history task, while getLastTimeText and hasTimeLeft read the first
            // one.
            return history.tasks.get(history.tasks.size() - 1).processUuid;
        }
        return null;
    }

    public boolean hasTimeLeft(long timeout) {
        // True when timeout is nonzero and the reference time plus timeout has already passed; the
        // reference is the first task's timestamp, else startTime. Example: start 1000, timeout
        // 500, now 1600 gives true; timeout 0, or no tasks with startTime 0, gives false.
        if (history.tasks.size() > 0 && timeout != 0) {
            return history.tasks.get(0).timestamp + timeout < AppUtils.nowMillis();
        } else if (startTime != 0 && timeout != 0) {
            return startTime + timeout < AppUtils.nowMillis();
        }
        return false;
    }

    public boolean hasRecentActivity(long timeout) {
        // True when the last task is older than timeout; timeout 0 gets no special case, and an
        // empty history gives false.
        if (history.tasks.size() > 0) {
            TaskList.TaskEntry task = history.tasks.get(history.tasks.size() - 1);
            return task.timestamp + timeout < AppUtils.nowMillis();
        }
        return false;
    }

    //МЕТОД СЕРИАЛИЗАЦИИ
    public String serialize(boolean sync) {
        // Serializes with the instance's own property table.
        return serializeWith(properties, sync);
    }

    /**
     * The context table stands in for the properties in the output. Steps are always written under
     * "1Z", with step data only in sync mode.
     */
    public String serializeWith(ValueTable context, boolean sync) {
        TumlGson result = new TumlGson();
        result.addEntry("01", processInfo.serialize());
        result.addEntry("1Z", steps.serialize(sync));
        result.addEntry("6H", assignments.serialize());
        result.addLong("DD", startTime);
        result.addEntry("F5", history.serialize());
        String textProperties = context.serialize();
        if (sync) {
            result.addEntry("27", textProperties);
            result.addEntry("16", participants.serialize());
            result.addEntry("19", links.serialize());
        } else {
            // The size summary totals the string lengths of the properties, the full step data,
            // participants, history, links and assignments, even though "1Z" above was written
            // without step data.
            int length = AppUtils.stringLength(textProperties);
            length += AppUtils.stringLength(steps.serialize(true));
            length += AppUtils.stringLength(participants.serialize());
            length += AppUtils.stringLength(history.serialize());
            length += AppUtils.stringLength(links.serialize());
            length += AppUtils.stringLength(assignments.serialize());
            result.addEntry("4S", AppUtils.formatSize(AppUtils.toLong(length)));
            // Passing -1 counts the data items of every step.
            result.addInt("A1", steps.countEntries(-1));
        }
        return result.serialize();
    }


    //МЕТОД ДЕСЕРИАЛИЗАЦИИ
    public void load(String data, boolean cleanup) {
        // Empty text leaves every field unchanged; otherwise cleanup chooses parseUnsafe over
        // parse.
        if (!data.isEmpty()) {
            TumlGson items = new TumlGson();
            if (cleanup) {
                items.parseUnsafe(data);
            } else {
                items.parse(data);
            }
            processInfo.parseFrom(items.take("01"));
            steps.load(items.take("1Z"));
            // When "1Z" yields no steps, top-level "11" and "F4" become step 0, which is kept only
            // if it has an info id or any data item.
            if (steps.steps.size() == 0) {
                StepList.Step patch = new StepList.Step(0);
                patch.info.parseFrom(items.take("11"));
                patch.data.load(items.take("F4"));
                if (patch.info.id != null || patch.data.items.size() != 0) {
                    steps.steps.add(patch);
                }
            }
            startTime = items.getLong("DD");
            participants.load(items.take("16"));
            history.load(items.take("F5"));
            properties.loadEntries(items.take("27"), false);

            assignments.load(items.take("6H"));
            links.load(items.take("19"));
            // Top-level fields fill SYS$ keys only when the property table lacks them. This must
            // follow loadEntries so that values from "27" take precedence.
            if (properties.indexOfKey("SYS$SortPosition") == -1) {
                properties.putValue("SYS$SortPosition", items.take("4F"));
            }
            if (properties.indexOfKey("SYS$ProcessName") == -1) {
                properties.putValue("SYS$ProcessName", items.take("02"));
            }
            if (properties.indexOfKey("SYS$CompanyToken") == -1) {
                properties.putValue("SYS$CompanyToken", items.take("A7"));
            }
            if (properties.indexOfKey("SYS$FollowBusinessID") == -1) {
                properties.putValue("SYS$FollowBusinessID", items.take("4L"));
            }

        }
    }

    // применяет результат шага к назначению и истории процесса
    public boolean applyResult(RecordList.Record message, UUID companyToken, int processId, SyncSession session, NodeStore.Node processType, ValueTable setup) {
        // Returns true when any status changed. With a company token, the step's assignment is
        // found or created and the message is applied to each side the token holds. Without one,
        // and only under isComOrProc, an existing assignment gets both sides set from the message.
        boolean queueChanged = false;
        if (message != null) {
            if (companyToken != null) {
				AssignmentList.Assignment assignment = assignments.findAssignment(processId);
                if (assignment == null) {
                    // assign adds a new entry because findAssignment found none, so the new entry
                    // is the last in the list; for processId 0 it keeps stepId 0 and becomes a
                    // wildcard.
                    assignments.assign(processId, false, companyToken);
					assignment = assignments.assignments.get(assignments.assignments.size() - 1);
                }
				String stepName = session.bundleA.getStepName(processId);
				boolean isNormal = session.bundleA.isActiveStep(processId);

                // One token can hold both slots, and each side is handled separately; a status is
                // set only when history.addTask returns true for it.
                if (assignment.executor != null && assignment.executor.equals(companyToken)) {
                    if (history.addTask(message.uuid, companyToken, isNormal, processId, false, processType.name)) {
                        assignment.status = message.type;
						writeStatus(stepName, message.text, String.valueOf(assignment.status), true, setup, processType);
                        queueChanged = true;
                    }
                }
                if (assignment.secondaryExecutor != null && assignment.secondaryExecutor.equals(companyToken)) {
                    if (history.addTask(message.uuid, companyToken, isNormal, processId, true, processType.name)) {
                        assignment.resultStatus = message.type;
						writeStatus(stepName, message.text, String.valueOf(assignment.resultStatus), false, setup, processType);
                        queueChanged = true;
                    }
                }
            } else if (AppController.isComOrProc()) {
                // This branch never creates an assignment; with no matching entry nothing changes.
                AssignmentList.Assignment assignment = assignments.findAssignment(processId);
                if (assignment != null) {
					String stepName = session.bundleA.getStepName(processId);
					boolean isNormal = session.bundleA.isActiveStep(processId);
					if (history.addTask(message.uuid, null, isNormal, processId, false, processType.name)) {
                        assignment.status = message.type;
						writeStatus(stepName, message.text, String.valueOf(assignment.status), true, setup, processType);
                        queueChanged = true;
                    }
					if (history.addTask(message.uuid, null, isNormal, processId, true, processType.name)) {
                        assignment.resultStatus = message.type;
						writeStatus(stepName, message.text, String.valueOf(assignment.resultStatus), false, setup, processType);
                        queueChanged = true;
                    }
                }
            }
            // Any accepted result refreshes startTime, which getLastTimeText and hasTimeLeft fall
            // back to.
            if (queueChanged == true) {
                updateStartTime();
            }
        } else {
            // A null message is only logged, and the method returns false.
            String error = session.clock.formatMessage("", ". Не найден способ завершения процесса '".concat(processType.name) + "' для бизнес-процесса "+String.valueOf(processId));
            AppController.log(error);
        }
        return queueChanged;
    }

    public void updateStartTime() {
        // On mobile and desktop this sets 0, so hasTimeLeft returns false there until history has
        // a task.
        startTime = AppController.isMobileOrDesk() ? 0 : AppUtils.nowMillis();
    }

    public void clearStep(int stepId) {
        StepList.Step step = steps.findStep(stepId);
        // Keeps the step and its data and drops only the info reference.
        if (step != null) {
            step.info = null;
        }
    }
}
