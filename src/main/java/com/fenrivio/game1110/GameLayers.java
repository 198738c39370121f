package com.fenrivio.game1110;

import javax.microedition.lcdui.Graphics;

/**
 * Owns the slot backdrop and the ten widgets built from it. Update, paint and isAnimating always
 * visit them in the same fixed order.
 */
public final class GameLayers {
    private Sprite slot = new Sprite(Sprite.loadImage("slot"));
    private SlotIcon leftIcons;
    private SlotIcon rightIcons;
    private SlotIcon leftPanel;
    private SlotIcon rightPanel;
    private ProgressBar topBar;
    private ProgressBar bottomBar;
    private SlotButton leftButtons;
    private SlotButton rightButtons;
    private SlotButton leftCounter;
    private SlotButton rightCounter;

    public GameLayers() {
        // Centers the slot horizontally before any widget is created from it, so each widget sees
        // the final slot position.
        slot.setPositionX((GameConfig.screenWidth - slot.getWidth()) / 2);
        // Each widget family's shared images are loaded before that family's instances are
        // created, and they are released in release().
        SlotIcon.loadImages();
        this.leftIcons = SlotIcon.createIcon(true, this.slot);
        this.rightIcons = SlotIcon.createIcon(false, this.slot);
        this.leftPanel = SlotIcon.createPanel(true, this.slot);
        this.rightPanel = SlotIcon.createPanel(false, this.slot);
        ProgressBar.loadKillImage();
        this.topBar = new ProgressBar(true);
        this.bottomBar = new ProgressBar(false);
        this.topBar.animate();
        this.bottomBar.animate();
        SlotButton.loadImages();
        this.leftButtons = SlotButton.createButton(true, this.slot);
        this.rightButtons = SlotButton.createButton(false, this.slot);
        this.leftCounter = SlotButton.createCounter(true, this.slot);
        this.rightCounter = SlotButton.createCounter(false, this.slot);
    }

    /**
     * Drops every reference and releases the shared images. After this every getter returns null,
     * and update, paint or isAnimating would throw NullPointerException.
     */
    public final void release() {
        this.slot = null;
        SlotIcon.releaseImages();
        this.leftIcons = null;
        this.rightIcons = null;
        this.leftPanel = null;
        this.rightPanel = null;
        ProgressBar.releaseKillImage();
        this.topBar = null;
        this.bottomBar = null;
        SlotButton.releaseImages();
        this.leftButtons = null;
        this.rightButtons = null;
        this.leftCounter = null;
        this.rightCounter = null;
    }

    public final SlotIcon getPlayerHpBar() {
        return this.leftIcons;
    }

    public final SlotIcon getOpponentHpBar() {
        return this.rightIcons;
    }

    public final SlotIcon getPlayerMpBar() {
        return this.leftPanel;
    }

    public final SlotIcon getOpponentMpBar() {
        return this.rightPanel;
    }

    public final ProgressBar getPlayerSpecialGauge() {
        return this.topBar;
    }

    public final ProgressBar getOpponentSpecialGauge() {
        return this.bottomBar;
    }

    public final SlotButton getPlayerDefenseIcon() {
        return this.leftButtons;
    }

    public final SlotButton getOpponentDefenseIcon() {
        return this.rightButtons;
    }

    public final SlotButton getPlayerCounterIcon() {
        return this.leftCounter;
    }

    public final SlotButton getOpponentCounterIcon() {
        return this.rightCounter;
    }

    /**
     * True while any widget still reports animating. The check stops at the first one that does.
     */
    public final boolean isAnimating() {
        return this.leftIcons.isAnimating() || this.rightIcons.isAnimating() || this.leftPanel.isAnimating()
                || this.rightPanel.isAnimating() || this.topBar.isAnimating() || this.bottomBar.isAnimating()
                || this.leftButtons.isAnimating() || this.rightButtons.isAnimating()
                || this.leftCounter.isAnimating() || this.rightCounter.isAnimating();
    }

    public final void update() {
        this.leftIcons.update();
        this.rightIcons.update();
        this.leftPanel.update();
        this.rightPanel.update();
        // The bars have no update method; they advance one step per tick through animate.
        this.topBar.animate();
        this.bottomBar.animate();
        this.leftButtons.update();
        this.rightButtons.update();
        this.leftCounter.update();
        this.rightCounter.update();
    }

    /**
     * Paints back to front: the slot goes first, so every widget draws over it, and the counters
     * draw last.
     */
    public final void paint(Graphics graphics) {
        this.slot.paint(graphics);
        this.leftIcons.paint(graphics);
        this.rightIcons.paint(graphics);
        this.leftPanel.paint(graphics);
        this.rightPanel.paint(graphics);
        this.topBar.paint(graphics);
        this.bottomBar.paint(graphics);
        this.leftButtons.paint(graphics);
        this.rightButtons.paint(graphics);
        this.leftCounter.paint(graphics);
        this.rightCounter.paint(graphics);
    }
}
