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

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.BehindTheCheck;
import testsupport.PageForms;

@RunWith(RobolectricTestRunner.class)
public class GroupingTest {

    /** A footer column: kind over field, written to label; its source (index 0) is named source. */
    private static ColumnDef footer(String label, int kind, String field) {
        ColumnDef column = PageForms.column(label, 0, 0, 10, 10, -1);
        column.title = label;
        column.state.kind = kind;
        column.state.id = field;
        return column;
    }

    /** A view of a city key column, amount and the given footers, whose one source is named source. */
    private static NodeStore.Node view(DeskSession desk, String source, ColumnDef... footers) {
        ColumnDef city = PageForms.column("city", 0, 0, 300, 60, -1);
        city.groupKey = true;
        city.columnName = "city";
        NodeStore.Node node = PageForms.node(desk, "Продажи", 0, city, PageForms.column("amount", 300, 0, 300, 60, -1));
        TableDef table = node.profile.tables.get(0);
        table.columns.addAll(Arrays.asList(footers));
        TableDef.Source src = new TableDef.Source();
        src.name = source;
        table.sources.items.add(src);
        ProfileTables.Field amount = new ProfileTables.Field();
        amount.key = "amount";
        amount.kind = 1;
        node.profile.fields.entries.add(amount);
        return node;
    }

    private static FormRenderer form(NodeStore.Node node, String city, String amount) {
        return new FormRenderer(null, null, null, null, values(city, amount), node, java.util.UUID.randomUUID(), -1, -1, 0, null, null);
    }

    @Test
    public void aGroupedPageOrdersItsRowsByGroupAndWritesTheFooters() {
        BehindTheCheck app = BehindTheCheck.start();
        Navigator nav = app.main.screen.game;
        DeskSession desk = nav.screens.tlSelf;
        NodeStore.Node node = view(desk, "city", footer("total", 2, "amount"), footer("least", 3, "amount"),
                footer("most", 4, "amount"));
        FormRenderer b10 = PageForms.row(nav, node, values("B", "10"));
        FormRenderer a5 = PageForms.row(nav, node, values("A", "5"));
        FormRenderer b7 = PageForms.row(nav, node, values("B", "7"));
        FormRenderer a1 = PageForms.row(nav, node, values("A", "1"));

        // The page's view settings ask for grouping; switchPage hands them over.
        nav.session.stack.history.grouped = true;
        nav.tasks.handleTouchEvent(nav.session.stack);

        // Groups follow their value as ResultGroup compares strings (B before A unless descending is set).
        assertEquals(Arrays.asList(b10, b7, a5, a1), PageForms.rows(nav.tasks.mainLayer));
        assertEquals("6", a5.getString("total"));
        assertEquals("6", a1.getString("total"));
        assertEquals("17", b7.getString("total"));
        // Min and max of positive values, not 0.
        assertEquals("1", a5.getString("least"));
        assertEquals("7", b10.getString("least"));
        assertEquals("10", b7.getString("most"));
        // The group value shows in the group's first row only.
        a1.updateLayout();
        a5.updateLayout();
        assertEquals("", a1.resolveItemText(a1.layout.findElement("city"), "A"));
        assertEquals("A", a5.resolveItemText(a5.layout.findElement("city"), "A"));

        // A text search hides the rows without the text.
        nav.session.stack.history.grouped = false;
        nav.session.stack.history.filterText = "a";
        nav.tasks.handleTouchEvent(nav.session.stack);
        assertTrue(a5.isReady());
        assertTrue(a1.isReady());
        assertFalse(b10.isReady());
        assertFalse(b7.isReady());
    }

    private static ValueTable values(String city, String amount) {
        ValueTable data = new ValueTable();
        data.putValue("city", city);
        data.putValue("amount", amount);
        return data;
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
