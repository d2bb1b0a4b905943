/*
 * Tracks a stopwatch or a countdown in timestamp units, which the hour, minute and second helpers
 * treat as nanoseconds. Time is split into cumulativeTime, banked at each pause or save, and
 * elapsedTime, recomputed by step() as now minus startTime while running, so step() must be called
 * regularly for readings to move. In Countdown mode the shown value is countdownTime minus both,
 * and start() schedules a platform alarm for the moment it reaches zero while pause() and reset()
 * cancel it. The set time and session state are mirrored into TimerApplication.settings, which
 * must already exist when the constructor runs.
 */
package com.talvitro.timer;

import com.talvitro.utils.Platform;

public class ClockEngine {

	enum State {
		Stopped,
		Paused,
		Running
	}
	
	enum Mode {
		Timer,
		Countdown,
	};

	public final static long NANOSECONDS_IN_MILLISECOND = 1000000;
	public final static long NANOSECONDS_IN_SECOND = 1000000000;
	public final static long NANOSECONDS_IN_MINUTE = 60000000000L;
	public final static long NANOSECONDS_IN_HOUR = 3600000000000L;
	
	public boolean startOnResume;
	
	private long startTime;
	private long elapsedTime;
	private long countdownTime;
	private long cumulativeTime;
	
	private int setSeconds = 0;
	private int setMinutes = 0;
	private int setHours = 0;
	
	private Mode mode = Mode.Timer;
	public State state = State.Stopped;
	
	
	public ClockEngine () {
		setSeconds = TimerApplication.settings.values.setSeconds;
		setMinutes = TimerApplication.settings.values.setMinutes;
		setHours = TimerApplication.settings.values.setHours;
		
		calculateCountdown();
	}
	
	
	public void toggle () {
		if (state == State.Running) {
			pause();
		} else if (state == State.Stopped || state == State.Paused) {
			start();
		}
	}

	
	
	public void start () {
		Platform.log.d("Engine START");
		if (state == State.Stopped) {
			resetTime();
            
		} else if (state == State.Paused) {
			// Coming from Paused, elapsedTime is already zero after accumulateTime, so moving
			// startTime to now keeps the paused gap out of the total.
			startTime = Platform.utils.timestamp();
		}
		state = State.Running;
		
		if (mode == Mode.Countdown) {
			// The alarm time is in milliseconds: the timestamp divided by one million, plus the
			// remaining countdown converted the same way; with 5 minutes left that adds 300000 ms.
			long elapsedRealTime = Platform.utils.timestamp() / NANOSECONDS_IN_MILLISECOND;
			long countdownRuntime = nanoseconds() / NANOSECONDS_IN_MILLISECOND;
			Platform.utils.scheduleAlarm(elapsedRealTime + countdownRuntime);
		}
	}
	
	
	public void pause () {
		Platform.log.d("Engine PAUSE " + minutes() + ":" + seconds());
		assert(state == State.Running);
		
		accumulateTime();
		state = State.Paused;
		
		Platform.utils.cancelScheduledAlarm();
	}
	
	
	public void reset () {
		Platform.log.d("Engine RESET");
		resetTime();
		calculateCountdown(); // restore countdownTime
		state = State.Stopped;
		
		Platform.utils.cancelScheduledAlarm();
	}

	
	public void step () {
		if (state == State.Running) {
			elapsedTime = Platform.utils.timestamp() - startTime;
		} else if (state == State.Stopped) {
			
		} else if (state == State.Paused) {
			
		}
		
		if (mode == Mode.Countdown) {
			// Once the remaining time reaches zero, the totals are cleared and countdownTime
			// zeroed so nanoseconds() reads exactly 0 instead of a negative overshoot; pause()
			// then leaves the state Paused and cancels the alarm.
			if (nanoseconds() <= 0 && state == State.Running) {
				resetTime();
				countdownTime = 0;
				
				// we are done, stop the clock
				pause();
			}
		}
	}
	
	
	public long countdownTimeInSeconds() {
		return countdownTime / NANOSECONDS_IN_SECOND;
	}
	
	
	public long nanoseconds () {
		// Example in Countdown mode: countdownTime 300e9, cumulative 60e9 and elapsed 15e9 give
		// 225e9, which minutes() and seconds() show as 3 and 45.
		return (mode == Mode.Timer
			? this.elapsedTime + this.cumulativeTime 
			: this.countdownTime - (this.elapsedTime + this.cumulativeTime)
		);
	}
	
	public long hours () {
		return this.nanoseconds() / NANOSECONDS_IN_HOUR;// sec / min / hour
	}
	
	public long minutes () {
		return this.nanoseconds() / NANOSECONDS_IN_MINUTE % 60; // sec / min
	}
	
	public long seconds () {
		return this.nanoseconds() / NANOSECONDS_IN_SECOND % 60; // sec
	}
	
	public long milliseconds () {
		return this.nanoseconds() / NANOSECONDS_IN_MILLISECOND % 1000; // millisec
	}

	public void setTime(int hour, int minute, int second) {
		setHours(hour);
		setMinutes(minute);
		setSeconds(second);
		calculateCountdown();
	}
	
	public Mode getMode() {
		return mode;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public void saveState() {
		if (state == State.Running) {
			// Banks the running span and moves startTime to now, so the saved cumulative time plus
			// the saved start time together cover the session up to this instant.
			accumulateTime();
		}
		TimerApplication.settings.values.sessionState = state;
		TimerApplication.settings.values.sessionCumulativeTime = cumulativeTime;
		TimerApplication.settings.values.sessionStartTime = startTime;
	}
	
	public void restoreState() {
		// Any tab other than Timer selects Countdown mode.
		setMode(TimerApplication.settings.values.tab == UI.TabState.Timer ? Mode.Timer : Mode.Countdown);
		state = TimerApplication.settings.values.sessionState;
		if (state == null) {
			Platform.log.e("Failed to restore clock state");
			resetTime();
			state = State.Stopped;
		} else {
			cumulativeTime = TimerApplication.settings.values.sessionCumulativeTime;
			// A session saved while running keeps its old startTime, so the next step() also
			// counts the time spent away; other states restart the reference point at now.
			if (state == State.Running) {
				startTime = TimerApplication.settings.values.sessionStartTime;
			} else {
				startTime = Platform.utils.timestamp();
			}
			
			Platform.log.d("Engine restore state " + state);
			
			if (startOnResume) {
				startOnResume = false;
				start();
			}
		}
	}
	
	
	private void accumulateTime() {
		cumulativeTime += elapsedTime;
		elapsedTime = 0;
		startTime = Platform.utils.timestamp();
	}
	
	
	private void setHours(int hours) {
		setHours = hours;
		TimerApplication.settings.values.setHours = hours;
	}


	private void setMinutes(int minutes) {
		setMinutes = minutes;
		TimerApplication.settings.values.setMinutes = minutes;
	}


	private void setSeconds(int seconds) {
		setSeconds = seconds;
		TimerApplication.settings.values.setSeconds = seconds;
	}


	private void resetTime() {
		startTime = Platform.utils.timestamp();
		cumulativeTime = 0;
		elapsedTime = 0;
	}


	private void calculateCountdown() {
		// The default settings of 0 h 5 min 0 s give 5 × 60,000,000,000 = 300,000,000,000.
		long countdownSeconds = NANOSECONDS_IN_SECOND * setSeconds;
	    long countdownMinutes = NANOSECONDS_IN_MINUTE * setMinutes;
	    long countdownHours = NANOSECONDS_IN_HOUR * setHours;
	    countdownTime = countdownSeconds + countdownMinutes + countdownHours;
	}

	
}
