/*
 * Counts down twenty seconds of engine ticks and draws the whole seconds left, centred on the
 * screen's middle column at the configured timer row. tick must run once per engine frame: it
 * counts up to 20 times the engine's fps, then sets the expired flag on the next call, which
 * isExpired reports and reset clears.
 */
package com.fenrivio.game1110;

import javax.microedition.lcdui.Graphics;

public final class CountdownTimer {
    private NumberSprite digits;
    private NumberSprite redDigits;
    private int centerX;
    private int centerY;
    private boolean finished = false;
    private int elapsedTicks = 0;

    public CountdownTimer() {
        this.digits = NumberSprite.createNumbers();
        this.redDigits = NumberSprite.createRedNumbers();
        this.centerX = GameConfig.screenWidth / 2;
        this.centerY = GameConfig.timerY;
    }

    final void release() {
        this.digits = null;
    }

    public final void reset() {
        this.finished = false;
        this.elapsedTicks = 0;
    }

    public final boolean isExpired() {
        return this.finished;
    }

    public final void tick() {
        if (this.elapsedTicks < 20 * game.engine.Engine.instance.getFps()) {
            ++this.elapsedTicks;
        } else {
            this.finished = true;
        }
    }

    public final void paint(Graphics graphics) {
        // Whole seconds left, rounded up by the integer division: at 30 fps and 95 ticks, 95/30 is
        // 3, so 17 is shown.
        int remaining = 20 - this.elapsedTicks / game.engine.Engine.instance.getFps();
        // Values below the red sprite's frame count draw in red. Values under ten are zero-padded,
        // so 7 draws as "07".
        if (remaining < this.redDigits.getFrameCount()) {
            this.redDigits.drawString(graphics, new StringBuffer().append("0").append(String.valueOf(remaining)).toString(),
                this.centerX, this.centerY, 1);
        } else if (remaining < 10) {
            this.digits.drawString(graphics, new StringBuffer().append("0").append(String.valueOf(remaining)).toString(),
                this.centerX, this.centerY, 1);
        } else {
            this.digits.drawNumber(graphics, remaining, this.centerX, this.centerY, 1);
        }
    }

    final NumberSprite getDigits() {
        return this.digits;
    }
}
