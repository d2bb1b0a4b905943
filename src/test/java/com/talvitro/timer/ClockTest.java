/*
 * Drives the clock through its screen, keys and lifecycle: the stopwatch, tab switching, ring taps
 * and drags that set the countdown, alarm scheduling, the saved session and the mapping from touch
 * angle to tick. Each test launches MainActivity through AppDriver, acts with taps, drags or keys,
 * advances time on the main looper, and then reads the display, the engine state, the settings
 * file or the scheduled alarm.
 */
package com.talvitro.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.badlogic.gdx.math.Circle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowPendingIntent;

@RunWith(RobolectricTestRunner.class)
public class ClockTest extends AppDriver {

	/**
	 * Distances from the centre, passed to at(), that put a tap on the seconds, minutes or hours
	 * ring of the 480*800 layout.
	 */
	static final int SECONDS_RING = 165, MINUTES_RING = 212, HOURS_RING = 280;

	@Test
	public void stopwatchStartsCountsPausesAndResetsWithAClickEach() throws Exception {
		launch();
		tap(CENTRE_X, CENTRE_Y);
		assertEquals(ClockEngine.State.Running, engine().state);
		pass(61);
		assertEquals("01:01:00", display());

		// Five more seconds pass while paused, but the display keeps 01:01:00, so paused time is
		// not counted.
		tap(CENTRE_X, CENTRE_Y);
		pass(5);
		assertEquals(ClockEngine.State.Paused, engine().state);
		assertEquals("01:01:00", display());

		tap(OUTSIDE);
		assertEquals(ClockEngine.State.Stopped, engine().state);
		assertEquals("00:00", display());
		// Start, pause and reset each play one libGDX sound, which gives three.
		assertEquals(3, clicks());
	}

	@Test
	public void tabBarHalvesSwitchTheModeAndTheSetting() throws Exception {
		launch();
		countdownTab();
		assertEquals(ClockEngine.Mode.Countdown, engine().getMode());
		// The countdown opens at five minutes, the setMinutes:5 found in fresh settings.
		assertEquals("0:05:00", display());
		assertEquals(UI.TabState.Countdown, TimerApplication.settings.values.tab);

		// The left half of the tab bar switches back, and the pause writes the tab as tab:Timer.
		tap(120, 36);
		assertEquals(ClockEngine.Mode.Timer, engine().getMode());
		assertEquals("00:00", display());
		pauseApp();
		assertTrue(settingsFile(), settingsFile().contains("tab:Timer"));
	}

	@Test
	public void ringTapsSetTheCountdownAndTheSettingsKeepIt() throws Exception {
		launch();
		countdownTab();
		// A tick on each ring sets that field directly: tick 10 on seconds, 20 on minutes and 5 on
		// hours gives 5:20:10.
		tap(at(10, SECONDS_RING));
		tap(at(20, MINUTES_RING));
		tap(at(5, HOURS_RING));
		assertEquals("5:20:10", display());

		pauseApp();
		String saved = settingsFile();
		assertTrue(saved, saved.contains("setHours:5") && saved.contains("setMinutes:20") && saved.contains("setSeconds:10"));
	}

	@Test
	public void countdownSchedulesItsAlarmPausesResetsAndStopsAtZero() throws Exception {
		launch();
		countdownTab();
		tap(CENTRE_X, CENTRE_Y);
		ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
		// Five minutes is 300000 ms past now on the elapsed-realtime clock, the same time base as
		// AndroidUtils.timestamp divided by one million.
		assertEquals(SystemClock.elapsedRealtime() + 300000, alarm.triggerAtTime);
		ShadowPendingIntent operation = shadowOf(alarm.operation);
		assertTrue(operation.isBroadcast() && operation.isImmutable());
		assertEquals(CountdownAlarmReceiver.class.getName(), operation.getSavedIntent().getComponent().getClassName());

		pass(60);
		assertEquals("04:00", display());
		// A running countdown shows 04:00, and a paused one shows 0:04:00. Pausing also cancels
		// the scheduled alarm.
		tap(CENTRE_X, CENTRE_Y);
		assertEquals("0:04:00", display());
		assertNull(alarms().peekNextScheduledAlarm());

		// Reset returns the display to the set five minutes, not to zero.
		tap(OUTSIDE);
		assertEquals(ClockEngine.State.Stopped, engine().state);
		assertEquals("0:05:00", display());

		tap(CENTRE_X, CENTRE_Y);
		// Running down to zero leaves the engine Paused at 0:00:00 with no alarm left scheduled.
		pass(300);
		assertEquals("0:00:00", display());
		assertEquals(ClockEngine.State.Paused, engine().state);
		assertNull(alarms().peekNextScheduledAlarm());

		int clicks = clicks();
		// At zero a start tap neither starts the clock nor plays a click, and it schedules
		// nothing.
		tap(CENTRE_X, CENTRE_Y);
		assertEquals(ClockEngine.State.Paused, engine().state);
		assertEquals(clicks, clicks());
		assertNull(alarms().peekNextScheduledAlarm());
	}

	/** Presses and releases a key; what it does happens on the next frame. */
	boolean key(int keyCode) {
		// The down result is taken first, so both events are always dispatched; the method returns
		// true only if both were consumed.
		boolean down = activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		return activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode)) && down;
	}

	@Test
	public void volumeKeysToggleAndResetAndKeyboardResetsAndQuits() throws Exception {
		// The activity is built without launch, so the key arrives before the GL thread has drawn
		// any frame.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		// Pressed before the first frame, the key acts once the app is created.
		assertTrue(key(KeyEvent.KEYCODE_VOLUME_UP));
		glThread = new GLThread(activity, 480, 800);
		glThread.start();
		frames(2);
		// Volume up toggles between running and paused, and volume down resets.
		assertEquals(ClockEngine.State.Running, engine().state);
		assertTrue(key(KeyEvent.KEYCODE_VOLUME_UP));
		frames(2);
		assertEquals(ClockEngine.State.Paused, engine().state);
		assertTrue(key(KeyEvent.KEYCODE_VOLUME_DOWN));
		frames(2);
		assertEquals(ClockEngine.State.Stopped, engine().state);

		// Volume up and R arrive within the same frames; the clock ends Stopped, so R resets.
		key(KeyEvent.KEYCODE_VOLUME_UP);
		key(KeyEvent.KEYCODE_R);
		frames(2);
		assertEquals(ClockEngine.State.Stopped, engine().state);

		// Q quits. idle runs the finish that was posted to the UI thread.
		key(KeyEvent.KEYCODE_Q);
		frames(2);
		idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void leavingSavesTheSessionAndComingBackRestoresIt() throws Exception {
		launch();
		tap(CENTRE_X, CENTRE_Y);
		pass(10);
		pauseApp();
		// The pause writes the running session to the file.
		assertTrue(settingsFile(), settingsFile().contains("sessionState:Running"));
		// For a running session, the thirty seconds spent away are counted, so ten plus thirty
		// makes the display start with 40:.
		pass(30);
		resumeApp();
		assertEquals(ClockEngine.State.Running, engine().state);
		// The activity's own lifecycle moves the clock by some milliseconds.
		assertTrue(display(), display().startsWith("40:"));

		// A paused session does not count the time away.
		tap(CENTRE_X, CENTRE_Y);
		String shown = display();
		pauseApp();
		pass(30);
		resumeApp();
		assertEquals(ClockEngine.State.Paused, engine().state);
		assertEquals(shown, display());
	}

	@Test
	public void touchAngleGivesTheTickInEachQuadrantAndNoneOnTheAxes() throws Exception {
		launch();
		// One tick in each quadrant, 200 px from the centre, must map back to the same tick.
		for (int tick : new int[] {7, 22, 37, 52}) {
			int[] point = at(tick, 200);
			assertEquals(tick, TimerApplication.clock.touchPointToTick(new Circle(point[0], point[1], 1)));
		}
		// Just left of the top rounds to 60, which is tick 0.
		assertEquals(0, TimerApplication.clock.touchPointToTick(new Circle(CENTRE_X - 1, 100, 1)));
		// Points exactly on the vertical axis above the centre or on the horizontal axis to its
		// right return -1.
		assertEquals(-1, TimerApplication.clock.touchPointToTick(new Circle(CENTRE_X, 100, 1)));
		assertEquals(-1, TimerApplication.clock.touchPointToTick(new Circle(400, CENTRE_Y, 1)));
	}

	@Test
	public void dragsStopAtTheTopInsteadOfWrappingAndHoursStayUnderTen() throws Exception {
		launch();
		countdownTab();
		// Dragging the seconds hand through the top from tick 50 to tick 5 stops at 59 instead of
		// wrapping round to 5, and the drag from 10 to 40 ends at 0.
		drag(at(50, SECONDS_RING), at(5, SECONDS_RING));
		assertEquals(59, engine().seconds());
		drag(at(10, SECONDS_RING), at(40, SECONDS_RING));
		assertEquals(0, engine().seconds());

		// Hour ticks of 10 and 25 are refused and leave 0, while a drag from 9 to 12 keeps the
		// last allowed value, 9.
		tap(at(12, HOURS_RING));
		assertEquals(0, engine().hours());
		tap(at(25, HOURS_RING));
		assertEquals(0, engine().hours());
		drag(at(9, HOURS_RING), at(12, HOURS_RING));
		assertEquals(9, engine().hours());
	}
}
