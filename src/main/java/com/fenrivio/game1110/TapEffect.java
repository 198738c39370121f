/*
 * A two-frame tap sprite, drawn shifted up and left by fractions of its size.
 */
package com.fenrivio.game1110;

public final class TapEffect extends Sprite {
    public TapEffect() {
        super(Sprite.loadImage("tap2"), 2);
        this.offsetY = -(this.height / 16);
        this.offsetX = -(this.width / 10);
    }
}
