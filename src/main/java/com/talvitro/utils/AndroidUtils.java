package com.talvitro.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.widget.Toast;

import com.talvitro.timer.CountdownAlarmReceiver;
import com.talvitro.timer.TimerApplication;

import java.io.IOException;

/**
 * Android-specific services for the shared timer code: the clock, the countdown alarm, the alarm
 * sound, speech input, toasts and store pages. The shared code calls these from the GL thread, so
 * whatever touches the Android UI is handed to the UI thread.
 */
public class AndroidUtils {

    public static final int REQUEST_SPEECH = 1001;
    public static final int REQUEST_ALARM = 2002;

    /**
     * The alert started by playAlert, kept statically because the receiver plays it without an
     * instance; silenceAlarm stops it.
     */
    private static MediaPlayer alert = null;

    private Activity activity;

    public AndroidUtils(Activity activity) {
        this.activity = activity;
    }

    /**
     * Nanoseconds on the elapsed-realtime clock, which keeps counting in deep sleep, so the value
     * divided by one million is the time base of the scheduled alarm.
     */
    public long timestamp() {
        return SystemClock.elapsedRealtimeNanos();
    }

    public void scheduleAlarm(long elapsedRealtimeMillis) {
        alarmManager().set(AlarmManager.ELAPSED_REALTIME_WAKEUP, elapsedRealtimeMillis, alarmIntent());
    }

    public void cancelScheduledAlarm() {
        alarmManager().cancel(alarmIntent());
    }

    public String getDefaultAlarm() {
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        return uri == null ? null : uri.toString();
    }

    /**
     * Opens the ringtone picker for alarm sounds with the current choice selected; MainActivity
     * hands the pick to setAlarm.
     */
    public void pickAlarm() {
        String current = TimerApplication.settings.values.alarmUri;
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALARM);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, Platform.tr.getString(AppStrings.LogicalId.alarm_select));
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, current == null ? null : Uri.parse(current));
        startActivityForResult(intent, REQUEST_ALARM);
    }

    /**
     * Stores the chosen alarm sound, null for silent, and saves it, because the settings are
     * reloaded from the file when the app resumes.
     */
    public void setAlarm(String uri) {
        TimerApplication.settings.values.alarmUri = uri;
        TimerApplication.settings.save();
    }

    public void recognizeSpeech() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Platform.tr.getString(AppStrings.LogicalId.speech_locale));
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, Platform.tr.getString(AppStrings.LogicalId.speech_prompt));
        startActivityForResult(intent, REQUEST_SPEECH);
    }

    public boolean speechRecognitionEnabled() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        return !activity.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    public void showToast(final String text) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(activity, text);
            }
        });
    }

    public void openMarket() {
        openUri("market://details?id=" + activity.getPackageName());
    }

    public void openCrossPromo() {
        openUri("market://search?q=pub:Talvitro");
    }

    public void silenceAlarm() {
        stopAlert();
    }

    private static void stopAlert() {
        if (alert != null) {
            alert.stop();
            alert.release();
            alert = null;
        }
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    /**
     * Plays the sound on the alarm stream, so the alarm volume applies; a sound already playing is
     * replaced.
     */
    public static void playAlert(Context context, Uri uri) {
        stopAlert();
        try {
            alert = new MediaPlayer();
            alert.setAudioStreamType(AudioManager.STREAM_ALARM);
            alert.setDataSource(context, uri);
            alert.prepare();
            alert.start();
        } catch (IOException e) {
            // The app may not be running, so Platform.log may not be set.
            e.printStackTrace();
        }
    }

    private AlarmManager alarmManager() {
        return (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
    }

    private PendingIntent alarmIntent() {
        Intent intent = new Intent(activity, CountdownAlarmReceiver.class);
        return PendingIntent.getBroadcast(activity, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    private void openUri(String uri) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.startActivity(intent);
            }
        });
    }

    private void startActivityForResult(final Intent intent, final int requestCode) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.startActivityForResult(intent, requestCode);
            }
        });
    }
}
