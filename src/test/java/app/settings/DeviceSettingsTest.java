/*
 * Checks that DeviceSettings.getDurationMillis gives half an hour, an hour, a day, a week and 31
 * days for periodType 0 to 4.
 */
package app.settings;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DeviceSettingsTest {
    @Test
    public void chartPeriodsAreHalfHourHourDayWeekAndMonth() {
        DeviceSettings s = new DeviceSettings();
        long minute = 60000L;
        // The month period always counts as 31 days.
        long[] expected = {30 * minute, 60 * minute, 24 * 60 * minute, 7 * 24 * 60 * minute, 31 * 24 * 60 * minute};
        for (int type = 0; type < expected.length; type++) {
            s.periodType = type;
            assertEquals("period type " + type, expected[type], s.getDurationMillis());
        }
    }
}
