/*
 * Title menu scene that cycles through a fixed list of menu entries, each shown as a frame of one
 * banner sprite, with left and right arrows and a two-phase slide animation between entries.
 * Confirming an entry sets inSubScreen, and from then on update, keyPressed, pointerPressed and
 * paint all dispatch on the state code at stateOrder[stateIndex]. States 0 and 1 dispose the menu
 * and hand over to a new scene. States 2, 6 and 7 host an options menu, loading screen or about
 * screen in place until it reports done, and state 8 is an exit prompt. Input is ignored while a
 * slide runs, and sound setup waits for the first update.
 */
package com.fenrivio.game1110;

import game.engine.GameActivity;
import game.engine.Scene;
import game.engine.Engine;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainScreen implements Scene
{
    private Image background;
    private Sprite titleBanner;   // Title
    private Sprite leftArrow;   // Arrow Left
    private Sprite rightArrow;  // Arrow Right
    private Sprite slideLeft;  // Slide Left
    private Sprite slideRight;   // Slide Right
    private Sprite yesButton; // yesButton
    private Sprite noButton; // noButton
    private OptionsMenu optionsMenu; // gameMenu
    private LoadingScreen subScreen;
    private AboutScreen aboutScreen;
    /**
     * A position in stateOrder, not a state code; the state is stateOrder[stateIndex] and the
     * banner frame is frameMap of that state.
     */
    private int stateIndex; // state
    /**
     * Phase-one frame of slideLeft, stepped up on each 20 ms tick; reaching 4 ends phase one.
     */
    private int slideFrame; // slideFrame
    /**
     * Phase-two frame of slideRight, counted down from 3; reaching -1 ends the slide.
     */
    private int slideStep;
    private boolean sliding; // sliding
    /**
     * False during phase one, when slideLeft is drawn; true during phase two, when slideRight is
     * drawn.
     */
    private boolean slideHold; // slideHold
    private boolean slideBackward; // slideBackward
    /**
     * Menu entries in display order, filled by the static block; stateIndex wraps at both ends.
     */
    private static int[] stateOrder;    // menuOrder
    /**
     * While true, all four scene callbacks route to the current entry's handler instead of the
     * carousel.
     */
    private boolean inSubScreen;
    /**
     * Set by dispose so that paint skips the sprites it has nulled.
     */
    private boolean disposed;

    static MainScreen instance;
    private long lastTickTime;
    /**
     * True while a 20 ms interval is being timed from lastTickTime.
     */
    private boolean tickPending;
    /**
     * Left false by the constructor so that the first update loads sound settings, starts
     * background track 0 and loads the effects.
     */
    private boolean initialized = false;

    private LoadingScreen2 resourceLoader;

    /**
     * Read as frameMap[stateOrder[stateIndex]]. With the current order, state 6 shows frame 3,
     * state 7 frame 4, state 9 frame 5 and state 8 frame 6; entries 3 to 5 are never read.
     */
    public static final int[] frameMap = {0, 1, 2, -9, -7, -8, 3, 4, 6, 5};

    /**
     * Loads assets while a LoadingScreen2 is the engine's scene, calling advance between groups so
     * its progress moves. The banner is centered at the top, and the other carousel sprites are
     * placed relative to it.
     */
    public MainScreen()
    {
        instance = this;
        this.inSubScreen = false;
        this.disposed = false;

        // Made the scene before any image loads, so progress is visible during loading.
        this.resourceLoader = new LoadingScreen2(4);
        Engine.instance.setScene(this.resourceLoader);
        this.resourceLoader.advance();

        this.background = Sprite.loadImage("start_bg");
        this.resourceLoader.advance();

        this.titleBanner = new Sprite(Sprite.loadImage("UI103"), 7, true);
        this.titleBanner.setPositionX((GameConfig.screenWidth - this.titleBanner.getWidth()) / 2);
        this.titleBanner.setPositionY(GameConfig.topY);

        this.leftArrow = new Sprite(Sprite.loadImage("arrow_left"));
        // The left arrow's right edge touches the banner's left edge, and the arrow is vertically
        // centered on the banner.
        this.leftArrow.setPositionX(this.titleBanner.getX() - this.leftArrow.getWidth());
        this.leftArrow.setPositionY(this.titleBanner.getY() + (this.titleBanner.getHeight() - this.leftArrow.getHeight()) / 2);

        this.rightArrow = new Sprite(Sprite.loadImage("arrow_right"));
        this.rightArrow.setPositionX(this.titleBanner.getX() + this.titleBanner.getWidth());
        this.rightArrow.setPositionY(this.titleBanner.getY() + (this.titleBanner.getHeight() - this.leftArrow.getHeight()) / 2);

        // Both slide overlays sit exactly over the banner, so during a slide they are drawn on top
        // of it.
        this.slideLeft = new Sprite(Sprite.loadImage("UI104"), 4, null, true, false);
        this.slideLeft.setPositionX(this.titleBanner.getX());
        this.slideLeft.setPositionY(this.titleBanner.getY());

        this.resourceLoader.advance();
        this.slideRight = new Sprite(Sprite.loadImage("UI104"), 4, null, true, true);
        this.slideRight.setPositionX(this.titleBanner.getX());
        this.slideRight.setPositionY(this.titleBanner.getY());

        // No position is set here; paint places these buttons on every frame of the exit prompt.
        this.yesButton = new Sprite(Screen.loadImage("ui/button_yes"), 2, null, true, false);
        this.noButton = new Sprite(Screen.loadImage("ui/button_no"), 2, null, true, false);

        this.initialized = false;
        GameActivity.refresh();
    }      // MainScreen

    /**
     * Nulls the carousel sprites and the static instance. The only callers are the state 0 and 1
     * branches of update, just before setScene.
     */
    private void dispose()
    {
        this.disposed = true;
        // Clear controls
        this.titleBanner = null;
        this.leftArrow = null;
        this.rightArrow = null;
        this.slideLeft = null;
        this.slideRight = null;
        this.background = null;
        instance = null;
        System.gc();
    }      // dispose

    public final void update()
    {
        if (!this.initialized) {
            SoundManager.loadSettings();
            SoundManager.playBgm(0);
            SoundManager.resumeBgm();
            SoundManager.loadSfx();
            this.initialized = true;
        }

        if (this.inSubScreen) {
            // States 0 and 1 leave the menu at once. States 2, 6 and 7 keep a lazily built child
            // alive until its done flag is seen, then clear inSubScreen to return to the carousel.
            // States 8 and 9 have no case, so update does nothing for them.
            switch (stateOrder[this.stateIndex]) {
                case 0:
                    this.dispose();
                    Engine.instance.setScene(new Dialog(false, true));
                    return;
                case 1:
                    this.dispose();
                    // The last played role is loaded into the current slot before the game scene
                    // is built.
                    BattleRole.setCurrentSlot(Storage.getLastPlayedRole());
                    Engine.instance.setScene(new GameScene());
                    return;
                case 2:
                    // Built on first use and nulled on close, so reopening options gives a fresh
                    // menu.
                    if (this.optionsMenu == null) {
                        this.optionsMenu = new OptionsMenu(false);
                    }

                    this.optionsMenu.update();
                    // closed is polled rather than signalled, so dispose runs on the first update
                    // after the closing key or tap.
                    if (this.optionsMenu.closed) {
                        this.optionsMenu.dispose();
                        this.optionsMenu = null;
                        this.inSubScreen = false;
                    }
                    break;
                case 6:
                    if (this.subScreen == null) {
                        this.subScreen = new LoadingScreen(3);
                    }

                    this.subScreen.update();
                    if (this.subScreen.finished) {
                        this.subScreen.release();
                        this.subScreen = null;
                        this.inSubScreen = false;
                        GameActivity.refresh();
                    }
                    break;
                case 7:
                    if (this.aboutScreen == null) {
                        this.aboutScreen = new AboutScreen();
                    }

                    // The about screen is never updated here; keyPressed or its own pointerPressed
                    // sets dismissed.
                    if (this.aboutScreen.dismissed) {
                        this.aboutScreen.dispose();
                        this.aboutScreen = null;
                        this.inSubScreen = false;
                    }
                    break;
            }

            return;
        }

        // Each 20 ms tick first steps slideFrame up to 4, then switches to phase two and steps
        // slideStep from 3 down to -1. That makes eight ticks in all, at least 160 ms.
        if (this.sliding) {
            // Advance the slide animation at most once every 20 ms
            if (!this.tickPending) {
                // The timer restarts on the update after each tick, so ticks are at least 20 ms
                // apart and arrive later when frames are slow.
                this.lastTickTime = System.currentTimeMillis();
                this.tickPending = true;
            }

            boolean tick;
            if (System.currentTimeMillis() - this.lastTickTime >= 20L) {
                this.tickPending = false;
                tick = true;
            } else {
                tick = false;
            }

            if (tick) {
                if (!this.slideHold) {
                    ++this.slideFrame;
                    // The entry changes at this midpoint, so the banner frame switches between the
                    // slideLeft and slideRight phases.
                    if (this.slideFrame == 4) {
                        this.slideHold = true;
                        this.slideFrame = 0;
                        this.slideStep = 3;
                        // Skip the continue entry when there is nothing to continue
                        if (this.slideBackward) {
                            if (--this.stateIndex < 0) {
                                this.stateIndex = stateOrder.length - 1;
                            }

                            // Entry state 1 is skipped when save data fails to initialise or when
                            // there is no usable last role. Each failed check moves one more step
                            // in the slide direction. Example: going backward from index 2 lands
                            // on index 1, and with no last role the index becomes 0.
                            if (stateOrder[this.stateIndex] == 1) {
                                if (!SaveStore.initSaveData()) {
                                    --this.stateIndex;
                                }

                                if (Storage.getLastPlayedRole() < 0) {
                                    --this.stateIndex;
                                } else if (Storage.getRoleValue(Storage.getLastPlayedRole(), 4) < 0) {
                                    --this.stateIndex;
                                }
                            }

                            // Wraps again after the skip steps. Example: from index 1 with both
                            // checks failing, the index reaches -1 and becomes 6.
                            if (this.stateIndex < 0) {
                                this.stateIndex = stateOrder.length - 1;
                            }
                        } else {
                            if (++this.stateIndex >= stateOrder.length) {
                                this.stateIndex = 0;
                            }

                            // State 1 sits at index 1, so a forward skip reaches index 3 at most
                            // and needs no second wrap.
                            if (stateOrder[this.stateIndex] == 1) {
                                if (!SaveStore.initSaveData()) {
                                    ++this.stateIndex;
                                }

                                if (Storage.getLastPlayedRole() < 0) {
                                    ++this.stateIndex;
                                } else if (Storage.getRoleValue(Storage.getLastPlayedRole(), 4) < 0) {
                                    ++this.stateIndex;
                                }
                            }
                        }

                        return;
                    }
                } else {
                    --this.slideStep;
                    // After frames 3 down to 0 have been drawn, the slide ends and input is
                    // accepted again.
                    if (this.slideStep == -1) {
                        this.slideStep = 3;
                        this.sliding = false;
                        this.slideHold = false;
                    }
                }
            }
        }
    }   // update

    /**
     * Keys are ignored during a slide. An open sub-screen gets the key first. On the carousel, -6
     * or -5 confirms the current entry, and the direction keys start a slide.
     */
    public final void keyPressed(int key)
    {
        if (this.sliding) {
            return;
        }
        if (this.inSubScreen) {
            switch (stateOrder[this.stateIndex]) {
                case 2: // Options Menu
                    if (this.optionsMenu != null) {
                        this.optionsMenu.keyPressed(key);
                        return;
                    }
                    break;
                case 6:
                    if (this.subScreen != null) {
                        this.subScreen.keyPressed(key);
                        return;
                    }
                    break;
                case 7:
                    if (this.aboutScreen != null) {
                        switch (key) {
                            // Either -7 or -6 dismisses the about screen; update disposes it on
                            // the next frame.
                            case -7:
                            case -6:
                                this.aboutScreen.dismissed = true;
                                break;
                        }
                        return;
                    }
                    break;
                case 8: // Exit confirmation
                    // Exit prompt: -7 returns to the carousel, -6 quits, and any other key is
                    // ignored.
                    switch (key) {
                        case -7: // noButton
                            this.inSubScreen = false;
                            return;

                        case -6: // yesButton
                            GameActivity.instance.exitGame();
                            return;
                    }
                    return;
                case 9:
                    return;
            }
        } else {
            switch (key) {
                case -6:
                case -5:
                    if (!this.sliding) {
                        this.inSubScreen = true;
                        // Entry 9 runs handleMenuItem at once and stays on the carousel; every
                        // other entry stays open for update and paint to act on.
                        switch (stateOrder[this.stateIndex]) {
                            case 9:
                                GameActivity.instance.handleMenuItem();
                                this.inSubScreen = false;
                                break;
                        }
                        // The confirm sound plays for every entry, entry 9 included.
                        SoundManager.playSfx(2);
                    }
                    break;

                case -4:
                case -2: // Next
                    showNext();
                    return;

                case -3:
                case -1: // Prev
                    showPrevious();
                    return;
            }
        }

    }      // keyPressed

    /**
     * Touch counterpart of keyPressed, using exclusive rectangle tests on each bound.
     */
    public final void pointerPressed(int x, int y)
    {
        if (this.sliding) {
            return;
        }
        if (this.inSubScreen) {
            switch (stateOrder[this.stateIndex]) {
                case 2: // Options Menu
                    if (this.optionsMenu != null) {
                        this.optionsMenu.pointerPressed(x, y);
                        return;
                    }
                    break;
                case 6:
                    if (this.subScreen != null) {
                        this.subScreen.pointerPressed(x, y);
                        return;
                    }
                    break;
                case 7:
                    if (this.aboutScreen != null) {
                        this.aboutScreen.pointerPressed(x, y);
                        return;
                    }
                    break;
                case 8:
                    // These rectangles match where paint draws yes (x 20, 10 px above the bottom)
                    // and no (20 px from the right edge).
                    if (this.yesButton != null && x

                        > 20 && x < 20 + this.yesButton.getWidth() && y > Screen.screenHeight - 10 - this.yesButton.getHeight() && y < Screen.screenHeight - 10) {
                        // Hit yesButton
                        GameActivity.instance.exitGame();
                        return;
                    }

                    if (this.noButton != null && x

                        > Screen.screenWidth - 20 - this.noButton.getWidth() && x < Screen.screenWidth - 20 && y > Screen.screenHeight - 10 - this.noButton.getHeight() && y < Screen.screenHeight - 10) {
                        // Hit noButton
                        this.inSubScreen = false;
                        return;
                    }
                    break;
            }
        } else {
            // The banner region runs from 30 px above the banner down to the screen bottom. It is
            // tested first, so it wins any overlap with the arrow regions.
            if (this.titleBanner != null && x

                > this.titleBanner.getPositionX() && x < this.titleBanner.getPositionX() + this.titleBanner.getWidth() && y > this.titleBanner.getPositionY() - 30 && y < Screen.screenHeight) {
                // Hit titleBanner
                this.inSubScreen = true;
                switch (stateOrder[this.stateIndex]) {
                    case 9:
                        GameActivity.instance.handleMenuItem();
                        this.inSubScreen = false;
                        break;
                }
                SoundManager.playSfx(2);
                return;
            }

            // Widened 40 px to the left of the arrow sprite.
            if (this.leftArrow != null && x

                > this.leftArrow.getPositionX() - 40 && x < this.leftArrow.getPositionX() + this.leftArrow.getWidth() && y > this.leftArrow.getPositionY() - 30 && y < Screen.screenHeight) {
                // Hit leftArrow
                this.showPrevious();
                return;
            }

            // Widened 40 px to the right of the arrow sprite.
            if (this.rightArrow != null && x

                > this.rightArrow.getPositionX() && x < this.rightArrow.getPositionX() + this.rightArrow.getWidth() + 40 && y > this.rightArrow.getPositionY() - 30 && y < Screen.screenHeight) {
                // Hit rightArrow
                this.showNext();
            }
        }

    }      // pointerPressed

    public final void pointerDragged(int x, int y)
    {
    }      // pointerDragged

    /**
     * States 0 and 1 have no sub-screen case, so nothing is drawn in the frame between confirming
     * them and update switching scenes.
     */
    public final void paint(Graphics g)
    {
        if (this.inSubScreen) {
            switch (stateOrder[this.stateIndex]) {
                case 2:
                    if (this.optionsMenu != null) {
                        this.optionsMenu.paint(g);
                        return;
                    }
                    break;
                case 6:
                    if (this.subScreen != null) {
                        this.subScreen.paint(g);
                        return;
                    }
                    break;
                case 7:
                    if (this.aboutScreen != null) {
                        this.aboutScreen.paint(g);
                        return;
                    }
                    break;
                // The button positions are reset every frame; pointerPressed tests against these
                // same coordinates.
                case 8:
                    g.setColor(3552822);
                    g.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
                    g.setColor(16777215);
                    g.drawString("确定退出游戏？", Screen.screenWidth / 2, Screen.screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
                    this.yesButton.setPositionX(20);
                    this.yesButton.setPositionY(Screen.screenHeight - 10 - this.yesButton.getHeight());
                    this.yesButton.paintFrame(g, 0);
                    this.noButton.setPositionX(Screen.screenWidth - 20 - this.noButton.getWidth());
                    this.noButton.setPositionY(Screen.screenHeight - 10 - this.noButton.getHeight());
                    this.noButton.paintFrame(g, 0);
                    break;
            }
        } else {
            // Guard needed because dispose nulls the background and the sprites.
            if (!this.disposed) {
                g.drawImage(this.background, 0, 0, 0);
                // Example: stateIndex 3 holds state 6, which draws banner frame 3.
                this.titleBanner.paintFrame(g, frameMap[stateOrder[this.stateIndex]]);
                this.leftArrow.paint(g);
                this.rightArrow.paint(g);
                // Phase one draws slideLeft frame slideFrame (0 to 3); phase two draws slideRight
                // frame slideStep (3 down to 0). Both are drawn over the banner.
                if (this.sliding) {
                    if (!this.slideHold) {
                        this.slideLeft.paintFrame(g, this.slideFrame);
                    }

                    if (this.slideHold) {
                        this.slideRight.paintFrame(g, this.slideStep);
                    }
                }

            }
        }
    }      // paint

    private void showPrevious()
    {
        // Ignored while a slide runs, so the direction cannot change mid-slide.
        if (!this.sliding) {
            this.slideBackward = true;
            this.sliding = true;
        }
    }      // showPrevious

    private void showNext()
    {
        if (!this.sliding) {
            this.slideBackward = false;
            this.sliding = true;
        }
    }      // showNext

    /**
     * Returns null after dispose.
     */
    public final Sprite getTitleBanner()
    {
        return this.titleBanner;
    }

    static {
        // Display order of the state codes; codes 3 to 5 are not in the list.
        int[] order = new int[7];
        stateOrder = order;
        order[0] = 0;
        order[1] = 1;
        order[2] = 2;
        order[3] = 6;
        order[4] = 7;
        order[5] = 9;
        order[6] = 8;
    }

}
