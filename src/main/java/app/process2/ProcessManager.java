/*
 * Keeps process instances in memory as a list of groups keyed by an external id, each holding
 * per-type lists of processes, and mirrors them to one file per process in per-type directories
 * under the store path. Lookups go through locate, which checks the group, type and process
 * indices cached in a TagData against ids, searches again when they are stale, and can read the
 * process file first. findProcess, removeProcess and insertProcess all build on locate. Loading
 * through loadAllFromFile ends with markLoaded, and many lookups first call waitForLoad, which
 * blocks until then. saveAll starts background saving, and cleanupExpired unloads idle shared
 * types and moves finished processes to the archive store.
 */
package app.process2;

import app.actions.ActionList;
import app.actions.Record;
import app.actions.TagData;
import app.config.FlagTable;
import app.config.RuleSet;
import app.config.ValueTable;
import app.desk.SaveState;
import app.process.AppController;
import app.process.AppUtils;
import app.process.RuleEngine;
import app.process.ServiceWatchdog;
import app.store.EmployeeList;
import app.store.MessageQueue;
import app.store2.Account;
import app.store3.NodeStore;
import app.sync2.Callback;
import app.sync2.ChangeFlags;
import app.sync2.Context2;
import app.sync2.SessionList;
import datapacket.TumlGson;
import progress.tracking.ActivityCounters;
import progress.tracking.UnsavedState;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.UUID;

public class ProcessManager {

    /**
     * Holds the path and the three archive stores. Its backupEnabled flag serves as the "load
     * finished" signal for waitForLoad, and historyEnabled is raised while saveAllAsync runs.
     */
    public ProcessStorage store = null;
    /**
     * Starts at -1. The only write shown is 18, set when insertProcess merges into an already
     * present process.
     */
    public int status = -1;

    /**
     * The message saveAll receives, kept so saveAllAsync can use it as the prefix of its start and
     * finish log lines.
     */
    private String execPath = "";
    /**
     * The start time passed to saveAll; saveAllAsync subtracts it from the current time to log the
     * save duration.
     */
    private long saveStartTime = 0;
    /**
     * Counters from saveAll, incremented and decremented around the background save when present.
     */
    private ActivityCounters saveTask = null;
    private final Account context;
    private final NodeStore descriptor;
    /**
     * Index 0 is always the group added by addEmptyGroup, which indexOfGroup returns for a null
     * group id. trim never removes it and clearAll recreates it. Groups from index 1 on are
     * created by insertProcess, one per external id.
     */
    private final ArrayList<ProcessGroup> groups;

    public ProcessManager(Account account, NodeStore nodeStore, String itemsExecPath, boolean isConfig) {
        this.context = account;
        this.descriptor = nodeStore;
        this.groups = new ArrayList<>();
        // Group 0 must exist before any lookup, because indexOfGroup, indexOfGroupFrom and
        // findLastProcess read from it without checking the size.
        this.addEmptyGroup();
        this.store = new ProcessStorage(itemsExecPath, isConfig, account);
    }

    private void addEmptyGroup() {
        ProcessGroup procGroup = new ProcessGroup();
        this.groups.add(procGroup);
    }

    /**
     * Counts the UUID-named files in one type directory under the store path. needsReload compares
     * this count with the number of processes of that type held in memory.
     */
    private int countFilesIn(String directory) {
        String targetDir = this.store.itemsExecPath.concat("/").concat(directory);
        return AppUtils.countUuidFiles(targetDir, true);
    }

    /**
     * A null id maps straight to group 0. Any other id is searched from index 1 upward, so group 0
     * is never matched by id. Returns -1 when absent.
     */
    private int indexOfGroup(UUID groupId) {
        if (groupId == null) {
            return 0;
        } else {
            int i = 1;
            while (true) {
                if (i >= this.groups.size()) return -1;
                if (this.groups.get(i).groupId.equals(groupId)) return i;
                i++;
            }
        }
    }

    /**
     * Searches around a stale cached position. The index is first clamped to the last group, then
     * scanned downward to 1 and afterwards upward from at least 1. Example: with 5 groups and a
     * cached index of 7, it checks 4, 3, 2, 1 and then 4 again before returning -1. With only
     * group 0, nothing is scanned and the result is -1.
     */
    private int indexOfGroupFrom(int i, UUID groupId) {
        if (i >= this.groups.size()) i = this.groups.size() - 1;
        int j = i;
        while (j > 0) {
            if (this.groups.get(j).groupId.equals(groupId)) return j;
            j--;
        }
        if (i == 0) i = 1;
        if (i < this.groups.size()) {
            while (i < this.groups.size()) {
                if (this.groups.get(i).groupId.equals(groupId)) return i;
                i++;
            }
        }
        return -1;
    }

    /**
     * Sums the processes of node.id across every group and asks for a reload when that sum is 0 or
     * differs from the file count. Example: 3 in memory and 4 files gives true. 0 in memory always
     * gives true, even with no files.
     */
    private boolean needsReload(NodeStore.Node node) {
        int entryCount = 0;
        // Подсчитываем количество записей в группах
        for (int i = 0; i < groups.size(); i++) {
            for (int j = 0; j < groups.get(i).types.size(); j++) {
                if (groups.get(i).types.get(j).typeId.equals(node.id)) {
                    entryCount += groups.get(i).types.get(j).processes.size();
                }
            }
        }
        // Если count == 0 или количество записей не совпадает, то требуется перезагрузка
        if (entryCount == 0 || entryCount != countFilesIn(String.valueOf(node.id))) {
            return true;
        }
        return false; // Если все записи загружены, перезагрузка не нужна
    }

    /**
     * TagData caches a position: groupIndex, typeIndex and processIndex, with -1 meaning unknown.
     * Each cached index is checked against the id it should point at and searched again when stale,
     * because removals and sorting shift positions. Returns true only when loadAfterFound is set and the process is found. With
     * loadAfterFound false, only the group and type indices are filled and processIndex is reset
     * to -1.
     */
    private boolean locate(TagData tag, boolean loadAfterFound, boolean tryLoadFirst) {
        // Если процесс не был полностью загружен в память то нужно загрузить его
        if (loadAfterFound) waitForLoad();
        // Проверяем есть ли указатель на расположение группы в groups
        // Если указатель не задан, то ищем везде
        if (tag.groupIndex != -1) {
            // Если группа не заполнена ищем в ней явно указанную запись
            if (tag.extId == null) {
                // A tag without an external id always belongs to group 0, so the cached index is
                // replaced instead of being checked.
                tag.groupIndex = 0;
            } else {
                // Проверяем не перемещена ли группа
                if ((this.groups.size() <= tag.groupIndex) || !tag.extId.equals(this.groups.get(tag.groupIndex).groupId)) {
                    // A group index past the end, or one pointing at another group id, is stale,
                    // and the group is searched again near the old position.
                    tag.groupIndex = indexOfGroupFrom(tag.groupIndex, tag.extId);
                }
            }
        } else {
            // Ищем все начиная с начала
            tag.groupIndex = indexOfGroup(tag.extId);
        }
        if (tag.groupIndex != -1) {
            // Проверяем массив типов (таблиц) в группе
            if (tag.typeIndex != -1) {
                // Проверяем не смещена ли позиция таблицы
                if ((this.groups.get(tag.groupIndex).types.size() <= tag.typeIndex) || !tag.typeId.equals(this.groups.get(tag.groupIndex).types.get(tag.typeIndex).typeId)) {
                    // The type cache is checked the same way as the group cache: an index out of
                    // range or pointing at another type id triggers a search near the old
                    // position.
                    tag.typeIndex = this.groups.get(tag.groupIndex).indexOfTypeFrom(tag.typeIndex, tag.typeId);
                }
            } else {
                tag.typeIndex = this.groups.get(tag.groupIndex).indexOfType(tag.typeId);
            }
            if (tag.typeIndex != -1 && loadAfterFound) {
                // Нужно искать в массиве
                if (tag.processIndex != -1) {
                    // Проверяем не смещен ли указатель на процесс
                    if ((this.groups.get(tag.groupIndex).types.get(tag.typeIndex).processes.size() <= tag.processIndex) ||
                            !tag.id.equals(this.groups.get(tag.groupIndex).types.get(tag.typeIndex).processes.get(tag.processIndex).processInfo.id)) {
                        tag.processIndex = this.groups.get(tag.groupIndex).types.get(tag.typeIndex).indexOfProcessFrom(tag.processIndex, tag.id);
                    }
                } else {
                    // indexOfProcess receives the whole tag, not just its id.
                    tag.processIndex = this.groups.get(tag.groupIndex).types.get(tag.typeIndex).indexOfProcess(tag);
                }
                if (tag.processIndex != -1) {
                    return true;
                }
            } else {
                // Reached when the type was not found or no process search was requested.
                // processIndex is cleared so no stale position survives in the tag.
                tag.processIndex = -1;
            }
        } else {
            // No group, so both lower indices become unknown.
            tag.processIndex = -1;
            tag.typeIndex = -1;
        }
        // Если не было найдено в указанном диапазоне то ищем заново
        if (tag.id != null && loadAfterFound) {
            // Fallback scan over every group, ignoring extId. A process found under another group
            // has all three cached indices rewritten to its actual place.
            for (int i = 0; i < this.groups.size(); i++) {
                int typeIndex = this.groups.get(i).indexOfType(tag.typeId);
                if (typeIndex != -1) {
                    int processIndex = this.groups.get(i).types.get(typeIndex).indexOfProcess(tag);
                    if (processIndex != -1) {
                        tag.typeIndex = typeIndex;
                        tag.groupIndex = i;
                        tag.processIndex = processIndex;
                        return true;
                    }
                }
            }
        }
        // Если указан идентификатор сущности но не найден то пробуем загрузить его из файла
        if (tryLoadFirst && tag.id != null && tag.typeId != null) {
            // Reads the process file for this type and id. loadProcessFromCache appends it to
            // memory, and the repeated locate passes tryLoadFirst false, so at most one file read
            // happens per call.
            String filePath = this.store.buildPath(tag.typeId.toString(), tag.id.toString());
            if (loadProcessFromCache(filePath) != null) return locate(tag, loadAfterFound, false);
        }
        return false;
    }

    /**
     * No change flags or context are passed and applyBalance is false, so each record that matches
     * a local process only removes it.
     */
    public void importProcesses(String filePath) {
        loadFromPath(filePath, null, null, false, 0L, null, null);
    }

    /**
     * Returns true only when the process is located and a backup copy is taken. The file is
     * deleted and links are cleared before the entry is removed at its freshly located index.
     */
    public boolean removeProcess(ProcessInstance processToRemove, TagData tag) {
        boolean status = false;
        // tryLoadFirst is set, so a process not in memory may be read from its file before it is
        // removed.
        if (locate(processToRemove.processInfo, true, true)) {
            status = deleteFile(processToRemove, true);
            unlinkChildren(processToRemove, tag);
            groups.get(processToRemove.processInfo.groupIndex).types.get(processToRemove.processInfo.typeIndex).removeAt(processToRemove.processInfo.processIndex);
        }
        return status;
    }

    /**
     * Depth first: every process referenced from the data items of any step is removed before the
     * process itself. The current processInfo is passed down as the parent tag so the child's
     * unlinking skips the step pointing back to it. Tags referring to the process itself are
     * skipped, and a tag not found yields null, which ends that branch.
     */
    public void removeWithChildren(ProcessInstance process, UUID excludedTypeId, EmployeeList employeeList, TagData tag) {
        if (process != null) {
            for (int i = 0; i < process.steps.steps.size(); i++) {
                for (int j = 0; j < process.steps.steps.get(i).data.items.size(); j++) {
                    TagData nestedTag = process.steps.steps.get(i).data.items.get(j);
                    // nestedTag.id is dereferenced here, so every item tag must carry an id.
                    if (!nestedTag.id.equals(process.processInfo.id)) {
                        ProcessInstance nestedProcess = findProcess(nestedTag);
                        removeWithChildren(nestedProcess, excludedTypeId, employeeList, process.processInfo);
                    }
                }
            }
            removeProcess(process, tag);
            // The employee entry is removed after the process, and only when a list is given.
            if (employeeList != null) employeeList.deleteEmployee(process, excludedTypeId, false);
        }
    }

    /**
     * The account host, used as the prefix of most log lines written here.
     */
    public String getContextName() {
        return this.context.getHost();
    }

    /**
     * A null tag, or one locate cannot resolve even after trying the file, gives null. Otherwise
     * the indices locate just wrote into the tag pick the instance.
     */
    public ProcessInstance findProcess(TagData tag) {
        ProcessInstance processInstance = null;
        if (tag != null && locate(tag, true, true))
            processInstance = this.groups.get(tag.groupIndex).types.get(tag.typeIndex).processes.get(tag.processIndex);
        return processInstance;
    }

    public ProcessInstance findProcessOfType(TagData tag, UUID typeId) {
        ProcessInstance process = null;
        // tag.typeId must be non-null. A different type returns null without searching or loading
        // anything.
        if (tag.typeId.equals(typeId) && locate(tag, true, true)) {
            process = groups.get(tag.groupIndex)
                    .types.get(tag.typeIndex)
                    .processes.get(tag.processIndex);
        }
        return process;
    }

    public ArrayList<ProcessInstance> selectProcesses(NodeStore.Node node, boolean addAll, RuleSet rules, boolean firstOnly, ValueTable properties, FlagTable flags, EmployeeList.Employee user, boolean isDesk, MessageQueue messageQueue, String context, boolean firstKey) {
        // Если сущность не задана тогда вернем пустой список
        // Если правила не заданы или задана NULL то вернутся все записи
        ArrayList<ProcessInstance> result = new ArrayList<>();
        // A null node gives an empty list.
        if (node != null) {
            // Дожидаемся загрузки
            waitForLoad();
            try {
                // Увеличиваем счетчик использований
                node.version++;
                // Проверяем что данная сущность она не в памяти
                if (node.isShared() && needsReload(node)) {
                    // Заполняем процессы из файла
                    loadAllFromFile(String.valueOf(node.id));
                }
            } finally {
                // Уменьшаем счетчик использований
                node.version--;
            }

            // Fast path for a single rule: the rule's value names the field to match, and the
            // rule's name is the key whose value is taken from properties. The first hit in any
            // type list of this node is returned alone. With no hit, the full scan below still
            // runs.
            if (firstKey && (properties != null) && (rules != null) && rules.isSingleRule(firstOnly)) {
                String fieldName = rules.rules.get(0).value;
                String fieldValue = properties.getStringValue(rules.rules.get(0).name, "");
                // Находим процесс с нужным идентификатором
                for (int i = 0; i < groups.size(); i++) {
                    for (int j = 0; j < groups.get(i).types.size(); j++) {
                        if (groups.get(i).types.get(j).typeId.equals(node.id)) {
                            ProcessInstance item = groups.get(i).types.get(j).findByValue(fieldName, fieldValue, isDesk);
                            if (item != null) {
                                result.add(item);
                                if (messageQueue != null)
                                    messageQueue.enqueue("Поиск сортированх процессов. Найдена 1 запись по условию Искать 1 запись ");
                                // Возвращаем записи
                                return result;
                            }
                        }
                    }
                }
            }
            // Определяем с каким типом отбора работаем
            boolean checkAll = (rules == null) || ((rules.rules.size() == 0) && addAll);
            boolean useRules = (rules != null) && (rules.rules.size() > 0);
            // With no properties but with flags, each item's own properties become the left side
            // of the check. The variable keeps the last item's properties after the loop, and
            // those are what enqueueWithPayload receives.
            boolean mergeFlags = (properties == null) && (flags != null);
            // Циклически перебираем все записи и применяем отбор
            int scanned = 0;
            for (int i = 0; i < groups.size(); i++) {
                for (int j = 0; j < groups.get(i).types.size(); j++) {
                    if (groups.get(i).types.get(j).typeId.equals(node.id)) {
                        // The count covers every process of the type before filtering, so it
                        // reflects the scan size, not the match count.
                        scanned += groups.get(i).types.get(j).processes.size();
                        Iterator<ProcessInstance> iterator = groups.get(i).types.get(j).processes.iterator();
                        while (iterator.hasNext()) {
                            ProcessInstance item = iterator.next();
                            // Unless isDesk is set, processes whose assignments are complete are
                            // skipped.
                            if ((isDesk) || !item.assignments.isComplete()) {
                                if (checkAll) {
                                    result.add(item);
                                    if (firstOnly) {
                                        if (messageQueue != null)
                                            messageQueue.enqueue("Поиск процессов. Найдена 1 запись по условию Искать 1 запись ");
                                        return result;
                                    }
                                } else if (useRules) {
                                    // Если дополнительные назначения не заданы тогда зачитываем их с текущей записи
                                    if (mergeFlags) properties = item.properties;
                                    if (rules.checkAssociations(properties, flags, item.properties, node.profile.flags, user, "", context.concat("_getProcList"), true)) {
                                        result.add(item);
                                        if (firstOnly) {
                                            if (messageQueue != null)
                                                messageQueue.enqueue("Поиск процессов по первичному ключу. Найдена 1 запись по условию Искать 1 запись ");
                                            return result;
                                        }
                                    }
                                }

                            }
                        }
                    }
                }
            }
            if (messageQueue != null)
                messageQueue.enqueueWithPayload("Поиск процессов по первичному ключу. Найдено : " + result.size(), properties);
            // Warns about scans over 10000 processes only when rules were applied. The size is
            // passed separately to logDeduped.
            if (!AppController.isLogDisabled() && (scanned > 10000) && useRules) {
                String str = getContextName().concat(": ").concat(context).concat(" Внимание поиск по большому списку данных (getProcList) тип процесса '").concat(String.valueOf(node.id)).concat("' size = ");
                AppController.logDeduped(str, String.valueOf(scanned));
            }
        }
        return result;
    }

    public ArrayList<ProcessInstance> selectProcessesByKey(NodeStore.Node mappingNodeId, boolean isDesk, String context) {
        // Rules are null, so every process of the node is returned, filtered only by the isDesk
        // check on complete assignments.
        return selectProcesses(mappingNodeId, true, null, false, null, null, null, isDesk, null, context, false);
    }

    /**
     * The same type id can occur once per group. The returned list holds the manager's own
     * ProcessTypeList objects, so changes to their processes show up in the manager.
     */
    public ArrayList<ProcessGroup.ProcessTypeList> collectAllEntries() {
        ArrayList<ProcessGroup.ProcessTypeList> result = new ArrayList<>();
        for (int i1 = 0; i1 < groups.size(); i1++) {
            result.addAll(groups.get(i1).types);
        }
        return result;
    }

    /**
     * Polls every 100 ms until markLoaded sets backupEnabled. The loop has no exit other than that
     * flag becoming true.
     */
    public void waitForLoad() {
        if (!this.store.backupEnabled) {
            long start = AppUtils.nowMillis();
            while (!this.store.backupEnabled) {
                AppUtils.sleepAndReport(100, this.getContextName().concat(": waitLoadAllProcess"), 60, start);
            }
        }
    }

    /**
     * Returns true when anything was unloaded, detached or moved. Types missing from the
     * descriptor are left untouched.
     */
    public boolean cleanupExpired(RuleEngine engine, UnsavedState unsavedState, SaveState saveState, long interval) {
        int movedCount = 0;
        int clearedLinks = 0;
        int loadedFromFile = 0;
        boolean modified = false;
        // Если процесс не был полностью загружен в память то нужно загрузить его
        waitForLoad();
        // Перебираем все процессы
        if (this.groups.size() > 0) {
            for (int groupIndex = 0; groupIndex < this.groups.size(); groupIndex++) {
                for (int typeIndex = 0; typeIndex < this.groups.get(groupIndex).types.size(); typeIndex++) {
                    ProcessGroup.ProcessTypeList currentTypeList = this.groups.get(groupIndex).types.get(typeIndex);
                    NodeStore.Node typeNode = this.descriptor.get(currentTypeList.typeId);
                    if (typeNode != null) {
                        // Если нужно выгрузить всё из памяти
                        if (typeNode.isShared() && typeNode.version == 0) {
                            if (unsavedState != null) unsavedState.waitForSaveProcess(this.context.getHost());
                            if (saveState != null) saveState.waitWhileSaving(this.context.getHost());
                            loadedFromFile += currentTypeList.processes.size();
                            currentTypeList.processes.clear();
                            modified = true;
                        } else if (interval != 0) {
                            // Converts the node's rank and score into time limits. Example: rank 3
                            // and interval 60000 give tickRank 180000.
                            long tickRank = AppUtils.toLong(typeNode.rank) * interval;
                            long tickScore = AppUtils.toLong(typeNode.score) * interval;
                            int idx = 0;
                            while (idx < currentTypeList.processes.size()) {
                                boolean hasChanges = false;
                                ProcessInstance activeProcess = currentTypeList.processes.get(idx);
                                if (typeNode.isVerified()) { // Отписываем участников, у которых истёк срок
                                    for (int partIndex = 0; partIndex < activeProcess.participants.entries.size(); partIndex++) {
                                        if (activeProcess.participants.entries.get(partIndex).isExpired(tickRank)) {
                                            // Each expired participant is handed to computeStatus.
                                            // A positive result marks the process as changed, and
                                            // clearedLinks grows by at most one per process.
                                            if (engine.computeStatus(activeProcess, activeProcess.participants.entries.get(partIndex).entryUuid, false) > 0) hasChanges = true;
                                        }
                                    }
                                    if (hasChanges) {
                                        clearedLinks++;
                                        modified = true;
                                    }
                                } else if (activeProcess.assignments.isComplete() && activeProcess.hasRecentActivity(tickScore) || activeProcess.hasTimeLeft(tickRank)) {
                                    // Переносим в историю выгруженных процессов
                                    this.store.itemsStore.add(this, activeProcess);
                                    // Перебираем назначения процесса и удаляем процесс у сотрудника
                                    for (int i5 = 0; i5 < activeProcess.participants.entries.size(); i5++) {
                                        // The process is detached from its participants'
                                        // permission rules and from the session user's
                                        // before it leaves the list.
                                        EmployeeList.Employee employee = engine.context.pageSet.findByCard(activeProcess.participants.entries.get(i5).entryUuid);
                                        // Participants without a matching employee card are
                                        // skipped.
                                        if (employee != null) {
                                            employee.permissions.devices.remove(activeProcess.processInfo);
                                        }
                                    }
                                    if (engine.context.journal != null) engine.context.journal.permissions.devices.remove(activeProcess.processInfo);
                                    // Удаляем процесс из памяти
                                    currentTypeList.removeAt(idx);
                                    // Увеличиваем счетчик перемещенных записей
                                    movedCount += 1;
                                    modified = true;
                                    // removeAt shifts the next process into idx, so idx is not
                                    // advanced.
                                    continue;
                                }
                                idx++;
                            }
                        }
                    }
                }
            }
            if (clearedLinks > 0)
                AppController.log(this.getContextName().concat(": видалені всі застарілі підписки у процесів (довідників): ").concat(String.valueOf(clearedLinks)));
            if (loadedFromFile > 0)
                AppController.log(this.getContextName().concat(": вивільнено із озу процесів: ").concat(String.valueOf(loadedFromFile)));
            // The moved count is logged when non-zero, and always in mobile or desk mode.
            if ((movedCount > 0) || AppController.isMobileOrDesk())
                AppController.log(this.getContextName().concat(": в архів закритих процесів переїхало: ").concat(String.valueOf(movedCount)));
        }
        // Чистим файлы в кэше
        if (interval != 0) {
            // Archive cleanup runs with the same interval and a second argument of 5, 5 and 7 for
            // the three stores.
            this.store.itemsStore.cleanup(interval, 5);
            this.store.backupStore.cleanup(interval, 5);
            this.store.historyStore.cleanup(interval, 7);
        }
        return modified;
    }

    /**
     * Clears links in both directions for every step. Each process referenced from the step's data
     * items has the info of all its steps reset. Unless the step's info is the given parent, the
     * process it points to loses this process's tag from the data of all its steps.
     */
    public void unlinkChildren(ProcessInstance process, TagData parentTag) {
        if (process != null) {
            for (int i = 0; i < process.steps.steps.size(); i++) {
                for (int j = 0; j < process.steps.steps.get(i).data.items.size(); j++) {
                    TagData tag = process.steps.steps.get(i).data.items.get(j);
                    ProcessInstance item = findProcess(tag);
                    if (item != null) {
                        for (int k = 0; k < item.steps.steps.size(); k++) {
                            item.steps.steps.get(k).info.reset();
                        }
                    }
                }
                // A null parent tag means every step's info is followed.
                if ((parentTag == null) || !parentTag.sameAs(process.steps.steps.get(i).info)) {
                    ProcessInstance item = findProcess(process.steps.steps.get(i).info);
                    if (item != null) {
                        for (int k = 0; k < item.steps.steps.size(); k++) {
                            item.steps.steps.get(k).data.remove(process.processInfo);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true only when a backup copy is added. A failed file deletion is logged but does not
     * change the result. An empty store path deletes nothing and logs only in work mode.
     */
    public boolean deleteFile(ProcessInstance processInstance, boolean createBackup) {
        boolean result = false;
        if (this.store.itemsExecPath.isEmpty()) {
            if (this.context.isWork()) {
                String logMessage = (this.getContextName()).concat(": DeProcFile: items_exec_path=''");
                AppController.log(logMessage);
            }
        } else {
            if (createBackup) {
                this.store.backupStore.add(this, processInstance);
                result = true;
            }
            String filePath = this.store.itemPath(processInstance.processInfo);
            File file = new File(filePath);
            if (file.exists() && !file.delete()) {
                String logMessage = this.getContextName().concat(": Не удалось заменить файл:").concat(filePath);
                AppController.log(logMessage);
            }
        }
        return result;
    }

    /**
     * The in-memory lists are not changed. Each backup also deletes that process's file, and
     * afterwards the whole store directory is removed. Returns the number of backups, which is 0
     * when createBackup is false.
     */
    public int deleteAllFiles(boolean createBackup) {
        int movedToBackup = 0;
        if (createBackup) {
            for (int group = 0; group < this.groups.size(); group++) {
                for (int type = 0; type < this.groups.get(group).types.size(); type++) {
                    for (int proc = 0; proc < this.groups.get(group).types.get(type).processes.size(); proc++) {
                        if (deleteFile(this.groups.get(group).types.get(type).processes.get(proc), true)) {
                            movedToBackup++;
                        }
                    }
                }
            }
        }
        if (!this.store.itemsExecPath.isEmpty()) {
            AppUtils.deletePath(this.store.itemsExecPath, false);
        }
        return movedToBackup;
    }

    public void forEachEntry(SessionList callback) {
        // Every record gets the same timestamp, taken once before the loop.
        long currentTime = AppUtils.nowMillis();
        Record record;
        for (int group = 0; group < this.groups.size(); group++) {
            for (int type = 0; type < this.groups.get(group).types.size(); type++) {
                for (int proc = 0; proc < this.groups.get(group).types.get(type).processes.size(); proc++) {
                    record = new Record();
                    record.timestamp = currentTime;
                    // The record receives a copy of the process tag through copyFrom, not the tag
                    // object itself.
                    record.data.copyFrom(this.groups.get(group).types.get(type).processes.get(proc).processInfo);
                    callback.add(record);
                }
            }
        }
    }

    /**
     * A null typeId counts every type. Without a step, or with no finish rules, whole lists are
     * counted. Otherwise each process is checked against the rules with its properties in third
     * position, and types missing from the descriptor add nothing.
     */
    public int countProcessesOfType(UUID typeId, ActionList.Action currentStep, EmployeeList.Employee actor) {
        this.waitForLoad();
        int matchingCount = 0;
        for (int group = 0; group < this.groups.size(); group++) {
            for (int type = 0; type < this.groups.get(group).types.size(); type++) {
                if ((typeId == null) || this.groups.get(group).types.get(type).typeId.equals(typeId)) {
                    if ((currentStep == null) || (currentStep.onFinish.rules.size() == 0)) {
                        matchingCount += this.groups.get(group).types.get(type).processes.size();
                    } else {
                        NodeStore.Node ownerNode = this.descriptor.get(this.groups.get(group).types.get(type).typeId);
                        if (ownerNode != null) {
                            for (int proc = 0; proc < this.groups.get(group).types.get(type).processes.size(); proc++) {
                                ProcessInstance process = this.groups.get(group).types.get(type).processes.get(proc);
                                if (currentStep.onFinish.checkAssociations(null, null, process.properties, ownerNode.profile.flags, actor, "", "GetCountProcessOfType", false)) {
                                    matchingCount++;
                                }
                            }
                        }
                    }
                }
            }
        }
        return matchingCount;
    }

    /**
     * Scans the archive for entries stamped strictly between the two times, optionally of one
     * template. Example: with bounds 100 and 200, an entry at 200 is excluded.
     */
    public ArrayList<TagData> findProcessesInRange(long startTime, long endTime, UUID templateId) {
        ProcessArchive processArchive = this.store.itemsStore;
        ArrayList<TagData> result = new ArrayList<>();
        ProcessInstance process;
        int processIndex;
        int typeIndex;
        int groupIndex;
        this.waitForLoad();
        for (int i = 0; i < processArchive.entries.size(); i++) {
            if (processArchive.entries.get(i).timestamp > startTime && processArchive.entries.get(i).timestamp < endTime && (templateId == null || processArchive.entries.get(i).data.typeId.equals(templateId))) {
                groupIndex = this.indexOfGroup(processArchive.entries.get(i).data.extId);
                if (groupIndex != -1) {
                    typeIndex = this.groups.get(groupIndex).indexOfType(processArchive.entries.get(i).data.typeId);
                    if (typeIndex != -1) {
                        processIndex = this.groups.get(groupIndex).types.get(typeIndex).indexOfProcess(processArchive.entries.get(i).data);
                    } else {
                        processIndex = -1;
                    }
                } else {
                    processIndex = -1;
                }
                // Only archive entries whose process is still in memory are used. The archived
                // copy is read from its path and merged into that process.
                if (processIndex != -1) {
                    String filePath = processArchive.getEntryPath(processArchive.entries.get(i));
                    if (!filePath.isEmpty()) {
                        process = new ProcessInstance(filePath, false, null, null);
                        // reindex is true, so insertProcess finds the present process, copies the
                        // archived data into it and returns that instance's tag.
                        result.add(insertProcess(process, true, false).processInfo);
                    }
                }
            }
        }
        return result;
    }

    public ProcessInstance findLastProcess(UUID typeId) {
        ProcessInstance processInstance = null;
        // Looks only in group 1, the first group added by insertProcess, falling back to group 0
        // when it is the only group. Returns null when the type is absent or its list is empty.
        int groupIndex = this.groups.size() > 1 ? 1 : 0;
        int typeIndex = this.groups.get(groupIndex).indexOfType(typeId);
        if (typeIndex != -1 && !this.groups.get(groupIndex).types.get(typeIndex).processes.isEmpty()) {
            processInstance = this.groups.get(groupIndex).types.get(typeIndex).processes.get(this.groups.get(groupIndex).types.get(typeIndex).processes.size() - 1);
        }
        return processInstance;
    }

    public String getFilePath(TagData tagData) {
        return this.store.itemPath(tagData);
    }

    /**
     * Adds the field's float value for every process of source.ownerId that passes the finish
     * rules, then rounds once with AppUtils.roundToInt. Example: 1.5, 2.0 and 0.25 sum to 3.75
     * before rounding.
     */
    public int sumField(ActionList.Step source, ActionList.Action currentStep, String fieldName, EmployeeList.Employee actor) {
        ProcessInstance item;
        this.waitForLoad();
        NodeStore.Node node;
        float sum = 0f;
        for (int i1 = 0; i1 < this.groups.size(); i1++) {
            for (int i2 = 0; i2 < this.groups.get(i1).types.size(); i2++) {
                if (this.groups.get(i1).types.get(i2).typeId.equals(source.ownerId)) {
                    node = this.descriptor.get(source.ownerId);
                    if (node != null) {
                        for (int i3 = 0; i3 < this.groups.get(i1).types.get(i2).processes.size(); i3++) {
                            item = this.groups.get(i1).types.get(i2).processes.get(i3);
                            // Here the process properties and node flags come first, unlike
                            // countProcessesOfType, which passes them in third and fourth
                            // position.
                            if (currentStep.onFinish.checkAssociations(item.properties, node.profile.flags, null, null, actor, "", "GetSumFieldProcessOfType", false)) {
                                sum += item.properties.getFloatValue(fieldName);
                            }
                        }
                    }
                }
            }
        }
        return AppUtils.roundToInt(sum);
    }

    public void loadAllFromFile(String directory) {
        if (this.store.itemsExecPath.isEmpty()) {
            // With no store path, the load is still marked finished so waitForLoad callers do not
            // block forever.
            this.markLoaded();
            String logMessage = this.getContextName().concat(": LoadAllProcessFromFile: items_exec_path=''");
            AppController.log(logMessage);
        } else {
            boolean duplicatesDetected = false;
            if (directory.isEmpty()) {
                // каталог не задан: загружаем все процессы
                this.store.backupEnabled = false;
                ArrayList<String> directories = AppUtils.listEntries(this.store.itemsExecPath, false);
                for (int dirIndex = 0; dirIndex < directories.size(); dirIndex++) {
                    UUID templateId = AppUtils.parseUuid(directories.get(dirIndex), "Proc.LoadAll");
                    NodeStore.Node node = this.descriptor.get(templateId);
                    //все каталоги с идентификаторами шаблонов процессов
                    if (node != null) {
                        //если вдруг каталог с неизвестным именем то пропускаем вообще
                        if (!node.isShared()) {
                            ArrayList<String> processFiles = AppUtils.listEntries(this.store.itemsExecPath.concat(File.separator).concat(directories.get(dirIndex)), true);
                            for (int fileIndex2 = 0; fileIndex2 < processFiles.size(); fileIndex2++) {
                                this.loadProcessFromCache(this.store.buildPath(directories.get(dirIndex), processFiles.get(fileIndex2)));
                            }
                        }
                    }
                }
                // The archives are read after all process files, and markLoaded is called only
                // after that.
                this.store.itemsStore.load();
                this.store.backupStore.load();
                this.store.historyStore.load();
                this.markLoaded();
            } else {
                // The type's processes held in memory are dropped first, since every loaded file
                // is appended, as insertProcess describes.
                UUID typeId = AppUtils.parseUuid(directory, "Proc.LoadAll");
                for (int groupIndex = 0; groupIndex < this.groups.size(); groupIndex++) {
                    int typeIndex = this.groups.get(groupIndex).indexOfType(typeId);
                    if (typeIndex != -1) this.groups.get(groupIndex).types.get(typeIndex).processes.clear();
                }
                ArrayList<String> processFiles = AppUtils.listEntries(this.store.itemsExecPath.concat("/").concat(directory), true);
                for (int fileIndex = 0; fileIndex < processFiles.size(); fileIndex++) {
                    String filePath = this.store.buildPath(directory, processFiles.get(fileIndex));
                    // Every file that yields a process sets the flag, so ServiceWatchdog.debugMode
                    // is switched on whenever at least one file loads.
                    if (this.loadProcessFromCache(filePath) != null) duplicatesDetected = true;
                }
                if (duplicatesDetected) {
                    ServiceWatchdog.debugMode = true;
                }
            }
        }
    }

    /**
     * Returns null for an empty path, an empty read, or content that fails to parse, which is
     * logged. Otherwise insertProcess runs with reindex false, so locate never reports a match and
     * the process is always appended rather than merged.
     */
    public ProcessInstance loadProcessFromCache(String filePath) {
        if (!filePath.isEmpty()) {
            String content = AppUtils.readFileText(filePath, "<process-file-key>", false);
            if (!content.isEmpty()) {
                Object processInstance = null;
                try {
                    processInstance = new ProcessInstance(content, true, null, null);
                } catch (Exception e) {
                    String logMessage = (this.getContextName()).concat(": Error битый процесс в кэше: ").concat(filePath);
                    AppController.log(logMessage);
                }
                if (processInstance != null) {
                    return this.insertProcess(((ProcessInstance) processInstance), false, false);
                }
            }
        }
        return null;
    }

    public void saveAllAsync() {
        AppController.log(this.execPath.concat(": Сохранение процессов в файлы запущено (в фоне)..."));
        // Raised for the whole run, so saveAll refuses to start another save until the finally
        // block clears it.
        this.store.historyEnabled = true;
        if (saveTask != null) {
            this.saveTask.incrementSave();
        }
        try {
            for (int i1 = 0; i1 < this.groups.size(); i1++) {
                try {
                    for (int i2 = 0; i2 < this.groups.get(i1).types.size(); i2++) {
                        String strTypeDir = this.store.itemsExecPath.concat("/").concat(this.groups.get(i1).types.get(i2).typeId.toString());
                        AppUtils.ensureDir(strTypeDir);
                        try {
                            for (int i3 = 0; i3 < this.groups.get(i1).types.get(i2).processes.size(); i3++) {
                                try {
                                    ProcessInstance test = this.groups.get(i1).types.get(i2).processes.get(i3);
                                    // A process is written when startTime is 0 or later than its
                                    // last save. Example: startTime 500 and lastSyncTime 400 is
                                    // saved. saveProcess then stamps lastSyncTime with the current
                                    // time, so the process is skipped next time unless startTime
                                    // moves again.
                                    if ((test.startTime == 0) || (test.startTime > test.lastSyncTime)) {
                                        this.saveProcess(test);
                                    }
                                } catch (Exception e) {
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                } catch (Exception e) {
                }
            }
            // The archives are saved after all process files. The finally block resets the flag
            // and counter even if one of these saves throws.
            this.store.itemsStore.save();
            this.store.backupStore.save();
            this.store.historyStore.save();
            AppController.log(this.execPath.concat(": Сохранение процессов в файлы завершено(в фоне)...").concat(AppUtils.formatDuration(AppUtils.nowMillis() - saveStartTime)));
        } finally {
            this.store.historyEnabled = false;
            if (saveTask != null) {
                this.saveTask.decrementSave();
            }
        }
    }

    public void saveAll(long saveStartTime, String saveMessage, ActivityCounters taskCounters) {
        // Nothing is saved without a store path, or while a background save is still marked as
        // running.
        if (this.store.itemsExecPath.isEmpty()) {
            saveMessage = saveMessage.concat("SaveAllProcToFile: items_exec_path=''");
            AppController.log(saveMessage);
            return;
        }
        if (this.store.historyEnabled) {
            saveMessage = saveMessage.concat(": Сохранение процессов в файлы (в фоновой работе)...");
            AppController.log(saveMessage);
            return;
        }
        // These fields are read later by saveAllAsync for its log lines and counters.
        this.execPath = saveMessage;
        this.saveStartTime = saveStartTime;
        this.saveTask = taskCounters;
        // Hands this manager to AppUtils.runInThread under a label built from the message, and
        // returns without waiting.
        AppUtils.runInThread(this, saveMessage.concat(": save_items_exec"));
    }

    public void saveProcess(ProcessInstance process) {
        if (!this.store.itemsExecPath.isEmpty()) {
            // The file is written at the path derived from the process tag, so its type and id
            // decide where it lands.
            String content = process.serialize(true);
            String processFilePath = this.store.itemPath(process.processInfo);
            AppUtils.saveFileTo(content, processFilePath, "<process-file-key>");
            // фиксируем время сохранения в файл
            process.lastSyncTime = AppUtils.nowMillis();
        }
    }

    public void markLoaded() {
        // это устанавливаем в конце загрузке данных
        this.store.backupEnabled = true;
    }

    /**
     * Sorts each list of the type, in every group, by the string value of sortKey, with a missing
     * value counting as "" and so coming first. The comparison is lexicographic, so "10" sorts
     * before "9". Cached process indices go stale and locate finds them again.
     */
    public void sortProcesses(UUID typeId, String sortKey) {
        for (int i1 = 0; i1 < this.groups.size(); i1++) {
            for (int i2 = 0; i2 < this.groups.get(i1).types.size(); i2++) {
                if (typeId.equals(this.groups.get(i1).types.get(i2).typeId)) {
                    this.groups.get(i1).types.get(i2).processes.sort(new Comparator<ProcessInstance>() {
                        @Override
                        public int compare(ProcessInstance o1, ProcessInstance o2) {
                            String s1 = o1.properties.getStringValue(sortKey, "");
                            String s2 = o2.properties.getStringValue(sortKey, "");
                            return s1.compareTo(s2);
                        }
                    });
                }
            }
        }
    }

    /**
     * Returns null without storing anything when the type id is null. When locate finds the
     * process, the new data is copied into the present instance and that instance is returned, so
     * callers must use the return value. Otherwise the new process is appended, with its group and
     * type list created as needed, and its tag gets the resulting indices.
     */
    public ProcessInstance insertProcess(ProcessInstance newProcess, boolean reindex, boolean persist) {
        if (newProcess.processInfo.typeId == null) {
            return null;
        }
        // reindex becomes loadAfterFound and persist becomes tryLoadFirst. With reindex false,
        // locate cannot report a match, so nothing is merged.
        if (this.locate(newProcess.processInfo, reindex, persist)) {
            ProcessInstance processInstance = this.groups.get(newProcess.processInfo.groupIndex).types.get(newProcess.processInfo.typeIndex).processes.get(newProcess.processInfo.processIndex);
            processInstance.copyFrom(newProcess, this.descriptor);
            this.status = 18;
            return processInstance;
        }
        // locate leaves -1 here only when no group carries this external id, so a new group keyed
        // by it is appended.
        if (newProcess.processInfo.groupIndex == -1) {
            ProcessGroup procGroup = new ProcessGroup();
            procGroup.groupId = newProcess.processInfo.extId;
            this.groups.add(procGroup);
            newProcess.processInfo.groupIndex = this.groups.size() - 1;
        }
        // Проверяем наличие типа записи
        newProcess.processInfo.typeIndex = this.groups.get(newProcess.processInfo.groupIndex).indexOfType(newProcess.processInfo.typeId);
        if (newProcess.processInfo.typeIndex == -1) {
            ProcessGroup.ProcessTypeList typeData = new ProcessGroup.ProcessTypeList();
            typeData.typeId = newProcess.processInfo.typeId;
            this.groups.get(newProcess.processInfo.groupIndex).types.add(typeData);
            newProcess.processInfo.typeIndex = this.groups.get(newProcess.processInfo.groupIndex).types.size() - 1;
        }
        // Размещаем процесс на своем месте
        this.groups.get(newProcess.processInfo.groupIndex).types.get(newProcess.processInfo.typeIndex).processes.add(newProcess);
        newProcess.processInfo.processIndex = this.groups.get(newProcess.processInfo.groupIndex).types.get(newProcess.processInfo.typeIndex).processes.size() - 1;
        return newProcess;
    }

    /**
     * Only memory is cleared; files and archives stay. Indices cached in tags then point at
     * nothing, and locate searches for them again.
     */
    public void clearAll() {
        this.groups.clear();
        this.addEmptyGroup();
    }

    /**
     * Frees memory before cleanup: drops empty type lists and empty groups other than group 0.
     * Indices cached in tags go stale, and locate finds them again by id.
     */
    public void trim() {
        // Walks backward so removing group i does not shift the groups still to be visited.
        for (int i = this.groups.size() - 1; i >= 0; i--) {
            ProcessGroup group = this.groups.get(i);
            group.types.removeIf(typeList -> typeList.processes.isEmpty());
            // Group 0 stays even when empty, because null external ids map to it.
            if (i > 0 && group.types.isEmpty()) {
                this.groups.remove(i);
            }
        }
    }

    /**
     * Each record whose data matches a local process removes that process. With applyBalance the
     * record, stamped with future, also goes to the process deletion list (changeFlags.configFlag,
     * key A8) and future becomes the A8 stamp of context2. No process is added here, and
     * importProcesses passes applyBalance false.
     */
    public void loadFromPath(String streamSource_gson, ChangeFlags changeFlags, Context2 context2, boolean applyBalance, long future, Callback handler, UUID uuid) {
        TumlGson tumlGson = new TumlGson();
        Record record;
        tumlGson.parse(streamSource_gson);
        for (int i1 = 0; i1 < tumlGson.values.size(); i1++) {
            record = new Record();
            // Each JSON value is parsed into its own Record. Records without data, or whose data
            // matches no process, are ignored.
            record.parse(tumlGson.values.get(i1));
            ProcessInstance local = null;
            // если тег с полными данными
            if (record.data != null) {
                // findProcess may read the process file from disk when it is not in memory, so a
                // match can be loaded only to be removed.
                local = this.findProcess(record.data);
            }
            // Если процесс был найден локально
            if (local != null) {
                // With applyBalance, changeFlags and context2 must be non-null, since both are
                // written to.
                if (applyBalance) {
                    record.timestamp = future;
                    changeFlags.configFlag.add(record);
                    context2.timestamp = future;
                    this.removeProcess(local, null);
                } else {
                    // A null parent tag makes unlinkChildren follow every step's info link.
                    this.removeProcess(local, null);
                }
            }
        }
    }
}
