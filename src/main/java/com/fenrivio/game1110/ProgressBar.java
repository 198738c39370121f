/*
 * Kill meter sprite with 12 frames: frames 0 to 9 show display levels below the maximum of 10, and
 * frames 10 and 11 alternate while it is full. add and setValue set a clamped target, and animate,
 * called once per frame, moves displayValue toward it and holds briefly on reaching the maximum.
 * loadKillImage must run before any ProgressBar is built, because the constructor passes the
 * static image to Sprite.
 */
package com.fenrivio.game1110;

import javax.microedition.lcdui.Image;

public final class ProgressBar extends Sprite
{
    /** 击杀 image */
    private static Image killImage;
    /**
     * Targets are clamped to 0..maxValue.
     */
    private int maxValue = 10;
    /** 当前显示值 */
    private int displayValue = 0;
    /** Value the bar is animating towards */
    private int targetValue = 0;
    private boolean rising = false;
    private boolean holding = false;
    private boolean falling = false;
    private int tickCount = 0;
    private int holdTicks = 0;

    public static void loadKillImage()
    {
        if (killImage == null) {
            killImage = Sprite.loadImage("kill");
        }

    }

    public static void releaseKillImage()
    {
        killImage = null;
    }

    public ProgressBar(boolean leftSide)
    {
        super(killImage, 12);
        if (leftSide) {
            this.positionX = 0;
            this.positionY = 0;
        } else {
            // A right-side bar is placed flush with the right screen edge.
            this.positionX = GameConfig.screenWidth - this.width;
            this.positionY = 0;
        }

    }

    /**
     * Maps a count to an increment: below 3 adds 1, 3 adds 2, 4 adds 4, 5 adds 6, 6 adds 8, and
     * above 6 adds 10. Example: target 7 with add(4) calls setValue(11), which is clamped to 10.
     */
    public final void add(int count)
    {
        if (count < 3) {
            this.setValue(this.targetValue + 1);
        } else {
            switch (count) {
                case 3:
                    this.setValue(this.targetValue + 2);
                    return;
                case 4:
                    this.setValue(this.targetValue + 4);
                    return;
                case 5:
                    this.setValue(this.targetValue + 6);
                    return;
                case 6:
                    this.setValue(this.targetValue + 8);
                    return;
                default:
                    if (count > 6) {
                        this.setValue(this.targetValue + 10);
                        return;
                    }
            }
        }
    }

    public final void setValue(int value)
    {
        // The display first snaps to the previous target, so an unfinished animation jumps to its
        // end before the new one starts. If the new target equals that value, the flags stay
        // unchanged.
        this.displayValue = this.targetValue;
        if (value > this.maxValue) {
            this.targetValue = this.maxValue;
        } else if (value < 0) {
            this.targetValue = 0;
        } else {
            this.targetValue = value;
        }

        if (this.displayValue < this.targetValue) {
            this.rising = true;
            this.falling = false;
        } else if (this.displayValue > this.targetValue) {
            this.rising = false;
            this.falling = true;
        }

    }

    /** Whether the target value has reached the maximum */
    public final boolean isFull()
    {
        if (this.targetValue == this.maxValue) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean isAnimating()
    {
        // A falling bar does not count as animating.
        if (this.rising || this.holding) {
            return true;
        } else {
            return false;
        }
    }

    public final void animate()
    {
        if (this.rising) {
            // Rising steps once every 6 ticks. The first qualifying tick after reaching the target
            // ends rising and, at the maximum, starts the hold.
            if (this.tickCount % 6 == 0) {
                if (this.displayValue < this.targetValue) {
                    ++this.displayValue;
                } else {
                    this.rising = false;
                    if (this.targetValue == this.maxValue) {
                        this.holding = true;
                        this.holdTicks = 0;
                    }
                }
            }
        } else if (this.holding) {
            // The hold lasts 11 calls while holdTicks is checked from 0 through 10.
            if (this.holdTicks++ >= 10) {
                this.holding = false;
            }
        } else if (this.falling && this.tickCount % 4 == 0) {
            if (this.displayValue > this.targetValue) {
                --this.displayValue;
            } else {
                this.falling = false;
            }
        }

        // When full, alternate between frames 10 and 11
        if (this.displayValue < this.maxValue) {
            this.frame = this.displayValue;
        } else {
            // While full, the frame flips between 10 and 11 on every call.
            this.frame = this.frame == 10 ? 11 : 10;
        }
        ++this.tickCount;
    }
}
