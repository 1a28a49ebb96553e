package app.desk;

import java.io.File;
import java.util.UUID;

import app.actions.ActionList;
import app.actions.TagData;
import app.alvodor.BlobFileCache;
import app.alvodor.BlobFileItem;
import app.alvodor.PeerAddress;
import app.config.FlagTable;
import app.config.ValueTable;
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
    /** Импорт данных учетной записи из пакетов сервера */
    private final SyncContext syncContext;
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
        this.syncContext = new SyncContext(client ? null : nav);
        this.projectState = new SyncSession(null, syncContext, client, workDir.rootDir, false, null);
        if (ref != null)
            projectState.company = ref.item;
        else
            projectState.company.name = "Основной сервер";
        // The engine reads projectState and context, so it is made after them.
        this.engine = new RuleEngine(this);

        workDir.restore();
        // Loads the process files of the restored types; locate and the formula counts wait for it.
        if (projectState.syncEngine != null)
            projectState.syncEngine.loadAllFromFile("");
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
        if (connection != null)
            connection.shutdown();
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
        if (current == null)
            return address != null;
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

    // ---- server requests and packets (issue 6 "Server link")

    /** Applies one message of the server; true when it was handled. */
    public boolean handlePacket(String message) {
        throw new UnsupportedOperationException("issue 6: DeskSession.handlePacket (apply a server message)");
    }

    /** The periodic sync request (the client's stamps). */
    public String buildSyncPacket() {
        throw new UnsupportedOperationException("issue 6: DeskSession.buildSyncPacket");
    }

    /** Uploads pending blob files and requests the wanted ones (blobList.attempts). */
    public void sendPendingBlobs() {
        throw new UnsupportedOperationException("issue 6: DeskSession.sendPendingBlobs");
    }

    /** Queues the changed process steps for the server. */
    public void sendSteps() {
        throw new UnsupportedOperationException("issue 6: DeskSession.sendSteps");
    }

    /** Sends a file (log, attachment) as an event. */
    public void sendEvent(BlobFileItem item) {
        throw new UnsupportedOperationException("issue 6: DeskSession.sendEvent");
    }

    /** Form command of a lenta row. */
    public void sendLentaStatus(RowStore container, FormRenderer page, TagData action, String commandId,
            int groupId, boolean parallel) {
        throw new UnsupportedOperationException("issue 6: DeskSession.sendLentaStatus");
    }

    /** Saves the dragged block layout of a view on the server. */
    public void sendScreenLenta(NodeStore.Node viewDefinition) {
        throw new UnsupportedOperationException("issue 6: DeskSession.sendScreenLenta");
    }

    /** Changes the user's subscription to a process (4: leave). */
    public void sendSubscriptionChange(ProcessInstance process, int kind, int stage, Object source, Object extra) {
        throw new UnsupportedOperationException("issue 6: DeskSession.sendSubscriptionChange");
    }

    /** Requests the newest update pack of a kind within [minVersion, maxVersion]. */
    public void sendProgress(String pack, long minVersion, long maxVersion, int groupId) {
        throw new UnsupportedOperationException("issue 6: DeskSession.sendProgress");
    }

    /** Sends the changed profile (after a PROF$ formula assignment). */
    public void onProfileChanged() {
        throw new UnsupportedOperationException("issue 6: DeskSession.onProfileChanged");
    }

    /** Sends a created or changed process. */
    public void sendProcessUpdate(ProcessInstance process, int depth) {
        throw new UnsupportedOperationException("issue 6: DeskSession.sendProcessUpdate");
    }

    /** Sends the changed fields of a process. */
    public void sendFieldChanges(ProcessInstance process, ValueTable changes, ProfileTables.FieldList fields,
            int depth) {
        throw new UnsupportedOperationException("issue 6: DeskSession.sendFieldChanges");
    }

    // ---- lenta (feed) entries and their rules, served by the server (issue 6 "Server link")

    /** Fills the container with the entries of lenta 0, 1 or 2. */
    public void fillLentaEntries(RowStore container, int lenta) {
        throw new UnsupportedOperationException("issue 6: DeskSession.fillLentaEntries");
    }

    /** Fills the container with the profile entries. */
    public void addProfileEntries(RowStore container) {
        throw new UnsupportedOperationException("issue 6: DeskSession.addProfileEntries");
    }

    /** Re-checks the lenta rules after a value change. */
    public void checkLentaRules(ValueTable values, NodeStore.Node viewDefinition) {
        throw new UnsupportedOperationException("issue 6: DeskSession.checkLentaRules");
    }

    /** Runs a lenta event (15 change, 16 timer) of a process; true when it ran. */
    public boolean handleLentaEvent(int event, ProcessInstance process, NodeStore.Node viewDefinition,
            TableDef currentView, FormRenderer form, int typeCode, ValueTable state, ValueTable changed,
            String key, boolean notify) {
        throw new UnsupportedOperationException("issue 6: DeskSession.handleLentaEvent");
    }

    /** The desk's own handling of a form event; null when the engine must run it. */
    public ValueTable processEntryAction(int event, FormRenderer form, String key, ValueTable results) {
        throw new UnsupportedOperationException("issue 6: DeskSession.processEntryAction");
    }

    /** Runs the steps of a lenta entry into rows; true when rows were made. */
    public boolean processLentaStep(RowStore rows, Object source, ActionList rules, Object a, Object b,
            Object c, Object d, String key, int ownerTypeId, Object e, Object f, boolean flag, Object g,
            int kind, boolean show) {
        throw new UnsupportedOperationException("issue 6: DeskSession.processLentaStep");
    }

    /** Runs the steps of a result link (ResultList.processLink). */
    public void processLentaItem(ActionList steps, ValueTable table, FlagTable flags, Object a, Object b,
            String key, int flag, Object c, Object d, int kind) {
        throw new UnsupportedOperationException("issue 6: DeskSession.processLentaItem");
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
            try {
                AppUtils.saveFileTo(projectState.buildPacket(), statePath(), FILE_KEY);
                update();
                projectState.saveStatus.markSaved();
            } catch (Exception ex) {
                projectState.saveStatus.markFailed(ex.toString());
                AppUtils.logException(ex);
            }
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
