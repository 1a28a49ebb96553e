/*
 * Coordinates page navigation, account and settings persistence, and the per-frame housekeeping of
 * the app. The constructor wires the pieces in a fixed order: settings, account, the client
 * registry `screens`, the navigation context `session` that is built from the local desk, and the
 * `tasks` page screen. After construction, `start` loads the saved files and connects the servers,
 * and `tick` is polled repeatedly to run timed formulas and the one-off memory cleanup. Page moves
 * go through `processCurrent` and `switchPage`, which read and change `session.stack` and
 * `session.flags`. Field edits reach a form or its process through `openRecord`, `applyResults`
 * and `applyTaskResults`. Work that must not overlap drawing or the timer pass is wrapped in a
 * `waitIdle` call followed by a `finishTask` call with the same event name.
 */
package app.layout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;

import account.Account;

import app.actions.ActionList;
import app.actions.TagData;

import app.alvodor.BlobFileCache;
import app.alvodor.BlobFileItem;
import app.alvodor.BlobRequest;

import app.process.AppController;
import app.process.AppPaths;
import app.process.AppUtils;
import app.process.PeriodicTimer;
import app.process.ServiceWatchdog;

import app.desk.ClientRegistry;
import app.desk.DeskSession;

import app.draw.StyledCanvas;

import app.grouping.ProcessScreen;
import app.grouping.RowGroup;
import app.grouping.RowStore;
import app.grouping.ViewSettings;

import localization.TranslationSession;
import localization.Translations;

import datapacket.TumlGson;

import platform.SystemGuids;

import app.process2.ItemList;
import app.process2.ProcessInstance;
import app.process2.ProcessManager;

import app.render.DiagramLayout;
import app.render.FormRenderer;

import app.store3.ColumnDef;
import app.store3.MemberGroupList;
import app.store3.NodeStore;
import app.store3.RecordList;
import app.store3.TableDef;

import app.sync2.SyncSession;

import app.store.EmployeeList;
import app.store.ItemList2;
import app.store.NoteList;
import store.NoticeList;
import app.store.RecordList2;
import app.store.UserProfile;

import app.sync.SyncContext;

import app.trip.TrackSegment;
import app.trip.TripList;

import app.config.ValueTable;

public class Navigator {

    /**
     * Serialized by `saveParams` into params.dat under the base directory. Its `rating`,
     * `maxItems`, `selectedId` and `selectedSubId` fields are saved again whenever `setPages` or
     * `setPeriod` changes them.
     */
    public final UserSettings settings;
    /**
     * Holds the user profile, the server list and the trip entries. `saveSettings` writes it to a
     * file named after `settings.deviceId`, so nothing is written while that id is null.
     */
    private final Account account;
    /**
     * The owner desk of this context decides which `DeskSession` receives commands. Its `flags`
     * object carries the idle, lock, mode and redraw state that every navigation method here reads
     * or sets.
     */
    public SyncContext session = null; //Это сессия перехода со страницы на страницу
    public ClientRegistry screens = null; //Экраны подключения к компьютерам и компьютер
    public TranslationSession dispatcher = null;

    /**
     * Built in the constructor after `screens` and `session` exist, because `ProcessScreen`
     * receives this navigator and uses them.
     */
    public final ProcessScreen tasks;
    /**
     * Created and scheduled in the constructor and shared with `tasks`. `release` cancels it.
     */
    private PeriodicTimer ramCleaner = null;
    /**
     * Volatile, so the write in `release` is seen by threads that call `isEnabled` from `tick` or
     * `switchPage`.
     */
    private volatile boolean released = false;

    /**
     * Stays null until `setView` is called. `pauseTasks`, `pauseAll`, `logStatus`, `submitTask`
     * and the dialogs dereference it directly, so the view must be attached before any of them
     * runs.
     */
    public Navigator.NavigatorView view = null;

    /**
     * screens must exist before session, which takes screens.tlSelf, and dispatcher and
     * screens receive this before tasks is built.
     */
    public Navigator(String rootPath) {
        settings = new UserSettings(rootPath);
        account = new Account();
        dispatcher = new TranslationSession(this);
        screens = new ClientRegistry(this);
        // Takes the local desk `screens.tlSelf`, which makes the local desk the first owner of the
        // navigation context.
        session = new SyncContext(screens.tlSelf);

        tasks = new ProcessScreen(this);
        ramCleaner = new PeriodicTimer(this, "ClearRAM");
        // The same timer instance is handed to `tasks`, so both refer to one schedule.
        tasks.ramCleaner = ramCleaner;
        // The interval is passed in milliseconds: 10 * 1000 = 10000.
        ramCleaner.schedule(10 * 1000L);
    }

    // Пропускает шаги типа 7, переходя к следующему шагу маршрута
    private int resolveTarget(FormRenderer page, int flag) {
        if (flag != -1 && page.viewDefinition.records.records.get(flag).type == 7) {
            int userFlag = session.flags.getStage();

            flag = resolveTarget(page, page.viewDefinition.records.findNextIndex(
                    page.viewDefinition.records.records.get(flag).uuid, userFlag, false));
        }
        return flag;
    }

    // Пересчитывает по таймеру формулы блоков, у которых задан интервал
    private void runTimers(DeskSession desk) {
        // Runs only when the flags report idle. State 2 marks the pass, so `waitUntilIdleTimers`,
        // which spins until idle, cannot rebuild `pageBlocks` in the middle of the iteration.
        if (session.flags.isIdle()) {
            session.flags.setState(2);
            try {
                // `pageBlocks` holds only the blocks whose view has a non-zero timer interval, as
                // collected by `waitUntilIdleTimers`.
                for (FormRenderer formRenderer : tasks.pageBlocks) {

                    // timerInterval holds the block's timer interval, set by waitUntilIdleTimers,
                    // and lastTime holds the last successful run. With an interval of 5000 and
                    // lastTime at 1000, the formulas run once the clock passes 6000.
                    if ((formRenderer.timerInterval > 0) &&
                            ((AppUtils.nowMillis() - formRenderer.lastTime) > formRenderer.timerInterval)) {
                        ProcessInstance process = formRenderer.parent;

                        // A block without a parent process is skipped and its `lastTime` is left
                        // unchanged, so it is tested again on every tick.
                        if (process != null) {
                            // Fires event 16 with a copy of the process properties as the prior
                            // state and an empty change table. `lastTime` moves forward only when
                            // the handler returns true, so a failed run is retried on the next
                            // tick instead of waiting a full interval.
                            if (desk.handleLentaEvent(16, process,
                                    formRenderer.viewDefinition, formRenderer.currentView,
                                    formRenderer, formRenderer.typeCode, process.properties.copyAll(),
                                    new ValueTable(), "", false)) {
                                formRenderer.lastTime = AppUtils.nowMillis();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                AppUtils.logException(e);
                AppController.log(desk.projectState.clock.formatMessage("",
                        ": \u041e\u0448\u0438\u0431\u043a\u0430 \u0444\u043e\u0440\u043c\u0443\u043b \u043f\u043e \u0442\u0430\u0439\u043c\u0435\u0440\u0443"));
            }
            // Placed after the try block, so the state returns to 0 even after an exception;
            // otherwise `waitUntilIdleTimers` and later passes would wait forever.
            session.flags.setState(0);
        }
    }

    public void openDesktop(int taskTypeId) {
        // Clears the navigation context before the desktop is built, so the stack starts from the
        // desktop alone.
        session.reset();
        // The desktop has no action of its own: its page settings are the defaults.
        session.stack.history = new ViewSettings();
        // Resets the page screen before the action is dispatched, so rows from the previous page
        // are not mixed into the desktop.
        tasks.resetState(true, true);

        // `switchPage` recognizes this same `DESKTOP` id and moves ownership back to the local
        // desk when the stack returns to it.
        TagData action = new TagData(SystemGuids.DESKTOP, null);

        resetDisplay();
        tasks.setMasterName(Translations.translate("\u0420\u0430\u0431\u043e\u0447\u0438\u0439 \u0441\u0442\u043e\u043b"));

        // The desktop is always owned by the local desk, whatever client was selected before.
        DeskSession localSession = screens.tlSelf;
        session.setOwner(localSession);
        // `taskTypeId` is forwarded as the owner type id of the dispatch.
        tasks.dispatchAction(localSession, action, null, null, taskTypeId, true);
    }

    public void pauseTasks() {
        session.flags.pauseTasks();
        view.hideAll();
    }

    public boolean isRegistered() {
        // Needs both an active flag and an id. `hasUserId` checks only the id, which lets
        // `startAuto` tell a registered user (open the desktop) from a user without an id (list
        // the process types).
        return account.user.active && (account.user.uuid != null);
    }

    public boolean hasUserId() {
        return account.user.uuid != null;
    }

    public boolean isEnabled() {
        return !released;
    }

    public void start() {

        // Must run before `account.load`, because the account file is located by
        // `settings.deviceId`.
        settings.load();
        account.load(this.settings.deviceId);

        // Registered before `startSelf`, so a sync that completes afterwards triggers a second
        // server sync labelled "StartServers_new" and then writes the account file.
        screens.tlSelf.projectState.setCallback(new SyncSession.Completion() {
            @Override
            public void onComplete() {
                screens.sync(account.servers, "StartServers_new");
                saveSettings();
            }
        });

        // Pushes the stored rating into the scene index. The value equals `settings.rating`, so
        // `setPages` saves nothing here.
        setPages(settings.rating);

        AppController.log("\u0441\u0442\u0430\u0440\u0442 \u0441\u0435\u0440\u0432\u0435\u0440\u043e\u0432");
        // The local desk is started before the remote servers are synced through `screens.sync`.
        screens.startSelf();
        screens.sync(account.servers, "StartServers_load");

        AppController.log("\u0434\u0430\u043d\u043d\u044b\u0435 \u0437\u0430\u0433\u0440\u0443\u0436\u0435\u043d\u044b");
    }

    /**
     * Polled repeatedly. It does nothing after `release` or while no desk owns the session.
     */
    public void tick() {

        if (isEnabled()) {
            DeskSession desk = session.getOwner();

            if (desk != null) {

                // Timed formulas run only when the owner is the local desk, not a client desk.
                if (!desk.isClient()) {
                    this.runTimers(desk);
                }

                if (desk.projectState.syncEngine != null) {
                    if (ServiceWatchdog.debugMode) {
                        // The cleanup waits for more than 3000 ms since
                        // `ServiceWatchdog.startedAt`, which `finishTask` refreshes. Example: a
                        // task finished at 10000 ms allows the cleanup at the first tick after
                        // 13000 ms, as long as no other task finishes in between.
                        if ((AppUtils.nowMillis() - ServiceWatchdog.startedAt) > 3000) {

                            // The cleanup also requires the session rules to be inactive. It trims
                            // the sync engine and clears the work directory for the current clock
                            // key.
                            if (session.rules.isInactive()) {
                                desk.projectState.syncEngine.trim();
                                desk.workDir.clear(desk.projectState.clock.getKey());
                                // Expired entries are cleaned up only when the flags are unlocked.
                                // The wait has no timeout, and `finishTask` requests a redraw only
                                // if `cleanupExpired` returned true.
                                if (!session.flags.isLocked()) {
                                    if (this.waitIdle(false, "ClearRAM", 0)) {
                                        this.finishTask(false, "ClearRAM", desk.projectState.syncEngine.cleanupExpired(desk.engine, null, null, 0));
                                    }
                                }
                                AppUtils.runGc();
                                // Clearing the flag makes the cleanup a single pass; it runs again
                                // only after `ServiceWatchdog.debugMode` is set again.
                                ServiceWatchdog.debugMode = false;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Chooses one of three branches. A ready dragged block is offered for saving and redrawn
     * without changing the page. A missing or unready home block leads to moving back `step`
     * frames. A ready home block is only cleared and redrawn. `switchPage` is reached only when a
     * page change was decided.
     */
    public void processCurrent(DeskSession desk, int step) {
        boolean switched = true;
        int scrollMode = 5;

        this.tasks.mainLayer.sortState.clearFling();
        if (this.tasks.draggedBlock != null && this.tasks.draggedBlock.ready) {
            // The save goes through the session owner, not the `desk` argument. The block's ready
            // flag is cleared whatever the answer.
            if (this.tasks.waitForResult("\u0421\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c \u0438\u0437\u043c\u0435\u043d\u0435\u043d\u0438\u044f \u043d\u0430 \u0441\u0435\u0440\u0432\u0435\u0440\u0435 ?", 0)) {
                session.getOwner().sendScreenLenta(this.tasks.draggedBlock.viewDefinition);
            }
            tasks.draggedBlock.ready = false;
            session.flags.setRedraw(true);
            switched = false;

        } else if (this.tasks.homeBlock == null || !this.tasks.homeBlock.ready) {
            // A step of -1 skips the loop, leaves `switched` true and switches with scroll mode 4,
            // reloading the current page instead of moving back.
            if (step == -1) {
                scrollMode = 4;
            } else {
                int s = 0;
                switched = false;

                // `switched` keeps only the result of the last iteration. Example: with step 2, a
                // first `popFrame` that succeeds followed by one that returns false leaves
                // `switched` false, and nothing is reloaded. A step of 0 never enters the loop, so
                // nothing switches either.
                while (s < step) {
                    // A completed frame commits its rules before it is popped. When the rule is
                    // locked, the user is asked first, and the answer is passed to `commit`.
                    if (session.stack.isCurrentDone()) {
                        RecordList2.Record rule = session.rules.sessionInfo;
                        boolean needAsk = rule.locked && tasks.waitForResult(Translations.translate(rule.note), 0);

                        session.rules.commit(null, null, session.getOwner().engine, needAsk);
                        session.stack.popFrame();
                        switched = true;
                    } else if (session.stack.isSamePage()) {
                        switched = true;
                    } else {
                        switched = session.stack.popFrame();
                    }
                    s++;
                }

                if (switched) {
                    session.flags.setAnimating(false);
                    // The new current frame is recorded in `changes` before the reload and
                    // relayout flags are raised.
                    session.changes.push(session.stack.current());
                    session.flags.setReload(true);
                    session.flags.setRelayout(true);
                }
            }
        } else {
            this.tasks.homeBlock.ready = false;
            session.flags.setRedraw(true);
            switched = false;
        }

        if (switched) {
            // Clears the pending flag before `switchPage` runs, so the pending state does not
            // carry over into the new page.
            session.flags.setPending(false);
            switchPage(desk, scrollMode);
        }
    }

    public void refreshDisplays() {
        // Asks the engine of every desk in `screens.clients` to redraw.
        for (int i = 0; i < screens.clients.size(); i++) {
            screens.clients.get(i).engine.redraw();
        }
    }

    public void saveParams() {
        String full_path = AppPaths.baseDir;

        // An empty base directory means there is nowhere to write, so the call only logs.
        if (full_path.isEmpty()) {
            AppController.log("SaveParams: ScubisNavigator.params.file_path=");
        } else {
            // Same key as the reader, UserSettings.load.
            AppUtils.saveFileTo(settings.serialize(),
                    full_path.concat("/params.dat"), "<PARAMS_ENCRYPTION_KEY>");
        }
    }

    /**
     * Writes the serialized account to `<baseDir>/<deviceId>.dat`. With an empty base directory it
     * only logs, and with no device id yet (before a successful login) it writes nothing.
     */
    public void saveSettings() {
        String full_path = AppPaths.baseDir;

        if (full_path.isEmpty()) {
            AppController.log("SaveSetting: ScubisNavigator.params.file_path=");
        } else {
            if (settings.deviceId != null) {
                AppUtils.saveFileTo(account.serialize(),
                        full_path.concat("/").concat(settings.deviceId.toString()).concat(".dat"), "<PARAMS_ENCRYPTION_KEY>");
            }
        }
    }

    /**
     * Does nothing for an empty action id. Otherwise it caches the file for the action and writes
     * the built link value into the form through `openRecord`, preferring `link` over `altLink`.
     * The work directory update and the flags refresh run even when neither link applies.
     */
    public void sendCommand(FormRenderer fForm, DiagramLayout.DiagramElement cell, String actionId, String sender, int formId) {
        if (!actionId.isEmpty()) {
            DeskSession desk = session.getOwner();

            String formId1 = desk.blobList.cacheFile(actionId, true, true);

            if (cell.model.usesLink()) {
                String n = cell.model.link.build(formId1, sender, formId);
                openRecord(fForm, cell.model.link.key, n, formId1);
            } else if (cell.model.usesAltLink() || cell.model.isAltList()) {
                String n = cell.model.altLink.build(formId1, sender, formId);
                openRecord(fForm, cell.model.altLink.key, n, formId1);
            }
            desk.workDir.update();

            session.flags.refresh();
        }
    }

    /**
     * A form without a parent process keeps its data locally. A form with a parent process hands
     * off to `applyTaskResults`. Both paths end by setting mode 4.
     */
    public void applyResults(DeskSession sender, FormRenderer fForm, ValueTable results, String formId, String action) {
        ProcessInstance process = fForm.parent;

        if (process == null) {
            ValueTable results1 = new ValueTable();
            ValueTable fields = fForm.getDataSource();

            Iterator<ValueTable.ValueEntry> itemIter = results.entries.iterator();

            while (itemIter.hasNext()) {
                ValueTable.ValueEntry item = itemIter.next();

                if (item.key.equals("SYS$UserPhoto")) {
                    account.user.country = item.value;
                }

                // `putIfChanged` returns -1 when the value is unchanged, so `results1` collects
                // only the entries that really changed. The form events below receive only those
                // entries.
                int rrs = fields.putIfChanged(item.key, item.value);
                if (rrs != -1) {
                    results1.putEntry(item, true);
                }
            }

            // The desk's entry action for event 15 is tried first. The engine's form event 15 runs
            // only when that call returns null.
            if (sender.processEntryAction(15, fForm, "", results1) == null) {
                sender.engine.runFormEvent(15, null, fields, fForm.viewDefinition, fForm.typeCode, fForm.currentView,
                        fForm, results1, "", true);
            }

            // The view's triggers are tested against every incoming entry, changed or not. A match
            // marks the layout for recalculation.
            if (fForm.currentView.triggers.affects(results)) {
                fForm.layoutDirty = true;
            }

            // A single-entry result is treated as a direct edit of one field. On the filter view
            // the key selects a setting; on other views it is either applied as a setting or
            // checked against the lenta rules.
            if (results.entries.size() == 1) {
                if (fForm.viewDefinition.id.equals(SystemGuids.FILTER_VIEW)) {
                    switch (results.entries.get(0).key) {
                        case "is_completed":
                            // Only the exact value "1" turns the flag on; any other value turns it
                            // off.
                            settings.vibrate = results.entries.get(0).value.equals("1");

                            break;
                        case "fromdate":
                            // Parsed in dd.MM.yyyy format; the last argument tags the parse with
                            // "Filter1".
                            settings.lastSeen = AppUtils.parseDate(results.entries.get(0).value, "dd.MM.yyyy", true, "Filter1");

                            break;
                        case "fordate":
                            settings.lastSync = AppUtils.parseDate(results.entries.get(0).value, "dd.MM.yyyy", true, "Filter2");

                            break;
                        case "search":
                            // The search text of the page: its rows are filtered anew.
                            session.stack.history.filterText = results.entries.get(0).value;
                            tasks.handleTouchEvent(session.stack);

                            break;
                    }

                } else {
                    // The setting is applied only when a dragged block with an editor exists and
                    // the form shows the settings view. In every other case the lenta rules are
                    // checked.
                    FormRenderer fForm1 = sender.context.tasks.draggedBlock;

                    if (fForm1 != null && fForm1.editor != null
                            && fForm.currentView.id.equals(SystemGuids.SETTING_VIEW)) {
                        sender.context.tasks.applySetting(results.entries.get(0));
                    } else {
                        sender.checkLentaRules(fForm.getDataSource(),
                                fForm.viewDefinition);
                    }
                }
            }

        } else {
            applyTaskResults(sender, results, formId, action, fForm,
                    process, fForm.viewDefinition, fForm.currentView,
                    fForm.typeCode);
        }
        session.flags.setMode(4);
    }

    /**
     * Nothing happens, not even an update of the form, unless the process assignments allow the
     * current user to execute `typeCode`.
     */
    public void applyTaskResults(DeskSession sender, ValueTable results, String filterId, String updateKey, FormRenderer fForm, ProcessInstance process, NodeStore.Node node, TableDef page, int typeCode) {
        UUID userId = getUserId();

        if (process.assignments.canExecute(typeCode, userId)) {
            ValueTable properties = new ValueTable();

            // Collects the stored values of this process and node into `properties` before the new
            // results are merged in.
            settings.storage.collect(process, node, properties);

            // Snapshot of the properties taken before any change, so event 15 receives the old
            // state alongside the changed entries.
            ValueTable state = process.properties.copyAll();

            for (ValueTable.ValueEntry entry : results.entries) {
                if (fForm != null) {
                    // Every key is queued on the form, including keys whose value did not change.
                    fForm.queueItem(entry.key);
                }

                // Only changed values are added to `properties`, using the entry stored in the
                // process rather than the incoming one.
                int toIndex = process.properties.putIfChanged(entry.key, entry.value);
                if (toIndex != -1) {
                    properties.putEntry(process.properties.entries.get(toIndex), true);
                }

                if (!filterId.isEmpty()) {
                    // Runs inside the entry loop, so with a non-empty `filterId` the same blob
                    // item is sent once for each result entry.
                    sender.sendEvent(sender.blobList.findItem(filterId));
                }
            }

            sender.checkLentaRules(process.properties, node);
            sender.handleLentaEvent(15, process, node, page, fForm, typeCode, state, properties, updateKey, true);

            ProcessManager proc = sender.engine.host.processManager;
            if (proc != null) {
                // The process is saved only when the host has a process manager, and always before
                // the form receives the new data.
                proc.saveProcess(process);
            }

            if (fForm != null) {
                fForm.applyData(results);
            }
        }
    }

    /**
     * Routes a single `to` = `fromServer` entry through `applyResults` on the desk that owns the
     * form. A form owned by another desk is sent to that client. When no client with the form's
     * owner id exists, nothing is applied.
     */
    public void openRecord(FormRenderer fForm, String to, String fromServer, String filterId) {
        DeskSession sender1 = session.getOwner();
        DeskSession sender2;

        if (!sender1.projectState.clock.id.equals(fForm.ownerId)) {
            sender2 = screens.findClient(fForm.ownerId);
        } else {
            sender2 = sender1;
        }

        if (sender2 != null) {
            ValueTable result = new ValueTable();

            // One entry only, so `applyResults` takes its single-field branch for this call.
            result.addEntry(to, fromServer);

            applyResults(sender2, fForm, result, filterId, to);
        }
    }

    public void waitUntilIdleTimers() {
        long start = AppUtils.nowMillis();
        // Spins in 10 ms sleeps until no timer pass is running, then holds state 1 so that
        // `runTimers` stays out while the list is rebuilt.
        while (!session.flags.isIdle()) {
            AppUtils.sleepAndReport(10, "waitTimerEnd", 1, start);
        }
        session.flags.setState(1);

        try {
            // The list is rebuilt from scratch from every row of every group in the main layer.
            // `lastTime` is not reset, so a block that was already listed keeps its previous run
            // time.
            tasks.pageBlocks.clear();

            Iterator<RowGroup> iterGroups = tasks.mainLayer.groups.iterator();
            while (iterGroups.hasNext()) {
                RowGroup pageGroup = iterGroups.next();
                for (FormRenderer formRenderer : pageGroup.rows) {
                    TableDef page = formRenderer.currentView;
                    long interval = page.getTimerInterval();
                    if (interval != 0) {
                        tasks.pageBlocks.add(formRenderer);
                        formRenderer.timerInterval = interval;
                    }
                }
            }
        } catch (Exception e) {
            AppUtils.logException(e);
            AppController.log("Error \u0437\u0430\u043f\u043e\u0432\u043d\u0435\u043d\u043d\u044f \u0441\u043f\u0438\u0441\u043a\u0443 \u0456\u0442\u0435\u043c\u0456\u0432 \u0437 \u0444\u043e\u0440\u043c\u0443\u043b\u0430\u043c\u0438 \u043f\u043e \u0442\u0430\u0439\u043c\u0435\u0440\u0443");
        }

        // Placed after the try block, so the state returns to 0 even when the rebuild fails.
        session.flags.setState(0);
    }

    public void setPages(int stars) {
        // The scene index is always written, but the params file is saved only when the rating
        // changes. Example: with a stored rating of 3, passing 3 writes nothing to disk and
        // passing 4 saves.
        screens.tlSelf.projectState.scheduleStore.sceneIndex = stars;

        if (settings.rating != stars) {
            settings.rating = stars;
            this.saveParams();
        }
    }

    /**
     * Does nothing when the results are null or no desk owns the session.
     */
    public void showFilterResults(FormRenderer fForm, DiagramLayout.DiagramElement cell, ValueTable results, boolean save) {
        if (results != null) {
            DeskSession desk = session.getOwner();
            if (desk != null) {
                ValueTable properties = new ValueTable();

                // Combo modes other than 2 and 3 take the value under COMBO_BOX_FIELD_NAME. Modes
                // 2 and 3 use the combo's own field name, if one is set, and then let the combo
                // rules fill further properties from the results.
                if ((cell.model.combo.mode != 2) && (cell.model.combo.mode != 3)) {
                    properties.addEntry(cell.model.name, results.getStringValue("COMBO_BOX_FIELD_NAME", ""));
                } else {
                    if (!cell.model.combo.fieldName.isEmpty()) {
                        properties.addEntry(cell.model.name, results.getStringValue(cell.model.combo.fieldName, ""));
                    }

                    desk.engine.fillFromResults(cell.model.combo.rules, results, null, properties, false, false, null, null);
                }

                // With `save` the values go through `applyResults`, which fires events and may
                // trigger a relayout. Without it they are written into the form data quietly, with
                // no event and no mode change.
                if (save) {
                    applyResults(desk, fForm, properties, "", cell.model.name);

                } else {
                    ValueTable fields = fForm.getDataSource();

                    for (ValueTable.ValueEntry entry : properties.entries) {
                        fields.putIfChanged(entry.key, entry.value);
                    }
                }
            }
        }
    }

    public void setPeriod(int maxItems, int selectedId, int selectedSubId) {
        settings.maxItems = maxItems;
        settings.selectedId = selectedId;
        settings.selectedSubId = selectedSubId;

        // The params file is saved on every call, even when the values did not change.
        saveParams();
    }

    public void logStatus(String message) {
        // Progress text of the sync (type 1).
        view.showStatus(message, 1);
    }

    public void requestProcessTypes() {
        // Clears the page screen before the process list row is created from the `PROCESS_LIST`
        // node of the local store.
        tasks.resetState(true, true);

        ValueTable heading = new ValueTable();
        heading.putGuid("PROCESS_TYPE_ID", SystemGuids.PROCESS_LIST_TYPE);
        heading.putGuid("SYS_ID", SystemGuids.PROCESS_LIST_ID);

        NodeStore.Node node = screens.tlSelf.projectState.store.get(SystemGuids.PROCESS_LIST_TYPE);
        tasks.mainLayer.createRow(node, SystemGuids.PROCESS_LIST_ID, heading, session.getOwner(),
                screens.tlSelf.blobList, 0, null);
    }

    public void pauseAll() {
        session.flags.pauseAll();
        view.hideAll();
    }

    /**
     * Returns true after the first schedule member that yields a task row and sets the type code.
     * When there is no journal, or no member yields a row, it shows the no-tasks message, sets
     * type code 0 and returns false.
     */
    public boolean openFirstTask(DeskSession sender, RowStore groups, int processTypeId, int ownerTypeId) {

        if (sender.projectState.journal != null) {
            int weekday_id = AppUtils.dayOfWeek(null);
            int week_id = Integer.parseInt(AppUtils.weekOfYear(null));

            // найти в расписании первое объединение расписания сегодняшнего дня недели, содержащее хотя бы один элемент справочника.
            for (MemberGroupList.Group category : sender.projectState.journal.schedule.items) {
                // Unpinned groups match when their level is 0 or today's weekday id; pinned groups
                // match when their level equals the week number. Example: weekday 3 in week 14
                // matches an unpinned level-3 group and a pinned level-14 group, but not an
                // unpinned level-14 group.
                if ((!category.pinned
                        && ((category.level == 0) || (category.level == weekday_id)))
                        || (category.pinned && (category.level == week_id))) {
                    for (int i = 0; i < category.memberIds.size(); i++) {
                        int type_code = category.memberLevels.get(i);
                        ItemList2.ListItem form = sender.projectState.groupListStore.findItem(category.memberIds.get(i));
                        // Members whose item is not found, or whose level is -1, are skipped.
                        if ((form != null) && (type_code != -1)) {
                            ActionList rules = form.children;

                            RowStore forms = new RowStore(screens.tlSelf, getUserInfo());

                            // The step runs with code 13 into a temporary store. If it fails or
                            // produces no rows, the search continues with the next member.
                            if (sender.processLentaStep(forms, null, rules, null, null, null,
                                    null, "", ownerTypeId, null, null,
                                    false, null, 13, true)) {
                                if ((forms.groups.size() > 0) &&
                                        (forms.groups.get(0).rows.size() > 0)) {

                                    DeskSession appDesk = this.session.getOwner();
                                    UUID userId = getUserId();
                                    FormRenderer formRenderer = forms.groups.get(0).rows.get(0);

                                    ArrayList<UUID> orderIds = new ArrayList<>();
                                    orderIds.add(formRenderer.parent.processInfo.id);
                                    // Opens the process through the engine of the session owner,
                                    // not through the `sender` argument.
                                    appDesk.engine.openProcesses(formRenderer.parent, userId, processTypeId, type_code, orderIds);

                                    tasks.setMasterName(formRenderer.getName());

                                    // When the task is not in status 7 and the user is unassigned,
                                    // the found group replaces the caller's groups. Otherwise the
                                    // user's tasks are loaded into them, and a null result ends
                                    // the search with false.
                                    if ((formRenderer.parent.assignments.getStatus(type_code) != 7) && formRenderer.parent.assignments.isUnassigned(userId, type_code)) {
                                        groups.clear();
                                        groups.groups.add(forms.groups.get(0));
                                    } else {
                                        if (appDesk.engine.loadTasks(groups, formRenderer.parent, userId, processTypeId, type_code) == null) {
                                            tasks.setMasterName(Translations.translate("\u041d\u0435\u0442 \u0437\u0430\u0434\u0430\u0447"));
                                            groups.clear();

                                            session.flags.setTypeCode(0);
                                            tasks.showMessage(Translations.translate("\u041d\u0435\u0442 \u0437\u0430\u0434\u0430\u0447"));
                                            return false;
                                        }
                                    }

                                    if ((groups.groups.size() > 0) &&
                                            (groups.groups.get(0).rows.size() > 0)) {
                                        tasks.setMasterName(groups.groups.get(0).rows.get(0).getName());
                                    }

                                    session.flags.setTypeCode(type_code);
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        }
        tasks.showMessage(Translations.translate("\u041d\u0435\u0442 \u0437\u0430\u0434\u0430\u0447"));
        session.flags.setTypeCode(0);
        return false;
    }

    public void startAuto(int startMode) {
        SyncSession ownSession = screens.tlSelf.projectState;

        // Starts only when the local desk has scenes and a non-empty store and the navigator has
        // not been released.
        if (ownSession.scheduleStore.hasScenes && (ownSession.store.items.size() > 0)) {
            if (isEnabled()) {

                if (hasUserId()) {
                    if (session.flags.canOpenDesktop()) {
                        this.openDesktop(startMode);
                    }
                } else {
                    this.requestProcessTypes();
                }

                // The auto-started flag and mode 3 are set even when `canOpenDesktop` refuses to
                // open the desktop.
                session.flags.setAutoStarted(true);
                session.flags.setMode(3);
            }
        }
    }

    public void submitTask(ProcessInstance requestEntry, UUID userId, boolean barred, NodeStore.Node node, ValueTable lock_fields) {
        settings.storage.submit(requestEntry, userId, account.user.nickname, barred, node, lock_fields);

        // The view must be set, since it is repainted right after the storage submit.
        view.repaint();
    }

    /**
     * Returns true once no wait is active and drawing has stopped. In that case the current event
     * is set to `event`, and the caller is expected to end the task with `finishTask`.
     */
    public boolean waitIdle(boolean pause, String event, long seconds) {
        if (pause) {
            this.pauseAll();
            view.showStatus(event, 1);
        }

        long wait = AppUtils.nowMillis();
        do {
            String waitId = session.flags.getActiveWait();
            if (waitId.isEmpty()) {
                break;
            }
            // The timeout applies only when `pause` is true and `seconds` is positive. Example:
            // with pause true and 2 seconds, the first check after 2000 ms pauses the tasks and
            // returns false. With pause false the loop waits without limit, so `checkAndRun`'s
            // value of 2 never ends the wait.
            if (seconds > 0 && ((AppUtils.nowMillis() - wait) - (seconds * 1000)) > 0 && pause) {
                this.pauseTasks();
                return false;
            }
            AppUtils.sleepAndReport(10, event.concat(" wait ".concat(waitId)), 1, wait);

        } while (true);
        long sleepStart = AppUtils.nowMillis();
        // The event is set only after the active wait has cleared, and `finishTask` clears it
        // again.
        session.flags.setCurrentEvent(event);

        // Holds the caller until the current drawing pass ends.
        while (session.flags.isDrawing()) {
            AppUtils.sleepAndReport(10, event.concat(" waitDrawEnd"), 1, sleepStart);
        }
        return true;
    }

    public void sendNotices(EmployeeList.Employee employee, RowStore result, DeskSession sender, BlobFileCache cache, boolean showReadTasks) {
        int rowIndex = 0;
        Iterator<NoticeList.Notice> iterNotes = employee.limits.notices.iterator();

        while (iterNotes.hasNext()) {
            NoticeList.Notice note = iterNotes.next();
            // Read notices are listed only when `showReadTasks` is true.
            if (!showReadTasks && note.read) {
                continue;
            }
            ValueTable row = new ValueTable();
            if (note.action.id != null) {
                row.putGuid("SYS_ID", note.action.id);
                row.putGuid("PROCESS_TYPE_ID", note.action.typeId);
            }
            row.putInt("BUSINESS_ID", note.businessId);
            row.putRaw("Text", note.text);
            row.putBoolean("read", note.read);
            row.putLong("date", note.date, "dd.MM HH:mm");
            // Index is the 0-based count of rows emitted so far, not of all notices.
            // `dispatchCommand` passes it to `markRead` when a notice row is opened.
            row.putRaw("Index", String.valueOf(rowIndex++));

            // Notices of kind 1 are marked read as soon as they are listed.
            if (note.kind == 1) {
                note.read = true;
            }

            result.createRow(screens.tlSelf.projectState.store.get(SystemGuids.NOTICE_TYPE),
                    SystemGuids.NOTICE_ROW, row, sender, cache, 0, null);
        }
    }

    /**
     * Every inner gate must pass before a page loads: the session can merge the sender, settings
     * mode is off, the user is active and loading is allowed. Mode is set to `ownerTypeId`
     * whenever the navigator is enabled and the merge check passes, even if a later gate stops the
     * load.
     */
    public void switchPage(DeskSession sender, int ownerTypeId) {
        if (isEnabled()) {
            if (session.canMerge(sender)) {
                if (!session.flags.isSettingsMode()) {

                    if (account.user.active) {

                        boolean loadNoTask = session.flags.isLoadAllowed();

                        if (loadNoTask) {
                            // Owner type 5 keeps the current rendering as the last action; any
                            // other type keeps a snapshot of the main layer's scroll state.
                            if (ownerTypeId == 5) {
                                session.lastAction = session.stack.currentRendering();
                            } else {
                                session.lastAction = new PageScroller.ScrollState(tasks.mainLayer.sortState.state);
                            }
                            TagData action = session.stack.processAt(1);

                            if (action != null) {
                                if (action.id != null) {
                                    // Returning to the desktop hands ownership back to the local
                                    // desk, so the dispatch below goes to that desk.
                                    if (action.id.equals(SystemGuids.DESKTOP)) {
                                        session.setOwner(screens.tlSelf);
                                        sender = session.getOwner();
                                    }
                                }

                                resetDisplay();

                                // A form step is replayed as a server action carrying the form's
                                // view id and current data; other steps dispatch their action
                                // directly.
                                if (session.stack.isFormStep()) {
                                    FormRenderer fForm1 = session.stack.handleAt(1);

                                    if (fForm1 != null) {
                                        tasks.handleServerAction(sender, fForm1.viewDefinition.id, fForm1.getDataSource(),
                                                0, session.stack.currentIndex(), ownerTypeId, null);
                                    }
                                } else {
                                    tasks.dispatchAction(sender, action, null, null, ownerTypeId, true);
                                }
                                // Runs after either kind of dispatch, so the stack's touch state
                                // always follows the new page.
                                tasks.handleTouchEvent(session.stack);

                            } else {
                                // An empty stack falls back to the desktop.
                                openDesktop(ownerTypeId);
                            }
                        }
                    }
                }
                session.flags.setMode(ownerTypeId);
            }
        }
    }

    /**
     * Adds a catalog row only when a node is given and the desk has a sync engine. The row holds
     * an icon, the number of processes of the node's type, the current user id as SYS_ID and the
     * node name.
     */
    public void sendRecord(DeskSession sender, RowGroup groups, NodeStore.Node node, int primary, int secondary, int order) {
        if (node != null) {
            if (sender.projectState.syncEngine != null) {
                UUID userId = getUserId();
                ValueTable value = new ValueTable();

                value.putSvgText(sender.projectState.noteStore.makeIcon(null, sender.isClient(), screens.tlSelf.projectState.noteStore, SystemGuids.CATALOG_ICON));

                value.putInt("count", sender.projectState.syncEngine.countProcessesOfType(node.id, null, sender.projectState.journal));
                value.putGuid("SYS_ID", userId);
                value.putRaw("name", node.name);

                groups.addRowAt(SystemGuids.CATALOG_TYPE, SystemGuids.CATALOG_ROW, value, sender, primary, secondary, order, null);
            }
        }
    }

    public void openByUuid(RowStore groups, ValueTable value) {
        UUID sys_id = value.getGuidValue("SYS_ID");
        // An unknown SYS_ID leaves the groups untouched. A match replaces them with all of that
        // trip's documents, because `inSession` disables the same-day filter.
        int group_id_old = account.trips.indexOf(sys_id);
        if (group_id_old != -1) {
            groups.clear();
            sendDocuments(groups, account.trips.entries.get(group_id_old), true);
        }
    }

    public void handleAction(FormRenderer fForm, DiagramLayout.DiagramElement cell, String field) {
        String formKey;
        String formId;

        // Toggles the field: the value "0" writes "1", and anything else writes "0". Example: "1"
        // becomes "0", and so does any other string.
        if (field.equals("0")) {
            formId = cell.model.name;
            formKey = "1";
        } else {
            formId = cell.model.name;
            formKey = "0";
        }
        openRecord(fForm, formId, formKey, "");

        // Cells with event type 10 also update the forms that follow this one.
        if (cell.model.eventType == 10) {
            tasks.updateFollowers(fForm, cell);
        }
    }

    public void sendAccounts(RowStore groups) {
        groups.clear();
        // Each trip with an id gets a header row followed by its documents from the same day,
        // because `inSession` is false.
        for (TripList.TripEntry tripEntry : account.trips.entries) {
            if (tripEntry.entryId != null) {
                ValueTable row = new ValueTable();

                row.putGuid("SYS_ID", tripEntry.entryId);
                row.putRaw("money", String.valueOf(tripEntry.entryId));
                row.putFloat("summa", tripEntry.distance);

                groups.createRow(screens.tlSelf.projectState.store.get(SystemGuids.ACCOUNT_TYPE),
                        SystemGuids.ACCOUNT_ROW, row, session.getOwner(), screens.tlSelf.blobList, 0, null);

                sendDocuments(groups, tripEntry, false);
            }
        }
    }

    public void handleRelated(FormRenderer fForm, DiagramLayout.DiagramElement cell, String field) {
        // Acts as a radio group. Every column in the cell's group is set to "0" first and the
        // cell's own field to "1" last, so the cell ends up selected even though its own column is
        // also cleared in the loop. Each write is a separate `applyResults` call.
        if (field.equals("0")) {
            for (ColumnDef column : fForm.currentView.columns) {
                if (cell.model.group == column.group)
                    openRecord(fForm, column.name, "0", "");

            }
            openRecord(fForm, cell.model.name, "1", "");
        }
    }

    public void dispatchCommand(DeskSession sender, RowStore container, FormRenderer page, TagData actionSpec, String commandId, int groupId, boolean isParallel) {

        // Without an action, a page with a non-zero source type acts on itself, using its SYS_ID
        // and its view id.
        if ((actionSpec == null) && (page.sourceType != 0)) {
            actionSpec = new TagData();
            actionSpec.id = page.getUuid("SYS_ID");
            actionSpec.typeId = page.viewDefinition.id;
        }

        // Clears the pending flag before any branch runs, whether or not an action exists.
        session.flags.setPending(false);

        if (actionSpec != null) {
            boolean can_dispatch = true;

            // The system ids below are handled here and clear `can_dispatch`, so they never reach
            // `sendLentaStatus`.
            if (actionSpec.id != null) {
                if ((SystemGuids.EXIT.equals(actionSpec.id)) ||
                        (SystemGuids.EXIT_WITH_LOG.equals(actionSpec.id))) {
                    can_dispatch = false;
                    boolean add_log = false;
                    if (SystemGuids.EXIT_WITH_LOG.equals(actionSpec.id)) {
                        add_log = true;
                    }
                    view.showDialog(Translations.translate("\u0412\u044b\u0445\u043e\u0434 \u0438\u0437 \u043f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u044f"),
                            false, add_log);


                } else if (SystemGuids.SEND_LOG.equals(actionSpec.id)) {
                    can_dispatch = false;
                    // This local name is the user's nickname. With an empty nickname or no log
                    // file name, nothing is sent.
                    String account = getUserInfo().nickname;
                    String log_file_name = AppController.getLogFileName();

                    if (!account.isEmpty()) {
                        if (!log_file_name.isEmpty()) {
                            BlobFileItem request = new BlobFileItem();

                            // The file id joins the nickname and the log file name with an
                            // underscore.
                            request.fileId = account.concat("_").concat(log_file_name);
                            request.filePath = AppController.getLogFilePath();
                            request.name = AppController.getModeLabel();

                            screens.tlSelf.sendEvent(request);

                            view.showStatus(Translations.translate("\u041e\u0442\u043f\u0440\u0430\u0432\u043b\u0435\u043d\u043e"), 0);
                        }
                    }

                } else if (actionSpec.id.equals(SystemGuids.LENTA_FIRST)) {
                    can_dispatch = false;
                    // The three lenta ids fill the container with lists 0, 1 and 2 respectively.
                    sender.fillLentaEntries(container, 0);

                } else if (actionSpec.id.equals(SystemGuids.LENTA_SECOND)) {
                    can_dispatch = false;
                    sender.fillLentaEntries(container, 1);

                } else if (actionSpec.id.equals(SystemGuids.LENTA_THIRD)) {
                    can_dispatch = false;
                    sender.fillLentaEntries(container, 2);

                } else if (actionSpec.id.equals(SystemGuids.PROFILE_ENTRIES)) {
                    can_dispatch = false;
                    sender.addProfileEntries(container);
                    // Scrolls the container back to the top after the profile entries are added.
                    container.sortState.state.scrollTo(0, 0);

                } else if (actionSpec.id.equals(SystemGuids.MAP_CATALOGUE)) {
                    // The map catalogue: a row per country, then its regions with map size and update flag.
                    can_dispatch = false;
                    RowGroup rows = container.newGroup();
                    settings.history.addCountries(rows, sender.projectState.store, sender, 0);
                    container.appendGroup(rows);
                }

            }

            if (can_dispatch) {
                if (actionSpec.typeId != null) {

                    // Selecting a client clears the selection and makes that client the owner if
                    // it is found; otherwise the current owner stays. Other connections are then
                    // dropped and the client's menu is built.
                    if (actionSpec.typeId.equals(SystemGuids.CLIENT_TYPE)) {
                        session.flags.setSelection(false, 0);

                        sender = screens.findClient(actionSpec.id);

                        if (sender != null) {
                            session.setOwner(sender);
                        }
                        sender = session.getOwner();

                        screens.disconnectOthers(actionSpec.id);

                        RowGroup rows = container.newGroup();
                        fillMenu(rows, sender);
                        container.appendGroup(rows);

                    } else if (page.viewDefinition.id.equals(SystemGuids.NOTICE_TYPE)) {
                        // Opening a notice shows its linked process, when there is one, and marks
                        // the notice read by its row index.
                        TagData linked = page.getProcessInfo();
                        if (linked != null) {
                            this.openLinked(container, linked, page.getInt("BUSINESS_ID"), sender, page.ownerUuid);
                        }

                        EmployeeList.Employee profile = sender.projectState.journal;
                        if (profile != null) {
                            profile.limits.markRead(page.getInt("Index"));
                        }


                    } else if (page.viewDefinition.id.equals(SystemGuids.UPDATES_VIEW)) {
                        ValueTable fields = page.getDataSource();

                        for (UUID file_id : fields.getGuidList("list")) {
                            String pack = fields.getStringForGuid(file_id, "pack");
                            // A missing minimum version defaults to the current time and a missing
                            // maximum to 0.
                            long min_v = fields.getLongForGuid(file_id, "min_version", AppUtils.nowMillis());
                            long max_v = fields.getLongForGuid(file_id, "max_version", 0);

                            session.getOwner().sendProgress(pack, min_v, max_v, groupId);
                        }
                    }
                }
            }

            // The status is sent only for actions that were not handled above and when a sender
            // exists; a client that is not found leaves `sender` set to the current owner.
            if (can_dispatch && (sender != null)) {
                sender.sendLentaStatus(container, page, actionSpec, commandId, groupId, isParallel);
            }
        }
    }

    public void pauseDisplay() {
        // `pauseDisplay`, `resumeDisplay` and `stopDisplay` set display states 1, 2 and -1;
        // `resetDisplay` sets 0 and also returns the page index to 0.
        session.flags.setDisplayState(1);
    }

    public void sendDocuments(RowStore groups, TripList.TripEntry order, boolean inSession) {
        // Only points with an id become rows. Outside a session, only points whose timestamp
        // `AppUtils.isSameDay` accepts are listed. The flag also selects the row type.
        for (TrackSegment.TrackPoint point : order.segment.points) {
            if ((point.pointId != null)) {
                if (inSession || AppUtils.isSameDay(point.timestamp)) {
                    ValueTable row = new ValueTable();
                    row.putGuid("SYS_ID", point.pointId);
                    row.putLong("date", point.timestamp, "dd.MM.yyyy HH:mm:ss");
                    row.putGuid("from", point.groupId);
                    row.putGuid("to", point.linkId);
                    row.putFloat("summa", point.accuracy);
                    row.putRaw("comment", point.label);

                    groups.createRow(screens.tlSelf.projectState.store.get(SystemGuids.DOCUMENT_TYPE),
                            inSession ? SystemGuids.DOCUMENT_SESSION_ROW : SystemGuids.DOCUMENT_ROW, row, session.getOwner(),
                            screens.tlSelf.blobList, 0, null);
                }
            }
        }
    }

    public void resumeDisplay() {
        session.flags.setDisplayState(2);
    }

    /**
     * Builds the desk's menu in a fixed order: accessible group items, the three lenta entries,
     * the outbox records, then the profile entry.
     */
    public void fillMenu(RowGroup groups, DeskSession desk) {
        int rrs;
        for (int i = 0; i < desk.projectState.groupListStore.items.size(); i++) {
            ItemList2.ListItem item = desk.projectState.groupListStore.items.get(i);

            if (desk.isAccessible(item)) {
                // `findOrAdd` returns the outbox record for the item, or -1. A row appears only
                // when that record's flags equal the outbox version.
                rrs = desk.outbox.findOrAdd(item.uuid, null);
                if (rrs != -1) {
                    Catalog drop_catalog = desk.outbox;

                    if (drop_catalog.version == drop_catalog.items.records.get(rrs).flags) {
                        desk.engine.addItemRow(groups, item,
                                drop_catalog.items.records.get(rrs).count,
                                drop_catalog.items.records.get(rrs).tag, 0, null);
                    }
                }
            }
        }

        // The fixed entries are looked up in the local desk's store, in the order first, third,
        // second, and only the entries that are found are added.
        ItemList2.ListItem rItem = screens.tlSelf.projectState.groupListStore.findItem(SystemGuids.LENTA_FIRST);
        if (rItem != null) {
            desk.engine.addItemRow(groups, rItem, -1, -1, 0, null);
        }

        ItemList2.ListItem tItem = screens.tlSelf.projectState.groupListStore.findItem(SystemGuids.LENTA_THIRD);
        if (tItem != null) {
            desk.engine.addItemRow(groups, tItem, -1, -1, 0, null);
        }

        ItemList2.ListItem sItem = screens.tlSelf.projectState.groupListStore.findItem(SystemGuids.LENTA_SECOND);
        if (sItem != null) {
            desk.engine.addItemRow(groups, sItem, -1, -1, 0, null);
        }


        for (app.layout.RecordList.Record record : desk.outbox.items.records) {
            TagData action_tag = record.key;
            if (action_tag.typeId != null) {

                // Only records with a type id and at the current version are shown. A record
                // without an id becomes a catalog row; a record with an id becomes a process row,
                // and only when the desk has a sync engine.
                if (desk.outbox.version == record.flags) {
                    int primary = record.count;
                    int second_text = record.tag;

                    if (action_tag.id == null) {
                        sendRecord(desk, groups, desk.projectState.store.get(action_tag.typeId), primary, second_text, record.order);

                    } else if (desk.projectState.syncEngine != null) {
                        ProcessInstance new_form = desk.projectState.locate(action_tag);
                        groups.addFromFilter(new_form, desk,
                                primary, second_text, record.ownerId, record.order, null);
                    }
                }
            }
        }

        if (desk.projectState.journal != null) {
            // The profile entry is added only when the desk's journal exists and is blocked.
            if (desk.projectState.journal.blocked) {
                ItemList2.ListItem errorItem = screens.tlSelf.projectState.groupListStore.findItem(SystemGuids.PROFILE_ENTRIES);
                if (errorItem != null) {
                    desk.engine.addItemRow(groups, errorItem, -1, -1, 0, null);
                }
            }
        }
    }

    public void stopDisplay() {
        session.flags.setDisplayState(-1);
    }

    public void onAuthAnswer(BlobRequest dataPacket, int startMode) {
        // 100 is the only success result. Any other result puts a message into the first row of
        // the first group and shows the payload, so the main layer must already hold at least one
        // row.
        if (dataPacket.result == 100) {

            if (waitIdle(false, "AnswerAuth", 0)) {
                TumlGson data = new TumlGson();
                data.parse(dataPacket.payload);

                account.user.load(data.take("8D"));
                settings.level = data.getInt("01");
                // The device id becomes the user id, so from now on the account file is named
                // after the user.
                settings.deviceId = getUserId();

                // Both files are written before the session is reset.
                this.saveParams();
                this.saveSettings();

                session.reset();

                if (!account.user.active) {
                    // An inactive user is sent to the registration view in the first row; an
                    // active user starts automatically.
                    tasks.mainLayer.groups.get(0).rows.get(0).changeView(SystemGuids.REGISTER_VIEW, settings.deviceId, session.getOwner());
                } else
                    this.startAuto(startMode);
                this.finishTask(false, "AnswerAuth", true);
            }

        } else {
            tasks.mainLayer.groups.get(0).rows.get(0).putString("message",
                    Translations.translate("\u0442\u0435\u043b\u0435\u0444\u043e\u043d \u0438\u043b\u0438 \u043f\u0430\u0440\u043e\u043b\u044c \u0432\u0432\u0435\u0434\u0435\u043d \u043d\u0435 \u043f\u0440\u0430\u0432\u0438\u043b\u044c\u043d\u043e"));
            tasks.showMessage(dataPacket.payload);
        }
    }

    public void onRegAnswer(BlobRequest dataPacket, int startMode) {
        // Result 100 is the only success code. active and uuid are set before waiting, so
        // isRegistered and hasUserId are already true when startAuto runs.
        if (dataPacket.result == 100) { //ok
            account.user.active = true;
            account.user.uuid = dataPacket.requestId;

            if (waitIdle(false, "AnswerReg", 0)) {
                this.startAuto(startMode);
                this.finishTask(false, "AnswerReg", true);
            }

        } else { //error
            // A failed registration clears the name and contact fields of the profile before the
            // server's message is shown.
            account.user.lastName = "";
            account.user.firstName = "";
            account.user.middleName = "";
            account.user.nickname = "";
            account.user.phone = "";
            account.user.email = "";

            tasks.showMessage(dataPacket.payload);
        }
    }

    public void openLinked(RowStore groups, TagData old_form, int id, DeskSession sender, UUID userId) {
        // Adds a row only when both the node and the process are found, and uses the first table
        // of the node's profile as the view.
        NodeStore.Node node = sender.projectState.store.get(old_form.typeId);
        if (node != null) {
            ProcessInstance process = sender.projectState.locate(old_form);
            if (process != null) {
                groups.addSourceRow(process, sender, node, node.profile
                        .tables.get(0).id, id, userId);
            }
        }
    }

    /**
     * Switching is refused while the session rules are active, while the flags are locked, or
     * while any row in the main layer shows the blocking view.
     */
    public boolean canSwitch() {
        if (session.rules.isActive()) {
            return false;
        }

        if (session.flags.isLocked()) {
            return false;
        }

        for (int i = 0; i < tasks.mainLayer.groups.size(); i++) {
            for (int j = 0; j < tasks.mainLayer.groups.get(i).rows.size(); j++) {
                if (tasks.mainLayer.groups.get(i).rows.get(j).viewDefinition.id.equals(SystemGuids.BLOCKING_VIEW)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Called once when the activity is destroyed. Saves the parameters and the account, stops the
     * timer and the server connections; isEnabled turns false, which also ends the render loop.
     */
    public void release() {
        released = true;
        ramCleaner.cancel();
        for (DeskSession client : screens.clients) {
            client.stopConnection();
        }
        screens.tlSelf.stopConnection();
        saveParams();
        saveSettings();
    }

    public void setView(NavigatorView view) {
        this.view = view;
    }

    public void resetDisplay() {
        session.flags.setDisplayState(0);
        session.flags.setPageIndex(0);
    }

    /**
     * Does nothing when the base directory is empty; otherwise it passes that directory to
     * `AppUtils.deletePath`.
     */
    public void openParamsFolder() {
        String full_path = AppPaths.baseDir;

        if (!full_path.isEmpty()) {
            AppUtils.deletePath(full_path, false);
        }
    }

    public void handleLink(DiagramLayout.DiagramElement cell, FormRenderer fForm) {
        // Link cells and cells with style type 3 pass the form's current value for the field to
        // the view.
        if (cell.model.isLink() || (cell.model.style.type == 3)) {
            String value = fForm.getString(cell.model.name);
            view.showAction(cell, fForm, value);

        }
    }

    /**
     * Moves back one frame on the session owner between `waitIdle` and `finishTask`. With `pause`
     * false, the 2-second value does not limit the wait.
     */
    public void checkAndRun(String root) {
        if (waitIdle(false, root, 2)) {
            processCurrent(session.getOwner(), 1);
            finishTask(false, root, true);
        }
    }

    public void finishTask(boolean pause, String event, boolean display) {
        if (pause) {
            this.pauseTasks();
            view.showStatus(event, 1);
        }

        // Clears the event set by `waitIdle`. A redraw is requested only when `display` is true.
        session.flags.setCurrentEvent("");
        if (display) {
            session.flags.setRedraw(true);
        }
        if (pause) {
            view.showStatus("", 1);
        }
        // Restarting the watchdog clock postpones `tick`'s cleanup by another 3000 ms.
        if (isEnabled()) {
            ServiceWatchdog.startedAt = AppUtils.nowMillis();
        }
    }

    public int countServers() {
        // Returns the number of trip entries in the account.
        return account.trips.size();
    }

    public String totalCount() {
        DeskSession desk = session.getOwner();
        int total = 0;

        // A client owner sums the counts of every desk in `screens.clients`; the local desk
        // reports only its own count. Example: clients with 2 and 3 pending give "5".
        if (desk.isClient()) {
            for (int i = 0; i < screens.clients.size(); i++) {
                total += screens.clients.get(i).pendingCount;
            }
        } else {
            total = desk.pendingCount;
        }
        return String.valueOf(total);
    }

    public String totalPrice() {
        DeskSession desk = session.getOwner();
        int total = 0;

        // Uses the same rule as `totalCount`, but sums `getCheckCount`.
        if (desk.isClient()) {
            for (int i = 0; i < screens.clients.size(); i++) {
                total += screens.clients.get(i).getCheckCount();
            }
        } else {
            total = desk.getCheckCount();
        }
        return String.valueOf(total);
    }

    public UserProfile getUserInfo() {
        return account.user;
    }

    public UUID getUserId() {
        return account.user.uuid;
    }

    /**
     * Falls back to the local desk when the id is null, unknown, or belongs to a desk whose clock
     * is disabled.
     */
    public DeskSession findScreen(UUID deviceId) {
        DeskSession desk = null;
        if (deviceId != null) {
            desk = screens.findClient(deviceId);
        }

        if ((desk != null) && (desk.projectState.clock.enabled)) {
            return desk;
        } else {
            return screens.tlSelf;
        }
    }

    public void runStep(DeskSession desk, FormRenderer page, RowStore result, boolean isReply, int processTypeId, int ownerTypeId) {
        UUID userId = getUserId();
        int entry = session.flags.getStage();
        RecordList steps = page.viewDefinition.records;
        // The next step is searched from the process's last participant and the user's stage.
        int nextIndex = steps.findNextIndex(page.parent.getLastParticipant(), entry, true);

        int targetIndex;
        ItemList bonuses = page.parent.getStepData(processTypeId);
        // Type-7 steps are skipped only when the process has no step data for this type; otherwise
        // the raw next index is used.
        if (bonuses == null || bonuses.items.size() == 0) {
            targetIndex = resolveTarget(page, nextIndex);
        } else {
            targetIndex = nextIndex;
        }

        if (targetIndex != -1) {
            RecordList.Record step = steps.records.get(targetIndex);

            // A step of type 8 changes nothing.
            boolean curDeleted = step.type == 8;

            if (!curDeleted) {
                boolean nonServer = !page.viewDefinition.isVerified();

                // On an unverified view the step is locked. A reply locks the type-11 step for the
                // stage; a direct call locks the target step itself.
                if (nonServer) {
                    RecordList.Record verifyStep;

                    if (isReply) {
                        verifyStep = steps.findByTypeAndFlag(11, entry);
                    } else {
                        verifyStep = step;
                    }

                    desk.engine.lockStep(page.parent, page.viewDefinition,
                            userId, processTypeId, entry, null, result, verifyStep, "");
                }
                tasks.setMasterName(steps.records.get(targetIndex).text);

                // Type 6 switches the page to the step's parent view. Type 7, which can only occur
                // when the step data is non-empty, loads the user's tasks instead.
                if (steps.records.get(targetIndex).type == 6) {
                    page.changeView(steps.records.get(targetIndex).parentUuid, userId, session.getOwner());

                } else if (steps.records.get(targetIndex).type == 7) {
                    desk.engine.loadTasks(result, page.parent, userId, processTypeId, entry);
                }
            }
        } else {
            // With no next step, the type-1 transition for the stage is run. If that returns null,
            // the first scheduled task is opened instead.
            if (steps.records.size() > 0) {
                RecordList.Record transition = steps.findByTypeAndFlag(1, entry);

                if (transition != null) {
                    if (desk.engine.runTransition(result, null, page.parent, transition.uuid,
                            userId, processTypeId, entry, false, "") == null) {
                        openFirstTask(desk, result, processTypeId, ownerTypeId);
                    }
                }
            } else {
                // With no steps at all, the user leaves the process's participants and a
                // subscription change with code 4 is sent.
                page.parent.participants.remove(userId);
                desk.sendSubscriptionChange(page.parent, 4, -1, null, null);

            }
        }
    }

    /**
     * Callbacks that the UI implements; the navigator calls them to show messages, status, dialogs
     * and actions.
     */
    public interface NavigatorView {

        void showMessage(String message);

        void setBusy(boolean busy);

        void showProgress(String str, int action_tag);

        void showError(String errorMessage, int maxRepeats);

        void showItems(ArrayList<StyledCanvas> canvasList);

        void hideAll();

        NoteList getPanel(DeskSession sender);

        ValueTable getParams();

        void repaint();

        public void updateItem(String root, StyledCanvas canvas);

        public void showAction(DiagramLayout.DiagramElement cell, FormRenderer fForm, String value);

        void showChoices(String title, ArrayList<String> options);

        void showDialog(String functionID, boolean formKey, boolean event);

        void showPrompt(String root, String prevValue);

        String getTitle();

        void showStatus(String event, int msec);
    }

    public Account getAccount() {
        return account;
    }

    public String getSettingsPath() {
        String full_path = AppPaths.baseDir;
        // Returns an empty string when either the base directory or the device id is missing;
        // otherwise it returns whatever `AppUtils.ensureDir` gives for `<baseDir>/<deviceId>`.
        String device_id = this.settings.deviceId != null ? this.settings.deviceId.toString() : "";
        if (full_path.isEmpty() || device_id.isEmpty()) {
            return "";
        } else {
            full_path = full_path.concat("/").concat(device_id);
            return AppUtils.ensureDir(full_path);
        }
    }

    /**
     * Null gives an empty string and the current user's id gives their first name. Any other id is
     * looked up in the note lists of the client desks' journals, returning the note's text or,
     * when the text is empty, its type. An id that is not found is returned as its own string.
     */
    public String getUserName(UUID id) {
        if (id == null) {
            return "";
        }

        if (id.equals(this.getUserId())) {
            return this.account.user.firstName;
        }

        Iterator notes;
        String userName;

        for (DeskSession sender : this.screens.clients) {
            EmployeeList.Employee clock = sender.projectState.journal;

            if (clock != null) {
                notes = clock.notes.notes.iterator();

                while (notes.hasNext()) {
                    NoteList.Note sender1 = (NoteList.Note) notes.next();

                    if (sender1.uuid.equals(id)) {
                        userName = sender1.text;
                        if (!userName.isEmpty()) {
                            return userName;
                        } else {
                            return sender1.type;
                        }
                    }
                }
            }
        }
        return String.valueOf(id);
    }
}
