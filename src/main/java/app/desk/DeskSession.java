package app.desk;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;
import java.util.UUID;

import app.actions.ActionList;
import app.actions.TagData;
import app.alvodor.BlobFileCache;
import app.alvodor.BlobFileItem;
import app.alvodor.BlobRequest;
import app.alvodor.PeerAddress;
import app.config.FlagTable;
import app.config.ValueTable;
import app.grouping.RowGroup;
import app.grouping.RowStore;
import app.layout.Catalog;
import app.layout.Navigator;
import app.process.AppController;
import app.process.AppPaths;
import app.process.AppUtils;
import app.process.RuleEngine;
import app.process2.ProcessInstance;
import app.render.FormRenderer;
import app.store.ItemList2;
import app.store2.RecordStore;
import app.store3.NodeStore;
import app.store3.ProfileTables;
import app.store3.TableDef;
import app.sync2.SyncSession;
import datapacket.TumlGson;
import platform.SystemGuids;
import syncing.SyncContext;

/**
 * Сессия одного сервера: данные проекта, движок правил, blob-файлы, рабочая папка и соединение.
 * The own server's session has no company entry (ref null, client false); each company of the
 * account gets a client session.
 */
public class DeskSession {
    /** Ключ шифрования файлов сессии (тот же, что у очереди отправки) */
    private static final String FILE_KEY = "<CACHE_FILE_PASSWORD>";

    /** Навигатор приложения */
    public final Navigator context;
    /** Данные проекта сервера */
    public final SyncSession projectState;
    /** Исполнитель формул и правил сессии */
    public final RuleEngine engine;
    /** Известные blob-файлы (вложения, видео, обновления) */
    public final BlobFileCache blobList;
    /** Рабочая папка сессии */
    public final WorkDir workDir;
    /** Счетчики пунктов меню (лента) */
    public final Catalog outbox;
    /** Видео, привязанные к полям */
    public final Media media;
    /** Сколько запросов ждут отправки на сервер */
    public int pendingCount;

    /** Запись компании (null - собственный сервер) */
    private final RecordStore.EntryRef ref;
    private final boolean client;
    /** Соединение с сервером (null, пока не запущено) */
    private ServerConnection connection;

    public DeskSession(Navigator nav, RecordStore.EntryRef ref, boolean client) {
        this.context = nav;
        this.ref = ref;
        this.client = client;
        this.workDir = new WorkDir(ref == null ? null : ref.item.id);
        this.blobList = new BlobFileCache();
        this.outbox = new Catalog();
        this.media = new Media();
        this.pendingCount = 0;
        this.connection = null;
        // Only the own server sends the account's company list and profile.
        this.projectState = new SyncSession(null, new SyncContext(client ? null : nav), client, workDir.rootDir,
                false, null);
        if (ref != null)
            projectState.company = ref.item;
        else
            projectState.company.name = "Основной сервер";
        // The session's account (clock): a company session is its company (id, name, address); the
        // own server's session is the local owner (SystemGuids.LOCAL_OWNER). Its forms take the session's id as owner.
        projectState.clock.name = projectState.company.name;
        if (ref != null) {
            projectState.clock.id = ref.item.id;
            projectState.clock.ownerId = ref.item.id;
            projectState.clock.addresses.add(ref.item.address);
        } else {
            projectState.clock.id = SystemGuids.LOCAL_OWNER;
            projectState.clock.ownerId = SystemGuids.LOCAL_OWNER;
        }
        // The engine reads projectState and context, so it is made after them.
        this.engine = new RuleEngine(this);

        workDir.restore();
        // Loads the process files of the restored types; locate and the formula counts wait for it.
        if (projectState.syncEngine != null) {
            projectState.syncEngine.loadAllFromFile("");
            // The cards of the restored stacks find their processes among those just loaded.
            projectState.reportWriter.load(projectState.cardStore, projectState.syncEngine);
        }
    }

    /** Клиентская сессия (сервер компании) */
    public boolean isClient() {
        return client;
    }

    /** Адрес сервера: у компании из ее записи, у собственного из AppController.mainServer */
    private PeerAddress serverAddress() {
        if (ref != null)
            return ref.item.address;
        return AppController.mainServer;
    }

    /**
     * Starts the connection thread to the server. Without a valid address (the own server's
     * address is not set) the session stays offline and this is logged.
     */
    public void startConnection() {
        PeerAddress address = serverAddress();
        if (address == null || !address.isValid()) {
            AppController.log(projectState.company.label("", ": адрес сервера не задан, работаем без связи"));
            return;
        }
        connection = new ServerConnection(this, address, workDir.rootDir,
                "Server." + address.toLabel());
        connection.start();
    }

    /** Stops the connection thread (the app is closing or the session is dropped). */
    public void stopConnection() {
        if (connection != null) {
            connection.shutdown();
            connection = null;
        }
    }

    /**
     * True when the given address differs from the one this session connects to, so the session
     * must be rebuilt with the new address.
     */
    public boolean verifyPacket(PeerAddress address) {
        PeerAddress current = (connection != null) ? connection.settings : serverAddress();
        return !current.matches(address);
    }

    /** The session was looked up: it is in use again (short sync interval). */
    public void onIdle() {
        if (connection != null) {
            connection.setPaused(false);
            pendingCount = connection.getQueueSize();
        }
    }

    /** Another company was chosen: this session syncs rarely until used again. */
    public void onPause() {
        if (connection != null)
            connection.setPaused(true);
    }

    /**
     * The menu item is shown when it is visible and the user is not blocked (a blocked journal
     * only gets the profile entries).
     */
    public boolean isAccessible(ItemList2.ListItem item) {
        if (!item.visible)
            return false;
        return projectState.journal == null || !projectState.journal.blocked;
    }

    /** Sum of the counters the menu shows: outbox entries of the current version. */
    public int getCheckCount() {
        int total = 0;
        for (var record : outbox.items.records) {
            if (record.flags == outbox.version && record.count > 0)
                total += record.count;
        }
        return total;
    }

    // ---- server requests and packets
    // Every message body is a BlobRequest (TumlGson): 8F the command below, 8D the request guid
    // (a PUT; the server confirms it with ACK and the same guid) or the answer's id, A7 the user
    // id, 01 the mode, 9E the result (100 = OK), 27 the payload or the error text.

    /** Запрос синхронизации (27: DD штампы клиента, C1 changeTime, 01 компания) и ответ - пакет данных */
    public static final int SYNC = 1;
    /** Подтверждение PUT: 8D - guid запроса */
    public static final int ACK = 2;
    /** Ответ на вход (Navigator.onAuthAnswer) */
    public static final int AUTH_ANSWER = 3;
    /** Ответ на регистрацию (Navigator.onRegAnswer) */
    public static final int REG_ANSWER = 4;
    /** Команда формы: 27 - 01 вьюха, 02 команда, 03 действие, 04 тип действия, 05 параллельно, 27 данные формы */
    public static final int FORM_COMMAND = 5;
    /** Событие с файлом (лог и вложения): файл идет следом за телом */
    public static final int EVENT = 7;
    /** Запрос blob-файла: 27 - fileId (карта - "Страна/Регион.map"); сервер отвечает самим файлом */
    public static final int BLOB_REQUEST = 8;
    /** Запрос пакета обновления: 27 - 01 пакет, 02 мин. версия, 03 макс. версия */
    public static final int UPDATE_REQUEST = 9;
    /** Расположение блоков вьюхи: 27 - описание (NodeStore.Node) */
    public static final int SCREEN_LAYOUT = 10;
    /** Подписка на процесс: 27 - 01 процесс, 02 тип, 03 вид, 04 этап */
    public static final int SUBSCRIPTION = 11;
    /** Процесс целиком: 27 - 01 процесс, 02 тип, 03 глубина, 27 процесс */
    public static final int PROCESS_UPDATE = 12;
    /** Профиль сотрудника: 27 - его запись */
    public static final int PROFILE = 13;
    /** Журнал проверок правил: 27 - MessageQueue */
    public static final int TRACE = 14;
    /** Каталог карт (сервер): 27 - список стран CountryIndex */
    public static final int MAP_CATALOG = 15;
    /** Изменённые поля процесса: 27 - 01 процесс, 02 тип, 03 глубина, 27 поля */
    public static final int FIELD_CHANGES = 16;
    /** Строки страницы в ответ на команду формы: 27 - список строк (01 вьюха, 27 значения) */
    public static final int PAGE_ROWS = 17;

    /** Request methods of the send queue (StackToServerCache.RequestItem) */
    private static final int GET = 1;
    private static final int PUT = 3;
    private static final int BLOB = 4;

    /** Запросы, ждущие очереди отправки (sendSteps переносит их в нее) */
    private final ArrayList<Request> outgoing = new ArrayList<>();
    /** Номер последнего запроса в очереди */
    private int sequence = 0;
    /** Счетчики загрузки пакета данных */
    private final DirtyTracker dirtyTracker = new DirtyTracker();
    /** The user whose sync request was sent last */
    private UUID syncUser;

    private static class Request {
        final UUID guid;
        final String body;
        final BlobFileItem payload;
        final int method;

        Request(UUID guid, String body, BlobFileItem payload, int method) {
            this.guid = guid;
            this.body = body;
            this.payload = payload;
            this.method = method;
        }
    }

    /** Builds a request; a PUT gets a guid for the server's confirmation. */
    private void queue(int command, int mode, String token, BlobFileItem payload, int method) {
        BlobRequest request = new BlobRequest();
        request.command = command;
        request.mode = mode;
        request.userId = context.getUserId();
        request.payload = token;
        if (method == PUT)
            request.requestId = AppUtils.newUuid();
        synchronized (outgoing) {
            outgoing.add(new Request(request.requestId, request.toStateString(), payload, method));
        }
    }

    /** Applies one message of the server; true when it was handled. */
    public boolean handlePacket(String message) {
        BlobRequest packet = new BlobRequest();
        packet.parseState(message);
        switch (packet.command) {
            case SYNC:
                TumlGson data = new TumlGson();
                data.parse(packet.payload);
                long serverTime = data.getLong("C1");
                // A packet that arrives while another loads is dropped by downloadAll; the stamp
                // stays, so the next sync asks for it again.
                boolean loading = projectState.inFlight;
                projectState.downloadAll(data, context, dirtyTracker);
                if (loading)
                    return false;
                AppController.log(projectState.company.label("", ": загружен пакет данных"));
                // The answer to a sync sent before a sign-in keeps the stamp that the sign-in reset.
                if (Objects.equals(syncUser, context.getUserId()))
                    projectState.changeTime.set(serverTime);
                if (dirtyTracker.isDirty()) {
                    workDir.flush();
                    if (!client)
                        context.saveSettings();
                }
                // The auto start waits for the own server's forms: it runs once they are here.
                if (!client && context.session.flags.canOpenDesktop())
                    context.startAuto(4);
                return true;
            case ACK:
                if (connection != null)
                    connection.setSessionId(packet.requestId);
                return true;
            case AUTH_ANSWER:
            case REG_ANSWER:
                boolean signIn = packet.command == AUTH_ANSWER;
                AppController.log(projectState.company.label("", (signIn ? ": ответ на вход: " : ": ответ на регистрацию: ")
                        + (packet.result == 100 ? "успешно" : packet.payload)));
                // A user who signs in starts anew: his data is asked for anew and the auto start opens his desktop.
                if (packet.result == 100) {
                    context.screens.resetAll();
                    context.session.flags.setAutoStarted(false);
                }
                if (signIn)
                    context.onAuthAnswer(packet, packet.mode);
                else
                    context.onRegAnswer(packet, packet.mode);
                return true;
            case PAGE_ROWS:
                context.tasks.addServerRows(this, packet.payload);
                return true;
            case MAP_CATALOG:
                TumlGson countries = new TumlGson();
                countries.parse(packet.payload);
                boolean changed = false;
                for (String country : countries.values) {
                    if (context.settings.history.mergeUpdate(country))
                        changed = true;
                }
                if (changed)
                    context.saveParams();
                return true;
            default:
                AppController.log(projectState.company.label("", ": неизвестный пакет " + packet.command));
                return false;
        }
    }

    /**
     * A blob came from the server (MessageChannel.receive): a map (fileId "<Region>.map", its
     * country as the name, stored in mapsDir) moves into its country's folder, where the map reads
     * it, and is marked current in the map catalogue; any other file is registered in blobList, and
     * an update package is offered.
     */
    public void onBlobReceived(BlobFileItem item) {
        if (item.filePath.isEmpty() || !new File(item.filePath).exists())
            return;
        AppController.log(projectState.company.label("", ": получен файл " + item.fileId));
        if (AppUtils.isMapFile(item.fileId)) {
            String localFile = item.name + "/" + item.fileId;
            if (new File(item.filePath).renameTo(new File(AppPaths.mapsDir + localFile))
                    && context.settings.history.markUpdated(localFile)) {
                context.saveParams();
                context.tasks.onMapLoaded();
            }
            return;
        }
        int index = blobList.indexOfId(item.fileId);
        if (index == -1)
            blobList.addItem(item);
        else
            blobList.blobFiles.set(index, item);
        workDir.update();
        if (AppUtils.isAppBinary(item.fileId) && context.view != null) {
            context.session.uiState.setUpdatePending(true);
            context.view.showMessage(item.filePath);
        }
    }

    /** The periodic sync request (the client's stamps). */
    public String buildSyncPacket() {
        TumlGson stamps = new TumlGson();
        stamps.addEntry("DD", projectState.state.serialize());
        stamps.addLong("C1", projectState.changeTime.get());
        stamps.addUuid("01", projectState.company.id);
        BlobRequest request = new BlobRequest();
        request.command = SYNC;
        request.userId = syncUser = context.getUserId();
        request.payload = stamps.serialize();
        return request.toStateString();
    }

    /** Uploads pending blob files and requests the wanted ones (blobList.attempts). */
    public void sendPendingBlobs() {
        boolean changed = false;
        for (int i = 0; i < blobList.blobFiles.size(); i++) {
            BlobFileItem item = blobList.blobFiles.get(i);
            if (item.pending) {
                item.pending = false;
                changed = true;
                synchronized (outgoing) {
                    outgoing.add(new Request(null, "", item, BLOB));
                }
            }
        }
        if (changed)
            workDir.update();
        for (int i = 0; i < blobList.attempts.size(); i++) {
            BlobFileCache.BlobAttempt attempt = blobList.attempts.get(i);
            if (attempt.timestamp == 0) {
                attempt.timestamp = AppUtils.nowMillis();
                queue(BLOB_REQUEST, 0, attempt.path, null, GET);
            }
        }
    }

    /** Queues the changed process steps and the other requests for the server. */
    public void sendSteps() {
        ServerConnection link = connection;
        if (link == null)
            return;
        synchronized (outgoing) {
            for (Request request : outgoing)
                link.sendQueue.add(request.guid, request.body, request.payload, request.method, ++sequence);
            outgoing.clear();
        }
        pendingCount = link.getQueueSize();
    }

    /** Sends a file (log, attachment) as an event. */
    public void sendEvent(BlobFileItem item) {
        if (item != null)
            queue(EVENT, 0, item.fileId, item, PUT);
    }

    /**
     * Form command of a lenta row, or the page request of an action without a row (the desktop):
     * the server answers with the page's rows (PAGE_ROWS).
     */
    public void sendLentaStatus(RowStore container, FormRenderer page, TagData action, String commandId,
            int groupId, boolean parallel) {
        TumlGson command = new TumlGson();
        if (page != null) {
            // The button's formula lists (type 2, named like the command) run first, so the server
            // gets the values they set.
            engine.runFormEvent(2, null, page.getDataSource(), page.viewDefinition, page.typeCode,
                    page.currentView, page, null, commandId, true);
            command.addUuid("01", page.viewDefinition.id);
        }
        command.addEntry("02", commandId);
        if (action != null) {
            command.addUuid("03", action.id);
            command.addUuid("04", action.typeId);
        }
        command.addBool("05", parallel);
        if (page != null)
            command.addEntry("27", page.getDataSource().serialize());
        queue(FORM_COMMAND, groupId, command.serialize(), null, PUT);
    }

    /** Saves the dragged block layout of a view on the server. */
    public void sendScreenLenta(NodeStore.Node viewDefinition) {
        if (viewDefinition != null)
            queue(SCREEN_LAYOUT, 0, viewDefinition.save(null, -1, true, null), null, PUT);
    }

    /** Changes the user's subscription to a process (4: leave). */
    public void sendSubscriptionChange(ProcessInstance process, int kind, int stage, Object source, Object extra) {
        TumlGson change = new TumlGson();
        change.addUuid("01", process.processInfo.id);
        change.addUuid("02", process.processInfo.typeId);
        change.addInt("03", kind);
        change.addInt("04", stage);
        queue(SUBSCRIPTION, 0, change.serialize(), null, PUT);
    }

    /**
     * Asks for a region's map, named as the map catalogue names it ("Country/Region.map"); it comes
     * as a blob (onBlobReceived).
     */
    public void requestMap(String localFile) {
        queue(BLOB_REQUEST, 0, localFile, null, GET);
    }

    /** Requests the newest update pack of a kind within [minVersion, maxVersion]. */
    public void sendProgress(String pack, long minVersion, long maxVersion, int groupId) {
        TumlGson range = new TumlGson();
        range.addEntry("01", pack);
        range.addLong("02", minVersion);
        range.addLong("03", maxVersion);
        queue(UPDATE_REQUEST, groupId, range.serialize(), null, GET);
    }

    /** Sends the rule-check trace of the engine (MessageQueue.serialize) and clears it. */
    public void sendTrace(app.store.MessageQueue log) {
        String trace = log.serialize();
        log.clear();
        if (!trace.isEmpty())
            queue(TRACE, 0, trace, null, PUT);
    }

    /** Sends the changed profile (after a PROF$ formula assignment). */
    public void onProfileChanged() {
        if (projectState.journal != null)
            queue(PROFILE, 0, projectState.journal.format(false), null, PUT);
    }

    /** Sends a created or changed process. */
    public void sendProcessUpdate(ProcessInstance process, int depth) {
        TumlGson update = new TumlGson();
        update.addUuid("01", process.processInfo.id);
        update.addUuid("02", process.processInfo.typeId);
        update.addInt("03", depth);
        update.addEntry("27", process.serialize(true));
        queue(PROCESS_UPDATE, 0, update.serialize(), null, PUT);
    }

    /** Sends the changed fields of a process. */
    public void sendFieldChanges(ProcessInstance process, ValueTable changes, ProfileTables.FieldList fields,
            int depth) {
        TumlGson update = new TumlGson();
        update.addUuid("01", process.processInfo.id);
        update.addUuid("02", process.processInfo.typeId);
        update.addInt("03", depth);
        update.addEntry("27", changes.serialize());
        queue(FIELD_CHANGES, 0, update.serialize(), null, PUT);
    }

    // ---- lenta (feed) entries and their rules: the menu items of the own server's data
    // (groupListStore, as Navigator.fillMenu reads them), run through the session's engine

    /** Fills the container with the entries of lenta 0, 1 or 2: the steps of its menu item. */
    public void fillLentaEntries(RowStore container, int lenta) {
        fillMenuEntries(container, (lenta == 0) ? SystemGuids.LENTA_FIRST
                : (lenta == 1) ? SystemGuids.LENTA_SECOND : SystemGuids.LENTA_THIRD, lenta);
    }

    /** Fills the container with the profile entries: the steps of their menu item. */
    public void addProfileEntries(RowStore container) {
        fillMenuEntries(container, SystemGuids.PROFILE_ENTRIES, 0);
    }

    private void fillMenuEntries(RowStore container, UUID menuId, int lenta) {
        ItemList2.ListItem item = context.screens.tlSelf.projectState.groupListStore.findItem(menuId);
        if (item != null)
            processLentaStep(container, null, item.children, null, null, null, null, "", lenta, null, null,
                    false, null, 13, true);
    }

    /**
     * Re-checks the lenta rules after a value change: the menu counters (outbox) of the view's
     * process type are counted again.
     */
    public void checkLentaRules(ValueTable values, NodeStore.Node viewDefinition) {
        if (viewDefinition == null || projectState.syncEngine == null)
            return;
        int count = projectState.syncEngine.countProcessesOfType(viewDefinition.id, null, projectState.journal);
        for (var record : outbox.items.records) {
            if (record.key != null && record.key.id == null && viewDefinition.id.equals(record.key.typeId))
                record.count = count;
        }
    }

    /** Runs a lenta event (15 change, 16 timer) of a process; true when a formula list or line ran. */
    public boolean handleLentaEvent(int event, ProcessInstance process, NodeStore.Node viewDefinition,
            TableDef currentView, FormRenderer form, int typeCode, ValueTable state, ValueTable changed,
            String key, boolean notify) {
        // A lenta event is a real one, so the lists that need effective (16 timer) run too.
        return engine.runFormEvent(event, null, process.properties, viewDefinition, typeCode, currentView, form,
                changed, key, true);
    }

    /** The desk's own handling of a form event; null when the engine must run it (the desk has none). */
    public ValueTable processEntryAction(int event, FormRenderer form, String key, ValueTable results) {
        return null;
    }

    /** Runs the steps of a lenta entry into rows, one group per step; true when rows were made. */
    public boolean processLentaStep(RowStore rows, Object source, ActionList rules, Object a, Object b,
            Object c, Object d, String key, int ownerTypeId, Object e, Object f, boolean flag, Object g,
            int kind, boolean show) {
        boolean made = false;
        for (ActionList.Step step : rules.items) {
            NodeStore.Node node = projectState.store.get(step.entityId);
            if (step.enabled && node != null) {
                RowGroup group = rows.newGroup();
                if (engine.processEach(group, source, node, step.entityId, kind)) {
                    rows.appendGroup(group);
                    made = true;
                }
            }
        }
        return made;
    }

    /** Runs the steps of a result link (ResultList.processLink): their actions' effects on its table. */
    public void processLentaItem(ActionList steps, ValueTable table, FlagTable flags, Object a, Object b,
            String key, int flag, Object c, Object d, int kind) {
        for (ActionList.Step step : steps.items) {
            for (ActionList.Action action : step.entries) {
                if (action.active)
                    engine.buildResult(table, null, table, action, null, flags);
            }
        }
    }

    /** Рабочая папка сессии: blob-файлы и сохраненное состояние */
    public class WorkDir {
        /** "" when there is no base dir; then nothing is read or written */
        public final String rootDir;

        WorkDir(UUID companyId) {
            if (AppPaths.baseDir.isEmpty())
                rootDir = "";
            else
                rootDir = AppUtils.ensureDir(AppPaths.baseDir + "/work"
                        + (companyId == null ? "" : "_" + companyId));
        }

        private String statePath() {
            return rootDir + "/state.dat";
        }

        private String blobsPath() {
            return rootDir + "/blobs.dat";
        }

        /** Reads the saved project state and blob list, if any. */
        void restore() {
            if (rootDir.isEmpty())
                return;
            String state = AppUtils.readFileText(statePath(), FILE_KEY, false);
            if (!state.isEmpty())
                projectState.saveState(state, true, true);
            blobList.load(AppUtils.readFileText(blobsPath(), FILE_KEY, false));
        }

        /** Saves the blob list (a file was registered). */
        public void update() {
            if (!rootDir.isEmpty())
                AppUtils.saveFileTo(blobList.serialize(), blobsPath(), FILE_KEY);
        }

        /** Saves the project state and the blob list now. */
        public void flush() {
            if (rootDir.isEmpty())
                return;
            AppUtils.saveFileTo(projectState.buildPacket(), statePath(), FILE_KEY);
            update();
        }

        /**
         * Memory cleanup: forgets blob entries whose files are gone and the blobs still waiting
         * to be fetched (they are asked for again when shown).
         */
        public void clear(String key) {
            int before = blobList.blobFiles.size();
            blobList.blobFiles.removeIf(item -> !new File(item.filePath).exists());
            blobList.attempts.clear();
            if (blobList.blobFiles.size() != before)
                AppController.log(key + ": убраны записи о " + (before - blobList.blobFiles.size())
                        + " отсутствующих файлах");
        }
    }

    /** Видео, привязанные к полям форм */
    public class Media {
        /** Path of the video file with this id; "" when it is not here (it is then fetched). */
        public String videoPath(String fileId) {
            return blobList.getPath(fileId);
        }
    }
}
