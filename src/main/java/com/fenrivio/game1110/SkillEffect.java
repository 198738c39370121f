/*
 * Drives one battle character's animation from twelve step tables, chosen by actionState, stepped
 * by update() on a per-state tick delay and painted by draw() through
 * BattleRole.drawLinkedSprites. update() first applies any queued action, then refreshes frameData
 * and effectWidth through updateFrameData, advances actionTimer and sends a finished action back
 * to state 0, except state 4, which moves to -1. For states 1 and 2, updateFrameData and draw both
 * measure the horizontal gap between the selected and current roles, and a large enough gap adds
 * two leading steps in which only a travel effect is drawn. isDone reports key steps counted from
 * the action's own rows, and draw also paints the turn arrow and a scrolling dialog box.
 */
package com.fenrivio.game1110;

import javax.microedition.lcdui.Graphics;

/**
 * 角色动作帧表与绘制
 */
public final class SkillEffect extends BattleRole
{
	/**
	 * Each table is one action. Its row count is that action's step count, and row i is what
	 * drawLinkedSprites receives at step i.
	 */
	private final short[][] idleFrames;
	private final short[][] moveFrames;
	private final short[][] attackFrames;
	private final short[][] castFrames;
	private final short[][] hitFrames;
	private final short[][] jumpFrames;
	private final short[][] chargeFrames;
	private final short[][] guardFrames;
	private final short[][] dashFrames;
	private final short[][] burstFrames;
	private final short[][] finishFrames;
	private final short[][] deathFrames;

	/**
	 * The order here defines actionState numbering: index 0 is idleFrames and index 11 is
	 * deathFrames. The frame delays, sounds and isDone keys in the switches below all rely on this
	 * order.
	 */
	private final short[][][] allFrames;

	/**
	 * Only states 1 and 2 carry a 1 here, so only they measure the distance to the target and may
	 * gain travel steps.
	 */
	private static final short[] rangeCheckFlags = new short[] { 0, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	/**
	 * This is subtracted from the measured gap. Only state 2 has a nonzero value, so a 300 px gap
	 * leaves 300 for state 1 but 300 - 165 = 135 for state 2.
	 */
	private static short[] rangeThresholds = new short[] { 0, 0, 165, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	public SkillEffect(final boolean isPlayerSide)
	{
		this.idleFrames = new short[][] {
			new short[] { 1, 8, 0, 8, 50, 0, 0, 0, 0 },
			new short[] { 1, 8, 0, 8, 50, 0, 1, 0, 0 },
			new short[] { 1, 8, 0, 8, 50, 0, 2, 0, 0 },
			new short[] { 1, 8, 0, 8, 50, 0, 1, 0, 0 },
		};

		this.moveFrames = new short[][] {
			new short[] { 1, 8, 0, 8, 50, 1, 0, 0, 0 },
			new short[] { 1, 8, 0, 8, 50, 1, 1, 0, 0 },
			new short[] { 1, 8, 0, 8, 50, 1, 2, 0, 0 },
			new short[] { 1, 8, 0, 8, 50, 1, 3, 0, 0 },
			new short[] { 1, 8, 0, 8, 50, 1, 4, 0, 0 },
			new short[] { 1, 8, 0, 8, 50, 1, 5, 0, 0 },
			new short[] { 1, 8, 0, 8, 50, 1, 5, 0, 0 },
			new short[] { 1, 8, 0, 8, 50, 1, 5, 0, 0 },
		};

		this.attackFrames = new short[][] {
			new short[] { 1, 8, 0, 8, 50, 0, 1, 0, 0 },
			new short[] { 1, 8, 0, 8, 50, 1, 0, 0, 0 },
			new short[] { 1, 8, 0, 8, 50, 1, 1, 0, 0 },
			new short[] { 1, 8, 0, 8, 50, 1, 2, 0, 0 },
			new short[] { 1, 8, 0, 8, 50, 1, 3, 0, 0 },
			new short[] { 1, 8, 0, 8, 50, 1, 4, 0, 0 },
			new short[] { 2, 8, 0, 8, 50, 1, 5, 0, 0, 3, 0, 53, 10 },
			new short[] { 2, 8, 0, 8, 50, 1, 5, 0, 0, 3, 0, 85, 10 },
			new short[] { 2, 8, 0, 8, 50, 1, 5, 0, 0, 3, 0, 120, 10 },
		};

		this.castFrames = new short[][] {
			new short[] { 1, 8, 0, 8, 50, 0, 0, 0, 0, 9, 0, -52, -46 },
			new short[] { 1, 8, 0, 8, 50, 0, 1, 0, 0, 9, 1, -52, -46 },
			new short[] { 1, 8, 0, 8, 50, 0, 2, 0, 0, 9, 2, -52, -46 },
			new short[] { 1, 8, 0, 8, 50, 0, 1, 0, 0, 9, 0, -52, -46 },
			new short[] { 1, 8, 0, 8, 50, 0, 1, 0, 0, 9, 3, -52, -46 },
			new short[] { 1, 8, 0, 8, 50, 1, 0, 0, 0 },
			new short[] { 1, 8, 0, 8, 50, 1, 1, 0, 0 },
			new short[] { 1, 8, 0, 8, 50, 1, 2, 0, 0 },
			new short[] { 1, 8, 0, 8, 50, 1, 3, 0, 0 },
			new short[] { 4, 8, 0, 8, 50, 1, 4, 0, 0, 2, 0, 40, 20, 2, 0, 90, 20, 2, 0, 140, 20 },
			new short[] { 4, 8, 0, 8, 50, 1, 5, 0, 0, 2, 0, 85, 0, 2, 0, 135, 0, 2, 0, 185, 0 },
			new short[] { 4, 8, 0, 8, 50, 1, 5, 0, 0, 2, 0, 130, -20, 2, 0, 180, -20, 2, 0, 230, -20 },
		};

		this.hitFrames = new short[][] {
			new short[] { 1, 4, 0, -7, 0 },
			new short[] { 1, 4, 1, -7, 0 },
			new short[] { 1, 4, 2, -7, 0 },
			new short[] { 1, 4, 3, -7, 0 },
			new short[] { 0 },
			new short[] { 0 },
		};

		this.jumpFrames = new short[][] {
			new short[] { 1, 8, 0, 8, 50, 0, 0, 0, 0, 5, 0, 140, -40 },
			new short[] { 1, 8, 0, 8, 50, 0, 0, 0, 0, 5, 1, 140, -40 },
			new short[] { 1, 8, 0, 8, 50, 0, 1, 0, 0, 5, 2, 140, -40 },
			new short[] { 1, 8, 0, 8, 50, 0, 1, 0, 0, 5, 3, 140, -40 },
			new short[] { 1, 8, 0, 8, 50, 0, 2, 0, 0, 5, 4, 140, -40 },
			new short[] { 1, 8, 0, 8, 50, 0, 2, 0, 0, 5, 5, 140, -40 },
			new short[] { 1, 8, 0, 8, 50, 0, 1, 0, 0, 5, 6, 140, -40 },
			new short[] { 1, 8, 0, 8, 50, 0, 1, 0, 0, 5, 7, 140, -40 },
			new short[] { 1, 8, 0, 8, 50, 0, 0, 0, 0, 5, 8, 140, -40 },
			new short[] { 1, 8, 0, 8, 50, 0, 0, 0, 0, 5, 9, 140, -40 },
			new short[] { 1, 8, 0, 8, 50, 0, 1, 0, 0, 5, 9, 140, -40 },
			new short[] { 1, 8, 0, 8, 50, 0, 1, 0, 0, 5, 9, 140, -40 },
			new short[] { 1, 8, 0, 8, 50, 0, 2, 0, 0, 5, 10, 140, -40 },
			new short[] { 1, 8, 0, 8, 50, 0, 1, 0, 0, 5, 11, 140, -40 },
		};

		this.chargeFrames = new short[][] {
			new short[] { 1, 8, 0, 8, 50, 0, 0, 0, 0, 6, 0, 115, -10 },
			new short[] { 1, 8, 0, 8, 50, 0, 0, 0, 0, 6, 1, 115, -10 },
			new short[] { 1, 8, 0, 8, 50, 0, 1, 0, 0, 6, 2, 115, -10 },
			new short[] { 1, 8, 0, 8, 50, 0, 1, 0, 0, 6, 3, 115, -10 },
			new short[] { 1, 8, 0, 8, 50, 0, 2, 0, 0, 6, 4, 115, -10 },
			new short[] { 1, 8, 0, 8, 50, 0, 2, 0, 0, 6, 5, 115, -10 },
			new short[] { 1, 8, 0, 8, 50, 0, 1, 0, 0, 6, 6, 115, -10 },
			new short[] { 1, 8, 0, 8, 50, 0, 1, 0, 0, 6, 7, 115, -10 },
			new short[] { 1, 8, 0, 8, 50, 0, 0, 0, 0, 6, 8, 115, -10 },
			new short[] { 1, 8, 0, 8, 50, 0, 0, 0, 0, 6, 9, 115, -10 },
			new short[] { 1, 8, 0, 8, 50, 0, 1, 0, 0, 6, 9, 115, -10 },
			new short[] { 1, 8, 0, 8, 50, 0, 1, 0, 0, 6, 9, 115, -10 },
			new short[] { 1, 8, 0, 8, 50, 0, 2, 0, 0, 6, 10, 115, -10 },
			new short[] { 1, 8, 0, 8, 50, 0, 1, 0, 0, 6, 11, 115, -10 },
		};

		this.guardFrames = new short[][] {
			new short[] { 1, 8, 0, 8, 50, 0, 0, 0, 0, 7, 0, -27, -15 },
			new short[] { 1, 8, 0, 3, 50, 0, 1, -5, 0, 7, 1, -27, -15 },
			new short[] { 1, 8, 0, -2, 50, 0, 2, -10, 0, 7, 2, -27, -15 },
			new short[] { 1, 8, 0, -2, 50, 0, 1, -10, 0, 7, 3, -27, -15 },
			new short[] { 1, 8, 0, 3, 50, 0, 0, -5, 0, 7, 4, -27, -15 },
		};

		this.dashFrames = new short[][] {
			new short[] { 1, 8, 0, 8, 50, 0, 0, 0, 0, 10, 0, 10, 0 },
			new short[] { 1, 8, 0, 8, 50, 0, 0, 0, 0, 10, 1, 10, 0 },
			new short[] { 1, 8, 0, 8, 50, 0, 1, 0, 0, 10, 2, 10, 0 },
			new short[] { 1, 8, 0, 8, 50, 0, 1, 0, 0, 10, 3, 10, 0 },
			new short[] { 1, 8, 0, 8, 50, 0, 2, 0, 0, 10, 4, 10, 0 },
			new short[] { 1, 8, 0, 8, 50, 0, 2, 0, 0, 10, 5, 10, 0 },
			new short[] { 1, 8, 0, 8, 50, 0, 1, 0, 0, 10, 6, 10, 0 },
		};

		this.burstFrames = new short[][] {
			new short[] { 1, 8, 0, 8, 50, 0, 0, 0, 0, 11, 0, 10, 0 },
			new short[] { 1, 8, 0, 8, 50, 0, 0, 0, 0, 11, 1, 10, 0 },
			new short[] { 1, 8, 0, 8, 50, 0, 1, 0, 0, 11, 2, 10, 0 },
			new short[] { 1, 8, 0, 8, 50, 0, 1, 0, 0, 11, 3, 10, 0 },
			new short[] { 1, 8, 0, 8, 50, 0, 2, 0, 0, 11, 4, 10, 0 },
			new short[] { 1, 8, 0, 8, 50, 0, 2, 0, 0, 11, 5, 10, 0 },
			new short[] { 1, 8, 0, 8, 50, 0, 1, 0, 0, 11, 6, 10, 0 },
		};

		this.finishFrames = new short[][] {
			new short[] { 1, 8, 0, 8, 50, 0, 0, 0, 0, 12, 0, 10, 0 },
			new short[] { 1, 8, 0, 8, 50, 0, 0, 0, 0, 12, 1, 10, 0 },
			new short[] { 1, 8, 0, 8, 50, 0, 1, 0, 0, 12, 2, 10, 0 },
			new short[] { 1, 8, 0, 8, 50, 0, 1, 0, 0, 12, 3, 10, 0 },
			new short[] { 1, 8, 0, 8, 50, 0, 2, 0, 0, 12, 4, 10, 0 },
			new short[] { 1, 8, 0, 8, 50, 0, 2, 0, 0, 12, 5, 10, 0 },
			new short[] { 1, 8, 0, 8, 50, 0, 1, 0, 0, 12, 6, 10, 0 },
		};

		this.deathFrames = new short[][] {
			new short[] { 1, 8, 0, 8, 50, 0, 0, 0, 0 },
			new short[] { 1, 8, 0, 8, 50, 0, 1, 0, 0 },
			new short[] { 1, 8, 0, 8, 50, 0, 1, 0, 0 },
			new short[] { 1, 8, 0, 8, 50, 0, 2, 0, 0 },
			new short[] { 1, 8, 0, 8, 50, 0, 2, 0, 0 },
			new short[] { 1, 8, 0, 8, 50, 0, 1, 0, 0 },
			new short[] { 1, 8, 0, 8, 50, 0, 1, 0, 0 },
			new short[] { 1, 8, 0, 8, 50, 0, 0, 0, 0 },
			new short[] { 1, 8, 0, 8, 50, 0, 0, 0, 0 },
			new short[] { 1, 8, 0, 8, 50, 0, 1, 0, 0 },
			new short[] { 1, 8, 0, 8, 50, 0, 1, 0, 0 },
			new short[] { 1, 8, 0, 8, 50, 0, 2, 0, 0 },
			new short[] { 1, 8, 0, 8, 50, 0, 2, 0, 0 },
			new short[] { 1, 8, 0, 8, 50, 0, 1, 0, 0 },
			new short[] { 1, 8, 0, 8, 50, 0, 1, 0, 0 },
		};

		this.allFrames = new short[][][] {
			idleFrames, moveFrames, attackFrames, castFrames, hitFrames,
			jumpFrames, chargeFrames, guardFrames, dashFrames, burstFrames, finishFrames,
			deathFrames,
		};

		// The mirrored flag marks the side. The arrow is shown on the player's turn when it is
		// true, and the dialog then reads the player's timeout state.
		mirrored = isPlayerSide;
		posX = GameConfig.roleBaseX;
		posY = GameConfig.roleBaseY - 58;
		actionState = 0;
		actionTimer = 0;
		// Starting the step count at the current frameTick makes the first idle step land five
		// ticks after construction.
		actionStartTick = frameTick;
		// roleId selects the sounds, the dialog line column and the skill image name, which here
		// becomes "specialskill/specialskill8".
		roleId = 8;
		// The array has 14 slots, and slots 0 to 12 are filled below. drawLinkedSprites receives
		// the whole array alongside each frame row.
		Sprite[] spriteList = new Sprite[14];
		this.sprites = spriteList;

		// 通用特效 4-12
		spriteList[4] = new Sprite(Screen.loadImage("huaqingyang/effectlose"), 4, null, false, !isPlayerSide);
		spriteList[5] = new Sprite(Screen.loadImage("huaqingyang/effectdefense"), 12, null, false, isPlayerSide);
		spriteList[6] = new Sprite(Screen.loadImage("huaqingyang/effectcounter"), 12, null, false, isPlayerSide);
		spriteList[7] = new Sprite(Screen.loadImage("huaqingyang/slash"), 5, null, false, !isPlayerSide);
		spriteList[8] = new Sprite(Screen.loadImage("huaqingyang/shadowsmall"), 1, null, false, !isPlayerSide);
		spriteList[9] = new Sprite(Screen.loadImage("huaqingyang/effectrage"), 4, null, false, !isPlayerSide);
		spriteList[10] = new Sprite(Screen.loadImage("huaqingyang/effect_life_up"), 7, null, false, !isPlayerSide);
		spriteList[11] = new Sprite(Screen.loadImage("huaqingyang/effect_energy_up"), 7, null, false, !isPlayerSide);
		spriteList[12] = new Sprite(Screen.loadImage("huaqingyang/effect_rage_up"), 7, null, false, !isPlayerSide);

		// 角色本体 0-3
		spriteList[0] = new Sprite(Screen.loadImage("guminghe/guminghe--stand"), 3, null, false, !isPlayerSide);
		spriteList[1] = new Sprite(Screen.loadImage("guminghe/guminghe--attack12345666"), 6, null, false, !isPlayerSide);
		spriteList[2] = new Sprite(Screen.loadImage("guminghe/guminghe--effect01"), 1, null, false, !isPlayerSide);
		spriteList[3] = new Sprite(Screen.loadImage("guminghe/guminghe--effect02"), 1, null, false, !isPlayerSide);

		// 远距离攻击时的位移特效
		this.mainSprite = new Sprite(Screen.loadImage("baiyou/baiyou--effect01"), 4, null, false, !isPlayerSide);

		// 必杀技演出精灵
		this.effectSprite = new Sprite(Screen.loadImage(new StringBuffer("specialskill/specialskill").append(roleId).toString()), 1, null, false, false);

		// 选择箭头
		if (BattleRole.sharedSprite == null)
		{
			BattleRole.sharedSprite = new Sprite(Screen.loadImage("arrow_choose"), 5, null, false, false);
		}

		// 对话框
		this.shadowSprite = new Sprite(Screen.loadImage("dlg_right"), 1, null, false, isPlayerSide);

		// The stand image's size becomes the body width and height. getLeftEdge, arrow centering
		// and vertical centering of the travel effect all read these values.
		this.width = this.sprites[0].getWidth();
		this.offsetY = this.sprites[0].getHeight();
		BattleRole.registerRole(this);
		// This call must come after allFrames and the sprites are assigned, because it reads both.
		this.updateFrameData();
		System.gc();
	}

	/**
	 * Selects the table for the current state and sets effectWidth to its row count. For the
	 * range-checked states it adds 2 when the gap minus the threshold exceeds half the travel
	 * sprite width. With a 300 px gap in state 2 and a 60 px sprite, 135 > 30, so effectWidth
	 * becomes 9 + 2 = 11.
	 */
	private void updateFrameData()
	{
		// A disabled role keeps its previous frameData and effectWidth.
		if (!this.isNotDisabled()) return;

		this.frameData = null;
		if (this.actionState >= 0 && this.actionState < this.allFrames.length)
		{
			this.frameData = this.allFrames[this.actionState];
		}

		this.effectWidth = 0;
		if (this.frameData != null) this.effectWidth = this.frameData.length;

		if (rangeCheckFlags[this.actionState] == 1)
		{
			int gapX = 0;
			int overshoot = 0;

			// Without a valid selected slot, a valid current slot and a role in each, half the
			// screen width stands in for the gap; on a 240 px screen that is 120.
			if (BattleRole.getSelectedSlot() >= 0 && BattleRole.getCurrentSlot() >= 0
				&& BattleRole.getRole(BattleRole.getSelectedSlot()) != null
				&& BattleRole.getRole(BattleRole.getCurrentSlot()) != null)
			{
				gapX = Math.abs(BattleRole.getRole(BattleRole.getSelectedSlot()).getRightEdge()
					- BattleRole.getRole(BattleRole.getCurrentSlot()).getRightEdge());
				overshoot = gapX - rangeThresholds[this.actionState];
				// This test must match the one in draw. draw skips the first two steps of the body
				// rows only under the same condition, so if the two disagree the last two rows are
				// never shown, or the step index runs past the end of frameData.
				if (overshoot > this.mainSprite.getWidth() / 2)
				{
					this.effectWidth += 2;
				}
			}
			else
			{
				gapX = Math.abs(Screen.screenWidth / 2);
				overshoot = gapX - rangeThresholds[this.actionState];
				if (overshoot > this.mainSprite.getWidth() / 2)
				{
					this.effectWidth += 2;
				}
			}
		}
	}

	@Override
	public final void update()
	{
		// Frame data is refreshed both before and after stepping. The first refresh lets the delay
		// and sound checks see a state set by applyQueuedAction, and the second lets draw see a
		// state changed by the step.
		this.frameTick++;
		this.applyQueuedAction();
		this.updateFrameData();

		int frameDelay = 1;
		switch (this.actionState)
		{
			case 0: frameDelay = 5; break;
			case 1:
			{
			frameDelay = 4;
			// Subtracting the added travel steps (0 or 2) times each sound to the action's own
			// rows. State 1 plays at its row 0 whether or not the travel effect is shown.
			if (this.actionTimer - (this.effectWidth - this.frameData.length) == 0)
			{
				SoundManager.playAttack(this.roleId);
			}
			break;
			}
			case 2:
			{
			frameDelay = 3;
			// This fires at row 3 of the attack, four rows before isDone reports row 7.
			if (this.actionTimer - (this.effectWidth - this.frameData.length) == 3)
			{
				SoundManager.playAttackX(this.roleId);
			}
			break;
			}
			case 3:
			{
			frameDelay = 3;
			if (this.actionTimer - (this.effectWidth - this.frameData.length) == 3)
			{
				SoundManager.playRage(this.roleId);
			}
			break;
			}
			case 4:
			{
			frameDelay = 5;
			if (this.actionTimer == 0)
			{
				SoundManager.init();
			}
			break;
			}
			case 5: frameDelay = 2; break;
			case 6: frameDelay = 2; break;
			case 7: frameDelay = 2; break;
			case 8: frameDelay = 3; break;
			case 9: frameDelay = 3; break;
			case 10: frameDelay = 3; break;
			case 11: frameDelay = 2; break;
		}

		// frameDelay is ticks per step, counted from actionStartTick. Each state's first step
		// therefore comes a full frameDelay after the state begins.
		if ((this.frameTick - this.actionStartTick) % frameDelay == 0)
		{
			// Idle has four rows at a five-tick delay, so it loops every 20 ticks. A 9-row attack
			// with travel runs 11 steps at 3 ticks each, which is 33 ticks.
			this.actionTimer++;
			switch (this.actionState)
			{

				case -1:
					// State -1 never changes state and wraps its timer to 0 instead.
					if (this.actionTimer >= this.effectWidth) this.actionTimer = 0;
					break;
				default:
				{
					switch (this.actionState)
					{
						case 4:
							if (this.actionTimer >= this.effectWidth)
							{
								// The hit state ends in -1 and keeps its timer. With no table for
								// -1, draw paints nothing while the role stays there.
								this.actionState = -1;
							}
							break;
						default:
							if (this.actionTimer >= this.effectWidth)
							{
								this.actionState = 0;
								this.actionTimer = 0;
								// Rebasing actionStartTick restarts the delay phase, so idle's
								// first step again comes a full delay later.
								this.actionStartTick = this.frameTick;
							}
							break;
					}
					break;
				}
			}
		}
		if (this.actionTimer < 0) this.actionTimer = 0;
		this.updateFrameData();
	}

	@Override
	public final void draw(final Graphics g)
	{
		// Returning when frameData is null means a role in state -1 draws nothing, including its
		// arrow and dialog.
		if (!this.isNotDisabled()) return;
		if (this.frameData == null)
		{
			return;
		}

		this.effectPhase = this.actionTimer;
		this.initX = this.posX;
		this.initY = this.posY;

		// Here the body moves toward the target by the gap beyond the threshold. The shift is
		// added when mirrored differs from the stand sprite's own mirroring and subtracted when
		// they match.
		if (rangeCheckFlags[this.actionState] != 0)
		{
			// 与目标的水平距离
			int segment = 0;
			if (BattleRole.getSelectedSlot() >= 0 && BattleRole.getCurrentSlot() >= 0
				&& BattleRole.getRole(BattleRole.getSelectedSlot()) != null
				&& BattleRole.getRole(BattleRole.getCurrentSlot()) != null)
			{
				segment = Math.abs(BattleRole.getRole(BattleRole.getSelectedSlot()).getRightEdge()
					- BattleRole.getRole(BattleRole.getCurrentSlot()).getRightEdge())
					- rangeThresholds[this.actionState];
			}
			else
			{
				segment = Math.abs(Screen.screenWidth / 2) - rangeThresholds[this.actionState];
			}

			if (segment > 0)
			{
				if (this.mirrored)
				{
					if (!this.sprites[0].isMirrored()) this.initX += segment;
					else this.initX -= segment;
				}
				else
				{
					if (this.sprites[0].isMirrored()) this.initX += segment;
					else this.initX -= segment;
				}
			}

			if (segment > this.mainSprite.getWidth() / 2)
			{
				// 前几帧绘制位移特效
				if (this.effectPhase < 4)
				{
					// The travel sprite advances by a third of the spare distance each step and
					// holds at the third step. With segment 135 and half-width 30, (135 - 30) / 3
					// = 35 gives offsets of 35, 70, 105 and 105.
					int spritePhase = this.effectPhase + 1;
					if (spritePhase == 4) spritePhase = 3;

					if (this.mirrored)
					{
						this.mainSprite.setOffsetX(
							this.getLeftEdge() + (segment - this.mainSprite.getWidth() / 2) / 3 * spritePhase);
						this.mainSprite.setOffsetY(
							this.initY + (this.offsetY - this.mainSprite.getHeight()) / 2);
						this.mainSprite.paintFrame(g, this.effectPhase);
					}
					else
					{
						// The non-mirrored side measures its start from the opposite screen edge,
						// screenWidth minus the left edge.
						this.mainSprite.setOffsetX(
							Screen.screenWidth - this.getLeftEdge() + (segment - this.mainSprite.getWidth() / 2) / 3 * spritePhase);
						this.mainSprite.setOffsetY(
							this.initY + (this.offsetY - this.mainSprite.getHeight()) / 2);
						this.mainSprite.paintFrame(g, this.effectPhase);
					}
				}

				// 前两帧只显示位移特效，其后动作帧顺延
				if (this.effectPhase >= 2) this.effectPhase -= 2;
				else return;
			}
		}

		BattleRole.drawLinkedSprites(g, this.frameData, this.effectPhase,
			this.sprites, this.initX, this.initY);

		// 待机时在己方回合显示选择箭头
		switch (this.actionState)
		{
			case 0:
				// The arrow shows on the mirrored role during the player's turn and on the other
				// role during the opponent's turn.
				if (BattleRole.sharedSprite != null && BattleScreen.instance != null
					&& ((BattleScreen.instance.isPlayerTurn() && this.mirrored)
					|| (!BattleScreen.instance.isPlayerTurn() && !this.mirrored)))
				{
					if (this.mirrored)
					{
						BattleRole.sharedSprite.setPositionX(
							this.getLeftEdge() + (this.width - BattleRole.sharedSprite.getWidth()) / 2 + 5);
					}
					else
					{
						BattleRole.sharedSprite.setPositionX(
							this.getRightEdge() + (this.width - BattleRole.sharedSprite.getWidth()) / 2 - 5);
					}
					BattleRole.sharedSprite.setPositionY(this.initY - BattleRole.sharedSprite.getHeight());
					BattleRole.sharedSprite.paintFrame(g,
						this.frameTick / 5 % BattleRole.sharedSprite.frameCount);
				}
				break;
		}

		// 对话框与滚动文字
		if (BattleScreen.instance != null)
		{
			boolean showDlg = false;
			int dlgType = this.mirrored
				? BattleScreen.instance.getPlayerTimeoutState()
				: BattleScreen.instance.getOpponentTimeoutState();
			// The box is shown only for timeout states 0, 1 and 2, and that state also picks the
			// row of dialogLines.
			switch (dlgType)
			{
				case 0: case 1: case 2: showDlg = true; break;
				default: showDlg = false; break;
			}
			if (showDlg)
			{
				this.shadowSprite.setPositionY(
					this.initY - this.shadowSprite.getHeight() < 0 ? 0 : this.initY - this.shadowSprite.getHeight());
				this.shadowSprite.setPositionX(
					Screen.screenWidth - this.shadowSprite.getWidth() - 30 + 10);
				this.shadowSprite.paintFrame(g, 0);

				int tx = 0;
				if (this.shadowSprite.isMirrored())
				{
					// A mirrored box takes its screen x from the opposite edge, and the text is
					// then inset by 3 px on each side.
					tx = Screen.screenWidth - (this.shadowSprite.getX() + this.shadowSprite.getWidth());
				}
				else
				{
					tx = this.shadowSprite.getX();
				}
				tx += 3;
				int ty = this.shadowSprite.getY();
				int tw = this.shadowSprite.getWidth() - 6;
				g.setFont(Screen.font);
				int totalH = Screen.drawText(g, BattleRole.dialogLines[dlgType][this.roleId],
					tx, ty, tw, 40, 16777215, this.extent);
				if (totalH > 0)
				{
					// The text scrolls 2 px every 125 ms and ping-pongs between 0 and totalH - 40,
					// where 40 is the visible box height passed to drawText.
					if (this.active)
					{
						// Scrolling uses wall-clock time rather than frameTick, so its speed does
						// not depend on how often update runs.
						if (System.currentTimeMillis() - this.timeStamp > 125L)
						{
							this.timeStamp = System.currentTimeMillis();
							this.extent += 2;
						}
						if (this.extent > totalH - 40) this.active = false;
					}
					else
					{
						if (System.currentTimeMillis() - this.timeStamp > 125L)
						{
							this.timeStamp = System.currentTimeMillis();
							this.extent -= 2;
						}
						if (this.extent < 0) this.active = true;
					}
				}
				else
				{
					// With no measured text, extent becomes minus half the box's spare height.
					// With a 16 px font that is -(40 - 16) / 2 = -12.
					this.extent = -(40 - Screen.fontHeight) / 2;
				}
			}
			// drawEffect runs whenever a battle screen exists, whether or not the box was shown.
			this.drawEffect(g);
		}
	}

	@Override
	public final int getLeftEdge()
	{
		// There are four cases. The mirrored side uses posX, or the mirrored screen position of
		// its right end when the stand sprite is mirrored. The other side uses posX + width, or
		// screenWidth minus posX minus the value at index 7 of the first idle row.
		if (this.mirrored)
		{
			if (this.sprites[0].isMirrored())
			{
				return Screen.screenWidth - (this.posX + this.width);
			}
			return this.posX;
		}
		else
		{
			if (this.sprites[0].isMirrored())
			{
				return Screen.screenWidth - (this.posX + this.idleFrames[0][7]);
			}
			return this.posX + this.width;
		}
	}

	@Override
	public final boolean isDone()
	{
		// Key steps are counted from the action's own rows. With travel steps, actionTimer 9 in
		// state 2 gives keyTimer 7 and returns true.
		int keyTimer = this.actionTimer;
		if (this.frameData != null)
		{
			keyTimer -= this.effectWidth - this.frameData.length;
		}
		switch (this.actionState)
		{
			// State 1 reports true over its rows 0 to 6, while states 2 and 3 report true on a
			// single row each.
			case 1: return keyTimer >= 0 && keyTimer <= 6;
			case 2: return keyTimer == 7;
			case 3: return keyTimer == 10;
			default: return false;
		}
	}

	@Override
	public final void handleInput(final int action)
	{
		// The action argument is ignored, and the only effect is to set posY to 86.
		this.posY = 86;
	}
}
