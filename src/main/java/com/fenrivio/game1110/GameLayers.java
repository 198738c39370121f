/*
 * Builds the battle HUD from one backdrop image: health and mana bars and defense and counter
 * icons for each side, all made by factories that take the backdrop sprite, plus a special gauge
 * for each side. The constructor runs each widget family's static image loader before that
 * family's factories, and release calls the matching release for each family. update steps the ten
 * widgets once per tick, and paint draws the backdrop before them. isAnimating lets a caller wait
 * until no widget is still moving.
 */
package com.fenrivio.game1110;

import javax.microedition.lcdui.Graphics;

/**
 * Owns the slot backdrop and the ten widgets built from it. Update, paint and isAnimating always
 * visit them in the same fixed order.
 */
public final class GameLayers {
    private Sprite slot = new Sprite(Sprite.loadImage("slot"));
    private SlotIcon playerHpBar;
    private SlotIcon opponentHpBar;
    private SlotIcon playerMpBar;
    private SlotIcon opponentMpBar;
    private ProgressBar playerSpecialGauge;
    private ProgressBar opponentSpecialGauge;
    private SlotButton playerDefenseIcon;
    private SlotButton opponentDefenseIcon;
    private SlotButton playerCounterIcon;
    private SlotButton opponentCounterIcon;

    public GameLayers() {
        // Centres the backdrop horizontally: a 240-wide screen and a 200-wide image give x = 20.
        slot.setPositionX((GameConfig.screenWidth - slot.getWidth()) / 2);
        // Each family's loader runs before its factories are called; release mirrors these three
        // loads with three releases.
        SlotIcon.loadImages();
        this.playerHpBar = SlotIcon.createHpBar(true, this.slot);
        this.opponentHpBar = SlotIcon.createHpBar(false, this.slot);
        this.playerMpBar = SlotIcon.createMpBar(true, this.slot);
        this.opponentMpBar = SlotIcon.createMpBar(false, this.slot);
        ProgressBar.loadKillImage();
        this.playerSpecialGauge = new ProgressBar(true);
        this.opponentSpecialGauge = new ProgressBar(false);
        // Both gauges get one animate step here, the same step that update gives them each tick.
        this.playerSpecialGauge.animate();
        this.opponentSpecialGauge.animate();
        SlotButton.loadImages();
        this.playerDefenseIcon = SlotButton.createDefenseIcon(true, this.slot);
        this.opponentDefenseIcon = SlotButton.createDefenseIcon(false, this.slot);
        this.playerCounterIcon = SlotButton.createCounterIcon(true, this.slot);
        this.opponentCounterIcon = SlotButton.createCounterIcon(false, this.slot);
    }

    /**
     * Drops every reference and releases the shared images. After this every getter returns null,
     * and update, paint or isAnimating would throw NullPointerException.
     */
    public final void release() {
        this.slot = null;
        SlotIcon.releaseImages();
        this.playerHpBar = null;
        this.opponentHpBar = null;
        this.playerMpBar = null;
        this.opponentMpBar = null;
        ProgressBar.releaseKillImage();
        this.playerSpecialGauge = null;
        this.opponentSpecialGauge = null;
        SlotButton.releaseImages();
        this.playerDefenseIcon = null;
        this.opponentDefenseIcon = null;
        this.playerCounterIcon = null;
        this.opponentCounterIcon = null;
    }

    public final SlotIcon getPlayerHpBar() {
        return this.playerHpBar;
    }

    public final SlotIcon getOpponentHpBar() {
        return this.opponentHpBar;
    }

    public final SlotIcon getPlayerMpBar() {
        return this.playerMpBar;
    }

    public final SlotIcon getOpponentMpBar() {
        return this.opponentMpBar;
    }

    public final ProgressBar getPlayerSpecialGauge() {
        return this.playerSpecialGauge;
    }

    public final ProgressBar getOpponentSpecialGauge() {
        return this.opponentSpecialGauge;
    }

    public final SlotButton getPlayerDefenseIcon() {
        return this.playerDefenseIcon;
    }

    public final SlotButton getOpponentDefenseIcon() {
        return this.opponentDefenseIcon;
    }

    public final SlotButton getPlayerCounterIcon() {
        return this.playerCounterIcon;
    }

    public final SlotButton getOpponentCounterIcon() {
        return this.opponentCounterIcon;
    }

    /**
     * Short-circuits in the listed order, so the widgets after the first animating one are not
     * asked.
     */
    public final boolean isAnimating() {
        return this.playerHpBar.isAnimating() || this.opponentHpBar.isAnimating() || this.playerMpBar.isAnimating()
                || this.opponentMpBar.isAnimating() || this.playerSpecialGauge.isAnimating() || this.opponentSpecialGauge.isAnimating()
                || this.playerDefenseIcon.isAnimating() || this.opponentDefenseIcon.isAnimating()
                || this.playerCounterIcon.isAnimating() || this.opponentCounterIcon.isAnimating();
    }

    public final void update() {
        this.playerHpBar.update();
        this.opponentHpBar.update();
        this.playerMpBar.update();
        this.opponentMpBar.update();
        // The bars have no update method; they advance one step per tick through animate.
        this.playerSpecialGauge.animate();
        this.opponentSpecialGauge.animate();
        this.playerDefenseIcon.update();
        this.opponentDefenseIcon.update();
        this.playerCounterIcon.update();
        this.opponentCounterIcon.update();
    }

    public final void paint(Graphics graphics) {
        // The backdrop is painted first so every widget draws over it; among the widgets, later
        // ones draw over earlier ones where they overlap.
        this.slot.paint(graphics);
        this.playerHpBar.paint(graphics);
        this.opponentHpBar.paint(graphics);
        this.playerMpBar.paint(graphics);
        this.opponentMpBar.paint(graphics);
        this.playerSpecialGauge.paint(graphics);
        this.opponentSpecialGauge.paint(graphics);
        this.playerDefenseIcon.paint(graphics);
        this.opponentDefenseIcon.paint(graphics);
        this.playerCounterIcon.paint(graphics);
        this.opponentCounterIcon.paint(graphics);
    }
}
