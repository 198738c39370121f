/*
 * Drives one battle character: it keeps one frame table per action state, turns queued action
 * codes into states on each tick, and draws the body, a lead-in effect, a turn arrow and a speech
 * bubble. update runs applyQueuedAction, then updateFrameData, then advances actionTimer at a rate
 * set per state. It then calls updateFrameData again so that draw sees frameData and effectWidth
 * matching actionState. States 1 to 3 measure the gap between the selected and current roles. When
 * that gap is wide, effectWidth gains two lead-in frames that draw paints with mainSprite before
 * the table rows, and the sound triggers and isDone subtract those frames again.
 */
package com.fenrivio.game1110;

import javax.microedition.lcdui.Graphics;

public final class LightBladeRole extends BattleRole {

    /**
     * Tick at which state 4 was entered through code 55. isActing compares frameTick with it to
     * stop reporting state 4 after 50 ticks, even though update keeps looping state 4.
     */
    private long lastActionTick;
    /**
     * Each row is one animation frame, handed whole to drawLinkedSprites. The row count becomes
     * effectWidth and so sets how long a state lasts: these 6 rows at 5 ticks per frame give a
     * 30-tick idle cycle.
     */
    private final short[][] stanceFrames = {
        {1, 34, 0, -8, 42, 0, 0, 0, 0}, {1, 34, 0, -8, 42, 0, 2, 0, 0},
        {1, 34, 0, -8, 42, 0, 1, 0, 0}, {1, 34, 0, -8, 42, 0, 2, 0, 0},
        {1, 34, 0, -8, 42, 0, 1, 0, 0}, {1, 34, 0, -8, 42, 0, 2, 0, 0}
    };
    /**
     * Played in state 1: 14 rows at 2 ticks each, so 28 ticks, or 32 when the two lead-in frames
     * are added. The attack sound plays on row 5 and isDone reports row 12.
     */
    private final short[][] slashFrames = {
        {3, 34, 0, 2, 42, 3, 0,
            27, 13, 4, 0,
            27, -12, 27, 0, 0, 0},
        {3, 34, 0, 2, 42, 1, 0,
            2, 10, 2, 0,
            32, 10, 27, 0, 0, 0},
        {5, 34, 0, 2, 42, 5, 0,
            30, -3, 6, 0,
            10, -3, 7, 0,
            10, 16, 8, 0,
            30, 16, 27, 0, 0, 0},
        {5, 34, 0, 2, 42, 3, 0,
            27, 13, 4, 0,
            27, -12, 1, 0,
            2, 10, 2, 0,
            32, 10, 27, 0, 0, 0},
        {5, 34, 0, 2, 42, 5, 0,
            30, -3, 6, 0,
            10, -3, 7, 0,
            10, 16, 8, 0,
            30, 16, 27, 0, 0, 0},
        {5, 34, 0, 2, 42, 3, 0,
            27, 13, 4, 0,
            27, -12, 1, 0,
            2, 10, 2, 0,
            32, 10, 27, 0, 0, 0},
        {5, 34, 0, 2, 42, 5, 0,
            30, -3, 6, 0,
            10, -3, 7, 0,
            10, 16, 8, 0,
            30, 16, 27, 0, 0, 0},
        {1, 34, 0, 2, 42, 27, 0, 0, 0},
        {1, 34, 0, 2, 42, 27, 0, 0, 0},
        {3, 34, 0, -24, 42, 1, 0,
            -48, 26, 27, 1,
            -25, 0, 11, 0, 170, 0},
        {3, 34, 0, -39, 42, 1, 0,
            -63, 26, 27, 1,
            -40, 0, 11, 0, 185, 0},
        {3, 34, 0, -54, 42, 1, 0,
            -78, 26, 27, 1,
            -55, 0, 13, 0, 205, 0},
        {3, 34, 0, -67, 42, 1, 0,
            -96, 26, 27, 1,
            -73, 0, 13, 0, 223, 0},
        {5, 34, 0, -80, 42, 1, 0,
            -113, 26, 27, 1,
            -90, 0, 15, 0,
            -40, 30, 16, 0,
            -30, 20, 16, 0,
            -20, 30}
    };
    /**
     * Played in state 2: 8 rows at 3 ticks per frame. The sound plays on row 5 and isDone reports
     * row 6, so both come near the end of the table.
     */
    private final short[][] castFrames = {
        {2, 34, 0, 0, 42, 28, 0, 0, 0, 5, 0, 25, -7},
        {6, 34, 0, 0, 42, 28, 0, 0, 0, 5, 0, 25, -7, 15, 0, 37, -7, 15, 0, 28, -7, 16, 0, 37, 12, 16, 0, 57, -5},
        {7, 34, 0, 0, 42, 28, 0, 0, 0, 5, 0, 25, -7, 15, 0, 35, 0, 15, 0, 50, -7, 16, 0, 44, -18, 16, 0, 67, -15, 16, 0, 22, 2},
        {10, 34, 0, 0, 42, 28, 0, 0, 0, 5, 0, 25, -7, 15, 0, 35, 0, 15, 0, 50, -7, 15, 0, 28, 2, 15, 0, 19, 8, 15, 0, 32, 14, 16, 0, 50, -20, 16, 0, 27, -8, 16, 0, 22, 2},
        {3, 34, 0, 0, 42, 28, 0, 0, 0, 5, 0, 25, -7, 9, 0, 25, -7},
        {5, 34, 0, -22, 42, 28, 1, -25, 0, 11, 0, 170, 0, 17, 0, -64, -4, 18, 0, -40, -25, 19, 0, -40, 30},
        {4, 34, 0, -51, 42, 28, 1, -55, 0, 13, 0, 205, 0, 17, 0, -103, 0, 23, 0, -100, -10},
        {5, 34, 0, -86, 42, 1, 0, -115, 24, 28, 1, -90, 0, 15, 0, -45, 25, 16, 0, -40, 15, 15, 0, -25, 15}
    };
    /**
     * Played in state 3: 18 rows at 3 ticks per frame, 54 ticks without lead-in. The sound plays
     * on row 3 and isDone reports row 15.
     */
    private final short[][] hurtFrames = {
        {1, 34, 0, -8, 42, 0, 0, 0, 0, 35, 0, 156, -54},
        {1, 34, 0, -8, 42, 0, 2, 0, 0, 35, 1, 156, -54},
        {1, 34, 0, -8, 42, 0, 1, 0, 0, 35, 2, 156, -54},
        {1, 34, 0, -8, 42, 0, 2, 0, 0, 35, 0, 156, -54},
        {1, 34, 0, -8, 42, 0, 0, 0, 0, 35, 3, 156, -54},
        {6, 34, 0, 5, 42, 10, 0, -21, 3, 10, 0, 23, 0, 29, 0, 0, 0, 10, 0, -35, 15, 10, 0, 40, 15, 10, 0, 16, 32},
        {6, 34, 0, 5, 42, 29, 0, 0, 0, 10, 0, -21, 3, 10, 0, 35, 15, 10, 0, -52, -6, 10, 0, -36, 32, 10, 0, -64, 18},
        {6, 34, 0, 5, 42, 10, 0, 15, 3, 29, 0, 0, 0, 10, 0, 55, -3, 10, 0, 40, 22, 10, 0, -12, 33, 10, 0, -45, 10},
        {6, 34, 0, 5, 42, 29, 0, 0, 0, 10, 0, 45, 0, 10, 0, 15, 25, 10, 0, -40, 31, 10, 0, -48, 8, 10, 0, -27, -9},
        {5, 34, 0, 5, 42, 22, 0, -37, 16, 29, 1, 0, 0, 18, 0, -46, -25, 19, 0, -46, 30, 26, 0, -50, 10},
        {4, 34, 0, 5, 42, 22, 0, -37, 16, 29, 1, 0, 0, 24, 0, -65, 3, 23, 0, -65, -13},
        {4, 34, 0, 5, 42, 22, 0, -37, 16, 29, 1, 0, 0, 24, 0, -65, 3, 25, 0, -70, 0},
        {5, 34, 0, 0, 42, 22, 0, -42, 16, 29, 1, -5, 0, 24, 0, -65, 3, 23, 0, -63, -13, 25, 0, -76, 0},
        {6, 34, 0, -10, 42, 22, 0, -52, 16, 29, 1, -15, 0, 18, 0, -50, -25, 19, 0, -50, 30, 24, 0, -75, 3, 23, 0, -78, -13},
        {5, 34, 0, -25, 42, 22, 0, -67, 16, 29, 1, -30, 0, 24, 0, -95, 3, 17, 0, -150, 0, 23, 0, -108, -13},
        {5, 34, 0, -45, 42, 22, 0, -97, 16, 29, 1, -50, 0, 18, 0, -105, -25, 19, 0, -105, 30, 17, 0, -180, 0},
        {3, 34, 0, -70, 42, 22, 0, -122, 16, 29, 1, -75, 0, 17, 0, -220, 0},
        {3, 34, 0, -70, 42, 29, 1, -75, 0}
    };
    /**
     * Played in state 4. With a single row, the loop case in update sends actionTimer from 1 back
     * to 0 on every advance, so the pose holds for as long as the state lasts.
     */
    private final short[][] deathFrames = {
        {1, 34, 0, -13, 42, 30, 0, -18, 9}
    };
    /**
     * Played in state 5: 14 rows at 2 ticks, after which update returns the role to state 0.
     */
    private final short[][] walkFrames = {
        {1, 34, 0, -8, 42, 0, 0, 0, 0, 31, 0, -50, -50},
        {1, 34, 0, -8, 42, 0, 0, 0, 0, 31, 1, -50, -50},
        {1, 34, 0, -8, 42, 0, 2, 0, 0, 31, 2, -50, -50},
        {1, 34, 0, -8, 42, 0, 2, 0, 0, 31, 3, -50, -50},
        {1, 34, 0, -8, 42, 0, 1, 0, 0, 31, 4, -50, -50},
        {1, 34, 0, -8, 42, 0, 1, 0, 0, 31, 5, -50, -50},
        {1, 34, 0, -8, 42, 0, 2, 0, 0, 31, 6, -50, -50},
        {1, 34, 0, -8, 42, 0, 2, 0, 0, 31, 7, -50, -50},
        {1, 34, 0, -8, 42, 0, 0, 0, 0, 31, 8, -50, -50},
        {1, 34, 0, -8, 42, 0, 0, 0, 0, 31, 9, -50, -50},
        {1, 34, 0, -8, 42, 0, 2, 0, 0, 31, 9, -50, -50},
        {1, 34, 0, -8, 42, 0, 2, 0, 0, 31, 9, -50, -50},
        {1, 34, 0, -8, 42, 0, 1, 0, 0, 31, 10, -50, -50},
        {1, 34, 0, -8, 42, 0, 2, 0, 0, 31, 11, -50, -50}
    };
    /**
     * Played in state 6, with the same 14-row, 2-tick timing as state 5.
     */
    private final short[][] runFrames = {
        {1, 34, 0, -8, 42, 0, 0, 0, 0, 32, 0, -60, -30},
        {1, 34, 0, -8, 42, 0, 0, 0, 0, 32, 1, -60, -30},
        {1, 34, 0, -8, 42, 0, 2, 0, 0, 32, 2, -60, -30},
        {1, 34, 0, -8, 42, 0, 2, 0, 0, 32, 3, -60, -30},
        {1, 34, 0, -8, 42, 0, 1, 0, 0, 32, 4, -60, -30},
        {1, 34, 0, -8, 42, 0, 1, 0, 0, 32, 5, -60, -30},
        {1, 34, 0, -8, 42, 0, 2, 0, 0, 32, 6, -60, -30},
        {1, 34, 0, -8, 42, 0, 2, 0, 0, 32, 7, -60, -30},
        {1, 34, 0, -8, 42, 0, 0, 0, 0, 32, 8, -60, -30},
        {1, 34, 0, -8, 42, 0, 0, 0, 0, 32, 9, -60, -30},
        {1, 34, 0, -8, 42, 0, 2, 0, 0, 32, 9, -60, -30},
        {1, 34, 0, -8, 42, 0, 2, 0, 0, 32, 9, -60, -30},
        {1, 34, 0, -8, 42, 0, 1, 0, 0, 32, 10, -60, -30},
        {1, 34, 0, -8, 42, 0, 2, 0, 0, 32, 11, -60, -30}
    };
    /**
     * Played in state 7: 5 rows at 2 ticks make a 10-tick action.
     */
    private final short[][] jumpFrames = {
        {1, 34, 0, -8, 42, 0, 0, 0, 0, 33, 0, 175, -20},
        {1, 34, 0, -3, 42, 0, 2, 5, 0, 33, 1, 175, -20},
        {1, 34, 0, 2, 42, 0, 1, 10, 0, 33, 2, 175, -20},
        {1, 34, 0, 2, 42, 0, 2, 10, 0, 33, 3, 175, -20},
        {1, 34, 0, -3, 42, 0, 0, 5, 0, 33, 4, 175, -20}
    };
    /**
     * Played in state 8. This table and the two that follow each have 7 rows at 3 ticks per frame,
     * so each state lasts 21 ticks.
     */
    private final short[][] guardFrames = {
        {1, 34, 0, -8, 42, 0, 0, 0, 0, 36, 0, 205, 0},
        {1, 34, 0, -8, 42, 0, 0, 0, 0, 36, 1, 205, 0},
        {1, 34, 0, -8, 42, 0, 2, 0, 0, 36, 2, 205, 0},
        {1, 34, 0, -8, 42, 0, 2, 0, 0, 36, 3, 205, 0},
        {1, 34, 0, -8, 42, 0, 1, 0, 0, 36, 4, 205, 0},
        {1, 34, 0, -8, 42, 0, 1, 0, 0, 36, 5, 205, 0},
        {1, 34, 0, -8, 42, 0, 2, 0, 0, 36, 6, 205, 0}
    };
    private final short[][] dodgeFrames = {
        {1, 34, 0, -8, 42, 0, 0, 0, 0, 37, 0, 205, 0},
        {1, 34, 0, -8, 42, 0, 0, 0, 0, 37, 1, 205, 0},
        {1, 34, 0, -8, 42, 0, 2, 0, 0, 37, 2, 205, 0},
        {1, 34, 0, -8, 42, 0, 2, 0, 0, 37, 3, 205, 0},
        {1, 34, 0, -8, 42, 0, 1, 0, 0, 37, 4, 205, 0},
        {1, 34, 0, -8, 42, 0, 1, 0, 0, 37, 5, 205, 0},
        {1, 34, 0, -8, 42, 0, 2, 0, 0, 37, 6, 205, 0}
    };
    private final short[][] rollFrames = {
        {1, 34, 0, -8, 42, 0, 0, 0, 0, 38, 0, 205, 0},
        {1, 34, 0, -8, 42, 0, 0, 0, 0, 38, 1, 205, 0},
        {1, 34, 0, -8, 42, 0, 2, 0, 0, 38, 2, 205, 0},
        {1, 34, 0, -8, 42, 0, 2, 0, 0, 38, 3, 205, 0},
        {1, 34, 0, -8, 42, 0, 1, 0, 0, 38, 4, 205, 0},
        {1, 34, 0, -8, 42, 0, 1, 0, 0, 38, 5, 205, 0},
        {1, 34, 0, -8, 42, 0, 2, 0, 0, 38, 6, 205, 0}
    };
    /**
     * Played in state 11, which code 35 starts: 12 rows at 2 ticks each.
     */
    private final short[][] crouchFrames = {
        {1, 34, 0, -8, 42, 0, 0, 0, 0},
        {1, 34, 0, -8, 42, 0, 0, 0, 0},
        {1, 34, 0, -8, 42, 0, 2, 0, 0},
        {1, 34, 0, -8, 42, 0, 2, 0, 0},
        {1, 34, 0, -8, 42, 0, 1, 0, 0},
        {1, 34, 0, -8, 42, 0, 1, 0, 0},
        {1, 34, 0, -8, 42, 0, 2, 0, 0},
        {1, 34, 0, -8, 42, 0, 2, 0, 0},
        {1, 34, 0, -8, 42, 0, 1, 0, 0},
        {1, 34, 0, -8, 42, 0, 1, 0, 0},
        {1, 34, 0, -8, 42, 0, 2, 0, 0},
        {1, 34, 0, -8, 42, 0, 2, 0, 0}
    };
    /**
     * The index is actionState, so this order decides which table each state plays.
     * updateFrameData leaves frameData null for any state outside 0 to 11.
     */
    private final short[][][] frameTables = {
        stanceFrames, slashFrames, castFrames, hurtFrames,
        deathFrames, walkFrames, runFrames, jumpFrames,
        guardFrames, dodgeFrames, rollFrames, crouchFrames
    };
    /**
     * Only states 1, 2 and 3 measure the gap to the other role. With a flag of 1, both
     * updateFrameData and draw subtract the matching threshold from that gap.
     */
    private static final short[] rangeCheckFlags = new short[]{0, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Subtracted from the gap in states 1 to 3. For example, a gap of 200 in state 3 leaves 20,
     * which is then compared with half of mainSprite's width.
     */
    private static short[] rangeThresholds = new short[]{0, 90, 90, 180, 0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * Sprites must be loaded before width and offsetY are read from sprites[0]. roleId
     * is set first because loadSprites builds the special skill image name from it.
     */
    public LightBladeRole(boolean flipped) {
        mirrored = flipped;
        posX = GameConfig.roleBaseX;
        // Unlike the constructor, handleInput later sets posY to the fixed value 94.
        posY = GameConfig.roleBaseY - 50;
        actionState = 0;
        actionTimer = 0;
        // Starting the state clock at the current tick makes the first frame advance in update
        // come frameTicks ticks later, which is 5 ticks for state 0.
        actionStartTick = frameTick;
        lastActionTick = 0;
        roleId = 0;

        loadSprites(flipped);
        width = sprites[0].getWidth();
        offsetY = sprites[0].getHeight();

        registerRole(this);
        // Fills frameData and effectWidth for state 0, so draw has a table to paint even before
        // the first update.
        updateFrameData();
        System.gc();
    }

    /**
     * Fills the 40-slot sprites array at the indices that the frame tables and draw refer to. Some
     * sprites are built with !mirrored so they face away from the body. mainSprite is the lead-in
     * effect, effectSprite the special skill image chosen by roleId, and shadowSprite the speech
     * bubble that draw paints.
     */
    private void loadSprites(boolean mirrored) {
        sprites = new Sprite[40];

        sprites[30] = new Sprite(Screen.loadImage("huaqingyang/huaqingyang--lose"), 1, null, false, mirrored);
        sprites[31] = new Sprite(Screen.loadImage("huaqingyang/effectdefense"), 12, null, false, mirrored);
        sprites[32] = new Sprite(Screen.loadImage("huaqingyang/effectcounter"), 12, null, false, mirrored);
        sprites[33] = new Sprite(Screen.loadImage("huaqingyang/slash"), 5, null, false, !mirrored);
        sprites[34] = new Sprite(Screen.loadImage("huaqingyang/shadowsmall"), 1, null, false, mirrored);
        sprites[35] = new Sprite(Screen.loadImage("huaqingyang/effectrage"), 4, null, false, !mirrored);
        sprites[36] = new Sprite(Screen.loadImage("huaqingyang/effect_life_up"), 7, null, false, !mirrored);
        sprites[37] = new Sprite(Screen.loadImage("huaqingyang/effect_energy_up"), 7, null, false, !mirrored);
        sprites[38] = new Sprite(Screen.loadImage("huaqingyang/effect_rage_up"), 7, null, false, !mirrored);

        sprites[0] = new Sprite(Screen.loadImage("huaqingyang/huaqingyang--stand"), 3, null, false, mirrored);

        // Fills slots 1 to 10 from numbered images; for example, i = 3 builds a name ending in
        // sword3.
        for (int i = 1; i <= 10; i++) {
            sprites[i] = new Sprite(Screen.loadImage(new StringBuffer("huaqingyang/huaqingyang--sword").append(i).toString()), 1, null, false, mirrored);
        }

        sprites[11] = new Sprite(Screen.loadImage("lanleier/effect2"), 1, null, false, !mirrored);
        sprites[13] = new Sprite(Screen.loadImage("lanleier/effect4"), 1, null, false, !mirrored);
        sprites[15] = new Sprite(Screen.loadImage("lanleier/effect5"), 1, null, false, mirrored);
        sprites[16] = new Sprite(Screen.loadImage("lanleier/effect6"), 1, null, false, mirrored);
        sprites[17] = new Sprite(Screen.loadImage("huaqingyang/huaqingyang--effect7"), 1, null, false, mirrored);
        sprites[18] = new Sprite(Screen.loadImage("lanleier/effect8"), 1, null, false, mirrored);
        sprites[19] = new Sprite(Screen.loadImage("lanleier/effect9"), 1, null, false, mirrored);
        sprites[22] = new Sprite(Screen.loadImage("huaqingyang/huaqingyang--effect12"), 1, null, false, mirrored);
        sprites[23] = new Sprite(Screen.loadImage("lanleier/effect13"), 1, null, false, mirrored);
        sprites[24] = new Sprite(Screen.loadImage("lanleier/effect3"), 1, null, false, mirrored);
        sprites[25] = new Sprite(Screen.loadImage("lanleier/effect15"), 1, null, false, mirrored);
        sprites[26] = new Sprite(Screen.loadImage("lanleier/effect16"), 1, null, false, mirrored);
        sprites[27] = new Sprite(Screen.loadImage("huaqingyang/huaqingyang--attack1"), 2, null, false, mirrored);
        sprites[28] = new Sprite(Screen.loadImage("huaqingyang/huaqingyang--attack2"), 2, null, false, mirrored);
        sprites[29] = new Sprite(Screen.loadImage("huaqingyang/huaqingyang--attack3"), 2, null, false, mirrored);

        mainSprite = new Sprite(Screen.loadImage("baiyou/baiyou--effect01"), 4, null, false, !mirrored);
        effectSprite = new Sprite(Screen.loadImage(new StringBuffer("specialskill/specialskill").append(roleId).toString()), 1, null, false, false);
        // sharedSprite is static, so only the first role that loads creates it and every later
        // role reuses the same instance.
        if (BattleRole.sharedSprite == null) {
            BattleRole.sharedSprite = new Sprite(Screen.loadImage("arrow_choose"), 5, null, false, false);
        }
        shadowSprite = new Sprite(Screen.loadImage("dlg_right"), 1, null, false, mirrored);
    }

    /**
     * Reports whether a non-idle state is running. Because update loops state 4 without end, state
     * 4 counts as acting only up to 50 ticks after lastActionTick: if entered at tick 100, it
     * reads false from tick 151 on. State 0 and negative states read false.
     */
    public boolean isActing() {
        if (actionState == 4
                && frameTick - lastActionTick > 50) {
            return false;
        } else if (actionState > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Rebuilds frameData and effectWidth from the current state on every call. effectWidth is
     * reset before the optional +2, so repeated calls never stack the extra frames.
     */
    private void updateFrameData() {
        // When isNotDisabled returns false, frameData and effectWidth keep their previous values.
        if (!isNotDisabled()) {
            return;
        }

        frameData = null;

        // A state with no table leaves frameData null and effectWidth 0, and draw then paints
        // nothing.
        if (actionState >= 0 && actionState < frameTables.length) {
            frameData = frameTables[actionState];
        }

        effectWidth = 0;
        if (frameData != null) {
            effectWidth = frameData.length;
        }

        if (rangeCheckFlags[actionState] == 1) { // check range
            int dist = 0; // the horizontal dist between two roles
            // The gap is between the right edges of the selected-slot and current-slot roles. If
            // either slot is unset or holds no role, half the screen width is used instead.
            if (BattleRole.getSelectedSlot() >= 0 && BattleRole.getCurrentSlot() >= 0
                    && BattleRole.getRole(BattleRole.getSelectedSlot()) != null && BattleRole.getRole(BattleRole.getCurrentSlot()) != null) {
                dist = Math.abs(BattleRole.getRole(BattleRole.getSelectedSlot()).getRightEdge() - BattleRole.getRole(BattleRole.getCurrentSlot()).getRightEdge());
            } else {
                dist = Math.abs(Screen.screenWidth / 2);
            }

            dist -= rangeThresholds[actionState];
            // Example: a gap of 150 in state 1 leaves 60 after the threshold. With a 60-pixel
            // mainSprite, 60 > 30, so state 1's 14 rows become 16 frames.
            if (dist > mainSprite.getWidth() / 2) {
                effectWidth += 2;
                return;
            }
        }
    }

    /**
     * Starts a state only while the role is idle (state 0). The mapping is -5 to 2, -4 to 6, -3 to
     * 5, 35 to 11, 42 to 7, 49 to 1, 51 to 3, 54 to 9, 55 to 4, 56 to 10 and 57 to 8. Codes not
     * listed, and codes that arrive during another state, change nothing.
     */
    protected void applyQueuedAction() {
        switch (nextAction) {
            case -5:
                if (actionState == 0) {
                    startAction(2);
                }
                break;

            case -4:
                if (actionState == 0) {
                    startAction(6);
                }
                break;

            case -3:
                if (actionState == 0) {
                    startAction(5);
                }
                break;

            case 35:
                if (actionState == 0) {
                    startAction(11);
                }
                break;

            case 42:
                if (actionState == 0) {
                    startAction(7);
                }
                break;

            case 49:
                if (actionState == 0) {
                    startAction(1);
                }
                break;

            case 51:
                if (actionState == 0) {
                    startAction(3);
                }
                break;

            case 54:
                if (actionState == 0) {
                    startAction(9);
                }
                break;

            case 55:
                if (actionState == 0) {
                    startAction(4);
                    // Records when state 4 began, so that isActing can close its 50-tick window.
                    lastActionTick = frameTick;
                    SoundManager.init();
                }
                break;

            case 56:
                if (actionState == 0) {
                    startAction(10);
                }
                break;

            case 57:
                if (actionState == 0) {
                    startAction(8);
                }
                break;
        }
        // The code is cleared in every case, so a code that could not start its state is dropped
        // rather than retried on the next tick.
        nextAction = 0;
    }

    /**
     * frameTick belongs to this role, so each update call advances only its own counter.
     */
    public void update() {
        frameTick++;
        applyQueuedAction();
        // Called here so effectWidth matches a state that applyQueuedAction may have just set,
        // before the frame is advanced.
        updateFrameData();

        // The default of 1 keeps the modulo below valid for states without a case, such as -1.
        int frameTicks = 1; // ticks per animation frame
        switch (actionState) {
            case 0:
                frameTicks = 5;
                break;
            case 1:
                frameTicks = 2;
                // effectWidth - frameData.length is 0 or 2. Subtracting it keeps the sound on
                // the same table frame whether or not the lead-in frames were added.
                if ((actionTimer - (effectWidth - frameData.length)) == 5) {
                    SoundManager.playAttack(roleId);
                }
                break;
            case 2:
                frameTicks = 3;
                if ((actionTimer - (effectWidth - frameData.length)) == 5) {
                    SoundManager.playAttackX(roleId);
                }
                break;
            case 3:
                frameTicks = 3;
                // With the lead-in, table row 3 is actionTimer 5; without it, the sound plays at
                // actionTimer 3.
                if ((actionTimer - (effectWidth - frameData.length)) == 3) {
                    SoundManager.playRage(roleId);
                }
                break;
            case 4:
                frameTicks = 5;
                break;
            case 5:
                frameTicks = 2;
                break;
            case 6:
                frameTicks = 2;
                break;
            case 7:
                frameTicks = 2;
                break;
            case 8:
                frameTicks = 3;
                break;
            case 9:
                frameTicks = 3;
                break;
            case 10:
                frameTicks = 3;
                break;
            case 11:
                frameTicks = 2;
                break;
        }

        // Advances one frame every frameTicks ticks, counted from actionStartTick. For example,
        // state 1 begun at tick 10 advances at ticks 12, 14 and so on, whatever the absolute tick
        // is.
        if (((frameTick - actionStartTick) % frameTicks) == 0) {
            actionTimer++; // advance frame
            switch (actionState) {
                case -1: // loop animation
                    if (actionTimer >= effectWidth) {
                        actionTimer = 0;
                    }
                    break;
                case 4: // loop animation
                    if (actionTimer >= effectWidth) {
                        actionTimer = 0;
                    }
                    break;
                default: // return to idle at end
                    // State 0 also lands here, so at the end of its 6 rows it restarts itself
                    // through startAction(0).
                    if (actionTimer >= effectWidth) {
                        startAction(0);
                    }
                    break;
            }
        }

        if (actionTimer < 0) {
            actionTimer = 0;
        }
        // Called again because startAction(0) above may have changed the state, and draw relies on
        // frameData and effectWidth matching it.
        updateFrameData();
    }

    /**
     * Paints in this order: the lead-in effect and body, the turn arrow in state 0, the speech
     * bubble, then drawEffect. initX, initY and effectPhase are working copies, so the shift and
     * the lead-in never change posX, posY or actionTimer.
     */
    public void draw(Graphics gr) {
        if (!isNotDisabled()) {
            return;
        }
        if (frameData == null) {
            return;
        }

        effectPhase = actionTimer;
        initX = posX;
        initY = posY;

        // Uses the same gap and threshold as updateFrameData, so the lead-in decision here agrees
        // with the effectWidth set there.
        int dist = 0;
        if (rangeCheckFlags[actionState] != 0) { // check range
            if (BattleRole.getSelectedSlot() >= 0 && BattleRole.getCurrentSlot() >= 0
                    && BattleRole.getRole(BattleRole.getSelectedSlot()) != null && BattleRole.getRole(BattleRole.getCurrentSlot()) != null) {
                dist = Math.abs(BattleRole.getRole(BattleRole.getSelectedSlot()).getRightEdge() - BattleRole.getRole(BattleRole.getCurrentSlot()).getRightEdge());
            } else {
                dist = Math.abs(Screen.screenWidth / 2);
            }

            dist -= rangeThresholds[actionState];
            // The shift direction depends on both mirrored and the body sprite's mirror flag. A
            // gap at or under the threshold causes no shift.
            if (dist > 0) {
                if (mirrored) {
                    if (!sprites[0].isMirrored()) {
                        initX += dist;
                    } else {
                        initX -= dist;
                    }
                } else {
                    if (sprites[0].isMirrored()) {
                        initX += dist;
                    } else {
                        initX -= dist;
                    }
                }
            }

            // This is the same test that added two frames to effectWidth in updateFrameData, so
            // the two lead-in phases drawn here exist in the timer.
            if (dist > mainSprite.getWidth() / 2) {
                if (effectPhase < 4) {
                    // Phases 0 to 3 give steps 1, 2, 3 and 3. With a gap of 120 and a 60-pixel
                    // mainSprite, (120 - 30) / 3 = 30, so the effect sits 30, 60, 90 and 90 pixels
                    // out. The < 4 guard keeps effectPhase below 4, the count mainSprite was built
                    // with.
                    int step = effectPhase + 1;
                    if (step == 4) {
                        step = 3;
                    }
                    if (mirrored) {
                        mainSprite.setOffsetX(getLeftEdge() + ((dist - mainSprite.getWidth() / 2) / 3 * step));
                        mainSprite.setOffsetY(initY + (offsetY - mainSprite.getHeight()) / 2);
                        mainSprite.paintFrame(gr, effectPhase);
                    } else {
                        // The unmirrored role measures from the screen width minus its left edge
                        // instead of from the left edge itself.
                        mainSprite.setOffsetX(Screen.screenWidth - getLeftEdge() + ((dist - mainSprite.getWidth() / 2) / 3 * step));
                        mainSprite.setOffsetY(initY + (offsetY - mainSprite.getHeight()) / 2);
                        mainSprite.paintFrame(gr, effectPhase);
                    }
                }
                // The first two phases show only the effect. From phase 2 on, the body starts
                // again at table row 0, so the two extra effectWidth frames line up with the
                // table's length.
                if (effectPhase < 2) {
                    return;
                } else {
                    effectPhase -= 2;
                }
            }
        }

        // effectPhase now runs from 0 to frameData.length - 1 whether or not the lead-in was
        // added.
        drawLinkedSprites(gr, frameData, effectPhase, sprites, initX, initY);

        switch (actionState) {
            // The turn arrow appears only for the role whose side is taking the turn. The
            // mirrored role is paired with the player's turn, the other with the opponent's.
            case 0: // highlight current role (turn arrow)
                {
                    if (BattleRole.sharedSprite != null && BattleScreen.instance != null) {
                        if ((BattleScreen.instance.isPlayerTurn() && mirrored)
                                || (!BattleScreen.instance.isPlayerTurn() && !mirrored)) {
                            if (mirrored) {
                                BattleRole.sharedSprite.setPositionX(getLeftEdge() + (width - BattleRole.sharedSprite.getWidth()) / 2 + 5);
                            } else {
                                BattleRole.sharedSprite.setPositionX(getRightEdge() + (width - BattleRole.sharedSprite.getWidth()) / 2 - 5);
                            }
                            BattleRole.sharedSprite.setPositionY(initY - BattleRole.sharedSprite.getHeight());
                            // The arrow changes frame every 5 ticks; with frameCount 5, tick 37
                            // shows frame 7 % 5 = 2.
                            BattleRole.sharedSprite.paintFrame(gr, (frameTick / 5) % BattleRole.sharedSprite.frameCount);
                        }
                    }
                }
                break;
        }

        if (BattleScreen.instance != null) {
            boolean showDialog = false;
            int timeoutState;
            // The mirrored role reads the player's timeout state, the other role the opponent's.
            // Only states 0 to 2 show the bubble, and that value indexes dialogLines, so
            // dialogLines needs at least three rows.
            switch (timeoutState = (mirrored ? BattleScreen.instance.getPlayerTimeoutState() : BattleScreen.instance.getOpponentTimeoutState())) {
                case 0:
                case 1:
                case 2:
                    showDialog = true;
                    break;
            }
            if (showDialog) {
                // The Y position is clamped so the bubble never starts above the top of the
                // screen.
                shadowSprite.setPositionY((initY - shadowSprite.getHeight()) < 0 ? 0 : (initY - shadowSprite.getHeight()));
                // Places the bubble's X at screenWidth minus its width minus 10.
                shadowSprite.setPositionX(Screen.screenWidth - shadowSprite.getWidth() - 30 + 20);
                shadowSprite.paintFrame(gr, 0);

                // A mirrored speech bubble reports its position from the other side, so its left
                // edge is recomputed from the right.
                int lineX = shadowSprite.isMirrored() ? (Screen.screenWidth - (shadowSprite.getPositionX() + shadowSprite.getWidth())) : shadowSprite.getPositionX();
                lineX += 3;
                int lineY = shadowSprite.getPositionY();
                // Leaves 3 pixels of padding on each side, matching the +3 on lineX.
                int maxWidth = shadowSprite.getWidth() - 6;
                gr.setFont(Screen.font);
                int textHeight;
                // A positive return means the text overflows, so extent swings back and forth
                // 2 pixels at a time, at most once every 125 ms. It turns around past textHeight -
                // 40 and below 0.
                if ((textHeight = Screen.drawText(gr, dialogLines[timeoutState][roleId], lineX, lineY, maxWidth, 40, 0xFFFFFF, extent)) > 0) {
                    if (active) {
                        if (System.currentTimeMillis() - timeStamp > 125L) {
                            timeStamp = System.currentTimeMillis();
                            extent += 2;
                        }
                        if (extent > (textHeight - 40)) {
                            active = false;
                        }
                    } else {
                        if (System.currentTimeMillis() - timeStamp > 125L) {
                            timeStamp = System.currentTimeMillis();
                            extent -= 2;
                        }
                        if (extent < 0) {
                            active = true;
                        }
                    }
                } else {
                    // When the text fits, extent resets to minus half of the room left in the
                    // 40-pixel box; a 16-pixel font gives -12. The next overflowing text starts
                    // scrolling from that value.
                    extent = -(40 - Screen.fontHeight) / 2;
                }
            }

            // Runs only when BattleScreen.instance exists, after the body, arrow and bubble have
            // been painted.
            drawEffect(gr);
        }
    }

    /**
     * Returns true while the table row, with the lead-in frames removed, equals a fixed value: 12
     * in state 1, 6 in state 2, 15 in state 3. actionTimer changes only every frameTicks ticks, so
     * the result stays true for that many ticks (2 in state 1). Every other state returns false.
     */
    public boolean isDone() {
        int frame = actionTimer;
        if (frameData != null) {
            // Example: in state 1 with the lead-in, an actionTimer of 14 minus 2 gives row 12.
            frame -= (effectWidth - frameData.length);
        }
        switch (actionState) {
            case 1:
                if (frame == 12) {
                    return true;
                }
                break;

            case 2:
                if (frame == 6) {
                    return true;
                }
                break;

            case 3:
                if (frame == 15) {
                    return true;
                }
                break;

            default:
                return false;
        }
        return false;
    }

    public void handleInput(int key) {
        // The key is ignored; any call only sets the vertical position to 94.
        posY = 94;
    }
}
