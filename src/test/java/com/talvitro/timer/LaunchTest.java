/*
 * Checks that a plain launch logs creation and resizing at 480*800, shows a stopped stopwatch and
 * writes the default settings file.
 */
package com.talvitro.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppDriver {

	@Test
	public void launchCreatesSizesAndDrawsTheAppAndWritesDefaultSettings() throws Exception {
		launch();

		String log = ShadowLog.getLogsForTag("AA_timer").toString();
		assertTrue(log, log.contains("App Create 480*800"));
		assertTrue(log, log.contains("App Resize 480*800"));
		assertEquals("00:00", display());
		// Fresh settings hold five countdown minutes, the Timer tab and the default alarm URI, in
		// exactly this serialized form.
		assertEquals("{setMinutes:5,tab:Timer,alarmUri:\"content://settings/system/alarm_alert\"}", settingsFile());
	}
}
