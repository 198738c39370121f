/*
 * Drives one battle role: it picks a table of frame rows for the current action state, advances
 * through those rows on a tick clock and paints them with a set of sprites. update() moves the
 * frame counter and returns finished actions to idle. draw() renders the current row, plus a turn
 * marker, a timeout speech bubble and the role's effects. For the state flagged in
 * needsDistanceCheck, updateFrameData() adds two lead-in steps when the gap to the target is wide
 * enough, and draw() and isDone() subtract those same two steps, so all three must apply the same
 * gap test.
 */
package com.fenrivio.game1110;

import javax.microedition.lcdui.Graphics;

public final class HeroSkillAnimation extends BattleRole {
    /**
     * Each inner array is one animation frame handed whole to drawLinkedSprites; the number of
     * rows is the number of steps the action lasts, since effectWidth starts from
     * frameData.length.
     */
    private final short[][] idleFrames;
    private final short[][] walkFrames;
    private final short[][] attackFrames;
    private final short[][] skillFrames;
    private final short[][] effectFrames;
    private final short[][] hitFrames;
    private final short[][] guardFrames;
    private final short[][] jumpFrames;
    private final short[][] dashFrames;
    private final short[][] rageFrames;
    private final short[][] burstFrames;
    private final short[][] deathFrames;
    /**
     * Index i holds the rows for actionState i, so the order in the constructor must stay in step
     * with the tick rates and sound cues in update() and the checks in isDone().
     */
    private final short[][][] frameSets;

    /**
     * One flag per action state, twelve to match frameSets; only state 1 is set, so only that
     * state gets the gap test and the two-step lead-in.
     */
    private static final short[] needsDistanceCheck;
    static {
   	  short[] flags = new short[12];
      flags[1] = 1;
      needsDistanceCheck = flags;
    };
    /**
     * Subtracted from the measured gap before it is compared; no code in this class writes to it,
     * so its twelve entries stay zero and the adjusted gap equals the raw gap.
     */
    private static short[] distanceOffsets = new short[12];

    /**
     * Builds all frame tables first, because updateFrameData() at the end reads frameSets. It then
     * loads the images, registers the role and selects the idle rows.
     */
    public HeroSkillAnimation(boolean mirrored) {
        super();
        this.idleFrames = new short[][] {
            {1, 8, 0, 5, 90, 0, 0, 0, 0}, {1, 8, 0, 5, 90, 0, 1, 0, 0}, {1, 8, 0, 5, 90, 0, 2, 0, 0}, {1, 8, 0, 5, 90, 0, 1, 0, 0}
        };
        this.walkFrames = new short[][] {
            {1, 8, 0, 5, 90, 0, 1, 0, 0}, {1, 8, 0, 5, 90, 1, 0, -35, -26}, {1, 8, 0, 5, 90, 13, 1, -51, -67},
            {1, 8, 0, 5, 90, 14, 2, -45, -63}, {1, 8, 0, 5, 90, 14, 2, -45, -63}, {1, 8, 0, 5, 90, 15, 3, -38, -58},
            {1, 8, 0, 5, 90, 0, 1, 0, 0}, {1, 8, 0, 5, 90, 0, 0, 0, 0}
        };
        this.attackFrames = new short[][] {
            {1, 8, 0, 5, 90, 0, 1, 0, 0}, {1, 8, 0, 5, 90, 1, 0, -35, -26}, {1, 8, 0, 5, 90, 13, 1, -51, -67},
            {1, 8, 0, 5, 90, 14, 2, -45, -63}, {1, 8, 0, 5, 90, 14, 2, -45, -63}, {1, 8, 0, 5, 90, 15, 3, -38, -58},
            {2, 8, 0, 5, 90, 0, 0, 0, 0, 2, 0, 28, -48}, {2, 8, 0, 5, 90, 0, 1, 0, 0, 2, 0, 70, -48},
            {2, 8, 0, 5, 90, 0, 2, 0, 0, 2, 0, 112, -48}, {2, 8, 0, 5, 90, 0, 1, 0, 0, 2, 0, 156, -48}
        };
        this.skillFrames = new short[][] {
        	{1, 8, 0, 5, 90, 0, 0, 0, 0, 9, 0, -29, -19},
            {1, 8, 0, 5, 90, 0, 1, 0, 0, 9, 1, -29, -19},
            {1, 8, 0, 5, 90, 0, 2, 0, 0, 9, 2, -29, -19},
            {1, 8, 0, 5, 90, 0, 1, 0, 0, 9, 0, -29, -19},
            {1, 8, 0, 5, 90, 0, 1, 0, 0, 9, 3, -29, -19},
            {1, 8, 0, 5, 90, 1, 0, -35, -26},
            {1, 8, 0, 5, 90, 13, 1, -51, -67},
            {1, 8, 0, 5, 90, 14, 2, -45, -63},
            {1, 8, 0, 5, 90, 14, 2, -45, -63},
            {1, 8, 0, 5, 90, 15, 3, -38, -58},
            {3, 8, 0, 5, 90, 0, 0, 0, 0, 3, 0, 38, -10, 3, 0, 78, 35},
            {4, 8, 0, 5, 90, 0, 1, 0, 0, 3, 0, 112, -10, 3, 0, 152, 35, 3, 0, 56, 25},
            {4, 8, 0, 5, 90, 0, 2, 0, 0, 3, 0, 180, -10, 3, 0, 220, 35, 3, 0, 124, 25},
            {4, 8, 0, 5, 90, 0, 1, 0, 0, 3, 0, 240, -10, 3, 0, 280, 35, 3, 0, 184, 25}
        };
        // The two one-element rows pad this sequence to six steps; once state 4 reaches them,
        // update() switches the state to -1 instead of back to idle.
        this.effectFrames = new short[][] {
            {1, 4, 0, 17, 27}, {1, 4, 1, 17, 27}, {1, 4, 2, 17, 27},
            {1, 4, 3, 17, 27}, new short[1], new short[1]
        };
        this.hitFrames = new short[][] {
            {1, 8, 0, 5, 90, 5, 0, 130, -5, 0, 0, 0, 0}, {1, 8, 0, 5, 90, 5, 1, 130, -5, 0, 0, 0, 0},
            {1, 8, 0, 5, 90, 5, 2, 130, -5, 0, 1, 0, 0}, {1, 8, 0, 5, 90, 5, 3, 130, -5, 0, 1, 0, 0},
            {1, 8, 0, 5, 90, 5, 4, 130, -5, 0, 2, 0, 0}, {1, 8, 0, 5, 90, 5, 5, 130, -5, 0, 2, 0, 0},
            {1, 8, 0, 5, 90, 0, 1, 0, 0, 5, 6, 130, -5}, {1, 8, 0, 5, 90, 0, 1, 0, 0, 5, 7, 130, -5},
            {1, 8, 0, 5, 90, 0, 0, 0, 0, 5, 8, 130, -5}, {1, 8, 0, 5, 90, 0, 0, 0, 0, 5, 9, 130, -5},
            {1, 8, 0, 5, 90, 0, 1, 0, 0, 5, 9, 130, -5}, {1, 8, 0, 5, 90, 0, 1, 0, 0, 5, 9, 130, -5},
            {1, 8, 0, 5, 90, 0, 2, 0, 0, 5, 10, 130, -5}, {1, 8, 0, 5, 90, 0, 1, 0, 0, 5, 11, 130, -5}
        };
        this.guardFrames = new short[][] {
            {1, 8, 0, 5, 90, 0, 0, 0, 0, 6, 0, 115, 15}, {1, 8, 0, 5, 90, 0, 0, 0, 0, 6, 1, 115, 15},
            {1, 8, 0, 5, 90, 0, 1, 0, 0, 6, 2, 115, 15}, {1, 8, 0, 5, 90, 0, 1, 0, 0, 6, 3, 115, 15},
            {1, 8, 0, 5, 90, 0, 2, 0, 0, 6, 4, 115, 15}, {1, 8, 0, 5, 90, 0, 2, 0, 0, 6, 5, 115, 15},
            {1, 8, 0, 5, 90, 0, 1, 0, 0, 6, 6, 115, 15}, {1, 8, 0, 5, 90, 0, 1, 0, 0, 6, 7, 115, 15},
            {1, 8, 0, 5, 90, 0, 0, 0, 0, 6, 8, 115, 15}, {1, 8, 0, 5, 90, 0, 0, 0, 0, 6, 9, 115, 15},
            {1, 8, 0, 5, 90, 0, 1, 0, 0, 6, 9, 115, 15}, {1, 8, 0, 5, 90, 0, 1, 0, 0, 6, 9, 115, 15},
            {1, 8, 0, 5, 90, 0, 2, 0, 0, 6, 10, 115, 15}, {1, 8, 0, 5, 90, 0, 1, 0, 0, 6, 11, 115, 15}
        };
        this.jumpFrames = new short[][] {
            {1, 8, 0, 5, 90, 0, 0, 0, 0, 7, 0, -10, 17}, {1, 8, 0, 0, 90, 0, 1, -5, 0, 7, 1, -10, 17},
            {1, 8, 0, -5, 90, 0, 2, -10, 0, 7, 2, -10, 17}, {1, 8, 0, -5, 90, 0, 1, -10, 0, 7, 3, -10, 17},
            {1, 8, 0, 0, 90, 0, 0, -5, 0, 7, 4, -10, 17}
        };
        this.dashFrames = new short[][] {
            {1, 8, 0, 5, 90, 0, 0, 0, 0, 10, 0, 25, 25}, {1, 8, 0, 5, 90, 0, 1, 0, 0, 10, 1, 25, 25},
            {1, 8, 0, 5, 90, 0, 1, 0, 0, 10, 2, 25, 25}, {1, 8, 0, 5, 90, 0, 2, 0, 0, 10, 3, 25, 25},
            {1, 8, 0, 5, 90, 0, 2, 0, 0, 10, 4, 25, 25}, {1, 8, 0, 5, 90, 0, 1, 0, 0, 10, 5, 25, 25},
            {1, 8, 0, 5, 90, 0, 1, 0, 0, 10, 6, 25, 25}
        };
        this.rageFrames = new short[][] {
            {1, 8, 0, 5, 90, 0, 0, 0, 0, 11, 0, 25, 25}, {1, 8, 0, 5, 90, 0, 1, 0, 0, 11, 1, 25, 25},
            {1, 8, 0, 5, 90, 0, 1, 0, 0, 11, 2, 25, 25}, {1, 8, 0, 5, 90, 0, 2, 0, 0, 11, 3, 25, 25},
            {1, 8, 0, 5, 90, 0, 2, 0, 0, 11, 4, 25, 25}, {1, 8, 0, 5, 90, 0, 1, 0, 0, 11, 5, 25, 25},
            {1, 8, 0, 5, 90, 0, 1, 0, 0, 11, 6, 25, 25}
        };
        this.burstFrames = new short[][] {
            {1, 8, 0, 5, 90, 0, 0, 0, 0, 12, 0, 25, 25}, {1, 8, 0, 5, 90, 0, 1, 0, 0, 12, 1, 25, 25},
            {1, 8, 0, 5, 90, 0, 1, 0, 0, 12, 2, 25, 25}, {1, 8, 0, 5, 90, 0, 2, 0, 0, 12, 3, 25, 25},
            {1, 8, 0, 5, 90, 0, 2, 0, 0, 12, 4, 25, 25}, {1, 8, 0, 5, 90, 0, 1, 0, 0, 12, 5, 25, 25},
            {1, 8, 0, 5, 90, 0, 1, 0, 0, 12, 6, 25, 25}
        };
        this.deathFrames = new short[][] {
            {1, 8, 0, 5, 90, 0, 0, 0, 0}, {1, 8, 0, 5, 90, 0, 1, 0, 0}, {1, 8, 0, 5, 90, 0, 1, 0, 0},
            {1, 8, 0, 5, 90, 0, 2, 0, 0}, {1, 8, 0, 5, 90, 0, 2, 0, 0}, {1, 8, 0, 5, 90, 0, 1, 0, 0},
            {1, 8, 0, 5, 90, 0, 1, 0, 0}, {1, 8, 0, 5, 90, 0, 0, 0, 0}, {1, 8, 0, 5, 90, 0, 0, 0, 0},
            {1, 8, 0, 5, 90, 0, 1, 0, 0}, {1, 8, 0, 5, 90, 0, 1, 0, 0}, {1, 8, 0, 5, 90, 0, 2, 0, 0},
            {1, 8, 0, 5, 90, 0, 2, 0, 0}, {1, 8, 0, 5, 90, 0, 1, 0, 0}, {1, 8, 0, 5, 90, 0, 1, 0, 0}
        };
        this.frameSets = new short[][][] {
            this.idleFrames, this.walkFrames, this.attackFrames, this.skillFrames, this.effectFrames,
            this.hitFrames, this.guardFrames, this.jumpFrames, this.dashFrames, this.rageFrames,
            this.burstFrames, this.deathFrames
        };

        this.mirrored = mirrored;
        posX = GameConfig.roleBaseX;
        // The role starts 100 pixels above the configured base height.
        posY = GameConfig.roleBaseY - 100;
        actionState = 0;
        actionTimer = 0;
        // Aligns the tick clock so the first frame advance of the idle state comes ticksPerFrame
        // ticks from now.
        actionStartTick = frameTick;
        // roleId selects the sound cues, the special skill image name and the row of dialogLines
        // used by this role.
        roleId = 7;

        // Sixteen slots; the numbers at the start of the four-value groups in the frame rows run
        // from 0 to 15, so keep the rows and these slots in step when adding images.
        sprites = new Sprite[16];
        sprites[4] = new Sprite(Screen.loadImage("huaqingyang/effectlose"), 4, null, false, !mirrored);
        // Slots 5 and 6 and the bubble sprite take mirrored as given, while the other sprites take
        // its inverse.
        sprites[5] = new Sprite(Screen.loadImage("huaqingyang/effectdefense"), 12, null, false, mirrored);
        sprites[6] = new Sprite(Screen.loadImage("huaqingyang/effectcounter"), 12, null, false, mirrored);
        sprites[7] = new Sprite(Screen.loadImage("huaqingyang/slash"), 5, null, false, !mirrored);
        sprites[8] = new Sprite(Screen.loadImage("huaqingyang/shadowbig"), 1, null, false, !mirrored);
        sprites[9] = new Sprite(Screen.loadImage("huaqingyang/effectrage"), 4, null, false, !mirrored);
        sprites[10] = new Sprite(Screen.loadImage("huaqingyang/effect_life_up"), 7, null, false, !mirrored);
        sprites[11] = new Sprite(Screen.loadImage("huaqingyang/effect_energy_up"), 7, null, false, !mirrored);
        sprites[12] = new Sprite(Screen.loadImage("huaqingyang/effect_rage_up"), 7, null, false, !mirrored);
        sprites[13] = new Sprite(Screen.loadImage("mozhongzongzhu/mozhongzongzhu--attack01-02"), 1, null, false, !mirrored);
        sprites[14] = new Sprite(Screen.loadImage("mozhongzongzhu/mozhongzongzhu--attack01-03"), 1, null, false, !mirrored);
        sprites[15] = new Sprite(Screen.loadImage("mozhongzongzhu/mozhongzongzhu--attack01-04"), 1, null, false, !mirrored);
        sprites[0] = new Sprite(Screen.loadImage("mozhongzongzhu/mozhongzongzhu--stand1232"), 3, null, false, !mirrored);
        sprites[1] = new Sprite(Screen.loadImage("mozhongzongzhu/mozhongzongzhu--attack01-01"), 1, null, false, !mirrored);
        sprites[2] = new Sprite(Screen.loadImage("mozhongzongzhu/mozhongzongzhu--effect01"), 1, null, false, !mirrored);
        sprites[3] = new Sprite(Screen.loadImage("mozhongzongzhu/mozhongzongzhu--effect02"), 1, null, false, !mirrored);
        mainSprite = new Sprite(Screen.loadImage("baiyou/baiyou--effect01"), 4, null, false, !mirrored);
        effectSprite = new Sprite(Screen.loadImage("specialskill/specialskill" + roleId), 1, null, false, false);
        // The marker image is loaded only while the field is still null, so an image already
        // loaded is reused.
        if (sharedSprite == null) sharedSprite = new Sprite(Screen.loadImage("arrow_choose"), 5, null, false, false);
        shadowSprite = new Sprite(Screen.loadImage("dlg_right"), 1, null, false, mirrored);

        // The stand sprite's size defines the role's width and height; draw() uses offsetY to
        // centre the travelling effect vertically on the body.
        width = sprites[0].getWidth();
        offsetY = sprites[0].getHeight();
        BattleRole.registerRole(this);
        // Must follow the frameSets assignment, because it indexes that array.
        updateFrameData();
        System.gc();
    }

    /**
     * Recomputes frameData and effectWidth for the current state and does nothing while the role
     * is disabled. For a flagged state it adds two lead-in steps when the gap, measured between
     * the right edges of the selected and current roles, exceeds half the travelling sprite's
     * width.
     */
    private void updateFrameData() {
        if (!isNotDisabled()) return;
        frameData = null;
        // A state outside 0 to 11 leaves frameData null and effectWidth zero.
        if (actionState >= 0 && actionState < frameSets.length) frameData = frameSets[actionState];
        effectWidth = 0;
        if (frameData != null) effectWidth += frameData.length;
        // Example: with no valid slots on a 240-pixel screen, the gap is 120; with a 40-pixel
        // travelling sprite, half the width is 20, so the eight walking rows become ten steps.
        if (needsDistanceCheck[actionState] == 1) {
            int distance;
            int overflow;
            if (getSelectedSlot() >= 0 && getCurrentSlot() >= 0) {
                BattleRole selected = getRole(getSelectedSlot());
                BattleRole current = getRole(getCurrentSlot());
                if (selected != null && current != null) {
                    distance = Math.abs(selected.getRightEdge() - current.getRightEdge());
                    overflow = distance - distanceOffsets[actionState];
                    if (overflow > mainSprite.getWidth() / 2) effectWidth += 2;
                    // Returning here keeps the half-screen fallback below from running when both
                    // roles were found.
                    return;
                }
            }
            // Falls back to half the screen width when either slot is negative or either role
            // lookup returns null.
            distance = Math.abs(Screen.screenWidth / 2);
            overflow = distance - distanceOffsets[actionState];
            if (overflow > mainSprite.getWidth() / 2) effectWidth += 2;
        }
    }

    /**
     * Runs once per tick: it applies any queued action, sets the tick rate and sound cue for the
     * state, advances the frame counter on rate boundaries and ends or loops the action.
     */
    public final void update() {
        frameTick++;
        // frameData is refreshed right after the queued action is applied, so the sound checks
        // below measure against the new state's rows.
        applyQueuedAction();
        updateFrameData();
        int ticksPerFrame = 1;
        switch (actionState) {
            case 0:
                ticksPerFrame = 5;
                break;
            case 1:
                ticksPerFrame = 3;
                // Subtracting the lead-in makes the cue fall on row 3 of the rows themselves,
                // whether or not the two extra gap steps were added.
                if (actionTimer - (effectWidth - frameData.length) == 3) SoundManager.playAttack(roleId);
                break;
            case 2:
                ticksPerFrame = 3;
                if (actionTimer - (effectWidth - frameData.length) == 3) SoundManager.playAttackX(roleId);
                break;
            case 3:
                ticksPerFrame = 3;
                if (actionTimer - (effectWidth - frameData.length) == 6) SoundManager.playRage(roleId);
                break;
            case 4:
                ticksPerFrame = 5;
                // This call is made while the counter is still zero, before the first row of state
                // 4 advances.
                if (actionTimer == 0) SoundManager.init();
                break;
            case 5:
                ticksPerFrame = 2;
                break;
            case 6:
                ticksPerFrame = 2;
                break;
            case 7:
                ticksPerFrame = 2;
                break;
            case 8:
                ticksPerFrame = 3;
                break;
            case 9:
                ticksPerFrame = 3;
                break;
            case 10:
                ticksPerFrame = 3;
                break;
            case 11:
                ticksPerFrame = 2;
                break;
            default:
                break;
        }

        // The counter moves only on multiples of ticksPerFrame counted from actionStartTick; with
        // a start tick of 10 and a rate of 3, it advances on ticks 13, 16 and 19.
        if ((frameTick - actionStartTick) % ticksPerFrame == 0) {
            actionTimer++;
            switch (actionState) {
                case -1:
                    if (actionTimer >= effectWidth) actionTimer = 0;
                    break;
                case 4:
                    // State 4 does not return to idle; it passes to -1, which then loops its own
                    // counter.
                    if (actionTimer >= effectWidth) actionState = -1;
                    break;
                default:
                    // Every other state, idle included, resets to state 0 at step zero and
                    // restarts the tick clock, so idle simply loops its four rows.
                    if (actionTimer >= effectWidth) {
                        actionState = 0;
                        actionTimer = 0;
                        actionStartTick = frameTick;
                    }
                    break;
            }
        }
        if (actionTimer < 0) actionTimer = 0;
        // Refreshed again so that draw() sees the rows of any state chosen by the switch above.
        updateFrameData();
    }

    /**
     * Paints the current frame row, then the idle turn marker, then the timeout bubble and the
     * effects. During the first two steps of a lead-in it paints only the travelling effect and
     * returns early.
     */
    public final void draw(Graphics g) {
        if (!isNotDisabled()) return;
        if (frameData == null) return;
        // effectPhase starts as the raw counter and is reduced by the lead-in below before it is
        // used to pick a row.
        effectPhase = actionTimer;
        initX = posX;
        initY = posY;
        // Mirrors updateFrameData's gap calculation, so the lead-in decision here matches the
        // effectWidth computed there.
        if (needsDistanceCheck[actionState] != 0) {
            int distance;
            int adjustedDistance;
            if (getSelectedSlot() >= 0 && getCurrentSlot() >= 0) {
                BattleRole selected = getRole(getSelectedSlot());
                BattleRole current = getRole(getCurrentSlot());
                if (selected != null && current != null) {
                    distance = Math.abs(selected.getRightEdge() - current.getRightEdge());
                    adjustedDistance = distance - distanceOffsets[actionState];
                } else {
                    distance = Math.abs(Screen.screenWidth / 2);
                    adjustedDistance = distance - distanceOffsets[actionState];
                }
            } else {
                distance = Math.abs(Screen.screenWidth / 2);
                adjustedDistance = distance - distanceOffsets[actionState];
            }

            // The body is shifted by the full adjusted gap: added when this role's mirrored flag
            // differs from the stand sprite's, and subtracted when they match.
            if (adjustedDistance > 0) {
                if (mirrored) {
                    if (!sprites[0].isMirrored()) initX += adjustedDistance;
                    else initX -= adjustedDistance;
                } else {
                    if (sprites[0].isMirrored()) initX += adjustedDistance;
                    else initX -= adjustedDistance;
                }
            }

            // The travel offset is (adjustedDistance - halfWidth) / 3 * step, with integer division
            // before the multiply. For example, with a distance of 100 and a width of 40, the step
            // is 80 / 3 = 26, so the offsets are 26, 52, 78 and 78.
            if (adjustedDistance > mainSprite.getWidth() / 2) {
                // The travelling sprite shows on phases 0 to 3, with steps 1, 2, 3 and 3, so it
                // stops at three thirds of the distance.
                if (effectPhase < 4) {
                    int step = effectPhase + 1;
                    if (step == 4) step = 3;
                    if (mirrored) {
                        mainSprite.setOffsetX(getLeftEdge() + (adjustedDistance - mainSprite.getWidth() / 2) / 3 * step);
                        mainSprite.setOffsetY(initY + (offsetY - mainSprite.getHeight()) / 2);
                        mainSprite.paintFrame(g, effectPhase);
                    } else {
                        mainSprite.setOffsetX(Screen.screenWidth - getLeftEdge() + (adjustedDistance - mainSprite.getWidth() / 2) / 3 * step);
                        mainSprite.setOffsetY(initY + (offsetY - mainSprite.getHeight()) / 2);
                        mainSprite.paintFrame(g, effectPhase);
                    }
                }
                // Phases 0 and 1 are the two lead-in steps added in updateFrameData(), so the body
                // is skipped there; phase 2 then maps to row 0.
                if (effectPhase < 2) return;
                effectPhase -= 2;
            }
        }

        // Draws the row selected by effectPhase, with every sprite offset from the possibly
        // shifted initX and initY.
        drawLinkedSprites(g, frameData, effectPhase, sprites, initX, initY);

        switch (actionState) {
            case 0:
                // The marker shows only in idle, and only for the side whose turn it is: the
                // mirrored role on the player's turn and the other role on the opponent's turn.
                if (sharedSprite != null && BattleScreen.instance != null && (BattleScreen.instance.isPlayerTurn() && mirrored || !BattleScreen.instance.isPlayerTurn() && !mirrored)) {
                    if (mirrored) sharedSprite.setPositionX(getLeftEdge() + (width - sharedSprite.getWidth()) / 2);
                    else sharedSprite.setPositionX(getRightEdge() + (width - sharedSprite.getWidth()) / 2);
                    sharedSprite.setPositionY(initY - sharedSprite.getHeight() + 20);
                    // The marker changes frame every five ticks; with five frames, tick 23 shows
                    // frame 23 / 5 % 5 = 4.
                    sharedSprite.paintFrame(g, frameTick / 5 % sharedSprite.frameCount);
                }
                break;
            default:
                break;
        }

        if (BattleScreen.instance != null) {
            boolean showDialog = false;
            int timeoutIndex = 0;
            // The mirrored role reads the player's timeout state and the other role reads the
            // opponent's; values 0 to 2 show the bubble and also index dialogLines.
            if (mirrored) timeoutIndex = BattleScreen.instance.getPlayerTimeoutState();
            else timeoutIndex = BattleScreen.instance.getOpponentTimeoutState();

            switch (timeoutIndex) {
                case 0:
                case 1:
                case 2:
                    showDialog = true;
                    break;
                default:
                    showDialog = false;
                    break;
            }

            if (showDialog) {
                int clipY = initY - shadowSprite.getHeight();
                // Places the bubble just above the role, but never above the top of the screen.
                if (clipY < 0) clipY = 0;
                shadowSprite.setPositionY(clipY);
                shadowSprite.setPositionX(Screen.screenWidth - shadowSprite.getWidth() - 30);
                shadowSprite.paintFrame(g, 0);
                int x = shadowSprite.getPositionX();
                // For a flipped bubble, the text box is measured from the mirrored left edge, so
                // the text lines up with the painted image; the 3-pixel inset on each side
                // accounts for the width minus 6.
                if (shadowSprite.isMirrored()) x = Screen.screenWidth - (x + shadowSprite.getWidth());
                x += 3;
                int y = shadowSprite.getPositionY();
                int w = shadowSprite.getWidth() - 6;
                g.setFont(Screen.font);
                // The text is white, clipped to a 40-pixel-high box and offset by extent, the
                // scroll position kept between frames.
                int h = Screen.drawText(g, dialogLines[timeoutIndex][roleId], x, y, w, 40, 16777215, extent);
                // For a positive result, extent moves 2 pixels at most every 125 ms, growing until
                // it passes h minus 40 and then shrinking until it drops below zero, so the text
                // scrolls back and forth.
                if (h > 0) {
                    if (active) {
                        if (System.currentTimeMillis() - timeStamp > 125L) {
                            timeStamp = System.currentTimeMillis();
                            extent += 2;
                        }
                        if (extent > h - 40) active = false;
                    } else {
                        if (System.currentTimeMillis() - timeStamp > 125L) {
                            timeStamp = System.currentTimeMillis();
                            extent -= 2;
                        }
                        if (extent < 0) active = true;
                    }
                } else {
                    // Otherwise extent is reset to half of the space left in the box, negated; a
                    // 16-pixel font gives -12.
                    extent = -(40 - Screen.fontHeight) / 2;
                }
            }
            // Effects are drawn after the bubble whenever a battle screen exists, whether or not
            // the bubble is shown.
            drawEffect(g);
        }
    }

    /**
     * Reports the cue row of the three attack-like states, with the lead-in removed: row 5 for
     * state 1, row 8 for state 2 and row 13, the last row, for state 3. It stays true for every
     * tick the counter rests on that row.
     */
    public final boolean isDone() {
        int timer = actionTimer;
        // Same correction as in update(), so a walking action with the two gap steps reports at
        // raw step 7 rather than 5.
        if (frameData != null) timer -= effectWidth - frameData.length;
        switch (actionState) {
            case 1:
                if (timer == 5) return true;
                break;
            case 2:
                if (timer == 8) return true;
                break;
            case 3:
                if (timer == 13) return true;
                break;
            default:
        }
        return false;
    }

    /**
     * The action code is ignored; every call only moves the role to vertical position 44.
     */
    public final void handleInput(int action) {
        posY = 44;
    }
}
