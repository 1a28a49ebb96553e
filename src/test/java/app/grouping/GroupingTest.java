package app.grouping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.config.ValueTable;
import app.desk.DeskSession;
import app.layout.Navigator;
import app.render.FormRenderer;
import app.store3.ColumnDef;
import app.store3.NodeStore;
import app.store3.ProfileTables;
import app.store3.TableDef;
import platform.SystemGuids;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.ServerStandIn;
import testsupport.BehindTheCheck;
import testsupport.OnScreen;
import testsupport.PageForms;
import testsupport.StandInLink;

@RunWith(RobolectricTestRunner.class)
public class GroupingTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Navigator nav;

    /** A footer column: kind over field, written to label; its source (index 0) is named source. */
    private static ColumnDef footer(String label, int kind, String field) {
        ColumnDef column = PageForms.column(label, 0, 0, 10, 10, -1);
        column.title = label;
        column.state.kind = kind;
        column.state.id = field;
        return column;
    }

    private static FormRenderer form(NodeStore.Node node, String city, String amount) {
        return new FormRenderer(null, null, null, null, values(city, amount), node, java.util.UUID.randomUUID(), -1, -1, 0, null, null);
    }

    /**
     * A new user opens the sales report from the desktop: the view settings of the report's action group the
     * sales by region, whose first and last sale show the region's total and count. A search text typed into
     * the page's filter form leaves the matching sales, and the footers count them alone. A search for nothing
     * shows the sales view's empty panel; the cleared search gives every sale back, footers on the first and last
     * sale of each region alone.
     */
    @Test
    public void theReportOpensGroupedWithFootersAndTheSearchFiltersIt() throws Exception {
        ServerStandIn server = StandInLink.start(0, tmp.newFolder("server").toPath());
        try {
            opensGroupedAndFilters(server);
        } finally {
            if (nav != null)
                nav.release();
            server.stop();
        }
    }

    private void opensGroupedAndFilters(ServerStandIn server) throws Exception {
        StandInLink.pointAppAt(server.getPort());
        BehindTheCheck app = BehindTheCheck.start();
        nav = app.main.screen.game;
        DeskSession self = nav.screens.tlSelf;
        StandInLink.await("the style and the forms", 20, () -> self.projectState.scheduleStore.hasScenes
                && self.projectState.store.get(SystemGuids.FILTER_VIEW) != null);
        OnScreen.showSurface(app.main.screen, new OnScreen.RecordingHolder(540, 960));
        FormRenderer signUp = nav.tasks.mainLayer.groups.get(0).rows.get(0);
        for (String[] field : new String[][] {{"nickname", "ivan"}, {"phone", "+70001112233"}, {"password", "секрет"}})
            OnScreen.type(app.main, signUp, field[0], field[1]);
        OnScreen.touch(app.main.screen, signUp, "register");
        StandInLink.await("the desktop's rows", 15, () -> nav.tasks.mainLayer.groups.size() == 3);
        FormRenderer report = nav.tasks.mainLayer.groups.get(2).rows.get(0);
        assertEquals("Продажи по регионам", report.getString("name"));
        OnScreen.touch(app.main.screen, report, "name");
        StandInLink.await("the report's rows", 15, () -> {
            synchronized (nav.tasks) {
                return PageForms.rows(nav.tasks.mainLayer).size() == 7;
            }
        });
        ArrayList<FormRenderer> rows = PageForms.rows(nav.tasks.mainLayer);
        // Regions in the order ResultGroup gives their values (descending unless asked); the filter form has none.
        assertEquals(Arrays.asList("Юг", "Юг", "Центр", "Север", "Север", "Север", ""), values(rows, "region"));
        assertEquals(Arrays.asList("1500", "1500", "300", "1950", "", "1950", ""), values(rows, "total"));
        assertEquals(Arrays.asList("2", "2", "1", "3", "", "3", ""), values(rows, "count"));

        OnScreen.type(app.main, rows.get(6), "search", "Иванов");
        StandInLink.await("the search", 5, () -> "Иванов".equals(nav.session.stack.history.filterText));
        assertEquals(Arrays.asList("ИП Иванов", "ИП Иванов", ""), shown(rows, "client"));
        assertEquals(Arrays.asList("800", "500", ""), shown(rows, "total"));
        assertEquals(Arrays.asList("1", "1", ""), shown(rows, "count"));

        OnScreen.type(app.main, rows.get(6), "search", "zzz");
        StandInLink.await("the search for nothing", 5, () -> "zzz".equals(nav.session.stack.history.filterText));
        assertEquals(Arrays.asList("", "-"), cells(rows, "notFound"));
        OnScreen.type(app.main, rows.get(6), "search", "");
        StandInLink.await("the cleared search", 5, () -> nav.session.stack.history.filterText.isEmpty());
        assertEquals(Arrays.asList("1500", "1500", "300", "1950", "-", "1950", "-"), cells(rows, "total"));
    }

    /** The text in the field's cell of each row that shows ("-": the row shows no such cell). */
    private List<String> cells(ArrayList<FormRenderer> rows, String field) {
        synchronized (nav.tasks) {
            rows.forEach(FormRenderer::updateLayout);
            return rows.stream().filter(FormRenderer::isEnabled)
                    .map(row -> row.layout.findElement(field) == null ? "-" : row.getString(field)).collect(Collectors.toList());
        }
    }

    private static List<String> values(ArrayList<FormRenderer> rows, String field) {
        return rows.stream().map(row -> row.getString(field)).collect(Collectors.toList());
    }

    /** The field of the rows that show (passed the filters). */
    private static List<String> shown(ArrayList<FormRenderer> rows, String field) {
        return rows.stream().filter(FormRenderer::isReady).map(row -> row.getString(field)).collect(Collectors.toList());
    }

    private static ValueTable values(String city, String amount) {
        ValueTable data = new ValueTable();
        data.putValue("city", city);
        data.putValue("amount", amount);
        return data;
    }

    /**
     * Group-key filters of a key column without a column name: each group's rows stay visible. Without
     * levels the root's rows keep the search alone, whatever their key values.
     */
    @Test
    public void keyColumnsWithoutAColumnNameHideNoRows() {
        NodeStore.Node viewNode = viewWithoutDesk(footer("total", 2, "amount"));
        viewNode.profile.tables.get(0).columns.get(0).groupKey = true;
        ArrayList<FormRenderer> rows = new ArrayList<>();
        for (String[] r : new String[][] {{"A", "5"}, {"B", "7"}, {"A", "1"}}) {
            rows.add(form(viewNode, r[0], r[1]));
        }
        ArrayList<String> levels = new ArrayList<>(Arrays.asList("city"));
        ResultGroup root = new ResultGroup("", "", 4, false, "", new ArrayList<>());
        for (FormRenderer row : rows) {
            root.buildGroups(row, 0, levels, new ArrayList<>(Arrays.asList(4)), new ArrayList<>(Arrays.asList(false)), levels);
        }
        root.sortedRows();
        assertTrue(rows.stream().allMatch(FormRenderer::isReady));
        assertEquals("6", rows.get(2).getString("total"));

        Filter search = new Filter();
        search.type = 1009;
        search.enabled = true;
        search.searchText = "b";
        root = new ResultGroup("", "", 0, false, "", new ArrayList<>(Arrays.asList(search)));
        for (FormRenderer row : rows) {
            root.buildGroups(row, 0, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
        }
        root.sortedRows();
        assertEquals(Arrays.asList("B"), shown(rows, "city"));
    }

    @Test
    public void sortTypesFooterKindsAndFilters() {
        ArrayList<FormRenderer> rows = new ArrayList<>();
        NodeStore.Node viewNode = viewWithoutDesk(footer("count", 1, "amount"), footer("mean", 5, "amount"),
                footer("cities", 6, "city"));
        for (String[] r : new String[][] {{"B", "2"}, {"A", "10"}, {"C", "4"}}) {
            rows.add(form(viewNode, r[0], r[1]));
        }
        // Sort type 4 by a number column: in number order (10, 4, 2), not in text order (4, 2, 10).
        ResultGroup root = new ResultGroup("city", "", 4, false, "amount", new ArrayList<>());
        for (FormRenderer row : rows) {
            root.buildGroups(row, 0, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
        }
        ArrayList<FormRenderer> sorted = root.sortedRows();
        assertEquals("10", sorted.get(0).getString("amount"));
        assertEquals("2", sorted.get(2).getString("amount"));
        // Count, average and the list of values, in the first and the last row.
        assertEquals("3", sorted.get(0).getString("count"));
        assertEquals("5.3333335", sorted.get(2).getString("mean"));
        assertEquals("A;C;B", sorted.get(0).getString("cities"));
        // Rows of two views on one page: each view's average is over its own rows.
        NodeStore.Node otherView = viewWithoutDesk(footer("mean", 5, "amount"));
        rows.add(form(otherView, "D", "12"));
        root = new ResultGroup("city", "", 0, false, "", new ArrayList<>());
        for (FormRenderer row : rows) {
            root.buildGroups(row, 0, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
        }
        root.sortedRows();
        assertEquals("5.3333335", rows.get(2).getString("mean"));
        assertEquals("12", rows.get(3).getString("mean"));
        // Sort type 0 keeps the order; rows of another mode code go first (1 before 0).
        rows.get(2).modeCode = 1;
        assertTrue(ResultGroup.compareRows(rows.get(0), rows.get(2), 0, false, "", false));
        assertFalse(ResultGroup.compareRows(rows.get(2), rows.get(0), 0, false, "", false));

        // Filters: 1009 searches every value, 1008 lets all pass, others compare one column (type 0: greater).
        rows.clear();
        rows.add(form(viewNode, "B", "2"));
        rows.add(form(viewNode, "A", "10"));
        rows.add(form(viewNode, "C", "4"));
        Filter search = new Filter();
        search.type = 1009;
        search.searchText = "c";
        assertTrue(search.matches(rows.get(2)));
        assertFalse(search.matches(rows.get(1)));
        search.columnName = "city";
        assertFalse(search.matches(rows.get(0)));
        assertTrue(search.matches(rows.get(2)));
        Filter all = new Filter();
        all.type = 1008;
        assertTrue(all.matches(rows.get(1)));
        Filter greater = new Filter();
        greater.type = 0;
        greater.columnName = "amount";
        greater.searchText = "3";
        assertTrue(greater.matches(rows.get(1)));
        assertFalse(greater.matches(rows.get(0)));
    }

    private static NodeStore.Node viewWithoutDesk(ColumnDef... footers) {
        NodeStore.Node node = new NodeStore.Node();
        node.id = java.util.UUID.randomUUID();
        TableDef table = new TableDef();
        table.id = java.util.UUID.randomUUID();
        table.enabled = true;
        table.panels.items.add(new app.store3.ProfileList.Profile());
        table.columns.add(PageForms.column("city", 0, 0, 300, 60, -1));
        table.columns.add(PageForms.column("amount", 300, 0, 300, 60, -1));
        table.columns.addAll(Arrays.asList(footers));
        TableDef.Source src = new TableDef.Source();
        src.name = "city";
        table.sources.items.add(src);
        node.profile.tables.add(table);
        ProfileTables.Field amount = new ProfileTables.Field();
        amount.key = "amount";
        amount.kind = 1;
        node.profile.fields.entries.add(amount);
        return node;
    }
}
