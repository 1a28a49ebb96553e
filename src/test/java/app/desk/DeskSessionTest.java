package app.desk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.actions.TagData;
import android.location.Location;
import android.location.LocationManager;
import app.alvodor.BlobRequest;
import app.grouping.RowGroup;
import app.layout.Navigator;
import app.layout.UserSettings;
import app.map.TileDirectory;
import app.map.TileStore;
import app.process.AppController;
import app.process.AppPaths;
import app.render.FormRenderer;
import app.render.ScreenScale;
import app.store2.RecordStore;
import app.sync2.SyncSession;
import com.dalreza.Scubis.R;
import com.google.android.material.navigation.NavigationView;
import datapacket.TumlGson;
import platform.SystemGuids;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.UUID;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.server.ServerStandIn;
import testsupport.BehindTheCheck;
import testsupport.OnScreen;
import testsupport.StandInLink;

@RunWith(RobolectricTestRunner.class)
public class DeskSessionTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ServerStandIn server;
    private BehindTheCheck app;
    private Navigator nav;

    @After
    public void stop() {
        StandInLink.stop(nav, server);
    }

    private DeskSession connect() throws Exception {
        server = StandInLink.start(0, tmp.newFolder("server").toPath());
        StandInLink.pointAppAt(server.getPort());
        app = BehindTheCheck.start();
        nav = app.main.screen.game;
        return nav.screens.tlSelf;
    }

    /**
     * The first page that the auto start shows a user without an id, once the style and the forms have come:
     * the sign-in form.
     */
    private FormRenderer firstPage(DeskSession self) throws Exception {
        StandInLink.await("the style", 20, () -> self.projectState.scheduleStore.hasScenes);
        OnScreen.showSurface(app.main.screen, new OnScreen.RecordingHolder(540, 960));
        StandInLink.await("the first page", 25, () -> !nav.tasks.mainLayer.groups.isEmpty());
        FormRenderer page = nav.tasks.mainLayer.groups.get(0).rows.get(0);
        assertEquals("Вход", page.currentView.name);
        return page;
    }

    /** The surface comes up with the style and before the forms: the first page comes with the forms. */
    @Test
    public void theFirstPageWaitsForTheForms() throws Exception {
        Path data = tmp.newFolder("data").toPath();
        Files.copy(StandInLink.DATA.resolve("B9.tuml"), data.resolve("B9.tuml"));
        Files.copy(StandInLink.DATA.resolve("23.tuml"), data.resolve("23.tuml"));
        server = new ServerStandIn(0, data, tmp.newFolder("server").toPath());
        StandInLink.pointAppAt(server.getPort());
        app = BehindTheCheck.start();
        nav = app.main.screen.game;
        StandInLink.await("the style", 20, () -> nav.screens.tlSelf.projectState.scheduleStore.hasScenes);
        OnScreen.showSurface(app.main.screen, new OnScreen.RecordingHolder(540, 960));
        assertTrue(nav.tasks.mainLayer.groups.isEmpty());
        Files.copy(StandInLink.DATA.resolve("42.tuml"), data.resolve("42.tuml"));
        firstPage(nav.screens.tlSelf);
    }

    /** Types the fields into the form, as names and values in turn, and touches the button. */
    private void fillAndPress(FormRenderer form, String button, String... fields) throws Exception {
        for (int i = 0; i < fields.length; i += 2)
            OnScreen.type(app.main, form, fields[i], fields[i + 1]);
        OnScreen.touch(app.main.screen, form, button);
    }

    /**
     * A new user on the first page: a wrong password comes back with the server's reason, the sign-up goes on to
     * the desktop with the server's rows and a row opens its page. After a restart a taken nickname is refused
     * and the user signs in.
     */
    @Test
    public void signsUpAndInFromTheFirstPage() throws Exception {
        DeskSession self = connect();
        FormRenderer page = firstPage(self);
        fillAndPress(page, "login", "phone", "+70001112233", "password", "два");
        StandInLink.await("the refusal", 15, () -> "Неверный телефон или пароль".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("телефон или пароль введен не правильно", page.getString("message"));

        fillAndPress(page, "register", "nickname", "ivan", "password", "секрет");
        StandInLink.await("the desktop's rows", 15, () -> nav.tasks.mainLayer.groups.size() == 3);
        FormRenderer row = nav.tasks.mainLayer.groups.get(0).rows.get(0);
        assertEquals("Заказ №1: ООО «Север»", row.getString("name"));
        OnScreen.touch(app.main.screen, row, "name");
        StandInLink.await("the row's page", 15, () -> nav.tasks.mainLayer.groups.size() == 3);
        assertEquals("Клиент: ООО «Север»", nav.tasks.mainLayer.groups.get(0).rows.get(0).getString("text"));

        app = BehindTheCheck.start();
        nav = app.main.screen.game;
        page = firstPage(nav.screens.tlSelf);
        // Both typed before the link is up (10 s after the start): a taken nickname, then the sign-in.
        fillAndPress(page, "register", "nickname", "ivan", "phone", "+70009999999", "password", "три");
        fillAndPress(page, "login", "phone", "+70001112233", "password", "секрет");
        StandInLink.await("the desktop's rows", 25, () -> nav.tasks.mainLayer.groups.size() == 3);
        assertTrue(ShadowToast.showedToast("Ник ivan уже занят"));
        assertEquals("ivan", nav.getUserInfo().nickname);
        // The sign-in typed before the link was up is a new user: his company list comes and its session is made.
        StandInLink.await("the company from the list", 40, () -> nav.screens.clients.size() == 1);
        // params.dat, saved after the sign-in, gives the user's id back at the next start.
        UserSettings restarted = new UserSettings("a1b2c3d4e5f60718");
        restarted.load();
        assertEquals(nav.getUserId(), restarted.deviceId);
    }

    @Test
    public void companySessionsFollowTheCompanyList() throws Exception {
        DeskSession self = connect();
        fillAndPress(firstPage(self), "register", "nickname", "olga", "phone", "+70003334455", "password", "пароль");
        StandInLink.await("the company from the list", 40, () -> nav.screens.clients.size() == 1);
        DeskSession company = nav.screens.clients.get(0);
        assertEquals("Компания Север", company.projectState.company.name);
        assertEquals(server.getPort(), nav.getAccount().servers.entries.get(0).item.address.port);
        StandInLink.await("the company's forms", 25, () -> company.projectState.scheduleStore.hasScenes
                && company.projectState.store.items.size() == 1);
        assertEquals("Заявка", company.projectState.store.items.get(0).name);

        // The user picks the company (its client row).
        nav.dispatchCommand(self, nav.tasks.mainLayer, null, new TagData(company.projectState.company.id,
                SystemGuids.CLIENT_TYPE), "", 0, true);
        assertEquals(company, nav.session.getOwner());

        // The company moved to another server: its session is rebuilt there, stays chosen, and the old link closed.
        ServerStandIn moved = StandInLink.start(0, tmp.newFolder("moved").toPath());
        try {
            RecordStore list = new RecordStore();
            list.load(nav.getAccount().servers.serialize());
            list.entries.get(0).item.address.port = moved.getPort();
            nav.screens.sync(list, "test");
            assertTrue(nav.screens.clients.get(0) != company);
            assertEquals(nav.screens.clients.get(0), nav.session.getOwner());
            StandInLink.await("the new link", 25, () -> moved.connectionCount() == 1);
            StandInLink.await("the old link closed", 5, () -> server.connectionCount() == 1);
            // Once the company is dropped the own server owns the requests.
            nav.screens.sync(new RecordStore(), "test");
            assertEquals(0, nav.screens.clients.size());
            assertEquals(self, nav.session.getOwner());
            StandInLink.await("the link of the removed company closed", 5, () -> moved.connectionCount() == 0);
        } finally {
            moved.stop();
        }
    }

    @Test
    public void sendsTheLogFile() throws Exception {
        connect();
        nav.getAccount().user.nickname = "ivan";
        // The side menu's "send logs".
        NavigationView menu = app.activity.findViewById(R.id.nav_view);
        assertTrue(menu.getMenu().performIdentifierAction(2, 0));
        Path uploaded = tmp.getRoot().toPath().resolve("server/uploads/ivan_" + AppController.getLogFileName() + "/Android");
        StandInLink.await("the uploaded log", 20, () -> text(uploaded).contains("Соединились с сервером"));
        assertTrue(text(Paths.get(AppController.getLogFilePath())).startsWith(text(uploaded)));
    }

    private static String text(Path file) {
        try {
            return Files.exists(file) ? new String(Files.readAllBytes(file), StandardCharsets.UTF_8) : "";
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Connects (the first attempt comes 10 s after the start), loads the first data packet into the stores and
     * saves it; then a wanted file and an update package come down the same link.
     */
    @Test
    public void connectsLoadsTheFirstPacketAndDownloadsAFileAndAnUpdate() throws Exception {
        DeskSession self = connect();
        SyncSession data = self.projectState;
        String fileId = "9886b099-8b12-409d-a45e-f9fd2a5e52a2";
        assertEquals("", self.blobList.getPath(fileId));
        StandInLink.await("the first data packet saved", 20, () -> new File(self.workDir.rootDir, "state.dat").exists());
        assertTrue(data.scheduleStore.hasScenes);
        assertEquals(2, data.store.get(SystemGuids.PROCESS_LIST_TYPE).profile.tables.size());
        StandInLink.await("the downloaded file", 10, () -> !self.blobList.getPath(fileId).isEmpty());
        String path = self.blobList.getPath(fileId);
        assertEquals(self.workDir.rootDir + "/" + fileId + "_instruction.txt", path);
        assertEquals(text(StandInLink.DATA.resolve("files/" + fileId + "/instruction.txt")), text(Paths.get(path)));

        // The newest package is offered: the app goes to install it and refuses its signature.
        self.sendProgress("sample.apk", 0, 0, 0);
        String apk = new File(self.workDir.rootDir, "2_sample.apk").getPath();
        StandInLink.await("the update offered", 10, () -> text(Paths.get(AppController.getLogFilePath())).contains(": " + apk));
    }

    /** The rows of the page on screen. */
    private ArrayList<FormRenderer> rows() {
        ArrayList<FormRenderer> rows = new ArrayList<>();
        synchronized (nav.tasks) {
            for (RowGroup group : nav.tasks.mainLayer.groups)
                rows.addAll(group.rows);
        }
        return rows;
    }

    /** The row of the page on screen whose field has the value, else null. */
    private FormRenderer row(String field, String value) {
        for (FormRenderer row : rows()) {
            if (value.equals(row.getString(field)))
                return row;
        }
        return null;
    }

    /** From the desktop, the second order's page and its button that shows the map (its formula). */
    private void openTheMap() throws Exception {
        StandInLink.await("the desktop's rows", 15, () -> row("name", "Заказ №2: ИП Иванов") != null);
        OnScreen.touch(app.main.screen, row("name", "Заказ №2: ИП Иванов"), "name");
        StandInLink.await("the order's page", 15, () -> row("title", "Адрес на карте") != null);
        OnScreen.touch(app.main.screen, row("title", "Адрес на карте"), "showMap");
        // A frame of the map places its corner button (there are regions: the catalogue came with the sync).
        StandInLink.await("the map's corner button", 5, () -> nav.tasks.mapShown && nav.tasks.map.touchArea != null);
    }

    /**
     * A signed-in user opens the map from an order's page, its corner button opens the map catalogue that came
     * with the sync, and a tap on a region's row brings the region's map into its country's folder: the page
     * shows it current and, back on the map, the map draws it.
     */
    @Test
    public void aRegionChosenInTheMapCatalogueIsDownloadedAndDrawn() throws Exception {
        DeskSession self = connect();
        fillAndPress(firstPage(self), "register", "nickname", "petr", "phone", "+70005556677", "password", "карта");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(28.8638);
        fix.setLatitude(47.0105);
        fix.setTime(1000);
        app.main.onLocationUpdate(fix);
        openTheMap();
        OnScreen.touch(app.main.screen, ScreenScale.toScreenDp(nav.tasks.map.width) - 10,
                ScreenScale.toScreenDp(nav.tasks.map.height) - 10);
        assertEquals(2, rows().stream().filter(row -> SystemGuids.MAP_COUNTRY_ROW.equals(row.uuid)).count());
        assertEquals("1", row("regionName", "Chisinau").getString("update"));

        OnScreen.touch(app.main.screen, row("regionName", "Chisinau"), "regionName");
        StandInLink.await("the region shown current", 15, () -> row("regionName", "Chisinau") != null
                && "0".equals(row("regionName", "Chisinau").getString("update")));
        Path map = Paths.get(AppPaths.mapsDir, "Moldova", "Chisinau.map");
        assertArrayEquals(Files.readAllBytes(StandInLink.DATA.resolve("maps/Moldova/Chisinau.map")), Files.readAllBytes(map));

        app.activity.onBackPressed();
        OnScreen.join("onBackPressed");
        openTheMap();
        StandInLink.await("the region's tiles drawn", 5, () -> {
            synchronized (nav.tasks) {
                for (TileDirectory country : nav.tasks.map.tiles.regions) {
                    for (TileStore region : country.files) {
                        if (region.path.endsWith("Chisinau.map"))
                            return region.tiles.size() == 1;
                    }
                }
                return false;
            }
        });
    }

    private static String answer(int command, TumlGson token) {
        BlobRequest packet = new BlobRequest();
        packet.command = command;
        packet.result = 100;
        packet.payload = token.serialize();
        return packet.toStateString();
    }

    /**
     * A sync sent before the sign-in's answer is answered after it: its stamp is not taken, and the next sync asks
     * for the user's data from the start.
     */
    @Test
    public void aSignInAsksForTheUsersDataAnew() throws Exception {
        nav = BehindTheCheck.start().main.screen.game;
        DeskSession self = nav.screens.tlSelf;
        self.projectState.changeTime.set(500L);
        self.buildSyncPacket();
        UUID id = UUID.randomUUID();
        TumlGson user = new TumlGson();
        user.addBool("0M", true);
        user.addUuid("91", id);
        TumlGson signIn = new TumlGson();
        signIn.addEntry("8D", user.serialize());
        assertTrue(self.handlePacket(answer(DeskSession.AUTH_ANSWER, signIn)));
        TumlGson data = new TumlGson();
        data.addLong("C1", 1234L);
        assertTrue(self.handlePacket(answer(DeskSession.SYNC, data)));

        BlobRequest next = new BlobRequest();
        next.parseState(self.buildSyncPacket());
        assertEquals(id, next.userId);
        TumlGson stamps = new TumlGson();
        stamps.parse(next.payload);
        assertEquals(0, stamps.getLong("C1"));
    }

    @Test
    public void aSecondDataPacketWhileOneIsLoadingIsDropped() throws Exception {
        nav = BehindTheCheck.start().main.screen.game;
        DeskSession self = nav.screens.tlSelf;
        TumlGson data = new TumlGson();
        data.addEntry("B9", new String(Files.readAllBytes(StandInLink.DATA.resolve("B9.tuml")), StandardCharsets.UTF_8));
        data.addLong("C1", 1234L);
        String message = answer(DeskSession.SYNC, data);

        self.projectState.inFlight = true;
        assertFalse(self.handlePacket(message));
        assertFalse(self.projectState.scheduleStore.hasScenes);
        assertEquals(0, self.projectState.changeTime.get());

        self.projectState.inFlight = false;
        assertTrue(self.handlePacket(message));
        assertTrue(self.projectState.scheduleStore.hasScenes);
        assertEquals(1234L, self.projectState.changeTime.get());
    }
}
