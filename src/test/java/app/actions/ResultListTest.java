/*
 * Tests ResultList, which turns the actions of an ActionList into result items. The helpers build
 * rules with function 2 and actions whose repeat rule needs the table field kind to equal "b". The
 * first test shows which of four actions become candidates and that a candidate's start rules are
 * resolved on a copy. The second adds matches under a parent item and checks their order and
 * level.
 */
package app.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.config.RuleSet;
import app.config.ValueTable;
import org.junit.Test;

public class ResultListTest {

    /**
     * Function is fixed to 2 for every rule built here.
     */
    private static RuleSet.Rule rule(String value, String name, int kind, int type) {
        RuleSet.Rule rule = new RuleSet.Rule();
        rule.value = value;
        rule.name = name;
        rule.kind = kind;
        rule.type = type;
        rule.function = 2;
        return rule;
    }

    /** An active action of a new step of this kind in lines; it repeats when field kind equals "b". */
    private static ActionList.Action action(ActionList lines, int kind) {
        // Each call appends a new step holding just this one action, so the list gains one step
        // per action.
        ActionList.Step step = new ActionList.Step();
        step.kind = kind;
        ActionList.Action action = new ActionList.Action(step);
        action.active = true;
        // Value "kind", name "b": the repeat check the doc comment describes.
        action.onRepeat.rules.add(rule("kind", "b", 0, 0));
        step.entries.add(action);
        lines.items.add(step);
        return action;
    }

    @Test
    public void candidatesPassTheirRepeatRulesAndResolveTheirEffectsOnACopy() {
        ActionList lines = new ActionList();
        // The one action expected to pass: active, its owner enabled, and the table's kind is "b".
        ActionList.Action composite = action(lines, 4);
        composite.onStart.rules.add(rule("qty", "Q", 0, 0));
        composite.onStart.rules.add(rule("3", "Days", 1, 13));
        // Left out: this one is inactive, the next has a disabled owner and the one after repeats
        // only on "z".
        action(lines, 4).active = false;
        action(lines, 2).owner.enabled = false;
        action(lines, 2).onRepeat.rules.get(0).name = "z";
        ValueTable table = new ValueTable();
        table.putValue("kind", "b");
        table.putValue("qty", "5");

        ResultList results = new ResultList();
        results.addCandidates(lines, null, null, null, table, null, false, 0, null, null);
        assertEquals(1, results.results.size());
        ResultList.ResultItem item = results.results.get(0);
        assertEquals(3, item.mode);
        // The start rule "qty" is resolved against the table to "5" and frozen on the item's
        // action, while the composite's own rule stays unresolved, so the item holds a copy.
        assertEquals("5", item.source.onStart.rules.get(0).value);
        assertTrue(item.source.onStart.rules.get(0).isConstant());
        assertFalse(composite.onStart.rules.get(0).isConstant());

        ResultList current = new ResultList();
        current.addCandidates(lines, null, null, null, table, null, true, 0, null, null);
        assertEquals(0, current.results.size());
    }

    @Test
    public void matchesFollowTheirParentsStartValues() {
        ActionList parentLines = new ActionList();
        ActionList.Action parent = action(parentLines, 2);
        parent.onStart.rules.add(rule("b", "kind", 1, 0));
        ResultList results = new ResultList();
        // The parent becomes item 0; order 10 and active give the matches a base to follow.
        results.addResult(null, -1, parent, 0);
        results.results.get(0).order = 10;
        results.results.get(0).active = true;

        ActionList lines = new ActionList();
        action(lines, 2);
        // Repeats only on "z", so it never matches after the parent sets kind to "b".
        action(lines, 2).onRepeat.rules.get(0).name = "z";
        // The parent's start rule sets kind to "b", so the first action matches: 2 items, order 10
        // + 1 = 11, level one below the parent.
        results.addMatches(lines, null, null, false, 6, true, null, 0, true, 0, false);
        assertEquals(2, results.results.size());
        assertEquals(11, results.results.get(1).order);
        assertEquals(1, results.results.get(1).level);
        // Run again with the last argument true, the new item lands one level deeper again, at 2.
        results.addMatches(lines, null, null, false, 0, true, null, 0, true, 0, true);
        assertEquals(2, results.results.get(2).level);
        // a link-less item has nothing to hand on
        assertFalse(results.processLink(1, null));
    }
}
