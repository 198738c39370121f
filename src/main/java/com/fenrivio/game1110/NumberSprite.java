/*
 * Draws numbers with a digit-strip sprite: for each decimal digit in a string it moves the sprite
 * and paints the frame whose index is the digit's value, skipping any other character. The factory
 * methods pick the image, frame count, cyclic flag and gap between digits.
 */
package com.fenrivio.game1110;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class NumberSprite extends Sprite
{
    /**
     * Pixels by which adjacent digits overlap; each digit advances the cursor by width - gap.
     */
    private int gap = 0;

    public static NumberSprite createEffectNumbers()
    {
        return new NumberSprite(Sprite.loadImage("number_effect"), 10, false, 2);
    }

    public static NumberSprite createNumbers()
    {
        return new NumberSprite(Sprite.loadImage("number"), 10, true, 4);
    }

    public static NumberSprite createRedNumbers()
    {
        return new NumberSprite(Sprite.loadImage("number_red"), 6, true, 4);
    }

    public static NumberSprite createUiNumbers()
    {
        return new NumberSprite(Sprite.loadImage("uitext/numbers"), 10, false, 0);
    }

    public NumberSprite(Image img, int frames, boolean cyclic, int gap)
    {
        super(img, frames, cyclic);
        this.gap = gap;
    }

    /**
     * Draw number at position, frame index = (char - '0')
     */
    public final void drawNumber(Graphics g, int number, int x, int y, int align)
    {
        // A negative number yields '-', which drawString does not draw but does count when
        // centering.
        this.drawString(g, String.valueOf(number), x, y, align);
    }

    /**
     * Draw the digits of text; align 1 centers on x, 2 right-aligns to x.
     */
    public final void drawString(Graphics g, String text, int x, int y, int align)
    {
        // Any align value other than 1 or 2 draws left-aligned, starting at x.
        if (text
            != null) {
            this.positionY = y;
            int cursorX;
            int i;
            char c;
            int digit;
            if (align == 2) {
                cursorX = x;

                // Right alignment walks from the last character and steps left before painting, so
                // the last digit starts at x - (width - gap).
                for (i = text
                    .length() - 1; i >= 0; --i) {
                    if ((c = text.charAt(i)) >= 48 && c <= 57) {
                        digit = c - 48;
                        cursorX -= this.width - this.gap;
                        this.positionX = cursorX;
                        this.paintFrame(g, digit);
                    }
                }

                return;
            }

            if (align == 1) {
                // The centering offset uses the full text length, non-digits included. Example:
                // "123" with width 20 and gap 4 gives a step of 16, so x moves left by 3*16/2 +
                // 4/2 = 26.
                x -= text
                        .length() * (this.width - this.gap) / 2 + this.gap / 2;
            }

            cursorX = x;

            for (i = 0; i < text
                .length(); ++i) {
                if ((c = text.charAt(i)) >= 48 && c <= 57) {
                    digit = c - 48;
                    this.positionX = cursorX;
                    this.paintFrame(g, digit);
                    cursorX += this.width - this.gap;
                }
            }
        }

    }
}
