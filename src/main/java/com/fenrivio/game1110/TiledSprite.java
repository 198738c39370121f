/*
 * A three-frame sheet with its frames stacked vertically, each as wide as the sheet and a third of
 * its height, drawn repeated over a grid of columns by rows at a set origin. Frame stepping
 * follows Sprite's rules: -1 is idle, paint draws the current frame, and finishedAnimation returns
 * to idle after the last frame. getWidth and getHeight report the whole tiled area rather than one
 * tile.
 */
package com.fenrivio.game1110;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TiledSprite extends Bounds {
    private int frameCount;
    private int currentFrame = -1;
    private int originX = 0;
    private int originY = 0;
    private int columns;
    private int rows;
    private boolean enabled;
    private Image sheet;

    TiledSprite(Image sheet, int frames, boolean vertical, int columns, int rowCount) {
        // One tile is a third of the sheet: a 48x90 sheet gives 48x30 tiles.
        super(sheet.getWidth(), sheet.getHeight() / 3);
        this.sheet = sheet;
        this.frameCount = 3;
        this.currentFrame = -1;
        this.enabled = true;
        this.columns = columns;
        this.rows = rowCount;
    }

    /**
     * Four columns of 48-wide tiles give 192; a count of 1 or less gives one tile's width.
     */
    public final int getWidth() {
        return this.columns > 1 ? this.columns * this.width : this.width;
    }

    public final int getHeight() {
        // Reports the tiled height: 3 rows of 30-high tiles give 90.
        return this.rows > 1 ? this.rows * this.height : this.height;
    }

    public final void setOriginX(int x) {
        this.originX = x;
    }

    public final void setOriginY(int y) {
        this.originY = y;
    }

    public final int getX() {
        return this.originX;
    }

    public final int getY() {
        return this.originY;
    }

    public final int getFrameCount() {
        return this.frameCount;
    }

    /**
     * Wraps modulo 3; a negative value stays negative, and paint then draws nothing.
     */
    public final void setFrame(int frame) {
        this.currentFrame = frame % this.frameCount;
    }

    /**
     * True on frames -1, 0 and 1, and false on 2.
     */
    public final boolean hasNextFrame() {
        return this.currentFrame + 1 < this.frameCount;
    }

    public final boolean hasPrevFrame() {
        return this.currentFrame - 1 >= 0;
    }

    /**
     * True when idle or on frame 2, and in the second case it also resets to idle.
     */
    public final boolean finishedAnimation() {
        if (this.currentFrame == -1) {
            return true;
        } else if (this.currentFrame == this.frameCount - 1) {
            this.currentFrame = -1;
            return true;
        } else {
            return false;
        }
    }

    public final void nextFrame() {
        ++this.currentFrame;
        if (this.currentFrame == this.frameCount) {
            this.currentFrame = 0;
        }

    }

    public final void prevFrame() {
        --this.currentFrame;
        if (this.currentFrame < 0) {
            this.currentFrame = this.frameCount - 1;
        }

    }

    /**
     * Draws frameIndex in every cell, stepping one tile size at a time: a column count of 1 or
     * less stacks the rows downward, a row count of 1 or less lays the columns across, and
     * otherwise it fills rows by columns. Nothing is drawn while enabled is false.
     */
    public final void paintTiled(Graphics g, int frameIndex) {
        int x = this.originX;
        int y = this.originY;
        if (this.enabled) {
            int i;
            if (this.columns > 1 || this.rows > 1) {
                if (this.columns <= 1) {
                    for(i = 0; i < this.rows; ++i) {
                        Screen.drawRegion(this.sheet, 0, x, y + i * this.height, this.width, this.height, frameIndex, g);
                    }

                    return;
                }

                if (this.rows <= 1) {
                    for(i = 0; i < this.columns; ++i) {
                        Screen.drawRegion(this.sheet, 0, x + i * this.width, y, this.width, this.height, frameIndex, g);
                    }

                    return;
                }

                for(i = 0; i < this.rows; ++i) {
                    int j = 0;

                    while(j < this.columns) {
                        Screen.drawRegion(this.sheet, 0, x + j * this.width, y + i * this.height, this.width, this.height,
                                frameIndex, g);
                        ++j;
                    }
                }

                return;
            }

            Screen.drawRegion(this.sheet, 0, x, y, this.width, this.height, frameIndex, g);
        }

    }

    /**
     * Draws only frames 0 to 2; the idle frame -1 draws nothing.
     */
    public final void paint(Graphics g) {
        if (this.currentFrame >= 0 && this.currentFrame < this.frameCount) {
            this.paintTiled(g, this.currentFrame);
        }

    }
}
