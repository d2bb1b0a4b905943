/*
 * Checks the countdown alarm from end to end: the receiver's toast and sound on the alarm stream,
 * bringing a gone app back, choosing between the saved, default and silent sounds, and the
 * ringtone picker that stores the choice. Every MediaPlayer is recorded as it is created, so each
 * test can inspect the last one's source, stream type and playing state.
 */
package com.talvitro.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest extends AppDriver {

	/**
	 * CHOSEN is a picked sound. DEFAULT equals the URI that a fresh launch writes as alarmUri, as
	 * LaunchTest shows.
	 */
	static final Uri CHOSEN = Uri.parse("content://media/internal/audio/media/7");
	static final Uri DEFAULT = Uri.parse("content://settings/system/alarm_alert");
	/**
	 * Screen point of the sound button in the 480*800 layout, tapped by openPicker.
	 */
	static final int[] SOUND_BUTTON = {28, 771};

	final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

	@Before
	public void playableSounds() {
		// Both URIs are registered with 60000 ms of media info, so the MediaPlayer shadow can
		// prepare and play them when playAlert sets them as sources.
		for (Uri uri : new Uri[] {CHOSEN, DEFAULT}) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri),
					new ShadowMediaPlayer.MediaInfo(60000, 0));
		}
		// Each player created after this is captured, so lastPlayer is the one that playAlert made
		// most recently.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
	}

	ShadowMediaPlayer lastPlayer() {
		return players.get(players.size() - 1);
	}

	/**
	 * Sends the receiver's broadcast directly, as AlarmManager would, then idles the main looper
	 * so the receiver runs before the asserts.
	 */
	void receiveAlarm() {
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent(RuntimeEnvironment.getApplication(), CountdownAlarmReceiver.class));
		idle();
	}

	@Test
	public void alarmToastsPlaysTheChosenSoundOnTheAlarmStreamAndATouchSilencesIt() throws Exception {
		launch();
		// This is set after launch, so the receiver reads this value instead of the default that
		// launch wrote.
		TimerApplication.settings.values.alarmUri = CHOSEN.toString();
		countdownTab();
		// Starting the countdown schedules the alarm that fireAlarm then delivers, and idle runs
		// the broadcast it sends.
		tap(CENTRE_X, CENTRE_Y);
		alarms().fireAlarm(alarms().peekNextScheduledAlarm());
		idle();

		assertEquals("Countdown complete", ShadowToast.getTextOfLatestToast());
		assertEquals(CHOSEN, lastPlayer().getSourceUri());
		assertEquals(AudioManager.STREAM_ALARM, lastPlayer().getTheAudioStreamType());
		assertTrue(lastPlayer().isReallyPlaying());
		// The app is in front, so it is not started again.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// A touch while the alert sounds stops the player.
		tap(OUTSIDE);
		assertFalse(lastPlayer().isReallyPlaying());
	}

	@Test
	public void alarmWithTheAppGoneBringsItBackWithTheSavedSound() throws Exception {
		launch();
		TimerApplication.settings.values.alarmUri = CHOSEN.toString();
		// Pausing saves the settings. Clearing the static settings then makes the receiver read
		// them back from the file, so CHOSEN playing proves that the pause wrote it.
		pauseApp();
		TimerApplication.settings = null;
		receiveAlarm();

		assertEquals(CHOSEN, lastPlayer().getSourceUri());
		// With the app gone, the receiver finishes the old activity and starts MainActivity as a
		// new task that reuses an existing instance.
		assertTrue(activity.isFinishing());
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP,
				started.getFlags());
	}

	@Test
	public void receiverTakesTheSavedSoundOrTheDefaultOrNoneWhenSilent() throws Exception {
		launch();
		// A null alarmUri in memory means silent, so no MediaPlayer is created at all.
		TimerApplication.settings.values.alarmUri = null;
		receiveAlarm();
		assertTrue("a silent choice plays nothing", players.isEmpty());

		// Pausing saves the null choice, which leaves alarmUri out of the file. Read back with the
		// in-memory settings cleared, the missing key yields the default sound, not silence.
		pauseApp();
		TimerApplication.settings = null;
		receiveAlarm();
		assertEquals("a file without a sound plays the default", DEFAULT, lastPlayer().getSourceUri());
	}

	/**
	 * Tapping posts the picker start to the UI thread, and tap's idle runs that post before the
	 * request is read.
	 */
	IntentForResult openPicker() throws Exception {
		tap(SOUND_BUTTON);
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	/**
	 * Delivers the picker's answer while the activity is stopped, as Android does. The resume
	 * reloads the settings, so the choice survives only if setAlarm saved it.
	 */
	void pick(IntentForResult picker, Uri uri) throws Exception {
		pauseApp();
		shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
				new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, uri));
		resumeApp();
	}

	@Test
	public void soundButtonPicksTheAlarmSoundWhichSurvivesTheReturn() throws Exception {
		launch();
		countdownTab();
		IntentForResult picker = openPicker();
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.getAction());
		// 2002 is AndroidUtils.REQUEST_ALARM, the code MainActivity matches to route the pick to
		// setAlarm.
		assertEquals(2002, picker.requestCode);
		assertEquals(RingtoneManager.TYPE_ALARM, picker.intent.getIntExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, -1));
		// Fresh settings hold the default URI, so the picker opens with it already selected.
		assertEquals(DEFAULT, picker.intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI));

		pick(picker, CHOSEN);
		assertEquals(CHOSEN.toString(), TimerApplication.settings.values.alarmUri);

		// Picking no sound stores null, and the saved file then leaves the alarmUri key out
		// entirely.
		pick(openPicker(), null);
		assertNull(TimerApplication.settings.values.alarmUri);
		assertFalse(settingsFile().contains("alarmUri"));
	}
}
