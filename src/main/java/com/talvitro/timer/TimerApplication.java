/*
 * Runs the libGDX lifecycle for a timer app. create builds settings, sounds, a UI and a Clock from
 * one shared texture atlas, and publishes them through static fields so other classes can reach
 * each other. Each frame, tweens and the clock are stepped, the UI is updated from the clock
 * state, and drawing happens in two passes: a scene camera whose shorter screen side is 1 unit,
 * then a pixel camera for text and foreground. Settings are saved on pause and dispose and loaded
 * again on resume.
 */
package com.talvitro.timer;

import aurelienribon.tweenengine.TweenManager;

import com.talvitro.utils.Platform;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

public class TimerApplication implements ApplicationListener {

	private OrthographicCamera camera;
	private SpriteBatch batch;

	public static TweenManager tweenManager;
    public static AppSettings settings;
    public static Sounds sounds;
    public static UI ui;
    public static Clock clock;
    private TextureAtlas atlas;

    private OrthographicCamera uiCamera;

    public Input input;

	@Override
	public void create() {
        settings = new AppSettings();
        Platform.log.d("App Create " + Gdx.graphics.getWidth() + "*" + Gdx.graphics.getHeight());
		tweenManager = new TweenManager();

        // One atlas supplies sprites to both UI and Clock and is disposed only in dispose.
        atlas = new TextureAtlas(Gdx.files.internal("data/packedgraphics.atlas"));

        sounds = new Sounds();
        ui = new UI(atlas);
        clock = new Clock(atlas);

        input = new Input();
        Gdx.input.setInputProcessor(input);

        camera = new OrthographicCamera();
		uiCamera = new OrthographicCamera();
		batch = new SpriteBatch();

        clock.resume();

        // A scheduled alarm is cancelled unless the clock is running or the Countdown tab is
        // active; resume repeats this check.
        if (clock.clockEngine.state != ClockEngine.State.Running && ui.tabState != UI.TabState.Countdown) {
            Platform.utils.cancelScheduledAlarm();
        }
    }

	@Override
	public void dispose() {
        Platform.log.d("App Dispose");
        settings.save();
		batch.dispose();
		atlas.dispose();
	}

	@Override
	public void render() {
        // Tweens advance by a fixed 1/60 s per rendered frame, not by the measured frame time.
        float deltaTime = 1/60f;

		tweenManager.update(deltaTime);

        clock.step();
        ui.step(clock.clockEngine.state);

		Gdx.gl.glClearColor(0.16862746f, 0.16862746f, 0.16862746f, 0);
		Gdx.gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

		batch.begin();

        batch.setProjectionMatrix(camera.combined);
        clock.render(batch);
        ui.render(batch);

        // The second pass uses pixel coordinates because the foreground methods position text in
        // pixels.
        batch.setProjectionMatrix(uiCamera.combined);
        clock.renderForeground(batch);
        ui.renderForeground(batch);

        // Drawn last, inside the same batch and with the pixel camera, so it sits on top of
        // everything.
        input.render(batch);

		batch.end();
	}

	@Override
	public void resize(int width, int height) {
        Platform.log.d("App Resize " + width + "*" + height);
        // The shorter side becomes 1 unit, and the default camera position at the origin centres
        // the scene. For example, 480×800 gives a viewport of 1×1.667, so x runs from -0.5 to 0.5.
        if (height > width) {
            camera.viewportWidth = 1;
            camera.viewportHeight = (float)height / width;
            camera.update();
        } else {
            camera.viewportWidth = (float)width / height;
            camera.viewportHeight = 1;
            camera.update();
        }

        // Centring the camera at half the window size puts pixel (0,0) at the bottom-left corner.
        uiCamera.viewportWidth = width;
        uiCamera.viewportHeight = height;
        uiCamera.position.set(width / 2, height / 2, 0);
        uiCamera.update();

        ui.resize(width, height);
        clock.resize(width, height);
    }

	@Override
	public void pause() {
        Platform.log.d("App Pause");
        clock.pause();
        settings.save();
	}

	@Override
	public void resume() {
        Platform.log.d("App Resume");
        // Settings are reloaded before the clock resumes.
        settings.load();
        clock.resume();

        if (clock.clockEngine.state != ClockEngine.State.Running && ui.tabState != UI.TabState.Countdown) {
            Platform.utils.cancelScheduledAlarm();
        }
    }
}
