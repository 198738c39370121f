/*
 * Runs one battle character: it loads its sprite images, keeps a state machine over twelve
 * animation tables, and draws the current step each frame. applyQueuedAction turns the request
 * left in nextAction into a new action state, but only while the role is idle. update then
 * advances actionTimer at a pace set per state and returns finished actions to state 0. States 1
 * to 3 first close in on the opponent: updateFrameData adds two lead-in steps, and draw shifts the
 * body and paints a trail, both from the same gap between two registered role slots. frameData and
 * effectWidth change only in updateFrameData, so draw shows the table chosen at the last update or
 * at construction.
 */
package com.fenrivio.game1110;

import javax.microedition.lcdui.Graphics;

public final class HuasiyuPlayer extends BattleRole {

   // 1 for the actions that close the distance to the opponent before striking
   private static final short[] dashFlags;
   /**
    * Each frame table below holds one row per animation step. effectWidth starts from the row
    * count, and draw hands frameData, the current row index and the sprites array to
    * drawLinkedSprites.
    */
   private final short[][] walkFrames;
   private final short[][] jumpFrames;
   private final short[][] attackFrames;
   private final short[][] hurtFrames;
   private final short[][] guardFrames;
   private final short[][] skillFrames;
   private final short[][] dashFrames;
   private final short[][] chargeFrames;
   private final short[][] rushFrames;
   private final short[][] comboFrames;
   private final short[][] finishFrames;
   private final short[][] specialFrames;
   private final short[][][] frameTables;
   /**
    * Set to frameTick when code 55 starts state 4; isActing measures its 50-tick window from this
    * value.
    */
   private long lastAttackTime;
   // distance kept to the opponent for the actions flagged in dashFlags
   private static short[] reachOffset;

   /**
    * mirrored is passed to each sprite load and also picks the side: draw treats the mirrored role
    * as the player's for the turn arrow and the timeout dialog.
    */
   public HuasiyuPlayer(boolean mirrored) {
      this.walkFrames = new short[][]{
         {1, 11, 0, 7, 45, 0, 0, 0, 0},
         {1, 11, 0, 7, 45, 0, 1, 0, 0},
         {1, 11, 0, 7, 45, 0, 0, 0, 0},
         {1, 11, 0, 7, 45, 0, 1, 0, 0}};
      this.jumpFrames = new short[][]{
         {1, 11, 0, 7, 45, 1, 0, -62, -2},
         {1, 11, 0, 0, 45, 16, 1, -62, -2},
         {1, 11, 0, 0, 45, 17, 2, -62, -2},
         {1, 11, 0, 0, 45, 18, 3, -62, -2},
         {1, 11, 0, 0, 45, 19, 4, -62, -2}};
      this.attackFrames = new short[][]{
         {10, 11, 0, 7, 45, 2, 0, 12, -20, 5, 0, 4, -37, 5, 0, 47, -48, 6, 0, -29, -37, 6, 0, -25, 22, 6, 0, 15, -10, 6, 0, 56, 11, 6, 0, 71, -7, 6, 0, 75, -31, 6, 0, 100, 32},
         {7, 11, 0, 7, 45, 2, 0, 12, -20, 5, 0, -20, -40, 5, 0, -2, -2, 6, 0, 31, -32, 6, 0, 56, 10, 6, 0, 81, 0, 6, 0, 82, -32},
         {7, 11, 0, 7, 45, 2, 0, 12, -20, 5, 0, 0, -36, 5, 0, 12, -16, 6, 0, 40, -31, 6, 0, 57, 0, 6, 0, 72, -16, 6, 0, 71, -38},
         {7, 11, 0, 7, 45, 2, 0, 12, -20, 5, 0, 33, -21, 5, 0, 41, -9, 5, 0, 48, -21, 6, 0, 39, -10, 6, 0, 45, -23, 6, 0, 52, -10},
         {7, 11, 0, 7, 45, 2, 0, 12, -20, 5, 0, 33, -13, 5, 0, 41, -26, 5, 0, 48, -13, 6, 0, 39, -18, 6, 0, 45, -6, 6, 0, 52, -18},
         {7, 11, 0, 7, 45, 2, 0, 12, -20, 5, 0, 33, -21, 5, 0, 41, -9, 5, 0, 48, -21, 6, 0, 39, -10, 6, 0, 45, -23, 6, 0, 52, -10},
         {7, 11, 0, 7, 45, 2, 0, 12, -20, 5, 0, 33, -13, 5, 0, 41, -26, 5, 0, 48, -13, 6, 0, 39, -18, 6, 0, 45, -6, 6, 0, 52, -18},
         {7, 11, 0, 7, 45, 2, 1, 7, -20, 5, 0, 25, -31, 5, 0, 25, -18, 5, 0, 34, -12, 5, 0, 48, -18, 5, 0, 47, -31, 5, 0, 35, -36},
         {7, 11, 0, 7, 45, 2, 1, 7, -20, 5, 0, 15, -22, 5, 0, 23, -4, 5, 0, 44, -3, 5, 0, 54, -19, 5, 0, 45, -36, 5, 0, 24, -39},
         {7, 11, 0, 7, 45, 2, 1, 7, -20, 5, 0, 25, -31, 5, 0, 25, -18, 5, 0, 34, -12, 5, 0, 48, -18, 5, 0, 47, -31, 5, 0, 35, -36},
         {7, 11, 0, 7, 45, 2, 1, 7, -20, 5, 0, 15, -22, 5, 0, 23, -4, 5, 0, 44, -3, 5, 0, 54, -19, 5, 0, 45, -36, 5, 0, 24, -39},
         {7, 11, 0, 0, 45, 16, 1, -62, -2, 5, 0, 59, 4, 5, 0, 29, 25, 5, 0, 2, 32, 6, 0, -20, 34, 6, 0, -40, 20, 6, 0, -25, 1},
         {6, 11, 0, 0, 45, 17, 2, -62, -2, 5, 0, 28, 15, 5, 0, -48, 2, 5, 0, -9, -41, 6, 0, -16, 21, 6, 0, -25, -13},
         {6, 11, 0, 0, 45, 18, 3, -62, -2, 5, 0, -64, -17, 6, 0, -41, 10, 6, 0, -38, -33, 6, 0, -20, -54, 6, 0, -39, -78},
         {4, 11, 0, 0, 45, 19, 4, -62, -2, 6, 0, -81, -4, 6, 0, -86, -37, 6, 0, -61, -60}};
      this.hurtFrames = new short[][]{
         {1, 11, 0, 7, 45, 0, 0, 0, 0, 12, 0, 136, -56},
         {1, 11, 0, 7, 45, 0, 1, 0, 0, 12, 1, 136, -56},
         {1, 11, 0, 7, 45, 0, 0, 0, 0, 12, 2, 136, -56},
         {1, 11, 0, 7, 45, 0, 1, 0, 0, 12, 0, 136, -56},
         {1, 11, 0, 7, 45, 0, 0, 0, 0, 12, 3, 136, -56},
         {1, 11, 0, 4, 45, 3, 0, 12, -4, 4, 0, 20, 0},
         {1, 11, 0, 4, 45, 3, 0, 12, -4, 4, 1, 20, 0},
         {1, 11, 0, 4, 45, 3, 0, 12, -4, 4, 0, 20, 0},
         {1, 11, 0, 4, 45, 3, 0, 12, -4, 4, 1, 20, 0},
         {1, 11, 0, 4, 45, 3, 0, 12, -4, 4, 0, 20, 0},
         {1, 11, 0, 4, 45, 3, 0, 12, -4, 4, 1, 20, 0},
         {1, 11, 0, 4, 45, 3, 0, 12, -4, 4, 0, 20, 0},
         {1, 11, 0, 4, 45, 3, 0, 12, -4, 4, 1, 20, 0},
         {1, 11, 0, -8, 45, 16, 1, -62, -2, 5, 0, 59, 4, 5, 0, 29, 25, 5, 0, 2, 32, 6, 0, -20, 34, 6, 0, -40, 20, 6, 0, -25, 1},
         {1, 11, 0, -8, 45, 17, 2, -62, -2, 5, 0, 28, 15, 5, 0, -48, 2, 5, 0, -9, -41, 6, 0, -16, 21, 6, 0, -25, -13},
         {1, 11, 0, -8, 45, 18, 3, -62, -2, 5, 0, -64, -17, 6, 0, -41, 10, 6, 0, -38, -33, 6, 0, -20, -54, 6, 0, -39, -78},
         {1, 11, 0, -8, 45, 19, 4, -62, -2, 6, 0, -81, -4, 6, 0, -86, -37, 6, 0, -61, -60}};
      this.guardFrames = new short[][]{
         {1, 11, 0, 2, 45, 7, 0, 10, 14}};
      this.skillFrames = new short[][]{
         {1, 11, 0, 7, 45, 0, 0, 0, 0, 8, 0, -50, -50},
         {1, 11, 0, 7, 45, 0, 0, 0, 0, 8, 1, -50, -50},
         {1, 11, 0, 7, 45, 0, 1, 0, 0, 8, 2, -50, -50},
         {1, 11, 0, 7, 45, 0, 1, 0, 0, 8, 3, -50, -50},
         {1, 11, 0, 7, 45, 0, 0, 0, 0, 8, 4, -50, -50},
         {1, 11, 0, 7, 45, 0, 0, 0, 0, 8, 5, -50, -50},
         {1, 11, 0, 7, 45, 0, 1, 0, 0, 8, 6, -50, -50},
         {1, 11, 0, 7, 45, 0, 1, 0, 0, 8, 7, -50, -50},
         {1, 11, 0, 7, 45, 0, 0, 0, 0, 8, 8, -50, -50},
         {1, 11, 0, 7, 45, 0, 0, 0, 0, 8, 9, -50, -50},
         {1, 11, 0, 7, 45, 0, 1, 0, 0, 8, 9, -50, -50},
         {1, 11, 0, 7, 45, 0, 1, 0, 0, 8, 9, -50, -50},
         {1, 11, 0, 7, 45, 0, 0, 0, 0, 8, 10, -50, -50},
         {1, 11, 0, 7, 45, 0, 0, 0, 0, 8, 11, -50, -50}};
      this.dashFrames = new short[][]{
         {1, 11, 0, 7, 45, 0, 0, 0, 0, 9, 0, -60, -30},
         {1, 11, 0, 7, 45, 0, 0, 0, 0, 9, 1, -60, -30},
         {1, 11, 0, 7, 45, 0, 1, 0, 0, 9, 2, -60, -30},
         {1, 11, 0, 7, 45, 0, 1, 0, 0, 9, 3, -60, -30},
         {1, 11, 0, 7, 45, 0, 0, 0, 0, 9, 4, -60, -30},
         {1, 11, 0, 7, 45, 0, 0, 0, 0, 9, 5, -60, -30},
         {1, 11, 0, 7, 45, 0, 1, 0, 0, 9, 6, -60, -30},
         {1, 11, 0, 7, 45, 0, 1, 0, 0, 9, 7, -60, -30},
         {1, 11, 0, 7, 45, 0, 0, 0, 0, 9, 8, -60, -30},
         {1, 11, 0, 7, 45, 0, 0, 0, 0, 9, 9, -60, -30},
         {1, 11, 0, 7, 45, 0, 1, 0, 0, 9, 9, -60, -30},
         {1, 11, 0, 7, 45, 0, 1, 0, 0, 9, 9, -60, -30},
         {1, 11, 0, 7, 45, 0, 0, 0, 0, 9, 10, -60, -30},
         {1, 11, 0, 7, 45, 0, 0, 0, 0, 9, 11, -60, -30}};
      this.chargeFrames = new short[][]{
         {1, 11, 0, 7, 45, 0, 0, 0, 0, 10, 0, 155, -9},
         {1, 11, 0, 12, 45, 0, 1, 5, 0, 10, 1, 155, -9},
         {1, 11, 0, 17, 45, 0, 0, 10, 0, 10, 2, 155, -9},
         {1, 11, 0, 17, 45, 0, 1, 10, 0, 10, 3, 155, -9},
         {1, 11, 0, 12, 45, 0, 0, 5, 0, 10, 4, 155, -9}};
      this.rushFrames = new short[][]{
         {1, 11, 0, 7, 45, 0, 0, 0, 0, 13, 0, 185, 0},
         {1, 11, 0, 7, 45, 0, 0, 0, 0, 13, 1, 185, 0},
         {1, 11, 0, 7, 45, 0, 1, 0, 0, 13, 2, 185, 0},
         {1, 11, 0, 7, 45, 0, 1, 0, 0, 13, 3, 185, 0},
         {1, 11, 0, 7, 45, 0, 0, 0, 0, 13, 4, 185, 0},
         {1, 11, 0, 7, 45, 0, 0, 0, 0, 13, 5, 185, 0},
         {1, 11, 0, 7, 45, 0, 1, 0, 0, 13, 6, 185, 0}};
      this.comboFrames = new short[][]{
         {1, 11, 0, 7, 45, 0, 0, 0, 0, 14, 0, 185, 0},
         {1, 11, 0, 7, 45, 0, 0, 0, 0, 14, 1, 185, 0},
         {1, 11, 0, 7, 45, 0, 1, 0, 0, 14, 2, 185, 0},
         {1, 11, 0, 7, 45, 0, 1, 0, 0, 14, 3, 185, 0},
         {1, 11, 0, 7, 45, 0, 0, 0, 0, 14, 4, 185, 0},
         {1, 11, 0, 7, 45, 0, 0, 0, 0, 14, 5, 185, 0},
         {1, 11, 0, 7, 45, 0, 1, 0, 0, 14, 6, 185, 0}};
      this.finishFrames = new short[][]{
         {1, 11, 0, 7, 45, 0, 0, 0, 0, 15, 0, 185, 0},
         {1, 11, 0, 7, 45, 0, 0, 0, 0, 15, 1, 185, 0},
         {1, 11, 0, 7, 45, 0, 1, 0, 0, 15, 2, 185, 0},
         {1, 11, 0, 7, 45, 0, 1, 0, 0, 15, 3, 185, 0},
         {1, 11, 0, 7, 45, 0, 0, 0, 0, 15, 4, 185, 0},
         {1, 11, 0, 7, 45, 0, 0, 0, 0, 15, 5, 185, 0},
         {1, 11, 0, 7, 45, 0, 1, 0, 0, 15, 6, 185, 0}};
      this.specialFrames = new short[][]{
         {1, 11, 0, 7, 45, 0, 0, 0, 0},
         {1, 11, 0, 7, 45, 0, 1, 0, 0},
         {1, 11, 0, 7, 45, 0, 1, 0, 0},
         {1, 11, 0, 7, 45, 0, 0, 0, 0},
         {1, 11, 0, 7, 45, 0, 0, 0, 0},
         {1, 11, 0, 7, 45, 0, 1, 0, 0},
         {1, 11, 0, 7, 45, 0, 1, 0, 0},
         {1, 11, 0, 7, 45, 0, 0, 0, 0},
         {1, 11, 0, 7, 45, 0, 0, 0, 0},
         {1, 11, 0, 7, 45, 0, 1, 0, 0},
         {1, 11, 0, 7, 45, 0, 1, 0, 0},
         {1, 11, 0, 7, 45, 0, 0, 0, 0},
         {1, 11, 0, 7, 45, 0, 0, 0, 0},
         {1, 11, 0, 7, 45, 0, 1, 0, 0},
         {1, 11, 0, 7, 45, 0, 1, 0, 0}};
      // Each table's position here is its action state number. It must match dashFlags,
      // reachOffset and the state numbers in update and applyQueuedAction.
      this.frameTables = new short[][][]{this.walkFrames, this.jumpFrames, this.attackFrames, this.hurtFrames, this.guardFrames, this.skillFrames, this.dashFrames, this.chargeFrames, this.rushFrames, this.comboFrames, this.finishFrames, this.specialFrames};
      this.mirrored = mirrored;
      this.posX = GameConfig.roleBaseX;
      // The role stands 51 pixels above roleBaseY; handleInput later overwrites posY.
      this.posY = GameConfig.roleBaseY - 51;
      this.actionState = 0;
      this.actionTimer = 0;
      this.frameTick = 0;
      this.actionStartTick = 0;
      this.lastAttackTime = 0L;
      // roleId must be set before loadAnimations, which builds the special-skill image name from
      // it.
      this.roleId = 1;
      this.loadAnimations(mirrored);
      // sprites[0] exists only after loadAnimations, and its size gives width and offsetY.
      this.width = this.sprites[0].getWidth();
      this.offsetY = this.sprites[0].getHeight();
      registerRole(this);
      // At state 0 dashFlags is 0, so this only selects the idle table and needs no opponent
      // lookup.
      this.updateFrameData();
      System.gc();
   }

   /**
    * Fills sprite slots 0 to 19, plus mainSprite, effectSprite and shadowSprite. Slot 10, slots 12
    * to 15 and mainSprite are built with the inverse of the mirrored flag.
    */
   private void loadAnimations(boolean mirrored) {
      this.sprites = new Sprite[20];
      this.sprites[7] = new Sprite(Screen.loadImage("huasiyu/huasiyu--lose"), 1, null, false, mirrored);
      this.sprites[8] = new Sprite(Screen.loadImage("huaqingyang/effectdefense"), 12, null, false, mirrored);
      this.sprites[9] = new Sprite(Screen.loadImage("huaqingyang/effectcounter"), 12, null, false, mirrored);
      this.sprites[10] = new Sprite(Screen.loadImage("huaqingyang/slash"), 5, null, false, !mirrored);
      this.sprites[11] = new Sprite(Screen.loadImage("huaqingyang/shadowsmall"), 1, null, false, mirrored);
      this.sprites[12] = new Sprite(Screen.loadImage("huaqingyang/effectrage"), 4, null, false, !mirrored);
      this.sprites[13] = new Sprite(Screen.loadImage("huaqingyang/effect_life_up"), 7, null, false, !mirrored);
      this.sprites[14] = new Sprite(Screen.loadImage("huaqingyang/effect_energy_up"), 7, null, false, !mirrored);
      this.sprites[15] = new Sprite(Screen.loadImage("huaqingyang/effect_rage_up"), 7, null, false, !mirrored);
      this.sprites[16] = new Sprite(Screen.loadImage("huasiyu/huasiyu--attack1_02"), 1, null, false, mirrored);
      this.sprites[17] = new Sprite(Screen.loadImage("huasiyu/huasiyu--attack1_03"), 1, null, false, mirrored);
      this.sprites[18] = new Sprite(Screen.loadImage("huasiyu/huasiyu--attack1_04"), 1, null, false, mirrored);
      this.sprites[19] = new Sprite(Screen.loadImage("huasiyu/huasiyu--attack1_05"), 1, null, false, mirrored);
      this.sprites[0] = new Sprite(Screen.loadImage("huasiyu/huasiyu--stand"), 2, null, false, mirrored);
      this.sprites[1] = new Sprite(Screen.loadImage("huasiyu/huasiyu--attack1_01"), 1, null, false, mirrored);
      this.sprites[2] = new Sprite(Screen.loadImage("huasiyu/huasiyu--attack2"), 2, null, false, mirrored);
      this.sprites[3] = new Sprite(Screen.loadImage("huasiyu/huasiyu--attack3"), 1, null, false, mirrored);
      this.sprites[4] = new Sprite(Screen.loadImage("huasiyu/huasiyu--effect"), 2, null, false, mirrored);
      this.sprites[5] = new Sprite(Screen.loadImage("huasiyu/huasiyu--effect1"), 1, null, false, mirrored);
      this.sprites[6] = new Sprite(Screen.loadImage("huasiyu/huasiyu--effect2"), 1, null, false, mirrored);
      this.mainSprite = new Sprite(Screen.loadImage("baiyou/baiyou--effect01"), 4, null, false, !mirrored);
      this.effectSprite = new Sprite(Screen.loadImage("specialskill/specialskill" + this.roleId), 1, null, false, false);
      // Loaded only while the field is still null, so a later construction keeps the image already
      // there.
      if(sharedSprite == null) {
         sharedSprite = new Sprite(Screen.loadImage("arrow_choose"), 5, null, false, false);
      }

      // This is the dialog box image that draw uses for the timeout text.
      this.shadowSprite = new Sprite(Screen.loadImage("dlg_right"), 1, null, false, mirrored);
   }

   /**
    * Reports true for any state above 0, except state 4 once more than 50 ticks have passed since
    * it began. update never ends state 4 on its own, so this is what lets it count as idle: with
    * lastAttackTime 100, frameTick 150 still reports true and 151 reports false. States 0 and
    * below report false.
    */
   public final boolean isActing() {
      return this.actionState == 4 && this.frameTick - this.lastAttackTime > 50L?false:this.actionState > 0;
   }

   /**
    * Picks the row table for actionState and sets effectWidth, the number of steps the action
    * lasts, to its row count. Nothing changes while isNotDisabled is false, so frameData keeps its
    * last value.
    */
   private void updateFrameData() {
      if(this.isNotDisabled()) {
         this.frameData = null;
         int index = this.actionState;
         // An index outside the tables leaves frameData null and effectWidth 0, and draw then
         // skips drawing.
         if(index >= 0 && index < this.frameTables.length) {
            this.frameData = this.frameTables[index];
         }

         this.effectWidth = 0;
         if(this.frameData != null) {
            this.effectWidth = this.frameData.length;
         }

         // dashFlags and reachOffset hold 12 entries, one per frame table, so actionState must
         // stay within 0..11 whenever this runs.
         if(dashFlags[this.actionState] == 1) {
            int distance;
            // Without both a selected and a current role, half the screen width is used as the
            // gap. For example, a 240-pixel screen gives 120 - 35 = 85, and with a 60-pixel
            // mainSprite that exceeds 30, so two lead-in steps are added.
            if(BattleRole.getSelectedSlot() < 0 || getCurrentSlot() < 0 || getRole(BattleRole.getSelectedSlot()) == null || getRole(getCurrentSlot()) == null) {
               distance = Math.abs(Screen.screenWidth / 2) - reachOffset[this.actionState];
               if(distance > this.mainSprite.getWidth() / 2) {
                  this.effectWidth += 2;
               }

               return;
            }

            // The gap is the distance between the right edges of the selected and current roles,
            // less this state's reach offset. draw repeats the same test to skip the two added
            // steps again, so both tests must stay in step.
            distance = Math.abs(getRole(BattleRole.getSelectedSlot()).getRightEdge() - getRole(getCurrentSlot()).getRightEdge()) - reachOffset[this.actionState];
            if(distance > this.mainSprite.getWidth() / 2) {
               this.effectWidth += 2;
            }
         }

         return;
      }
   }

   /**
    * Turns the code in nextAction into an action state, but only from idle (state 0). Codes 49, -5
    * and 51 pick the closing states 1, 2 and 3, and the rest go through startAction. nextAction is
    * cleared afterwards in every case, so a request made while another action runs is dropped, not
    * deferred.
    */
   protected final void applyQueuedAction() {
      switch(this.nextAction) {
      case -5:
         if(this.actionState == 0) {
            this.actionState = 2;
            // update calls this right after incrementing frameTick, so actionStartTick equals
            // frameTick and the pace check in the same update passes at once. The timer moves from
            // -1 to 0, and row 0 is shown on the first tick.
            this.actionTimer = -1;
            this.actionStartTick = this.frameTick;
         }
         break;
      case -4:
         if(this.actionState == 0) {
            this.startAction(6);
         }
         break;
      case -3:
         if(this.actionState == 0) {
            this.startAction(5);
         }
         break;
      case 35:
         if(this.actionState == 0) {
            this.startAction(11);
         }
         break;
      case 42:
         if(this.actionState == 0) {
            this.startAction(7);
         }
         break;
      case 49:
         if(this.actionState == 0) {
            this.actionState = 1;
            this.actionTimer = -1;
            this.actionStartTick = this.frameTick;
         }
         break;
      case 51:
         if(this.actionState == 0) {
            this.actionState = 3;
            this.actionTimer = -1;
            this.actionStartTick = this.frameTick;
         }
         break;
      case 54:
         if(this.actionState == 0) {
            this.startAction(9);
         }
         break;
      case 55:
         if(this.actionState == 0) {
            this.startAction(4);
            // The 50-tick window in isActing counts from here.
            this.lastAttackTime = this.frameTick;
            SoundManager.init();
         }
         break;
      case 56:
         if(this.actionState == 0) {
            this.startAction(10);
         }
         break;
      case 57:
         if(this.actionState == 0) {
            this.startAction(8);
         }
      }

      this.nextAction = 0;
   }

   /**
    * Advances one game tick. The queued request is applied and the table refreshed first, so the
    * pace and sound checks see the new state. The second updateFrameData, after the timer advance,
    * reloads the idle table when an action has just ended.
    */
   public final void update() {
      ++this.frameTick;
      this.applyQueuedAction();
      this.updateFrameData();
      // interval is how many ticks each row is held. For example, state 0 uses 6, so a 4-row idle
      // table takes 24 ticks per cycle.
      int interval = 1;
      switch(this.actionState) {
      case 0:
         interval = 6;
         break;
      case 1:
         interval = 3;
         // The subtraction removes the two lead-in steps when updateFrameData added them. The
         // sound is then tied to the first body row, not to the trail; with a lead-in it plays at
         // actionTimer 2.
         if(this.actionTimer - (this.effectWidth - this.frameData.length) == 0) {
            SoundManager.playAttack(this.roleId);
         }
         break;
      case 2:
         interval = 3;
         // In this state and in state 3, the cue comes one body row in, on row 1.
         if(this.actionTimer - (this.effectWidth - this.frameData.length) == 1) {
            SoundManager.playAttackX(this.roleId);
         }
         break;
      case 3:
         interval = 3;
         if(this.actionTimer - (this.effectWidth - this.frameData.length) == 1) {
            SoundManager.playRage(this.roleId);
         }
         break;
      case 4:
         interval = 5;
         break;
      case 5:
         interval = 2;
         break;
      case 6:
         interval = 2;
         break;
      case 7:
         interval = 2;
         break;
      case 8:
         interval = 3;
         break;
      case 9:
         interval = 3;
         break;
      case 10:
         interval = 3;
         break;
      case 11:
         interval = 2;
      }

      // Counting from actionStartTick rather than from zero aligns row changes to the start of
      // each action, so its first row is held a full interval.
      if((this.frameTick - this.actionStartTick) % interval == 0) {
         ++this.actionTimer;
         switch(this.actionState) {
         // States -1 and 4 wrap back to step 0 and loop. Every other state, idle included, returns
         // to state 0 with a fresh start tick once the timer passes the last step.
         case -1:
            if(this.actionTimer >= this.effectWidth) {
               this.actionTimer = 0;
            }
            break;
         case 4:
            if(this.actionTimer >= this.effectWidth) {
               this.actionTimer = 0;
            }
            break;
         default:
            if(this.actionTimer >= this.effectWidth) {
               this.actionState = 0;
               this.actionTimer = 0;
               this.actionStartTick = this.frameTick;
            }
         }
      }

      // Keeps the row index that draw uses from going below 0.
      if(this.actionTimer < 0) {
         this.actionTimer = 0;
      }

      this.updateFrameData();
   }

   /**
    * Draws the role from frameData at step actionTimer, shifted toward the opponent in states 1 to
    * 3. It then draws the turn arrow when idle, the timeout dialog and drawEffect.
    */
   public final void draw(Graphics g) {
      if(this.isNotDisabled()) {
         if(this.frameData == null) {
            return;
         }

         this.effectPhase = this.actionTimer;
         this.initX = this.posX;
         this.initY = this.posY;
         // Recomputes the same gap as updateFrameData: the right-edge distance, or half the screen
         // width, less this state's reach offset.
         if(dashFlags[this.actionState] != 0) {
            int distance;
            int reach;
            if(BattleRole.getSelectedSlot() < 0 || getCurrentSlot() < 0 || getRole(BattleRole.getSelectedSlot()) == null || getRole(getCurrentSlot()) == null) {
               distance = Math.abs(Screen.screenWidth / 2);
            } else {
               distance = Math.abs(getRole(BattleRole.getSelectedSlot()).getRightEdge() - getRole(getCurrentSlot()).getRightEdge());
            }

            reach = distance - reachOffset[this.actionState];
            // The body moves by the full gap: reach is added to initX when mirrored and
            // sprites[0].isMirrored() differ, and subtracted when they agree. A gap of 0 or less
            // leaves the position as it is.
            if(reach > 0) {
               if(this.mirrored) {
                  if(!this.sprites[0].isMirrored()) {
                     this.initX += reach;
                  } else {
                     this.initX -= reach;
                  }
               } else if(this.sprites[0].isMirrored()) {
                  this.initX += reach;
               } else {
                  this.initX -= reach;
               }
            }

            // far away: the first frames show the dash trail before the body catches up
            if(reach > this.mainSprite.getWidth() / 2) {
               // The four trail frames of mainSprite are drawn at phases 0 to 3, moving out in
               // thirds of the gap beyond half the trail width, at steps 1, 2, 3 and 3. With reach
               // 85 and a 60-pixel trail, (85 - 30) / 3 = 18 gives offsets 18, 36, 54 and 54.
               if(this.effectPhase < 4) {
                  int step = this.effectPhase + 1;
                  if(step == 4) {
                     step = 3;
                  }

                  if(this.mirrored) {
                     this.mainSprite.setOffsetX(this.getLeftEdge() + (reach - this.mainSprite.getWidth() / 2) / 3 * step);
                     this.mainSprite.setOffsetY(this.initY + (this.offsetY - this.mainSprite.getHeight()) / 2);
                     this.mainSprite.paintFrame(g, this.effectPhase);
                  } else {
                     // For the non-mirrored role, x is measured from the screen's right side:
                     // screenWidth minus the left edge.
                     this.mainSprite.setOffsetX(Screen.screenWidth - this.getLeftEdge() + (reach - this.mainSprite.getWidth() / 2) / 3 * step);
                     this.mainSprite.setOffsetY(this.initY + (this.offsetY - this.mainSprite.getHeight()) / 2);
                     this.mainSprite.paintFrame(g, this.effectPhase);
                  }
               }

               // Phases 0 and 1 show only the trail; the body is not drawn yet.
               if(this.effectPhase < 2) {
                  return;
               }

               // The body starts two steps late, so timer 2 draws row 0. This matches the +2 that
               // updateFrameData put into effectWidth.
               this.effectPhase -= 2;
            }
         }

         // Draws the body parts for the current row after the trail, so they paint over it where
         // they overlap.
         drawLinkedSprites(g, this.frameData, this.effectPhase, this.sprites, this.initX, this.initY);
         switch(this.actionState) {
         case 0:
            // The arrow shows over the mirrored role on the player's turn and over the other role
            // on the opponent's turn. It moves one frame every 5 ticks.
            if(sharedSprite != null && BattleScreen.instance != null && (BattleScreen.instance.isPlayerTurn() && this.mirrored || !BattleScreen.instance.isPlayerTurn() && !this.mirrored)) {
               if(this.mirrored) {
                  sharedSprite.setPositionX(this.getLeftEdge() + (this.width - sharedSprite.getWidth()) / 2 - 5);
               } else {
                  sharedSprite.setPositionX(this.getRightEdge() + (this.width - sharedSprite.getWidth()) / 2 + 5);
               }

               sharedSprite.setPositionY(this.initY - sharedSprite.getHeight());
               sharedSprite.paintFrame(g, this.frameTick / 5 % sharedSprite.frameCount);
            }
         // Case 0 has no break, so idle also falls through to the dialog and drawEffect below.
         default:
            if(BattleScreen.instance != null) {
               boolean showDialog = true;
               int timeoutState;
               if(this.mirrored) {
                  // The mirrored role reads the player's timeout state; the other role reads the
                  // opponent's.
                  timeoutState = BattleScreen.instance.getPlayerTimeoutState();
               } else {
                  timeoutState = BattleScreen.instance.getOpponentTimeoutState();
               }

               // Only timeout states 0–2 show the dialog. They are also the row index into
               // dialogLines, so other values must never reach the text lookup below.
               switch(timeoutState) {
               case 0:
               case 1:
               case 2:
                  break;
               default:
                  showDialog = false;
                  break;
               }

               if(showDialog) {
                  // The box sits just above the role, clamped to the top of the screen, and 4
                  // pixels in from the right screen edge.
                  this.shadowSprite.setPositionY(this.initY - this.shadowSprite.getHeight() < 0?0:this.initY - this.shadowSprite.getHeight());
                  this.shadowSprite.setPositionX(Screen.screenWidth - this.shadowSprite.getWidth() - 30 + 26);
                  this.shadowSprite.paintFrame(g, 0);
                  int textX;
                  if(this.shadowSprite.isMirrored()) {
                     // For a mirrored box, the left edge is taken from the other side of the
                     // screen. 3 pixels of padding then go on each side, hence the width minus 6.
                     textX = Screen.screenWidth - (this.shadowSprite.getPositionX() + this.shadowSprite.getWidth());
                  } else {
                     textX = this.shadowSprite.getPositionX();
                  }

                  textX += 3;
                  int textY = this.shadowSprite.getPositionY();
                  int textWidth = this.shadowSprite.getWidth() - 6;
                  g.setFont(Screen.font);
                  // Draws white (0xFFFFFF) text from this role's column, roleId 1, in a box 40
                  // pixels tall, scrolled by extent. The returned value drives the scrolling
                  // below.
                  int contentHeight = Screen.drawText(g, dialogLines[timeoutState][this.roleId], textX, textY, textWidth, 40, 16777215, extent);
                  if(contentHeight > 0) {
                     // scroll the text back and forth inside the 40 pixel box
                     if(active) {
                        // Every 125 ms extent moves 2 pixels. With a result of 70, it climbs until
                        // it passes 30, then falls until it drops below 0, and repeats.
                        if(System.currentTimeMillis() - timeStamp > 125L) {
                           timeStamp = System.currentTimeMillis();
                           extent += 2;
                        }

                        if(extent > contentHeight - 40) {
                           active = false;
                        }
                     } else {
                        if(System.currentTimeMillis() - timeStamp > 125L) {
                           timeStamp = System.currentTimeMillis();
                           extent -= 2;
                        }

                        if(extent < 0) {
                           active = true;
                        }
                     }
                  } else {
                     // A result of 0 or less resets extent to minus half the spare box height; for
                     // example, fontHeight 16 gives -(40 - 16) / 2 = -12.
                     extent = -(40 - Screen.fontHeight) / 2;
                  }
               }

               // Runs for every drawn state whenever BattleScreen.instance exists, whether or not
               // the dialog showed.
               this.drawEffect(g);
            }
         }

      }
   }

   /**
    * True only while the body step, which is the timer less any lead-in steps, is 2 in state 1, 12
    * in state 2 or 14 in state 3; all other states report false. For example, an attack with a
    * lead-in has effectWidth 17 and 15 rows, so actionTimer 14 gives 12. These states hold each
    * step for 3 ticks, so the result stays true for that long.
    */
   public final boolean isDone() {
      int timer = this.actionTimer;
      // With no table, the timer is used as it is.
      if(this.frameData != null) {
         timer -= this.effectWidth - this.frameData.length;
      }

      switch(this.actionState) {
      case 1:
         if(timer == 2) {
            return true;
         }
         break;
      case 2:
         if(timer == 12) {
            return true;
         }
         break;
      case 3:
         if(timer == 14) {
            return true;
         }
      }

      return false;
   }

   /**
    * The key is ignored; each call sets posY to 93, replacing the position the constructor
    * computed from roleBaseY.
    */
   public final void handleInput(int key) {
      this.posY = 93;
   }

   static {
      // Both arrays have twelve entries, one per frame table. Only states 1, 2 and 3 close in, and
      // all three keep a gap of 35.
      short[] flags = new short[12];
      flags[1] = 1;
      flags[2] = 1;
      flags[3] = 1;
      dashFlags = flags;
      short[] offsets = new short[12];
      offsets[1] = 35;
      offsets[2] = 35;
      offsets[3] = 35;
      reachOffset = offsets;
   }
}
