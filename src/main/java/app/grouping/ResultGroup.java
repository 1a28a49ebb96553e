/*
 * Builds a tree of grouped rows and flattens it back into one sorted list. buildGroups is called
 * on the root once per row, with grouping columns, sort types, directions and secondary-sort
 * columns all indexed by depth; it descends one level per column, creating a sub-group the first
 * time a value appears, and appends the row at the leaf. sortedRows then bubble-sorts each leaf's
 * rows with compareRows and each inner node's sub-groups with compareSortValues, concatenates the
 * results depth-first and runs them through a GroupAggregator at every level. Sorting reorders
 * rows and subGroups in place.
 */
package app.grouping;

import app.config.ValueTable;
import app.process.AppUtils;
import app.render.FormRenderer;
import app.store3.ColumnDef;

import java.util.ArrayList;

/**
 * Node of a grouping tree: a leaf holds rows, an inner node holds one sub-group per distinct value
 * of its level's grouping column. buildGroups gives every sub-group a copy of this keyList, so
 * the group-key filters that a leaf's rows add stay with that leaf.
 */
public class ResultGroup{
    public final String tableName;
    public final String resolvedName;
    public final int sortType;
    public final boolean descending;
    public final String secondarySort;
    /**
     * Value of this group's secondary-sort column, read from the row that created the group; the
     * parent orders siblings by it.
     */
    public String sortValue;
    /**
     * Field type used to compare sortValue: 1 is parsed as a float, 2 as a date, 0 compared as
     * text.
     */
    public int sortValueType;
    public final ArrayList<FormRenderer> rows;
    /**
     * Filters copied from the parent when created, plus one per group-key column of each row added
     * at a leaf below the root; sortedRows hands this list to GroupAggregator.
     */
    public final ArrayList<Filter> keyList;
    public final ArrayList<ResultGroup> subGroups;

    public ResultGroup(String tableName,String resolvedName,int sortType,boolean descending,String secondarySort,ArrayList<Filter> keyList){
        this.tableName=tableName;
        this.resolvedName=resolvedName;
        this.sortType=sortType;
        this.descending=descending;
        this.secondarySort=secondarySort;
        this.sortValue="";
        this.sortValueType=0;
        this.rows=new ArrayList<>();
        this.keyList=keyList;
        this.subGroups=new ArrayList<>();
    }

    /**
     * Swaps 0 and 1 and leaves every other value unchanged, e.g. 0→1, 1→0, 3→3, so mode 1 rows
     * sort ahead of mode 0 rows and both ahead of modes 2 and above.
     */
    private static int flipBinary(int x){
        if(x==1)return 0;
        return x==0?1:x;
    }

    /**
     * Linear search for the sub-group whose resolved name equals the given value; -1 when none
     * matches.
     */
    private int indexOfGroup(String resolvedName){
        for(int i=0;i<this.subGroups.size();i++)
            if(this.subGroups.get(i).resolvedName.equals(resolvedName))return i;
        return -1;
    }

    /**
     * Bubble sort repeated until a pass makes no swap; swaps happen only on a strict comparison,
     * so equal values keep creation order, and sort type 0 keeps creation order entirely.
     */
    private void sortSubGroups(){
        if(this.sortType==0||this.subGroups.size()<=1)return;
        boolean swapped=true;
        while(swapped){
            swapped=false;
            for(int j=0;j<this.subGroups.size()-1;j++){
                ResultGroup g1=this.subGroups.get(j);
                ResultGroup g2=this.subGroups.get(j+1);
                if(compareSortValues(g1.sortValue,g2.sortValue,g1.sortValueType,g2.sortValueType,this.descending)){
                    this.subGroups.set(j,g2);
                    this.subGroups.set(j+1,g1);
                    swapped=true;
                }
            }
        }
    }

    /**
     * Same bubble sort over the rows, with compareRows deciding each swap.
     */
    private void sortRows(){
        if(this.sortType==0||this.rows.size()<=1)return;
        boolean swapped=true;
        while(swapped) {
            swapped = false;
            for (int idx = 0; idx < this.rows.size() - 1; ++idx) {
                FormRenderer row1 = this.rows.get(idx);
                FormRenderer row2 = this.rows.get(idx + 1);
                if (compareRows(row1, row2, sortType, descending, secondarySort, false)) {
                    FormRenderer tmpRow = this.rows.get(idx);
                    this.rows.set(idx, this.rows.get(idx + 1));
                    this.rows.set(idx + 1, tmpRow);
                    swapped = true;
                }
            }
        }
    }


    /**
     * These three helpers return true when the pair must be swapped: with descending false that is
     * when the first value is smaller, so 3 then 7 becomes 7 then 3; compareStrings ignores letter
     * case.
     */
    private static boolean compareLongs(long longVal, long longVal2, boolean descending){
        if(descending)return longVal>longVal2;
        return longVal<longVal2;
    }

    private static boolean compareFloats(float f1, float f2, boolean descending){
        if(descending)return f1>f2;
        return f1<f2;
    }

    private static boolean compareStrings(String s1,String s2,boolean descending){
        int cmp=s1.compareToIgnoreCase(s2);
        if(descending)return cmp>0;
        return cmp<0;
    }

    /**
     * Returns true when row1 must move behind row2. Rows of different modeCode are ordered by
     * flipBinary alone. When both rows have a parent, types 1 and 5 compare sort position, 2 start
     * time, 3 process name, and 4 leaves the choice to the secondary column; skipComparison makes
     * them return false. Rows lacking a parent are ordered by order index or revision unless type
     * 4 has a secondary column.
     */
    public static boolean compareRows(FormRenderer row1,FormRenderer row2, int sortType, boolean descending, String secondarySort, boolean skipComparison) {
        if(row1.modeCode==row2.modeCode){
            boolean compState = false;
            if (row1.parent != null && row2.parent != null) {
                if (!skipComparison) {
                    switch (sortType) {
                        case 1:
                        case 5:
                            int pos1 = row1.parent.getSortPosition();
                            int pos2 = row2.parent.getSortPosition();
                            // Swaps when row1's position is larger, e.g. 5 then 2 becomes 2 then
                            // 5; descending reverses this.
                            compState = descending ? pos1 < pos2 : pos1 > pos2;
                            // Clearing the local secondarySort skips the secondary step, so with
                            // both parents present only type 4 reaches it.
                            secondarySort = "";
                            break;
                        case 2:
                            long time1 = row1.parent.startTime;
                            long time2 = row2.parent.startTime;
                            compState = descending ? time1 > time2 : time1 < time2;
                            secondarySort = "";
                            break;
                        case 3:
                            String name1 = row1.parent.getProcessName();
                            String name2 = row2.parent.getProcessName();
                            int cmp = name1.compareTo(name2);
                            compState = descending ? cmp > 0 : cmp < 0;
                            secondarySort = "";
                            break;
                        case 4:
                            // sort type 4 is decided by the secondary sort below
                            break;
                        default:
                            secondarySort = "";
                            break;
                    }
                } else {
                    secondarySort = "";
                }
            } else if (sortType != 4 || secondarySort.isEmpty()) {
                // Swaps when row1's order index, or revision when the view does not use one, is
                // larger, so smaller values come first.
                if (row1.currentView.useOrderIndex) {
                    compState = row1.currentView.orderIndex > row2.currentView.orderIndex;
                } else {
                    compState = row1.getRevision() > row2.getRevision();
                }
                secondarySort="";
            }

            if (!secondarySort.isEmpty()) {
                // The column type comes from row1's profile; a missing value counts as 0, empty
                // text or time 0, and any type other than 0, 1 or 2 leaves compState unchanged.
                int sortValueType = row1.viewDefinition.profile.fields.typeOf(secondarySort);
                ValueTable.ValueEntry value1 = row1.getDataItem(secondarySort);
                ValueTable.ValueEntry value2 = row2.getDataItem(secondarySort);
                if (sortValueType == 1) {
                    float f1 = (value1 != null) ? value1.asFloat() : 0.0f;
                    float f2 = (value2 != null) ? value2.asFloat() : 0.0f;
                    compState = compareFloats(f1, f2, descending);
                } else if (sortValueType == 0) {
                    String str1 = (value1 != null) ? value1.value : "";
                    String str2 = (value2 != null) ? value2.value : "";
                    compState = compareStrings(str1, str2, descending);
                } else if (sortValueType == 2) {
                    long time1 = value1 != null ? value1.asDateMillis() : 0L;
                    long time2 = value2 != null ? value2.asDateMillis() : 0L;
                    compState = compareLongs(time1, time2, descending);
                }
            }

            return compState;
        }
        else {
            int modeCode1 = row1.modeCode;
            int modeCode2 = row2.modeCode;
            return flipBinary(modeCode1) > flipBinary(modeCode2);
        }
    }

    /**
     * Both types must be 1, 2 or 0 alike; empty text becomes 0 and 0 is passed as the parse
     * fallback. Mismatched or other types return false, so those siblings are never swapped.
     */
    private boolean compareSortValues(String str1, String str2, int sortValueType, int sortValueType2, boolean descending){
        float f1;
        if (sortValueType == 1 && sortValueType2 == 1) {
            if (!str1.isEmpty()) {
                f1 = AppUtils.parseFloatOrDefault(str1, 0.0f, "TestSwapFloat_s1");
            } else {
                f1 = 0.0f;
            }
            float f2;
            if (!str2.isEmpty()) {
                f2 = AppUtils.parseFloatOrDefault(str2, 0.0f, "TestSwapFloat_s2");
            } else {
                f2 = 0.0f;
            }
            return compareFloats(f1, f2, descending);
        }
        if (sortValueType == 2 && sortValueType2 == 2) {
            long longVal;
            long longVal2;
            if (!str1.isEmpty()) {
                longVal = AppUtils.parseDateOrDefault(str1, 0, "TestSwapDate_s1");
            } else {
                longVal = 0L;
            }
            if (!str2.isEmpty()) {
                longVal2 = AppUtils.parseDateOrDefault(str2, 0, "TestSwapDate_s2");
            } else {
                longVal2 = 0L;
            }
            return compareLongs(longVal, longVal2, descending);
        }
        if (sortValueType == 0 && sortValueType2 == 0) {
            return compareStrings(str1, str2, descending);
        }
        return false;
    }

    /**
     * Each of sortTypes, descendings and secondarySorts needs an entry for every depth below
     * tableNames.size(); an empty tableNames puts every row straight into this node.
     */
    public void buildGroups(FormRenderer row1,int depth,ArrayList<String> tableNames,ArrayList<Integer> sortTypes,ArrayList<Boolean> descendings,ArrayList<String> secondarySorts){
        if(tableNames.size()==0||tableNames.size()==depth){
            this.rows.add(row1);
            // Only a group below the root has a group value to show; the root keeps the page's filters.
            if(depth>0)collectSortKeys(row1);
        } else {
            String tableName = tableNames.get(depth);
            // row holds the row's text in the grouping column and becomes the sub-group's
            // resolvedName.
            String row = row1.getString(tableName);
            int i = indexOfGroup(row);
            ResultGroup group;
            if(i==-1){
                String secondarySort = secondarySorts.get(depth);
                // Copying keyList gives each sub-group its own list, so filters added at one leaf
                // never reach its siblings or parent.
                group=new ResultGroup(tableName,row,sortTypes.get(depth),descendings.get(depth),secondarySort,new ArrayList<>(this.keyList));
                // Set only by the row that creates the group; later rows joining it leave
                // sortValue unchanged.
                group.sortValue=row1.getString(secondarySort);
                // Without a secondary column the type is set to 0 instead of looked up, so the
                // parent compares sortValue as text.
                group.sortValueType=secondarySort.isEmpty()?0:row1.viewDefinition.profile.fields.typeOf(secondarySort);
                this.subGroups.add(group);
            } else {
                group=this.subGroups.get(i);
            }
            group.buildGroups(row1,depth+1,tableNames,sortTypes,descendings,secondarySorts);
        }
    }

    /**
     * Appends one filter per group-key column of the row to the keyList of its leaf. Repeated values
     * are not merged.
     */
    public void collectSortKeys(FormRenderer row1){
        // Only group-key columns add a filter, carrying the view id, the column's owner and
        // inversion flag, and the row's text in that column as search text.
        for(ColumnDef columnDef: row1.currentView.columns){
            if(columnDef.isGroupKey()){
                Filter filter=new Filter();
                filter.id=row1.currentView.id;
                filter.ownerId=columnDef.ownerId;
                filter.invert=columnDef.isInverted();
                filter.enabled=true;
                filter.searchText=row1.getString(columnDef.name);
                filter.type=1009;
                filter.columnName=columnDef.columnName;
                filter.title=columnDef.name;
                this.keyList.add(filter);
            }
        }
    }


    public ArrayList<FormRenderer> sortedRows(){
        ArrayList<FormRenderer> list=new ArrayList<>();
        // A leaf sorts and returns its own rows list, not a copy; an inner node sorts its
        // sub-groups first and concatenates their sorted rows depth-first.
        if(this.rows.size()>0){
            sortRows();
            list=this.rows;
        } else {
            sortSubGroups();
            for(int i=0;i<this.subGroups.size();i++){
                list.addAll(this.subGroups.get(i).sortedRows());
            }
        }

        // Every node, root included, runs a GroupAggregator over the flattened list with its own
        // keyList and tableName before returning it to the parent.
        GroupAggregator aggregator =new GroupAggregator(this.keyList);
        for(int i=0;i<list.size();i++){
            aggregator.collect(list.get(i),this.tableName);
        }
        aggregator.groupRows(list,this.tableName);
        return list;
    }
}
