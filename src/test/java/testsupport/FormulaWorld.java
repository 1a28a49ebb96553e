package testsupport;

import app.actions.ActionList;
import app.config.RuleSet;
import app.desk.DeskSession;
import app.process.RuleEngine;
import app.process2.ProcessInstance;
import app.store3.NodeStore;
import app.store3.ProfileTables;
import app.store3.RecordList;
import app.store4.ItemList;
import java.util.UUID;

/**
 * The app started behind the check with its own session (tlSelf), a signed-in user, and builders for what
 * the server would send the formula engine: node types with fields, route records and process lines,
 * formula files (store4.ItemList entries with an ActionBundle) and processes.
 */
public final class FormulaWorld {
    public final BehindTheCheck app;
    public final DeskSession desk;
    public final RuleEngine engine;
    public final UUID user = UUID.fromString("0b5e7a58-1f43-4f43-9d3e-4b8f6a7c2d10");

    public FormulaWorld() {
        app = BehindTheCheck.start();
        desk = app.main.screen.game.screens.tlSelf;
        engine = desk.engine;
        app.main.screen.game.getUserInfo().uuid = user;
        desk.projectState.journal.cardId = user;
        desk.projectState.journal.phone = "+380501112233";
    }

    /** A node type with one view in the session's store; fields are "key:kind" (1 number, 2 date). */
    public NodeStore.Node node(String name, String... fields) {
        NodeStore.Node node = PageForms.node(desk, name, 0);
        for (String f : fields) {
            ProfileTables.Field field = new ProfileTables.Field();
            field.key = f.split(":")[0];
            field.kind = Integer.parseInt(f.split(":")[1]);
            node.profile.fields.entries.add(field);
        }
        return node;
    }

    /** A route record of the node: type (becomes the step status), order (code), status (business step). */
    public static RecordList.Record record(NodeStore.Node node, int type, int order, int status) {
        RecordList.Record record = new RecordList.Record();
        record.uuid = UUID.randomUUID();
        record.type = type;
        record.order = order;
        record.status = status;
        node.records.records.add(record);
        return record;
    }

    /** An active process line of the node whose onStart writes the constant value into field. */
    public static ActionList.Action line(NodeStore.Node node, int kind, String field, String value) {
        ActionList.Step step = new ActionList.Step();
        step.entityId = UUID.randomUUID();
        step.ownerId = node.id;
        step.kind = kind;
        ActionList.Action action = new ActionList.Action(step);
        action.active = true;
        RuleSet.Rule rule = new RuleSet.Rule();
        rule.kind = 1;
        rule.name = field;
        rule.value = value;
        action.onStart.rules.add(rule);
        step.entries.add(action);
        node.settings.items.add(step);
        return action;
    }

    public static app.formula.ActionList list(int type, String name, app.formula.ActionList.ActionItem... items) {
        app.formula.ActionList list = new app.formula.ActionList();
        list.type = type;
        list.name = name;
        for (app.formula.ActionList.ActionItem item : items)
            list.items.add(item);
        return list;
    }

    public static app.formula.ActionList.ActionItem item(int kind, String target, String argument) {
        app.formula.ActionList.ActionItem item = new app.formula.ActionList.ActionItem();
        item.kind = kind;
        item.target = target;
        item.argument = argument;
        return item;
    }

    /** A formula file of the session, stored as the server's packet puts it (ItemEntry "3Y"). */
    public ItemList.ItemEntry file(app.formula.ActionList... lists) {
        ItemList.ItemEntry entry = new ItemList.ItemEntry();
        entry.id = UUID.randomUUID();
        entry.name = "formulas";
        for (app.formula.ActionList list : lists)
            entry.meta.actions.add(list);
        ItemList.ItemEntry stored = new ItemList.ItemEntry();
        stored.parse(entry.serialize());
        desk.projectState.fileStore.items.add(stored);
        return stored;
    }

    /** A new process of the node in the session's process manager. */
    public ProcessInstance process(NodeStore.Node node) {
        return desk.projectState.syncEngine.insertProcess(new ProcessInstance("", false, node, null), true, false);
    }
}
