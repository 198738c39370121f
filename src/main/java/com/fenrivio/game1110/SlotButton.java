package com.fenrivio.game1110;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The defence badge (createDefenseIcon) or the counter badge (createCounterIcon) of one side, under its
 * bars; the right-hand ones are the opponent's and drawn mirrored. show(value) pops the badge in
 * and hide() pops it out, a frame each update, and it reports animating until the frame has got
 * there. Once in, the percent is drawn beside it, on the side away from the slot's edge.
 */
public final class SlotButton extends Sprite {
    /** Frames of a badge strip, side by side, from hidden to fully in. */
    private static final int FRAMES = 4;
    private static final int DEFENSE_X = 28;
    private static final int COUNTER_X = 72;

    private static Image defenseImage;
    private static Image counterImage;

    private boolean shown;
    private int value;

    public static void loadImages() {
        if (defenseImage == null) {
            defenseImage = Sprite.loadImage("slot_defense");
            counterImage = Sprite.loadImage("slot_counter");
        }
    }

    public static void releaseImages() {
        defenseImage = null;
        counterImage = null;
    }

    public static SlotButton createDefenseIcon(boolean left, Sprite slot) {
        return new SlotButton(defenseImage, left, slot, DEFENSE_X);
    }

    public static SlotButton createCounterIcon(boolean left, Sprite slot) {
        return new SlotButton(counterImage, left, slot, COUNTER_X);
    }

    private SlotButton(Image image, boolean left, Sprite slot, int x) {
        super(image, FRAMES, null, false, !left);
        this.positionX = slot.getX() + x;
        this.positionY = slot.getY() + slot.getHeight();
    }

    /**
     * Shows the badge with a percent; a badge already in only takes the new percent.
     */
    public final void show(int value) {
        this.value = value;
        this.shown = true;
    }

    public final void hide() {
        this.shown = false;
    }

    public final boolean isAnimating() {
        return this.shown ? this.frame < this.frameCount - 1 : this.frame >= 0;
    }

    public final void update() {
        if (this.shown) {
            if (this.frame < this.frameCount - 1) {
                this.frame++;
            }
        } else if (this.frame >= 0) {
            this.frame--;
        }
    }

    public final void paint(Graphics g) {
        super.paint(g);
        if (this.shown && this.frame == this.frameCount - 1) {
            NumberSprite digits = BattleScreen.instance.getDamageDigits();
            if (isMirrored()) {
                digits.drawNumber(g, this.value, defaultSize - this.width - getX() - 1, getY(), 2);
            } else {
                digits.drawNumber(g, this.value, getX() + this.width + 1, getY(), 0);
            }
        }
    }
}
