/*
 * Holds one named series parsed from text pieces. labels keeps every non-empty piece, and values
 * keeps its number: minutes for TYPE_TIME and a float for type 1. Other types get labels but no
 * values, so the two lists can differ in size. maxValue and minValue both start from 0 and valueAt
 * returns 0 past the end.
 */
package app.render;

import java.util.ArrayList;

import app.process.AppController;
import app.process.AppUtils;

public class FloatSeries {

    public static final int TYPE_TIME = 2;

    public int type;
    public String name;
    public ArrayList<Float> values = new ArrayList<>();
    public ArrayList<String> labels = new ArrayList<>();

    public FloatSeries(int type, String name) {
        this.type = type;
        this.name = name;
    }
    
    public void parseValues(String[] values) {
        this.labels.clear();
        this.values.clear();
        for (int i = 0; i < values.length; i = i + 1) {
            String text = values[i];
            // Empty pieces, such as the gap in "1;;2", add neither a label nor a value.
            if (text.isEmpty()) continue;
            this.labels.add(text);
            if (this.type == TYPE_TIME) {
                float value = AppUtils.toFloat(AppUtils.timeToMinutes(text));
                this.values.add(value);
            } else if (this.type == 1) { 
                try {
                    float value = AppUtils.parseFloatOrDefault(text, 0.0f, "GraphDataArray");
                    this.values.add(value);
                } catch (Exception ex) {
                    AppController.log(text.concat(" is not float"));
                }
            }
        }
    }

    /**
     * Starts at 0, so an empty or all-negative series reports 0.
     */
    public float maxValue() {
        float result = 0;
        for (int i = 0; i < this.values.size(); i = i + 1) {
            if ((result < this.values.get(i))) result = this.values.get(i);
        }
        return result;
    }

    /**
     * Starts at 0 like maxValue, so an empty series, or one with no negative values, reports 0.
     */
    public float minValue() {
        float result = 0;
        for (int i = 0; i < this.values.size(); i = i + 1) {
            if ((result > this.values.get(i))) result = this.values.get(i);
        }
        return result;
    }

    /**
     * An index at or past the end returns 0 instead of throwing.
     */
    public float valueAt(int index) {
        if (this.values.size() > index) {
            return this.values.get(index);
        } else {
            return 0.0f;
        }
    }

}
