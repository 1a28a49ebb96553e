/*
 * Collects result items in one ordered list; each item is either a cloned action or a link to a
 * peer entry's table slot. addCandidates scans an action list and appends clones whose association
 * checks pass against a value table. addMatches appends further matches derived from an existing
 * item's start data, placing them relative to that item's order. addResult appends link items
 * directly, and processLink hands a link item's steps, table and flag table to a desk session.
 * Items with a null source are link items, and the table accessors return data only for them.
 */
package app.actions;

import java.util.ArrayList;
import java.util.UUID;

import app.actions.ActionList.Action;
import app.config.FlagTable;
import app.config.ValueTable;
import app.desk.DeskSession;
import app.process2.ProcessInstance;
import app.store.EmployeeList;
import app.store.MessageQueue;
import app.store.PeerList;
import app.sync2.ParamList;

// Множество вставляемых и связанных атомов и инфо о них
public class ResultList {

    // Итоговое действие (режим, позиция, активность)
    public static class ResultItem {
        /**
         * Null for link items; getTable, getFlagTable and toActionList branch on this.
         */
        public final Action source;
        final public boolean visible;
        // Состояние занесения
        public int mode;
        /** Порядок отображения */
        public int order;
        // Действует ли
        public boolean active;
        /**
         * 0 for candidates; addMatches sets 1 when flag is 6 and 2 for server-derived items. Any
         * nonzero level makes matchesCreator pass.
         */
        public int level;
        // Связь
        public PeerList.PeerEntry link;
        // Индекс добавляемой таблицы
        public int slot;
        // Насколько сдвинута
        public int offset;

        /**
         * Defaults are mode 1, order 0, active, level 0, no link, slot -1 and offset 0; callers
         * adjust them after construction.
         */
        public ResultItem(Action source, boolean visible) {
            this.source = source;
            mode = 1;
            order = 0;
            active = true;
            level = 0;
            this.visible = visible;
            link = null;
            slot = -1;
            offset = 0;
        }

        /**
         * A step is hidden only when its state is 4 and its kind is 4 or 15. For example, state 4
         * with kind 6 is shown, and state 3 with kind 4 is shown.
         */
        private boolean isShownStep(ActionList.Step step) {
            return (step.state != 4 || (step.kind != 4 && step.kind != 15));
        }

        // Возвращает таблицу (при связи)
        public ValueTable getTable() {
            // Link items only: reads the snapshot at slot from the link's child set, so link must
            // be set whenever source is null; items with a source get null.
            return (source == null ? link.childSet.snapshot(slot) : null);
        }

        // Возвращает список шагов (при связи)
        public ActionList toActionList() {
            // For an action item, yields at most one step, wrapping the action, when its owner
            // step is shown. For a link item, yields a copy of each shown step of the peer info,
            // each copied with this item's offset.
            ActionList result = new ActionList();
            if (source != null) {
                if (isShownStep(source.owner))
                    result.items.add(source.wrapInNewStep());
            } else {
                for (ActionList.Step step : link.peerInfo.items)
                    if (isShownStep(step)) {
                        ActionList.Step newStep = new ActionList.Step();
                        newStep.copyFrom(step, offset);
                        result.items.add(newStep);
                    }
            }
            return result;
        }

        // Возвращает таблицу настроек (при связи)
        public FlagTable getFlagTable() {
            return (source == null ? link.stringField : null);
        }

        // Можно ли применить
        public boolean matchesCreator(UUID createdBy) {
            // Refuses only a level-0 action with a creator whose owner step is of kind 4 or 6 or
            // is a group, when the given creator differs. Any null creator on either side passes.
            // Requires a non-null source.
            return (createdBy == null || source.creatorId == null || level != 0
                    || (source.owner.kind != 4 && source.owner.kind != 6 && !source.owner.isGroup())
                    || createdBy.equals(source.creatorId));
        }


    }


    // Текущий список прикрепляемых значений
    public ArrayList<ResultItem> results = new ArrayList<>();

    // Добавляет результаты по данному действию к указанному элементу списка
    public void addMatches(ActionList actions, EmployeeList.Employee employee, ParamList vc,
                           boolean restrictToOneStep, int flag, boolean visible, MessageQueue mq, int itemIndex,
                           boolean useStepIndexOrn,
                           int mode, boolean fromServer) {
        // The item at itemIndex supplies the start data for the association check, the base order
        // and whether new items stay active. It must be an action item, since its source is
        // dereferenced.
        var source = results.get(itemIndex);
        // Flag 6 gives locally derived items level 1; server-derived items get level 2 whatever
        // the flag.
        var level = (flag == 6) ? 1 : 0;
        for (int s = 0; s < actions.items.size(); s++) {
            var actionItem = actions.items.get(s);
            // Disabled step lists are skipped; with restrictToOneStep, only lists of kind 6 are
            // considered.
            if (actionItem.enabled && (!restrictToOneStep || actionItem.kind == 6)) {
                for (int j = 0; j < actionItem.entries.size(); j++) {
                    var action = actionItem.entries.get(j);
                    // The session is updated for every entry, inactive ones included, before any
                    // check runs.
                    if (mq != null)
                        mq.updateSession(action, flag);
                    if (action.active)
                        if (action.onRepeat.checkIfAssociations(
                                source.source.onStart.toDataMap(), null,
                                employee, null, 0, mq)) {
                            // Only entries that pass both the association check and the kind check
                            // for mode are cloned.
                            if (action.matchesKind(mode, true)) {
                                var newAction = action.cloneFor(actionItem);
                                var toAdd = new ResultItem(newAction, visible);
                                if (fromServer)
                                    toAdd.level = 2;
                                else
                                if (level != 0)
                                    toAdd.level = 1;
                                // With an active source and step-index ordering, order becomes the
                                // source order plus s+1: source order 10 and the third step list
                                // (s=2) give 13. Otherwise the new item copies the source order
                                // and is made inactive.
                                if (useStepIndexOrn && source.active) {
                                    toAdd.order = source.order;
                                    toAdd.order += (s + 1);
                                } else {
                                    toAdd.active = false;
                                    toAdd.order = source.order;
                                }
                                // Effects run on the clone with the source's start data, before
                                // the item is appended.
                                newAction.runEffects(null, source.source.onStart, employee, vc, null);
                                // New items go only at the end, so itemIndex and earlier indices
                                // stay valid while the list grows.
                                results.add(toAdd);
                            }
                        }
                }
            }
        }
    }


    // Шаблоны, которые надо обработать
    public void addCandidates(ActionList actions, EmployeeList.Employee employee, ParamList vc, ProcessInstance processInstance,
                              ValueTable table, FlagTable config, boolean onlyCurrent, int flag, MessageQueue mq,
                              ValueTable vi) {
        // Unlike addMatches, checks associations against the given table and flag table with the
        // action's effective value, and adds every match regardless of kind.
        for (int s = 0; s < actions.items.size(); s++) {
            var actionList = actions.items.get(s);
            if (actionList.enabled && (!onlyCurrent || actionList.kind == 6)) {
                for (int j = 0; j < actionList.entries.size(); j++) {
                    var action = actionList.entries.get(j);
                    if (mq != null)
                        mq.updateSession(action, flag);
                    if (action.active) {
                        if (action.onRepeat.checkIfAssociations(
                                table, config, employee,
                                processInstance, action.getEffectiveValue(), mq)) {
                            var newAction = action.cloneFor(actionList);
                            var toAdd = new ResultItem(newAction, false);
                            // mode comes from the clone's duration resolved against the table,
                            // replacing the default 1.
                            toAdd.mode = newAction.resolveDuration(table);
                            // order is the step list's index s, so candidates from the same list
                            // share one order value.
                            toAdd.order = s;
                            // Effects run here only for composite, non-special owner steps, and
                            // against the table rather than start data.
                            if (action.owner.isComposite() && !action.owner.isSpecial())
                                newAction.runEffects(table, null, employee, vc, vi);
                            results.add(toAdd);
                        }
                    }
                }
            }
        }
    }

    /**
     * Only link items are passed to the desk, and the method then returns true; action items are
     * left alone and give false.
     */
    public boolean processLink(int itemIdx, DeskSession desk) {
        var result = false;
        var item = results.get(itemIdx);
        if(item.link != null) {
            result = true;
            int flag = 1;
            desk.processLentaItem(item.toActionList(), item.getTable(), item.getFlagTable(), null, null,
                "", flag, null, null, 15);
        }
        return result;
    }

    /**
     * Appends an item with visible false and the given link, slot and offset. If newAction is
     * null, the item becomes a link item whose table and steps come from the link.
     */
    public void addResult(PeerList.PeerEntry link, int slot, ActionList.Action newAction, int offset) {
        var toAdd = new ResultItem(newAction, false);
        toAdd.link = link;
        toAdd.slot = slot;
        toAdd.offset = offset;
        results.add(toAdd);
    }


}
