package com.talvitro.timer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;

/**
 * The short click sounds of the clock, loaded once from the assets: click1 for start and pause,
 * click2 for reset.
 */
public class Sounds {

	private Sound click1 = Gdx.audio.newSound(Gdx.files.internal("data/click1.wav"));
	private Sound click2 = Gdx.audio.newSound(Gdx.files.internal("data/click2.wav"));

	public void click1() {
		click1.play();
	}

	public void click2() {
		click2.play();
	}
}
