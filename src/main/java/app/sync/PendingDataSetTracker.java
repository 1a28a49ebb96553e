/*
 * Tracks data-set changes waiting to be applied: rows recorded by trackDataSet, value tables keyed
 * by UUID, data sets deferred by creator id, and a bounded history of page positions.
 * setCurrentState primes the current row and data sets; applyPending then writes the row's values
 * through the RuleEngine, queues request values under dataSetRequestId for takePending, and has
 * the Navigator's session load the resulting data set. Without a current row, applyPending reopens
 * a deferred data set found by the action's creator id.
 */
package app.sync;

import app.actions.ActionList;
import app.actions.DataSetLocation;
import app.actions.TagData;
import app.config.ValueTable;
import app.grouping.ViewSettings;
import app.layout.Navigator;
import app.process.RuleEngine;
import app.process2.ProcessInstance;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;

public class PendingDataSetTracker {
    private final ArrayList<ActionList.Action> pendingRows = new ArrayList<>();
    private ActionList.Action currentRow = null;
    private TagData dataSet = null;
    private DataSetLocation dataSetLocation = null;
    private TagData pendingDataSet = null;
    private UUID dataSetRequestId = null;
    private final ArrayList<PendingEntry> pendingEntries = new ArrayList<>();
    public boolean enabled = true;
    private final ArrayList<DeferredDataSet> deferredDataSets = new ArrayList<>();
    /**
     * Positions the pages moved through, oldest first, at most HISTORY_LIMIT
     */
    private final ArrayList<ViewSettings> history = new ArrayList<>();
    /**
     * When the limit is passed the oldest entry goes, so the history keeps the newest 50
     * positions.
     */
    private static final int HISTORY_LIMIT = 50;

    private void clearCurrent()
    {
        this.currentRow = null;
    }

    private int indexOfDeferred(UUID id)
    {
        if (id == null)
        {
            return -1;
        }
        for (int i = 0; i < this.deferredDataSets.size(); i = i + 1)
        {
            if (this.deferredDataSets.get(i).id.equals(id))
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * A known id replaces that entry's values; a null id is never found, so each call adds a new
     * entry that findPending and takePending cannot reach.
     */
    public void addPending(ValueTable values, UUID id)
    {
        PendingEntry entry = this.findPending(id);
        if (entry == null)
        {
            PendingEntry added = new PendingEntry(values, id);
            this.pendingEntries.add(added);
        }
        else
        {
            entry.values = values;
        }
    }

    public void trackDataSet(ActionList.Action row, ValueTable values)
    {
        // Rows whose owner is disabled are ignored entirely.
        if (!row.owner.enabled)
        {
            return;
        }
        if (row.owner.trackChanges && row.active)
        {
            this.pendingRows.add(row);
            UUID dataSetId = values.getGuidValue("DATA_SET_ID");
            // The location is replaced only when the values carry DATA_SET_ID; otherwise the
            // previous location stays.
            if (dataSetId != null)
            {
                DataSetLocation dataSetLocation = new DataSetLocation();
                this.dataSetLocation = dataSetLocation;
                dataSetLocation.dataSetId = dataSetId;
                dataSetLocation.rowIndex = values.getIntValue("DATA_SET_ROW_INDEX");
            }
        }
    }

    /**
     * Returns whether anything was cleared; the location is dropped along with the rows.
     */
    public boolean clearPendingRows()
    {
        if (this.pendingRows.size() > 0)
        {
            this.pendingRows.clear();
            dataSetLocation = null;
            return true;
        }
        return false;
    }

    /**
     * An empty list drops every deferred data set; otherwise only those matching some given data
     * set through sameAs are kept.
     */
    public void pruneDeferred(ArrayList<TagData> dataSets)
    {
        if (dataSets.size() == 0)
        {
            this.deferredDataSets.clear();
        }
        else
        {
            int index = 0;
            // The index advances only when an entry is kept, because remove shifts the next entry
            // into the same index.
            while (index < this.deferredDataSets.size())
            {
                if (!this.deferredDataSets.get(index).matchesAny(dataSets))
                {
                    this.deferredDataSets.remove(index);
                }
                else
                {
                    index = index + 1;
                }
            }
        }
    }

    public PendingEntry findPending(UUID id)
    {
        if (id != null)
        {
            for (int i = 0; i < this.pendingEntries.size(); i = i + 1)
            {
                if (id.equals(pendingEntries.get(i).uuid))
                {
                    return pendingEntries.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Like findPending, but the first match is removed, so each entry's values are handed out
     * once.
     */
    public ValueTable takePending(UUID id)
    {
        if (id != null)
        {
            for (int i = 0; i < this.pendingEntries.size(); i = i + 1)
            {
                if (id.equals(pendingEntries.get(i).uuid))
                {
                    ValueTable values = this.pendingEntries.get(i).values;
                    this.pendingEntries.remove(i);
                    return values;
                }
            }
        }
        return null;
    }

    /**
     * Matches on the row owner's entityId; the earliest tracked row wins.
     */
    public ActionList.Action findRowById(UUID id)
    {
        Iterator<ActionList.Action> iterator = pendingRows.iterator();
        ActionList.Action row;
        while (iterator.hasNext())
        {
            row = iterator.next();
            if (row.owner.entityId.equals(id))
            {
                return row;
            }
        }
        return null;
    }

    public void deferDataSet(TagData dataSet, UUID creatorId)
    {
        // A creator id already deferred keeps its first data set; null ids or data sets are
        // ignored.
        if (this.indexOfDeferred(creatorId) == -1 && creatorId != null && dataSet != null)
        {
            this.deferredDataSets.add(new DeferredDataSet(dataSet, creatorId));
        }
    }

    public void setCurrentState(ActionList.Action row, TagData dataSet, DataSetLocation dataSetLocation, TagData pendingDataSet, UUID dataSetRequestId)
    {
        this.currentRow = row;
        this.dataSet = dataSet;
        this.dataSetLocation = dataSetLocation;
        this.pendingDataSet = pendingDataSet;
        this.dataSetRequestId = dataSetRequestId;
    }

    public void applyPending(RuleEngine engine, ActionList.Action action, Navigator display)
    {
        TagData dataSet = null;
        boolean isNew = true;
        if (this.currentRow != null)
        {
            ValueTable values = action.onStart.toDataMap();
            // An existing data set receives the results through its process instance; if no
            // instance is found, the current row stays set and nothing is loaded.
            if (this.dataSet != null)
            {
                ProcessInstance pi = engine.context.locate(this.dataSet);
                if (pi != null)
                {
                    engine.buildResult(pi.properties, null, values, this.currentRow, pi, null);
                    this.clearCurrent();
                    dataSet = this.pendingDataSet;
                }
            }
            else
            {
                // Without a data set the values go to the stored location, and fresh request
                // values are queued under dataSetRequestId.
                engine.updateProcessData(this.dataSetLocation, this.currentRow, values);
                this.clearCurrent();
                ValueTable requestValues = new ValueTable();
                engine.buildRequestResult(null, null, requestValues, action);
                this.addPending(requestValues, this.dataSetRequestId);
                dataSet = this.pendingDataSet;
            }
        }
        else
        {
            // A deferred data set is reopened as an existing one
            int deferredIndex = this.indexOfDeferred(action.creatorId);
            if (deferredIndex != -1)
            {
                dataSet = this.deferredDataSets.get(deferredIndex).dataSet;
                isNew = false;
            }
        }
        // The loaded data set is new unless it came from the deferred list; the display is stopped
        // only after a load.
        if (dataSet != null)
        {
            display.session.loadDataSet(dataSet, isNew);
            display.stopDisplay();
        }
    }

    public DataSetLocation getDataSetLocation()
    {
        return dataSetLocation;
    }

    /**
     * Records a copy of the position the page moved to; null (no page) is not recorded
     */
    public void push(ViewSettings position)
    {
        if (position == null)
        {
            return;
        }
        // A separate copy is stored, so later edits to the caller's object do not reach the
        // history.
        ViewSettings copy = new ViewSettings();
        copy.copyFrom(position);
        this.history.add(copy);
        if (this.history.size() > HISTORY_LIMIT)
        {
            this.history.remove(0);
        }
    }

    public boolean hasRows()
    {
        return this.pendingRows.size() != 0;
    }

    /**
     * Pairs an id with the values queued for it; the id is fixed and addPending may replace the
     * values.
     */
    private static class PendingEntry
    {
        private final UUID uuid;
        private ValueTable values;

        private PendingEntry(ValueTable values, UUID uuid)
        {
            this.uuid = uuid;
            this.values = values;
        }
    }

    /**
     * Keeps a data set under its creator id until applyPending reopens it or pruneDeferred drops
     * it.
     */
    private static class DeferredDataSet
    {
        private final TagData dataSet;
        private final UUID id;

        private DeferredDataSet(TagData dataSet, UUID id)
        {
            this.dataSet = dataSet;
            this.id = id;
        }

        public boolean matchesAny(ArrayList<TagData> dataSets)
        {
            for (int i = 0; i < dataSets.size(); i = i + 1)
            {
                if (dataSets.get(i).sameAs(this.dataSet))
                {
                    return true;
                }
            }
            return false;
        }
    }
}
