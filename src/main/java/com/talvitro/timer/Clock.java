package com.talvitro.timer;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenAccessor;
import aurelienribon.tweenengine.equations.Quad;

import com.talvitro.utils.Platform;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

/**
 * Draws and drives the on-screen clock for two modes, a running timer and a settable countdown, on
 * top of a ClockEngine that holds the actual time. Each frame, step() must run before render() and
 * renderForeground() so that mode changes, fade targets and opacities are current when drawn.
 * Radii and handle angles are not set directly; they are animated through ClockAccessor tweens on
 * TimerApplication.tweenManager.
 */
public class Clock
{	
	/**
	 * Duration handed to each radius tween when switching between timer and countdown layouts, in
	 * whatever time unit the tween manager is updated with.
	 */
	public static final float CONFIGURE_TWEEN_DURATION = 0.35f;
	
	/**
	 * Ring radii are in scene units, where one unit equals sceneUnitsToPixels pixels; configure
	 * methods multiply them by clockScale before tweening.
	 */
	private static final float SECONDS_RADIUS_TIMER = 0.4f;
	private static final float MINUTES_RADIUS_TIMER = 1.1f;
	private static final float HOURS_RADIUS_TIMER = 1.1f;
	
	/**
	 * Countdown radii nest the three rings (seconds innermost, hours outermost), unlike the timer
	 * radii where minutes and hours share 1.1 and sit outside the scene.
	 */
	private static final float SECONDS_RADIUS_COUNTDOWN = 0.302f;
	private static final float MINUTES_RADIUS_COUNTDOWN = 0.462f;
	private static final float HOURS_RADIUS_COUNTDOWN = 0.5f;
	
	/**
	 * Each of the 60 ring positions covers 360/60 = 6 degrees.
	 */
	private static final int NUM_TICKS = 60;
	/**
	 * Only ten hour positions exist, so a countdown can hold at most 9 hours; touch and drag code
	 * rejects hour ticks of 10 or more.
	 */
	private static final int HOUR_TICKS = 10;
	
	/**
	 * Tick and handle sizes are scene units before clockScale; the heights also widen the touch
	 * circles in handleCountdownTouch.
	 */
	private static final float SECONDS_TICK_WIDTH = 0.030555555555556f;
	private static final float SECONDS_TICK_HEIGHT = 0.088888888888889f;
	private static final float MINUTES_TICK_WIDTH = 0.027083333333333f;
	private static final float MINUTES_TICK_HEIGHT = 0.062222222222222f;
	private static final float HOURS_TICK_WIDTH = 0.03f;
	private static final float HOURS_TICK_HEIGHT = 0.05f;
	
	private static final float HANDLE_WIDTH = 0.036666666666667f;
	private static final float HANDLE_HEIGHT = 0.103888888888889f;
	
	/**
	 * step() moves an opacity by 0.05 per call toward 1 for FadeIn or toward 0 for FadeOut; a null
	 * transition leaves the opacity unchanged.
	 */
	static enum GemTransition { FadeIn, FadeOut }
	
	// global rendering constants
	public float globalTickOpacity = 0.0f;
	@SuppressWarnings("unused")
	private float sceneWidth;
	@SuppressWarnings("unused")
	private float sceneHeight;
	/**
	 * Length in pixels of one scene unit, the shorter screen side, used to turn radii into touch
	 * circle sizes.
	 */
	private float sceneUnitsToPixels;

	// transition state
	GemTransition tickOpacityTransition;
	/**
	 * Passed seconds are gems before the engine's current second; future seconds are drawn through
	 * the else branch in renderColorGems.
	 */
	GemTransition passedSecondsOpacityTransition;
	GemTransition futureSecondsOpacityTransition;
	float passedSecondsOpacity = 1.0f;
	float futureSecondsOpacity = 1.0f;
	/**
	 * Set by handleCountdownTouch to pick which ring a following drag edits; touchUp clears all
	 * three, and handleCountdownDragged checks seconds, then minutes, then hours.
	 */
	boolean settingSeconds = false;
	boolean settingMinutes = false;
	boolean settingHours = false;
	private Tween radiusTween;
	/**
	 * Current radii and handle angles, written only by ClockAccessor while tweens run; angles are
	 * degrees measured so that x = r·sin and y = r·cos place a point on the ring.
	 */
	private float secondsRadius = SECONDS_RADIUS_TIMER;
	private float minutesRadius = MINUTES_RADIUS_TIMER;
	private float hoursRadius = HOURS_RADIUS_TIMER;
	private float secondsHandleAngle = 0.0f;
	private float minutesHandleAngle = 0.0f;
	private float hoursHandleAngle = 0.0f;
	/**
	 * 1 in portrait and 0.58 in landscape, set by resize; it scales radii targets, tick sizes,
	 * handle sizes and font size.
	 */
	public float clockScale = 1.0f;

	// graphical elements
	private Sprite tick;
	private Sprite secondsHandle;
	private Sprite minutesHandle;
	private Sprite hoursHandle;
	private Sprite[] gemSprites;
	private BitmapFont clockFont;
	
	public final ClockEngine clockEngine;
	
	// touch areas
	private Vector2 clockScreenCenter;
	/**
	 * Rebuilt from the current radii on every touchDown, so they follow radius tweens and resizes.
	 */
	private Circle centerTouchArea;
	private Circle secondsTouchArea;
	private Circle minutesTouchArea;
	private Circle hoursTouchArea;
	
	/**
	 * Loads all sprites and the digits font from the atlas and creates the engine; resize must be
	 * called before touch handling, since clockScreenCenter and sceneUnitsToPixels stay zero until
	 * then.
	 */
	public Clock(TextureAtlas atlas)
	{
		// Must happen before any Tween.to(this, ...) in the configure and handle methods, which
		// rely on this accessor to read and write the fields.
		Tween.registerAccessor(Clock.class, new ClockAccessor());
		
		tick = atlas.createSprite("gray");
		secondsHandle = atlas.createSprite("secondshandle");
		minutesHandle = atlas.createSprite("minuteshandle");
		hoursHandle = atlas.createSprite("hourshandle");
		
		gemSprites = new Sprite[NUM_TICKS];
		// Gem names are 1-based and zero-padded to two digits: i = 0 loads "gem01", i = 8 "gem09",
		// i = 9 "gem10", i = 59 "gem60".
		for (int i = 0; i < NUM_TICKS; i++)
			gemSprites[i] = atlas.createSprite("gem" + (i < 9 ? "0" : "") + (i + 1));
		
		Sprite digitsFontSprite = atlas.createSprite("digits");
		clockFont = new BitmapFont(Gdx.files.internal("data/digits.fnt"), digitsFontSprite,false);
		clockFont.setColor(0.9777778f, 0.53333336f, 0.16888888f, 1f);
		
		clockEngine = new ClockEngine();
		
		clockScreenCenter = new Vector2();	
		centerTouchArea = new Circle(0, 0, 0);
		secondsTouchArea = new Circle(0, 0, 0);
		minutesTouchArea = new Circle(0, 0, 0);
		hoursTouchArea = new Circle(0, 0, 0);
	}

	/**
	 * Makes the shorter screen side one scene unit. For 480x800 portrait, sceneUnitsToPixels is
	 * 480 and the scene is 1 x 1.667; for 800x480 landscape it is also 480 but clockScale drops to
	 * 0.58. The radii are then re-tweened to targets for the new scale, so they animate rather
	 * than jump.
	 */
	public void resize(float width, float height)
	{					
		if (height > width)
		{
			sceneWidth = 1.0f;
			sceneHeight = height / width;
			sceneUnitsToPixels = width;
			clockScale = 1.0f;
		}
		else
		{
			sceneWidth = width / height;
			sceneHeight = 1.0f;
			sceneUnitsToPixels = height;
			clockScale = 0.58f;
		}
					
		clockScreenCenter.set(width / 2.0f, height / 2.0f);
		
		if (isTimerMode())
			configureForTimer();
		else
			configureForCountDown();
	}

	/**
	 * A timer can always start; a countdown needs some nonzero hour, minute or second set.
	 */
	public boolean canStart()
	{
		return isTimerMode() || clockEngine.hours() != 0 || clockEngine.minutes() != 0 || clockEngine.seconds() != 0;
	}
	
	public void toggle()
	{
		// In timer mode this always passes; in countdown mode it allows pausing a running
		// countdown or starting one with time set, and ignores a toggle on an all-zero countdown.
		if (!isCountdownMode() || clockEngine.state == ClockEngine.State.Running || canStart())
		{
			clockEngine.toggle();
			TimerApplication.sounds.click1();
			
			// A countdown start reports its length in seconds; timer starts and every pause send a
			// null value.
			if (clockEngine.state == ClockEngine.State.Running)
				recordUserEvent("start", isCountdownMode() ? clockEngine.countdownTimeInSeconds() : null);
			else
				recordUserEvent("pause", null);
			
			// Snaps handles straight to the engine's time without a tween.
			if (isCountdownMode())
				moveHandlesInstantly();
		}
	}
	
	/**
	 * userAction separates taps from internal resets (mode switches, setting a ring), which play
	 * no sound and send no event.
	 */
	public void reset(boolean userAction)
	{
		Platform.log.d("Clock reset");
		
		clockEngine.reset();
		if (userAction)
		{
			TimerApplication.sounds.click2();
			recordUserEvent("reset", null);
		}
		
		// Unlike toggle, this tweens handles to their new positions.
		if (isCountdownMode())
			moveHandles();
	}
	
	/**
	 * Per-frame update. The engine steps first, then the mode is read from the UI tab; on a change
	 * the clock resets silently and re-targets its layout. The mode's step method then chooses
	 * fade directions, and the three opacities move 0.05 each, so a full fade takes 20 calls.
	 */
	public void step()
	{
		clockEngine.step();
		
		// see what mode we're in and if it's changed
		ClockEngine.Mode newMode;
		if (TimerApplication.ui.tabState == UI.TabState.Timer)
			newMode = ClockEngine.Mode.Timer;
		else			
			newMode = ClockEngine.Mode.Countdown;
		
		// configure the clock
		if (newMode != clockEngine.getMode())
		{
			// reset runs before the new mode is set, so it still checks the old mode; leaving
			// countdown still tweens the handles.
			reset(false);
			
			if (newMode == ClockEngine.Mode.Timer)
				configureForTimer();
			else if (newMode == ClockEngine.Mode.Countdown)
				configureForCountDown();			
		}
		
		if (isTimerMode())
			stepTimer();
		else
			stepCountdown();
		
		// animation elements
		if (tickOpacityTransition == GemTransition.FadeIn)
		{
			// A value of 0.96 becomes 1.01 here and is set back to exactly 1.0 on the next call;
			// the fade-out branches can likewise dip just below 0 before being set to 0.
			if (globalTickOpacity < 1.0f)
				globalTickOpacity += 0.05f;
			else
				globalTickOpacity = 1.0f;
		}
		else if (tickOpacityTransition == GemTransition.FadeOut)
		{
			if (globalTickOpacity > 0.0f)
				globalTickOpacity -= 0.05f;
			else
				globalTickOpacity = 0.0f;
		}
		
		if (passedSecondsOpacityTransition == GemTransition.FadeIn)
		{
			if (passedSecondsOpacity < 1.0f)
				passedSecondsOpacity += 0.05f;
			else
				passedSecondsOpacity = 1.0f;
		}
		else if (passedSecondsOpacityTransition == GemTransition.FadeOut)
		{
			if (passedSecondsOpacity > 0.0f)
				passedSecondsOpacity -= 0.05f;
			else
				passedSecondsOpacity = 0.0f;
		}
		
		if (futureSecondsOpacityTransition == GemTransition.FadeIn)
		{
			if (futureSecondsOpacity < 1.0f)
				futureSecondsOpacity += 0.05f;
			else
				futureSecondsOpacity = 1.0f;
		}
		else if (futureSecondsOpacityTransition == GemTransition.FadeOut)
		{
			if (futureSecondsOpacity > 0.0f)
				futureSecondsOpacity -= 0.05f;
			else
				futureSecondsOpacity = 0.0f;
		}
	}
	
	/**
	 * Maps a touch to the nearest of the 60 ticks, or -1 when touchPointToAngle gives no angle.
	 */
	public int touchPointToTick(Circle touchPoint)
	{
		float angle = touchPointToAngle(touchPoint);
		
		int tick;
		if (angle < 0)
			tick = -1;
		else
		{
			// find the nearest tick
			tick = MathUtils.round(angle / (360.0f / Clock.NUM_TICKS));                                			
			// Angles from 357 up round to 60, which is the same position as tick 0.
			if (tick == Clock.NUM_TICKS)
				tick = 0;
		}
		
		return tick;
	}
	
	/**
	 * Drags only edit countdown rings; the event is reported as handled in either mode.
	 */
	public boolean touchDragged(Circle touchPoint)
	{				
		if (isCountdownMode())
			handleCountdownDragged(touchPoint);
		
		return true;
	}

	public boolean touchDown(Circle touchPoint)
	{		
		if (isTimerMode())
			handleTimerTouch(touchPoint);
		else
			handleCountdownTouch(touchPoint);
		
		return true;
	}

	/**
	 * Ends any ring edit, so drags without a new touchDown on a ring change nothing.
	 */
	public boolean touchUp(Circle touchPoint)
	{
		settingSeconds = false;
		settingMinutes = false;
		settingHours = false;
		
		return true;
	}	
	
	/**
	 * Draw order sets layering: gray ticks at the bottom, coloured gems over them, countdown
	 * handles on top.
	 */
	public void render(SpriteBatch batch)
	{
		// gray ticks
		renderGrayGems(batch);
		
		// muted gems
		renderColorGems(batch);
		
		// handles
		if (isCountdownMode())
			renderHandles(batch);
	}
	
	/**
	 * Picks a font scale from mode and digit count, then centres the time string on the screen's
	 * pixel centre.
	 */
	public void renderForeground(SpriteBatch batch)
	{
		String time = timeString();
		
		// font scaling based on state
		float scale = 1.0f;
		// In timer mode, longer strings get smaller text: 1.0 for seconds only, 0.68 with minutes,
		// 0.55 with hours.
		if (isTimerMode())
		{
			if (clockEngine.hours() > 0)
				scale = 0.55f;
			else if (clockEngine.minutes() > 0)
				scale = 0.68f; 
		}
		else
		{
			// Matches timeString: 0.75 for the short mm:ss string of a running countdown under an
			// hour, 0.6 for h:mm:ss.
			if (clockEngine.state == ClockEngine.State.Running && clockEngine.hours() == 0)
				scale = 0.75f;
			else
				scale = 0.6f;
		}
		scale *= TimerApplication.ui.fontScaleFactor * clockScale;		
		clockFont.setScale(scale, scale);
		
		BitmapFont.TextBounds bounds = clockFont.getBounds(time);						
		clockFont.draw(batch, time, Gdx.graphics.getWidth() / 2 - bounds.width / 2.0f, Gdx.graphics.getHeight() / 2 + bounds.height / 2.0f);
	}
	
	/**
	 * Only the engine's state is saved; the clock's own fades, radii and handle angles are not.
	 */
	public void pause()
	{
		clockEngine.saveState();
	}
	
	public void resume()
	{
		// Set directly rather than faded, so a clock that was running or paused shows full ticks
		// and no future seconds straight away.
		clockEngine.restoreState();
		
		// don't show seconds when running
		if (clockEngine.state != ClockEngine.State.Stopped)
		{
			futureSecondsOpacity = 0.0f;
			globalTickOpacity = 1.0f;
		}
		
		// configure clock state, but don't make seconds move
		if (isTimerMode())
			configureForTimer();
		else
			configureForCountDown();
	}
	
	/**
	 * Sends the mode as the event label; value is the countdown length for a start and null
	 * otherwise.
	 */
	private void recordUserEvent(String action, Long value)
	{
		if (isCountdownMode())
			Platform.analytics.sendEvent("user_action", "countdown", action, value);
		else
			Platform.analytics.sendEvent("user_action", "timer", action, value);
	}
	
	private boolean isTimerMode()	
	{
		return clockEngine.getMode() == ClockEngine.Mode.Timer;
	}
	
	private boolean isCountdownMode()
	{
		return clockEngine.getMode() == ClockEngine.Mode.Countdown;
	}
	
	@SuppressWarnings("unused")
	private String category()
	{
		return isTimerMode() ? "timer" : "countdown"; 
	}
	
	/**
	 * Timer strings end in hundredths (milliseconds / 10): 1 h 2 min 3 s 450 ms gives
	 * "1:02:03:45", 3 s 450 ms gives "03:45", and 2 min 3 s 450 ms gives "02:03:45". A countdown
	 * under an hour shows "mm:ss" while running and "h:mm:ss" otherwise.
	 */
	private String timeString()
	{
		String time;
		
		if (isTimerMode())
		{
			// format the time string with hundredths of a second
			if (clockEngine.hours() != 0)				
				time = String.format("%d:%02d:%02d:%02d", clockEngine.hours(), clockEngine.minutes(), clockEngine.seconds(), clockEngine.milliseconds() / 10);			
			else if (clockEngine.minutes() == 0)
				time = String.format("%02d:%02d", clockEngine.seconds(), clockEngine.milliseconds() / 10);
			else			
				time = String.format("%02d:%02d:%02d", clockEngine.minutes(), clockEngine.seconds(), clockEngine.milliseconds() / 10);			
		}
		else
		{
			if (clockEngine.state == ClockEngine.State.Running && clockEngine.hours() == 0)
				time = String.format("%02d:%02d", clockEngine.minutes(), clockEngine.seconds());
			else
				time = String.format("%d:%02d:%02d", clockEngine.hours(), clockEngine.minutes(), clockEngine.seconds());
		}
		
		return time;
	}
	
	/**
	 * Switches the engine mode first so later isCountdownMode checks pass, tweens the three radii
	 * to the nested countdown sizes, and snaps the handles to the engine's time.
	 */
	private void configureForCountDown()
	{
		clockEngine.setMode(ClockEngine.Mode.Countdown);
		
		// animate the radii
		radiusTween = Tween.to(this, ClockAccessor.SECONDS_RADIUS, CONFIGURE_TWEEN_DURATION).target(SECONDS_RADIUS_COUNTDOWN * clockScale).ease(Quad.OUT).start(TimerApplication.tweenManager);
		radiusTween = Tween.to(this, ClockAccessor.MINUTES_RADIUS, CONFIGURE_TWEEN_DURATION).target(MINUTES_RADIUS_COUNTDOWN * clockScale).ease(Quad.OUT).start(TimerApplication.tweenManager);
		radiusTween = Tween.to(this, ClockAccessor.HOURS_RADIUS, CONFIGURE_TWEEN_DURATION).target(HOURS_RADIUS_COUNTDOWN * clockScale).ease(Quad.OUT).start(TimerApplication.tweenManager);
		
		// move the countdown handles
		moveHandlesInstantly();
	}
	
	/**
	 * Moves no handles, because renderHandles only runs in countdown mode.
	 */
	private void configureForTimer()
	{
		clockEngine.setMode(ClockEngine.Mode.Timer);		
		
		// animate the radii
		radiusTween = Tween.to(this, ClockAccessor.SECONDS_RADIUS, CONFIGURE_TWEEN_DURATION).target(SECONDS_RADIUS_TIMER * clockScale).ease(Quad.OUT).start(TimerApplication.tweenManager);
		radiusTween = Tween.to(this, ClockAccessor.MINUTES_RADIUS, CONFIGURE_TWEEN_DURATION).target(MINUTES_RADIUS_TIMER * clockScale).ease(Quad.OUT).start(TimerApplication.tweenManager);
		radiusTween = Tween.to(this, ClockAccessor.HOURS_RADIUS, CONFIGURE_TWEEN_DURATION).target(HOURS_RADIUS_TIMER * clockScale).ease(Quad.OUT).start(TimerApplication.tweenManager);		
	}
	
	/**
	 * Each unit is 6 degrees: 15 minutes gives 90 and 9 hours 54.
	 */
	private void moveHandlesInstantly()
	{
		secondsHandleAngle = clockEngine.seconds() * (360.0f / NUM_TICKS);
		minutesHandleAngle = clockEngine.minutes() * (360.0f / NUM_TICKS);
		hoursHandleAngle = clockEngine.hours() * (360.0f / NUM_TICKS);
	}
	
	/**
	 * Tweens the seconds handle to the engine's second, going the short way back across zero in
	 * one case.
	 */
	private void moveSecondsHandle()
	{
		final float SPEED = 0.15f;
		float angle = clockEngine.seconds() * (360.0f / NUM_TICKS);		
		// With the handle at 0 and the target at 59 seconds (354 degrees), the gap exceeds 180 and
		// the target is larger, so the target becomes -6 and the handle moves back 6 degrees
		// instead of forward 354. The check applies only when the target is the larger angle.
		if (Math.abs(angle - secondsHandleAngle) > 180.0f && angle > secondsHandleAngle)
			angle -= 360.0f;
		
		Tween.to(this, ClockAccessor.SECONDS_HANDLE_ANGLE, SPEED).target(angle).ease(Quad.OUT).start(TimerApplication.tweenManager);
	}
	
	private void moveMinutesHandle()
	{
		final float SPEED = 0.15f;
		float angle = clockEngine.minutes() * (360.0f / NUM_TICKS);
		if (Math.abs(angle - minutesHandleAngle) > 180.0f && angle > minutesHandleAngle)
			angle -= 360.0f;
		
		Tween.to(this, ClockAccessor.MINUTES_HANDLE_ANGLE, SPEED).target(angle).ease(Quad.OUT).start(TimerApplication.tweenManager);
	}
	
	/**
	 * No wrap check, since hours stay between 0 and 9, which is 0 to 54 degrees.
	 */
	private void moveHoursHandle()
	{
		final float SPEED = 0.15f;
		float angle = clockEngine.hours() * (360.0f / NUM_TICKS);		
		
		Tween.to(this, ClockAccessor.HOURS_HANDLE_ANGLE, SPEED).target(angle).ease(Quad.OUT).start(TimerApplication.tweenManager);
	}
	
	/**
	 * While running, gray ticks and future seconds fade out and passed seconds fade in, but at
	 * second 0 passed seconds fade out too. Stopped shows ticks again. Paused shows ticks, leaves
	 * the seconds fades as they were and snaps the handles to the engine's time on every frame.
	 */
	private void stepCountdown()
	{		
		if (clockEngine.state == ClockEngine.State.Running)
		{
			tickOpacityTransition = GemTransition.FadeOut;
			futureSecondsOpacityTransition = GemTransition.FadeOut;
			passedSecondsOpacityTransition = GemTransition.FadeIn;
			
			// HACK: fade the display on the last tick...
			if (clockEngine.seconds() == 0)
				passedSecondsOpacityTransition = GemTransition.FadeOut;
		}
		else if (clockEngine.state == ClockEngine.State.Stopped)
		{
			tickOpacityTransition = GemTransition.FadeIn;
			futureSecondsOpacityTransition = GemTransition.FadeOut;
			passedSecondsOpacityTransition = GemTransition.FadeIn;
		}
		else if (clockEngine.state == ClockEngine.State.Paused)
		{
			tickOpacityTransition = GemTransition.FadeIn;
			moveHandlesInstantly();
		}
	}
		
	/**
	 * While running, gray ticks show and passed seconds build up, fading out at second 59 so the
	 * ring clears before it wraps. Stopped hides ticks and shows every gem via future seconds;
	 * Paused changes nothing, so the running fades stay.
	 */
	private void stepTimer()
	{	
		if (clockEngine.state == ClockEngine.State.Running)
		{
			tickOpacityTransition = GemTransition.FadeIn;
			futureSecondsOpacityTransition = GemTransition.FadeOut;
			passedSecondsOpacityTransition = GemTransition.FadeIn;
			
			// HACK: fade the display on the last tick...			
			if (clockEngine.seconds() == 59)
				passedSecondsOpacityTransition = GemTransition.FadeOut;
		}
		else if (clockEngine.state == ClockEngine.State.Stopped)
		{
			tickOpacityTransition = GemTransition.FadeOut;
			futureSecondsOpacityTransition = GemTransition.FadeIn;
			passedSecondsOpacityTransition = GemTransition.FadeIn;
		}
		else if (clockEngine.state == ClockEngine.State.Paused)
		{
		}
	}
	
	/**
	 * Gives the bearing of the touch around clockScreenCenter in degrees 0–360. With y below the
	 * centre's y, x to the right gives 0–90 and x to the left 270–360; with y above it, right
	 * gives 90–180 and left 180–270. For example, dx = +d and dy = -d gives atan2(d, -d) = 135,
	 * minus 90 gives 45. Strict comparisons leave points exactly level with or directly in line
	 * with the centre unmatched, so they return -1.
	 */
	private float touchPointToAngle(Circle touchPoint)
	{				
		// set the angle of the handle
		float angle = -1.0f;
		if (clockScreenCenter.y > touchPoint.y && touchPoint.x > clockScreenCenter.x)
		{
			float theta = MathUtils.atan2(clockScreenCenter.y - touchPoint.y, clockScreenCenter.x - touchPoint.x);							
			angle = MathUtils.radiansToDegrees * theta - 90.0f;																						
		}		
		if (clockScreenCenter.y < touchPoint.y && touchPoint.x > clockScreenCenter.x)
		{
			float theta = MathUtils.atan2(clockScreenCenter.y - touchPoint.y, touchPoint.x - clockScreenCenter.x);								
			angle = -(MathUtils.radiansToDegrees * theta - 90.0f);																						
		}
		if (clockScreenCenter.y < touchPoint.y && touchPoint.x < clockScreenCenter.x)
		{
			float theta = MathUtils.atan2(clockScreenCenter.y - touchPoint.y, touchPoint.x - clockScreenCenter.x);								
			angle = -(MathUtils.radiansToDegrees * theta - 90.0f);																						
		}
		if (clockScreenCenter.y > touchPoint.y && touchPoint.x < clockScreenCenter.x)
		{
			float theta = MathUtils.atan2(clockScreenCenter.y - touchPoint.y, clockScreenCenter.x - touchPoint.x);								
			angle = MathUtils.radiansToDegrees * theta + 270.0f;																						
		}
		
		return angle;
	}
	
	public void moveHandles()
	{
		moveSecondsHandle();
		moveMinutesHandle();
		moveHoursHandle();
	}
	
	/**
	 * Stops a drag from wrapping across the 59/0 seam. If the value was 45 or more and jumps into
	 * 0–30, it sticks at 59; if it was 15 or less and jumps into 30–59, it sticks at 0. For
	 * example, 58 dragged to 2 stays 59, and 1 dragged to 57 becomes 0. Previous values from 16 to
	 * 44 pass through unchanged.
	 */
	private int checkDragAllowed(int newValue, int previousValue)
	{
		int value = newValue;
		
		// check for changing 59 -> 0 or 0 -> 59
		if (newValue != previousValue)
		{
			// switching hours/minutes down
			if (previousValue >= 45 && newValue >= 0 && newValue <= 30)
				value = 59;
			else if (previousValue <= 15 && newValue <= 59 && newValue >= 30)
				value = 0;
		}
		
		return value;
	}
	
	/**
	 * Writes the dragged tick into the ring picked on touchDown, keeping the other two values. An
	 * hour of 10 or more returns before the handles move.
	 */
	private void handleCountdownDragged(Circle touchPoint)
	{		
		int tick = touchPointToTick(touchPoint);
		
		if (tick >= 0)
		{
			if (settingSeconds)
			{
				tick = checkDragAllowed(tick, (int)clockEngine.seconds());				
				clockEngine.setTime((int)clockEngine.hours(), (int)clockEngine.minutes(), tick);
			}
			else if (settingMinutes)
			{
				tick = checkDragAllowed(tick, (int)clockEngine.minutes());					
				clockEngine.setTime((int)clockEngine.hours(), tick, (int)clockEngine.seconds());
			}
			else if (settingHours)
			{
				tick = checkDragAllowed(tick, (int)clockEngine.hours());				
				if (tick < HOUR_TICKS)											
					clockEngine.setTime(tick, (int)clockEngine.minutes(), (int)clockEngine.seconds());										
				else
					return;
			}
			
			moveHandles();
		}
	}
	
	/**
	 * Builds concentric touch circles in pixels from the current radii: the centre disc out to the
	 * seconds ring, the seconds ring plus one seconds tick height, the minutes ring plus half a
	 * minutes tick, and the hours ring plus 3.3 hours tick heights.
	 */
	private void handleCountdownTouch(Circle touchPoint)
	{					
		// set touchable areas for members of the clock
		centerTouchArea.set(clockScreenCenter.x, clockScreenCenter.y, sceneUnitsToPixels * secondsRadius);
		secondsTouchArea.set(clockScreenCenter.x, clockScreenCenter.y, sceneUnitsToPixels * secondsRadius + (SECONDS_TICK_HEIGHT * clockScale * sceneUnitsToPixels));	
		minutesTouchArea.set(clockScreenCenter.x, clockScreenCenter.y, sceneUnitsToPixels * (minutesRadius) + (MINUTES_TICK_HEIGHT * clockScale * 0.5f * sceneUnitsToPixels));
		hoursTouchArea.set(clockScreenCenter.x, clockScreenCenter.y, sceneUnitsToPixels * (hoursRadius) + (HOURS_TICK_HEIGHT * clockScale * 3.3f * sceneUnitsToPixels));
		
		boolean centerTouched = Intersector.overlaps(touchPoint, centerTouchArea);
		boolean secondsTouched = Intersector.overlaps(touchPoint, secondsTouchArea);
		boolean minutesTouched = Intersector.overlaps(touchPoint, minutesTouchArea);
		// The hours ring is only checked when the touch's y is below the centre's, the half that
		// touchPointToAngle maps to 270–90 degrees and that holds every hour position from 0 to
		// 54.
		boolean hoursTouched = false;
		
		// only allow setting of hours in the bottom hemisphere
		if (touchPoint.y < clockScreenCenter.y)
			hoursTouched = Intersector.overlaps(touchPoint, hoursTouchArea);
				
		// The circles nest, so the else-if order sets priority: the centre first, then seconds,
		// minutes and hours. A touch on the seconds ring of a running countdown also toggles, and
		// configureForCountDown then re-tweens the radii and snaps the handles.
		if (centerTouched || (secondsTouched && clockEngine.state == ClockEngine.State.Running))
		{
			toggle();			
			configureForCountDown();	// adjust radius for countdown dimensions
		}
		else if (secondsTouched && clockEngine.state != ClockEngine.State.Running)
		{	
			// Stores the touched value and starts a drag edit for that ring, then resets silently
			// so the handles tween to the engine's values. A touch outside every ring only resets
			// a paused countdown, with sound and event.
			int tick = touchPointToTick(touchPoint);
			if (tick >= 0)
			{
				// start seconds moving, set its value
				settingSeconds = true;				
				clockEngine.setTime((int)clockEngine.hours(), (int)clockEngine.minutes(), tick);
				reset(false);
			}
		}
		else if (minutesTouched && clockEngine.state != ClockEngine.State.Running)
		{			
			int tick = touchPointToTick(touchPoint);
			if (tick >= 0)
			{
				// start minutes moving, set its value
				settingMinutes = true;
				clockEngine.setTime((int)clockEngine.hours(), tick, (int)clockEngine.seconds());
				reset(false);
			}
		}
		else if (hoursTouched && clockEngine.state != ClockEngine.State.Running)
		{			
			int tick = touchPointToTick(touchPoint);
			if (tick >= 0 && tick < HOUR_TICKS)
			{
				// start hours moving, set its value
				settingHours = true;
				clockEngine.setTime(tick, (int)clockEngine.minutes(), (int)clockEngine.seconds());					
				reset(false);
			}
		}				
		else if (clockEngine.state == ClockEngine.State.Paused)
		{
			reset(true);
		}
	}
	
	/**
	 * In timer mode the whole disc out to the seconds ring plus one tick toggles the timer; a
	 * touch outside it resets a paused timer.
	 */
	private void handleTimerTouch(Circle touchPoint)
	{			
		centerTouchArea.set(clockScreenCenter.x, clockScreenCenter.y, sceneUnitsToPixels * secondsRadius + (SECONDS_TICK_HEIGHT * clockScale * sceneUnitsToPixels));
		
		boolean centerTouched = Intersector.overlaps(touchPoint, centerTouchArea);
		if (centerTouched)
			toggle();
		else if (clockEngine.state == ClockEngine.State.Paused)
			reset(true);
	}
	
	/**
	 * Each handle sits on its ring minus a small inset and is rotated about its bottom-centre. The
	 * negative rotation turns the sprite the same way the sin/cos placement moves round the ring.
	 * Handles use globalTickOpacity, so they fade with the gray ticks.
	 */
	private void renderHandles(SpriteBatch batch)
	{
		// seconds handle
		float secondsHandleAngleR = secondsHandleAngle * MathUtils.degreesToRadians;	
		float secondsHandleX = (secondsRadius - 0.005f * clockScale) * MathUtils.sin(secondsHandleAngleR);
		float secondsHandleY = (secondsRadius - 0.005f * clockScale) * MathUtils.cos(secondsHandleAngleR);							
		secondsHandle.setSize(HANDLE_WIDTH * clockScale, HANDLE_HEIGHT * clockScale);							
		secondsHandle.setOrigin(secondsHandle.getWidth() / 2.0f, 0);
		secondsHandle.setPosition(secondsHandleX - secondsHandle.getWidth() / 2.0f, secondsHandleY);
		secondsHandle.setRotation(-secondsHandleAngle);			
		secondsHandle.draw(batch, globalTickOpacity);	
		
		// minutes handle
		float minutesHandleAngleR = minutesHandleAngle * MathUtils.degreesToRadians;	
		float minutesHandleX = (minutesRadius - 0.066f * clockScale) * MathUtils.sin(minutesHandleAngleR);
		float minutesHandleY = (minutesRadius - 0.066f * clockScale) * MathUtils.cos(minutesHandleAngleR);							
		minutesHandle.setSize(HANDLE_WIDTH * clockScale, HANDLE_HEIGHT * clockScale);							
		minutesHandle.setOrigin(minutesHandle.getWidth() / 2.0f, 0);
		minutesHandle.setPosition(minutesHandleX - minutesHandle.getWidth() / 2.0f, minutesHandleY);
		minutesHandle.setRotation(-minutesHandleAngle);			
		minutesHandle.draw(batch, globalTickOpacity);
		
		// hours handle
		float hoursHandleAngleR = hoursHandleAngle * MathUtils.degreesToRadians;	
		float hoursHandleX = (hoursRadius - 0.006f * clockScale) * MathUtils.sin(hoursHandleAngleR);
		float hoursHandleY = (hoursRadius - 0.006f * clockScale) * MathUtils.cos(hoursHandleAngleR);							
		hoursHandle.setSize(HANDLE_WIDTH * clockScale, HANDLE_HEIGHT * clockScale);							
		hoursHandle.setOrigin(hoursHandle.getWidth() / 2.0f, 0);
		hoursHandle.setPosition(hoursHandleX - hoursHandle.getWidth() / 2.0f, hoursHandleY);
		hoursHandle.setRotation(-hoursHandleAngle);			
		hoursHandle.draw(batch, globalTickOpacity);
	}
	
	/**
	 * The same 60 gem sprites are reused for all three rings, so size, origin, position and
	 * rotation are set again before each draw.
	 */
	private void renderColorGems(SpriteBatch batch)
	{
		// seconds
		for (int i = 0; i < NUM_TICKS; i++)
		{
			Sprite sprite = gemSprites[i];
			
			float angle = i * (360.0f / NUM_TICKS); 
			float _r = angle * MathUtils.degreesToRadians;
			float x = secondsRadius * MathUtils.sin(_r);
			float y = secondsRadius * MathUtils.cos(_r);
			
			sprite.setSize(SECONDS_TICK_WIDTH * clockScale, SECONDS_TICK_HEIGHT * clockScale);
			sprite.setOrigin(sprite.getWidth() / 2.0f, 0);
			sprite.setPosition(x - sprite.getWidth() / 2.0f, y);
			sprite.setRotation(-angle);
			
			if (i < clockEngine.seconds())
				sprite.draw(batch, passedSecondsOpacity);
			// This if/else is separate from the test above, so gems before the current second are
			// drawn again with futureSecondsOpacity. The current gem fades in across its second:
			// 250 ms gives alpha 0.25.
			if (i == clockEngine.seconds() && clockEngine.state != ClockEngine.State.Stopped)
				sprite.draw(batch, clockEngine.milliseconds() / 1000.0f);
			else
				sprite.draw(batch, futureSecondsOpacity);
		}
		
		// minutes
		for (int i = 0; i < NUM_TICKS; i++)
		{
			Sprite sprite = gemSprites[i];
			
			float angle = i * (360.0f / NUM_TICKS); 
			float _r = angle * MathUtils.degreesToRadians;
			float x = minutesRadius * MathUtils.sin(_r);
			float y = minutesRadius * MathUtils.cos(_r);
			
			sprite.setSize(MINUTES_TICK_WIDTH * clockScale, MINUTES_TICK_HEIGHT * clockScale);
			sprite.setOrigin(sprite.getWidth() / 2.0f, 0);
			sprite.setPosition(x - sprite.getWidth() / 2.0f, y);
			// The extra 180 degrees flips each minute gem about its base, so it points toward the
			// centre.
			sprite.setRotation(-angle + 180.0f);
			
			if (i < clockEngine.minutes())
				sprite.draw(batch, 1.0f);
			// The current minute's gem fills over that minute: 30 s 500 ms gives (30 + 0.5) / 60 ≈
			// 0.51.
			if (i == clockEngine.minutes())
				sprite.draw(batch, (clockEngine.seconds() + clockEngine.milliseconds() / 1000.0f) / 60.0f);
		}
		
		// hours
		if (clockEngine.hours() > 0)
		{
			for (int i = 0; i < HOUR_TICKS; i++)
			{
				Sprite sprite = gemSprites[i];
				
				float angle = i * (360.0f / NUM_TICKS); 
				float _r = angle * MathUtils.degreesToRadians;
				float x = hoursRadius * MathUtils.sin(_r);
				float y = hoursRadius * MathUtils.cos(_r);
				
				sprite.setSize(HOURS_TICK_WIDTH * clockScale, HOURS_TICK_HEIGHT * clockScale);
				sprite.setOrigin(sprite.getWidth() / 2.0f, 0);
				sprite.setPosition(x - sprite.getWidth() / 2.0f, y);
				sprite.setRotation(-angle);
				
				if (i < clockEngine.hours())
					sprite.draw(batch, 1.0f);
				// The current hour's gem fills over that hour: 30 minutes gives (30 + 0 / 60) / 60
				// = 0.5.
				if (i == clockEngine.hours())
					sprite.draw(batch, (clockEngine.minutes() + clockEngine.seconds() / 60.0f) / 60.0f);
			}
		}
	}
	
	/**
	 * Draws the gray tick sprite at every seconds position from the current second on, so it marks
	 * the part not yet covered. In timer mode it returns after the seconds ring unless any tween
	 * in the manager is running, so the gray minutes and hours rings show there only during
	 * animations.
	 */
	private void renderGrayGems(SpriteBatch batch)
	{
		// seconds			
		Sprite sprite = tick;
		int seconds = (int)clockEngine.seconds();
		int minutes = (int)clockEngine.minutes();
		
		sprite.setSize(SECONDS_TICK_WIDTH * clockScale, SECONDS_TICK_HEIGHT * clockScale);
		sprite.setOrigin(sprite.getWidth() / 2.0f, 0);			
		
		// at 59 seconds render the full ring of ticks
		int startTick = seconds;
		// At second 59 every seconds position is drawn.
		if (seconds == 59)
			startTick = 0;
		
		for (int i = startTick; i < NUM_TICKS; i++)
		{			
			float angle = i * (360.0f / NUM_TICKS); 
			float _r = angle * MathUtils.degreesToRadians;
			float x = secondsRadius * MathUtils.sin(_r);
			float y = secondsRadius * MathUtils.cos(_r);					
			
			sprite.setPosition(x - sprite.getWidth() / 2.0f, y);
			sprite.setRotation(-angle);
			
			sprite.draw(batch, globalTickOpacity);
		}
		
		// in timer mode only render the rest while tweens are running
		if (isTimerMode() && TimerApplication.tweenManager.getRunningTweensCount() == 0)
			return;		
		
		// minutes				
		sprite.setSize(MINUTES_TICK_WIDTH * clockScale, MINUTES_TICK_HEIGHT * clockScale);
		sprite.setOrigin(sprite.getWidth() / 2.0f, 0);					
		// Gray minute ticks start at the current minute, while all ten hour positions are always
		// drawn.
		for (int i = minutes; i < NUM_TICKS; i++)
		{			
			float angle = i * (360.0f / NUM_TICKS); 
			float _r = angle * MathUtils.degreesToRadians;
			float x = minutesRadius * MathUtils.sin(_r);
			float y = minutesRadius * MathUtils.cos(_r);
			
			sprite.setPosition(x - sprite.getWidth() / 2.0f, y);
			sprite.setRotation(-angle + 180.0f);
			
			sprite.draw(batch, globalTickOpacity);								
		}
		
		// hours
		sprite.setSize(HOURS_TICK_WIDTH * clockScale, HOURS_TICK_HEIGHT * clockScale);
		sprite.setOrigin(sprite.getWidth() / 2.0f, 0);		
		for (int i = 0; i < HOUR_TICKS; i++)
		{			
			float angle = i * (360.0f / NUM_TICKS); 
			float _r = angle * MathUtils.degreesToRadians;
			float x = hoursRadius * MathUtils.sin(_r);
			float y = hoursRadius * MathUtils.cos(_r);
			
			sprite.setPosition(x - sprite.getWidth() / 2.0f, y);
			sprite.setRotation(-angle);
			
			sprite.draw(batch, globalTickOpacity);								
		}
	}
	
	/**
	 * Connects the tween ids used in Tween.to calls to the radius and handle-angle fields. Each id
	 * is a single float, so getValues returns 1; an unknown id trips the assert and returns -1.
	 */
	public class ClockAccessor implements TweenAccessor<Clock>
	{
		public static final int SECONDS_RADIUS = 1;
		public static final int MINUTES_RADIUS = 2;
		public static final int HOURS_RADIUS = 3;
		
		public static final int SECONDS_HANDLE_ANGLE = 4;
		public static final int MINUTES_HANDLE_ANGLE = 5;
		public static final int HOURS_HANDLE_ANGLE = 6;
		
		@Override
		public int getValues(Clock target, int tweenType, float[] returnValues)
		{
			switch (tweenType) 
			{
			case SECONDS_RADIUS: returnValues[0] = target.secondsRadius; return 1;
			case MINUTES_RADIUS: returnValues[0] = target.minutesRadius; return 1;
			case HOURS_RADIUS:   returnValues[0] = target.hoursRadius; return 1;
			case SECONDS_HANDLE_ANGLE: returnValues[0] = target.secondsHandleAngle; return 1;
			case MINUTES_HANDLE_ANGLE: returnValues[0] = target.minutesHandleAngle; return 1;
			case HOURS_HANDLE_ANGLE: returnValues[0] = target.hoursHandleAngle; return 1;
			default: assert false; return -1;
			}
		}

		@Override
		public void setValues(Clock target, int tweenType, float[] newValues)
		{
			switch (tweenType) 
			{
			case SECONDS_RADIUS: secondsRadius = newValues[0]; break;
			case MINUTES_RADIUS: minutesRadius = newValues[0]; break;
			case HOURS_RADIUS: hoursRadius = newValues[0]; break;
			case SECONDS_HANDLE_ANGLE: secondsHandleAngle = newValues[0]; break;
			case MINUTES_HANDLE_ANGLE: minutesHandleAngle = newValues[0]; break;
			case HOURS_HANDLE_ANGLE: hoursHandleAngle = newValues[0]; break;
			default: assert false; break;
			}			
		}
	}		
}
