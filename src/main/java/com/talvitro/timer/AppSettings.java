/*
 * Persists the timer's settings and saved session as JSON in one local file, using libGDX's Json
 * to convert SettingValues both ways. Construction loads the file; if that fails, defaults are
 * filled in and written back at once, so later runs find a file. ClockEngine reads and writes the
 * public values object directly, and save() must be called afterward for those changes to reach
 * the file.
 */
package com.talvitro.timer;

import com.talvitro.utils.Platform;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Json;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class AppSettings {

	
	/**
	 * Plain public fields so Json can read and fill them by reflection; the session fields stay
	 * null or zero until ClockEngine.saveState sets them.
	 */
	public static class SettingValues {
	    public String alarmUri;
	    
	    public ClockEngine.State sessionState;
	    public long sessionStartTime;
	    public long sessionCumulativeTime;
	    public UI.TabState tab;
	    
	    public int setHours;
	    public int setMinutes;
	    public int setSeconds;
	    
	    
	}
	
	public SettingValues values = new SettingValues();
	
    private final static String settingsFileName = ".digital";
    
    private Json json = new Json();
    
	
	public AppSettings() {
	    if (!load()) {
	    	restoreDefaultSettings();
	    	save();
	    }
	}
	
	
	public void save () {
	    String s = settingsString();
		Platform.log.d("Saving " + s);
		
		BufferedWriter writer = null;
		try {
		    // write(false) truncates rather than appends, so the file only ever holds the latest
		    // JSON.
		    writer = new BufferedWriter(new OutputStreamWriter(Gdx.files.local(settingsFileName).write(false)));
		    writer.write(s);
		} catch (IOException e) {
			Platform.log.e(e);
		} finally {
		    if (writer != null) {
		    	try {
		    		writer.close();
		    	} catch (IOException e) {Platform.log.e(e);}
		    }
		}
		
	}
	
	
	public boolean load () {
		boolean success = true;
		BufferedReader reader = null;
		String raw = null;
		Platform.log.d("Loading");
		try {
		    reader = new BufferedReader( new InputStreamReader( Gdx.files.local(settingsFileName).read() ) );
		    // Only the first line is read; an empty file leaves raw null, so load returns true
		    // with values left as they were.
		    raw = reader.readLine();

		} catch (Exception e) {
			Platform.log.e(e);
			success = false;
		} finally {
		    if (reader != null) {
		        try {
		        	reader.close();
		        } catch (IOException e) {Platform.log.e(e); success = false;}
		    }
		}
		
		if (raw != null) {
			try {
				// Replaces the whole values object, so any field absent from the file comes back
				// with its Java default.
				values = json.fromJson(SettingValues.class, raw);
			} catch (Exception e) {
				Platform.log.e(e);
				success = false;
				
			}
		}
		
		Platform.log.d("Loaded " + raw);
		
		return success;
	}
	
	private String settingsString() {
		return json.toJson(values);
	}
	
	
	/**
	 * Session fields are left untouched here; a null sessionState later makes
	 * ClockEngine.restoreState fall back to Stopped.
	 */
	private void restoreDefaultSettings() {
		values.tab = UI.TabState.Timer;
		values.setHours = 0;
		values.setMinutes = 5;
		values.setSeconds = 0;

		values.alarmUri = Platform.utils.getDefaultAlarm();
	}
	
}
