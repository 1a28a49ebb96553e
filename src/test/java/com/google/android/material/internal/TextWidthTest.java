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
        helper.h(appearance, context);
        assertSame(appearance, helper.d());
        assertEquals(appearance.textSize, helper.e().getTextSize(), 0f);
        float width = helper.f("wide text");
        assertEquals(helper.e().measureText("wide text"), width, 0f);
        assertEquals(width, helper.f("x"), 0f);
        helper.i(true);
        assertEquals(helper.e().measureText("x"), helper.f("x"), 0f);
        assertEquals(1, changes[0]);
    }
}
