/*
 * Spinner that fills its entries from a form element's combo and reports selections to a single
 * listener. populate reads the element's current value and lets the combo fill the label and
 * option lists. It then shows them with the first entry hidden in the drop-down, selects position
 * 0 and opens the list. Both setSelection overloads go through notifySelection, which records the
 * position and forwards it to the listener, except on the first call after reset.
 * getSelectedOption maps the recorded position back to an option.
 */
package com.dalreza.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

import app.config.ValueTable;
import app.desk.DeskSession;
import app.render.DiagramLayout;
import app.render.FormRenderer;

import java.util.ArrayList;

public class MySpinner extends AppCompatSpinner {

    private AdapterView.OnItemSelectedListener onItemSelectedListener;
    /**
     * items and options are filled together by the combo and read at the same index; items
     * supplies the adapter's labels.
     */
    private final ArrayList<String> items = new ArrayList<>();
    private final ArrayList<ValueTable> options = new ArrayList<>();
    /**
     * False after reset, so the next selection is recorded but not reported.
     */
    private boolean selectionEnabled;
    private int selectedPosition;
    /**
     * The element's current value as read by populate; an entry whose label equals it counts as no
     * choice in getSelectedOption.
     */
    private String selectedValue;

    public MySpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        reset();
        selectedValue = "";
    }

    private void notifySelection(int position) {
        this.selectedPosition = position;
        boolean report = selectionEnabled;
        // Enabled after the first call, so only that one call is swallowed. It is set before the
        // listener runs, so a reset made by the listener (the committed choice) holds.
        selectionEnabled = true;
        if (this.onItemSelectedListener != null && report) {
            // The listener gets a null parent and view and an id of 0, so only the position
            // carries information.
            this.onItemSelectedListener.onItemSelected(null, null, position, 0);
        }
    }

    public void reset() {
        selectionEnabled = false;
        selectedPosition = 0;
    }

    public ValueTable getSelectedOption() {
        // With items [cur, a, b] and selectedValue "cur", position 0 yields null and position 2
        // yields options.get(2); a negative position yields null.
        if (options.size() > selectedPosition &&
                selectedPosition >= 0 &&
                !selectedValue.equals(items.get(selectedPosition))) {
            return options.get(selectedPosition);
        } else {
            return null;
        }
    }

    public void populate(FormRenderer diagram, DiagramLayout.DiagramElement element, Activity act, DeskSession dsSession) {
        selectedValue = diagram.getString(element.model.name);
        element.model.combo.populateOptions(diagram, element, dsSession, selectedValue, items, options);
        String[] anArray = new String[items.size()];
        items.toArray(anArray);
        ArrayAdapter<String> adp = new ArrayAdapter<String>(act, android.R.layout.simple_spinner_item, anArray) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                // The first entry is hidden in the drop-down list
                if (position == 0) {
                    final TextView tv = new TextView(getContext());
                    tv.setHeight(0);
                    tv.setVisibility(View.GONE);
                    return tv;
                }
                // convertView is passed as null so the hidden placeholder built for position 0 is
                // never reused for a visible row.
                View v = super.getDropDownView(position, null, parent);
                parent.setVerticalScrollBarEnabled(false);
                return v;
            }
        };
        adp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        setAdapter(adp);
        // Goes through notifySelection: right after reset this is the swallowed call, otherwise
        // position 0 is reported. performClick then opens the drop-down.
        setSelection(0);
        performClick();
    }

    public void setOnSelectedItem(AdapterView.OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    @Override
    public void setSelection(int position) {
        // The position is recorded and reported before the superclass moves the widget's
        // selection.
        notifySelection(position);
        super.setSelection(position);
    }

    @Override
    public void setSelection(int position, boolean animate) {
        notifySelection(position);
        super.setSelection(position, animate);
    }

}
