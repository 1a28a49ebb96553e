/*
 * Tests the formula language by running ActionList.ActionItem.execute against one ValueTable
 * filled in the constructor. calc writes a sentinel into R, runs a kind 1 item that assigns the
 * formula to R, and reads R back, so a formula that fails leaves the sentinel in place. The tests
 * cover arithmetic, text joining, comparisons and logic, date functions, lookups and errors. The
 * last test also runs kind 2 items and checks their return codes.
 */
package app.formula;

import static org.junit.Assert.assertEquals;

import app.config.ValueTable;
import app.store3.NodeStore;
import app.store3.ProfileTables;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import org.junit.Test;

/**
 * The formula language as a script item runs it (ActionItem.execute: kind 1 assigns, kind 2 tests).
 */
public class FormulaLanguageTest {
    /**
     * JUnit builds a new instance for each test, so every test starts from the constructor's
     * values.
     */
    private final ValueTable table = new ValueTable();

    public FormulaLanguageTest() {
        table.putValue("a", "7");
        table.putValue("b", "1");
        table.putValue("Name", "Bob");
        // A plain name can find a dotted key by its last part: qty*2 reads order.qty and gives 10.
        table.putValue("order.qty", "5");
        // A comma is read as the decimal point: Price*2 gives 25.
        table.putValue("Price", "12,5");
        table.putValue("Code", "A1");
    }

    /** Assigns the formula to R through a kind 1 item; "(failed)" when the item did not run it. */
    private String calc(String formula, NodeStore.Node node) {
        ActionList.ActionItem item = new ActionList.ActionItem();
        item.kind = 1;
        item.target = "R";
        item.argument = formula;
        // Resetting the sentinel on every call keeps an earlier result from passing for this one.
        table.putValue("R", "(failed)");
        item.execute(table, node, null, null, null);
        return table.getStringValue("R", "");
    }

    private String calc(String formula) {
        return calc(formula, null);
    }

    @Test
    public void arithmetic() {
        assertEquals("14", calc("2+3*4"));
        assertEquals("20", calc("(2+3)*4"));
        assertEquals("20", calc("(2+3) * 4"));
        assertEquals("1.5", calc("1+.5"));
        assertEquals("3.5", calc("7/2"));
        // The result has float precision, so 1/3 prints as 0.33333334.
        assertEquals("0.33333334", calc("1/3"));
        // Division by zero yields 0 rather than failing the item.
        assertEquals("0", calc("5/0"));
        // % takes a percentage: 15 percent of 200 is 30, where a remainder would give 5.
        assertEquals("30", calc("200%15"));
        // ^ groups from the left: (2^3)^2 is 64, while 2^(3^2) would be 512.
        assertEquals("64", calc("2^3^2"));
        assertEquals("-6", calc("2*-3"));
        assertEquals("25", calc("Price*2"));
    }

    @Test
    public void stringsJoin() {
        assertEquals("Hello Bob", calc("\"Hello \"+Name"));
        assertEquals("Hello Bob", calc("\"Hello \" + Name"));
        assertEquals("Bob5", calc("Name+5"));
        // A quoted operand stays text, so + joins "5" and 1 into "51".
        assertEquals("51", calc("\"5\"+1"));
        // An unknown name reads as empty, so missing+1 gives "1".
        assertEquals("1", calc("missing+1"));
    }

    @Test
    public void comparisons() {
        assertEquals("1", calc("a>5"));
        assertEquals("0", calc("a<>7"));
        assertEquals("1", calc("a<=7"));
        assertEquals("1", calc("Name=\"Bob\""));
        assertEquals("0", calc("a=Empty"));
        // == ranks like =, != is not read as =, and "A1" stays text
        assertEquals("1", calc("a==7"));
        assertEquals("0", calc("a!=7"));
        assertEquals("1", calc("a!=8"));
        assertEquals("1", calc("Code=\"A1\""));
    }

    @Test
    public void logicBindsTighterThanComparisons() {
        assertEquals("1", calc("(a>5)&&(b<3)"));
        assertEquals("1", calc("(a>9)||(b=1)"));
        // Without brackets && groups before =, so this is not (a=7)&&(b=1) and yields 0.
        assertEquals("0", calc("a=7&&b=1"));
    }

    @Test
    public void notXorRound() {
        assertEquals("0", calc("NOT(a>5)"));
        assertEquals("1", calc("(a>5)XOR(b>5)"));
        assertEquals("3", calc("round(2.6)"));
    }

    @Test
    public void dateAndTimeTextFunctionsAreText() {
        Calendar now = Calendar.getInstance();
        // Turns Calendar's Sunday-first numbering into Monday-first: Monday (2) gives (2+5)%7+1 =
        // 1 and Sunday (1) gives 7.
        int day = (now.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
        assertEquals(new SimpleDateFormat("dd.MM.yyyy").format(now.getTime()), calc("GetCurrentDate"));
        assertEquals(String.valueOf(now.get(Calendar.MONTH) + 1), calc("GetCurrentMonth"));
        // The weekday comes back as text, so +1 appends "1".
        assertEquals(day + "1", calc("GetCurrentDayOfWeek+1"));
    }

    @Test
    public void typedDatesAndTheirComparisonsInLogic() throws Exception {
        NodeStore.Node node = new NodeStore.Node();
        // Start gets field kind 2 and a kind 1 in the node's profile; the node is passed only to
        // the first and last checks.
        for (String[] f : new String[][] {{"Start", "2"}, {"a", "1"}}) {
            ProfileTables.Field field = new ProfileTables.Field();
            field.key = f[0];
            field.kind = Integer.parseInt(f[1]);
            node.profile.fields.entries.add(field);
        }
        table.putValue("Start", "01.03.2024");
        SimpleDateFormat day = new SimpleDateFormat("dd.MM.yyyy");
        String today = day.format(new Date());
        // Counts whole days from the stored Start to today by dividing the millisecond difference
        // by 86400000.
        long days = (day.parse(today).getTime() - day.parse("01.03.2024").getTime()) / 86400000L;
        assertEquals(String.valueOf(days), calc("SYS@DATE-Start", node));
        assertEquals("1", calc("SYS@TOMORROW-SYS@DATE"));
        assertEquals("1", calc("SYS@TOMORROW>SYS@DATE"));
        // Adding a number to the date text joins them instead of moving the date.
        assertEquals(today + "1", calc("SYS@DATE+1"));
        // a compare result is a number, whatever its operands were
        assertEquals("1", calc("SYS@DATE<>\"x\""));
        assertEquals("0", calc("(SYS@TOMORROW>SYS@DATE)&&(1=0)"));
        assertEquals("1", calc("(1=1)&&(SYS@TOMORROW>SYS@DATE)"));
        assertEquals("0", calc("NOT(SYS@TOMORROW>SYS@DATE)"));
        assertEquals("1", calc("(a=7)&&(SYS@TOMORROW>Start)", node));
    }

    @Test
    public void tableLookupsLiteralsAndUnknownNames() {
        // qty reads order.qty (5), so qty*2 gives 10.
        assertEquals("10", calc("qty*2"));
        assertEquals("Empty field", calc("\"Empty field\""));
        assertEquals("", calc("Empty"));
        assertEquals("", calc("nobody"));
        // on this client the server functions keep their names
        assertEquals("SystemGetVersionServer", calc("SystemGetVersionServer"));
    }

    @Test
    public void errorsKeepTheLeftValueOrFailTheItem() {
        // A text compare that cannot be done keeps the left value, here Bob.
        assertEquals("Bob", calc("Name<\"x\""));
        // An invalid operator sequence fails the item, leaving the sentinel.
        assertEquals("(failed)", calc("2**3"));
        assertEquals("2", calc("-3+5"));
        assertEquals("(failed)", calc("(2+3"));
        ActionList.ActionItem test = new ActionList.ActionItem();
        test.kind = 2;
        test.argument = "a>5";
        // A kind 2 item returns 1 when the test holds, 2 when it does not and -1 when the formula
        // fails.
        assertEquals(1, test.execute(table, null, null, null, null));
        test.argument = "a>9";
        assertEquals(2, test.execute(table, null, null, null, null));
        test.argument = "2**3";
        assertEquals(-1, test.execute(table, null, null, null, null));
    }
}
