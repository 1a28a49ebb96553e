/*
 * Builds a card stack whose write-off cost for processes of one type is read from their left
 * property. It writes off 2 twice from a process holding 5, then checks that 1 is left and that
 * the card's instance survives a save and reload.
 */
package cards.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import app.actions.ActionList;
import app.actions.TaskQueue;
import app.config.RuleSet;
import app.config.RuleSetStore;
import app.config.ValueTable;
import app.desk.DeskSession;
import app.process2.ProcessInstance;
import app.sync2.SyncSession;
import datapacket.TumlGson;
import java.util.UUID;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testsupport.BehindTheCheck;
import testsupport.StoreRecords;

@RunWith(RobolectricTestRunner.class)
public class CardTest {
    /**
     * STACK identifies the card stack; TYPE is the process type the cost entry is keyed by.
     */
    private static final UUID STACK = UUID.fromString("00000000-0000-4000-8000-0000000000c1");
    private static final UUID TYPE = UUID.fromString("00000000-0000-4000-8000-0000000000c2");

    @Test
    public void writeOffKeepsCountersPairedAndTheStackReadsItsCardsBack() {
        BehindTheCheck app = BehindTheCheck.start();
        DeskSession desk = StoreRecords.ownSession(app);
        SyncSession s = desk.projectState;
        // A stack whose cost for processes of TYPE is their property "left".
        RuleSetStore costs = new RuleSetStore();
        RuleSetStore.Entry cost = new RuleSetStore.Entry();
        cost.uuid = TYPE;
        cost.value = "left";
        costs.entries.add(cost);
        TumlGson record = new TumlGson();
        record.addUuid("01", STACK);
        // The stack record carries its id under key 01 and the serialized cost rules under key 3J.
        // Loading it into cardStore makes the stack available to reportWriter.
        record.addEntry("3J", costs.serialize());
        TumlGson stacks = new TumlGson();
        stacks.addValue(record.serialize());
        s.cardStore.load(stacks.serialize(), true);
        ProcessInstance process = new ProcessInstance("", true, null, null);
        process.processInfo.typeId = TYPE;
        process.properties.putValue("left", "5");
        s.syncEngine.insertProcess(process, false, false);
        ActionList.Action writeOff = new ActionList.Action(new ActionList.Step());
        RuleSet.Rule amount = new RuleSet.Rule();
        amount.name = "SYS$Кол во списать";
        writeOff.onStart.rules.add(amount);
        ValueTable params = new ValueTable();
        // The amount is passed as the value stored under the start rule's name. It is put again
        // before the second call so that call also gets 2.
        params.putValue(amount.name, "2");
        TaskQueue queue = new TaskQueue();

        // reportWriter is loaded only after the stack and the process are in place, so findCard
        // can return the stack.
        s.reportWriter.load(s.cardStore, s.syncEngine);
        Card card = s.reportWriter.findCard(STACK);
        card.createInstance(queue, writeOff, process);
        card.applyEffect(queue, writeOff, params, desk.engine);
        params.putValue(amount.name, "2");
        card.applyEffect(queue, writeOff, params, desk.engine);

        Card.CardInstance instance = card.instances.get(0);
        // 5 minus two write-offs of 2 leaves 1, and every state entry must have a matching
        // counter.
        assertEquals("1", process.properties.getStringValue("left", ""));
        assertEquals(instance.state.entries.size(), instance.counters.size());
        // After saving and reloading, the card must have one instance whose card field is the very
        // process inserted above, with counters equal to the original ones.
        s.reportWriter.saveCard(card);
        s.reportWriter.load(s.cardStore, s.syncEngine);
        Card read = s.reportWriter.findCard(STACK);
        assertEquals(1, read.instances.size());
        assertSame(process, read.instances.get(0).card);
        assertEquals(instance.counters, read.instances.get(0).counters);
    }
}
