/*
 * Drives one battle character on a tick loop. The constructor builds one row table per action
 * state, loads the sprites, registers the role with BattleRole and computes the first frame data.
 * Each update advances frameTick, turns a queued action code into a state through
 * applyQueuedAction, and steps actionTimer at a per-state delay, falling back to state 0 when a
 * non-looping state runs out of steps. updateFrameData picks the table for the current state and
 * sets effectWidth, the step count that update, draw and isDone all measure against. draw renders
 * an optional mainSprite lead-in, the table rows, an idle turn arrow, a scrolling dialog box and
 * the effect layer, using the edge methods to place them.
 */
package com.fenrivio.game1110;

import javax.microedition.lcdui.Graphics;

/**
 * Works on inherited BattleRole state (posX, posY, actionState, actionTimer, actionStartTick,
 * frameTick, sprites, sharedSprite) rather than keeping its own copies.
 */
public final class LongmiaoFighter extends BattleRole {
   /**
    * Holds the frameTick at which state 4 was started; isActing compares against it so the looping
    * state 4 stops counting as busy after 50 ticks.
    */
   private long lastEventTime;
   /**
    * idleFrames[0][3] also serves as the horizontal offset in getRightEdge and getLeftEdge, so
    * changing that entry moves the reported edges.
    */
   private final short[][] idleFrames;
   private final short[][] attackFrames;
   private final short[][] guardFrames;
   private final short[][] specialFrames;
   private final short[][] moveFrames;
   private final short[][] runFrames;
   private final short[][] hitFrames;
   private final short[][] knockdownFrames;
   private final short[][] skillFrames;
   private final short[][] skillTwoFrames;
   private final short[][] skillThreeFrames;
   private final short[][] jumpFrames;
   /**
    * Indexed directly by actionState: 0 idle, 1 attack, 2 guard, 3 special, 4 move, 5 run, 6 hit,
    * 7 knockdown, 8 skill, 9 skillTwo, 10 skillThree, 11 jump; a state outside 0..11 leaves
    * frameData null, and draw then paints nothing.
    */
   private final short[][][] allFrames;
   /**
    * Per-state switch shared by every instance: updateFrameData adds two lead-in steps when the
    * entry is 1, and draw shifts the body by the target distance when it is nonzero.
    */
   private static final short[] stateFlags = new short[13];
   /**
    * Per-state amount subtracted from the gap between the selected and current roles' right edges
    * before that gap is compared in updateFrameData and draw.
    */
   private static short[] stateRanges = new short[13];

   /**
    * mirrored picks the side; most sprites get its negation as their flip flag, while sprites 7
    * and 8 and the shadow sprite get it unchanged.
    */
   public LongmiaoFighter(boolean mirrored) {
      short[][] idle = new short[][] {{1, 0, 0, -3, 0}, {1, 0, 1, -3, 0}, {1, 0, 2, -3, 0}, {1, 0, 3, -3, 0}};
      this.idleFrames = idle;
      // Rows here have 5 or 13 entries; drawLinkedSprites consumes them together with the sprites
      // array, so keep each row's shape when editing values.
      short[][] attack = new short[][] {{1, 0, 0, 0, 0}, {1, 0, 1, 0, 0}, {1, 1, 0, 0, 0}, {1, 1, 3, -14, 0}, {1, 1, 2, -14, 0}, {1, 1, 1, -14, 0}, {3, 5, 0, 110, 75, 1, 1, 0, 0, 2, 0, 140, 10}, {3, 1, 2, 0, 0, 2, 0, 190, 10, 3, 0, 150, 10}, {3, 1, 3, 0, 0, 3, 0, 170, 10, 2, 0, 210, 10}, {3, 0, 9, 0, 0, 4, 0, 170, 10, 3, 0, 190, 10}, {2, 0, 10, 0, 0, 4, 0, 230, 30}};
      this.attackFrames = attack;
      short[][] guard = new short[][] {{1, 0, 0, 0, 0}, {1, 0, 1, 0, 0}, {1, 1, 0, 0, 0}, {1, 1, 3, -14, 0}, {1, 1, 2, -14, 0}, {1, 1, 1, -14, 0}, {3, 5, 0, 110, 75, 1, 1, 0, 0, 2, 0, 140, 10}, {3, 1, 2, 0, 0, 2, 0, 190, 10, 3, 0, 150, 10}, {3, 1, 3, 0, 0, 3, 0, 170, 10, 2, 0, 210, 10}, {3, 0, 9, 0, 0, 4, 0, 170, 10, 3, 0, 190, 10}, {2, 0, 10, 0, 0, 4, 0, 230, 30}};
      this.guardFrames = guard;
      // Sixteen rows: five nine-entry rows followed by the same eleven rows as the attack table,
      // which is why the special sound and isDone window sit five steps later than attack's.
      short[][] special = new short[][] {{1, 0, 0, -3, 0, 10, 0, 16, -6}, {1, 0, 1, -3, 0, 10, 1, 16, -6}, {1, 0, 2, -3, 0, 10, 2, 16, -6}, {1, 0, 3, -3, 0, 10, 0, 16, -6}, {1, 0, 0, -3, 0, 10, 3, 16, -6}, {1, 0, 0, 0, 0}, {1, 0, 1, 0, 0}, {1, 1, 0, 0, 0}, {1, 1, 3, -14, 0}, {1, 1, 2, -14, 0}, {1, 1, 1, -14, 0}, {3, 5, 0, 110, 75, 1, 1, 0, 0, 2, 0, 140, 10}, {3, 1, 2, 0, 0, 2, 0, 190, 10, 3, 0, 150, 10}, {3, 1, 3, 0, 0, 3, 0, 170, 10, 2, 0, 210, 10}, {3, 0, 9, 0, 0, 4, 0, 170, 10, 3, 0, 190, 10}, {2, 0, 10, 0, 0, 4, 0, 230, 30}};
      this.specialFrames = special;
      short[][] move = new short[][] {{1, 0, 0, -3, 0}, {1, 0, 1, -3, 0}, {1, 0, 2, -3, 0}, {1, 0, 3, -3, 0}};
      this.moveFrames = move;
      short[][] run = new short[][] {{1, 0, 0, -3, 0, 7, 0, 85, 0}, {1, 0, 0, -3, 0, 7, 1, 85, 0}, {1, 0, 1, -3, 0, 7, 2, 85, 0}, {1, 0, 1, -3, 0, 7, 3, 85, 0}, {1, 0, 2, -3, 0, 7, 4, 85, 0}, {1, 0, 2, -3, 0, 7, 5, 85, 0}, {1, 0, 3, -3, 0, 7, 6, 85, 0}, {1, 0, 3, -3, 0, 7, 7, 85, 0}, {1, 0, 0, -3, 0, 7, 8, 85, 0}, {1, 0, 0, -3, 0, 7, 9, 85, 0}, {1, 0, 1, -3, 0, 7, 9, 85, 0}, {1, 0, 1, -3, 0, 7, 9, 85, 0}, {1, 0, 2, -3, 0, 7, 10, 85, 0}, {1, 0, 3, -3, 0, 7, 11, 85, 0}};
      this.runFrames = run;
      short[][] hit = new short[][] {{1, 0, 0, -3, 0, 8, 0, 145, 20}, {1, 0, 0, -3, 0, 8, 1, 145, 20}, {1, 0, 1, -3, 0, 8, 2, 145, 20}, {1, 0, 1, -3, 0, 8, 3, 145, 20}, {1, 0, 2, -3, 0, 8, 4, 145, 20}, {1, 0, 2, -3, 0, 8, 5, 145, 20}, {1, 0, 3, -3, 0, 8, 6, 145, 20}, {1, 0, 3, -3, 0, 8, 7, 145, 20}, {1, 0, 0, -3, 0, 8, 8, 145, 20}, {1, 0, 0, -3, 0, 8, 9, 145, 20}, {1, 0, 1, -3, 0, 8, 9, 145, 20}, {1, 0, 1, -3, 0, 8, 9, 145, 20}, {1, 0, 2, -3, 0, 8, 10, 145, 20}, {1, 0, 3, -3, 0, 8, 11, 145, 20}};
      this.hitFrames = hit;
      short[][] knockdown = new short[][] {{1, 0, 0, -3, 0, 9, 0, 20, 20}, {1, 0, 1, -7, 0, 9, 1, 20, 20}, {1, 0, 2, -11, 0, 9, 2, 20, 20}, {1, 0, 3, -11, 0, 9, 3, 20, 20}, {1, 0, 0, -7, 0, 9, 4, 20, 20}};
      this.knockdownFrames = knockdown;
      short[][] skill = new short[][] {{1, 0, 0, -3, 0, 11, 0, 65, 40}, {1, 0, 1, -3, 0, 11, 1, 65, 40}, {1, 0, 1, -3, 0, 11, 2, 65, 40}, {1, 0, 2, -3, 0, 11, 3, 65, 40}, {1, 0, 2, -3, 0, 11, 4, 65, 40}, {1, 0, 3, -3, 0, 11, 5, 65, 40}, {1, 0, 3, -3, 0, 11, 6, 65, 40}};
      this.skillFrames = skill;
      short[][] skillTwo = new short[][] {{1, 0, 0, -3, 0, 12, 0, 65, 40}, {1, 0, 1, -3, 0, 12, 1, 65, 40}, {1, 0, 1, -3, 0, 12, 2, 65, 40}, {1, 0, 2, -3, 0, 12, 3, 65, 40}, {1, 0, 2, -3, 0, 12, 4, 65, 40}, {1, 0, 3, -3, 0, 12, 5, 65, 40}, {1, 0, 3, -3, 0, 12, 6, 65, 40}};
      this.skillTwoFrames = skillTwo;
      short[][] skillThree = new short[][] {{1, 0, 0, -3, 0, 13, 0, 65, 40}, {1, 0, 1, -3, 0, 13, 1, 65, 40}, {1, 0, 1, -3, 0, 13, 2, 65, 40}, {1, 0, 2, -3, 0, 13, 3, 65, 40}, {1, 0, 2, -3, 0, 13, 4, 65, 40}, {1, 0, 3, -3, 0, 13, 5, 65, 40}, {1, 0, 3, -3, 0, 13, 6, 65, 40}};
      this.skillThreeFrames = skillThree;
      short[][] jump = new short[][] {{1, 0, 0, -3, 0}, {1, 0, 1, -3, 0}, {1, 0, 1, -3, 0}, {1, 0, 2, -3, 0}, {1, 0, 2, -3, 0}, {1, 0, 3, -3, 0}, {1, 0, 3, -3, 0}, {1, 0, 0, -3, 0}, {1, 0, 0, -3, 0}, {1, 0, 1, -3, 0}, {1, 0, 1, -3, 0}, {1, 0, 2, -3, 0}, {1, 0, 2, -3, 0}, {1, 0, 3, -3, 0}, {1, 0, 3, -3, 0}};
      this.jumpFrames = jump;
      // Order must match the state numbers used in applyQueuedAction, update and isDone, since
      // actionState indexes this array directly.
      short[][][] all = new short[][][] {idle, attack, guard, special, move, run, hit, knockdown, skill, skillTwo, skillThree, jump};
      this.allFrames = all;
      this.mirrored = mirrored;
      this.posX = GameConfig.roleBaseX;
      this.posY = GameConfig.roleBaseY - 110;
      this.actionState = 0;
      this.actionTimer = 0;
      this.lastEventTime = 0L;
      // Anchors the frame-delay count in update, which steps actionTimer when the ticks elapsed
      // since this value are a multiple of the delay.
      this.actionStartTick = frameTick;
      // roleId 9 selects the sound set, the dialogLines column and the special-skill image, so the
      // image loaded below is "specialskill/specialskill9".
      this.roleId = 9;
      boolean flip = mirrored;
      BattleRole self = this;
      // Fifteen slots are allocated; slots 0..13 are filled below and slot 14 stays null.
      this.sprites = new Sprite[15];
      self.sprites[6] = new Sprite(Screen.loadImage("huaqingyang/effectlose"), 4, null, false, !flip);
      self.sprites[7] = new Sprite(Screen.loadImage("huaqingyang/effectdefense"), 12, null, false, flip);
      self.sprites[8] = new Sprite(Screen.loadImage("huaqingyang/effectcounter"), 12, null, false, flip);
      self.sprites[9] = new Sprite(Screen.loadImage("huaqingyang/slash"), 5, null, false, !flip);
      self.sprites[10] = new Sprite(Screen.loadImage("huaqingyang/effectrage"), 4, null, false, !flip);
      self.sprites[11] = new Sprite(Screen.loadImage("huaqingyang/effect_life_up"), 7, null, false, !flip);
      self.sprites[12] = new Sprite(Screen.loadImage("huaqingyang/effect_energy_up"), 7, null, false, !flip);
      self.sprites[13] = new Sprite(Screen.loadImage("huaqingyang/effect_rage_up"), 7, null, false, !flip);
      self.sprites[0] = new Sprite(Screen.loadImage("longmiao/longmiao--stand"), 4, null, false, !flip);
      self.sprites[1] = new Sprite(Screen.loadImage("longmiao/longmiao--attack"), 4, null, true, !flip);
      self.sprites[2] = new Sprite(Screen.loadImage("longmiao/longmiao--effect1"), 1, null, false, !flip);
      self.sprites[3] = new Sprite(Screen.loadImage("longmiao/longmiao--effect2"), 1, null, false, !flip);
      self.sprites[4] = new Sprite(Screen.loadImage("longmiao/longmiao--effect3"), 1, null, false, !flip);
      self.sprites[5] = new Sprite(Screen.loadImage("longmiao/longmiao--effect4"), 1, null, false, !flip);
      self.mainSprite = new Sprite(Screen.loadImage("baiyou/baiyou--effect01"), 4, null, false, !flip);
      self.effectSprite = new Sprite(Screen.loadImage(new StringBuffer("specialskill/specialskill").append(self.roleId).toString()), 1, null, false, false);
      // sharedSprite is loaded by the first role built and reused by every later one.
      if (sharedSprite == null) {
         sharedSprite = new Sprite(Screen.loadImage("arrow_choose"), 5, null, false, false);
      }

      self.shadowSprite = new Sprite(Screen.loadImage("dlg_right"), 1, null, false, flip);
      // Stand-sprite size feeds the edge methods (width) and the vertical centering of mainSprite
      // in draw (offsetY).
      this.width = this.sprites[0].getWidth();
      this.offsetY = this.sprites[0].getHeight();
      BattleRole.registerRole(this);
      // Computed here so frameData and effectWidth are valid before the first draw.
      this.updateFrameData();
      System.gc();
   }

   /**
    * Sets frameData from allFrames and effectWidth to its row count, plus two extra steps when the
    * state's flag is 1 and the gap minus stateRanges exceeds half of mainSprite's width. Example:
    * attack has 11 rows, so effectWidth becomes 11, or 13 with the lead-in.
    */
   private void updateFrameData() {
      if (this.isNotDisabled()) {
         this.frameData = null;
         if (this.actionState >= 0 && this.actionState < this.allFrames.length) {
            this.frameData = this.allFrames[this.actionState];
         }

         this.effectWidth = 0;
         if (this.frameData != null) {
            this.effectWidth = this.frameData.length;
         }

         // The gap comes from the selected and current roles when both slots hold a role, and from
         // half the screen width otherwise.
         if (stateFlags[this.actionState] == 1) {
            if (BattleRole.getSelectedSlot() >= 0 && BattleRole.getCurrentSlot() >= 0 && BattleRole.getRole(BattleRole.getSelectedSlot()) != null && BattleRole.getRole(BattleRole.getCurrentSlot()) != null) {
               int distance = Math.abs(BattleRole.getRole(BattleRole.getSelectedSlot()).getRightEdge() - BattleRole.getRole(BattleRole.getCurrentSlot()).getRightEdge()) - stateRanges[this.actionState];
               if (distance > this.mainSprite.getWidth() / 2) {
                  this.effectWidth += 2;
                  return;
               }
            } else {
               int distance = Math.abs(Screen.screenWidth / 2) - stateRanges[this.actionState];
               if (distance > this.mainSprite.getWidth() / 2) {
                  this.effectWidth += 2;
               }
            }
         }

      }
   }

   /**
    * Acts on nextAction only while idle (state 0): -5→2, -4→6, -3→5, 35→11, 42→7, 49→1, 51→3,
    * 54→9, 55→4, 56→10, 57→8. Any other code, or any code arriving mid-action, is dropped, because
    * nextAction is cleared at the end either way.
    */
   protected final void applyQueuedAction() {
      switch(this.nextAction) {
      case -5:
         if (this.actionState == 0) {
            this.startAction(2);
         }
         break;
      case -4:
         if (this.actionState == 0) {
            this.startAction(6);
         }
         break;
      case -3:
         if (this.actionState == 0) {
            this.startAction(5);
         }
         break;
      case 35:
         if (this.actionState == 0) {
            this.startAction(11);
         }
         break;
      case 42:
         if (this.actionState == 0) {
            this.startAction(7);
         }
         break;
      case 49:
         if (this.actionState == 0) {
            this.startAction(1);
         }
         break;
      case 51:
         if (this.actionState == 0) {
            this.startAction(3);
         }
         break;
      case 54:
         if (this.actionState == 0) {
            this.startAction(9);
         }
         break;
      case 55:
         if (this.actionState == 0) {
            // Only state 4 records lastEventTime, which isActing needs to time out this looping
            // state.
            this.startAction(4);
            this.lastEventTime = frameTick;
            SoundManager.init();
         }
         break;
      case 56:
         if (this.actionState == 0) {
            this.startAction(10);
         }
         break;
      case 57:
         if (this.actionState == 0) {
            this.startAction(8);
         }
      }

      this.nextAction = 0;
   }

   /**
    * Any positive state counts as busy, except state 4 once more than 50 ticks have passed since
    * it began; state 0 and negative states return false.
    */
   public final boolean isActing() {
      if (this.actionState == 4 && frameTick - this.lastEventTime > 50L) {
         return false;
      } else {
         return this.actionState > 0;
      }
   }

   /**
    * Calls updateFrameData before stepping so the sound checks see the current state's
    * effectWidth, and again after so draw sees the table of any state it fell back to.
    */
   public final void update() {
      ++frameTick;
      this.applyQueuedAction();
      this.updateFrameData();
      // Ticks per actionTimer step; e.g. idle uses 6, so its 4 rows cycle every 24 ticks.
      int frameDelay = 1;
      switch(this.actionState) {
      case 0:
         frameDelay = 6;
         break;
      case 1:
         frameDelay = 4;
         // effectWidth minus the row count is the lead-in (0 or 2), so the sound fires on row 4
         // either way: at actionTimer 4 without lead-in, 6 with it.
         if (this.actionTimer - (this.effectWidth - this.frameData.length) == 4) {
            SoundManager.playAttack(this.roleId);
         }
         break;
      case 2:
         frameDelay = 4;
         if (this.actionTimer - (this.effectWidth - this.frameData.length) == 4) {
            SoundManager.playAttackX(this.roleId);
         }
         break;
      case 3:
         frameDelay = 4;
         // Row 9 of the special table is row 4 of its embedded attack rows (9 - 5), matching the
         // attack sound timing.
         if (this.actionTimer - (this.effectWidth - this.frameData.length) == 9) {
            SoundManager.playRage(this.roleId);
         }
         break;
      case 4:
         frameDelay = 5;
         break;
      case 5:
         frameDelay = 2;
         break;
      case 6:
         frameDelay = 2;
         break;
      case 7:
         frameDelay = 2;
         break;
      case 8:
         frameDelay = 3;
         break;
      case 9:
         frameDelay = 3;
         break;
      case 10:
         frameDelay = 3;
         break;
      case 11:
         frameDelay = 2;
      }

      // Example: attack started at tick 100 with delay 4 advances actionTimer at ticks 104, 108,
      // 112 and so on.
      if ((frameTick - this.actionStartTick) % frameDelay == 0) {
         ++this.actionTimer;
         switch(this.actionState) {
         // States -1 and 4 loop their animation; every other state, idle included, resets to state
         // 0 at timer 0 with a fresh start tick once it reaches effectWidth.
         case -1:
            if (this.actionTimer >= this.effectWidth) {
               this.actionTimer = 0;
            }
            break;
         case 4:
            if (this.actionTimer >= this.effectWidth) {
               this.actionTimer = 0;
            }
            break;
         default:
            if (this.actionTimer >= this.effectWidth) {
               this.actionState = 0;
               this.actionTimer = 0;
               this.actionStartTick = frameTick;
            }
         }
      }

      if (this.actionTimer < 0) {
         this.actionTimer = 0;
      }

      this.updateFrameData();
   }

   /**
    * Returns without painting when frameData is null, i.e. for a state with no table.
    */
   public final void draw(Graphics graphics) {
      if (this.isNotDisabled()) {
         if (this.frameData == null) {
            return;
         }

         // effectPhase is a working copy of actionTimer, so the lead-in can be subtracted below
         // without changing the timer.
         this.effectPhase = this.actionTimer;
         this.initX = this.posX;
         this.initY = this.posY;
         if (stateFlags[this.actionState] != 0) {
            int distance;
            if (BattleRole.getSelectedSlot() >= 0 && BattleRole.getCurrentSlot() >= 0 && BattleRole.getRole(BattleRole.getSelectedSlot()) != null && BattleRole.getRole(BattleRole.getCurrentSlot()) != null) {
               distance = Math.abs(BattleRole.getRole(BattleRole.getSelectedSlot()).getRightEdge() - BattleRole.getRole(BattleRole.getCurrentSlot()).getRightEdge()) - stateRanges[this.actionState];
            } else {
               distance = Math.abs(Screen.screenWidth / 2) - stateRanges[this.actionState];
            }

            // The body moves by +distance when mirrored differs from sprite 0's mirrored flag, and
            // by -distance when they agree.
            if (distance > 0) {
               if (this.mirrored) {
                  if (!this.sprites[0].isMirrored()) {
                     this.initX += distance;
                  } else {
                     this.initX -= distance;
                  }
               } else if (this.sprites[0].isMirrored()) {
                  this.initX += distance;
               } else {
                  this.initX -= distance;
               }
            }

            // Lead-in: mainSprite shows for phases 0..3, its offset growing in thirds with step 1,
            // 2, 3, 3. Example: distance 100 and mainSprite width 40 give (100-20)/3 = 26, so
            // offsets of +26, +52, +78, +78.
            if (distance > this.mainSprite.getWidth() / 2) {
               if (this.effectPhase < 4) {
                  int step;
                  if ((step = this.effectPhase + 1) == 4) {
                     step = 3;
                  }

                  if (this.mirrored) {
                     this.mainSprite.setOffsetX(this.getLeftEdge() + (distance - this.mainSprite.getWidth() / 2) / 3 * step);
                     this.mainSprite.setOffsetY(this.initY + (this.offsetY - this.mainSprite.getHeight()) / 2);
                     this.mainSprite.paintFrame(graphics, this.effectPhase);
                  } else {
                     this.mainSprite.setOffsetX(Screen.screenWidth - this.getLeftEdge() + (distance - this.mainSprite.getWidth() / 2) / 3 * step);
                     this.mainSprite.setOffsetY(this.initY + (this.offsetY - this.mainSprite.getHeight()) / 2);
                     this.mainSprite.paintFrame(graphics, this.effectPhase);
                  }
               }

               // Phases 0 and 1 show only the lead-in; from phase 2 the rows start at index phase
               // - 2.
               if (this.effectPhase < 2) {
                  return;
               }

               this.effectPhase -= 2;
            }
         }

         drawLinkedSprites(graphics, this.frameData, this.effectPhase, this.sprites, this.initX, this.initY);
         switch(this.actionState) {
         case 0:
            // The arrow shows only while idle and only on the side whose turn it is: the mirrored
            // role on the player's turn, the other role otherwise; its frame advances every 5
            // ticks.
            if (sharedSprite != null && BattleScreen.instance != null && (BattleScreen.instance.isPlayerTurn() && this.mirrored || !BattleScreen.instance.isPlayerTurn() && !this.mirrored)) {
               if (this.mirrored) {
                  sharedSprite.setPositionX(this.getLeftEdge() + 90);
               } else {
                  sharedSprite.setPositionX(this.getRightEdge() + 10);
               }

               sharedSprite.setPositionY(this.initY);
               sharedSprite.paintFrame(graphics, frameTick / 5 % sharedSprite.frameCount);
            }
         }

         if (BattleScreen.instance != null) {
            // Timeout states 0..2 pick the dialog line shown; any other value hides the box.
            boolean showDialog = true;
            int lineIndex;
            if (this.mirrored) {
               lineIndex = BattleScreen.instance.getPlayerTimeoutState();
            } else {
               lineIndex = BattleScreen.instance.getOpponentTimeoutState();
            }

            switch(lineIndex) {
            case 0:
            case 1:
            case 2:
               break;
            default:
               showDialog = false;
            }

            if (showDialog) {
               int dialogY;
               // Places the box just above the role but not above the top of the screen.
               if ((dialogY = this.initY - this.shadowSprite.getHeight()) < 0) {
                  dialogY = 0;
               }

               this.shadowSprite.setPositionY(dialogY);
               this.shadowSprite.setPositionX(Screen.screenWidth - this.shadowSprite.getWidth() - 30 - 20);
               this.shadowSprite.paintFrame(graphics, 0);
               int textX;
               if (this.shadowSprite.isMirrored()) {
                  textX = Screen.screenWidth - (this.shadowSprite.getPositionX() + this.shadowSprite.getWidth());
               } else {
                  textX = this.shadowSprite.getPositionX();
               }

               textX += 3;
               int textY = this.shadowSprite.getPositionY();
               int textWidth = this.shadowSprite.getWidth() - 6;
               graphics.setFont(Screen.font);
               // Draws white text into a 40-pixel-high box scrolled by extent; the returned length
               // drives the scrolling below.
               int textLength = Screen.drawText(graphics, BattleRole.dialogLines[lineIndex][this.roleId], textX, textY, textWidth, 40, 16777215, this.extent);
               // Ping-pong scroll: extent rises by 2 every 125 ms until it passes textLength - 40,
               // then falls by 2 until it drops below 0. Example: textLength 60 scrolls up to 22
               // and back.
               if (textLength > 0) {
                  if (this.active) {
                     if (System.currentTimeMillis() - this.timeStamp > 125L) {
                        this.timeStamp = System.currentTimeMillis();
                        this.extent += 2;
                     }

                     if (this.extent > textLength - 40) {
                        this.active = false;
                     }
                  } else {
                     if (System.currentTimeMillis() - this.timeStamp > 125L) {
                        this.timeStamp = System.currentTimeMillis();
                        this.extent -= 2;
                     }

                     if (this.extent < 0) {
                        this.active = true;
                     }
                  }
               } else {
                  // With nothing to scroll, extent becomes a negative offset of half the spare
                  // height in the 40-pixel box, e.g. -12 for a 16-pixel font.
                  this.extent = -(40 - Screen.fontHeight) / 2;
               }
            }

            this.drawEffect(graphics);
         }
      }
   }

   /**
    * Built from posX, the first idle row's offset and the stand width; when sprite 0 is mirrored
    * the result is taken from the right of the screen. Example: mirrored role, sprite unmirrored,
    * posX 20, offset -3, width 50 gives 67.
    */
   public final int getRightEdge() {
      if (this.mirrored) {
         return this.sprites[0].isMirrored() ? Screen.screenWidth - (this.posX + this.idleFrames[0][3]) : this.posX + this.idleFrames[0][3] + this.width;
      } else {
         return this.sprites[0].isMirrored() ? Screen.screenWidth - (this.posX + this.idleFrames[0][3] + this.width) : this.posX + this.idleFrames[0][3];
      }
   }

   /**
    * Same formulas as getRightEdge with the mirrored and unmirrored cases swapped.
    */
   public final int getLeftEdge() {
      if (this.mirrored) {
         return this.sprites[0].isMirrored() ? Screen.screenWidth - (this.posX + this.idleFrames[0][3] + this.width) : this.posX + this.idleFrames[0][3];
      } else {
         return this.sprites[0].isMirrored() ? Screen.screenWidth - (this.posX + this.idleFrames[0][3]) : this.posX + this.idleFrames[0][3] + this.width;
      }
   }

   /**
    * After removing the lead-in steps, true on rows 6..8 of attack and guard and rows 11..13 of
    * special, and false in every other state. Example: attack with lead-in is true at actionTimer
    * 8..10.
    */
   public final boolean isDone() {
      int frame = this.actionTimer;
      if (this.frameData != null) {
         frame -= this.effectWidth - this.frameData.length;
      }

      switch(this.actionState) {
      case 1:
         if (frame >= 6 && frame <= 8) {
            return true;
         }
         break;
      case 2:
         if (frame >= 6 && frame <= 8) {
            return true;
         }
         break;
      case 3:
         if (frame >= 11 && frame <= 13) {
            return true;
         }
         break;
      default:
         return false;
      }

      return false;
   }

   /**
    * Ignores key and only sets posY to 34.
    */
   public final void handleInput(int key) {
      this.posY = 34;
   }
}
