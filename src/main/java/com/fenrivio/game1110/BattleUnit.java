/*
 * Builds and runs one battle combatant. The constructor fills twelve frame tables, one for each
 * action state, loads the unit's images into sprite slots, registers the unit and derives its
 * first frame data. Each update advances a tick counter, applies any queued action and steps
 * actionTimer at a rate set by the state. When the timer reaches the table's row count, the unit
 * returns to state 0, except that state 4 moves to -1 and -1 loops. updateFrameData and draw use
 * the same distance test, so states 1 to 3 gain two lead-in steps when the target is far, and
 * isDone subtracts those steps again. draw paints the lead-in effect, the body rows, a turn arrow
 * and a scrolling speech bubble.
 */
package com.fenrivio.game1110;

import javax.microedition.lcdui.Graphics;

/**
 * Frame tables are built per instance in the constructor. The two static tables below are shared
 * and indexed by actionState, in the same order as allFrames.
 */
public final class BattleUnit extends BattleRole {
    /**
     * Holds 1 only for states 1, 2 and 3. Those states move the drawing toward the target and can
     * gain the two-step lead-in. A 0 skips that code in both updateFrameData and draw.
     */
    private static final short[] trackingMode;
    /**
     * Distance subtracted from the gap between the two roles before the approach test. It is 80
     * for states 1 and 3 and 70 for state 2. The zero entries are never read, because the tracking
     * code only runs where trackingMode is 1.
     */
    private static short[] triggerDistances;

    /**
     * Each table below is an array of rows, and the row count is the action's length in timer
     * steps (effectWidth). Each row is handed unchanged to drawLinkedSprites in draw. The rows are
     * 1, 5, 9, 13 or 17 shorts long, and positions 1 to 4 are almost always 10, 0, -12, 40.
     */
    private final short[][] idleFrames;
    private final short[][] moveFrames;
    private final short[][] skillFrames;
    private final short[][] dashFrames;
    private final short[][] deathFrames;
    private final short[][] guardFrames;
    private final short[][] effectFrames;
    private final short[][] jumpFrames;
    private final short[][] castFrames;
    private final short[][] chargeFrames;
    private final short[][] hurtFrames;
    private final short[][] victoryFrames;
    /**
     * Indexed directly by actionState. Its order must stay in step with trackingMode,
     * triggerDistances and the case numbers in update, draw and isDone.
     */
    private final short[][][] allFrames;

    static {
        // Both tables have 12 entries, one per allFrames entry. updateFrameData and draw read them
        // with actionState as the index.
        trackingMode = new short[]{0, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0};
        triggerDistances = new short[]{0, 80, 70, 80, 0, 0, 0, 0, 0, 0, 0, 0};
    }

    /**
     * Every table is assigned before registerRole and updateFrameData run, because updateFrameData
     * indexes allFrames at once. The mirrored flag picks which side the unit is on, and it is
     * passed as !mirrored to most sprites and as-is to the others.
     */
    public BattleUnit(boolean mirrored) {
        // Four rows of length 9 that differ only at index 6, which alternates 0, 1, 0, 1. Because
        // state 0 advances every 5 ticks, each value is shown for 5 ticks.
        short[][] idle = new short[4][];
        short[] idleF0 = new short[9];
        idleF0[0] = 1;
        idleF0[1] = 10;
        idleF0[3] = -12;
        idleF0[4] = 40;
        idle[0] = idleF0;
        short[] idleF1 = new short[9];
        idleF1[0] = 1;
        idleF1[1] = 10;
        idleF1[3] = -12;
        idleF1[4] = 40;
        idleF1[6] = 1;
        idle[1] = idleF1;
        short[] idleF2 = new short[9];
        idleF2[0] = 1;
        idleF2[1] = 10;
        idleF2[3] = -12;
        idleF2[4] = 40;
        idle[2] = idleF2;
        short[] idleF3 = new short[9];
        idleF3[0] = 1;
        idleF3[1] = 10;
        idleF3[3] = -12;
        idleF3[4] = 40;
        idleF3[6] = 1;
        idle[3] = idleF3;
        this.idleFrames = idle;

        // Six rows. Rows 1 to 3 are 13 long and add a third group at indices 9 to 12, where index
        // 10 counts 0 to 2 and index 11 moves -5, 5, 30. The first and last rows are plain 9-long
        // rows.
        short[][] move = new short[6][];
        short[] moveF0 = new short[9];
        moveF0[0] = 1;
        moveF0[1] = 10;
        moveF0[3] = -12;
        moveF0[4] = 40;
        moveF0[5] = 1;
        move[0] = moveF0;
        short[] moveF1 = new short[13];
        moveF1[0] = 2;
        moveF1[1] = 10;
        moveF1[3] = -12;
        moveF1[4] = 40;
        moveF1[5] = 1;
        moveF1[6] = 1;
        moveF1[9] = 4;
        moveF1[11] = -5;
        moveF1[12] = -30;
        move[1] = moveF1;
        short[] moveF2 = new short[13];
        moveF2[0] = 2;
        moveF2[1] = 10;
        moveF2[3] = -12;
        moveF2[4] = 40;
        moveF2[5] = 1;
        moveF2[6] = 1;
        moveF2[9] = 4;
        moveF2[10] = 1;
        moveF2[11] = 5;
        moveF2[12] = -30;
        move[2] = moveF2;
        short[] moveF3 = new short[13];
        moveF3[0] = 2;
        moveF3[1] = 10;
        moveF3[3] = -12;
        moveF3[4] = 40;
        moveF3[5] = 1;
        moveF3[6] = 1;
        moveF3[9] = 4;
        moveF3[10] = 2;
        moveF3[11] = 30;
        moveF3[12] = -30;
        move[3] = moveF3;
        short[] moveF4 = new short[9];
        moveF4[0] = 1;
        moveF4[1] = 10;
        moveF4[3] = -12;
        moveF4[4] = 40;
        moveF4[5] = 1;
        moveF4[6] = 1;
        move[4] = moveF4;
        short[] moveF5 = new short[9];
        moveF5[0] = 1;
        moveF5[1] = 10;
        moveF5[3] = -12;
        moveF5[4] = 40;
        moveF5[5] = 1;
        move[5] = moveF5;
        this.moveFrames = move;

        short[][] skill = new short[6][];
        short[] skF0 = new short[9];
        skF0[0] = 1;
        skF0[1] = 10;
        skF0[3] = -12;
        skF0[4] = 40;
        skF0[5] = 1;
        skill[0] = skF0;
        // Index 0 is 3 in this first long row and 2 in the next three rows, while the row length
        // stays 13. Index 0 therefore does not follow the row length, so keep it as written when
        // editing.
        short[] skF1 = new short[13];
        skF1[0] = 3;
        skF1[1] = 10;
        skF1[3] = -12;
        skF1[4] = 40;
        skF1[5] = 1;
        skF1[6] = 1;
        skF1[9] = 3;
        skF1[11] = -5;
        skF1[12] = -60;
        skill[1] = skF1;
        short[] skF2 = new short[13];
        skF2[0] = 2;
        skF2[1] = 10;
        skF2[3] = -12;
        skF2[4] = 40;
        skF2[5] = 1;
        skF2[6] = 1;
        skF2[9] = 3;
        skF2[10] = 1;
        skF2[11] = 5;
        skF2[12] = -60;
        skill[2] = skF2;
        short[] skF3 = new short[13];
        skF3[0] = 2;
        skF3[1] = 10;
        skF3[3] = -12;
        skF3[4] = 40;
        skF3[5] = 1;
        skF3[6] = 1;
        skF3[9] = 3;
        skF3[10] = 2;
        skF3[11] = 20;
        skF3[12] = -60;
        skill[3] = skF3;
        short[] skF4 = new short[13];
        skF4[0] = 2;
        skF4[1] = 10;
        skF4[3] = -12;
        skF4[4] = 40;
        skF4[5] = 1;
        skF4[6] = 1;
        skF4[9] = 3;
        skF4[10] = 3;
        skF4[11] = 35;
        skF4[12] = -60;
        skill[4] = skF4;
        short[] skF5 = new short[9];
        skF5[0] = 1;
        skF5[1] = 10;
        skF5[3] = -12;
        skF5[4] = 40;
        skF5[5] = 1;
        skill[5] = skF5;
        this.skillFrames = skill;

        // Eleven rows in two runs. Rows 0 to 4 keep 11 at index 9 and a fixed -67, -57 at indices
        // 11 and 12. Rows 5 to 9 switch index 9 to 5 and move index 11 from -5 up to 45. Row 10 is
        // a plain 9-long row.
        short[][] dash = new short[11][];
        short[] dF0 = new short[13];
        dF0[0] = 1;
        dF0[1] = 10;
        dF0[3] = -12;
        dF0[4] = 40;
        dF0[9] = 11;
        dF0[11] = -67;
        dF0[12] = -57;
        dash[0] = dF0;
        short[] dF1 = new short[13];
        dF1[0] = 1;
        dF1[1] = 10;
        dF1[3] = -12;
        dF1[4] = 40;
        dF1[6] = 1;
        dF1[9] = 11;
        dF1[10] = 1;
        dF1[11] = -67;
        dF1[12] = -57;
        dash[1] = dF1;
        short[] dF2 = new short[13];
        dF2[0] = 1;
        dF2[1] = 10;
        dF2[3] = -12;
        dF2[4] = 40;
        dF2[9] = 11;
        dF2[10] = 2;
        dF2[11] = -67;
        dF2[12] = -57;
        dash[2] = dF2;
        short[] dF3 = new short[13];
        dF3[0] = 1;
        dF3[1] = 10;
        dF3[3] = -12;
        dF3[4] = 40;
        dF3[6] = 1;
        dF3[9] = 11;
        dF3[11] = -67;
        dF3[12] = -57;
        dash[3] = dF3;
        short[] dF4 = new short[13];
        dF4[0] = 1;
        dF4[1] = 10;
        dF4[3] = -12;
        dF4[4] = 40;
        dF4[5] = 1;
        dF4[9] = 11;
        dF4[10] = 3;
        dF4[11] = -67;
        dF4[12] = -57;
        dash[4] = dF4;
        short[] dF5 = new short[13];
        dF5[0] = 3;
        dF5[1] = 10;
        dF5[3] = -12;
        dF5[4] = 40;
        dF5[5] = 1;
        dF5[6] = 1;
        dF5[9] = 5;
        dF5[11] = -5;
        dF5[12] = -40;
        dash[5] = dF5;
        short[] dF6 = new short[13];
        dF6[0] = 2;
        dF6[1] = 10;
        dF6[3] = -12;
        dF6[4] = 40;
        dF6[5] = 1;
        dF6[6] = 1;
        dF6[9] = 5;
        dF6[10] = 1;
        dF6[11] = 5;
        dF6[12] = -40;
        dash[6] = dF6;
        short[] dF7 = new short[13];
        dF7[0] = 2;
        dF7[1] = 10;
        dF7[3] = -12;
        dF7[4] = 40;
        dF7[5] = 1;
        dF7[6] = 1;
        dF7[9] = 5;
        dF7[10] = 2;
        dF7[11] = 25;
        dF7[12] = -40;
        dash[7] = dF7;
        // The only 17-long row in the class. It adds a fourth group at indices 13 to 16 that
        // repeats index 9's value and row 8's 35, -40 position.
        short[] dF8 = new short[17];
        dF8[0] = 2;
        dF8[1] = 10;
        dF8[3] = -12;
        dF8[4] = 40;
        dF8[5] = 1;
        dF8[6] = 1;
        dF8[9] = 5;
        dF8[10] = 2;
        dF8[11] = 35;
        dF8[12] = -40;
        dF8[13] = 5;
        dF8[15] = 35;
        dF8[16] = -40;
        dash[8] = dF8;
        short[] dF9 = new short[13];
        dF9[0] = 2;
        dF9[1] = 10;
        dF9[3] = -12;
        dF9[4] = 40;
        dF9[5] = 1;
        dF9[6] = 1;
        dF9[9] = 5;
        dF9[10] = 2;
        dF9[11] = 45;
        dF9[12] = -40;
        dash[9] = dF9;
        short[] dF10 = new short[9];
        dF10[0] = 1;
        dF10[1] = 10;
        dF10[3] = -12;
        dF10[4] = 40;
        dF10[5] = 1;
        dash[10] = dF10;
        this.dashFrames = dash;

        // Six rows with 6 at index 1 and index 2 counting 0 to 3. The rows are 5 long, unlike the
        // 9-long base rows in the other tables, so they carry one group instead of two.
        short[][] death = new short[6][];
        short[] deF0 = new short[5];
        deF0[0] = 1;
        deF0[1] = 6;
        deF0[3] = -26;
        deF0[4] = -8;
        death[0] = deF0;
        short[] deF1 = new short[5];
        deF1[0] = 1;
        deF1[1] = 6;
        deF1[3] = -26;
        deF1[4] = -8;
        deF1[2] = 1;
        death[1] = deF1;
        short[] deF2 = new short[5];
        deF2[0] = 1;
        deF2[1] = 6;
        deF2[3] = -26;
        deF2[4] = -8;
        deF2[2] = 2;
        death[2] = deF2;
        short[] deF3 = new short[5];
        deF3[0] = 1;
        deF3[1] = 6;
        deF3[3] = -26;
        deF3[4] = -8;
        deF3[2] = 3;
        death[3] = deF3;
        // The last two rows are a single zero short. They still count toward effectWidth, so state
        // 4 lasts six steps even though only four rows have content.
        death[4] = new short[1];
        death[5] = new short[1];
        this.deathFrames = death;

        // Sixteen rows, each with 7 at index 9 and the same 168, -50 at indices 11 and 12. Index
        // 10 runs 0 to 8, holds 9 for rows 9 to 12, then goes to 10, 10 and 11. Index 6 alternates
        // in pairs.
        short[][] guard = new short[16][];
        short[] gF0 = new short[13];
        gF0[0] = 1;
        gF0[1] = 10;
        gF0[3] = -12;
        gF0[4] = 40;
        gF0[9] = 7;
        gF0[11] = 168;
        gF0[12] = -50;
        guard[0] = gF0;
        short[] gF1 = new short[13];
        gF1[0] = 1;
        gF1[1] = 10;
        gF1[3] = -12;
        gF1[4] = 40;
        gF1[9] = 7;
        gF1[10] = 1;
        gF1[11] = 168;
        gF1[12] = -50;
        guard[1] = gF1;
        short[] gF2 = new short[13];
        gF2[0] = 1;
        gF2[1] = 10;
        gF2[3] = -12;
        gF2[4] = 40;
        gF2[6] = 1;
        gF2[9] = 7;
        gF2[10] = 2;
        gF2[11] = 168;
        gF2[12] = -50;
        guard[2] = gF2;
        short[] gF3 = new short[13];
        gF3[0] = 1;
        gF3[1] = 10;
        gF3[3] = -12;
        gF3[4] = 40;
        gF3[6] = 1;
        gF3[9] = 7;
        gF3[10] = 3;
        gF3[11] = 168;
        gF3[12] = -50;
        guard[3] = gF3;
        short[] gF4 = new short[13];
        gF4[0] = 1;
        gF4[1] = 10;
        gF4[3] = -12;
        gF4[4] = 40;
        gF4[9] = 7;
        gF4[10] = 4;
        gF4[11] = 168;
        gF4[12] = -50;
        guard[4] = gF4;
        short[] gF5 = new short[13];
        gF5[0] = 1;
        gF5[1] = 10;
        gF5[3] = -12;
        gF5[4] = 40;
        gF5[9] = 7;
        gF5[10] = 5;
        gF5[11] = 168;
        gF5[12] = -50;
        guard[5] = gF5;
        short[] gF6 = new short[13];
        gF6[0] = 1;
        gF6[1] = 10;
        gF6[3] = -12;
        gF6[4] = 40;
        gF6[6] = 1;
        gF6[9] = 7;
        gF6[10] = 6;
        gF6[11] = 168;
        gF6[12] = -50;
        guard[6] = gF6;
        short[] gF7 = new short[13];
        gF7[0] = 1;
        gF7[1] = 10;
        gF7[3] = -12;
        gF7[4] = 40;
        gF7[6] = 1;
        gF7[9] = 7;
        gF7[10] = 7;
        gF7[11] = 168;
        gF7[12] = -50;
        guard[7] = gF7;
        short[] gF8 = new short[13];
        gF8[0] = 1;
        gF8[1] = 10;
        gF8[3] = -12;
        gF8[4] = 40;
        gF8[9] = 7;
        gF8[10] = 8;
        gF8[11] = 168;
        gF8[12] = -50;
        guard[8] = gF8;
        short[] gF9 = new short[13];
        gF9[0] = 1;
        gF9[1] = 10;
        gF9[3] = -12;
        gF9[4] = 40;
        gF9[9] = 7;
        gF9[10] = 9;
        gF9[11] = 168;
        gF9[12] = -50;
        guard[9] = gF9;
        short[] gF10 = new short[13];
        gF10[0] = 1;
        gF10[1] = 10;
        gF10[3] = -12;
        gF10[4] = 40;
        gF10[6] = 1;
        gF10[9] = 7;
        gF10[10] = 9;
        gF10[11] = 168;
        gF10[12] = -50;
        guard[10] = gF10;
        short[] gF11 = new short[13];
        gF11[0] = 1;
        gF11[1] = 10;
        gF11[3] = -12;
        gF11[4] = 40;
        gF11[6] = 1;
        gF11[9] = 7;
        gF11[10] = 9;
        gF11[11] = 168;
        gF11[12] = -50;
        guard[11] = gF11;
        short[] gF12 = new short[13];
        gF12[0] = 1;
        gF12[1] = 10;
        gF12[3] = -12;
        gF12[4] = 40;
        gF12[9] = 7;
        gF12[10] = 9;
        gF12[11] = 168;
        gF12[12] = -50;
        guard[12] = gF12;
        short[] gF13 = new short[13];
        gF13[0] = 1;
        gF13[1] = 10;
        gF13[3] = -12;
        gF13[4] = 40;
        gF13[9] = 7;
        gF13[10] = 10;
        gF13[11] = 168;
        gF13[12] = -50;
        guard[13] = gF13;
        short[] gF14 = new short[13];
        gF14[0] = 1;
        gF14[1] = 10;
        gF14[3] = -12;
        gF14[4] = 40;
        gF14[6] = 1;
        gF14[9] = 7;
        gF14[10] = 10;
        gF14[11] = 168;
        gF14[12] = -50;
        guard[14] = gF14;
        short[] gF15 = new short[13];
        gF15[0] = 1;
        gF15[1] = 10;
        gF15[3] = -12;
        gF15[4] = 40;
        gF15[6] = 1;
        gF15[9] = 7;
        gF15[10] = 11;
        gF15[11] = 168;
        gF15[12] = -50;
        guard[15] = gF15;
        this.guardFrames = guard;

        // Same shape and same index-10 sequence as the guard table. Only index 9 (8) and the
        // position at indices 11 and 12 (150, -20) differ.
        short[][] effect = new short[16][];
        short[] eF0 = new short[13];
        eF0[0] = 1;
        eF0[1] = 10;
        eF0[3] = -12;
        eF0[4] = 40;
        eF0[9] = 8;
        eF0[11] = 150;
        eF0[12] = -20;
        effect[0] = eF0;
        short[] eF1 = new short[13];
        eF1[0] = 1;
        eF1[1] = 10;
        eF1[3] = -12;
        eF1[4] = 40;
        eF1[9] = 8;
        eF1[10] = 1;
        eF1[11] = 150;
        eF1[12] = -20;
        effect[1] = eF1;
        short[] eF2 = new short[13];
        eF2[0] = 1;
        eF2[1] = 10;
        eF2[3] = -12;
        eF2[4] = 40;
        eF2[6] = 1;
        eF2[9] = 8;
        eF2[10] = 2;
        eF2[11] = 150;
        eF2[12] = -20;
        effect[2] = eF2;
        short[] eF3 = new short[13];
        eF3[0] = 1;
        eF3[1] = 10;
        eF3[3] = -12;
        eF3[4] = 40;
        eF3[6] = 1;
        eF3[9] = 8;
        eF3[10] = 3;
        eF3[11] = 150;
        eF3[12] = -20;
        effect[3] = eF3;
        short[] eF4 = new short[13];
        eF4[0] = 1;
        eF4[1] = 10;
        eF4[3] = -12;
        eF4[4] = 40;
        eF4[9] = 8;
        eF4[10] = 4;
        eF4[11] = 150;
        eF4[12] = -20;
        effect[4] = eF4;
        short[] eF5 = new short[13];
        eF5[0] = 1;
        eF5[1] = 10;
        eF5[3] = -12;
        eF5[4] = 40;
        eF5[9] = 8;
        eF5[10] = 5;
        eF5[11] = 150;
        eF5[12] = -20;
        effect[5] = eF5;
        short[] eF6 = new short[13];
        eF6[0] = 1;
        eF6[1] = 10;
        eF6[3] = -12;
        eF6[4] = 40;
        eF6[6] = 1;
        eF6[9] = 8;
        eF6[10] = 6;
        eF6[11] = 150;
        eF6[12] = -20;
        effect[6] = eF6;
        short[] eF7 = new short[13];
        eF7[0] = 1;
        eF7[1] = 10;
        eF7[3] = -12;
        eF7[4] = 40;
        eF7[6] = 1;
        eF7[9] = 8;
        eF7[10] = 7;
        eF7[11] = 150;
        eF7[12] = -20;
        effect[7] = eF7;
        short[] eF8 = new short[13];
        eF8[0] = 1;
        eF8[1] = 10;
        eF8[3] = -12;
        eF8[4] = 40;
        eF8[9] = 8;
        eF8[10] = 8;
        eF8[11] = 150;
        eF8[12] = -20;
        effect[8] = eF8;
        short[] eF9 = new short[13];
        eF9[0] = 1;
        eF9[1] = 10;
        eF9[3] = -12;
        eF9[4] = 40;
        eF9[9] = 8;
        eF9[10] = 9;
        eF9[11] = 150;
        eF9[12] = -20;
        effect[9] = eF9;
        short[] eF10 = new short[13];
        eF10[0] = 1;
        eF10[1] = 10;
        eF10[3] = -12;
        eF10[4] = 40;
        eF10[6] = 1;
        eF10[9] = 8;
        eF10[10] = 9;
        eF10[11] = 150;
        eF10[12] = -20;
        effect[10] = eF10;
        short[] eF11 = new short[13];
        eF11[0] = 1;
        eF11[1] = 10;
        eF11[3] = -12;
        eF11[4] = 40;
        eF11[6] = 1;
        eF11[9] = 8;
        eF11[10] = 9;
        eF11[11] = 150;
        eF11[12] = -20;
        effect[11] = eF11;
        short[] eF12 = new short[13];
        eF12[0] = 1;
        eF12[1] = 10;
        eF12[3] = -12;
        eF12[4] = 40;
        eF12[9] = 8;
        eF12[10] = 9;
        eF12[11] = 150;
        eF12[12] = -20;
        effect[12] = eF12;
        short[] eF13 = new short[13];
        eF13[0] = 1;
        eF13[1] = 10;
        eF13[3] = -12;
        eF13[4] = 40;
        eF13[9] = 8;
        eF13[10] = 10;
        eF13[11] = 150;
        eF13[12] = -20;
        effect[13] = eF13;
        short[] eF14 = new short[13];
        eF14[0] = 1;
        eF14[1] = 10;
        eF14[3] = -12;
        eF14[4] = 40;
        eF14[6] = 1;
        eF14[9] = 8;
        eF14[10] = 10;
        eF14[11] = 150;
        eF14[12] = -20;
        effect[14] = eF14;
        short[] eF15 = new short[13];
        eF15[0] = 1;
        eF15[1] = 10;
        eF15[3] = -12;
        eF15[4] = 40;
        eF15[6] = 1;
        eF15[9] = 8;
        eF15[10] = 11;
        eF15[11] = 150;
        eF15[12] = -20;
        effect[15] = eF15;
        this.effectFrames = effect;

        // The only table whose index 3 and index 7 change over time. Index 3 goes -12, -17, -22,
        // -22, -17 and index 7 goes 0, -5, -10, -10, -5, so the first two groups rise and fall
        // together over five rows.
        short[][] jump = new short[5][];
        short[] jF0 = new short[13];
        jF0[0] = 1;
        jF0[1] = 10;
        jF0[3] = -12;
        jF0[4] = 40;
        jF0[9] = 9;
        jF0[11] = -40;
        jF0[12] = -20;
        jump[0] = jF0;
        short[] jF1 = new short[13];
        jF1[0] = 1;
        jF1[1] = 10;
        jF1[3] = -17;
        jF1[4] = 40;
        jF1[6] = 1;
        jF1[7] = -5;
        jF1[9] = 9;
        jF1[10] = 1;
        jF1[11] = -40;
        jF1[12] = -20;
        jump[1] = jF1;
        short[] jF2 = new short[13];
        jF2[0] = 1;
        jF2[1] = 10;
        jF2[3] = -22;
        jF2[4] = 40;
        jF2[7] = -10;
        jF2[9] = 9;
        jF2[10] = 2;
        jF2[11] = -40;
        jF2[12] = -20;
        jump[2] = jF2;
        short[] jF3 = new short[13];
        jF3[0] = 1;
        jF3[1] = 10;
        jF3[3] = -22;
        jF3[4] = 40;
        jF3[6] = 1;
        jF3[7] = -10;
        jF3[9] = 9;
        jF3[10] = 3;
        jF3[11] = -40;
        jF3[12] = -20;
        jump[3] = jF3;
        short[] jF4 = new short[13];
        jF4[0] = 1;
        jF4[1] = 10;
        jF4[3] = -17;
        jF4[4] = 40;
        jF4[7] = -5;
        jF4[9] = 9;
        jF4[10] = 4;
        jF4[11] = -40;
        jF4[12] = -20;
        jump[4] = jF4;
        this.jumpFrames = jump;

        // Seven rows with index 10 counting 0 to 6 and index 11 fixed at -10. The charge and hurt
        // tables below are built the same way and differ only in the index-9 value: 12 here, 13
        // and 14 there.
        short[][] cast = new short[7][];
        short[] cF0 = new short[13];
        cF0[0] = 1;
        cF0[1] = 10;
        cF0[3] = -12;
        cF0[4] = 40;
        cF0[9] = 12;
        cF0[11] = -10;
        cast[0] = cF0;
        short[] cF1 = new short[13];
        cF1[0] = 1;
        cF1[1] = 10;
        cF1[3] = -12;
        cF1[4] = 40;
        cF1[9] = 12;
        cF1[10] = 1;
        cF1[11] = -10;
        cast[1] = cF1;
        short[] cF2 = new short[13];
        cF2[0] = 1;
        cF2[1] = 10;
        cF2[3] = -12;
        cF2[4] = 40;
        cF2[6] = 1;
        cF2[9] = 12;
        cF2[10] = 2;
        cF2[11] = -10;
        cast[2] = cF2;
        short[] cF3 = new short[13];
        cF3[0] = 1;
        cF3[1] = 10;
        cF3[3] = -12;
        cF3[4] = 40;
        cF3[6] = 1;
        cF3[9] = 12;
        cF3[10] = 3;
        cF3[11] = -10;
        cast[3] = cF3;
        short[] cF4 = new short[13];
        cF4[0] = 1;
        cF4[1] = 10;
        cF4[3] = -12;
        cF4[4] = 40;
        cF4[9] = 12;
        cF4[10] = 4;
        cF4[11] = -10;
        cast[4] = cF4;
        short[] cF5 = new short[13];
        cF5[0] = 1;
        cF5[1] = 10;
        cF5[3] = -12;
        cF5[4] = 40;
        cF5[9] = 12;
        cF5[10] = 5;
        cF5[11] = -10;
        cast[5] = cF5;
        short[] cF6 = new short[13];
        cF6[0] = 1;
        cF6[1] = 10;
        cF6[3] = -12;
        cF6[4] = 40;
        cF6[6] = 1;
        cF6[9] = 12;
        cF6[10] = 6;
        cF6[11] = -10;
        cast[6] = cF6;
        this.castFrames = cast;

        // Same as the cast table except that index 9 is 13.
        short[][] charge = new short[7][];
        short[] chF0 = new short[13];
        chF0[0] = 1;
        chF0[1] = 10;
        chF0[3] = -12;
        chF0[4] = 40;
        chF0[9] = 13;
        chF0[11] = -10;
        charge[0] = chF0;
        short[] chF1 = new short[13];
        chF1[0] = 1;
        chF1[1] = 10;
        chF1[3] = -12;
        chF1[4] = 40;
        chF1[9] = 13;
        chF1[10] = 1;
        chF1[11] = -10;
        charge[1] = chF1;
        short[] chF2 = new short[13];
        chF2[0] = 1;
        chF2[1] = 10;
        chF2[3] = -12;
        chF2[4] = 40;
        chF2[6] = 1;
        chF2[9] = 13;
        chF2[10] = 2;
        chF2[11] = -10;
        charge[2] = chF2;
        short[] chF3 = new short[13];
        chF3[0] = 1;
        chF3[1] = 10;
        chF3[3] = -12;
        chF3[4] = 40;
        chF3[6] = 1;
        chF3[9] = 13;
        chF3[10] = 3;
        chF3[11] = -10;
        charge[3] = chF3;
        short[] chF4 = new short[13];
        chF4[0] = 1;
        chF4[1] = 10;
        chF4[3] = -12;
        chF4[4] = 40;
        chF4[9] = 13;
        chF4[10] = 4;
        chF4[11] = -10;
        charge[4] = chF4;
        short[] chF5 = new short[13];
        chF5[0] = 1;
        chF5[1] = 10;
        chF5[3] = -12;
        chF5[4] = 40;
        chF5[9] = 13;
        chF5[10] = 5;
        chF5[11] = -10;
        charge[5] = chF5;
        short[] chF6 = new short[13];
        chF6[0] = 1;
        chF6[1] = 10;
        chF6[3] = -12;
        chF6[4] = 40;
        chF6[6] = 1;
        chF6[9] = 13;
        chF6[10] = 6;
        chF6[11] = -10;
        charge[6] = chF6;
        this.chargeFrames = charge;

        // Same as the cast table except that index 9 is 14.
        short[][] hurt = new short[7][];
        short[] hF0 = new short[13];
        hF0[0] = 1;
        hF0[1] = 10;
        hF0[3] = -12;
        hF0[4] = 40;
        hF0[9] = 14;
        hF0[11] = -10;
        hurt[0] = hF0;
        short[] hF1 = new short[13];
        hF1[0] = 1;
        hF1[1] = 10;
        hF1[3] = -12;
        hF1[4] = 40;
        hF1[9] = 14;
        hF1[10] = 1;
        hF1[11] = -10;
        hurt[1] = hF1;
        short[] hF2 = new short[13];
        hF2[0] = 1;
        hF2[1] = 10;
        hF2[3] = -12;
        hF2[4] = 40;
        hF2[6] = 1;
        hF2[9] = 14;
        hF2[10] = 2;
        hF2[11] = -10;
        hurt[2] = hF2;
        short[] hF3 = new short[13];
        hF3[0] = 1;
        hF3[1] = 10;
        hF3[3] = -12;
        hF3[4] = 40;
        hF3[6] = 1;
        hF3[9] = 14;
        hF3[10] = 3;
        hF3[11] = -10;
        hurt[3] = hF3;
        short[] hF4 = new short[13];
        hF4[0] = 1;
        hF4[1] = 10;
        hF4[3] = -12;
        hF4[4] = 40;
        hF4[9] = 14;
        hF4[10] = 4;
        hF4[11] = -10;
        hurt[4] = hF4;
        short[] hF5 = new short[13];
        hF5[0] = 1;
        hF5[1] = 10;
        hF5[3] = -12;
        hF5[4] = 40;
        hF5[9] = 14;
        hF5[10] = 5;
        hF5[11] = -10;
        hurt[5] = hF5;
        short[] hF6 = new short[13];
        hF6[0] = 1;
        hF6[1] = 10;
        hF6[3] = -12;
        hF6[4] = 40;
        hF6[6] = 1;
        hF6[9] = 14;
        hF6[10] = 6;
        hF6[11] = -10;
        hurt[6] = hF6;
        this.hurtFrames = hurt;

        // Twelve 9-long rows with no third group. Index 6 is 1 in rows 2, 3, 6, 7, 10 and 11, so
        // it changes every two rows.
        short[][] victory = new short[12][];
        short[] vF0 = new short[9];
        vF0[0] = 1;
        vF0[1] = 10;
        vF0[3] = -12;
        vF0[4] = 40;
        victory[0] = vF0;
        short[] vF1 = new short[9];
        vF1[0] = 1;
        vF1[1] = 10;
        vF1[3] = -12;
        vF1[4] = 40;
        victory[1] = vF1;
        short[] vF2 = new short[9];
        vF2[0] = 1;
        vF2[1] = 10;
        vF2[3] = -12;
        vF2[4] = 40;
        vF2[6] = 1;
        victory[2] = vF2;
        short[] vF3 = new short[9];
        vF3[0] = 1;
        vF3[1] = 10;
        vF3[3] = -12;
        vF3[4] = 40;
        vF3[6] = 1;
        victory[3] = vF3;
        short[] vF4 = new short[9];
        vF4[0] = 1;
        vF4[1] = 10;
        vF4[3] = -12;
        vF4[4] = 40;
        victory[4] = vF4;
        short[] vF5 = new short[9];
        vF5[0] = 1;
        vF5[1] = 10;
        vF5[3] = -12;
        vF5[4] = 40;
        victory[5] = vF5;
        short[] vF6 = new short[9];
        vF6[0] = 1;
        vF6[1] = 10;
        vF6[3] = -12;
        vF6[4] = 40;
        vF6[6] = 1;
        victory[6] = vF6;
        short[] vF7 = new short[9];
        vF7[0] = 1;
        vF7[1] = 10;
        vF7[3] = -12;
        vF7[4] = 40;
        vF7[6] = 1;
        victory[7] = vF7;
        short[] vF8 = new short[9];
        vF8[0] = 1;
        vF8[1] = 10;
        vF8[3] = -12;
        vF8[4] = 40;
        victory[8] = vF8;
        short[] vF9 = new short[9];
        vF9[0] = 1;
        vF9[1] = 10;
        vF9[3] = -12;
        vF9[4] = 40;
        victory[9] = vF9;
        short[] vF10 = new short[9];
        vF10[0] = 1;
        vF10[1] = 10;
        vF10[3] = -12;
        vF10[4] = 40;
        vF10[6] = 1;
        victory[10] = vF10;
        short[] vF11 = new short[9];
        vF11[0] = 1;
        vF11[1] = 10;
        vF11[3] = -12;
        vF11[4] = 40;
        vF11[6] = 1;
        victory[11] = vF11;
        this.victoryFrames = victory;

        // Position in this array is the actionState number: 0 idle, 1 move, 2 skill, 3 dash, 4
        // death, 5 guard, 6 effect, 7 jump, 8 cast, 9 charge, 10 hurt, 11 victory. These names
        // come from the field names above.
        this.allFrames = new short[][][]{idle, move, skill, dash, death, guard,
                         effect, jump, cast, charge, hurt, victory};

        this.mirrored = mirrored;
        this.posX = GameConfig.roleBaseX;
        // posY starts 48 above GameConfig.roleBaseY. handleInput later overwrites it with a fixed
        // 96.
        this.posY = GameConfig.roleBaseY - 48;
        this.actionState = 0;
        this.actionTimer = 0;
        // Tying actionStartTick to the current frameTick makes the first timer step in update land
        // exactly tickRate ticks later, because advancement is measured from this base.
        this.actionStartTick = frameTick;
        // roleId 3 is used in three places: it builds the "specialskill3" image name below, it
        // selects the sound in update, and it picks the dialogLines column in draw.
        this.roleId = 3;

        // Sixteen slots. In this constructor slot 2 is set to null and slot 15 is never assigned.
        this.sprites = new Sprite[16];
        // Most sprites face !mirrored. The defense and counter effects and the speech bubble use
        // mirrored instead, so they face the other way from the body.
        this.sprites[6] = new Sprite(Screen.loadImage("huaqingyang/effectlose"), 4, null, false, !mirrored);
        this.sprites[7] = new Sprite(Screen.loadImage("huaqingyang/effectdefense"), 12, null, false, mirrored);
        this.sprites[8] = new Sprite(Screen.loadImage("huaqingyang/effectcounter"), 12, null, false, mirrored);
        this.sprites[9] = new Sprite(Screen.loadImage("huaqingyang/slash"), 5, null, false, !mirrored);
        this.sprites[10] = new Sprite(Screen.loadImage("huaqingyang/shadowsmall"), 1, null, false, !mirrored);
        this.sprites[11] = new Sprite(Screen.loadImage("huaqingyang/effectrage"), 4, null, false, !mirrored);
        this.sprites[12] = new Sprite(Screen.loadImage("huaqingyang/effect_life_up"), 7, null, false, !mirrored);
        this.sprites[13] = new Sprite(Screen.loadImage("huaqingyang/effect_energy_up"), 7, null, false, !mirrored);
        this.sprites[14] = new Sprite(Screen.loadImage("huaqingyang/effect_rage_up"), 7, null, false, !mirrored);
        // The body images go into slots 0 and 1. Slot 0's size also sets width and offsetY below,
        // so changing that image moves the turn arrow and the lead-in effect.
        this.sprites[0] = new Sprite(Screen.loadImage("baiyou/baiyou--stand1212"), 2, null, false, !mirrored);
        this.sprites[1] = new Sprite(Screen.loadImage("baiyou/baiyou--attack"), 2, null, false, !mirrored);
        this.sprites[2] = null;
        this.sprites[3] = new Sprite(Screen.loadImage("baiyou/baiyou--effect02"), 4, null, false, !mirrored);
        this.sprites[4] = new Sprite(Screen.loadImage("baiyou/baiyou--effect03"), 3, null, false, !mirrored);
        this.sprites[5] = new Sprite(Screen.loadImage("baiyou/baiyou--effect04"), 3, null, false, !mirrored);
        // draw uses mainSprite for the lead-in effect and passes effectPhase 0 to 3 as the frame.
        // Its width also sets the far-distance threshold (width / 2) in both updateFrameData and
        // draw.
        this.mainSprite = new Sprite(Screen.loadImage("baiyou/baiyou--effect01"), 4, null, false, !mirrored);
        this.effectSprite = new Sprite(Screen.loadImage(new StringBuffer("specialskill/specialskill").append(this.roleId).toString()),
                             1, null, false, false);
        // The arrow image is loaded only while sharedSprite is still null.
        if (sharedSprite == null) {
            sharedSprite = new Sprite(Screen.loadImage("arrow_choose"), 5, null, false, false);
        }
        // Despite its name, this sprite is used in draw as the speech-bubble background. The text
        // box is measured from its width and position.
        this.shadowSprite = new Sprite(Screen.loadImage("dlg_right"), 1, null, false, mirrored);
        this.width = this.sprites[0].getWidth();
        this.offsetY = this.sprites[0].getHeight();

        // updateFrameData must come after allFrames is assigned. With actionState 0, trackingMode
        // is 0, so the first call only sets frameData and effectWidth. System.gc then requests a
        // collection after the image loads.
        registerRole(this);
        updateFrameData();
        System.gc();
    }

    /**
     * Sets frameData to the current state's table and effectWidth to its row count plus any
     * lead-in. update calls it before and after advancing the timer, so draw always sees data for
     * the current state.
     */
    private void updateFrameData() {
        // When the unit is disabled, frameData and effectWidth keep their previous values instead
        // of being cleared.
        if (!isNotDisabled()) {
            return;
        }
        this.frameData = null;
        // Any state outside 0 to 11 leaves frameData null and effectWidth 0. draw then returns
        // early, and the loop case in update resets the timer at once.
        if (this.actionState >= 0 && this.actionState < this.allFrames.length) {
            this.frameData = this.allFrames[this.actionState];
        }
        this.effectWidth = 0;
        if (this.frameData != null) {
            this.effectWidth = this.frameData.length;
        }
        // Far from the target: two extra frames for the approach effect
        if (trackingMode[this.actionState] == 1) {
            // The gap is measured between the right edges of the roles in the selected and current
            // slots. Both slots must be valid and filled, otherwise half the screen width is used.
            if (getSelectedSlot() >= 0 && getCurrentSlot() >= 0
                    && getRole(getSelectedSlot()) != null && getRole(getCurrentSlot()) != null) {
                // Worked example: right edges at 200 and 40 give a gap of 160. In state 1 the
                // chase distance is 160 - 80 = 80. If mainSprite is 60 wide, 80 > 30, so
                // effectWidth grows from 6 to 8.
                int dist = Math.abs(getRole(getSelectedSlot()).getRightEdge() - getRole(getCurrentSlot()).getRightEdge());
                int chaseDist = dist - triggerDistances[this.actionState];
                if (chaseDist > this.mainSprite.getWidth() / 2) {
                    this.effectWidth += 2;
                    return;
                }
            } else {
                // Math.abs is applied to half the screen width. On a 240-wide screen in state 2
                // this gives 120 - 70 = 50, which is compared with the same half-width threshold.
                int dist = Math.abs(Screen.screenWidth / 2);
                int chaseDist = dist - triggerDistances[this.actionState];
                if (chaseDist > this.mainSprite.getWidth() / 2) {
                    this.effectWidth += 2;
                }
            }
        }
    }

    /**
     * Runs once per tick. The timer only advances on ticks that are multiples of tickRate after
     * actionStartTick, and an action ends when actionTimer reaches effectWidth.
     */
    public final void update() {
        // Stays 1 for any state the switch does not list, such as -1, so that state advances every
        // tick.
        int tickRate = 1;

        this.frameTick++;
        // The queued action is applied before frame data is refreshed. If it changes actionState,
        // this tick already uses the new table and lead-in count.
        applyQueuedAction();
        updateFrameData();

        switch (this.actionState) {
            case 0:
                tickRate = 5;
                break;
            case 1: {
                tickRate = 3;
                // Subtracting effectWidth - frameData.length removes the 0 or 2 lead-in steps. The
                // sound is then tied to body row 1 whether or not the approach effect plays. For
                // example, with effectWidth 8 and 6 rows, the sound plays at actionTimer 3.
                int phase = this.actionTimer - (this.effectWidth - this.frameData.length);
                if (phase == 1) {
                    SoundManager.playAttack(this.roleId);
                }
                break;
            }
            case 2: {
                tickRate = 3;
                int phase = this.actionTimer - (this.effectWidth - this.frameData.length);
                if (phase == 1) {
                    SoundManager.playAttackX(this.roleId);
                }
                break;
            }
            case 3: {
                tickRate = 3;
                int phase = this.actionTimer - (this.effectWidth - this.frameData.length);
                // The dash sound is tied to body row 3 rather than row 1. Like the other cases, it
                // fires on every tick the timer sits there, which is up to tickRate ticks.
                if (phase == 3) {
                    SoundManager.playRage(this.roleId);
                }
                break;
            }
            case 4: {
                tickRate = 5;
                // At timer 0 this runs on each tick of the first step (up to 5 ticks), not just
                // once.
                if (this.actionTimer == 0) {
                    SoundManager.init();
                }
                break;
            }
            case 5:
                tickRate = 2;
                break;
            case 6:
                tickRate = 2;
                break;
            case 7:
                tickRate = 2;
                break;
            case 8:
                tickRate = 3;
                break;
            case 9:
                tickRate = 3;
                break;
            case 10:
                tickRate = 3;
                break;
            case 11:
                tickRate = 2;
                break;
        }

        // Worked example: with actionStartTick 10 and tickRate 3, the timer steps at ticks 13, 16,
        // 19 and so on. A 6-row move action therefore ends 18 ticks after it starts.
        if ((this.frameTick - this.actionStartTick) % tickRate == 0) {
            this.actionTimer++;
            switch (this.actionState) {
                // The looping state wraps the timer to 0 instead of changing state.
                case -1: // LOOP
                    if (this.actionTimer >= this.effectWidth) {
                        this.actionTimer = 0;
                    }
                    break;
                // State 4 moves to -1 but leaves actionTimer and actionStartTick unchanged, unlike
                // the default case.
                case 4:
                    if (this.actionTimer >= this.effectWidth) {
                        this.actionState = -1;
                    }
                    break;
                // Every other finished action returns to idle. The timer and tick base are reset
                // so idle starts its own 5-tick rhythm.
                default:
                    if (this.actionTimer >= this.effectWidth) {
                        this.actionState = 0;
                        this.actionTimer = 0;
                        this.actionStartTick = this.frameTick;
                    }
                    break;
            }
        }

        // Keeps the timer non-negative, since draw uses it as a frame index.
        if (this.actionTimer < 0) {
            this.actionTimer = 0;
        }
        // Refreshes again because the switch above may have changed actionState.
        updateFrameData();
    }

    /**
     * Paints the current state at initX/initY, which are derived from posX/posY each call. While
     * BattleScreen.instance exists it also draws the turn arrow, the speech bubble and drawEffect.
     */
    public final void draw(Graphics g) {
        if (!isNotDisabled()) {
            return;
        }
        if (this.frameData == null) {
            return;
        }

        // effectPhase starts as the raw timer. Below it is reduced by the two lead-in steps when
        // the approach effect applies.
        this.effectPhase = this.actionTimer;
        this.initX = this.posX;
        this.initY = this.posY;

        // This recomputes the same gap as updateFrameData. It must keep the same slot checks and
        // triggerDistances entry, or the lead-in count and the drawn phases will disagree.
        if (trackingMode[this.actionState] != 0) {
            int dist;
            if (getSelectedSlot() >= 0 && getCurrentSlot() >= 0
                    && getRole(getSelectedSlot()) != null && getRole(getCurrentSlot()) != null) {
                dist = Math.abs(getRole(getSelectedSlot()).getRightEdge() - getRole(getCurrentSlot()).getRightEdge()) - triggerDistances[this.actionState];
            } else {
                dist = Math.abs(Screen.screenWidth / 2) - triggerDistances[this.actionState];
            }

            // Only a positive chase distance moves the unit. It shifts by +dist when mirrored and
            // sprites[0].isMirrored() differ and by -dist when they match.
            if (dist > 0) {
                if (this.mirrored) {
                    if (!this.sprites[0].isMirrored()) {
                        this.initX += dist;
                    } else {
                        this.initX -= dist;
                    }
                } else {
                    if (this.sprites[0].isMirrored()) {
                        this.initX += dist;
                    } else {
                        this.initX -= dist;
                    }
                }
            }

            // Far from the target: play the approach effect before the body frames
            if (dist > this.mainSprite.getWidth() / 2) {
                // Only timer values 0 to 3 draw the approach effect, which covers mainSprite's
                // four frames.
                if (this.effectPhase < 4) {
                    // Steps map 0, 1, 2, 3 to 1, 2, 3, 3, so the effect moves forward three times
                    // and then holds its last position.
                    int effectStep = this.effectPhase + 1;
                    if (effectStep == 4) {
                        effectStep = 3;
                    }
                    if (this.mirrored) {
                        // Worked example: dist 80 and mainSprite width 60 give (80 - 30) / 3 = 16
                        // with integer division. The effect then sits at getLeftEdge() + 16, + 32,
                        // + 48, + 48.
                        int effectX = getLeftEdge() + (dist - this.mainSprite.getWidth() / 2) / 3 * effectStep;
                        // Centres the effect vertically inside the body height taken from
                        // sprites[0].
                        int effectY = this.initY + (this.offsetY - this.mainSprite.getHeight()) / 2;
                        this.mainSprite.setOffsetX(effectX);
                        this.mainSprite.setOffsetY(effectY);
                        this.mainSprite.paintFrame(g, this.effectPhase);
                    } else {
                        // The unmirrored side measures from the right screen edge, starting at
                        // screenWidth - getLeftEdge(), and adds the same stepped offset.
                        int effectX = Screen.screenWidth - getLeftEdge() + (dist - this.mainSprite.getWidth() / 2) / 3 * effectStep;
                        int effectY = this.initY + (this.offsetY - this.mainSprite.getHeight()) / 2;
                        this.mainSprite.setOffsetX(effectX);
                        this.mainSprite.setOffsetY(effectY);
                        this.mainSprite.paintFrame(g, this.effectPhase);
                    }
                }
                // At timers 0 and 1 only the effect is drawn. At timers 2 and 3 the effect and
                // body rows 0 and 1 appear together.
                if (this.effectPhase < 2) {
                    return;
                }
                // Maps the timer back to body frame 0 after the two lead-in frames. This matches
                // the +2 added in updateFrameData.
                this.effectPhase -= 2;
            }
        }

        // Draws the current row for effectPhase, offset by the initX/initY position worked out
        // above.
        drawLinkedSprites(g, this.frameData, this.effectPhase, this.sprites, this.initX, this.initY);

        // Only the idle state draws extra content here. All other states fall straight through to
        // the bubble code.
        switch (this.actionState) {
            case 0:
                if (sharedSprite != null && BattleScreen.instance != null) {
                    // The arrow appears over the mirrored unit on the player's turn and over the
                    // unmirrored unit on the opponent's turn.
                    if (BattleScreen.instance.isPlayerTurn() && this.mirrored
                            || !BattleScreen.instance.isPlayerTurn() && !this.mirrored) {
                        if (this.mirrored) {
                            sharedSprite.setPositionX(getLeftEdge() + (this.width - sharedSprite.getWidth()) / 2);
                        } else {
                            sharedSprite.setPositionX(getRightEdge() + (this.width - sharedSprite.getWidth()) / 2);
                        }
                        sharedSprite.setPositionY(this.initY - sharedSprite.getHeight());
                        // frameTick / 5 advances the arrow frame every 5 ticks, and the modulo
                        // wraps it within the sprite's frameCount.
                        sharedSprite.paintFrame(g, this.frameTick / 5 % sharedSprite.frameCount);
                    }
                }
                break;
        }

        if (BattleScreen.instance != null) {
            boolean showBubble = true;
            // The mirrored unit reads the player's timeout state and the other unit reads the
            // opponent's. The value also picks the dialogLines row, so only 0, 1 and 2 are allowed
            // through.
            int stateIdx = this.mirrored ? BattleScreen.instance.getPlayerTimeoutState() : BattleScreen.instance.getOpponentTimeoutState();
            if (stateIdx != 0 && stateIdx != 1 && stateIdx != 2) {
                showBubble = false;
            }

            if (showBubble) {
                // The bubble sits just above the unit, clamped to 0 so it never goes above the
                // screen top.
                this.shadowSprite.setPositionY(this.initY - this.shadowSprite.getHeight() < 0 ? 0 : this.initY - this.shadowSprite.getHeight());
                // The x position is screenWidth - width - 10, whichever side the unit is on.
                this.shadowSprite.setPositionX(Screen.screenWidth - this.shadowSprite.getWidth() - 30 + 20);
                this.shadowSprite.paintFrame(g, 0);

                int textX;
                // A mirrored bubble measures its text start from the right edge, so text begins
                // inside the drawn box.
                if (this.shadowSprite.isMirrored()) {
                    textX = Screen.screenWidth - (this.shadowSprite.getPositionX() + this.shadowSprite.getWidth());
                } else {
                    textX = this.shadowSprite.getPositionX();
                }
                textX += 3;
                int textY = this.shadowSprite.getPositionY();
                // Insets the text 3 on each side of the bubble. The 40 passed next is the visible
                // box height that the scroll limits below use.
                int textW = this.shadowSprite.getWidth() - 6;
                g.setFont(Screen.font);
                // extent is passed as the scroll offset, and the returned total height drives the
                // scrolling below.
                int totalHeight = Screen.drawText(g, dialogLines[stateIdx][this.roleId], textX, textY, textW, 40, 16777215, this.extent);
                // Scrolls 2 pixels every 125 ms, forward while active and backward otherwise. The
                // timeStamp check makes the speed follow wall-clock time rather than frame rate.
                if (totalHeight > 0) {
                    if (this.active) {
                        if (System.currentTimeMillis() - this.timeStamp > 125L) {
                            this.timeStamp = System.currentTimeMillis();
                            this.extent += 2;
                        }
                        // Worked example: with totalHeight 70 the limit is 30. extent climbs 0, 2,
                        // …, 32, flips at 32, then falls back to -2 and flips again.
                        if (this.extent > totalHeight - 40) {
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
                    // When drawText reports no height, extent is reset to a negative offset. For
                    // example, a 16-pixel font gives -(40 - 16) / 2 = -12.
                    this.extent = -(40 - Screen.fontHeight) / 2;
                }
            }
            // Called whenever BattleScreen.instance exists, even when the bubble is hidden.
            drawEffect(g);
        }
    }

    /**
     * Returns true on the one body row of states 1 to 3 that is checked here: row 4 for move and
     * skill, row 8 for dash. Every other state, and every other row, returns false.
     */
    public final boolean isDone() {
        int phase = this.actionTimer;
        if (this.frameData != null) {
            // Removes the lead-in steps the same way update does. For example, a move with
            // effectWidth 8 reports done at actionTimer 6.
            phase -= this.effectWidth - this.frameData.length;
        }
        switch (this.actionState) {
            case 1:
                // Because the test is for equality, true lasts only while the timer sits on that
                // value, which is up to tickRate ticks. A caller that polls less often can miss
                // it.
                if (phase == 4) return true;
                break;
            case 2:
                if (phase == 4) return true;
                break;
            case 3:
                if (phase == 8) return true;
                break;
            // Any state without a case here, including 0 and -1, never reports done.
            default:
                return false;
        }
        return false;
    }

    /**
     * The key is ignored. Every call puts the unit's y position at 96, replacing the constructor's
     * roleBaseY - 48.
     */
    public final void handleInput(int key) {
        this.posY = 96;
    }

}
