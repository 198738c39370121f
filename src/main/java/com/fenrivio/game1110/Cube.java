/*
 * Represents one board cell holding a coloured block and steps it through its animations one tick
 * at a time. nextFrame runs at most one of entering, swapping, falling, exploding or selected,
 * then twinkles the star, then at most one of bouncing, bomb arming, bomb clearing, thunder
 * charging, thunder release or shaking; render picks the sprite to draw in a similar order. Every
 * step reads or calls the shared Board.instance for cell size, neighbours and removals, so the
 * board must exist and loadImages must have run before create is called. Callers drive the special
 * sequences with enterMainState then enterClearingState, or enterSpellState then enterSpellDone,
 * once the matching ready flag is set.
 */
package com.fenrivio.game1110;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 彩色方块类
 */
public final class Cube extends Sprite {
  public static final String attributeNames[] = { "生命", "真气", "攻击", "法术", "杀气", "反击", "防御" };

  /**
   * Frame order for the three-frame block image during the entry animation.
   */
  private static int[] shadowFrames = new int[] { 0, 1, 2, 1 };

  /**
   * While the star sprite reports frame -1, nextFrame jumps to a random index in this sequence, so
   * stars on different blocks twinkle out of step.
   */
  public static final int[] blockFrames = new int[] { -1, -1, -1, -1, -1, -1, -1, -1, -1, 0, 1, 2, 3, 4 };

  /**
   * Frame shown on each move step when moveTo's isFall is true; dropFrames is used otherwise. Both
   * are indexed by the same moveStep as moveSteps, so moveSteps must have at most six entries.
   */
  private static int[] fallFrames = new int[] { 1, 2, 2, 2, 2, 1 };

  private static int[] dropFrames = new int[] { 1, 0, 0, 0, 0, 1 };

  /**
   * Pixel offset toward the target cell at each move step, multiplied by the signed cell
   * difference.
   */
  private static int[] moveSteps = GameConfig.moveOffsets;

  public static final int[] starFrames = new int[] { 0, 1, 2, 3, 4, 3, 4, 3, 4, 5, 6, 7, 8 };

  private static Image[] cubeImages;

  private static Image starImage;

  private static Image selectorImage;

  private static Image lightballImage;

  private static Image bombImage;

  private static Image thunderImage;

  private static Image thunderEffectImage;

  private int type;

  /**
   * Vertical grid index; positionY is computed from it.
   */
  private int col;

  /**
   * Horizontal grid index; positionX is computed from it.
   */
  private int row;

  private boolean hasStar = false;

  private Sprite starSprite;

  private boolean hinted = false;

  private boolean entering = false;

  private Sprite selectorSprite;

  private boolean selected = false;

  private int selectTicks = 0;

  private boolean moving = false;

  private boolean moveByFrames = false;

  private int targetCol;

  private int targetRow;

  private int moveStep = 0;

  private Cube linkedCube = null;

  private boolean falling = false;

  private int fallTicks = 0;

  /**
   * Fall distance in hundredths of a pixel; offsetY is this divided by 100.
   */
  private int fallOffset = 0;

  /**
   * Set when a fall ends; cleared by consumeLanding or explode.
   */
  private boolean landed = false;

  private boolean exploding = false;

  private int explodeTicks = 0;

  private int explodeLimit = 6;

  private Sprite effectSprite;

  private boolean bouncing = false;

  /**
   * Set by bounceTo so getDisplayType reports -1 and the block stops matching.
   */
  private boolean dead = false;

  private int bounceCol;

  private int bounceRow;

  private int bounceTicks = 0;

  private int bounceDelay = 4;

  private int bounceStep = 0;

  private int bounceSteps = 12;

  private Sprite mainSprite;

  private boolean mainState = false;

  private boolean readyState = false;

  private boolean clearingState = false;

  /**
   * Blocks handed to updatePath while the bomb is armed; the board removes them together when the
   * bounce ends.
   */
  private ItemList pathHelper;

  private Sprite spellSprite;

  private Sprite spellEffectSprite;

  private boolean spellState = false;

  private boolean spellReady = false;

  private boolean spellDone = false;

  private boolean shaking = false;

  private int shakeTicks = 0;

  private int shakeLimit = 22;

  /**
   * Counts nextFrame calls; most animations step only when it is a multiple of 2 or 6.
   */
  private int frameCount2;


  /**
   * Loads the seven colour images and the special images once; later calls do nothing until
   * releaseImages clears them.
   */
  public static void loadImages() {
    if (cubeImages == null) {
      cubeImages = new Image[7];

      for (int i = 0; i < 7; i++) {
        cubeImages[i] = loadImage("cube_" + i);
      }

      starImage = loadImage("star");
      selectorImage = loadImage("cube_selector");
      lightballImage = loadImage("lightball");
      bombImage = loadImage("bomb");
      thunderImage = loadImage("thunder");
      thunderEffectImage = loadImage("thunder_effect");
    }
  }


  /**
   * Indexes 7, 8, 10 and 11 return the special images; any other index is used directly in the
   * colour array, which holds entries 0 to 6.
   */
  public static Image getImage(int index) {
    switch (index) {
    case 11: // star
      return starImage;
    case 10: // selector
      return selectorImage;
    case 8: // thunder
      return thunderImage;
    case 7: // bomb
      return bombImage;
    default:
      return cubeImages[index];
    }
  }


  /**
   * Until loadImages runs again, create cannot be used, because the constructor reads cubeImages.
   */
  public static void releaseImages() {
    if (cubeImages != null) {
      cubeImages = null;
      starImage = null;
      selectorImage = null;
      lightballImage = null;
      bombImage = null;
      thunderImage = null;
      thunderEffectImage = null;
    }
  }


  /**
   * Screen.random(0, 7) supplies the colour type, which the constructor uses as an index into the
   * seven colour images.
   */
  public static Cube create(int col, int row, boolean animate) {
    int type = Screen.random(0, 7);
    return new Cube(type, col, row, animate);
  }


  /**
   * X comes from row and Y from col; e.g. board X 10, cell width 30 and row 2 give positionX 70
   * before centring.
   */
  private Cube(int type, int col, int row, boolean animate) {
    super(cubeImages[type], 3, shadowFrames);

    this.type = type;
    this.col = col;
    this.row = row;

    Board board = Board.instance;
    int cellWidth = board.getCellWidth();
    int cellHeight = board.getCellHeight();
    this.positionX = board.getX() + (row * cellWidth);
    this.positionY = board.getY() + (col * cellHeight);
    // Centring offsets for a sprite smaller than the cell; the bounds use them so they start at
    // the cell corner and cover the whole cell.
    this.offsetX = (cellWidth - this.width) / 2;
    this.offsetY = (cellHeight - this.height) / 2;
    this.bounds = new Bounds(-this.offsetX, -this.offsetY, cellWidth, cellHeight);

    this.hasStar = Screen.random(0, 10) == 0;
    if (this.hasStar) {
      this.starSprite = new Sprite(starImage, 5, blockFrames);
      this.starSprite.setPositionX(this.positionX + ((cellWidth - this.starSprite.getWidth()) / 2));
      this.starSprite.setPositionY(this.positionY + ((cellHeight - this.starSprite.getHeight()) / 2));
    }

    this.selectorSprite = new Sprite(selectorImage, 7);
    this.selectorSprite.setPositionX(this.positionX);
    this.selectorSprite.setPositionY(this.positionY);
    this.selectorSprite.setOffsetX((cellWidth - this.selectorSprite.getWidth()) / 2);
    this.selectorSprite.setOffsetY((cellHeight - this.selectorSprite.getHeight()) / 2);

    // Starts unplaced; it is centred on the block when an explosion started by bounceTo finishes.
    this.effectSprite = new Sprite(lightballImage, 3);

    this.mainSprite = new Sprite(bombImage, 9, starFrames);
    this.mainSprite.setOffsetX(2);
    this.mainSprite.setOffsetY(0);

    this.spellSprite = new Sprite(thunderImage, 3);
    this.spellEffectSprite = new Sprite(thunderEffectImage, 6);
    this.spellEffectSprite.setOffsetX(-4);
    this.spellEffectSprite.setOffsetY(4);

    // The centring is folded into the position so offsetX and offsetY start at zero and later hold
    // only move, fall and shake displacement.
    this.positionX += this.offsetX;
    this.positionY += this.offsetY;
    this.offsetX = 0;
    this.offsetY = 0;

    // Without animate the block skips the shadowFrames entry sequence.
    if (animate) {
      this.entering = true;
    }
  }


  public final String toString() {
    return new StringBuffer("[").append(this.col).append(", ").append(this.row).append("]").toString();
  }


  /**
   * Dead blocks report -1, which equals no colour type, so matchesType never pairs with them.
   */
  public final int getDisplayType() {
    if (this.dead) {
      return -1;
    }

    return this.type;
  }


  public final int getType() {
    return this.type;
  }


  /**
   * While linked, the cube reports the linked cube's coordinates. moveTo and isAdjacent read
   * these.
   * The board's row index is kept in col and its column index in row (see create), so getRow
   * returns col and getCol returns row.
   */
  public final int getRow() {
    if (this.linkedCube != null) {
      return this.linkedCube.col;
    }

    return this.col;
  }


  public final int getCol() {
    if (this.linkedCube != null) {
      return this.linkedCube.row;
    }

    return this.row;
  }


  public final void setLinkedCube(Cube cube) {
    this.linkedCube = cube;
  }


  public final void clearLinkedCube() {
    this.linkedCube = null;
  }


  /**
   * Fails when either block is dead.
   */
  public final boolean matchesType(Cube cube) {
    return (cube != null && !this.dead && cube.getDisplayType() == this.type);
  }


  public final boolean isStar() {
    return this.hasStar;
  }


  public final boolean isHinted() {
    return this.hinted;
  }


  public final boolean isSelected() {
    return this.selected;
  }


  public final boolean isFalling() {
    return this.falling;
  }


  public final boolean isExploding() {
    return this.exploding;
  }


  public final boolean isBouncing() {
    return this.bouncing;
  }


  public final boolean isSpellCasting() {
    return this.mainState;
  }


  public final boolean isClearingState() {
    return this.clearingState;
  }


  public final boolean isSpellDone() {
    return this.spellDone;
  }


  public final boolean isShaking() {
    return this.shaking;
  }


  public final boolean isReadyState() {
    return this.readyState;
  }


  public final boolean isSpellReady() {
    return this.spellReady;
  }


  /**
   * Compares this block's own cells with the other's reported, possibly linked, cells; only
   * orthogonal neighbours count. E.g. with this at col 3, row 4, a block at 3, 5 is adjacent and
   * one at 4, 5 is not.
   */
  public final boolean isAdjacent(Cube cube) {
    return (cube != null && ((cube.getRow() == this.col && Math.abs(cube.getCol() - this.row) == 1) || (cube.getCol() == this.row && Math
        .abs(cube.getRow() - this.col) == 1)));
  }


  /**
   * Restarts the selector animation and tick count only when newly selected.
   */
  public final void select() {
    if (!this.selected) {
      this.selected = true;
      this.selectorSprite.finishedAnimation();
      this.selectTicks = 0;
    }
  }


  public final void deselect() {
    this.selected = false;
  }


  /**
   * Target cells come from the other block's reported coordinates, so a linked block aims at its
   * link's cell. Exploding blocks ignore the call.
   */
  public final void moveTo(Cube cube, boolean isFall) {
    if (cube != null && !this.exploding) {
      this.targetCol = cube.getRow();
      this.targetRow = cube.getCol();
      this.moveStep = 0;
      this.moving = true;
      this.moveByFrames = isFall;
    }
  }


  public final void startFalling() {
    if (!this.falling && !this.exploding) {
      this.falling = true;
      this.fallTicks = 0;
      this.fallOffset = 0;
    }
  }


  /**
   * One-shot: returns Board's canSwap result once per landing, then false until the next fall
   * ends.
   */
  public final boolean consumeLanding() {
    if (this.landed) {
      this.landed = false;
      return Board.instance.canSwap(this);
    }

    return false;
  }


  public final void explode() {
    if (!this.exploding) {
      this.landed = false;
      this.exploding = true;
      this.explodeTicks = 0;

      // The explosion sound is skipped while musicPaused is set.
      if (!SoundManager.musicPaused) {
        SoundManager.playSfx(0);
      }
    }
  }


  /**
   * Ignored while already bouncing. Marks the block dead at once so it stops matching during the
   * animation; the light ball later slides toward the given block's cell.
   */
  public final void bounceTo(Cube cube) {
    if (!this.bouncing && cube != null) {
      explode();
      this.bouncing = true;
      this.bounceCol = cube.getRow();
      this.bounceRow = cube.getCol();
      this.dead = true;
    }
  }


  /**
   * Ignored until enterMainState creates pathHelper.
   */
  public final void updatePath(Cube cube) {
    if (this.mainState) {
      this.pathHelper.add(cube);
    }
  }


  /**
   * Bouncing to its own cell keeps the effect offsets at zero. pathHelper exists only from here
   * on; updatePath is ignored before.
   */
  public final void enterMainState() {
    if (!this.mainState) {
      bounceTo(this);

      this.mainState = true;
      this.pathHelper = new ItemList();
    }
  }


  /**
   * Needs readyState, which nextFrame sets after the bomb's arming frames.
   */
  public final void enterClearingState() {
    if (this.mainState && this.readyState && !this.clearingState) {
      this.mainState = false;
      this.readyState = false;
      this.clearingState = true;
    }
  }


  public final void enterSpellState() {
    if (!this.spellState) {
      bounceTo(this);

      this.spellState = true;
    }
  }


  /**
   * Needs spellReady, which nextFrame sets when the thunder animation ends; Board.forgetPending is
   * then told about this block and a sound plays.
   */
  public final void enterSpellDone() {
    if (this.spellState && this.spellReady && !this.spellDone) {
      this.spellState = false;
      this.spellReady = false;
      this.spellDone = true;
      Board.instance.forgetPending(this);

      SoundManager.playSfx(3);
    }
  }


  public final void startShake() {
    if (!this.shaking) {
      this.shaking = true;
      this.shakeTicks = 0;
    }
  }


  public final void hint() {
    this.hinted = true;
  }


  /**
   * Two chained branches run per call, so a bomb or thunder block set up by bounceTo finishes its
   * bounce before its own animation starts. frameCount2 rises once at the end of every call.
   */
  @Override
  public final void nextFrame() {
    if (this.entering) {
      if (hasNextFrame()) {
        super.nextFrame();
      }
      else {
        this.entering = false;
      }
    }
    else if (this.moving) {
      // The vertical difference is handled first; a target differing on both axes would move
      // vertically only.
      int colDiff = (this.targetCol - this.col);
      int rowDiff = (this.targetRow - this.row);

      if (colDiff != 0) {
        if (this.moveStep < moveSteps.length) {
          if (this.moveByFrames) {
            this.frame = fallFrames[this.moveStep];
          }
          else {
            this.frame = dropFrames[this.moveStep];
          }

          // Each step offsets the sprite by the signed difference times the step's pixel value;
          // moveStep++ consumes one entry.
          this.offsetY = (colDiff * moveSteps[this.moveStep++]);
        }
        else {
          // After the last step the move commits: the cell index, position and the star, selector
          // and effect sprites all shift by colDiff cells, and markRemoved informs the board.
          int colHeight = Board.instance.getCellHeight();
          this.col += colDiff;
          this.positionY += (colDiff * colHeight);
          this.offsetY = 0;
          if (this.starSprite != null) {
            this.starSprite.setPositionY(this.starSprite.getPositionY() + (colDiff * colHeight));
          }
          this.selectorSprite.setPositionY(this.selectorSprite.getPositionY() + (colDiff * colHeight));
          this.effectSprite.setPositionY(this.effectSprite.getPositionY() + (colDiff * colHeight));
          this.moveStep = 0;
          this.moving = false;
          this.selected = false;

          Board.instance.markRemoved(this);
        }
      }
      else if (rowDiff != 0) {
        if (this.moveStep < moveSteps.length) {
          if (this.moveByFrames) {
            this.frame = fallFrames[this.moveStep];
          }
          else {
            this.frame = dropFrames[this.moveStep];
          }

          this.offsetX = (rowDiff * moveSteps[this.moveStep++]);
        }
        else {
          int rowWidth = Board.instance.getCellWidth();
          this.row += rowDiff;
          this.positionX += (rowDiff * rowWidth);
          this.offsetX = 0;
          if (this.starSprite != null) {
            this.starSprite.setPositionX(this.starSprite.getPositionX() + (rowDiff * rowWidth));
          }
          this.selectorSprite.setPositionX(this.selectorSprite.getPositionX() + (rowDiff * rowWidth));
          this.effectSprite.setPositionX(this.effectSprite.getPositionX() + (rowDiff * rowWidth));
          this.moveStep = 0;
          this.moving = false;
          this.selected = false;

          Board.instance.markRemoved(this);
        }
      }
    }
    else if (this.falling && !this.shaking && !Board.instance.isBusy()) {
      int cellHeight = Board.instance.getCellHeight();
      // Previous values, restored if this tick would overlap the block below.
      int fallOffsetY = this.fallOffset;
      int offsetY = this.offsetY;

      Sprite lowerSprite = Board.instance.getBlock(this.col + 1, this.row);

      this.fallTicks++;
      // fallOffset grows by cellHeight × ticks² / 8 each tick; with cellHeight 24 the adds are 3,
      // 12, 27, 48 and 75, giving 165 hundredths and offsetY 1 after five ticks.
      this.fallOffset += (((cellHeight * this.fallTicks * this.fallTicks) / 8));
      this.offsetY = this.fallOffset / 100;
      // Clamped so a block moves at most one cell before the board drop.
      if (this.offsetY > cellHeight) {
        this.offsetY = cellHeight;
      }

      // Blocked by the block below: this tick is undone and acceleration restarts from zero.
      if (lowerSprite != null && (getY() + cellHeight) > lowerSprite.getY()) {
        this.fallOffset = fallOffsetY;
        this.offsetY = offsetY;
        this.fallTicks = 0;
      }
      else if (this.offsetY == cellHeight) {
        // Only when the board accepts the drop does the block take the next cell down and reset
        // its offsets.
        if (Board.instance.dropBlock(this)) {
          this.col++;
          this.positionY += cellHeight;
          this.offsetY = 0;
          this.fallOffset = 0;

          if (this.starSprite != null) {
            this.starSprite.setPositionY(this.starSprite.getPositionY() + cellHeight);
          }

          this.selectorSprite.setPositionY(this.selectorSprite.getPositionY() + cellHeight);
        }

        // Falling stops on the bottom row or on a block below that is not itself falling; landed
        // then feeds consumeLanding.
        if (this.col == Board.instance.getRows() - 1) {
          this.falling = false;
        }
        else {
          Cube cube = Board.instance.getBlock(this.col + 1, this.row);
          if ((cube != null) && !cube.falling) {
            this.falling = false;
          }
        }

        if (!this.falling) {
          this.landed = true;
        }
      }

      // Keeps the bomb or thunder overlay centred on the block as it falls.
      if (this.mainState) {
        this.mainSprite.setPositionX(getX() + ((this.width - this.mainSprite.getWidth()) / 2));
        this.mainSprite.setPositionY(getY() + ((this.height - this.mainSprite.getHeight()) / 2));
      }
      else if (this.spellState) {
        this.spellSprite.setPositionX(getX() + ((this.width - this.spellSprite.getWidth()) / 2));
        this.spellSprite.setPositionY(getY() + ((this.height - this.spellSprite.getHeight()) / 2));
        this.spellEffectSprite.setPositionX(getX() + ((this.width - this.spellEffectSprite.getWidth()) / 2));
        this.spellEffectSprite.setPositionY(getY() + ((this.height - this.spellEffectSprite.getHeight()) / 2));
      }
    }
    else if (this.exploding) {
      this.explodeTicks++;
      // After explodeLimit ticks a plain block is removed from the board; a bouncing one stays,
      // its light ball is centred on it and a board effect plays.
      if (this.explodeTicks >= this.explodeLimit) {
        this.exploding = false;

        if (this.bouncing) {
          this.effectSprite.setPositionX(getX() + ((this.width - this.effectSprite.getWidth()) / 2));
          this.effectSprite.setPositionY(getY() + ((this.height - this.effectSprite.getHeight()) / 2));

          EffectLayer.instance.play(getCenterX(), getCenterY());
        }
        else {
          Board.instance.removeBlock(this, true);
        }
      }
    }
    else if (this.selected) {
      // The selector advances every fourth tick.
      if ((this.selectTicks++ % 4) == 0) {
        this.selectorSprite.nextFrame();
      }
    }

    // The star steps every sixth tick.
    if (this.starSprite != null && this.frameCount2 % 6 == 0) {
      if (this.starSprite.getFrame() == -1) {
        this.starSprite.setSequenceFrame(Screen.random(0, Cube.blockFrames.length));
      }
      else {
        this.starSprite.nextFrame();
      }
    }

    // Waits bounceDelay ticks, plays the light ball every other tick, then slides it toward the
    // target over bounceSteps steps; e.g. rowDiff 1, cell width 30, step 6 of 12 gives offsetX 15.
    if (this.bouncing) {
      if (this.bounceTicks < this.bounceDelay) {
        this.bounceTicks++;
      }
      else if (this.effectSprite.hasNextFrame()) {
        if (this.frameCount2 % 2 == 0) {
          this.effectSprite.nextFrame();
        }
      }
      else if (this.bounceStep++ < this.bounceSteps) {
        int colDiff = (this.bounceCol - this.col);
        int rowDiff = (this.bounceRow - this.row);

        if (rowDiff != 0) {
          this.effectSprite.setOffsetX((rowDiff * Board.instance.getCellWidth() * this.bounceStep)
              / this.bounceSteps);
        }

        if (colDiff != 0) {
          this.effectSprite.setOffsetY((colDiff * Board.instance.getCellHeight() * this.bounceStep)
              / this.bounceSteps);
        }
      }
      else {
        // At the end a bomb has the board remove its collected blocks and a thunder block flushes
        // the board's removals; both overlays are recentred.
        this.bouncing = false;

        if (this.mainState) {
          Board.instance.removeAll(this.pathHelper);
          this.mainSprite.setPositionX(getX() + ((this.width - this.mainSprite.getWidth()) / 2));
          this.mainSprite.setPositionY(getY() + ((this.height - this.mainSprite.getHeight()) / 2));
        }
        else if (this.spellState) {
          Board.instance.flushRemovals();
          this.spellSprite.setPositionX(getX() + ((this.width - this.spellSprite.getWidth()) / 2));
          this.spellSprite.setPositionY(getY() + ((this.height - this.spellSprite.getHeight()) / 2));
          this.spellEffectSprite.setPositionX(getX() + ((this.width - this.spellEffectSprite.getWidth()) / 2));
          this.spellEffectSprite.setPositionY(getY() + ((this.height - this.spellEffectSprite.getHeight()) / 2));
        }
      }
    }
    else if (this.mainState) {
      // Once the bomb reaches its arming frame it is ready, and it starts falling if a cell below
      // exists and is empty.
      if (this.mainSprite.getFrame() < 2) {
        if (this.frameCount2 % 2 == 0) {
          this.mainSprite.nextFrame();
        }
      }
      else {
        this.readyState = true;

        if (this.col < Board.instance.getRows() - 1) {
          Cube cube = Board.instance.getBlock(this.col + 1, this.row);
          if (cube == null) {
            startFalling();
          }
        }
      }
    }
    else if (this.clearingState) {
      // Plays the rest of the bomb animation at half speed, then hands this block to
      // Board.explode.
      if (this.mainSprite.hasNextFrame()) {
        if (this.frameCount2 % 2 == 0) {
          this.mainSprite.nextFrame();
        }

        // Sound is tied to frame 6 of the clearing animation, on the tick that shows it first.
        if (this.frameCount2 % 2 == 0 && this.mainSprite.getFrame() == 6) {
          SoundManager.playSfx(3);
        }
      }
      else {
        Board.instance.explode(this);
      }
    }
    else if (this.spellState) {
      // Like the bomb: charges at half speed, then is ready and falls into an empty cell below.
      if (this.spellSprite.hasNextFrame()) {
        if (this.frameCount2 % 2 == 0) {
          this.spellSprite.nextFrame();
        }
      }
      else {
        this.spellReady = true;

        if (this.col < Board.instance.getRows() - 1) {
          Cube cube = Board.instance.getBlock(this.col + 1, this.row);
          if (cube == null) {
            startFalling();
          }
        }
      }
    }
    else if (this.spellDone) {
      // Rewinds the thunder sprite, plays the release effect, then hands the block to
      // Board.resolvePair.
      if (this.spellSprite.hasPrevFrame()) {
        if (this.frameCount2 % 2 == 0) {
          this.spellSprite.prevFrame();
        }
      }
      else if (this.spellEffectSprite.hasNextFrame()) {
        if (this.frameCount2 % 2 == 0) {
          this.spellEffectSprite.nextFrame();
        }
      }
      else {
        Board.instance.resolvePair(this);
      }
    }
    else if (this.shaking) {
      // Jitters for 21 ticks, then on the 22nd removes the block.
      this.shakeTicks++;
      if (this.shakeTicks < this.shakeLimit) {
        this.offsetX = Screen.random(-1, 2);
        this.offsetY = Screen.random(-1, 2);
      }
      else {
        Board.instance.removeBlock(this, true);
      }
    }

    this.frameCount2++;
  }


  /**
   * The selector draws first, under the block, and is hidden while moving, releasing thunder or
   * shaking; then exactly one body is drawn in the order below.
   */
  public final void render(Graphics g) {
    if (this.selected && !this.moving && !this.spellDone && !this.shaking) {
      this.selectorSprite.paint(g);
    }

    if (this.entering || this.moving) {
      super.paint(g);
    }
    else if (this.exploding) {
      // Frame 2 of the block image is used while exploding; frame 1 is the idle frame.
      super.paintFrame(g, 2);
    }
    else if (this.bouncing) {
      this.effectSprite.paint(g);
    }
    else if (this.mainState || this.clearingState) {
      // The bomb jitters in place only while it is not falling.
      if (!this.falling) {
        this.mainSprite.setOffsetX(Screen.random(-1, 2));
        this.mainSprite.setOffsetY(Screen.random(-1, 2));
      }

      this.mainSprite.paint(g);
    }
    else if (this.spellState) {
      this.spellSprite.paint(g);
    }
    else if (this.spellDone) {
      this.spellEffectSprite.paint(g);
    }
    else {
      super.paintFrame(g, 1);

      // The star is hidden while falling, since its position only changes when a cell is
      // committed.
      if (this.starSprite != null && !this.falling) {
        this.starSprite.paint(g);
      }
    }
  }


  public final boolean isMainOrClearing() {
    return (this.mainState || this.clearingState);
  }


  public final boolean isSpellActive() {
    return (this.spellState || this.spellDone);
  }
}
