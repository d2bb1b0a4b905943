/*
 * Handles the countdown alarm broadcast: shows a toast, plays an alert sound and, when
 * MainActivity is not in the foreground, brings it back. When TimerApplication.settings is null,
 * the sound is taken from the saved settings file by text search, with the system defaults as
 * fallback; otherwise the in-memory alarmUri is used, and a null one plays nothing.
 */
package com.talvitro.timer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import com.talvitro.utils.AndroidUtils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CountdownAlarmReceiver extends BroadcastReceiver {

	/**
	 * Non-greedy match of the characters between the text alarmUri:" and the next double quote,
	 * ignoring case; returns the first match, or null when there is none.
	 */
	private static String extractAlarmUri(String text) {
		String regex = "(alarmUri:\")" + "(.*?)" + "(\")";
		Pattern pattern = Pattern.compile(regex, Pattern.DOTALL
				| Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(text);

		String alarmUri = null;
		if (matcher.find()) {
			alarmUri = matcher.group(2);
		}

		return alarmUri;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		AndroidUtils.showToast(context, context.getString(R.string.countdown_complete));
		
		if (TimerApplication.settings == null) {
			// read settings directly and decide if alert is default
			String alarmUri = null;

			try {
			    // Reads the same file name AppSettings writes, joining all its lines into one
			    // string before searching.
			    InputStream fis = context.openFileInput(".digital");
			    
			    if (fis != null)
			    {
			        InputStreamReader isr = new InputStreamReader(fis);
			        BufferedReader bufferedReader = new BufferedReader(isr);
			        StringBuilder sb = new StringBuilder();
			        String line;
			        while ((line = bufferedReader.readLine()) != null) 
			        {
			            sb.append(line);
			        }
			        fis.close();
			        String raw = sb.toString();
			        alarmUri = extractAlarmUri(raw);
			    }
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		    
		    if (alarmUri == null) {
				// Falls back from the default alarm sound to the notification sound and then the
				// ringtone, taking the first that is not null.
				Uri alertUri = RingtoneManager
						.getDefaultUri(RingtoneManager.TYPE_ALARM);

				if (alertUri == null) {
					alertUri = RingtoneManager
							.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

					if (alertUri == null) {
						alertUri = RingtoneManager
								.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
					}
				}
				
				AndroidUtils.playAlert(context, alertUri);
		    } else {
		    	AndroidUtils.playAlert(context, Uri.parse(alarmUri));
		    }
		} else if (TimerApplication.settings.values.alarmUri != null) {
			AndroidUtils.playAlert(context, Uri.parse(TimerApplication.settings.values.alarmUri));
		}

		if (!MainActivity.active) {
			// The stopped instance is finished before a new start; NEW_TASK is needed to start an
			// activity from a receiver's context, and CLEAR_TOP with SINGLE_TOP reuse an instance
			// already on top.
			if (MainActivity.pausedActivity != null)
				MainActivity.pausedActivity.finish();

			Intent countdownAction = new Intent(context, MainActivity.class);
			int alarmFlags = Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK;

			countdownAction.setFlags(alarmFlags);
			
			context.startActivity(countdownAction);
		}
	}
}
