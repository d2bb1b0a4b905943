/*
 * The start: launches MainActivity under Robolectric, the host here, with the GL-thread stand-in
 * on a 480*800 surface, lets the app draw for two seconds of frames, pauses it so that it saves its
 * settings, and prints the app's log as it goes. Run it with the command in README.md.
 */
package com.talvitro.timer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TimerAppStart {

	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		GLThread glThread = new GLThread(controller.get(), 480, 800);
		glThread.start();
		glThread.awaitFrames(120);
		System.out.println("TimerAppStart: 120 frames drawn, clock showing " + TimerApplication.clock.clockEngine.minutes()
				+ " min " + TimerApplication.clock.clockEngine.seconds() + " s");
		controller.pause();
		glThread.awaitFrames(1);
		glThread.finish();
		controller.stop().destroy();
	}
}
