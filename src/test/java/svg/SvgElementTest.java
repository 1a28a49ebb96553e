package svg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SvgElementTest {

    @Test
    public void viewBoxAndSettingsAreSetOnlyWhenGiven() {
        SvgElement element = new SvgElement();
        assertFalse(element.hasPath() || element.hasClipPath() || element.hasId() || element.hasTitle() || element.hasStroke());
        assertSame(element, element.setViewBox(1, 2, 30, 40));
        assertEquals(30f, element.viewBox.width, 0f);
        assertEquals(2f, element.viewBox.minY, 0f);
        element.path = new FileTransfer.Path2();
        assertFalse(element.hasPath());
        element.path.segments.add(new Object[] {'M', 0f, 0f});
        assertTrue(element.hasPath());
    }
}
