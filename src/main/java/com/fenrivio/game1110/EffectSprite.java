/*
 * Animates one battle role from per-state frame tables, selected by actionState, and draws it with
 * a turn arrow, a timeout speech bubble and a special-skill effect. update() runs once per tick:
 * it applies any queued action, picks the table, and advances actionTimer once every few ticks,
 * depending on the state. When a table runs out, the role goes back to idle, except state 4, which
 * moves to -1. States flagged in frameFlags first play a run toward the target when the gap is
 * wide enough. updateFrameData() adds two extra steps for that run, and draw() and isDone()
 * subtract them again to index table rows.
 */
package com.fenrivio.game1110;

import javax.microedition.lcdui.Graphics;

/**
 * 特效角色
 */
public final class EffectSprite extends BattleRole {
    /**
     * Cursor-style sprite that draw() shows above the role only while it is idle and its side has
     * the turn.
     */
    private Sprite arrowSprite;

    /**
     * Each row is one animation step and is passed whole to BattleRole.drawLinkedSprites, which
     * reads its layout; the number of rows sets how many steps the state lasts.
     */
    private final short idleFrames[][] = {{1, 13, 0, 15, 75, 0, 0, 0, 0}, {1, 13, 0, 15, 75, 0, 1, 0, 0}, {1, 13, 0, 15, 75, 0, 2, 0, 0}};

    private final short attackFrames[][] = {{1, 13, 0, 15, 75, 0, 0, 0, 0}, {2, 13, 0, 15, 75, 0, 1, 0, 0, 2, 0, -30, -60}, {2, 13, 0, 15, 75, 0, 2, 0, 0, 2, 1, -30, -60}, {3, 13, 0, 15, 75, 0, 3, 0, 0, 4, 0, 15, 30, 4, 0, 60, 30}, {2, 13, 0, 15, 75, 1, 8, 0, 0, 3, 0, 35, -45}, {3, 13, 0, 15, 75, 1, 4, 0, 0, 6, 0, 60, -20, 5, 0, 11, -79}, {5, 13, 0, 15, 75, 1, 5, 0, 0, 5, 1, 6, -79, 6, 0, 115, 5, 6, 0, 80, -35, 6, 0, 60, -5}, {5, 13, 0, 15, 75, 1, 6, 0, 0, 5, 2, 6, -79, 6, 0, 143, 17, 6, 0, 108, -23, 6, 0, 88, 7}, {5, 13, 0, 15, 75, 1, 7, 0, 0, 5, 0, 6, -79, 6, 0, 171, 29, 6, 0, 136, -11, 6, 0, 116, 19}, {5, 13, 0, 15, 75, 1, 8, 0, 0, 5, 3, 6, -79, 6, 0, 199, 41, 6, 0, 164, 1, 6, 0, 144, 31}};

    private final short castFrames[][] = {{1, 13, 0, 15, 75, 0, 0, 0, 0}, {2, 13, 0, 15, 75, 0, 1, 0, 0, 2, 0, -30, -60}, {2, 13, 0, 15, 75, 0, 2, 0, 0, 2, 1, -30, -60}, {3, 13, 0, 15, 75, 0, 3, 0, 0, 4, 0, 15, 30, 4, 0, 60, 30}, {2, 13, 0, 15, 75, 1, 8, 0, 0, 3, 0, 35, -45}, {3, 13, 0, 15, 75, 1, 4, 0, 0, 6, 0, 35, -35, 5, 0, 11, -79}, {3, 13, 0, 15, 75, 1, 5, 0, 0, 5, 1, 6, -79, 7, 0, 50, -45}, {4, 13, 0, 15, 75, 1, 6, 0, 0, 5, 2, 6, -79, 22, 1, 135, -30, 7, 3, 217, -6}, {3, 13, 0, 15, 75, 1, 7, 0, 0, 5, 0, 6, -79, 23, 2, 147, -21}, {3, 13, 0, 15, 75, 1, 8, 0, 0, 5, 3, 6, -79}};

    private final short hurtFrames[][] = {{1, 13, 0, 15, 75, 0, 0, 0, 0}, {2, 13, 0, 15, 75, 0, 1, 0, 0, 2, 0, -30, -60}, {2, 13, 0, 15, 75, 0, 2, 0, 0, 2, 1, -30, -60}, {3, 13, 0, 15, 75, 0, 3, 0, 0, 4, 0, 15, 30, 4, 0, 60, 30}, {3, 13, 0, 15, 75, 1, 8, 0, 0, 3, 0, 35, -45, 8, 0, 127, -32}, {4, 13, 0, 15, 75, 1, 4, 0, 0, 6, 0, 35, -35, 14, 0, 6, -79, 18, 1, 127, -32}, {4, 13, 0, 15, 75, 1, 5, 0, 0, 14, 1, 6, -79, 7, 0, 50, -45, 19, 2, 127, -32}, {5, 13, 0, 15, 75, 1, 6, 0, 0, 14, 2, 6, -79, 22, 1, 135, -30, 20, 3, 127, -32, 7, 3, 217, -6}, {4, 13, 0, 15, 75, 1, 7, 0, 0, 14, 0, 6, -79, 23, 2, 147, -21, 21, 4, 127, -32}, {4, 13, 0, 15, 75, 1, 8, 0, 0, 14, 3, 6, -79, 21, 4, 127, -32}};

    /**
     * Table for state 4; its last two rows hold a single value but still count as steps, so
     * effectWidth becomes 6 and the state lasts six steps.
     */
    private final short spawnFrames[][] = {{1, 9, 0, 13, 18}, {1, 9, 1, 13, 18}, {1, 9, 2, 13, 18}, {1, 9, 3, 13, 18}, {0}, {0}};

    private final short dashFrames[][] = {{1, 13, 0, 15, 75, 10, 0, 130, -10, 0, 0, 0, 0}, {1, 13, 0, 15, 75, 10, 1, 130, -10, 0, 0, 0, 0}, {1, 13, 0, 15, 75, 0, 1, 0, 0, 10, 2, 130, -10}, {1, 13, 0, 15, 75, 0, 1, 0, 0, 10, 3, 130, -10}, {1, 13, 0, 15, 75, 0, 2, 0, 0, 10, 4, 130, -10}, {1, 13, 0, 15, 75, 0, 2, 0, 0, 10, 5, 130, -10}, {1, 13, 0, 15, 75, 0, 0, 0, 0, 10, 6, 130, -10}, {1, 13, 0, 15, 75, 0, 0, 0, 0, 10, 7, 130, -10}, {1, 13, 0, 15, 75, 0, 1, 0, 0, 10, 8, 130, -10}, {1, 13, 0, 15, 75, 0, 1, 0, 0, 10, 9, 130, -10}, {1, 13, 0, 15, 75, 0, 2, 0, 0, 10, 9, 130, -10}, {1, 13, 0, 15, 75, 0, 2, 0, 0, 10, 9, 130, -10}, {1, 13, 0, 15, 75, 0, 0, 0, 0, 10, 9, 130, -10}, {1, 13, 0, 15, 75, 0, 1, 0, 0, 10, 10, 130, -10}, {1, 13, 0, 15, 75, 0, 2, 0, 0, 10, 11, 130, -10}};

    private final short rageFrames[][] = {{1, 13, 0, 15, 75, 0, 0, 0, 0, 11, 0, 110, 0}, {1, 13, 0, 15, 75, 0, 0, 0, 0, 11, 1, 110, 0}, {1, 13, 0, 15, 75, 0, 1, 0, 0, 11, 2, 110, 0}, {1, 13, 0, 15, 75, 0, 1, 0, 0, 11, 3, 110, 0}, {1, 13, 0, 15, 75, 0, 2, 0, 0, 11, 4, 110, 0}, {1, 13, 0, 15, 75, 0, 2, 0, 0, 11, 5, 110, 0}, {1, 13, 0, 15, 75, 0, 0, 0, 0, 11, 6, 110, 0}, {1, 13, 0, 15, 75, 0, 0, 0, 0, 11, 7, 110, 0}, {1, 13, 0, 15, 75, 0, 1, 0, 0, 11, 8, 110, 0}, {1, 13, 0, 15, 75, 0, 1, 0, 0, 11, 9, 110, 0}, {1, 13, 0, 15, 75, 0, 2, 0, 0, 11, 9, 110, 0}, {1, 13, 0, 15, 75, 0, 2, 0, 0, 11, 9, 110, 0}, {1, 13, 0, 15, 75, 0, 0, 0, 0, 11, 9, 110, 0}, {1, 13, 0, 15, 75, 0, 1, 0, 0, 11, 10, 110, 0}, {1, 13, 0, 15, 75, 0, 2, 0, 0, 11, 11, 110, 0}};

    private final short comboFrames[][] = {{1, 13, 0, 15, 75, 0, 0, 0, 0, 12, 0, -5, 0}, {1, 13, 0, 10, 75, 0, 1, -5, 0, 12, 1, -5, 0}, {1, 13, 0, 5, 75, 0, 2, -10, 0, 12, 2, -5, 0}, {1, 13, 0, 5, 75, 0, 0, -10, 0, 12, 3, -5, 0}, {1, 13, 0, 10, 75, 0, 1, -5, 0, 12, 4, -5, 0}};

    private final short lifeFrames[][] = {{1, 13, 0, 15, 75, 0, 0, 0, 0, 15, 0, 22, 10}, {1, 13, 0, 15, 75, 0, 0, 0, 0, 15, 1, 22, 10}, {1, 13, 0, 15, 75, 0, 1, 0, 0, 15, 2, 22, 10}, {1, 13, 0, 15, 75, 0, 1, 0, 0, 15, 3, 22, 10}, {1, 13, 0, 15, 75, 0, 2, 0, 0, 15, 4, 22, 10}, {1, 13, 0, 15, 75, 0, 2, 0, 0, 15, 5, 22, 10}, {1, 13, 0, 15, 75, 0, 0, 0, 0, 15, 6, 22, 10}};

    private final short energyFrames[][] = {{1, 13, 0, 15, 75, 0, 0, 0, 0, 16, 0, 22, 10}, {1, 13, 0, 15, 75, 0, 0, 0, 0, 16, 1, 22, 10}, {1, 13, 0, 15, 75, 0, 1, 0, 0, 16, 2, 22, 10}, {1, 13, 0, 15, 75, 0, 1, 0, 0, 16, 3, 22, 10}, {1, 13, 0, 15, 75, 0, 2, 0, 0, 16, 4, 22, 10}, {1, 13, 0, 15, 75, 0, 2, 0, 0, 16, 5, 22, 10}, {1, 13, 0, 15, 75, 0, 0, 0, 0, 16, 6, 22, 10}};

    private final short rageUpFrames[][] = {{1, 13, 0, 15, 75, 0, 0, 0, 0, 17, 0, 22, 10}, {1, 13, 0, 15, 75, 0, 0, 0, 0, 17, 1, 22, 10}, {1, 13, 0, 15, 75, 0, 1, 0, 0, 17, 2, 22, 10}, {1, 13, 0, 15, 75, 0, 1, 0, 0, 17, 3, 22, 10}, {1, 13, 0, 15, 75, 0, 2, 0, 0, 17, 4, 22, 10}, {1, 13, 0, 15, 75, 0, 2, 0, 0, 17, 5, 22, 10}, {1, 13, 0, 15, 75, 0, 0, 0, 0, 17, 6, 22, 10}};

    private final short deathFrames[][] = {{1, 13, 0, 15, 75, 0, 0, 0, 0}, {1, 13, 0, 15, 75, 0, 0, 0, 0}, {1, 13, 0, 15, 75, 0, 1, 0, 0}, {1, 13, 0, 15, 75, 0, 1, 0, 0}, {1, 13, 0, 15, 75, 0, 2, 0, 0}, {1, 13, 0, 15, 75, 0, 2, 0, 0},
    {1, 13, 0, 15, 75, 0, 0, 0, 0}, {1, 13, 0, 15, 75, 0, 0, 0, 0}, {1, 13, 0, 15, 75, 0, 1, 0, 0}, {1, 13, 0, 15, 75, 0, 1, 0, 0}, {1, 13, 0, 15, 75, 0, 2, 0, 0}, {1, 13, 0, 15, 75, 0, 2, 0, 0}};

    /**
     * The position in this array is the actionState number, so moving a table changes which
     * interval, sound, isDone threshold and run flag apply to it; frameFlags and rangeLimits are
     * sized 12 to match.
     */
    private final short allFrames[][][] = {idleFrames, attackFrames, castFrames, hurtFrames, spawnFrames, dashFrames, rageFrames, comboFrames, lifeFrames, energyFrames, rageUpFrames, deathFrames};

    /**
     * A nonzero entry marks a state that starts with a run toward the target; only states 1, 2 and
     * 3 are set, and both updateFrameData and draw test it.
     */
    private static final short frameFlags[];
    /**
     * Gap in pixels that a flagged state may leave between the two right edges without running;
     * every state other than 1 to 3 keeps 0.
     */
    private static short rangeLimits[];
    static {
        frameFlags = new short[12];
        frameFlags[1] = 1;
        frameFlags[2] = 1;
        frameFlags[3] = 1;

        rangeLimits = new short[12];
        rangeLimits[1] = 200;
        rangeLimits[2] = 200;
        rangeLimits[3] = 200;
    }

    /**
     * mirrored picks the side: a mirrored role shows its arrow on the player's turn and reads the
     * player's timeout state for its bubble, and most sprites are built with the opposite flag.
     */
    public EffectSprite(boolean mirrored) {
        this.mirrored = mirrored;
        this.posX = GameConfig.roleBaseX;
        this.posY = GameConfig.roleBaseY - 88;
        this.actionState = 0;
        this.actionTimer = 0;
        this.actionStartTick = frameTick;
        this.roleId = 6;
        sprites = new Sprite[24];
        // Slots 9 to 23 are loaded before slots 0 to 8 because slot 5 reuses the object already in
        // slot 14; reversing the order would copy null into slot 5.
        int i = 9;
        sprites[i++] = new Sprite(Screen.loadImage("huaqingyang/effectlose"), 4, null, false, this.mirrored ? false : true);
        sprites[i++] = new Sprite(Screen.loadImage("huaqingyang/effectdefense"), 12, null, false, this.mirrored);
        sprites[i++] = new Sprite(Screen.loadImage("huaqingyang/effectcounter"), 12, null, false, this.mirrored);
        sprites[i++] = new Sprite(Screen.loadImage("huaqingyang/slash"), 5, null, false, this.mirrored ? false : true);
        sprites[i++] = new Sprite(Screen.loadImage("huaqingyang/shadowbig"), 1, null, false, this.mirrored ? false : true);
        sprites[i++] = new Sprite(Screen.loadImage("huaqingyang/effectrage"), 4, null, false, this.mirrored ? false : true);

        sprites[i++] = new Sprite(Screen.loadImage("huaqingyang/effect_life_up"), 7, null, false, this.mirrored ? false : true);
        sprites[i++] = new Sprite(Screen.loadImage("huaqingyang/effect_energy_up"), 7, null, false, this.mirrored ? false : true);
        sprites[i++] = new Sprite(Screen.loadImage("huaqingyang/effect_rage_up"), 7, null, false, this.mirrored ? false : true);

        sprites[i++] = new Sprite(Screen.loadImage("hehuanzongzhu/hehuanzongzhu--effect07_02"), 1, null, false, this.mirrored ? false : true);
        sprites[i++] = new Sprite(Screen.loadImage("hehuanzongzhu/hehuanzongzhu--effect07_03"), 1, null, false, this.mirrored ? false : true);
        sprites[i++] = new Sprite(Screen.loadImage("hehuanzongzhu/hehuanzongzhu--effect07_04"), 1, null, false, this.mirrored ? false : true);
        sprites[i++] = new Sprite(Screen.loadImage("hehuanzongzhu/hehuanzongzhu--effect07_05"), 1, null, false, this.mirrored ? false : true);

        sprites[i++] = new Sprite(Screen.loadImage("hehuanzongzhu/hehuanzongzhu--effect06_02"), 1, null, true, this.mirrored ? false : true);
        sprites[i++] = new Sprite(Screen.loadImage("hehuanzongzhu/hehuanzongzhu--effect06_03"), 1, null, true, this.mirrored ? false : true);

        // The assignment inside the index resets i to 0, and the pre-increments below fill slots 1
        // to 8.
        sprites[i = 0] = new Sprite(Screen.loadImage("hehuanzongzhu/hehuanzongzhu--stand"), 2, null, false, this.mirrored ? false : true);
        sprites[++i] = new Sprite(Screen.loadImage("hehuanzongzhu/hehuanzongzhu--attack"), 2, null, false, this.mirrored ? false : true);
        sprites[++i] = new Sprite(Screen.loadImage("hehuanzongzhu/hehuanzongzhu--effect01"), 2, null, false, this.mirrored ? false : true);
        sprites[++i] = new Sprite(Screen.loadImage("hehuanzongzhu/hehuanzongzhu--effect02"), 1, null, false, this.mirrored ? false : true);
        sprites[++i] = new Sprite(Screen.loadImage("hehuanzongzhu/hehuanzongzhu--effect03"), 1, null, false, this.mirrored ? false : true);
        // Slot 5 holds the same object as slot 14, so frame or position changes made through one
        // slot are seen through the other.
        sprites[++i] = sprites[14];
        sprites[++i] = new Sprite(Screen.loadImage("hehuanzongzhu/hehuanzongzhu--effect05"), 1, null, false, this.mirrored ? false : true);
        sprites[++i] = new Sprite(Screen.loadImage("hehuanzongzhu/hehuanzongzhu--effect06_01"), 1, null, true, this.mirrored ? false : true);
        sprites[++i] = new Sprite(Screen.loadImage("hehuanzongzhu/hehuanzongzhu--effect07_01"), 1, null, false, this.mirrored ? false : true);

        mainSprite = new Sprite(Screen.loadImage("baiyou/baiyou--effect01"), 4, null, false, this.mirrored ? false : true);
        effectSprite = new Sprite(Screen.loadImage("specialskill/specialskill" + this.roleId), 1, null, false, false);

        if (arrowSprite == null) {
            arrowSprite = new Sprite(Screen.loadImage("arrow_choose"), 5, null, false, false);
        }
        shadowSprite = new Sprite(Screen.loadImage("dlg_right"), 1, null, false, this.mirrored);
        // The standing sprite in slot 0 fixes the role's size: width centres the arrow, and
        // offsetY is used to centre the run sprite vertically.
        this.width = sprites[0].getWidth();
        this.offsetY = sprites[0].getHeight();

        BattleRole.registerRole(this);

        // Fills frameData and effectWidth before the first update or draw, which both read them.
        updateFrameData();

        System.gc();
    }

    /**
     * Points frameData at the table for actionState and sets effectWidth to its step count, adding
     * 2 when a flagged state has to run first; a disabled role keeps its previous values.
     */
    private void updateFrameData() {
        if (!isNotDisabled()) {
            return;
        }
        // An actionState outside the table range leaves frameData null and effectWidth 0.
        frameData = null;
        if (actionState >= 0 && actionState < allFrames.length) {
            frameData = allFrames[actionState];
        }

        effectWidth = 0;// 记录动画帧数
        if (frameData != null) {
            effectWidth = frameData.length;
        }
        // Example: right edges 320 apart give 320 - 200 = 120; with a run sprite 60 wide, 120 >
        // 30, so attackFrames' 10 rows become 12 steps.
        if (frameFlags[actionState] == 1) {
            if (BattleRole.getSelectedSlot() >= 0 && BattleRole.getCurrentSlot() >= 0 && BattleRole.getRole(BattleRole.getSelectedSlot()) != null && BattleRole.getRole(BattleRole.getCurrentSlot()) != null) {
                int range = Math.abs(BattleRole.getRole(BattleRole.getSelectedSlot()).getRightEdge() - BattleRole.getRole(BattleRole.getCurrentSlot()).getRightEdge());
                range -= rangeLimits[actionState];
                if (range > mainSprite.getWidth() / 2) {// 可以选择跑向对方，会停在距离对方半个人身的位置
                    effectWidth += 2;// 跑向对方的表现
                }
            } else {
                // When either slot or its role is missing, half the screen width stands in for the
                // gap.
                int range = Math.abs(Screen.screenWidth / 2);
                range -= rangeLimits[actionState];
                if (range > mainSprite.getWidth() / 2) {// 可以选择跑向对方，会停在距离对方半个人身的位置
                    effectWidth += 2;// 跑向对方的表现
                }
            }
        }
    }

    /**
     * Compares the step with the table row by removing the 0 or 2 run steps that updateFrameData
     * added; it returns true only on row 7 for states 1 and 2 and on rows 6 to 9 for state 3.
     */
    @Override
    public final boolean isDone() {
        int timer = actionTimer;
        if (frameData != null) {
            // With no frame table, the raw actionTimer is compared unchanged.
            timer = timer - (effectWidth - frameData.length);
        }
        switch (actionState) {
        case 1:
            if (timer == 7) {
                return true;
            }
            return false;

        case 2:
            if (timer == 7) {
                return true;
            }
            return false;

        case 3:
            if (timer >= 6 && timer <= 9) {
                return true;
            }
            return false;

        default:
            return false;
        }
    }

    /**
     * Ignores the key and moves the role to y = 56.
     */
    @Override
    public final void handleInput(int key) {
        posY = 56;
    }

    /**
     * Advances one tick: it applies queued actions, picks the state's tick interval and sound cue,
     * steps actionTimer on the interval, and handles the end of a table.
     */
    @Override
    public final void update() {
        frameTick++;
        // updateFrameData runs right after the queued action is applied, so the interval and sound
        // checks below see the new state's effectWidth.
        applyQueuedAction();
        updateFrameData();

        // Number of ticks per animation step; at 1, every tick advances the timer, and a value of
        // 0 would divide by zero in the modulo below.
        int interval = 1; // 每多少tick执行一次逻辑，必须大于等于1

        switch (actionState) {
        case 0:
            interval = 5;
            break;

        case 1:
            interval = 4;
            // Subtracting the run steps means the sound plays on table row 3 whether or not a run
            // was added.
            if (actionTimer - (effectWidth - frameData.length) == 3) {
                SoundManager.playAttack(roleId);
            }
            break;

        case 2:
            interval = 4;
            if (actionTimer - (effectWidth - frameData.length) == 3) {
                SoundManager.playAttackX(roleId);
            }
            break;

        case 3:
            interval = 4;
            if (actionTimer - (effectWidth - frameData.length) == 3) {
                SoundManager.playRage(roleId);
            }
            break;

        case 4:
            interval = 5;
            // Runs while state 4 is still on its first step.
            if (actionTimer == 0) {
                SoundManager.init();
            }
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
            break;

        default:
            break;
        }

        // Steps are counted from actionStartTick: idle with interval 5 and actionStartTick 100
        // advances at ticks 105, 110 and so on.
        if ((frameTick - actionStartTick) % interval == 0) {
            actionTimer++;

            switch (actionState) {
            // State -1 loops its steps instead of ending.
            case -1:
                if (actionTimer >= effectWidth) {// 如果超出范围，恢复到开始的时候
                    actionTimer = 0;
                }
                break;

            // State 4 ends by moving to -1 without resetting actionTimer or actionStartTick.
            case 4:
                if (actionTimer >= effectWidth) {
                    actionState = -1;
                }
                break;

            // Other states fall back to idle; resetting actionStartTick lines the next interval up
            // with the tick the switch happened on.
            default:
                if (actionTimer >= effectWidth) {
                    actionState = 0;
                    actionTimer = 0;
                    actionStartTick = frameTick;
                }
                break;
            }
        }
        // Keeps actionTimer from going below 0, since draw and isDone use it as a step index.
        if (actionTimer < 0) {
            actionTimer = 0;
        }
        // Refreshes the table after a possible state change so draw() uses the table for the state
        // just entered.
        updateFrameData();
    }

    /**
     * Draws the current step: an optional run toward the target, then the table row, the idle
     * arrow, the timeout bubble and drawEffect.
     */
    @Override
    public final void draw(Graphics g) {
        if (isNotDisabled()) {

            // No table means nothing to draw, so the arrow, bubble and effect are skipped too.
            if (frameData == null) {
                return;
            }
            // effectPhase starts as the raw step and is reduced by 2 below once the run steps are
            // used up; initX and initY are copies, so the shifts here never move posX or posY.
            effectPhase = actionTimer;
            initX = posX;
            initY = posY;

            if (frameFlags[actionState] != 0) {
                int range = 0;
                // Uses the same gap rule as updateFrameData, so the run steps it adds and the run
                // drawn here stay in step.
                if (BattleRole.getSelectedSlot() < 0 || BattleRole.getCurrentSlot() < 0 || BattleRole.getRole(BattleRole.getSelectedSlot()) == null || BattleRole.getRole(BattleRole.getCurrentSlot()) == null) {
                    range = Math.abs(Screen.screenWidth / 2);
                } else {
                    range = Math.abs(BattleRole.getRole(BattleRole.getSelectedSlot()).getRightEdge() - BattleRole.getRole(BattleRole.getCurrentSlot()).getRightEdge());
                }

                range -= rangeLimits[actionState];

                // initX shifts by the whole remaining gap toward the target; the direction depends
                // on the role's side and on whether the standing sprite is mirrored.
                if (range > 0) {// 不是跟自己选中的对方脚与脚对齐，太远了，开始跑
                    if (mirrored) {
                        if (!sprites[0].isMirrored()) {
                            initX += range;
                        } else {
                            initX -= range;
                        }
                    } else {
                        if (sprites[0].isMirrored()) {
                            initX += range;
                        } else {
                            initX -= range;
                        }
                    }
                }

                // Same threshold that added the two run steps in updateFrameData.
                if (range > mainSprite.getWidth() / 2) {
                    // The run sprite appears on steps 0 to 3; steps 2 and 3 also draw table rows 0
                    // and 1 below.
                    if (effectPhase < 4) {
                        // index moves the run sprite a third of the way per step, capped at 3:
                        // with gap 120 and width 60, the step is (120 - 30) / 3 = 30, so steps 0
                        // to 3 sit at 30, 60, 90 and 90.
                        int index = effectPhase + 1;
                        if (index == 4) {
                            index = 3;
                        }
                        if (mirrored) {
                            mainSprite.setOffsetX(getLeftEdge() + (range - mainSprite.getWidth() / 2) / 3 * index);
                            mainSprite.setOffsetY(initY + (offsetY - mainSprite.getHeight()) / 2);
                            mainSprite.paintFrame(g, effectPhase);
                        } else {
                            // The unmirrored role measures its start from the right screen edge.
                            mainSprite.setOffsetX(Screen.screenWidth - getLeftEdge() + (range - mainSprite.getWidth() / 2) / 3 * index);
                            mainSprite.setOffsetY(initY + (offsetY - mainSprite.getHeight()) / 2);
                            mainSprite.paintFrame(g, effectPhase);
                        }
                    }

                    // Steps 0 and 1 draw only the run. From step 2 onward, subtracting 2 maps back
                    // to table rows, which matches the +2 added in updateFrameData.
                    if (effectPhase < 2) {
                        return;
                    }
                    effectPhase = effectPhase - 2;
                }
            }
            // Draws the table row at effectPhase using the sprite slots, placed at the shifted
            // position.
            BattleRole.drawLinkedSprites(g, frameData, effectPhase, sprites, initX, initY);

            switch (actionState) {

            case 0:// 待机的时候，才需要画箭头
                if (arrowSprite == null) {
                    break;
                }

                // The arrow shows for the mirrored role on the player's turn and for the other
                // role otherwise.
                if (BattleScreen.instance != null && ((BattleScreen.instance.isPlayerTurn() && this.mirrored) || (!BattleScreen.instance.isPlayerTurn() && !this.mirrored))) {
                    if (mirrored) {
                        arrowSprite.setPositionX(getLeftEdge() + (width - arrowSprite.getWidth()) / 2 + 4);// 箭头微调
                    } else {
                        arrowSprite.setPositionX(getRightEdge() + (width - arrowSprite.getWidth()) / 2 - 4);// 箭头微调
                    }
                    // The arrow sits just above the role but is clamped to y = 0 at the top of the
                    // screen.
                    arrowSprite.setPositionY((initY - arrowSprite.getHeight()) < 0 ? 0 : (initY - arrowSprite.getHeight()));
                    // The arrow changes frame every 5 ticks and cycles through all its frames.
                    arrowSprite.paintFrame(g, (frameTick / 5) % arrowSprite.frameCount);
                }
                break;

            default:
                break;
            }
            if (BattleScreen.instance != null) {
                boolean showBubble = false;
                int state = 0;
                // Each side reads its own timeout state, and that state also selects the
                // dialogLines row.
                if (this.mirrored) {
                    state = BattleScreen.instance.getPlayerTimeoutState();
                } else {
                    state = BattleScreen.instance.getOpponentTimeoutState();
                }
                // Timeout states 0 to 2 show the bubble; any other value hides it.
                switch (state) {
                case 0:
                case 1:
                case 2:
                    showBubble = true;
                    break;
                default:
                    showBubble = false;
                    break;
                }
                if (showBubble) {
                    shadowSprite.setPositionY((initY - shadowSprite.getHeight()) < 0 ? 0 : (initY - shadowSprite.getHeight()));
                    // The bubble is placed 30 px from the right screen edge, and its y is clamped
                    // like the arrow's.
                    shadowSprite.setPositionX(Screen.screenWidth - shadowSprite.getWidth() - 30);
                    shadowSprite.paintFrame(g, 0);

                    // The text box is inset 3 px from each bubble side; when the bubble is
                    // mirrored, its x is measured from the right screen edge.
                    int autoScrollX = shadowSprite.isMirrored() ? (Screen.screenWidth - (shadowSprite.getPositionX() + shadowSprite.getWidth())) : shadowSprite.getPositionX();
                    autoScrollX += 3;
                    int autoScrollY = shadowSprite.getPositionY();
                    int autoScrollWidth = shadowSprite.getWidth() - 6;
                    g.setFont(Screen.font);

                    // The text is clipped to a box 40 px high and scrolled by extent; roleId picks
                    // the column, so this role always uses column 6.
                    int textHeight = Screen.drawText(g, dialogLines[state][roleId], autoScrollX, autoScrollY, autoScrollWidth, 40, 0xffffff, extent);
                    // A positive result turns on the ping-pong scroll; otherwise extent is set so
                    // one line sits centred in the 40 px box.
                    if (textHeight > 0) {
                        if (active) {
                            // The text moves 2 pixels at most once per 125 ms, and it bounces
                            // between offset 0 and textHeight - 40.
                            if (System.currentTimeMillis() - timeStamp > 1000 / 8) {// 125毫秒
                                timeStamp = System.currentTimeMillis();
                                extent += 2;
                            }
                            if (extent > textHeight - 40) {
                                active = false;
                            }
                        } else {
                            if (System.currentTimeMillis() - timeStamp > 1000 / 8) {// 125毫秒
                                timeStamp = System.currentTimeMillis();
                                extent -= 2;
                            }
                            if (extent < 0) {
                                active = true;
                            }
                        }
                    } else {
                        // Example: with a 16 px font, extent = -(40 - 16) / 2 = -12.
                        extent = -(40 - Screen.fontHeight) / 2;
                    }
                }
                // drawEffect runs on every frame while a battle screen exists, whether or not the
                // bubble shows.
                drawEffect(g);
            }
        }
    }

}
