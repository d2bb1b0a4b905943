/*
 * Draws the tab bar, the sound and microphone buttons, the clock labels and a fading info overlay,
 * and routes touches to them. resize must run before rendering and touch handling, because it sets
 * the scene size, the sprite sizes, the font scale and every touch rectangle. Each frame, step
 * chooses the label text from the clock state and advances the overlay fade. render then draws
 * sprites in scene units, and renderForeground draws text and the overlay in pixels. Touch
 * rectangles are in pixels with y measured down from the top, while sprites use the camera's y-up
 * scene.
 */
package com.talvitro.timer;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.equations.Quad;

import com.talvitro.utils.AppStrings;
import com.talvitro.utils.Platform;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Rectangle;

public class UI {

    /**
     * Set once the market or cross-promo link is opened, after which the overlay shows a thanks
     * line instead of the three promo lines.
     */
    boolean visitedMarket = false;
    boolean portrait = false;

    enum TabState {Timer, Countdown}

    private String innerCircleString;
    private String outerAreaString;
    private Sprite tabBar;
    private Sprite tabHighlight;
    private Sprite uiFontSprite;
    public TabState tabState;
    private float sceneWidth;
    private float sceneHeight;
    /**
     * Pixel length of one scene unit, equal to the shorter window side.
     */
    private float sceneUnitsToPixels;
    public float fontScaleFactor;
    private Sprite promoSprite;
    private Sprite infoSprite;
    private Sprite sound;
    private Sprite silent;
    private Sprite microphone;

    private Sprite overlayBackground;
    /**
     * Changed by 0.035 on each step toward open or closed, and read as the overlay alpha.
     */
    private float overlayOpacity = 0f;
    private boolean overlayOpen = false;

    private Rectangle timerTabArea;
    private Rectangle countdownTabArea;
    private Rectangle infoArea;
    private Rectangle soundArea;
    private Rectangle marketArea;
    private Rectangle crossPromoArea;
    private Rectangle microphoneArea;

    private BitmapFont uiFont;
    private Tween tabHighlightTween;

    public UI(TextureAtlas atlas) {
        // Registering the accessor lets Tween.to animate the tab highlight sprite.
        Tween.registerAccessor(Sprite.class, new SpriteAccessor());

        tabBar = atlas.createSprite("tabbar");
        tabHighlight = atlas.createSprite("tabhighlight");

        // The "zh" locale loads its own font file and atlas region, and every other locale shares
        // the "ui" font.
        if (Platform.tr.getString(AppStrings.LogicalId.locale).equals("zh")) {
            uiFontSprite = atlas.createSprite("zh");
            uiFont = new BitmapFont(Gdx.files.internal("data/zh.fnt"), uiFontSprite, false);
        } else {
            uiFontSprite = atlas.createSprite("ui");
            uiFont = new BitmapFont(Gdx.files.internal("data/ui.fnt"), uiFontSprite, false);
        }

        infoSprite = atlas.createSprite("info");
        promoSprite = atlas.createSprite("5sw");
        sound = atlas.createSprite("sound");
        silent = atlas.createSprite("silent");
        microphone = atlas.createSprite("mic");

        overlayBackground = atlas.createSprite("overlay");

        timerTabArea = new Rectangle();
        countdownTabArea = new Rectangle();
        infoArea = new Rectangle();
        soundArea = new Rectangle();
        marketArea = new Rectangle();
        crossPromoArea = new Rectangle();
        microphoneArea = new Rectangle();
    }

     /**
      * Selecting the current tab does nothing. Otherwise the highlight slides to the right half
      * (x=0) for Countdown or to the left half (x=-sceneWidth/2) for Timer, and the new tab is
      * written to settings.
      */
     public void setActiveTab(TabState newTabState) {
        if (newTabState != tabState) {
            if (newTabState == TabState.Countdown) {
                // The POSITION target is an x,y position. The y value matches the resting position
                // set in resize.
                tabHighlightTween = Tween.to(tabHighlight, SpriteAccessor.POSITION, Clock.CONFIGURE_TWEEN_DURATION)
                        .target(0, sceneHeight / 2 - tabBar.getHeight() + 0.013f)
                        .ease(Quad.OUT)
                        .start(TimerApplication.tweenManager);
            } else if (newTabState == TabState.Timer) {
                tabHighlightTween = Tween.to(tabHighlight, SpriteAccessor.POSITION, Clock.CONFIGURE_TWEEN_DURATION)
                        .target(-sceneWidth / 2, sceneHeight / 2 - tabBar.getHeight() + 0.013f)
                        .ease(Quad.OUT)
                        .start(TimerApplication.tweenManager);
            }
            tabState = newTabState;
            TimerApplication.settings.values.tab = tabState;
        }
    }

    /**
     * Running shows the pause label. Stopped and Paused show the start label only when the clock
     * can start, and Paused also shows the reset label below. An empty outer label is also what
     * lets the microphone button appear.
     */
    public void step(ClockEngine.State clockState) {
        if (clockState == ClockEngine.State.Running) {
            innerCircleString = Platform.tr.getString(AppStrings.LogicalId.pause);
            outerAreaString = "";
        } else if (clockState == ClockEngine.State.Stopped) {
            innerCircleString = TimerApplication.clock.canStart()
                    ? Platform.tr.getString(AppStrings.LogicalId.start) : "";
            outerAreaString = "";
        } else if (clockState == ClockEngine.State.Paused) {
            innerCircleString = TimerApplication.clock.canStart()
                    ? Platform.tr.getString(AppStrings.LogicalId.start) : "";
            outerAreaString = Platform.tr.getString(AppStrings.LogicalId.reset);
        } else {
            assert false;
        }

        // Opening adds 0.035 while the value is at most 0.95, so starting from 0 it stops at 0.98
        // after 28 steps. Closing subtracts while the value is at least 0, so it can end slightly
        // below 0, which renderForeground treats as hidden.
        if (overlayOpen && overlayOpacity <= 0.95f) {
            overlayOpacity+=0.035f;
        } else if (!overlayOpen && overlayOpacity >= 0f) {
            overlayOpacity-=0.035f;
        }
    }

    /**
     * While the overlay is open, a touch returns true: it opens the market or cross-promo link, or
     * otherwise closes the overlay, and tabs and buttons are ignored. With the overlay closed, the
     * first match wins in the order timer tab, countdown tab, mic, info, sound. Only tab and info
     * presses return true, so mic, sound and misses are reported as unhandled.
     */
    public boolean touchDown(Circle touchPoint) {
        boolean timerTabPressed = Intersector.overlaps(touchPoint, timerTabArea);
        boolean countdownTabPressed = Intersector.overlaps(touchPoint, countdownTabArea);
        boolean infoPressed = Intersector.overlaps(touchPoint, infoArea);
        // The sound and mic buttons can be hit only when they are visible and the clock is not
        // running.
        boolean soundPressed = soundButtonEnabled() && Intersector.overlaps(touchPoint, soundArea);
        boolean micPressed = microphoneButtonEnabled() && Intersector.overlaps(touchPoint, microphoneArea);
        boolean handled = true;

        if (overlayOpen) {
            boolean marketPressed = Intersector.overlaps(touchPoint, marketArea);
            boolean crossPromoPressed = Intersector.overlaps(touchPoint, crossPromoArea);

            if (marketPressed) {
                Platform.utils.openMarket();
                visitedMarket = true;
            } else if (crossPromoPressed) {
                Platform.utils.openCrossPromo();
                visitedMarket = true;
            } else {
                overlayOpen = false;
            }
        } else {
            System.out.println("touchPoint = [" + touchPoint.x + "," + touchPoint.y + "]");
            if (timerTabPressed) {
                TimerApplication.ui.setActiveTab(UI.TabState.Timer);
            } else if (countdownTabPressed) {
                TimerApplication.ui.setActiveTab(UI.TabState.Countdown);
            } else if (micPressed) {
                Platform.utils.recognizeSpeech();
            } else if (infoPressed) {
                overlayOpen = !overlayOpen;
            } else if (soundPressed) {
                Platform.utils.pickAlarm();
            }
            handled = timerTabPressed || countdownTabPressed || infoPressed;
        }

        return handled;
    }

    /**
     * Sprites here are in scene units. The sound and mic icons fade with the clock's
     * globalTickOpacity, and a null alarm URI shows the silent icon.
     */
    public void render(SpriteBatch batch) {
        tabBar.draw(batch);
        tabHighlight.draw(batch);

        infoSprite.draw(batch);
        if (microphoneButtonVisible())
            microphone.draw(batch, TimerApplication.clock.globalTickOpacity);

        if (soundButtonVisible()) {
            if (TimerApplication.settings.values.alarmUri == null) {
                silent.draw(batch, TimerApplication.clock.globalTickOpacity);
            } else {
                sound.draw(batch, TimerApplication.clock.globalTickOpacity);
            }
        }
    }

    /**
     * Scene size times sceneUnitsToPixels gives back the window size in pixels, for example 1×480
     * by 1.667×480 = 480×800. Each tab label is centred in its half of the window and vertically
     * in the tab bar.
     */
    public void renderForeground(SpriteBatch batch) {
        float windowWidth = sceneWidth * sceneUnitsToPixels;
        float windowHeight = sceneHeight * sceneUnitsToPixels;

        BitmapFont.TextBounds bounds = uiFont.getBounds(innerCircleString);
        uiFont.draw(batch, innerCircleString,
                windowWidth / 2 - bounds.width / 2,
                windowHeight / 2 + bounds.height - sceneUnitsToPixels * 0.25f * TimerApplication.clock.clockScale);

        bounds = uiFont.getBounds(outerAreaString);
        uiFont.draw(batch, outerAreaString,
                windowWidth / 2 - bounds.width / 2, 0.2f * TimerApplication.clock.clockScale * sceneUnitsToPixels);

        bounds = uiFont.getBounds(Platform.tr.getString(AppStrings.LogicalId.tab_timer));
        uiFont.draw(batch, Platform.tr.getString(AppStrings.LogicalId.tab_timer),
                sceneWidth * sceneUnitsToPixels / 4 - bounds.width / 2,
                windowHeight - tabBar.getHeight() * sceneUnitsToPixels / 2 + bounds.height / 2);

        bounds = uiFont.getBounds(Platform.tr.getString(AppStrings.LogicalId.tab_countdown));
        uiFont.draw(batch, Platform.tr.getString(AppStrings.LogicalId.tab_countdown),
                windowWidth - windowWidth / 4 - bounds.width / 2,
                windowHeight - tabBar.getHeight() * sceneUnitsToPixels / 2 + bounds.height / 2);

        // Skipping a non-positive opacity hides the overlay once the fade-out finishes.
        if (overlayOpacity > 0) {
            renderInfoOverlay(batch, windowWidth, windowHeight);
        }
    }

    
    /**
     * Uses the same shorter-side-is-one-unit rule as the application cameras. For example, 480×800
     * gives sceneWidth 1, sceneHeight 1.667, 480 pixels per unit, and portrait.
     */
    public void resize(float width, float height) {
        if (height > width) {
            sceneWidth = 1f;
            sceneHeight = height/width;
            sceneUnitsToPixels = width;
            portrait = true;
        } else {
            sceneWidth = width/height;
            sceneHeight = 1f;
            sceneUnitsToPixels = height;
            portrait = false;
        }

        Platform.log.d("SCENE WIDTH " + sceneWidth);
        Platform.log.d("SCENE HEIGHT " + sceneHeight);

        // The font scale depends only on width: up to 400 gives 0.45, 401–480 gives 0.65, above
        // 1400 gives 1.6, and anything else gives 1. A 480-wide portrait screen therefore gets
        // 0.65.
        if (width <= 400) {
            fontScaleFactor = 0.45f;
        } else if (width <= 480) {
            fontScaleFactor = 0.65f;
        } else if (width > 1400) {
            fontScaleFactor = 1.6f;
        } else {
            fontScaleFactor = 1f;
        }

        Platform.log.d("Font scale factor " + fontScaleFactor);
        uiFont.setScale(fontScaleFactor, fontScaleFactor);

        tabBar.setSize(sceneWidth, 0.15f);
        tabBar.setPosition(-sceneWidth / 2, sceneHeight / 2 - tabBar.getHeight());

        // The saved tab is applied here without a tween, which is how the initial tab is restored.
        tabState = TimerApplication.settings.values.tab;
        tabHighlight.setSize(sceneWidth / 2, 0.01f);
        if (tabState == TabState.Timer) {
            tabHighlight.setPosition(-sceneWidth / 2, sceneHeight / 2 - tabBar.getHeight() + 0.013f);
        } else if (tabState == TabState.Countdown) {
            tabHighlight.setPosition(0, sceneHeight / 2 - tabBar.getHeight() + 0.013f);
        }

        // The tab bar is 0.15 units tall at the top, so at 480 pixels wide each tab area is 240×72
        // pixels starting at y=0 in top-origin touch coordinates.
        timerTabArea.set(0, 0, width /2 , tabBar.getHeight() * sceneUnitsToPixels);
        countdownTabArea.set(width /2, 0, width /2 , tabBar.getHeight() * sceneUnitsToPixels);

        infoSprite.setSize(0.12f, 0.12f);
        infoSprite.setPosition((sceneWidth / 2) - infoSprite.getWidth(), -sceneHeight / 2);
        float infoHeight = infoSprite.getHeight() * sceneUnitsToPixels;
        float infoWidth = infoSprite.getWidth() * sceneUnitsToPixels;
        // The icon sits at the bottom-right of the scene, which in top-origin coordinates is y =
        // height - infoHeight. At 480×800 that gives a 57.6-pixel square at (422.4, 742.4).
        infoArea.set(width - infoWidth, height - infoHeight, infoWidth ,infoHeight);
        System.out.println("infoHeight = " + infoHeight);

        // The sound and silent icons share the bottom-left corner, so soundArea serves both.
        silent.setSize(0.12f, 0.12f);
        silent.setPosition(-sceneWidth / 2, -sceneHeight / 2);

        sound.setSize(0.12f, 0.12f);
        sound.setPosition(-sceneWidth / 2, -sceneHeight / 2);

        float soundHeight = sound.getHeight() * sceneUnitsToPixels;
        float soundWidth = sound.getWidth() * sceneUnitsToPixels;
        soundArea.set(0, height - soundHeight, soundWidth ,soundHeight);
        System.out.println("soundHeight = " + soundHeight);

        // The width is 0.11 units and the height keeps the atlas aspect ratio. The icon is centred
        // horizontally with its centre 0.15 × clockScale above the bottom.
        microphone.setSize(0.11f, 0.11f * microphone.getHeight() / microphone.getWidth());
        microphone.setPosition(-microphone.getWidth() / 2, -sceneHeight / 2 + 0.15f * TimerApplication.clock.clockScale - microphone.getHeight() / 2);

        // The same box is converted to top-origin pixels and then grown by 0.03 units on each
        // side, which is 14.4 pixels at 480 wide.
        microphoneArea.set(width /2 - microphone.getWidth() / 2 * sceneUnitsToPixels,
                height - (0.15f * TimerApplication.clock.clockScale + microphone.getHeight() / 2 ) * sceneUnitsToPixels,
                microphone.getWidth() * sceneUnitsToPixels ,microphone.getHeight() * sceneUnitsToPixels) ;
        inflateTouchArea(microphoneArea, 0.03f * sceneUnitsToPixels);
        System.out.println("microphoneArea = " + microphoneArea);

        // The line height of info_promo1 at the font scale just set is the unit for the overlay
        // link areas. Portrait gets a band from 9 to 15 line heights below the top, matching where
        // renderInfoOverlay draws the promo lines.
        BitmapFont.TextBounds bounds = uiFont.getBounds(Platform.tr.getString(AppStrings.LogicalId.info_promo1));
        if (portrait) {
            marketArea.set(0, bounds.height * 9, width, bounds.height * 6);
        } else {
            // no market area in landscape
            marketArea.set(0, 0, 0, 0);
        }

        // The cross-promo height follows the promo sprite size, which is halved below font scale
        // 0.5 just as renderInfoOverlay halves the drawn sprite.
        if (fontScaleFactor >= 0.5) {
            crossPromoArea.set(0, height / 2 - bounds.height * 4, width, promoSprite.getHeight());
        } else {
            crossPromoArea.set(0, height / 2 - bounds.height * 4, width, promoSprite.getHeight() / 2 + bounds.height * 4);
        }
    }

    private boolean microphoneButtonEnabled() {
        return microphoneButtonVisible() && TimerApplication.clock.clockEngine.state != ClockEngine.State.Running;
    }

    private boolean microphoneButtonVisible() {
        // outerAreaString is compared by reference, so this holds only after step has assigned the
        // "" literal, which happens when the clock is not Paused.
        return Platform.utils.speechRecognitionEnabled() && tabState == TabState.Countdown && outerAreaString == "";
    }

    private boolean soundButtonEnabled() {
        return soundButtonVisible() && TimerApplication.clock.clockEngine.state != ClockEngine.State.Running;
    }

    private boolean soundButtonVisible() {
        // The sound button exists only on the Countdown tab.
        return tabState == TabState.Countdown;
    }

    private void inflateTouchArea(Rectangle area, float extraPixels) {
        // Grows each side by extraPixels, which keeps the centre in place.
        area.set(area.x - extraPixels, area.y - extraPixels, area.width + extraPixels * 2, area.height + 2 * extraPixels);
    }


    /**
     * Works in pixels. sw and sh are the window width and height passed from renderForeground.
     */
    private void renderInfoOverlay(SpriteBatch batch, float sw, float sh) {
        Color color = batch.getColor();
        color.a = overlayOpacity;
        // The overlay alpha is written into the batch's own colour, so the tiles are drawn at
        // overlayOpacity.
        batch.setColor(color);

        float rectdimx = overlayBackground.getWidth();
        float rectdimy = overlayBackground.getHeight();

        // Tiles step by the overlay sprite size from the bottom-left until the window is covered,
        // so the last row or column can extend past the edge.
        for (int x = 0; x < sw; x+=rectdimx) {
            for (int y = 0; y < sh; y+=rectdimy) {
                batch.draw(overlayBackground, x, y, rectdimx, rectdimy);
            }
        }
        
        batch.setColor(color);

        uiFont.setColor(1f, 1f, 1f, overlayOpacity);


        BitmapFont.TextBounds bounds = uiFont.getBounds(Platform.tr.getString(AppStrings.LogicalId.info_title));
        // The title's line height at full scale is the spacing unit for the subtitle and promo
        // lines.
        float top = bounds.height;
        uiFont.draw(batch, Platform.tr.getString(AppStrings.LogicalId.info_title),
                sw / 2 - bounds.width / 2,
                sh - bounds.height * 4.5f);

        // The subtitle is skipped at the smallest font scale and drawn at 0.555 of the normal
        // scale, which the next setScale restores.
        if (fontScaleFactor >= 0.5) {
            uiFont.setScale(fontScaleFactor * 0.555f, fontScaleFactor * 0.555f);
            bounds = uiFont.getBounds(Platform.tr.getString(AppStrings.LogicalId.info_subtitle));
            uiFont.draw(batch, Platform.tr.getString(AppStrings.LogicalId.info_subtitle),
                    sw / 2 - bounds.width / 2,
                    sh - top * 5.6f);
        }

        uiFont.setScale(fontScaleFactor, fontScaleFactor);

        uiFont.setColor(0.9777778f, 0.53333336f, 0.16888888f, overlayOpacity);
        String promoLine1;
        String promoLine2;
        String promoLine3;
        if (visitedMarket) {
            promoLine1 = Platform.tr.getString(AppStrings.LogicalId.info_thanks);
            promoLine2 = "";
            promoLine3 = "";
        } else {
            promoLine1 = Platform.tr.getString(AppStrings.LogicalId.info_promo1);
            promoLine2 = Platform.tr.getString(AppStrings.LogicalId.info_promo2);
            promoLine3 = Platform.tr.getString(AppStrings.LogicalId.info_promo3);
        }
        String crossPromoLine = Platform.tr.getString(AppStrings.LogicalId.info_cross_promo);

        // Promo lines appear only in portrait, which matches marketArea being empty in landscape.
        // They start 9 title heights below the top and are spaced 2 line heights apart.
        if (portrait) {
            bounds = uiFont.getBounds(promoLine1);
            uiFont.draw(batch, promoLine1,
                    sw / 2 - bounds.width / 2,
                    sh - top * 9);

            bounds = uiFont.getBounds(promoLine2);
            uiFont.draw(batch, promoLine2,
                    sw / 2 - bounds.width / 2,
                    sh - top * 9 - bounds.height * 2);

            bounds = uiFont.getBounds(promoLine3);
            uiFont.draw(batch, promoLine3,
                    sw / 2 - bounds.width / 2,
                    sh - top * 9 - bounds.height * 4);
        }

        uiFont.setColor(1f, 1f, 1f, overlayOpacity);
        bounds = uiFont.getBounds(crossPromoLine);
        // Drawn 4 line heights above the middle, which is the top edge of crossPromoArea once
        // converted to top-origin coordinates.
        uiFont.draw(batch, crossPromoLine,
                sw / 2 - bounds.width / 2,
                sh / 2 + bounds.height * 4);

        if (fontScaleFactor >= 0.5) {
            batch.draw(promoSprite,
                    sw / 2 - promoSprite.getWidth() / 2,
                    sh / 2 - promoSprite.getHeight() + bounds.height * 3);

        } else {
            // At small font scales the sprite is drawn at half size, and the quarter-width offset
            // keeps it centred.
            batch.draw(promoSprite,
                    sw / 2 - promoSprite.getWidth() / 4,
                    sh / 2 - promoSprite.getHeight() / 2,
                    promoSprite.getWidth() / 2,
                    promoSprite.getHeight() / 2);
        }

        bounds = uiFont.getBounds(Platform.tr.getString(AppStrings.LogicalId.info_exit));
        // Scales of 1 or more place the exit hint 2 line heights above the sprite's lower edge,
        // and smaller scales place it 4.
        if (fontScaleFactor >= 1) {
            uiFont.draw(batch, Platform.tr.getString(AppStrings.LogicalId.info_exit),
                    sw / 2 - bounds.width / 2,
                    sh / 2 - promoSprite.getHeight() + bounds.height * 2);
        } else {
            uiFont.draw(batch, Platform.tr.getString(AppStrings.LogicalId.info_exit),
                    sw / 2 - bounds.width / 2,
                    sh / 2 - promoSprite.getHeight() + bounds.height * 4);
        }

        bounds = uiFont.getBounds(Platform.tr.getString(AppStrings.LogicalId.info_copyright));
        uiFont.draw(batch, Platform.tr.getString(AppStrings.LogicalId.info_copyright),
                sw / 2 - bounds.width / 2,
                3.5f * bounds.height);

        String versionString = String.format(Platform.tr.getString(AppStrings.LogicalId.info_version_format), Platform.tr.getString(AppStrings.LogicalId.app_version));
        bounds = uiFont.getBounds(versionString);
        uiFont.draw(batch, versionString,
                sw / 2 - bounds.width / 2,
                2 * bounds.height);


        // reset font overrides
        uiFont.setScale(fontScaleFactor, fontScaleFactor);
        uiFont.setColor(1f, 1f, 1f, 1f);
    }
}
