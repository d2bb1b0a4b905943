/*
 * Android entry point that hosts the libGDX TimerApplication. onCreate assigns the Platform
 * services before building the application, so code run inside it finds them set. The static
 * active and pausedActivity fields record visibility across onStart and onStop for
 * CountdownAlarmReceiver, which uses them to decide whether to relaunch the activity. Volume keys
 * and results from voice input and the ringtone picker are handed on to the shared code.
 */
package com.talvitro.timer;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

import com.talvitro.utils.AndroidAnalytics;
import com.talvitro.utils.AndroidLog;
import com.talvitro.utils.AndroidTranslation;
import com.talvitro.utils.AndroidUtils;
import com.talvitro.utils.Platform;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.google.analytics.tracking.android.EasyTracker;

public class MainActivity extends AndroidApplication {

	/**
	 * Static so the receiver can read them without a reference to the activity; pausedActivity
	 * holds the stopped instance until the next onStart clears it.
	 */
	static boolean active = false;
	static Activity pausedActivity = null;
	
	private TimerApplication application;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
		cfg.useGL20 = false;

		Platform.target = Platform.Target.Android;
		Platform.log = new AndroidLog("AA_timer");
		Platform.utils = new AndroidUtils(this);
		Platform.analytics = new AndroidAnalytics(this);
		Platform.tr = new AndroidTranslation(this);

		// Makes the alarm stream the one the volume keys control, though dispatchKeyEvent below
		// consumes those keys itself.
		this.setVolumeControlStream(AudioManager.STREAM_ALARM);

		application = new TimerApplication();
		initialize(application, cfg);
		Platform.log.d("Activity onCreate");
	}

	
	@Override
	public boolean dispatchKeyEvent (KeyEvent event) {
		boolean handled = true;
		
		int action = event.getAction();
        int keyCode = event.getKeyCode();
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                // Both down and up events return true, so the system does not also change the
                // volume; only the release is forwarded, as a libGDX key-up on the render thread,
                // which steps the clock and runs posted work only after create has made the input.
                if (action == KeyEvent.ACTION_UP) {
                    postRunnable(new Runnable() {
                        public void run() { application.input.keyUp(com.badlogic.gdx.Input.Keys.VOLUME_UP); }
                    });
                }
                break;

            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (action == KeyEvent.ACTION_UP) {
                    postRunnable(new Runnable() {
                        public void run() { application.input.keyUp(com.badlogic.gdx.Input.Keys.VOLUME_DOWN); }
                    });
                }
                break;

            default:
    			handled = super.dispatchKeyEvent(event);
                break;
        }
        
		return handled;
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
		active = true;
		this.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		EasyTracker.getInstance().activityStart(this);
		Platform.log.d("Activity onStart");
		
		pausedActivity = null;
	}


	@Override
	protected void onStop() {
		super.onStop();
		active = false;
		EasyTracker.getInstance().activityStop(this);
		Platform.log.d("Activity onStop");
		
		pausedActivity = this;
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == AndroidUtils.REQUEST_SPEECH && data != null) {
			VoiceProcessor.processVoice(resultCode, data);
		}
		if (requestCode == AndroidUtils.REQUEST_ALARM && data != null) {
			Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
			Platform.log.d("Picked URI " + uri);
			// A null picked URI is passed on as null rather than skipped, so a no-sound choice in
			// the picker still reaches setAlarm.
			if (uri == null) {
				Platform.utils.setAlarm(null);
			} else {
				Platform.utils.setAlarm(uri.toString());
			}
			
		}
		super.onActivityResult(requestCode, resultCode, data);
		Platform.log.d(String.format("Activity onActivityResult, request %d result %d", requestCode, resultCode));
	}	
}
