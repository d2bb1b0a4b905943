package com.talvitro.timer;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

/**
 * Runs MainActivity as a user meets it: a 480*800 surface drawn by the GL-thread stand-in, touches
 * dispatched to the libGDX view at screen pixels, time moved by the main looper.
 */
public abstract class AppDriver {

	/** Screen points of the 480*800 layout. */
	static final int CENTRE_X = 240, CENTRE_Y = 400;
	static final int[] OUTSIDE = at(35, 300);

	ActivityController<MainActivity> controller;
	MainActivity activity;
	GLThread glThread;

	void launch() throws Exception {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		glThread = new GLThread(activity, 480, 800);
		glThread.start();
		// The tab and radius tweens take 0.35 s of 1/60 s frames.
		frames(30);
	}

	@After
	public void finish() throws Exception {
		if (glThread != null) glThread.finish();
	}

	void frames(int count) throws Exception {
		glThread.awaitFrames(count);
	}

	void countdownTab() throws Exception {
		tap(360, 36);
		frames(30);
	}

	ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
	}

	/** A point at the given tick (0 to 59, clockwise from the top) and distance from the centre. */
	static int[] at(int tick, double distance) {
		double angle = Math.toRadians(tick * 6);
		return new int[] {(int) Math.round(CENTRE_X + distance * Math.sin(angle)),
				(int) Math.round(CENTRE_Y - distance * Math.cos(angle))};
	}

	void tap(int[] point) throws Exception {
		tap(point[0], point[1]);
	}

	void tap(int x, int y) throws Exception {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		frames(2);
		idle();
	}

	void drag(int[] from, int[] to) throws Exception {
		touch(MotionEvent.ACTION_DOWN, from[0], from[1]);
		frames(2);
		touch(MotionEvent.ACTION_MOVE, to[0], to[1]);
		frames(2);
		touch(MotionEvent.ACTION_UP, to[0], to[1]);
		frames(2);
	}

	private void touch(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		view().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	View view() {
		return ((AndroidGraphics) activity.getGraphics()).getView();
	}

	/** Runs what waits on the UI thread. */
	void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the given seconds pass, then draws with the new time. */
	void pass(int seconds) throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		frames(2);
	}

	/** Leaves the app and waits for the frame in which libGDX pauses it. */
	void pauseApp() throws Exception {
		controller.pause().stop();
		frames(1);
	}

	void resumeApp() throws Exception {
		controller.restart().resume();
		frames(2);
	}

	/** What the clock shows. */
	String display() {
		return ReflectionHelpers.callInstanceMethod(TimerApplication.clock, "timeString");
	}

	ClockEngine engine() {
		return TimerApplication.clock.clockEngine;
	}

	String settingsFile() throws Exception {
		return new String(Files.readAllBytes(new File(activity.getFilesDir(), ".digital").toPath()), "UTF-8");
	}

	/** How many sounds libGDX has played. */
	int clicks() {
		SoundPool pool = ReflectionHelpers.getField(Gdx.audio, "soundPool");
		List<?> played = ReflectionHelpers.getField(Shadow.extract(pool), "playedSounds");
		return played.size();
	}
}
