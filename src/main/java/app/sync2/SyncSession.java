/*
 * Holds every data store of one sync session and moves them between memory, a saved TumlGson text
 * and incoming server packets. The constructor builds all stores, and the sender flag and
 * AppController mode decide which helpers exist: the process manager, archive, report writer,
 * journal and exchange objects. buildPacket writes each store under a two-character key, and
 * saveState reads the same keys back. downloadAll applies a server packet: removals from the "0P"
 * change lists first, then imports store by store. applyByType routes per-record updates by a
 * numeric code, and markChanged and linkSession rebuild employee data.
 */
package app.sync2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import app.actions.TagData;
import app.data.ImageAsset;
import app.data.NoteStore;
import app.data.Palette;
import app.data.Project;
import app.data.SlotMap;
import app.data2.EntityStore;
import app.data2.GroupList;
import app.desk.DirtyTracker;
import app.layout.Navigator;
import app.process.AppController;
import app.process.AppUtils;
import app.process2.ProcessInstance;
import app.process2.ProcessManager;
import app.process2.ProcessSender;
import app.store.AccountStore;
import app.store.AlarmStore;
import app.store.BundleStore;
import app.store.ContactStore;
import app.store.DictionaryStore;
import app.store.EmployeeList;
import app.store.EntryStore;
import app.store.FormStore;
import app.store.GroupStore;
import app.store.ItemList;
import app.store.ItemList2;
import app.store.MessageStore;
import app.store.PeerList;
import app.store.RecordList2;
import app.store.RecordList3;
import app.store.RecordStore;
import app.store.RowCache;
import app.store.SessionList;
import app.store.SettingsStore;
import app.store.ThreadStore;
import app.store.TransferList;
import app.store2.Account;
import app.store2.AccountList;
import app.store3.NodeStore;
import app.store4.BucketStore;
import app.trip.RouteStore;
import cards.model.CardCollection;
import cards.model.CardStack;
import datapacket.TumlGson;
import icons.IconStore;
import syncing.SyncContext;
import shapes.ColorStore;
import shapes.ParamSource;
import shapes.ShapeStore;
import progress.tracking.ActivityCounters;
import progress.tracking.Session;
import progress.tracking.TaskHolder;
import progress.tracking.UnsavedState;
import users.UserRecordStore;
import texts.TextStore;

public class SyncSession {
    private final SyncContext context;
    /**
     * Replaced by the constructor with a list holding only "SYS_ID", so it is not null once
     * construction ends.
     */
    public ArrayList<String> syncIds = null;
    /**
     * Read from "0I" by saveState and written back by buildPacket; nothing here changes it in
     * between.
     */
    private int batchIndex;
    /**
     * Null in sender sessions; otherwise a CardStack writing under outDir.
     */
    public final CardStack reportWriter;
    public NodeStore store;
    /**
     * Created only for non-sender sessions in com/proc mode, and null otherwise; exchangeBuffer
     * and eventBridge follow the same rule.
     */
    public TaskHolder exchange = null;
    public ChangeFlags changeFlags;
    public ParamList groupStore;
    public MessageStore settingStore;
    public ThreadStore entityStore;
    public ContactStore pictureStore;
    public EntryStore ruleStore;
    public DictionaryStore dictionaryStore;
    public ItemList2 groupListStore;
    public PeerList photoStore;
    public GroupStore resourceStore;
    public RouteStore imageStore;
    public SessionList labelStore;
    public IconStore iconStore;
    public ItemList menuStore;
    public TransferList formulaStore;
    /**
     * Created with the current time in com/proc mode and with 0 otherwise. stampTimes,
     * markChanged, linkSession, runSync, saveState and downloadAll all overwrite parts of it.
     */
    public Context2 state;
    /**
     * Re-entry guard for downloadAll: while it is true, a further packet is logged and dropped,
     * not applied.
     */
    public boolean inFlight = false;
    public AccountList digest;

    /**
     * Null in sender sessions, so runSync must not be called there, and locate returns null.
     */
    public final ProcessManager syncEngine;
    /**
     * Built with 0 for a client process and 1 otherwise. The same instance is passed to the
     * process manager and TaskHolder at construction, and saveState reparses it from "FA" only
     * when skipLatent is set.
     */
    public Account clock;
    public AlarmStore itemStore;
    public TextStore textStore;
    public ActivityCounters exchangeBuffer = null;
    public BucketStore bucketStore;
    public ColorStore colorStore;
    public NoteStore noteStore;
    public RecordStore orderStore;
    public UserRecordStore userRecords;
    public EmployeeList pageSet;
    public ProcessSender eventBridge = null;
    public ItemList attributeStore;
    public RecordList3 eventTable;
    public EntityStore parameters;
    public RecordList2 linkStore;
    public FormStore formStore;
    /**
     * Null in sender sessions, where loadTables is skipped and stampTimes takes resultStamp from
     * timestamp() in place of the archive version.
     */
    public final app.store4.RecordStore archive;
    public BundleStore bundleA;
    public SettingsStore typeRegistry;
    public ShapeStore shapeStore;
    public RowCache rowCache;
    /**
     * Null exactly when the session was built in com/proc mode. The mobile/desk branches of
     * saveState, downloadAll and buildPacket call it without a null check.
     */
    public final EmployeeList.Employee journal;
    public GroupList checksum;
    public AccountStore tagStore;
    public CardCollection cardStore;
    public app.store4.ItemList fileStore;
    public Project scheduleStore;

    /**
     * loadItems calls this without a null check whenever an import brings in entries, so
     * setCallback must run before such a download.
     */
    private Completion completionCallback = null;
    public UnsavedState exchangeState = null;

    /** Компания сервера (у собственного сервера без id) */
    public app.store2.RecordStore.Company company = new app.store2.RecordStore.Company();
    /** Time of the last server change this session holds; 0 asks the server for everything */
    public final AtomicLong changeTime = new AtomicLong(0L);
    /** Типы процессов для выбора (строки каталога) */
    public final ProcessCatalog processCatalog = new ProcessCatalog();
    /** Изображения по id */
    public final HashMap<UUID, ImageAsset> resources = new HashMap<>();
    /** Цвета оформления из стиля (scheduleStore) */
    public final Theme theme = new Theme();
    /** Слоты стиля главного стола */
    public final SlotState slotState = new SlotState();

    /**
     * clientProcess picks the clock, sender drops the process manager, archive and report writer,
     * and outDir is where those three keep their data. session is used only to build the
     * TaskHolder.
     */
    public SyncSession(ParamSource paramSrc, SyncContext syncContext, boolean clientProcess, String outDir, boolean sender, Session session) {
        this.clock = (clientProcess ? new Account(0) : new Account(1));
        this.store = new NodeStore();
        this.digest = new AccountList();
        this.context = syncContext;

        // com/proc sessions start their Context2 at the current time and get no journal; other
        // modes start at 0 with an empty journal.
        if (AppController.isComOrProc()) {
            this.state = new Context2(AppUtils.nowMillis());
            this.journal = null;
        } else {
            this.state = new Context2(0L);
            this.journal = new EmployeeList.Employee();
        }

        // Every store starts empty; its contents arrive later from saveState or downloadAll.
        this.bundleA = new BundleStore();
        this.changeFlags = new ChangeFlags();
        this.typeRegistry = new SettingsStore();
        this.rowCache = new RowCache();
        this.parameters = new EntityStore();
        this.checksum = new GroupList();
        this.bucketStore = new BucketStore();
        this.noteStore = new NoteStore();
        this.scheduleStore = new Project();
        this.userRecords = new UserRecordStore();
        this.pageSet = new EmployeeList();
        this.formStore = new FormStore();
        this.entityStore = new ThreadStore();
        this.pictureStore = new ContactStore();
        this.ruleStore = new EntryStore();
        this.eventTable = new RecordList3();
        this.orderStore = new RecordStore();
        this.dictionaryStore = new DictionaryStore();
        this.groupStore = new ParamList();
        this.attributeStore = new ItemList();
        this.settingStore = new MessageStore();
        this.linkStore = new RecordList2();
        this.itemStore = new AlarmStore();
        this.groupListStore = new ItemList2();
        this.resourceStore = new GroupStore();
        this.fileStore = new app.store4.ItemList();
        this.imageStore = new RouteStore();
        this.labelStore = new SessionList();
        this.photoStore = new PeerList();
        this.iconStore = new IconStore();
        this.menuStore = new ItemList();
        this.formulaStore = new TransferList();
        this.tagStore = new AccountStore();
        this.cardStore = new CardCollection();
        this.shapeStore = new ShapeStore();
        this.colorStore = new ColorStore();
        this.textStore = new TextStore();

        // Both branches assign all three final fields, as Java requires. Sender sessions still get
        // an UnsavedState but no event bridge or exchange helpers.
        if (sender) {
            this.syncEngine = null;
            this.archive = null;
            this.reportWriter = null;
            this.exchangeState = new UnsavedState();
        } else {
            this.syncEngine = new ProcessManager(this.clock, this.store, outDir, true);
            this.archive = new app.store4.RecordStore(outDir, true);
            this.reportWriter = new CardStack(outDir, true);

            if (AppController.isComOrProc()) {
                this.eventBridge = new ProcessSender(this);
                this.exchange = new TaskHolder(clock, session);
                this.exchangeBuffer = new ActivityCounters();
                this.exchangeState = new UnsavedState();
            }
        }

        // Runs last, replacing the null syncIds.
        this.initSyncIds();
    }

    private void initSyncIds() {
        this.syncIds = new ArrayList<>();
        this.syncIds.add("SYS_ID");
    }

    /**
     * Applies the change lists that a server packet carries under "0P", which uses the key layout
     * ChangeFlags writes. Process entries ("A8") go to the process manager only when one exists.
     * User records are imported, and most other lists go to a store's remove or delete call. Empty
     * text does nothing and leaves pt untouched; otherwise pt is marked dirty once at the end,
     * even if every list was empty.
     */
    private void loadPacket(final String bs, final DirtyTracker pt) {
        if (!bs.isEmpty()) {
            TumlGson ge = new TumlGson();
            ge.parse(bs);

            if (this.syncEngine != null)
                this.syncEngine.importProcesses(ge.take("A8"));

            this.userRecords.importFrom(ge.take("55"), this);

            this.eventTable.removeRecords(ge.take("19"));
            this.store.removeSerialized(ge.take("42"));
            this.fileStore.removeItemsFrom(ge.take("23"));
            this.itemStore.removeAlarms(ge.take("5A"));

            this.imageStore.importFromText(ge.take("5C"));
            this.groupListStore.removeListed(ge.take("D7"));
            this.orderStore.removeRecords(ge.take("5E"));
            this.linkStore.removeListed(ge.take("65"));
            this.labelStore.removeFromString(ge.take("BA"));
            this.settingStore.deleteItems(ge.take("E6"));

            this.dictionaryStore.removeFromString(ge.take("5D"));
            this.resourceStore.deleteItems(ge.take("5F"));
            this.attributeStore.removeFromString(ge.take("DB"));
            this.photoStore.removeFromString(ge.take("FD"));
            this.pageSet.removeEmployees(ge.take("1C"));
            this.entityStore.deleteItems(ge.take("18"));
            this.ruleStore.removeEntries(ge.take("F2"));
            this.pictureStore.deleteItems(ge.take("0Z"));
            this.tagStore.deleteItems(ge.take("8E"));

            this.formulaStore.removeFromString(ge.take("0O"));
            this.menuStore.removeFromString(ge.take("07"));
            this.iconStore.removeFromString(ge.take("5G"));
            this.cardStore.removeAll(ge.take("3J"));

            this.shapeStore.removeFromString(ge.take("5L"));
            pt.markDirty();
        }
    }

    /**
     * Imports entries through the context's importer with the given Context2 and config. The
     * completion callback fires only when at least one entry came in, and pt gets the count either
     * way, including 0.
     */
    private void loadItems(final String s, final DirtyTracker pt, Context2 info) {
        int uploadCount = this.context.importer.importEntries(s, info, context.config);

        if (uploadCount > 0)
            completionCallback.onComplete();

        pt.reportCount(uploadCount);
    }

    /**
     * Skipped for sender sessions, which have no archive, and for empty text. Otherwise it logs
     * the text size, imports into the archive, reports how many entries were imported and then
     * saves the archive.
     */
    private void loadTables(final String tableData, final DirtyTracker pt, Navigator fileTask) {
        if (this.archive != null && !tableData.isEmpty()) {
            fileTask.logStatus("Загрузка tables " + AppUtils.formatSize(AppUtils.toLong(AppUtils.stringLength(tableData))));
            int synchImportCount = this.archive.importData(tableData);
            pt.reportTables(synchImportCount);
            this.archive.saveAll();
        }
    }

    /**
     * Empties the process side of the session: it runs the process manager over configFlag,
     * deletes its files (passing fullSync through), clears it, drops every employee's device
     * records and resets the archive. The return value is the count from deleteAllFiles.
     * syncEngine and archive are used unchecked, so this is for non-sender sessions only.
     */
    public int runSync(boolean fullSync) {
        this.syncEngine.forEachEntry(this.changeFlags.configFlag);
        int deletedCount = this.syncEngine.deleteAllFiles(fullSync);
        this.syncEngine.clearAll();

        for (EmployeeList.Employee employee : this.pageSet.employees) {
            employee.permissions.devices.records.clear();
        }

        // Only in com/proc mode are both millis fields set to the current time; other modes keep
        // their old values.
        if (AppController.isComOrProc()) {
            this.state.startMillis = AppUtils.nowMillis();
            this.state.endMillis = AppUtils.nowMillis();
        }

        this.archive.reset();
        return deletedCount;
    }

    /**
     * Fills most state stamps from state.timestamp() and copies primaryId and secondaryId from the
     * context config. maxUnit is stored as timeLimit and changeFlag as modeCode.
     */
    public void stampTimes(long maxUnit, int changeFlag) {
        this.state.startStamp = this.state.timestamp();
        this.state.endStamp = this.state.timestamp();
        this.state.versionStamp = this.state.timestamp();
        this.state.pageStamp = this.state.timestamp();
        this.state.orderStamp = this.state.timestamp();
        this.state.bundleStamp = this.state.timestamp();
        this.state.configStamp = this.state.timestamp();
        this.state.dictStamp = this.state.timestamp();
        this.state.entityStamp = this.state.timestamp();
        this.state.routeStamp = this.state.timestamp();
        this.state.primaryId = this.context.config.primaryId;
        this.state.secondaryId = this.context.config.secondaryId;
        this.state.timeLimit = maxUnit;
        this.state.modeCode = changeFlag;
        this.state.lastStamp = this.state.timestamp();
        this.state.tickStamp = this.state.timestamp();

        // syncStamp and uploadStamp keep their old values while the journal is blocked (com/proc
        // mode has no journal).
        if (this.journal == null || !this.journal.blocked) {
            this.state.syncStamp = this.state.timestamp();
            this.state.uploadStamp = this.state.timestamp();
        }

        // A sender session has no archive version to use, so resultStamp falls back to
        // timestamp().
        if (this.archive == null) {
            this.state.resultStamp = this.state.timestamp();
        } else {
            this.state.resultStamp = this.archive.version;
        }
    }

    /**
     * Reads rather than writes: it restores the session from text made by buildPacket, and empty
     * text changes nothing. The flags entry is read into changeFlags and then pruned. state is
     * passed to most store loads. skipLatent decides whether the entries under 2L, B9, C9, 1E, F8,
     * FA, 0K, 2Y, 4B and 4T are reloaded as well.
     */
    public void saveState(String s, boolean state, boolean skipLatent) {
        if (!s.isEmpty()) {
            TumlGson ge = new TumlGson();
            ge.parse(s);
            this.batchIndex = ge.getInt("0I");
            this.changeTime.set(ge.getLong("C1"));
            this.state.restoreState(ge.take("DD"), true);
            this.changeFlags.readFlags(ge.take("0P"));
            this.changeFlags.resetAll();

            if (skipLatent) {
                this.bucketStore.load(ge.take("2L"));
                this.scheduleStore.load(ge.take("B9"));
                // Must follow scheduleStore.load, because refresh takes its palette from the style
                // just loaded.
                this.theme.refresh();
                this.typeRegistry.load(ge.take("C9"));
                this.rowCache.load(ge.take("1E"));
                this.formStore.load(ge.take("F8"));
                this.clock.parse(ge.take("FA"));
                this.noteStore.load(ge.take("0K"));
                this.parameters.load(ge.take("2Y"));
                this.checksum.load(ge.take("4B"));
                this.bundleA.load(ge.take("4T"));
            }

            this.userRecords.load(ge.take("55"), state);
            this.ruleStore.load(ge.take("F2"), state);
            this.pictureStore.loadItems(ge.take("0Z"), state);
            this.eventTable.load(ge.take("19"), state);
            this.orderStore.load(ge.take("5E"), state);
            this.dictionaryStore.loadEntries(ge.take("5D"), state);
            this.attributeStore.loadEntries(ge.take("DB"), state);
            this.settingStore.loadItems(ge.take("E6"), state);
            this.linkStore.load(ge.take("65"), state);
            this.itemStore.load(ge.take("5A"), state);
            this.groupListStore.load(ge.take("D7"), state);
            this.resourceStore.loadItems(ge.take("5F"), state);
            this.store.load(ge.take("42"), state);
            this.fileStore.loadItems(ge.take("23"), state);
            this.imageStore.load(ge.take("5C"), state);
            this.labelStore.loadEntries(ge.take("BA"), state);
            this.photoStore.loadEntries(ge.take("FD"), state);
            this.menuStore.loadEntries(ge.take("07"), state);
            this.iconStore.loadEntries(ge.take("5G"), state);
            this.formulaStore.loadEntries(ge.take("0O"), state);
            this.tagStore.loadItems(ge.take("8E"), state);
            this.cardStore.load(ge.take("3J"), state);
            this.shapeStore.loadEntries(ge.take("5L"), state);
            this.colorStore.load(ge.take("94"));

            // Read only in mobile/desk mode, matching buildPacket, which writes this entry only
            // then.
            if (AppController.isMobileOrDesk())
                this.journal.parse(ge.take("8A"));

            this.pageSet.load(ge.take("1C"));
            this.entityStore.loadItems(ge.take("18"));
            this.textStore.loadEntries(ge.take("F9"), true);
            this.digest.parse(ge.take("63"));
        }
    }

    /**
     * Only sends in proc mode. Other modes, and sender sessions (no eventBridge), drop msg.
     */
    public void reportMessage(String msg) {
        if (AppController.isProcMode() && this.eventBridge != null)
            this.eventBridge.enqueueSend(msg);
    }

    /**
     * Applies one server packet. pullTask is cleared first, even if the packet is then ignored,
     * and the rest runs only in mobile/desk mode with an enabled fileTask. The removals in "0P"
     * run before any import. The DD entry is restored into state before loadItems and the context
     * loader, both of which read that state.
     */
    public void downloadAll(final TumlGson g, final Navigator fileTask, final DirtyTracker pullTask) {
        pullTask.clearAll();

        if (AppController.isMobileOrDesk() && fileTask.isEnabled()) {
            if (!this.inFlight) {
                try {
                    this.inFlight = true;
                    fileTask.logStatus("Загрузка DeletedItems, compList, MeInCompany, FIO, myStyles, svgList, businessName");
                    this.loadPacket(g.take("0P"), pullTask);
                    this.journal.parseInto(g.take("8A"), pullTask);
                    this.scheduleStore.loadAndNotify(g.take("B9"), pullTask);
                    // Refreshed right after scheduleStore loads, so the palette matches the new
                    // style.
                    this.theme.refresh();
                    this.noteStore.loadAndNotify(g.take("0K"), pullTask);
                    this.bundleA.loadAndNotify(g.take("4T"), pullTask);
                    this.loadTables(g.take("BE"), pullTask, fileTask);

                    fileTask.logStatus("Загрузка peoples, professions, events, ellipse, otherProgramm, constVar");
                    // pageSet is imported before entityStore, because entityStore's import
                    // receives the page set as an argument.
                    this.pageSet.importInto(g.take("1C"), pullTask, this.clock.getHost());
                    this.entityStore.reportImportCount(g.take("18"), pullTask, this.pageSet);

                    this.menuStore.importWithCallback(g.take("07"), pullTask);
                    this.formulaStore.importWithCallback(g.take("0O"), pullTask);
                    this.orderStore.importInto(g.take("5E"), pullTask);
                    this.dictionaryStore.importWithCallback(g.take("5D"), pullTask);

                    fileTask.logStatus("Загрузка point, myFunction, timeScheduler, menuDynamic, publicService");
                    this.settingStore.reportImportCount(g.take("E6"), pullTask);
                    this.linkStore.loadAndReport(g.take("65"), pullTask);
                    this.itemStore.importAndReport(g.take("5A"), pullTask);
                    this.groupListStore.loadAndReport(g.take("D7"), pullTask);
                    this.resourceStore.reportImportCount(g.take("5F"), pullTask);

                    fileTask.logStatus("Загрузка processType");
                    this.store.importInto(g.take("42"), pullTask);

                    fileTask.logStatus("Загрузка typeTables, docs, dataSet");
                    this.fileStore.parseItemsInto(g.take("23"), pullTask);
                    this.labelStore.importWithCallback(g.take("BA"), pullTask);
                    this.photoStore.importWithCallback(g.take("FD"), pullTask);

                    // Passes false here, while saveState passes true.
                    this.state.restoreState(g.take("DD"), false);
                    this.loadItems(g.take("0N"), pullTask, this.state);
                    this.context.loader.load(g.take("8D"), this.state, this.context.config, pullTask);
                } finally {
                    // Cleared in finally, so a packet that throws part way does not block every
                    // later download.
                    this.inFlight = false;
                }

                return;
            }

            // Reached only while another download is in flight. The packet is dropped, and its
            // entry count is logged and recorded on fileTask.
            String message = "Пропустили пакет данных. Кол-во типов данных " + g.values.size();
            AppController.log(message);
            fileTask.tasks.logMessage(message);
        }
    }

    /**
     * Serializes the whole session into one TumlGson text that saveState reads back key for key.
     * changeFlags is pruned just before it is written, and the journal entry is added only in
     * mobile/desk mode.
     */
    public String buildPacket() {
        TumlGson ge = new TumlGson();

        ge.addInt("0I", this.batchIndex);
        ge.addLong("C1", this.changeTime.get());
        ge.addEntry("DD", this.state.serialize());

        this.changeFlags.resetAll();
        ge.addEntry("0P", this.changeFlags.writeFlags());

        ge.addEntry("C9", this.typeRegistry.serialize());
        ge.addEntry("1E", this.rowCache.serialize());
        ge.addEntry("FA", this.clock.serialize(true));
        ge.addEntry("2Y", this.parameters.serialize(this.typeRegistry, -1));
        ge.addEntry("4B", this.checksum.serialize());
        ge.addEntry("2L", this.bucketStore.serialize(true, null));
        ge.addEntry("0K", this.noteStore.serialize());
        ge.addEntry("B9", this.scheduleStore.save());
        ge.addEntry("55", this.userRecords.serialize());
        ge.addEntry("F2", this.ruleStore.serialize());
        ge.addEntry("0Z", this.pictureStore.serializeItems());
        ge.addEntry("19", this.eventTable.serialize());
        ge.addEntry("5E", this.orderStore.serialize());
        ge.addEntry("5D", this.dictionaryStore.save());

        ge.addEntry("DB", this.attributeStore.save());
        ge.addEntry("E6", this.settingStore.serializeItems());
        ge.addEntry("65", this.linkStore.serialize());
        ge.addEntry("5A", this.itemStore.serialize());
        ge.addEntry("D7", this.groupListStore.serialize());
        ge.addEntry("5F", this.resourceStore.serializeItems());
        ge.addEntry("42", this.store.save());
        ge.addEntry("23", this.fileStore.serialize());
        ge.addEntry("5C", this.imageStore.serialize());
        ge.addEntry("BA", this.labelStore.save());
        ge.addEntry("FD", this.photoStore.save());

        ge.addEntry("07", this.menuStore.save());
        ge.addEntry("0O", this.formulaStore.save());
        ge.addEntry("5G", this.iconStore.save());
        ge.addEntry("8E", this.tagStore.serializeItems());
        ge.addEntry("3J", this.cardStore.serialize());
        ge.addEntry("4T", this.bundleA.serialize());

        ge.addEntry("5L", this.shapeStore.save());
        ge.addEntry("94", this.colorStore.serialize());
        if (AppController.isMobileOrDesk())
            ge.addEntry("8A", this.journal.format(false));

        ge.addEntry("F8", this.formStore.serialize());
        ge.addEntry("1C", this.pageSet.serialize(false));
        ge.addEntry("18", this.entityStore.serializeItems());
        ge.addEntry("63", this.digest.serialize());
        ge.addEntry("F9", this.textStore.save());
        return ge.serialize();
    }

    /**
     * Rebuilds each employee's notes and schedule from scratch, out of the entityStore items named
     * by the employee's tags; tags with no stored item are skipped. The stamps move only when a
     * note was added or the schedule copy reports a change. Example: with tags A and B and only A
     * stored, B is skipped. If A's addMissingNotes and copyFrom both return false, notes and
     * schedule stay cleared but no stamp changes.
     */
    public void markChanged() {
        for (EmployeeList.Employee p : this.pageSet.employees) {
            // Read once per employee, before the rebuild, so the three stamps set below share one
            // value.
            long curStamp = AppUtils.nowMillis();
            p.notes.notes.clear();
            p.schedule.items.clear();
            boolean ne = false;
            boolean ce = false;

            for (UUID codeNw : p.tags) {
                ThreadStore.ThreadItem s = this.entityStore.getItem(codeNw);
                if (s != null) {
                    if (p.notes.addMissingNotes(p.cardId, s.memberIds, this))
                        ne = true;

                    if (p.schedule.copyFrom(s.groupList))
                        ce = true;
                }
            }

            if (ne || ce) {
                p.settings.startTime = curStamp;
                this.state.syncStamp = curStamp;
                this.state.clearStamp = curStamp;
            }
        }
    }

    /**
     * Collects the non-empty phones of employees with no cardId and sends them through
     * AppUtils.sendFileList. The returned packet is applied to this page set and, when other is
     * given, to other's as well. Each session's syncStamp moves only if its applyUpdates returns a
     * positive stamp. Only this session is then rebuilt by markChanged.
     */
    public void linkSession(SyncSession other) {
        ArrayList<String> exchangeFiles = new ArrayList<>();

        for (EmployeeList.Employee p : this.pageSet.employees) {
            if (p.cardId == null && !p.phone.isEmpty())
                exchangeFiles.add(p.phone);
        }

        final String connectPacket = AppUtils.sendFileList(exchangeFiles, this.clock, true);

        long curStamp = this.pageSet.applyUpdates(connectPacket);

        if (curStamp > 0L)
            this.state.syncStamp = curStamp;

        if (other != null) {
            curStamp = other.pageSet.applyUpdates(connectPacket);

            if (curStamp > 0L)
                other.state.syncStamp = curStamp;
        }

        this.markChanged();
    }

    /**
     * Routes one update for record id to the store chosen by ct and passes state, value and info
     * unchanged. Codes 6 and 7 share settingStore. Codes with no case do nothing: 1, 8 to 10, 16,
     * 19, 22, 23, 25, 26, any value above 28 and any negative value.
     */
    public void applyByType(UUID id, int ct, boolean state, long value, Context2 info) {
        switch (ct) {
            case 0:
                this.entityStore.updateTime(id, state, value, info);
                break;

            case 2:
                this.pageSet.setActive(id, state, value, info);
                break;

            case 3:
                this.formulaStore.updateOffset(id, state, value, info);
                break;

            case 4:
                this.store.applyTime(id, state, value, info);
                break;

            case 5:
                this.fileStore.updateTimestamp(id, state, value, info);
                break;

            case 6:
            case 7:
                this.settingStore.updateTime(id, state, value, info);
                break;

            case 11:
                this.itemStore.applyTimeout(id, state, value, info);
                break;

            case 12:
                this.imageStore.applyTimestamp(id, state, value, info);
                break;

            case 13:
                this.groupListStore.updateTimestamp(id, state, value, info);
                break;

            case 14:
                this.dictionaryStore.updateFlag(id, state, value, info);
                break;

            case 15:
                this.photoStore.updateFlag(id, state, value, info);
                break;

            case 17:
                this.resourceStore.updateTime(id, state, value, info);
                break;

            case 18:
                this.linkStore.updateTimestamp(id, state, value, info);
                break;

            case 20:
                this.menuStore.updateFlag(id, state, value, info);
                break;

            case 21:
                this.labelStore.updateBoundFlag(id, state, value, info);
                break;

            case 24:
                this.iconStore.updateFlag(id, state, value, info);
                break;

            case 27:
                this.shapeStore.updateFlag(id, state, value, info);
                break;

            case 28:
                this.textStore.updateFlag(id, state, value, info);
                break;

            default:
        }
    }

    /**
     * Returns null for sender sessions, which have no process manager to search.
     */
    public ProcessInstance locate(TagData tagData) {
        if (this.syncEngine != null)
            return this.syncEngine.findProcess(tagData);

        return null;
    }

    /**
     * Replaces any earlier callback; only one is held at a time.
     */
    public void setCallback(Completion cb) {
        this.completionCallback = cb;
    }

    /**
     * Fired by loadItems once for each import that brought in at least one entry.
     */
    public interface Completion {
        void onComplete();
    }

    /** Каталог типов процессов: строки выбора и выбранная строка (-1 - ничего) */
    public static class ProcessCatalog {
        public final ArrayList<ProcessType> types = new ArrayList<>();
        public int selectedIndex = -1;
    }

    public static class ProcessType {
        public String name = "";
        /** ARGB */
        public int color = 0;

        public int getColor() {
            return color;
        }
    }

    /** Оформление сессии по ее стилю (scheduleStore) */
    public class Theme {
        /** Palette for icons: the current scene's first palette; empty without a style */
        public Palette palette = new Palette();

        /** Accent colour of the current scene, 0 without a style */
        public int primaryArgb() {
            // Reads scheduleStore on every call, so it follows the current scene without a
            // refresh.
            return scheduleStore.currentAccentArgb();
        }

        /** Takes the palette of the style just loaded. */
        void refresh() {
            // Unlike primaryArgb, palette is a snapshot that changes only here. saveState (with
            // skipLatent) and downloadAll call this after scheduleStore loads, and the fallback
            // keeps palette non-null.
            Palette p = scheduleStore.paletteAt(0);
            palette = (p != null) ? p : new Palette();
        }
    }

    /** Слоты стиля главного стола (Project.selectSlotTable) */
    public static class SlotState {
        public final SlotMap slotMap = new SlotMap();
    }
}
