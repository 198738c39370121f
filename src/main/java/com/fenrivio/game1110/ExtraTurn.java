/*
 * Plays a one-shot bonus-turn banner over a full-width shadow strip. trigger starts it: in phase 1
 * the shadow rewinds, in phase 2 the banner animates, in phase 3 the shadow plays forward, then it
 * idles. arm, which works only after a trigger, allows one more trigger; endBonusTurn resets
 * everything. The constructor publishes the object as instance and reads Board.instance, so the
 * board must exist first.
 */
package com.fenrivio.game1110;

import javax.microedition.lcdui.Graphics;

public final class ExtraTurn extends Sprite {
  public static ExtraTurn instance;

  /**
   * Frame 7 is held for three steps before the last frame.
   */
  private static int[] frameMap = new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 7, 7, 8 };

  private boolean active = false;

  private boolean armed = false;

  private int useCount = 0;

  private int tickCounter = 0;

  private int phase = 0; // 0: idle; 1: shadow steps back; 2: banner animates; 3: shadow steps forward

  private TiledSprite shadow;


  public ExtraTurn() {
    super(loadImage("extra_turn"), 9, frameMap, true);

    this.positionX = (Bounds.defaultSize - this.width) / 2;
    this.positionY = (Board.instance.getCenterX() - (this.height / 2));

    this.shadow = new TiledSprite(loadImage("extra_turn_shadow"), 3, true, Screen.screenWidth, -1);
    this.shadow.setOriginX((Bounds.defaultSize - this.shadow.getWidth()) / 2);
    this.shadow.setOriginY((Board.instance.getCenterX() - (this.shadow.getHeight() / 2)));

    ExtraTurn.instance = this;
  }


  public final boolean isActive() {
    return this.active;
  }


  public final boolean isArmed() {
    return this.armed;
  }


  public final boolean isRunning() {
    return (this.phase != 0);
  }


  public final void arm() {
    // Does nothing before the first trigger, since active is only set there.
    if (this.active) {
      this.armed = true;
      this.useCount = 0;

      System.out.println("use ExtraTurn");
    }
  }


  public final void endBonusTurn() {
    this.active = false;
    this.armed = false;
    this.useCount = 0;
    this.tickCounter = 0;
    this.phase = 0;

    System.out.println("reset ExtraTurn");
  }


  /**
   * Runs only once per arm() or endBonusTurn(), because useCount blocks repeats. The shadow starts at its
   * last frame so phase 1 can step it backwards.
   */
  public final void trigger() {
    if (this.useCount == 0) {
      finishedAnimation();
      this.shadow.setFrame(this.shadow.getFrameCount());
      this.active = true;
      this.armed = false;
      this.phase = 1;
      this.useCount++;

      System.out.println("play ExtraTurn");

      SoundManager.playSfx(3);
      SoundManager.musicPaused = true;
    }
  }


  @Override
  public final void nextFrame() {
    // Phases step on even ticks only. Cases fall through, so when one phase runs out the next
    // starts in the same call; the early returns still bump tickCounter exactly once.
    if (this.active && this.phase != 0 && this.tickCounter % 2 == 0) {
      switch (this.phase) {
      case 1:
        if (this.shadow.hasPrevFrame()) {
          this.shadow.prevFrame();

          this.tickCounter++;
          return;
        }

        this.phase = 2;
      case 2:
        if (hasNextFrame()) {
          super.nextFrame();

          this.tickCounter++;
          return;
        }

        // Restarts the shadow from its first frame for phase 3.
        this.shadow.finishedAnimation();

        this.phase = 3;
      case 3:
        if (this.shadow.hasNextFrame()) {
          this.shadow.nextFrame();
        }
        else {
          this.phase = 0;
        }
      default:
      }
    }

    this.tickCounter++;
  }


  @Override
  public final void paint(Graphics g) {
    // The banner itself draws only in phase 2.
    if (this.active && this.phase != 0) {
      this.shadow.paint(g);

      if (this.phase == 2) {
        super.paint(g);
      }
    }
  }


  public final TiledSprite getShadow() {
    return this.shadow;
  }


  public final void release() {
    this.shadow = null;
    this.image = null;
  }
}
