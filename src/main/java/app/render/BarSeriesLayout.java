/*
 * Groups process records into named bar groups and turns their times into pixel positions.
 * addRecord reads a group name from each process, finds or creates the matching BarGroup, and
 * hands the record to BarGroup.addBar. addBar merges records that have identical start and end
 * times into one Bar and appends that record's labels and processInfo to it. Once every record is
 * added, layoutBars finds the earliest time across all groups, maps each bar onto pixels from it,
 * and stacks the groups into consecutive vertical ranges. settings drives every step and is only
 * read here.
 */
package app.render;

import java.util.ArrayList;
import java.util.Date;

import app.actions.TagData;
import app.process.AppUtils;
import app.process2.ProcessInstance;
import app.settings.DeviceSettings;

public class BarSeriesLayout {

    public final DeviceSettings settings;
    /**
     * Kept in insertion order, which is also the order in which layoutBars stacks the groups
     * vertically.
     */
    public ArrayList<BarGroup> groups;

    public static class BarGroup {

        public String name;
        public ArrayList<Bar> bars;
        /**
         * Both offsets stay 0 until layoutBars sets them.
         */
        public int startOffset;
        public int endOffset;

        public BarGroup() {
            this.name = "";
            this.bars = new ArrayList<Bar>();
            this.startOffset = 0;
            this.endOffset = 0;
        }

        /**
         * Reads the tag as text and parses it with AppUtils.parseDate. An empty value, or one that
         * parses to null, falls back to the current time, so a missing time still yields an
         * epoch-millisecond value ("now") instead of failing.
         */
        private long parseTime(ProcessInstance process, String tagName) {
            Date date = null;
            String text = process.properties.getStringValue(tagName, "");
            if (!text.isEmpty()) {
                date = AppUtils.parseDate(text, "", true, "GetTime");
            }
            if (date == null) date = new Date();
            return date.getTime();
        }

        /**
         * A linear search that needs both times to match exactly. For example, two records with
         * start 1000 and end 5000 land on the same bar, while start 1000 with end 6000 starts a
         * new one. Returns -1 when nothing matches.
         */
        private int indexOfBar(long startTime, long endTime) {
            for (int i = 0; i < this.bars.size(); i = i + 1) {
                if (this.bars.get(i).startTime == startTime && this.bars.get(i).endTime == endTime) {
                    return i;
                }
            }
            return -1;
        }

        public void addBar(ProcessInstance process, DeviceSettings settings) {
            long startTime = 0;
            long endTime = 0;

            // In single-time mode the start and end are equal, and layoutBars then gives the bar a
            // pixel end of its own rather than one derived from time.
            if (settings.useSingleTime) {
                startTime = parseTime(process, settings.singleTimeKey);
                endTime = startTime;
            } else {
                startTime = parseTime(process, settings.startTimeKey);
                endTime = parseTime(process, settings.endTimeKey);
            }
            // When records merge into one bar, style is read only from the record that created it.
            // Later records only add labels and elements.
            int index = indexOfBar(startTime, endTime);
            if (index == -1) {
                Bar bar = new Bar();
                bar.startTime = startTime;
                bar.endTime = endTime;
                bar.style = process.properties.getIntValue(settings.styleKey);
                this.bars.add(bar);
                index = this.bars.size() - 1;
            }
            String txt1;
            // Each non-empty label key adds one label per record. A bar merged from 3 records with
            // both keys set therefore holds 6 labels, in record order.
            if (!settings.labelKey1.isEmpty()) {
                txt1 = process.properties.getStringValue(settings.labelKey1, "");
                this.bars.get(index).labels.add(txt1);
            }
            if (!settings.labelKey2.isEmpty()) {
                txt1 = process.properties.getStringValue(settings.labelKey2, "");
                this.bars.get(index).labels.add(txt1);
            }
            // Adds one element per record, so the size of elements equals the number of records
            // merged into the bar.
            this.bars.get(index).elements.add(process.processInfo);
        }
    }

    public static class Bar {

        public ArrayList<TagData> elements;
        public ArrayList<String> labels;
        public int style;
        public long startTime;
        public long endTime;
        public int pixelStart;
        public int pixelEnd;

        public Bar() {
            this.elements = new ArrayList<TagData>();
            this.labels = new ArrayList<String>();
            this.startTime = 0;
            this.endTime = 0;
            this.style = 0;
            this.pixelStart = 0;
            this.pixelEnd = 0;
        }
    }

    public BarSeriesLayout(DeviceSettings settings) {
        this.settings = settings;
        this.groups = new ArrayList<BarGroup>();
    }

    private int indexOfGroup(String groupName) {
        for (int i = 0; i < this.groups.size(); i = i + 1) {
            if (this.groups.get(i).name.equals(groupName)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A process without a value under groupKey gets the empty name, so all such records share one
     * group named "". Group names must match exactly.
     */
    public void addRecord(ProcessInstance process) {
        String groupName = process.properties.getStringValue(this.settings.groupKey, "");
        int index = indexOfGroup(groupName);
        if (index == -1) {
            BarGroup group = new BarGroup();
            group.name = groupName;
            this.groups.add(group);
            index = this.groups.size() - 1;
        }
        this.groups.get(index).addBar(process, this.settings);
    }

    // Maps the bar times onto pixel positions and stacks the groups vertically.
    public void layoutBars() {
        // found marks the first bar seen. With no bars at all, minTime stays 0 and the second loop
        // only sets group offsets.
        boolean found = false;
        long minTime = 0;
        long maxTime = 0;
        for (BarGroup group : this.groups) {
            for (Bar bar : group.bars) {
                if (!found) {
                    minTime = bar.startTime;
                    maxTime = minTime;
                    found = true;
                }
                // Each start and end is tested against both bounds, so a bar whose end comes
                // before its start still widens the range correctly.
                if (bar.startTime > maxTime) maxTime = bar.startTime;
                if (bar.endTime > maxTime) maxTime = bar.endTime;

                if (bar.startTime < minTime) minTime = bar.startTime;
                if (bar.endTime < minTime) minTime = bar.endTime;
            }
        }
        // Pixels per millisecond spread width over the configured duration, not over the
        // measured min..max range. For example, 600 px over 60000 ms gives 0.01, so a bar starting
        // 30000 ms after minTime lands at 300 + left. This is float division, so a zero
        // duration does not throw.
        float scale = AppUtils.toFloat(this.settings.width) / AppUtils.longToFloat(this.settings.getDurationMillis());
        int pos = 0;
        for (BarGroup group : this.groups) {
            for (Bar bar : group.bars) {
                // pixelStart is (startTime - minTime) * scale + left, rounded. For example, scale
                // 0.01, left 20 and a start 30000 ms after minTime give 320.
                bar.pixelStart = AppUtils.roundToInt(AppUtils.longToFloat(bar.startTime - minTime) * scale + AppUtils.toFloat(settings.left));
                if (bar.startTime != bar.endTime) {
                    bar.pixelEnd = AppUtils.roundToInt(AppUtils.longToFloat(bar.endTime - minTime) * scale + AppUtils.toFloat(settings.left));
                } else {
                    // A bar whose start equals its end gets pixelEnd = pixelStart + width + left.
                    // For example, pixelStart 320, width 600 and left 20 give 940.
                    bar.pixelEnd = bar.pixelStart + this.settings.width + this.settings.left;
                }
            }
            // Groups stack in insertion order. Each starts where the previous one ended and takes
            // height units.
            group.startOffset = pos;
            group.endOffset = pos + this.settings.height;
            pos = group.endOffset + 0;
        }
    }

}
