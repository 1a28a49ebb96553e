/*
 * Keeps the ordered steps of a process, each with an integer id, a TagData info and an ItemList of
 * data. Lookups match stepId exactly and the first match wins. load and serialize map the list to
 * and from TumlGson text, one value per step, and serialize without sync leaves out each step's
 * data.
 */
package app.process2;

import app.actions.TagData;
import datapacket.TumlGson;
import java.util.ArrayList;

public class StepList {

    public final ArrayList<Step> steps;

    public StepList() {
        this.steps = new ArrayList<Step>();
    }

    /**
     * An empty source leaves this list unchanged; otherwise the same Step objects are added, so
     * both lists share them.
     */
    public void mergeFrom(StepList list) {
        if (list.steps.size() > 0) {
            this.clear();
            for (int i = 0; i < list.steps.size(); i++) {
                steps.add(list.steps.get(i));
            }
        }
    }

    public void clear() {
        this.steps.clear();
    }

    public Step findStep(int stepId) {
        int index = indexOf(stepId);
        if (index != -1) {
            return steps.get(index);
        }
        return null;
    }

    /**
     * Appends a new empty step when the id is missing, so later finds return this same object.
     */
    public Step getOrCreateStep(int stepId) {
        Step step = findStep(stepId);
        if (step == null) {
            step = new Step(stepId);
            steps.add(step);
        }
        return step;
    }

    /**
     * Returns the first index with this id, or -1.
     */
    public int indexOf(int stepId) {
        for (int x = 0; x < steps.size(); x++) {
            if (steps.get(x).stepId == stepId) {
                return x;
            }
        }
        return -1;
    }

    public void load(String data) {
        // Clears before the empty check, unlike AssignmentList.load, so empty text leaves no
        // steps.
        steps.clear();
        if (!data.isEmpty()) {
            TumlGson items = new TumlGson();
            items.parse(data);
            for (int i = 0; i < items.values.size(); i++) {
                Step item = new Step(items.values.get(i));
                steps.add(item);
            }
        }
    }

    public String serialize(boolean sync) {
        TumlGson items = new TumlGson();
        for (int i = 0; i < steps.size(); i++) {
            items.addValue(steps.get(i).serialize(sync));
        }
        return items.serialize();
    }

    public int countEntries(int stepId) {
        int count = 0;
        for (int x = 0; x < steps.size(); x++) {
            // Example: steps holding 2 and 3 data items give 5 for -1, or the count of the
            // matching step for a real id.
            if (stepId == -1 || steps.get(x).stepId == stepId) {
                count += steps.get(x).data.items.size();
            }
        }
        return count;
    }

    public static class Step {

        public int stepId;  // идентификатор шага
        public TagData info;
        public ItemList data; // данные шага

        public Step(int stepId) {
            this.stepId = stepId;
            info = new TagData();
            data = new ItemList();
        }

        public Step(String data) {
            stepId = 0;
            info = new TagData();
            this.data = new ItemList();
            // Fields are set before load runs, so load can fill info and data in place.
            load(data);
        }

        public void load(String data) {
            TumlGson items = new TumlGson();
            items.parse(data);
            this.stepId = items.getInt("6H");
            this.info.parseFrom(items.take("11"));
            this.data.load(items.take("F4"));
        }

        public String serialize(boolean sync) {
            TumlGson items = new TumlGson();
            items.addInt("6H", this.stepId);
            items.addEntry("11", this.info.serialize());
            // Without sync the data is omitted, so loading that text back gives a step with an
            // empty ItemList.
            if (sync) {
                items.addEntry("F4", this.data.serialize());
            }
            return items.serialize();
        }
    }
}
