/*
 * A positioned, optionally animated image made from a sheet of frameCount equal frames. The frames
 * sit side by side, or are stacked when flipX is set, and an optional sequence maps animation
 * steps to frame numbers. The drawn position is the base position plus an offset, and the
 * inherited width and height are one frame's size. Frame -1 means idle and paint skips it:
 * nextFrame, prevFrame and setSequenceFrame move through the frames, and finishedAnimation returns
 * to idle after the last one. A mirrored sprite draws a mirrored copy of the sheet, placed by
 * reflecting x across defaultSize.
 */
package com.fenrivio.game1110;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite extends Bounds {
    protected Image image;
    protected int frameCount;
    /**
     * -1 is the idle frame; a single-frame sprite starts at 0 so it paints right away.
     */
    protected int frame = -1;
    /**
     * Optional step-to-frame table; sequenceIndex is the current step, and -1 before the first
     * step.
     */
    private int[] sequence;
    private int sequenceLength;
    private int sequenceIndex;
    /**
     * Hit box relative to the sprite's top-left corner; collidesWith creates a full-frame box on
     * first use if none was set.
     */
    protected Bounds bounds;
    protected int positionX = 0;
    protected int positionY = 0;
    protected int offsetX = 0;
    protected int offsetY = 0;
    private boolean flipX = false;
    private boolean mirrored = false;
    protected boolean visible = true;

    /**
     * Loads /image/<name>.png; on failure it prints the name and returns null.
     */
    public static Image loadImage(String name) {
        try {
            return Image.createImage(new StringBuffer().append("/image/").append(name).append(".png").toString());
        } catch (Exception ex) {
            System.out.println(new StringBuffer().append("Failed to load image '").append(name).append("'").toString());
            return null;
        }
    }

    public Sprite(Image image) {
        this(image, 1, null, false, false);
    }

    public Sprite(Image image, int frameCount) {
        this(image, frameCount, null, false, false);
    }

    public Sprite(Image image, int frameCount, boolean flipX) {
        this(image, frameCount, null, flipX, false);
    }

    public Sprite(Image image, int frameCount, int[] sequence) {
        this(image, frameCount, sequence, false, false);
    }

    public Sprite(Image image, int frameCount, int[] sequence, boolean flipX) {
        this(image, frameCount, sequence, flipX, false);
    }

    public Sprite(Image image, int frameCount, int[] sequence, boolean flipX, boolean mirrored) {
        // Frame size: a 120x40 sheet with 3 frames gives 40x40 frames side by side, or 120x13 when
        // stacked with flipX.
        super(flipX ? image.getWidth() : image.getWidth() / frameCount, flipX ? image.getHeight() / frameCount : image.getHeight());
        if (mirrored) {
            this.image = Screen.mirror(image);
        } else {
            this.image = image;
        }

        this.frameCount = frameCount;
        this.frame = frameCount == 1 ? 0 : -1;
        this.sequence = sequence;
        this.sequenceLength = sequence != null ? sequence.length : 0;
        this.sequenceIndex = -1;
        this.flipX = flipX;
        this.mirrored = mirrored;
    }

    public final boolean isMirrored() {
        return this.mirrored;
    }

    public final Image getImage() {
        return this.image;
    }

    public final int getFrameCount() {
        return this.frameCount;
    }

    /**
     * Wraps by modulo: frame 5 on a 4-frame sprite becomes 1. A negative input stays negative, and
     * paint then draws nothing.
     */
    public final void setFrame(int frame) {
        this.frame = frame % this.frameCount;
    }

    public final int getFrame() {
        return this.frame;
    }

    /**
     * Wraps the step by the sequence length and reads the frame from the table; it needs a
     * non-null, non-empty sequence.
     */
    public final void setSequenceFrame(int index) {
        this.sequenceIndex = index % this.sequenceLength;
        this.frame = this.sequence[this.sequenceIndex];
    }

    public final void setPositionX(int x) {
        this.positionX = x;
    }

    public final int getPositionX() {
        return this.positionX;
    }

    public final void setPositionY(int y) {
        this.positionY = y;
    }

    public final int getPositionY() {
        return this.positionY;
    }

    public final void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public final void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    /**
     * The drawn position is the base position plus the offset; getCenterX adds half the frame
     * width to it.
     */
    public final int getX() {
        return this.positionX + this.offsetX;
    }

    public final int getCenterX() {
        return this.getX() + this.width / 2;
    }

    public final int getY() {
        return this.positionY + this.offsetY;
    }

    public final int getCenterY() {
        return this.getY() + this.height / 2;
    }

    /**
     * True when idle, or when on the last frame number, in which case it also resets to idle with
     * step -1 so the next nextFrame starts from the first. With a sequence it still tests the
     * frame number, not the step.
     */
    public final boolean finishedAnimation() {
        if (this.frame == -1) {
            return true;
        } else if (this.frame == this.frameCount - 1) {
            if (this.sequence != null) {
                this.sequenceIndex = -1;
                this.frame = -1;
            } else {
                this.frame = -1;
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Does not wrap: for a 3-frame sprite it is true on frames -1, 0 and 1, and false on 2.
     */
    public final boolean hasNextFrame() {
        if (this.sequence != null) {
            return this.sequenceIndex + 1 < this.sequenceLength;
        } else {
            return this.frame + 1 < this.frameCount;
        }
    }

    public final boolean hasPrevFrame() {
        if (this.sequence != null) {
            return this.sequenceIndex - 1 >= 0;
        } else {
            return this.frame - 1 >= 0;
        }
    }

    /**
     * Wraps to the first frame or step after the last one; from idle it moves to the first.
     */
    public void nextFrame() {
        if (this.sequence != null) {
            ++this.sequenceIndex;
            if (this.sequenceIndex == this.sequenceLength) {
                this.sequenceIndex = 0;
            }

            this.frame = this.sequence[this.sequenceIndex];
        } else {
            ++this.frame;
            if (this.frame == this.frameCount) {
                this.frame = 0;
            }
        }

    }

    /**
     * Wraps from the first frame or step to the last, and from idle it also lands on the last.
     */
    public final void prevFrame() {
        if (this.sequence != null) {
            --this.sequenceIndex;
            if (this.sequenceIndex < 0) {
                this.sequenceIndex = this.sequenceLength - 1;
            }

            this.frame = this.sequence[this.sequenceIndex];
        } else {
            --this.frame;
            if (this.frame < 0) {
                this.frame = this.frameCount - 1;
            }
        }

    }

    /**
     * Axis-aligned overlap of the hit box, moved to the drawn position, against the other bounds.
     * Edges that only touch do not count: boxes at x 0 with width 10 and at x 10 do not overlap.
     * An invisible sprite or a null other never collides.
     */
    public final boolean collidesWith(Bounds other) {
        if (this.visible && other != null) {
            Bounds box;
            if (this.bounds != null) {
                box = this.bounds;
            } else {
                this.bounds = new Bounds(0, 0, this.width, this.height);
                box = this.bounds;
            }

            int x1 = this.getX() + box.getX();
            int y1 = this.getY() + box.getY();
            int width1 = box.getWidth();
            int height1 = box.getHeight();
            int x2 = other.getX();
            int y2 = other.getY();
            int width2 = other.getWidth();
            int height2 = other.getHeight();
            return (x1 < x2 && x1 + width1 > x2 || x1 >= x2 && x1 < x2 + width2)
                    && (y1 < y2 && y1 + height1 > y2 || y1 >= y2 && y1 < y2 + height2);
        } else {
            return false;
        }
    }

    /**
     * Tests the full frame, not the hit box, and excludes the right and bottom edges.
     */
    public final boolean contains(int px, int py) {
        int left = this.getX();
        int top = this.getY();
        return px >= left && px < left + this.width && py >= top && py < top + this.height;
    }

    /**
     * Skips idle and out-of-range frames, so setting frame -1 hides the sprite without changing
     * visible.
     */
    public void paint(Graphics g) {
        if (this.visible && this.frame >= 0 && this.frame < this.frameCount) {
            this.drawFrame(g, this.frame);
        }

    }

    public final void paintFrame(Graphics g, int frameIndex) {
        if (this.visible && frameIndex >= 0 && frameIndex < this.frameCount) {
            this.drawFrame(g, frameIndex);
        }

    }

    /**
     * Mirrored placement reflects x: with defaultSize 240, width 40 and x 10, the frame is drawn
     * at 190. For a mirrored side-by-side strip the frame index is counted from the other end, so
     * frame 0 of 4 reads region 3.
     */
    void drawFrame(Graphics g, int frameIndex) {
        int x = this.getX();
        int y = this.getY();
        if (this.frameCount > 1) {
            if (this.flipX) {
                if (this.mirrored) {
                    Screen.drawRegion(this.image, 0, defaultSize - this.width - x, y, this.width, this.height, frameIndex, g);
                } else {
                    Screen.drawRegion(this.image, 0, x, y, this.width, this.height, frameIndex, g);
                }
            } else if (this.mirrored) {
                Screen.drawRegion(this.image, this.frameCount - 1 - frameIndex, defaultSize - this.width - x, y, this.width,
                        this.height, 0, g);
            } else {
                Screen.drawRegion(this.image, frameIndex, x, y, this.width, this.height, 0, g);
            }
        } else if (this.mirrored) {
            g.drawImage(this.image, defaultSize - this.width - x, y, 0);
        } else {
            g.drawImage(this.image, x, y, 0);
        }

    }
}
