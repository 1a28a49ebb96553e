/*
 * Tests ValueTable and RuleSet: key lookups and change notes, diffs and merges driven by field
 * flags, comparison of two values, system values, rule search with groups, trace on failing launch
 * checks, freezing of effect values and combining server and local values. Rules are sent through
 * their serialized form before use, the way packets bring them.
 */
package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.actions.ActionList;
import app.actions.ResolvedValue;
import app.process2.ProcessInstance;
import app.store.EmployeeList;
import app.store.MessageQueue;
import app.store3.NodeStore;
import app.sync2.ParamList;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;
import org.junit.Test;

public class RulesAndValuesTest {

    /**
     * Sets only the fields these tests vary; type and the rest keep their defaults unless a test
     * sets them.
     */
    private static RuleSet.Rule rule(String value, String name, int kind, int function, int groupId) {
        RuleSet.Rule rule = new RuleSet.Rule();
        rule.value = value;
        rule.name = name;
        rule.kind = kind;
        rule.function = function;
        rule.groupId = groupId;
        return rule;
    }

    private static RuleSet rules(RuleSet.Rule... rules) {
        RuleSet set = new RuleSet();
        // The rules go into one set and are read back into another, so the checks run on the
        // loaded set.
        RuleSet loaded = new RuleSet();
        for (RuleSet.Rule r : rules)
            set.rules.add(r);
        // through the packet form, which also builds the group index
        loaded.load(set.serialize(), -1);
        return loaded;
    }

    /**
     * Pairs are read as key, value in turn; an odd count makes pairs[i + 1] throw
     * ArrayIndexOutOfBoundsException.
     */
    private static ValueTable table(String... pairs) {
        ValueTable table = new ValueTable();
        for (int i = 0; i < pairs.length; i += 2)
            table.putValue(pairs[i], pairs[i + 1]);
        return table;
    }

    @Test
    public void propertyMapKeysAndChangeNotes() {
        ValueTable values = table("order.qty", "5", "Save record", "x");
        // Normalized lookup finds "order.qty" by "qty" and "Save record" by "Save_record";
        // underscored lookup finds the latter too.
        assertEquals(0, values.indexOfNormalizedKey("qty"));
        assertEquals(1, values.indexOfNormalizedKey("Save_record"));
        assertEquals(1, values.indexOfUnderscoredKey("Save_record"));

        NodeStore.Node node = new NodeStore.Node();
        node.profile.flags.add("Total", 1, false);
        ValueTable sent = new ValueTable();
        // The first put of "14" changes the value and returns true; the same value again returns
        // false. Only Total, the field with a flag on the node, lands in sent, so sent ends with
        // one entry, while Note_text is stored under "Note text".
        assertTrue(values.putAndNotify("Total", "14", node, sent, true));
        assertFalse(values.putAndNotify("Total", "14", node, sent, true));
        assertTrue(values.putAndNotify("Note_text", "n", node, sent, true));
        assertEquals("n", values.getStringValue("Note text", ""));
        assertEquals("14", sent.getStringValue("Total", ""));
        assertEquals(1, sent.entries.size());
    }

    @Test
    public void diffAndMergeFollowTheFieldFlags() {
        FlagTable sent = new FlagTable();
        sent.add("n", 1, false);
        sent.add("locked", 2, true);
        // through the packet form
        FlagTable flags = new FlagTable();
        flags.load(sent.serialize());
        // The flagged numeric n gives 5 − 3 = "2", text t takes the new "b", and the equal "same"
        // is left out: 2 entries.
        ValueTable diff = table("n", "5", "t", "b", "same", "1").diffAgainst(table("n", "3", "t", "a", "same", "1"), flags, "test");
        assertEquals("2", diff.getStringValue("n", ""));
        assertEquals("b", diff.getStringValue("t", ""));
        assertEquals(2, diff.entries.size());

        ValueTable local = table("locked", "mine", "free", "old", "kept", "v");
        // Locked keeps the local "mine", free takes the server's "new", an empty server value
        // leaves "v", and a new key is added.
        local.mergeFrom(table("locked", "server", "free", "new", "kept", "", "added", "1"), flags, false);
        assertEquals("mine", local.getStringValue("locked", ""));
        assertEquals("new", local.getStringValue("free", ""));
        assertEquals("v", local.getStringValue("kept", ""));
        assertEquals("1", local.getStringValue("added", ""));

        // the flag names become keys, also without a clear first
        ValueTable keys = table("kept", "v");
        // With false, the existing "kept" stays and the flag names are added: kept, n and locked,
        // 3 entries with n at index 1.
        keys.loadFromFlags(flags, false);
        assertEquals("v", keys.getStringValue("kept", ""));
        assertEquals(1, keys.indexOfKey("n"));
        assertEquals(3, keys.entries.size());
    }

    @Test
    public void compareTwoValues() {
        // The first argument picks the comparison: with 0, "9,5" reads as a decimal; with 1, dates
        // read as dd.MM.yyyy; with 2, empty passes against "0"; with -1, case is ignored; with 4,
        // two ";" lists pass when they share an item in any case.
        assertTrue(RuleSet.testLogicValue(0, "10", "9,5", "a", "b", false));
        assertTrue(RuleSet.testLogicValue(1, "01.03.2024", "05.03.2024", "a", "b", false));
        assertFalse(RuleSet.testLogicValue(1, "10.03.2024", "05.03.2024", "a", "b", false));
        assertTrue(RuleSet.testLogicValue(2, "", "0", "a", "b", false));
        assertTrue(RuleSet.testLogicValue(-1, "Bob", "bob", "a", "b", false));
        assertTrue(RuleSet.testLogicValue(3, "1", "2", "a", "b", false));
        assertTrue(RuleSet.testLogicValue(4, "a;b", "c;B", "a", "b", false));
        assertFalse(RuleSet.testLogicValue(4, "a;b", "c", "a", "b", false));
        assertFalse(RuleSet.testLogicValue(7, "1", "1", "a", "b", false));
    }

    @Test
    public void systemValues() {
        EmployeeList.Employee user = new EmployeeList.Employee();
        user.phone = "+380501112233";
        user.cardId = UUID.randomUUID();
        ProcessInstance process = new ProcessInstance("", false, null, null);
        process.assignments.assign(4, true, user.cardId);

        // Digits after SYS$Iteration come back as the value; none gives "0".
        assertEquals("5", RuleSet.resolveSystemValue("SYS$Iteration5", user, null, 0).value);
        assertEquals("0", RuleSet.resolveSystemValue("SYS$Iteration", user, null, 0).value);
        // Today's date as dd.MM.yyyy, with flag 2.
        ResolvedValue date = RuleSet.resolveSystemValue("SYS@DATE", user, null, 0);
        assertEquals(new SimpleDateFormat("dd.MM.yyyy").format(new Date()), date.value);
        assertEquals(2, date.flag);
        assertEquals("+380501112233", RuleSet.resolveSystemValue("SYS$UserPhone", user, null, 0).value);
        // Step 4 is assigned to the user above, which gives "2" with flag 1; an unknown name gives
        // "".
        ResolvedValue role = RuleSet.resolveSystemValue("SYS$MyRole", user, process, 4);
        assertEquals("2", role.value);
        assertEquals(1, role.flag);
        assertEquals("", RuleSet.resolveSystemValue("SYS$Unknown", user, process, 4).value);
    }

    @Test
    public void searchRulesWithGroups() {
        ValueTable found = table("qty", "5", "kind", "b");
        // The found table's qty is 5: the rule passes with Qty 3 and fails with 7.
        assertTrue(rules(rule("qty", "Qty", 0, 0, 0)).checkAssociations(found, null, table("Qty", "3"), null, null, "", "s", false));
        assertFalse(rules(rule("qty", "Qty", 0, 0, 0)).checkAssociations(found, null, table("Qty", "7"), null, null, "", "s", false));
        // one passing rule of a group is enough, and every group needs one
        RuleSet either = rules(rule("kind", "Kind1", 0, 2, 1), rule("kind", "Kind2", 0, 2, 1), rule("qty", "Qty", 0, 0, 2));
        assertTrue(either.checkAssociations(found, null, table("Kind1", "a", "Kind2", "b", "Qty", "1"), null, null, "", "s", false));
        assertFalse(either.checkAssociations(found, null, table("Kind1", "a", "Kind2", "c", "Qty", "1"), null, null, "", "s", false));
        // group-type rules are not searched by magic
        RuleSet grouped = rules(rule("qty", "Qty", 0, 0, 0));
        // Type 8 with true as the last argument gives false even for Qty 3, which passes above.
        grouped.rules.get(0).type = 8;
        assertFalse(grouped.checkAssociations(found, null, table("Qty", "3"), null, null, "", "s", true));
    }

    @Test
    public void launchRuleChecksWriteTheirFailureToTheTrace() {
        ActionList.Step step = new ActionList.Step();
        // The step's entity id becomes the id of the trace message.
        step.entityId = UUID.randomUUID();
        ActionList.Action action = new ActionList.Action(step);
        action.skipped = true;
        MessageQueue trace = new MessageQueue();
        trace.updateSession(action, 3);

        RuleSet.Rule constant = rule("Bob", "bob", 1, 2, 0);
        // A constant rule compares "Bob" with "bob" under function 2 and passes without any table
        // value.
        assertTrue(rules(constant).checkIfAssociations(table(), null, null, null, 0, trace));
        // Name is Bob, not Ann, so the check fails and writes one message with the step's id and
        // the field's value.
        assertFalse(rules(rule("Name", "Ann", 0, 2, 0)).checkIfAssociations(table("Name", "Bob"), null, null, null, 0, trace));
        assertEquals(1, trace.messages.size());
        assertEquals(step.entityId, trace.messages.get(0).messageId);
        assertTrue(trace.messages.get(0).text.contains("поле1=Bob"));

        // Once the action is not skipped, a failure adds no message: the count stays 1.
        action.skipped = false;
        trace.updateSession(action, 3);
        rules(rule("Name", "Ann", 0, 2, 0)).checkIfAssociations(table("Name", "Bob"), null, null, null, 0, trace);
        assertEquals(1, trace.messages.size());
    }

    @Test
    public void effectsFreezeTheirValues() {
        EmployeeList.Employee user = new EmployeeList.Employee();
        user.statistics.putValue("stat.Bonus", "3");
        ParamList globals = new ParamList();
        globals.put("Rate", "2");
        RuleSet.Rule job = rule("qty", "Q", 0, 0, 0);
        job.type = 3;
        RuleSet effects = rules(rule("qty", "A", 0, 0, 0), job, rule("PROF$Bonus", "B", 2, 0, 0),
                rule("GLOBAL$Rate", "C", 2, 0, 0), rule("GLOBAL$None", "D", 2, 0, 0));
        // A is read from the first table ("5") and the type-3 rule from the second ("9"),
        // PROF$Bonus from the user's "stat.Bonus", GLOBAL$Rate from the globals; GLOBAL$None has
        // no value and stays non-constant. toDataMap keys values by rule name.
        effects.resolveValues(table("qty", "5"), null, user, globals, table("qty", "9"));
        assertEquals("5", effects.rules.get(0).value);
        assertEquals("9", effects.rules.get(1).value);
        assertEquals("3", effects.rules.get(2).value);
        assertEquals("2", effects.rules.get(3).value);
        assertTrue(effects.rules.get(0).isConstant());
        assertFalse(effects.rules.get(4).isConstant());
        assertEquals("5", effects.toDataMap().getStringValue("A", ""));
    }

    @Test
    public void serverAndLocalValuesCombine() {
        RuleSet set = new RuleSet();
        // With 3, "10,5" and "2" add to 12.5, or subtract to 8.5 when true; with 5 the last
        // argument picks "5.0" or "4.0"; with 7 the lists join to "a;b;c", with 6 the result is
        // "".
        assertEquals("12.5", set.formatComputed("", "10,5", "2", "f", 3, false, 0));
        assertEquals("8.5", set.formatComputed("", "10,5", "2", "f", 3, true, 0));
        assertEquals("5.0", set.formatComputed("1", "", "4", "f", 5, false, 1));
        assertEquals("4.0", set.formatComputed("1", "", "4", "f", 5, false, 2));
        assertEquals("a;b;c", set.formatComputed("c", "", "a;b", "f", 7, false, 0));
        assertEquals("", set.formatComputed("c", "", "a;b", "f", 6, false, 0));
    }
}
