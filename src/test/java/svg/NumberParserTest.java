/*
 * Checks NumberParser.parseFloat over a start and end index, with numbers written as in SVG path
 * data, and NaN for malformed input.
 */
package svg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NumberParserTest {

    private final NumberParser parser = new NumberParser();

    @Test
    public void readsNumbersAsPathDataWritesThem() {
        assertEquals(12.5f, parser.parseFloat("M12.5,3", 1, 7), 0f);
        // Reading began at index 1, after the M, and stopped at the comma, index 5.
        assertEquals(5, parser.getPosition());
        assertEquals(-0.25f, parser.parseFloat("-.25", 0, 4), 0f);
        assertEquals(1200f, parser.parseFloat("+1.2e3", 0, 6), 0f);
        assertEquals(0.0015f, parser.parseFloat("15E-4", 0, 5), 1e-9f);
    }

    @Test
    public void rejectsMalformedInput() {
        // A lone sign, a leading letter and an empty range hold no digits.
        assertTrue(Float.isNaN(parser.parseFloat("-", 0, 1)));
        assertTrue(Float.isNaN(parser.parseFloat("x1", 0, 2)));
        assertTrue(Float.isNaN(parser.parseFloat("", 0, 0)));
    }
}
