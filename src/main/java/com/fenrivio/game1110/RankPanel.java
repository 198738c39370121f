/*
 * Draws a fixed-size results panel with five static labels and a divider image, and reports its
 * size so callers can place it. Everything is static, so the size and the divider image are shared
 * by all callers; the divider is loaded on the first draw and kept until releaseImage drops it.
 */
package com.fenrivio.game1110;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RankPanel
{

    public static int getPanelWidth()
    {
        return panelWidth;
    }

    public static int getPanelHeight()
    {
        return panelHeight;
    }

    /**
     * Draws at (x, y): five labels 20 px apart starting 8 px down, then a divider at 124 px. The
     * second rectangle, offset by one pixel, thickens the border.
     */
    public static void drawPanel(Graphics g, int x, int y)
    {
        g.setColor(0x1b1b1b);
        g.fillRect(x, y, panelWidth, panelHeight);
        g.setColor(0x8b8b9f);
        g.drawRect(x, y, panelWidth, panelHeight);
        g.drawRect(x + 1, y + 1, panelWidth, panelHeight);
        g.setFont(Screen.font);
        g.setColor(0xffffff);
        for(int k = 0; k < labels.length; k++)
            g.drawString(labels[k], x + padding, (y + 8) + k * 20, 0);

        // Because of this lazy load, the first drawPanel after releaseImage loads the image again.
        if(lineImage == null)
            lineImage = Screen.loadImage("ui/line");
        g.drawImage(lineImage, x, y + 124, 0);
        g.drawString("Nh\u1EADn v\u00E0ng ", x + padding, (y + 124) + 13, 0);
    }

    static void releaseImage()
    {
        lineImage = null;
    }

    private static final String labels[] = {
        "\u0110\u00E1nh gi\u00E1 ", "T\u1ED5ng s\u00E1t th\u01B0\u01A1ng ", "Sinh m\u1EA1ng c\u00F2n l\u1EA1i ", "T\u1ED5ng \u0111i\u1EC3m ", "Rank"
    };
    /**
     * These sizes serve as both fill and border size; drawRect with the same values spans one
     * pixel more than the fill on each axis.
     */
    private static int panelWidth = 150;
    private static int panelHeight = 190;
    private static int padding = 7;
    private static Image lineImage = null;

}
