/*
 * Routes libGDX input events to the timer: touches go first to the UI and, if it does not take
 * them, to the clock, while key releases map to clock commands or exit. MainActivity forwards the
 * volume keys here as key-up events.
 */
package com.talvitro.timer;

import com.talvitro.utils.Platform;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Circle;

public class Input extends InputAdapter {

	private final static int touchSize = 1;
	private Circle touchPoint = new Circle(0,0,0);
	
	public void render (SpriteBatch spriteBatch) {
	}
	
	@Override
    public boolean keyDown(int keycode) {
        return super.keyDown(keycode);
    }

    @Override
    public boolean keyUp(int keycode) {
        // Q and R act and then still fall through to the else branch, so their return value comes
        // from InputAdapter.
        boolean handled = true;

        if (keycode == com.badlogic.gdx.Input.Keys.Q) {
        	Gdx.app.exit();
        }
        
        if (keycode == com.badlogic.gdx.Input.Keys.R) {
        	TimerApplication.clock.reset(true);
        }
        
        if (keycode == com.badlogic.gdx.Input.Keys.VOLUME_UP) {
        	Platform.log.d("Volume up up");
        	TimerApplication.clock.toggle();
        } else if (keycode == com.badlogic.gdx.Input.Keys.VOLUME_DOWN) {
        	Platform.log.d("Volume down up");
        	TimerApplication.clock.reset(true);
        } else {
            handled = super.keyUp(keycode);
        }
        return handled;
    }

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		touchPoint.set(screenX, screenY, touchSize);
		// Any touch silences a ringing alarm before the UI or clock sees it.
		Platform.utils.silenceAlarm();
		
		boolean handled = TimerApplication.ui.touchDown(touchPoint);
		if (!handled) {
			handled = TimerApplication.clock.touchDown(touchPoint);
		}
		return handled;
	}
	
	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		touchPoint.set(screenX, screenY, touchSize);
		return TimerApplication.clock.touchDragged(touchPoint);
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		// touchPoint is not updated here, so the clock receives the position from the last
		// touchDown or touchDragged.
		return TimerApplication.clock.touchUp(touchPoint);
	}	
	
}
