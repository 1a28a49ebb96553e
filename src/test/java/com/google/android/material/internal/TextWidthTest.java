/*
 * Checks that the text width helper sizes its paint from a text appearance and keeps a measured
 * width cached until it is marked dirty.
 */
package com.google.android.material.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import org.robolectric.RuntimeEnvironment;
import com.google.android.material.resources.TextAppearance;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextWidthTest {

    @Test
    public void measuresWithTheAppearanceAndKeepsTheWidthUntilDirty() {
        Context context = RuntimeEnvironment.getApplication();
        int[] changes = {0};
        // The delegate counts onTextChanged calls and reports an empty state and no state change.
        TextWidthHelper helper = new TextWidthHelper(new TextWidthHelper.Delegate() {
            @Override
            public void onTextChanged() {
                changes[0]++;
            }

            @Override
            public int[] getState() {
                return new int[0];
            }

            @Override
            public boolean onStateChange(int[] state) {
                return false;
            }
        });
        TextAppearance appearance = new TextAppearance(context, android.R.style.TextAppearance_Large);
        helper.setTextAppearance(appearance, context);
        assertSame(appearance, helper.getTextAppearance());
        assertEquals(appearance.textSize, helper.getTextPaint().getTextSize(), 0f);
        float width = helper.getTextWidth("wide text");
        assertEquals(helper.getTextPaint().measureText("wide text"), width, 0f);
        // The cached width of "wide text" is returned for "x" too, until setTextWidthDirty forces
        // a new measurement.
        assertEquals(width, helper.getTextWidth("x"), 0f);
        helper.setTextWidthDirty(true);
        assertEquals(helper.getTextPaint().measureText("x"), helper.getTextWidth("x"), 0f);
        // onTextChanged must have been called exactly once over the whole sequence.
        assertEquals(1, changes[0]);
    }
}
