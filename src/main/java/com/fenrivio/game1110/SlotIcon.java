package com.fenrivio.game1110;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A life bar (createHpBar) or an energy bar (createMpBar) on the status slot. The left bar is the
 * player's; the right one is the opponent's, drawn mirrored. The bar image is shown as wide as the
 * shown value's share of the maximum, anchored at its outer end. After setValue the shown value
 * moves a step each update towards the new value, and the bar reports animating until it is there.
 */
public final class SlotIcon extends Sprite {
    /** From the slot's outer edge to the bars. */
    private static final int BAR_X = 28;
    private static final int LIFE_Y = 4;
    private static final int ENERGY_Y = 16;
    /** Updates a change of value takes to show. */
    private static final int STEPS = 8;

    private static Image lifeImage;
    private static Image energyImage;

    private int maxValue = 1;
    private int value;
    private int shownValue;
    private int step = 1;

    public static void loadImages() {
        if (lifeImage == null) {
            lifeImage = Sprite.loadImage("slot_hp");
            energyImage = Sprite.loadImage("slot_mp");
        }
    }

    public static void releaseImages() {
        lifeImage = null;
        energyImage = null;
    }

    public static SlotIcon createHpBar(boolean left, Sprite slot) {
        return new SlotIcon(lifeImage, left, slot, LIFE_Y);
    }

    public static SlotIcon createMpBar(boolean left, Sprite slot) {
        return new SlotIcon(energyImage, left, slot, ENERGY_Y);
    }

    private SlotIcon(Image image, boolean left, Sprite slot, int y) {
        super(image, 1, null, false, !left);
        // A mirrored sprite is drawn at defaultSize - width - x, so both sides take the left-hand
        // position on the centred slot.
        this.positionX = slot.getX() + BAR_X;
        this.positionY = slot.getY() + y;
    }

    /**
     * Sets the maximum and shows the bar full, as at the start of a fight.
     */
    public final void setMax(int max) {
        this.maxValue = max;
        this.value = max;
        this.shownValue = max;
    }

    public final void setValue(int value) {
        this.value = value;
        this.step = Math.abs(value - this.shownValue) / STEPS;
        if (this.step < 1) {
            this.step = 1;
        }
    }

    public final boolean isAnimating() {
        return this.shownValue != this.value;
    }

    public final void update() {
        if (this.shownValue < this.value) {
            this.shownValue = Math.min(this.shownValue + this.step, this.value);
        } else if (this.shownValue > this.value) {
            this.shownValue = Math.max(this.shownValue - this.step, this.value);
        }
    }

    public final void paint(Graphics g) {
        int shownWidth = this.width * this.shownValue / this.maxValue;
        int left = isMirrored() ? defaultSize - getX() - shownWidth : getX();
        int clipX = g.getClipX(), clipY = g.getClipY(), clipW = g.getClipWidth(), clipH = g.getClipHeight();
        g.clipRect(left, getY(), shownWidth, this.height);
        super.paint(g);
        g.setClip(clipX, clipY, clipW, clipH);
    }
}
