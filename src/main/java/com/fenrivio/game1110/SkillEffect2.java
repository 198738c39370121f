/*
 * Drives one battle character: it animates the character from per-state frame tables, moves it
 * toward its target, plays sound cues and draws the turn arrow and a dialog box. The constructor
 * loads the sprites, builds the tables and registers the role with BattleRole. Each tick, update
 * applies any queued action, picks the table for actionState and advances actionTimer at a
 * per-state rate. draw turns actionTimer into a table frame and draws it with drawLinkedSprites.
 * updateFrameData adds two lead-in frames for a long dash, and update, draw and isDone all
 * subtract them, so these methods must use the same distance test.
 */
package com.fenrivio.game1110;

import javax.microedition.lcdui.Graphics;

public final class SkillEffect2 extends BattleRole {
	private final short[][] idleFrames;
	private final short[][] walkFrames;
	private final short[][] attackFrames;
	private final short[][] skillFrames;
	private final short[][] hurtFrames;
	private final short[][] castFrames;
	private final short[][] guardFrames;
	private final short[][] jumpFrames;
	private final short[][] spellFrames;
	private final short[][] chargeFrames;
	private final short[][] finisherFrames;
	private final short[][] deathFrames;
	/**
	 * Indexed by actionState, so the order of the tables below fixes the numbers that update,
	 * isDone and stepModes use for each state.
	 */
	private final short[][][] allFrames;
	/**
	 * Shared by every instance and indexed by actionState; only states 1, 2 and 3 are nonzero, and
	 * those are the states whose position depends on the distance to the target.
	 */
	private static final short[] stepModes = new short[12];
	/**
	 * For each state, how many pixels of the gap to the target are covered without moving; state 1
	 * keeps 0, so it covers the whole gap, and states 2 and 3 stop 140 pixels short.
	 */
	private static short[] rangeOffsets = new short[12];
	static {
		stepModes[1] = 1;
		stepModes[2] = 1;
		stepModes[3] = 1;
		rangeOffsets[2] = 140;
		rangeOffsets[3] = 140;
	}

	/**
	 * A true mirrored puts most sprites in the opposite flip mode, because they get !mirrored. The
	 * defense and counter effect sprites and the dialog sprite take mirrored as it is.
	 */
	public SkillEffect2(boolean mirrored) {
		// Each row is one animation frame. drawLinkedSprites reads the row at index effectPhase,
		// and the rows of one table differ in length.
		this.idleFrames = new short[][] { { 1, 8, 0, 0, 65, 0, 0, 0, 0 }, { 1, 8, 0, 0, 65, 0, 1, 0, 0 },
				{ 1, 8, 0, 0, 65, 0, 0, 0, 0 }, { 1, 8, 0, 0, 65, 0, 2, 0, 0 } };
		this.walkFrames = new short[][] { { 1, 8, 0, 0, 65, 0, 0, 0, 0 }, { 1, 8, 0, 0, 65, 0, 1, 0, 0 },
				{ 1, 8, 0, 0, 65, 1, 0, -25, -53 }, { 1, 8, 0, 0, 65, 14, 1, -50, -48 },
				{ 1, 8, 0, 0, 65, 15, 2, -50, -48 }, { 1, 8, 0, 0, 65, 15, 2, -50, -48 } };
		this.attackFrames = new short[][] { { 1, 8, 0, 0, 65, 0, 0, 0, 0 }, { 1, 8, 0, 0, 65, 0, 1, 0, 0 },
				{ 1, 8, 0, 0, 65, 1, 0, -25, -53 }, { 1, 8, 0, 0, 65, 14, 1, -50, -48 },
				{ 1, 8, 0, 0, 65, 15, 2, -50, -48 },
				{ 7, 8, 0, 0, 65, 15, 2, -50, -48, 2, 1, 200, -70, 2, 1, 100, -70, 2, 1, 150, -70, 2, 2, 200, -28,
						2, 2, 100, -28, 2, 2, 150, -28 },
				{ 7, 8, 0, 0, 65, 15, 2, -50, -48, 2, 1, 200, -20, 2, 1, 100, -20, 2, 1, 150, -20, 2, 2, 200, 22,
						2, 2, 100, 22, 2, 2, 150, 22 },
				{ 4, 8, 0, 0, 65, 15, 2, -50, -48, 2, 1, 200, 30, 2, 1, 100, 30, 2, 1, 150, 30 } };
		this.skillFrames = new short[][] { { 1, 8, 0, 0, 65, 0, 0, 0, 0, 10, 0, -44, -37 },
				{ 1, 8, 0, 0, 65, 0, 1, 0, 0, 10, 1, -44, -37 },
				{ 1, 8, 0, 0, 65, 0, 0, 0, 0, 10, 2, -44, -37 },
				{ 1, 8, 0, 0, 65, 0, 2, 0, 0, 10, 0, -44, -37 },
				{ 1, 8, 0, 0, 65, 0, 0, 0, 0, 10, 3, -44, -37 }, { 1, 8, 0, 0, 65, 0, 1, 0, 0 },
				{ 1, 8, 0, 0, 65, 1, 0, -25, -53, 9, 1, 50, -38, 9, 0, 35, -38 },
				{ 1, 8, 0, 0, 65, 1, 0, -25, -53, 9, 1, 90, -38, 9, 0, 75, -38 },
				{ 1, 8, 0, 0, 65, 14, 1, -50, -48, 9, 1, 130, -38, 9, 0, 115, -38 },
				{ 1, 8, 0, 0, 65, 15, 2, -50, -48, 9, 1, 170, -38, 9, 0, 155, -38, 2, 0, 70, -112, 2, 1, 70, -70,
						2, 2, 70, -28 },
				{ 7, 8, 0, 0, 65, 15, 2, -50, -48, 9, 1, 210, -38, 9, 0, 195, -38, 2, 0, 70, -62, 2, 1, 70, -20,
						2, 2, 70, 22, 2, 0, 115, -112, 2, 1, 115, -70, 2, 2, 115, -28 },
				{ 7, 8, 0, 0, 65, 15, 2, -50, -48, 9, 1, 250, -38, 9, 0, 235, -38, 2, 0, 70, -12, 2, 1, 70, 30,
						2, 0, 115, -62, 2, 1, 115, -20, 2, 2, 115, 22, 2, 0, 160, -112, 2, 1, 160, -70, 2, 2, 160,
						-28 },
				{ 4, 8, 0, 0, 65, 15, 2, -50, -48, 9, 1, 290, -38, 9, 0, 275, -38, 2, 0, 70, 38, 2, 0, 115, -12,
						2, 1, 115, 30, 2, 0, 160, -62, 2, 1, 160, -20, 2, 2, 160, 22, 2, 0, 205, -112, 2, 1, 205,
						-70, 2, 2, 205, -28 },
				{ 4, 8, 0, 0, 65, 15, 2, -50, -48, 9, 1, 330, -38, 9, 0, 315, -38, 2, 0, 115, 38, 2, 0, 160, -12,
						2, 1, 160, 30, 2, 0, 205, -62, 2, 1, 205, -20, 2, 2, 205, 22 },
				{ 4, 8, 0, 0, 65, 0, 0, 0, 0, 9, 1, 370, -38, 9, 0, 355, -38, 2, 0, 160, 38, 2, 0, 205, -12, 2, 1,
						205, 30 },
				{ 4, 8, 0, 0, 65, 0, 1, 0, 0, 2, 0, 205, 38 } };
		this.hurtFrames = new short[][] { { 1, 4, 0, 0, 13 }, { 1, 4, 1, 0, 13 }, { 1, 4, 2, 0, 13 },
				{ 1, 4, 3, 0, 13 }, { 0 }, { 0 } };
		this.castFrames = new short[][] { { 1, 8, 0, 0, 65, 0, 0, 0, 0, 5, 0, 130, -20 },
				{ 1, 8, 0, 0, 65, 0, 0, 0, 0, 5, 1, 130, -20 },
				{ 1, 8, 0, 0, 65, 0, 1, 0, 0, 5, 2, 130, -20 }, { 1, 8, 0, 0, 65, 0, 1, 0, 0, 5, 3, 130, -20 },
				{ 1, 8, 0, 0, 65, 0, 0, 0, 0, 5, 4, 130, -20 }, { 1, 8, 0, 0, 65, 0, 0, 0, 0, 5, 5, 130, -20 },
				{ 1, 8, 0, 0, 65, 0, 2, 0, 0, 5, 6, 130, -20 }, { 1, 8, 0, 0, 65, 0, 2, 0, 0, 5, 7, 130, -20 },
				{ 1, 8, 0, 0, 65, 0, 0, 0, 0, 5, 8, 130, -20 }, { 1, 8, 0, 0, 65, 0, 0, 0, 0, 5, 9, 130, -20 },
				{ 1, 8, 0, 0, 65, 0, 1, 0, 0, 5, 9, 130, -20 }, { 1, 8, 0, 0, 65, 0, 1, 0, 0, 5, 9, 130, -20 },
				{ 1, 8, 0, 0, 65, 0, 0, 0, 0, 5, 10, 130, -20 }, { 1, 8, 0, 0, 65, 0, 2, 0, 0, 5, 11, 130, -20 } };
		this.guardFrames = new short[][] { { 1, 8, 0, 0, 65, 0, 0, 0, 0, 6, 0, 110, 0 },
				{ 1, 8, 0, 0, 65, 0, 0, 0, 0, 6, 1, 110, 0 },
				{ 1, 8, 0, 0, 65, 0, 1, 0, 0, 6, 2, 110, 0 }, { 1, 8, 0, 0, 65, 0, 1, 0, 0, 6, 3, 110, 0 },
				{ 1, 8, 0, 0, 65, 0, 0, 0, 0, 6, 4, 110, 0 }, { 1, 8, 0, 0, 65, 0, 0, 0, 0, 6, 5, 110, 0 },
				{ 1, 8, 0, 0, 65, 0, 2, 0, 0, 6, 6, 110, 0 }, { 1, 8, 0, 0, 65, 0, 2, 0, 0, 6, 7, 110, 0 },
				{ 1, 8, 0, 0, 65, 0, 0, 0, 0, 6, 8, 110, 0 }, { 1, 8, 0, 0, 65, 0, 0, 0, 0, 6, 9, 110, 0 },
				{ 1, 8, 0, 0, 65, 0, 1, 0, 0, 6, 9, 110, 0 }, { 1, 8, 0, 0, 65, 0, 1, 0, 0, 6, 9, 110, 0 },
				{ 1, 8, 0, 0, 65, 0, 0, 0, 0, 6, 10, 110, 0 }, { 1, 8, 0, 0, 65, 0, 2, 0, 0, 6, 11, 110, 0 } };
		this.jumpFrames = new short[][] { { 1, 8, 0, 0, 65, 0, 0, 0, 0, 7, 0, -22, -3 },
				{ 1, 8, 0, -5, 65, 0, 1, -5, 0, 7, 1, -22, -3 },
				{ 1, 8, 0, -10, 65, 0, 0, -10, 0, 7, 2, -22, -3 },
				{ 1, 8, 0, -10, 65, 0, 2, -10, 0, 7, 3, -22, -3 },
				{ 1, 8, 0, -5, 65, 0, 0, -5, 0, 7, 4, -22, -3 } };
		this.spellFrames = new short[][] { { 1, 8, 0, 0, 65, 0, 0, 0, 0, 11, 0, 10, 10 },
				{ 1, 8, 0, 0, 65, 0, 1, 0, 0, 11, 1, 10, 10 },
				{ 1, 8, 0, 0, 65, 0, 1, 0, 0, 11, 2, 10, 10 }, { 1, 8, 0, 0, 65, 0, 0, 0, 0, 11, 3, 10, 10 },
				{ 1, 8, 0, 0, 65, 0, 0, 0, 0, 11, 4, 10, 10 }, { 1, 8, 0, 0, 65, 0, 2, 0, 0, 11, 5, 10, 10 },
				{ 1, 8, 0, 0, 65, 0, 2, 0, 0, 11, 6, 10, 10 } };
		this.chargeFrames = new short[][] { { 1, 8, 0, 0, 65, 0, 0, 0, 0, 12, 0, 10, 10 },
				{ 1, 8, 0, 0, 65, 0, 1, 0, 0, 12, 1, 10, 10 },
				{ 1, 8, 0, 0, 65, 0, 1, 0, 0, 12, 2, 10, 10 }, { 1, 8, 0, 0, 65, 0, 0, 0, 0, 12, 3, 10, 10 },
				{ 1, 8, 0, 0, 65, 0, 0, 0, 0, 12, 4, 10, 10 }, { 1, 8, 0, 0, 65, 0, 2, 0, 0, 12, 5, 10, 10 },
				{ 1, 8, 0, 0, 65, 0, 2, 0, 0, 12, 6, 10, 10 } };
		this.finisherFrames = new short[][] { { 1, 8, 0, 0, 65, 0, 0, 0, 0, 13, 0, 10, 10 },
				{ 1, 8, 0, 0, 65, 0, 1, 0, 0, 13, 1, 10, 10 },
				{ 1, 8, 0, 0, 65, 0, 1, 0, 0, 13, 2, 10, 10 }, { 1, 8, 0, 0, 65, 0, 0, 0, 0, 13, 3, 10, 10 },
				{ 1, 8, 0, 0, 65, 0, 0, 0, 0, 13, 4, 10, 10 }, { 1, 8, 0, 0, 65, 0, 2, 0, 0, 13, 5, 10, 10 },
				{ 1, 8, 0, 0, 65, 0, 2, 0, 0, 13, 6, 10, 10 } };
		this.deathFrames = new short[][] { { 1, 8, 0, 0, 65, 0, 0, 0, 0 }, { 1, 8, 0, 0, 65, 0, 0, 0, 0 },
				{ 1, 8, 0, 0, 65, 0, 2, 0, 0 }, { 1, 8, 0, 0, 65, 0, 2, 0, 0 },
				{ 1, 8, 0, 0, 65, 0, 0, 0, 0, 10, 0, -44, -37 }, { 1, 8, 0, 0, 65, 0, 0, 0, 0, 10, 0, -44, -37 },
				{ 1, 8, 0, 0, 65, 0, 1, 0, 0, 10, 1, -44, -37 }, { 1, 8, 0, 0, 65, 0, 1, 0, 0, 10, 1, -44, -37 },
				{ 1, 8, 0, 0, 65, 0, 0, 0, 0, 10, 2, -44, -37 }, { 1, 8, 0, 0, 65, 0, 0, 0, 0, 10, 2, -44, -37 },
				{ 1, 8, 0, 0, 65, 0, 2, 0, 0, 10, 0, -44, -37 }, { 1, 8, 0, 0, 65, 0, 2, 0, 0, 10, 0, -44, -37 },
				{ 1, 8, 0, 0, 65, 0, 0, 0, 0, 10, 3, -44, -37 }, { 1, 8, 0, 0, 65, 0, 0, 0, 0, 10, 3, -44, -37 } };
		// The table order here must match the state cases in update, isDone and the static arrays;
		// putting a table in a new position changes which state plays it.
		this.allFrames = new short[][][] { this.idleFrames, this.walkFrames, this.attackFrames, this.skillFrames,
				this.hurtFrames, this.castFrames, this.guardFrames, this.jumpFrames, this.spellFrames, this.chargeFrames,
				this.finisherFrames, this.deathFrames };
		this.mirrored = mirrored;
		this.posX = GameConfig.roleBaseX;
		this.posY = GameConfig.roleBaseY - 80;
		this.actionState = 0;
		this.actionTimer = 0;
		// Sets the start of the frame-delay count, so the first frame step comes a whole
		// frameDelay after construction.
		this.actionStartTick = frameTick;
		this.roleId = 5;
		// Slot 3 stays null. The rows passed to drawLinkedSprites pick sprites from this array by
		// index, so the slot numbers below must not change.
		this.sprites = new Sprite[16];
		this.sprites[4] = new Sprite(Screen.loadImage("huaqingyang/effectlose"), 4, null, false, !mirrored);
		this.sprites[5] = new Sprite(Screen.loadImage("huaqingyang/effectdefense"), 12, null, false, mirrored);
		this.sprites[6] = new Sprite(Screen.loadImage("huaqingyang/effectcounter"), 12, null, false, mirrored);
		this.sprites[7] = new Sprite(Screen.loadImage("huaqingyang/slash"), 5, null, false, !mirrored);
		this.sprites[8] = new Sprite(Screen.loadImage("huaqingyang/shadowbig"), 1, null, false, !mirrored);
		this.sprites[9] = new Sprite(Screen.loadImage("xuanguhunzun/xuanguhunzun--attack2"), 2, null, false, !mirrored);
		this.sprites[10] = new Sprite(Screen.loadImage("huaqingyang/effectrage"), 4, null, false, !mirrored);
		this.sprites[11] = new Sprite(Screen.loadImage("huaqingyang/effect_life_up"), 7, null, false, !mirrored);
		this.sprites[12] = new Sprite(Screen.loadImage("huaqingyang/effect_energy_up"), 7, null, false, !mirrored);
		this.sprites[13] = new Sprite(Screen.loadImage("huaqingyang/effect_rage_up"), 7, null, false, !mirrored);
		this.sprites[14] = new Sprite(Screen.loadImage("xuanguhunzun/xuanguhunzun--attack1_02"), 1, null, false, !mirrored);
		this.sprites[15] = new Sprite(Screen.loadImage("xuanguhunzun/xuanguhunzun--attack1_03"), 1, null, false, !mirrored);
		this.sprites[0] = new Sprite(Screen.loadImage("xuanguhunzun/xuanguhunzun--stand"), 3, null, false, !mirrored);
		this.sprites[1] = new Sprite(Screen.loadImage("xuanguhunzun/xuanguhunzun--attack1_01"), 1, null, false, !mirrored);
		this.sprites[2] = new Sprite(Screen.loadImage("xuanguhunzun/xuanguhunzun--effect"), 3, null, true, !mirrored);
		this.sprites[3] = null;
		this.mainSprite = new Sprite(Screen.loadImage("baiyou/baiyou--effect01"), 4, null, false, !mirrored);
		this.effectSprite = new Sprite(Screen.loadImage((new StringBuffer()).append("specialskill/specialskill").append(this.roleId).toString()), 1, null, false, false);
		// sharedSprite is static, so the first instance loads the arrow image and every later
		// instance reuses it.
		if (sharedSprite == null) {
			sharedSprite = new Sprite(Screen.loadImage("arrow_choose"), 5, null, false, false);
		}

		this.shadowSprite = new Sprite(Screen.loadImage("dlg_right"), 1, null, false, mirrored);
		// width and offsetY both come from the stand sprite. getRightEdge uses width, and the dash
		// centres itself vertically with offsetY.
		this.width = this.sprites[0].getWidth();
		this.offsetY = this.sprites[0].getHeight();
		BattleRole.registerRole(this);
		// Runs after registration so that effectWidth holds a value before the first update or
		// draw.
		this.updateFrameData();
		System.gc();
	}

	/**
	 * Sets frameData to the table for actionState and effectWidth to the number of frames the
	 * state plays. For a dash whose gap to the target is more than half the dash sprite width past
	 * its range offset, it adds 2 frames. When the role is disabled it returns early and both
	 * fields keep their old values.
	 */
	private void updateFrameData() {
		if (!this.isNotDisabled()) {
			return;
		}

		this.frameData = null;
		// Out-of-range states such as -1 leave frameData null, and draw then draws nothing.
		if (this.actionState >= 0 && this.actionState < this.allFrames.length) {
			this.frameData = this.allFrames[this.actionState];
		}

		this.effectWidth = 0;
		if (this.frameData != null) {
			this.effectWidth = this.frameData.length;
		}

		// Example with no target selected and screenWidth 240: distance is 120. State 1 has
		// overshoot 120 and, if the dash sprite is 60 wide, 120 > 30 adds 2 frames. State 2 has
		// overshoot 120 - 140 = -20 and adds none.
		if (stepModes[this.actionState] == 1) {
			int distance;
			int overshoot;
			if (BattleRole.getSelectedSlot() >= 0 && BattleRole.getCurrentSlot() >= 0 && BattleRole.getRole(BattleRole.getSelectedSlot()) != null
					&& BattleRole.getRole(BattleRole.getCurrentSlot()) != null) {
				// The gap is measured between the right edges of the roles in the selected and
				// current slots, not from this role's own position.
				distance = Math.abs(BattleRole.getRole(BattleRole.getSelectedSlot()).getRightEdge() - BattleRole.getRole(BattleRole.getCurrentSlot()).getRightEdge());
				overshoot = distance - rangeOffsets[this.actionState];
				// two extra frames for the dash towards a distant target
				if (overshoot > this.mainSprite.getWidth() / 2)
					this.effectWidth += 2;

				// Returns so the half-screen fallback below runs only when either slot has no
				// role.
				return;
			}

			distance = Math.abs(Screen.screenWidth / 2);
			overshoot = distance - rangeOffsets[this.actionState];
			if (overshoot > this.mainSprite.getWidth() / 2) {
				this.effectWidth += 2;
			}
		}

	}

	/**
	 * Advances the shared frameTick by one. It applies a queued action and refreshes the table
	 * before the timing switch, because the switch reads effectWidth and frameData for the current
	 * state.
	 */
	public final void update() {
		int elapsed;
		int frameDelay;
		frameTick++;
		applyQueuedAction();
		updateFrameData();
		// frameDelay is how many ticks each table frame lasts; state 0 uses 5 and the action
		// states use 2 or 3.
		frameDelay = 1;
		switch (this.actionState) {
			case 0 :
				frameDelay = 5;
				break;
			case 1 :
				frameDelay = 3;
				// effectWidth - frameData.length is 2 during a long dash and 0 otherwise.
				// Subtracting it makes the cue play on table frame 0 whether or not the two dash
				// lead-in frames come first.
				if (this.actionTimer - (this.effectWidth - this.frameData.length) == 0)
					SoundManager.playAttack(this.roleId);

				break;
			case 2 :
				frameDelay = 3;
				if (this.actionTimer - (this.effectWidth - this.frameData.length) == 0)
					SoundManager.playAttackX(this.roleId);

				break;
			case 3 :
				frameDelay = 3;
				// With dash frames, the rage cue plays at actionTimer 7, which is table frame 5.
				if (this.actionTimer - (this.effectWidth - this.frameData.length) == 5)
					SoundManager.playRage(this.roleId);

				break;
			case 4 :
				frameDelay = 5;
				// Reaches SoundManager.init only on the tick where the timer is still 0, so it
				// runs before the first frame step of state 4.
				if (this.actionTimer == 0) {
					SoundManager.init();
				}

				break;
			case 5 :
				frameDelay = 2;
				break;
			case 6 :
				frameDelay = 2;
				break;
			case 7 :
				frameDelay = 2;
				break;
			case 8 :
				frameDelay = 3;
				break;
			case 9 :
				frameDelay = 3;
				break;
			case 10 :
				frameDelay = 3;
				break;
			case 11 :
				frameDelay = 2;
				break;
			default :
				break;
		}

		// Ticks are counted from actionStartTick, so each new state starts its delay count from
		// zero.
		elapsed = frameTick - this.actionStartTick;
		if (elapsed % frameDelay == 0) {
			this.actionTimer++;
			switch (this.actionState) {
				// State -1 loops its frames forever and never returns to idle on its own.
				case -1 :
					if (this.actionTimer >= this.effectWidth)
						this.actionTimer = 0;

					break;
				// State 4 moves on to -1 after its last frame instead of going back to idle.
				case 4 :
					if (this.actionTimer >= this.effectWidth)
						this.actionState = -1;

					break;
				// Every other state goes back to idle after its last frame. The start tick resets
				// so idle's 5-tick delay counts from that tick.
				default :
					if (this.actionTimer >= this.effectWidth) {
						this.actionState = 0;
						this.actionTimer = 0;
						this.actionStartTick = frameTick;
					}
			}
		}

		if (this.actionTimer < 0)
			this.actionTimer = 0;

		// Runs a second time because the switch above may have changed actionState, and draw needs
		// frameData and effectWidth for the new state.
		this.updateFrameData();
	}

	/**
	 * Works out a draw position from posX and the dash overshoot. During a long dash it draws the
	 * dash sprite first, then the current table frame, then the turn arrow in idle, the dialog box
	 * and drawEffect.
	 */
	public final void draw(Graphics graphics) {
		if (this.isNotDisabled()) {
			if (this.frameData == null) {
				return;
			}

			// effectPhase starts as actionTimer and later loses the two dash lead-in frames, so it
			// indexes frameData directly.
			this.effectPhase = this.actionTimer;
			this.initX = this.posX;
			this.initY = this.posY;
			// Uses the same gap measure as updateFrameData. initX moves the full overshoot toward
			// the target, in a direction set by mirrored and by the stand sprite's flip.
			if (stepModes[this.actionState] != 0) {
				int overshoot;
				if (BattleRole.getSelectedSlot() >= 0 && BattleRole.getCurrentSlot() >= 0 && BattleRole.getRole(BattleRole.getSelectedSlot()) != null
						&& BattleRole.getRole(BattleRole.getCurrentSlot()) != null) {
					int distance = Math.abs(BattleRole.getRole(BattleRole.getSelectedSlot()).getRightEdge() - BattleRole.getRole(BattleRole.getCurrentSlot()).getRightEdge());
					overshoot = distance - rangeOffsets[this.actionState];
				} else {
					int distance = Math.abs(Screen.screenWidth / 2);
					overshoot = distance - rangeOffsets[this.actionState];
				}

				// When the gap is within the range offset, the role is drawn at posX.
				if (overshoot > 0)
					if (this.mirrored) {
						if (!this.sprites[0].isMirrored()) {
							this.initX += overshoot;
						} else {
							this.initX -= overshoot;
						}
					} else if (this.sprites[0].isMirrored()) {
						this.initX += overshoot;
					} else {
						this.initX -= overshoot;
					}

				// The dash needs the same test as updateFrameData (overshoot above half the dash
				// sprite width), because that is where two frames were added to effectWidth. If
				// the two tests drift apart, table frames shift by two or the last two are cut
				// off.
				if (overshoot > this.mainSprite.getWidth() / 2) {
					// Example: overshoot 150 and a dash sprite 60 wide give (150 - 30) / 3 = 40
					// pixels per step. Phases 0 to 3 then draw at steps 1, 2, 3, 3, which is
					// offsets 40, 80, 120, 120.
					if (this.effectPhase < 4) {
						int step;
						if ((step = this.effectPhase + 1) == 4)
							step = 3;

						if (this.mirrored) {
							this.mainSprite.setOffsetX(this.getLeftEdge() + (overshoot - this.mainSprite.getWidth() / 2) / 3 * step);
							this.mainSprite.setOffsetY(this.initY + (this.offsetY - this.mainSprite.getHeight()) / 2);
							this.mainSprite.paintFrame(graphics, this.effectPhase);
						} else {
							// The non-mirrored side measures from the right side of the screen, so
							// the same step formula works for both sides.
							this.mainSprite
									.setOffsetX(Screen.screenWidth - this.getLeftEdge() + (overshoot - this.mainSprite.getWidth() / 2) / 3 * step);
							this.mainSprite.setOffsetY(this.initY + (this.offsetY - this.mainSprite.getHeight()) / 2);
							this.mainSprite.paintFrame(graphics, this.effectPhase);
						}
					}

					// Phases 0 and 1 show only the dash sprite, and the role's own frames are not
					// drawn.
					if (this.effectPhase < 2) {
						return;
					}

					// From timer 2 on, effectPhase is shifted back by two so the table starts at
					// row 0; the timer runs to effectWidth, so the last row is still reached.
					this.effectPhase -= 2;
				}
			}

			BattleRole.drawLinkedSprites(graphics, this.frameData, this.effectPhase, this.sprites, this.initX, this.initY);
			switch (this.actionState) {
				case 0 :
					// The arrow shows on the mirrored role during the player's turn and on the
					// other role otherwise, and only while idle.
					if (sharedSprite != null && BattleScreen.instance != null && (BattleScreen.instance.isPlayerTurn()
							&& this.mirrored || !BattleScreen.instance.isPlayerTurn() && !this.mirrored)) {
						if (this.mirrored) {
							sharedSprite.setPositionX(this.getLeftEdge() + 28);
						} else {
							sharedSprite.setPositionX(this.getRightEdge() + 28);
						}

						sharedSprite.setPositionY(this.initY - sharedSprite.getHeight());
						// The arrow steps one frame every 5 ticks and wraps at its frame count.
						sharedSprite.paintFrame(graphics, frameTick / 5 % sharedSprite.frameCount);
					}
					break;
				default :
					break;
			}

			if (BattleScreen.instance != null) {
				int showDialog = 1;
				int timeoutState;
				// Timeout states 0 to 2 show the dialog and also pick the row of dialogLines;
				// other values hide it.
				switch (timeoutState = this.mirrored
						? BattleScreen.instance.getPlayerTimeoutState()
						: BattleScreen.instance.getOpponentTimeoutState()) {
					case 0 :
					case 1 :
					case 2 :
						break;
					default :
						showDialog = 0;
						break;
				}

				if (showDialog != 0) {
					// Puts the box just above the role and clamps it to the top of the screen.
					this.shadowSprite.setPositionY(this.initY - this.shadowSprite.getHeight() < 0 ? 0 : this.initY - this.shadowSprite.getHeight());
					this.shadowSprite.setPositionX(Screen.screenWidth - this.shadowSprite.getWidth() - 30 + 10);
					this.shadowSprite.paintFrame(graphics, 0);
					int textX;
					// For a flipped dialog sprite, the on-screen left edge is measured from the
					// other side of the screen; the text is then inset by 3 pixels on each side.
					if (this.shadowSprite.isMirrored()) {
						textX = Screen.screenWidth - (this.shadowSprite.getPositionX() + this.shadowSprite.getWidth());
					} else {
						textX = this.shadowSprite.getPositionX();
					}

					textX += 3;
					int textY = this.shadowSprite.getPositionY();
					int textWidth = this.shadowSprite.getWidth() - 6;
					graphics.setFont(Screen.font);
					int textHeight;
					// drawText gets extent as a scroll offset and returns the text height. A
					// positive height starts the up-and-down scroll below.
					if ((textHeight = Screen.drawText(graphics, dialogLines[timeoutState][this.roleId], textX, textY, textWidth, 40, 16777215, extent)) > 0) {
						// scroll the dialog text up and down inside the 40 pixel box
						if (active) {
							// extent moves 2 pixels at most every 125 ms and turns around once it
							// passes textHeight - 40 or drops below 0.
							if (System.currentTimeMillis() - timeStamp > 125L) {
								timeStamp = System.currentTimeMillis();
								extent += 2;
							}

							if (extent > textHeight - 40)
								active = false;
						} else {
							if (System.currentTimeMillis() - timeStamp > 125L) {
								timeStamp = System.currentTimeMillis();
								extent -= 2;
							}

							if (extent < 0)
								active = true;
						}
					} else {
						// When drawText returns 0 or less, extent is set to centre one line
						// in the box. With a 16-pixel font that gives -12.
						extent = -(40 - Screen.fontHeight) / 2;
					}
				}

				// drawEffect runs whenever a battle screen exists, even when the dialog is hidden.
				this.drawEffect(graphics);
			}
		}
	}

	/**
	 * The result is the role's right edge in screen coordinates. If the stand sprite's flip
	 * disagrees with the side, the x values are mirrored across the screen width. The 35-pixel
	 * trim is applied to the far edge of the sprite.
	 */
	public final int getRightEdge() {
		if (this.mirrored) {
			return this.sprites[0].isMirrored() ? Screen.screenWidth - this.posX : this.posX + this.width - 35;
		} else {
			return this.sprites[0].isMirrored() ? Screen.screenWidth - (this.posX + this.width - 35) : this.posX;
		}
	}

	/**
	 * Returns true on exactly one tick per action: table frame 3 of state 1, 6 of state 2 and 12
	 * of state 3. Every other state returns false.
	 */
	public final boolean isDone() {
		int frame = this.actionTimer;
		if (this.frameData != null) {
			// Removes the two dash lead-in frames so that the checked frame numbers refer to table
			// rows, the same way update times its sound cues.
			frame -= this.effectWidth - this.frameData.length;
		}

		switch (this.actionState) {
			case 1 :
				if (frame == 3) {
					return true;
				}
				break;
			case 2 :
				if (frame == 6) {
					return true;
				}
				break;
			case 3 :
				if (frame == 12) {
					return true;
				}
				break;
			default :
				return false;
		}

		return false;
	}

	/**
	 * The input value is ignored, and every call just sets posY to 64.
	 */
	public final void handleInput(int input) {
		this.posY = 64;
	}
}
