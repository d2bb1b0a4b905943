/*
 * Covers the info overlay and its store links, the analytics events the clock sends, and the
 * translation backend. UI areas and fonts are read by reflection, events come from the EasyTracker
 * log tag, and each string id is compared with the Android resource of the same name under the
 * default and Chinese locales.
 */
package com.talvitro.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Rectangle;
import com.talvitro.utils.AppStrings;
import com.talvitro.utils.Platform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class InfoAnalyticsTranslationTest extends AppDriver {

	/**
	 * Screen point of the info button in the 480*800 layout.
	 */
	static final int[] INFO_BUTTON = {451, 771};

	/**
	 * Taps the centre of a named Rectangle field of the UI, so the test follows wherever the
	 * layout places that area.
	 */
	void tapArea(String name) throws Exception {
		Rectangle area = ReflectionHelpers.getField(TimerApplication.ui, name);
		tap((int) (area.x + area.width / 2), (int) (area.y + area.height / 2));
	}

	@Test
	public void infoOverlayOpensTheStorePagesAndClosesOnAnotherTap() throws Exception {
		launch();
		tap(INFO_BUTTON);
		// Thirty frames let the overlay fade in, and an opacity above 0.9 means it is shown.
		frames(30);
		assertTrue((Float) ReflectionHelpers.getField(TimerApplication.ui, "overlayOpacity") > 0.9f);

		tapArea("marketArea");
		Intent rate = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		// The rate link is built from the package name.
		assertEquals("market://details?id=com.talvitro.timer", rate.getDataString());
		tapArea("crossPromoArea");
		Intent promo = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, promo.getAction());
		assertTrue(promo.getDataString(), promo.getDataString().startsWith("market://"));

		// Once the overlay is closed, its areas no longer react, so no activity starts.
		tap(OUTSIDE);
		tapArea("marketArea");
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void clockEventsAndActivityStartAndStopReachTheTracker() throws Exception {
		launch();
		tap(CENTRE_X, CENTRE_Y);
		tap(CENTRE_X, CENTRE_Y);
		tap(OUTSIDE);
		countdownTab();
		tap(CENTRE_X, CENTRE_Y);
		pauseApp();

		// Only the presence of each event is checked, not their order. The countdown start carries
		// its five-minute setting as 300, while the timer events carry null.
		String events = ShadowLog.getLogsForTag("EasyTracker").toString();
		String[] expected = {"activityStart MainActivity", "sendEvent user_action timer start null",
				"sendEvent user_action timer pause null", "sendEvent user_action timer reset null",
				"sendEvent user_action countdown start 300", "activityStop MainActivity"};
		for (String event : expected) {
			assertTrue(events, events.contains(event));
		}
	}

	void assertEveryStringServed() {
		for (AppStrings.LogicalId id : AppStrings.LogicalId.values()) {
			// An id without a string resource of the same name gets no identifier here, so the
			// lookup fails and the test with it.
			int resource = activity.getResources().getIdentifier(id.name(), "string", activity.getPackageName());
			assertEquals(id.name(), activity.getString(resource), Platform.tr.getString(id));
		}
	}

	BitmapFont uiFont() {
		return ReflectionHelpers.getField(TimerApplication.ui, "uiFont");
	}

	@Test
	public void everyStringIsServedFromTheResources() throws Exception {
		launch();
		assertEveryStringServed();
		// The default locale loads data/ui.fnt.
		assertEquals("data/ui.fnt", uiFont().getData().getFontFile().path());
	}

	@Test
	@Config(qualifiers = "zh")
	public void chineseLocaleServesItsStringsAndLoadsTheChineseFont() throws Exception {
		launch();
		assertEveryStringServed();
		// The zh resources give the speech locale zh-ZH and the font data/zh.fnt.
		assertEquals("zh-ZH", Platform.tr.getString(AppStrings.LogicalId.speech_locale));
		assertEquals("data/zh.fnt", uiFont().getData().getFontFile().path());
	}
}
