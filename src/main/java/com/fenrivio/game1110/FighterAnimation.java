/*
 * Drives one battle fighter. The constructor builds twelve per-state frame tables and loads
 * sprites for one facing. update advances actionTimer through the current state's table at a
 * per-state tick interval, then returns to idle or drops to state -1. draw paints that frame plus
 * a turn arrow, a dialog bubble and the scene effect. updateFrameData must rerun whenever
 * actionState or actionTimer changes, because it picks frameData and sets effectWidth, the step
 * count that update, draw and isDone all read. For states 1 to 3, when the two roles are far
 * enough apart, two lead steps are added in which only mainSprite travels, and the body frames are
 * drawn shifted toward the target.
 */
package com.fenrivio.game1110;

import javax.microedition.lcdui.Graphics;

public final class FighterAnimation extends BattleRole {

	private final short[][] _idleFrames;   // （0）站立动作  4帧

	private final short[][] _attackFrames; // （1）攻击动作  9帧

	private final short[][] _skillFrames; // （2）技能动作  9帧

	private final short[][] _defeatFrames; // （3）怨念动作  15帧

	/**
	 * Its last two entries are just the value 0 but still count toward effectWidth, so with
	 * interval 5 the state lasts 6 steps, about 30 ticks, before update switches to -1.
	 */
	private final short[][] _effectFrames;  // （4）6帧，播完后状态变为 -1

	/**
	 * Indexed by actionState, 12 entries for states 0 to 11. Only states 1, 2 and 3 are marked,
	 * which makes updateFrameData and draw measure the distance to the other role.
	 */
	private static final short[] _stateFlags = {
		0,1,1,1,0,0,0,0,0,0,0,0 // 1表示需要绘制大招的动作 
	};
	
	/**
	 * Indexed by actionState and subtracted from the measured distance: 160, 150 and 300 for
	 * states 1, 2 and 3. What remains is how far the body is shifted in draw.
	 */
	private static short[] _stateOffsets =  {
		0,160, 150, 300,0,0 ,0,0,0,0,0 ,0  // 判断距离差
	};
	
	private final short[][] _rageFrames;  // （5）14帧

	private final short[][] _comboFrames;  // （6）14帧

	private final short[][] _guardFrames;  // （7）5帧
	
	private final short[][] _stunFrames;  // （8）7帧
	
	private final short[][] _chargeFrames;  // （9）7帧
	
	private final short[][] _jumpFrames;  // （10）7帧
	
	private final short[][] _deathFrames;  // （11）15帧
	
	/**
	 * The index is the actionState, so this order must match _stateFlags, _stateOffsets and the
	 * switches in update and isDone.
	 */
	private final short[][][] _allFrames;

	/**
	 * mirrored selects which set of sprite flags is loaded and is stored in the inherited field.
	 * Every table must be assigned before _allFrames, and _allFrames before the final
	 * updateFrameData call.
	 */
	public FighterAnimation(boolean mirrored) {
		super();
		
		// （0）站立动作  4帧
		_idleFrames = new short[][]{
				new short[]{1, 12, 0, -3, 57, 0, 0, 0, 0},
				new short[]{1, 12, 0, -3, 57, 0, 1, 0, 0},
				new short[]{1, 12, 0, -3, 57, 0, 2, 0, 0},
				new short[]{1, 12, 0, -3, 57, 0, 1, 0, 0},
				
		};
		
		// （1）攻击动作  9帧
		_attackFrames = new short[][]{
				new short[]{3, 12, 0, -3, 57, 3, 1, -10, 12, 1, 0, -14, 0, 3, 0, 23, 22},
				new short[]{3, 12, 0, -3, 57, 3, 0, -10, 12, 1, 1, -14, 0, 3, 1, 23, 22},
				new short[]{2, 12, 0, -20, 57, 1, 2, -14, 0, 2, 0, 8, 15},
				new short[]{2, 12, 0, -23, 57, 1, 2, -20, 0, 2, 1, -15, 25},
				new short[]{2, 12, 0, -23, 57, 1, 3, -45, 0, 7, 0, -60, -30},
				new short[]{3, 12, 0, -20, 57, 1, 4, -35, 0, 7, 1, -60, -30},
				new short[]{3, 12, 0, -13, 57, 1, 4, -25, 0, 7, 2, -60, -30, 4, 0, -75, 15},
				new short[]{3, 12, 0, -13, 57, 1, 4, -25, 0, 7, 3, -70, -30, 4, 0, -120, 15},
				new short[]{3, 12, 0, -13, 57, 1, 4, -25, 0, 7, 4, -80, -30, 4, 0, -175, 15},
				
		};
		
		// （2）技能动作  9帧
		_skillFrames = new short[][]{
				new short[]{3, 12, 0, -3, 57, 3, 1, -10, 12, 1, 0, -14, 0, 3, 0, 23, 22},
				new short[]{3, 12, 0, -3, 57, 3, 0, -10, 12, 1, 1, -14, 0, 3, 1, 23, 22},
				new short[]{2, 12, 0, -20, 57, 1, 2, -14, 0, 2, 0, 8, 15},
				new short[]{2, 12, 0, -23, 57, 1, 2, -20, 0, 2, 1, -15, 25},
				new short[]{3, 12, 0, -23, 57, 1, 3, -45, 0, 5, 0, -65, 20, 7, 0, -60, -30},
				new short[]{5, 12, 0, -20, 57, 1, 4, -35, 0, 5, 0, -95, 20, 5, 0, -65, 40, 5, 0, -65, 0, 7, 1, -60, -30},
				new short[]{6, 12, 0, -13, 57, 1, 4, -25, 0, 5, 0, -125, 20, 5, 0, -95, 40, 5, 0, -95, 0, 5, 0, -65, 20, 7, 2, -60, -30},
				new short[]{6, 12, 0, -13, 57, 1, 4, -25, 0, 5, 0, -165, 20, 5, 0, -135, 40, 5, 0, -135, 0, 5, 0, -105, 20, 7, 3, -70, -30},
				new short[]{6, 12, 0, -13, 57, 1, 4, -25, 0, 5, 0, -205, 20, 5, 0, -175, 40, 5, 0, -175, 0, 5, 0, -145, 20, 7, 4, -80, -30},
			
		};
		
		// （3）怨念动作  15帧
		_defeatFrames = new short[][]{
				new short[]{1, 12, 0, -3, 57, 0, 0, 0, 0, 13, 0, 143, -54},
				new short[]{1, 12, 0, -3, 57, 0, 1, 0, 0, 13, 1, 143, -54},
				new short[]{1, 12, 0, -3, 57, 0, 2, 0, 0, 13, 2, 143, -54},
				new short[]{1, 12, 0, -3, 57, 0, 1, 0, 0, 13, 0, 143, -54},
				new short[]{1, 12, 0, -3, 57, 0, 0, 0, 0, 13, 3, 143, -54},
				new short[]{3, 12, 0, -3, 57, 3, 1, -10, 12, 1, 0, -14, 0, 3, 0, 23, 22},
				new short[]{3, 12, 0, -3, 57, 3, 0, -10, 12, 1, 1, -14, 0, 3, 1, 23, 22},
				new short[]{2, 12, 0, -20, 57, 1, 2, -14, 0, 2, 0, 8, 15},
				new short[]{2, 12, 0, -23, 57, 1, 2, -20, 0, 2, 1, -15, 25},
				new short[]{2, 6, 0, -145, -3, 7, 0, -60, -30},
				new short[]{5, 6, 0, -195, -3, 5, 0, -108, 20, 5, 0, -78, 40, 5, 0, -78, 0, 7, 1, -60, -30},
				new short[]{6, 6, 0, -245, -3, 5, 0, -138, 20, 5, 0, -108, 40, 5, 0, -108, 0, 5, 0, -78, 20, 7, 2, -60, -30},
				new short[]{6, 6, 0, -285, -3, 5, 0, -178, 20, 5, 0, -148, 40, 5, 0, -148, 0, 5, 0, -118, 20, 7, 3, -70, -30},
				new short[]{6, 6, 0, -325, -3, 5, 0, -218, 20, 5, 0, -188, 40, 5, 0, -188, 0, 5, 0, -158, 20, 7, 4, -80, -30},
				new short[]{6, 6, 0, -365, -3, 5, 0, -258, 20, 5, 0, -228, 40, 5, 0, -228, 0, 5, 0, -198, 20, 7, 4, -120, -30}
		};
		
		// （4）6帧，播完后状态变为 -1
		_effectFrames = new short[][]{
				new short[]{1, 8, 0, -19, 0},
				new short[]{1, 8, 1, -19, 0},
				new short[]{1, 8, 2, -19, 0},
				new short[]{1, 8, 3, -19, 0},
				new short[]{0},
				new short[]{0},
				};
		
		
		// （5）14帧
		
		
		_rageFrames = new short[][]{
				new short[]{1, 12, 0, -3, 57, 0, 0, 0, 0, 9, 0, -50, -40},
				new short[]{1, 12, 0, -3, 57, 0, 0, 0, 0, 9, 1, -50, -40},
				new short[]{1, 12, 0, -3, 57, 0, 1, 0, 0, 9, 2, -50, -40},
				new short[]{1, 12, 0, -3, 57, 0, 1, 0, 0, 9, 3, -50, -40},
				new short[]{1, 12, 0, -3, 57, 0, 2, 0, 0, 9, 4, -50, -40},
				new short[]{1, 12, 0, -3, 57, 0, 2, 0, 0, 9, 5, -50, -40},
				new short[]{1, 12, 0, -3, 57, 0, 1, 0, 0, 9, 6, -50, -40},
				new short[]{1, 12, 0, -3, 57, 0, 1, 0, 0, 9, 7, -50, -40},
				new short[]{1, 12, 0, -3, 57, 0, 0, 0, 0, 9, 8, -50, -40},
				new short[]{1, 12, 0, -3, 57, 0, 0, 0, 0, 9, 9, -50, -40},
				new short[]{1, 12, 0, -3, 57, 0, 1, 0, 0, 9, 9, -50, -40},
				new short[]{1, 12, 0, -3, 57, 0, 1, 0, 0, 9, 9, -50, -40},
				new short[]{1, 12, 0, -3, 57, 0, 2, 0, 0, 9, 10, -50, -40},
				new short[]{1, 12, 0, -3, 57, 0, 1, 0, 0, 9, 11, -50, -40},
				
				};
		
		// （6）14帧
		_comboFrames = new short[][]{
				new short[]{1, 12, 0, -3, 57, 0, 0, 0, 0, 10, 0, -60, -15},
				new short[]{1, 12, 0, -3, 57, 0, 0, 0, 0, 10, 1, -60, -15},
				new short[]{1, 12, 0, -3, 57, 0, 1, 0, 0, 10, 2, -60, -15},
				new short[]{1, 12, 0, -3, 57, 0, 1, 0, 0, 10, 3, -60, -15},
				new short[]{1, 12, 0, -3, 57, 0, 2, 0, 0, 10, 4, -60, -15},
				new short[]{1, 12, 0, -3, 57, 0, 2, 0, 0, 10, 5, -60, -15},
				new short[]{1, 12, 0, -3, 57, 0, 1, 0, 0, 10, 6, -60, -15},
				new short[]{1, 12, 0, -3, 57, 0, 1, 0, 0, 10, 7, -60, -15},
				new short[]{1, 12, 0, -3, 57, 0, 0, 0, 0, 10, 8, -60, -15},
				new short[]{1, 12, 0, -3, 57, 0, 0, 0, 0, 10, 9, -60, -15},
				new short[]{1, 12, 0, -3, 57, 0, 1, 0, 0, 10, 9, -60, -15},
				new short[]{1, 12, 0, -3, 57, 0, 1, 0, 0, 10, 9, -60, -15},
				new short[]{1, 12, 0, -3, 57, 0, 2, 0, 0, 10, 10, -60, -15},
				new short[]{1, 12, 0, -3, 57, 0, 1, 0, 0, 10, 11, -60, -15},
				};
		
		// （7）5帧
		_guardFrames = new short[][]{
				new short[]{1, 12, 0, -3, 57, 0, 0, 0, 0, 11, 0, 155, -10},
				new short[]{1, 12, 0, 2, 57, 0, 1, 5, 0, 11, 1, 155, -10},
				new short[]{1, 12, 0, 7, 57, 0, 2, 10, 0, 11, 2, 155, -10},
				new short[]{1, 12, 0, 7, 57, 0, 1, 10, 0, 11, 3, 155, -10},
				new short[]{1, 12, 0, 2, 57, 0, 0, 5, 0, 11, 4, 155, -10},
				};
		// （8）7帧
		_stunFrames = new short[][]{
				new short[]{1, 12, 0, -3, 57, 0, 0, 0, 0, 14, 0, 200, 0},
				new short[]{1, 12, 0, -3, 57, 0, 0, 0, 0, 14, 1, 200, 0},
				new short[]{1, 12, 0, -3, 57, 0, 1, 0, 0, 14, 2, 200, 0},
				new short[]{1, 12, 0, -3, 57, 0, 1, 0, 0, 14, 3, 200, 0},
				new short[]{1, 12, 0, -3, 57, 0, 2, 0, 0, 14, 4, 200, 0},
				new short[]{1, 12, 0, -3, 57, 0, 2, 0, 0, 14, 5, 200, 0},
				new short[]{1, 12, 0, -3, 57, 0, 1, 0, 0, 14, 6, 200, 0},
				};
		// （9）7帧
		_chargeFrames = new short[][]{
				new short[]{1, 12, 0, -3, 57, 0, 0, 0, 0, 15, 0, 200, 0},
				new short[]{1, 12, 0, -3, 57, 0, 0, 0, 0, 15, 1, 200, 0},
				new short[]{1, 12, 0, -3, 57, 0, 1, 0, 0, 15, 2, 200, 0},
				new short[]{1, 12, 0, -3, 57, 0, 1, 0, 0, 15, 3, 200, 0},
				new short[]{1, 12, 0, -3, 57, 0, 2, 0, 0, 15, 4, 200, 0},
				new short[]{1, 12, 0, -3, 57, 0, 2, 0, 0, 15, 5, 200, 0},
				new short[]{1, 12, 0, -3, 57, 0, 1, 0, 0, 15, 6, 200, 0},
				};
		
		// （10）7帧
		_jumpFrames = new short[][]{
						new short[]{1, 12, 0, -3, 57, 0, 0, 0, 0, 16, 0, 200, 0},
						new short[]{1, 12, 0, -3, 57, 0, 0, 0, 0, 16, 1, 200, 0},
						new short[]{1, 12, 0, -3, 57, 0, 1, 0, 0, 16, 2, 200, 0},
						new short[]{1, 12, 0, -3, 57, 0, 1, 0, 0, 16, 3, 200, 0},
						new short[]{1, 12, 0, -3, 57, 0, 2, 0, 0, 16, 4, 200, 0},
						new short[]{1, 12, 0, -3, 57, 0, 2, 0, 0, 16, 5, 200, 0},
						new short[]{1, 12, 0, -3, 57, 0, 1, 0, 0, 16, 6, 200, 0},
	};
		
		// （11）15帧
		_deathFrames = new short[][]{
				new short[]{1, 12, 0, -3, 57, 0, 0, 0, 0},
				new short[]{1, 12, 0, -3, 57, 0, 1, 0, 0},
				new short[]{1, 12, 0, -3, 57, 0, 1, 0, 0},
				new short[]{1, 12, 0, -3, 57, 0, 2, 0, 0},
				new short[]{1, 12, 0, -3, 57, 0, 2, 0, 0},
				new short[]{1, 12, 0, -3, 57, 0, 1, 0, 0},
				new short[]{1, 12, 0, -3, 57, 0, 1, 0, 0},
				new short[]{1, 12, 0, -3, 57, 0, 0, 0, 0},
				new short[]{1, 12, 0, -3, 57, 0, 0, 0, 0},
				new short[]{1, 12, 0, -3, 57, 0, 1, 0, 0},
				new short[]{1, 12, 0, -3, 57, 0, 1, 0, 0},
				new short[]{1, 12, 0, -3, 57, 0, 2, 0, 0},
				new short[]{1, 12, 0, -3, 57, 0, 2, 0, 0},
				new short[]{1, 12, 0, -3, 57, 0, 1, 0, 0},
				new short[]{1, 12, 0, -3, 57, 0, 1, 0, 0},
		};
		// Positions 0 to 11 follow the numbering in the table comments, so a table can only be
		// reordered together with the switches that use these state numbers.
		_allFrames = new short[][][] {  _idleFrames, _attackFrames,  _skillFrames, _defeatFrames,
				_effectFrames,  _rageFrames, _comboFrames, _guardFrames,
				_stunFrames, _chargeFrames, _jumpFrames, _deathFrames
		};
		this.mirrored = mirrored;
		posX = GameConfig.roleBaseX;
		// The start height is roleBaseY - 62, while handleInput later pins posY to 82.
		posY = GameConfig.roleBaseY - 50 - 12;
		actionState = 0;
		actionTimer = 0;
		// Starting the tick base at the current frameTick makes the first interval of the idle
		// state count from construction.
		actionStartTick = frameTick;
		roleId = 4;
		// Both branches load the same images into the same slots, with the last Sprite constructor
		// flag inverted for every entry. slots 0 to 16 are filled and slot 17 is not.
		if (mirrored) {
			sprites = new Sprite[18];
			sprites[8] = new Sprite(Screen.loadImage("huaqingyang/effectlose"), 4, null, false, true);
			sprites[9] = new Sprite(Screen.loadImage("huaqingyang/effectdefense"), 12, null, false, true);
			sprites[10] = new Sprite(Screen.loadImage("huaqingyang/effectcounter"), 12, null, false, true);
			sprites[11] = new Sprite(Screen.loadImage("huaqingyang/slash"), 5, null, false, false);
			sprites[12] = new Sprite(Screen.loadImage("huaqingyang/shadowsmall"), 1, null, false, true);
			sprites[13] = new Sprite(Screen.loadImage("huaqingyang/effectrage"), 4, null, false, false);

			sprites[14] = new Sprite(Screen.loadImage("huaqingyang/effect_life_up"), 7, null, false, false);
			sprites[15] = new Sprite(Screen.loadImage("huaqingyang/effect_energy_up"), 7, null, false, false);
			sprites[16] = new Sprite(Screen.loadImage("huaqingyang/effect_rage_up"), 7, null, false, false);
			sprites[0] = new Sprite(Screen.loadImage("jianling/jianling--stand-1232"), 3, null, false, true);
			sprites[1] = new Sprite(Screen.loadImage("jianling/jianling--attack123345555"), 5, null, false, true);
			sprites[2] = new Sprite(Screen.loadImage("jianling/jianling--effect01"), 2, null, false, true);
			sprites[3] = new Sprite(Screen.loadImage("jianling/jianling--effect02"), 2, null, false, true);
			sprites[4] = new Sprite(Screen.loadImage("jianling/jianling--effect03"), 1, null, false, true);
			sprites[5] = new Sprite(Screen.loadImage("huaqingyang/huaqingyang--sword10"), 1, null, false, true);
			sprites[6] = new Sprite(Screen.loadImage("jianling/jianling--effect05"), 1, null, false, true);
			sprites[7] = new Sprite(Screen.loadImage("jianling/jianling--effect06"), 5, null, false, true);
			// mainSprite is the piece that draw moves toward the target during the lead steps of
			// states 1 to 3.
			mainSprite = new Sprite(Screen.loadImage("baiyou/baiyou--effect01"), 4, null, false, false);
		} else {
			sprites = new Sprite[18];
			sprites[8] = new Sprite(Screen.loadImage("huaqingyang/effectlose"), 4, null, false, false);
			sprites[9] = new Sprite(Screen.loadImage("huaqingyang/effectdefense"), 12, null, false, false);
			sprites[10] = new Sprite(Screen.loadImage("huaqingyang/effectcounter"), 12, null, false, false);
			sprites[11] = new Sprite(Screen.loadImage("huaqingyang/slash"), 5, null, false, true);
			sprites[12] = new Sprite(Screen.loadImage("huaqingyang/shadowsmall"), 1, null, false, false);
			sprites[13] = new Sprite(Screen.loadImage("huaqingyang/effectrage"), 4, null, false, true);

			sprites[14] = new Sprite(Screen.loadImage("huaqingyang/effect_life_up"), 7, null, false, true);
			sprites[15] = new Sprite(Screen.loadImage("huaqingyang/effect_energy_up"), 7, null, false, true);
			sprites[16] = new Sprite(Screen.loadImage("huaqingyang/effect_rage_up"), 7, null, false, true);
			sprites[0] = new Sprite(Screen.loadImage("jianling/jianling--stand-1232"), 3, null, false, false); 
			sprites[1] = new Sprite(Screen.loadImage("jianling/jianling--attack123345555"), 5, null, false, false);
			sprites[2] = new Sprite(Screen.loadImage("jianling/jianling--effect01"), 2, null, false, false);
			sprites[3] = new Sprite(Screen.loadImage("jianling/jianling--effect02"), 2, null, false, false);
			sprites[4] = new Sprite(Screen.loadImage("jianling/jianling--effect03"), 1, null, false, false);
			sprites[5] = new Sprite(Screen.loadImage("huaqingyang/huaqingyang--sword10"), 1, null, false, false);
			sprites[6] = new Sprite(Screen.loadImage("jianling/jianling--effect05"), 1, null, false, false);
			sprites[7] = new Sprite(Screen.loadImage("jianling/jianling--effect06"), 5, null, false, false);
			mainSprite = new Sprite(Screen.loadImage("baiyou/baiyou--effect01"), 4, null, false, true);
		}
		
		// roleId must be set first, since it becomes part of the path: specialskill/specialskill4.
		effectSprite = new Sprite(Screen.loadImage(new StringBuffer("specialskill/specialskill").append(roleId).toString()), 1, null, false, false);
		// sharedSprite is created only while it is still null, so an existing instance is reused.
		if (sharedSprite == null) {
			sharedSprite = new Sprite(Screen.loadImage("arrow_choose"), 5, null, false, false);
		}
		// Unlike the arrays above, this sprite takes mirrored directly as its last flag. draw
		// reads isMirrored back from it to place the dialog text.
		shadowSprite = new Sprite(Screen.loadImage("dlg_right"), 1, null, false, mirrored);
		
		// Sizes come from the stand sprite. draw uses offsetY to centre mainSprite vertically on
		// the body.
		width = sprites[0].getWidth();
		offsetY = sprites[0].getHeight();
		registerRole(this);
		
		// State 0 is not marked in _stateFlags, so this only selects the 4 idle frames and sets
		// effectWidth to 4.
		updateFrameData();
		
		System.gc();

	}

	/**
	 * Sets frameData to the current state's table and effectWidth to its frame count, plus 2 lead
	 * steps when a marked state's target is far enough away. Disabled roles keep their old values.
	 */
	private void updateFrameData() {
		if (!isNotDisabled())
			return;
		frameData = null;
		// Out-of-range states such as -1 leave frameData null and effectWidth 0, which draw treats
		// as nothing to draw.
		if (actionState >= 0 && actionState < _allFrames.length) {
			frameData = _allFrames[actionState];
		}
		// 动作的总帧数量
		effectWidth = 0;
		if (frameData != null) {
			effectWidth = frameData.length;
		}

		// 大招特效动作
		if (_stateFlags[actionState] == 1) {
			
			// The distance is between the right edges of the selected role and the current role,
			// and falls back to half the screen width when either slot is unset or empty.
			int distance;
			if (getSelectedSlot() >= 0 && getCurrentSlot() >= 0
					&& getRole(getSelectedSlot()) != null
					&& getRole(getCurrentSlot()) != null) {
				
				distance = Math.abs(getRole(getSelectedSlot()).getRightEdge()
						- getRole(getCurrentSlot()).getRightEdge());
				
				// Example: right edges 400 apart in state 1 give 400 - 160 = 240. If mainSprite
				// were 60 wide, 240 > 30 and the 9 attack frames become 11 steps.
				int distanceTemp = (distance - _stateOffsets[actionState]);
				
				// This is the same test draw uses to paint mainSprite and hold back the body, so
				// the extra steps exist exactly when draw consumes them.
				if (distanceTemp > mainSprite.getWidth() / 2) { 
					effectWidth = effectWidth + 2;
					return;
				}	
				
			} else {
				// Math.abs of a positive half width just yields screenWidth / 2.
				distance = Math.abs((Screen.screenWidth / 2));
				int distanceTemp = (distance - _stateOffsets[actionState]);
				
				if (distanceTemp > mainSprite.getWidth() / 2) { 
					effectWidth = effectWidth + 2;
				}	
			}
		} 
	}

	/**
	 * Runs once per game tick: it applies any queued action, picks that state's timing, and
	 * advances or ends the animation.
	 */
	public final void update() {

		frameTick++;

		// The queued action is applied before updateFrameData so that the tick works on the new
		// state's table and step count.
		applyQueuedAction();

		 updateFrameData();		

		// actionTimer advances once every interval ticks: 5 for idle and state 4, 3 for states 1
		// to 3 and 8 to 10, 2 for states 5 to 7 and 11, and 1 for others.
		int interval = 1;
		
		switch (actionState) {
		case 0:
			interval += 4;
			break;
		case 1:
			//动画播放速度  动作播放
			interval += 2;
			// diff is 0 or the 2 lead steps, so the attack sound is keyed to the first body frame,
			// not to the first travelling step.
			int diff = effectWidth - frameData.length;
			if (actionTimer - diff == 0) {
				SoundManager.playAttack(roleId);
			}
			break;
		case 2:
			//动画播放速度  动作播放
			interval += 2;
			int diff2 = effectWidth - frameData.length;
			if (actionTimer - diff2 == 0) {
				SoundManager.playAttackX(roleId);
			}
			break;
		case 3:
			//动画播放速度  动作播放
			interval += 2;
			int diff3 = effectWidth - frameData.length;
			// The rage sound is keyed to the fifth body frame, 4 steps after the lead steps.
			if (actionTimer - diff3 == 4) {
				SoundManager.playRage(roleId);
			}
			break;
		case 4:
			interval += 4;
			// State 4 calls SoundManager.init on its first step.
			if (actionTimer == 0){
				SoundManager.init();
			}
			break;
		case 5:
			interval += 1;
			break;
		case 6:
			interval += 1;
			break;
		case 7:
			interval += 1;
			break;
		case 8:
			interval +=2;
			break;
		case 9:
			interval +=2;
			break;
		case 10:
			interval +=2;
			break;
		case 11:
			interval +=1;
			break;
			
		default:
			break;
		}
		
		// Counting from actionStartTick lets a new action start its interval phase fresh. Each
		// time the interval is reached, the timer steps by one and end-of-table handling runs.
		if ((frameTick - actionStartTick) % interval == 0) {
			actionTimer++;
			switch (actionState) {
			// When state 4 ends it goes to -1 without resetting actionStartTick.
			case 4:
				// 播放死动画
				if (actionTimer >= effectWidth) {
					actionState = -1;
				}
				break;
			// In state -1 effectWidth is 0, so every step puts the timer back to 0, and the role
			// stays in -1 until something else changes actionState.
			case -1:
				if (actionTimer >= effectWidth) {
					actionTimer = 0;
				}
				break;

			// Any other state that runs past its step count returns to idle. The timer and tick
			// base are reset so the idle cycle starts on frame 0.
			default:
				// 执行其它的。
				if (actionTimer >= effectWidth) {
					actionState = 0;
					actionTimer = 0;
					actionStartTick = frameTick;
				}
				break;
			}
		}
		// The timer is clamped at 0 in case it comes in negative.
		if (actionTimer < 0) {
			actionTimer = 0;
		}
		 // Called again so that a state change made here is reflected in frameData before draw
		 // runs.
		 updateFrameData();
	}

	/**
	 * Paints the current step. In marked states it first draws the travelling mainSprite and
	 * shifts the body, then adds the turn arrow in idle and, when a battle screen exists, the
	 * dialog bubble and the scene effect.
	 */
	public final void draw(Graphics g) {
		if (!isNotDisabled()) {
			return;
		}
		if (frameData == null)
			return;

		// effectPhase is a copy so that subtracting the lead steps below leaves actionTimer
		// untouched.
		effectPhase = actionTimer;
		initX = posX;
		initY = posY;
		
		// Recomputes the same distance as updateFrameData, so both must stay in step with
		// _stateOffsets.
		if (_stateFlags[actionState] != 0) {
			
			int distance;
			if (getSelectedSlot() >= 0 && getCurrentSlot() >= 0
					&& getRole(getSelectedSlot()) != null
					&& getRole(getCurrentSlot()) != null) {
				
				distance = Math.abs(getRole(getSelectedSlot()).getRightEdge()
							- getRole(getCurrentSlot()).getRightEdge());
			} else {
				distance = Math.abs((Screen.screenWidth / 2));
			}
			int distanceTemp = (distance - _stateOffsets[actionState]);
			if (distanceTemp > 0) {
				// When mirrored and the stand sprite's isMirrored agree, the body moves left by
				// distanceTemp. When they differ, it moves right.
				if (mirrored) {
					if (sprites[0].isMirrored()) {
						initX = initX - distanceTemp;
					} else {
						initX = initX + distanceTemp;
					}
				} else {
					if (sprites[0].isMirrored()) {
						initX = initX + distanceTemp;
					} else {
						initX = initX - distanceTemp;
					}
				}
			}
			// mainSprite is drawn for phases 0 to 3. Each step covers a third of (distanceTemp -
			// half its width). With 240 and width 60 that is 70, giving offsets 70, 140, 210, 210
			// from the start edge.
			if (distanceTemp > mainSprite.getWidth() / 2) { 
				if (effectPhase < 4) {
					// Phase 3 would give step 4, so it is capped at 3 and the sprite holds at the
					// end position for its last frame.
					int step = effectPhase + 1;
					if (step == 4) {
						step = 3;
					}
					if (mirrored) {
						mainSprite.setOffsetX(getLeftEdge() + (distanceTemp - mainSprite.getWidth()/2)/3*step);
						mainSprite.setOffsetY(initY + (offsetY-mainSprite.getHeight()) / 2);
						mainSprite.paintFrame(g, effectPhase);
					}else {
						// The non-mirrored side measures its start from screenWidth -
						// getLeftEdge().
						mainSprite.setOffsetX(Screen.screenWidth - getLeftEdge() + (distanceTemp - mainSprite.getWidth()/2)/3*step);
						mainSprite.setOffsetY(initY + (offsetY-mainSprite.getHeight()) / 2);
						mainSprite.paintFrame(g, effectPhase);
					}
				}
				
				// Phases 0 and 1 are the lead steps added in updateFrameData, so the body is
				// skipped. From phase 2 on, body frame 0 is drawn.
				if (effectPhase < 2) {
					return;
				}
				effectPhase = effectPhase - 2;
			}
		}

		// Draws frame effectPhase of frameData from sprites at initX, initY. In marked states this
		// may be the shifted position.
		drawLinkedSprites(g, frameData, effectPhase, sprites, initX, initY);

		switch (actionState) {
		case 0:
			// The arrow shows over the mirrored fighter on the player's turn, or over the other
			// one on the opponent's turn, centred on width from the left or right edge.
			if (sharedSprite != null
					&& BattleScreen.instance != null
					&& ((BattleScreen.instance.isPlayerTurn() && mirrored) || (!BattleScreen.instance
							.isPlayerTurn() && !mirrored))) {
				if (mirrored) {
					sharedSprite.setPositionX(getLeftEdge()
							+ (width - sharedSprite.getWidth()) / 2);
				} else {
					sharedSprite.setPositionX(getRightEdge()
							+ (width - sharedSprite.getWidth()) / 2);
				}
				sharedSprite.setPositionY(initY - sharedSprite.getHeight());
				// Dividing by 5 changes the arrow frame every 5 ticks and cycles through all its
				// frames.
				sharedSprite.paintFrame(g, (frameTick / 5)
						% sharedSprite.frameCount);
			}
			break;
		}

		if (BattleScreen.instance != null) {

			boolean drawSpeak;
			// The mirrored fighter follows the player's timeout state and the other follows the
			// opponent's. Only states 0 to 2 show the bubble and also select its text row.
			int timeoutState = mirrored ? BattleScreen.instance
					.getPlayerTimeoutState()
					: BattleScreen.instance.getOpponentTimeoutState();
			switch (timeoutState) {
			case 0:
			case 1:
			case 2:
				drawSpeak = true;
				break;
			default:
				drawSpeak = false;
				break;
			}

			// The bubble top sits its own height above initY but is clamped at 0.
			if (drawSpeak) {
				// 绘制对话
				// 先设置对话框的实际坐标
				shadowSprite
						.setPositionY((initY - shadowSprite.getHeight() < 0 ? 0
								: initY - shadowSprite.getHeight()));

				// -30 + 20 nets to 10 pixels in from the right screen edge.
				shadowSprite.setPositionX(Screen.screenWidth
						- shadowSprite.getWidth() - 30 + 20);
				shadowSprite.paintFrame(g, 0);

				int x;
				// A flipped bubble is placed by measuring back from the right screen edge, so the
				// text is laid out where the image actually appears.
				if (shadowSprite.isMirrored()) {
					x = Screen.screenWidth
							- (shadowSprite.getPositionX() + shadowSprite
									.getWidth());
				} else {
					x = shadowSprite.getPositionX();
				}

				// Three pixels of padding on each side: x moves right by 3 and the width shrinks
				// by 6.
				x = x + 3;
				int y = shadowSprite.getPositionY();
				int textWidth = shadowSprite.getWidth() - 6;
				int lineHeight = 40;
				g.setFont(Screen.font);

				int textHeight;
				// A positive textHeight is used as the scroll extent. The offset moves 2 every 125 ms
				// between 0 and textHeight - 40, flipping active at each end.
				if ((textHeight = Screen.drawText(
						g,
						dialogLines[timeoutState][roleId],
						x, y, textWidth, lineHeight, 0xffffff, extent)) > 0) {
					if (active) {
						if (System.currentTimeMillis() - timeStamp > 125) {
							timeStamp = System.currentTimeMillis();
							extent = extent + 2;
						}

						if (extent > textHeight - 40) {
							active = false;
						}
					} else {
						if (System.currentTimeMillis() - timeStamp > 125) {
							timeStamp = System.currentTimeMillis();
							extent = extent - 2;
						}

						if (extent < 0) {
							active = true;
						}
					}
				} else {
					// When the text needs no scrolling, the offset resets to -(40 - fontHeight) /
					// 2, for example -8 for a 24-pixel font. This is also where scrolling restarts
					// if long text appears later.
					extent = -(40 - Screen.fontHeight) / 2;
				}
			}

			// 绘制场景效果
			drawEffect(g);
		} 
	}

	/**
	 * Reports whether the current action has reached the frame where its result should apply. Lead
	 * steps are removed first, so the same body frame counts whatever the distance.
	 */
	public final boolean isDone() {

		int timer = actionTimer;
		if (frameData != null) {
			// Example: effectWidth 11 with 9 body frames gives diff 2, so actionTimer 10 counts as
			// body frame 8.
			timer = timer - (effectWidth - frameData.length);
		}

		switch (actionState) {
		case 1:
		{
			if (timer == 8) {
				return true;
			}
		}
			break;
		case 2:
		{
			if (timer == 8) {
				return true;
			}
		}
			break;
		case 3:
			// The rage action reports done over four body frames, 11 to 14, not a single one.
			if (timer >= 11 && timer <= 14) {
				return true;
			}
			break;
		default:
			return false;
		}

		return false;
	}
	/**
	 * Ignores the key and just sets posY to 82.
	 */
	public final void handleInput(int key) {
		posY = 82;
	}

}
