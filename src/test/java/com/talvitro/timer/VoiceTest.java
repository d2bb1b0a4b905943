/*
 * Tests countdowns set by voice. The mic button opens the recognizer only when one is installed,
 * each answer is parsed into a time and perhaps a start, failures show a toast and are logged, and
 * French, German and Chinese phrases are understood. Answers arrive while the app is paused, as
 * Android delivers them, and the display is read after the app resumes.
 */
package com.talvitro.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.speech.RecognizerIntent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VoiceTest extends AppDriver {

	/**
	 * Screen point of the mic button in the 480*800 layout.
	 */
	static final int[] MIC_BUTTON = {240, 728};

	/**
	 * Builds a recognizer result that holds the candidates in the order the recognizer would rank
	 * them.
	 */
	static Intent results(String... heard) {
		return new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList(heard)));
	}

	/** Hands the recognizer's answer to the app while it is away, as Android does. */
	void answer(int resultCode, Intent data) throws Exception {
		pauseApp();
		// 1001 is AndroidUtils.REQUEST_SPEECH.
		activity.onActivityResult(1001, resultCode, data);
		resumeApp();
	}

	/**
	 * speechRecognitionEnabled asks the package manager for a handler of the speech intent, so
	 * this entry is what lets the mic button start the recognizer.
	 */
	void installRecognizer() {
		ResolveInfo recognizer = new ResolveInfo();
		recognizer.activityInfo = new ActivityInfo();
		recognizer.activityInfo.packageName = "org.example.recognizer";
		recognizer.activityInfo.name = "Recognizer";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);
	}

	@Test
	public void micButtonSetsAndStartsTheCountdownFromSpeechOrSaysItFailed() throws Exception {
		installRecognizer();
		launch();
		countdownTab();
		tap(MIC_BUTTON);
		IntentForResult recognizer = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recognizer.intent.getAction());
		assertEquals(1001, recognizer.requestCode);
		// en-US is the speech_locale string of the default locale, and the prompt comes from
		// speech_prompt.
		assertEquals("en-US", recognizer.intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
		assertEquals(activity.getString(R.string.speech_prompt), recognizer.intent.getStringExtra(RecognizerIntent.EXTRA_PROMPT));

		pauseApp();
		// A single phrase both sets ten minutes and starts the countdown, and the new setting
		// reaches the file.
		shadowOf(activity).receiveResult(recognizer.intent, Activity.RESULT_OK, results("set 10 minutes and start"));
		resumeApp();
		assertEquals(ClockEngine.State.Running, engine().state);
		assertEquals("10:00", display());
		assertTrue(settingsFile(), settingsFile().contains("setMinutes:10"));

		// After a pause and a reset, an unparseable phrase shows a toast with speech_failed and
		// keeps the 0:10:00 setting.
		tap(CENTRE_X, CENTRE_Y);
		tap(OUTSIDE);
		answer(Activity.RESULT_OK, results("hello"));
		idle();
		assertEquals(activity.getString(R.string.speech_failed), ShadowToast.getTextOfLatestToast());
		assertEquals("0:10:00", display());

		// The heard text goes into the analytics event for both success and failure.
		String events = ShadowLog.getLogsForTag("EasyTracker").toString();
		assertTrue(events, events.contains("sendEvent user_action speech_success set 10 minutes and start null"));
		assertTrue(events, events.contains("sendEvent user_action speech_failure hello null"));
	}

	@Test
	public void micButtonNeedsARecognizer() throws Exception {
		launch();
		countdownTab();
		tap(MIC_BUTTON);
		assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void bestCandidateWinsHalfAnHourAddsThirtyMinutesAndStartIsHeardInAnyCase() throws Exception {
		launch();
		countdownTab();
		// The candidate that yields a time wins, even when it comes second.
		answer(Activity.RESULT_OK, results("5 mix", "7 minutes"));
		assertEquals("0:07:00", display());
		// A tie keeps the recognizer's first candidate.
		answer(Activity.RESULT_OK, results("3 minutes", "4 minutes"));
		assertEquals("0:03:00", display());
		// Half an hour adds thirty minutes to one hour. Without the start word, the clock is not
		// set to start on resume.
		answer(Activity.RESULT_OK, results("1 hour and a half"));
		assertEquals("1:30:00", display());
		assertFalse(engine().startOnResume);
		// The start word is matched whatever its case and position.
		answer(Activity.RESULT_OK, results("Start 5 minutes"));
		assertEquals(ClockEngine.State.Running, engine().state);
	}

	@Test
	public void recognizerErrorsAreLogged() throws Exception {
		launch();
		// Each recognizer error code is logged under its own name, with a Recognizer prefix, under
		// the AA_timer tag.
		int[] codes = {RecognizerIntent.RESULT_AUDIO_ERROR, RecognizerIntent.RESULT_CLIENT_ERROR,
				RecognizerIntent.RESULT_NETWORK_ERROR, RecognizerIntent.RESULT_NO_MATCH, RecognizerIntent.RESULT_SERVER_ERROR};
		for (int code : codes) {
			activity.onActivityResult(1001, code, new Intent());
		}
		String log = ShadowLog.getLogsForTag("AA_timer").toString();
		for (String error : new String[] {"Audio Error", "Client Error", "Network Error", "No Match", "Server Error"}) {
			assertTrue(error, log.contains("Recognizer: " + error));
		}
	}

	String countdownAfterHearing(String speech) throws Exception {
		launch();
		countdownTab();
		answer(Activity.RESULT_OK, results(speech));
		return display();
	}

	@Test
	@Config(qualifiers = "fr")
	public void frenchOneMinute() throws Exception {
		assertEquals("0:01:00", countdownAfterHearing("une minute"));
	}

	@Test
	@Config(qualifiers = "de")
	public void germanOneHour() throws Exception {
		assertEquals("1:00:00", countdownAfterHearing("eine Stunde"));
	}

	@Test
	@Config(qualifiers = "zh")
	public void chineseOneHour() throws Exception {
		assertEquals("1:00:00", countdownAfterHearing("一小时"));
	}
}
