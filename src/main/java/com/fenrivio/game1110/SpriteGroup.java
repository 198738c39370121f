/*
 * A list of sprites that each play through once: update steps every sprite forward and removes
 * those with no next frame, and paint draws the rest in list order.
 */
package com.fenrivio.game1110;

import javax.microedition.lcdui.Graphics;

public class SpriteGroup extends ItemList {
    public SpriteGroup(String name) {
        this((String)null, 3, 1, 1);
    }

    private SpriteGroup(String name, int capacity, int growBy, int mode) {
        super(3);
        if (name != null) {
            try {
                Class.forName(name);
                return;
            } catch (ClassNotFoundException e) {
                return;
            }
        }

    }

    public final void update() {
        for(int i = 0; i < this.count; ++i) {
            Sprite s = (Sprite)this.items[i];
            if (s.hasNextFrame()) {
                s.nextFrame();
            } else {
                // The index steps back so that slot i is read again after removeAt.
                this.removeAt(i--);
            }
        }

    }

    public final void paint(Graphics g) {
        for(int i = 0; i < this.count; ++i) {
            Sprite s = (Sprite)this.items[i];
            s.paint(g);
        }

    }
}
