/*
 * Picks one of the stage_ backdrop images at random when built and paints it at the origin; getTop
 * returns its height, the y just below it.
 */
package com.fenrivio.game1110;

import javax.microedition.lcdui.Graphics;

public final class StageBackground {
    private Sprite background;

    public StageBackground() {
        int stage = Screen.random(0, 3);
        this.background = new Sprite(Sprite.loadImage(new StringBuffer().append("stage_").append(stage).toString()));
    }

    public final void paint(Graphics g) {
        this.background.paint(g);
    }

    public final int getTop() {
        return this.background.getHeight();
    }
}
