/*
 * Builds one battle role and animates it from a table of frame layouts chosen by action state. The
 * constructor loads the role's sprites, builds the twelve frame groups and registers the role with
 * BattleRole. update runs once per tick: it applies any queued action, picks the group for
 * actionState, and steps actionTimer at a per-state interval, usually returning to state 0 when
 * the group's frames run out. draw then renders frame actionTimer through
 * BattleRole.drawLinkedSprites, adding an approach effect for ranged states, a turn arrow in state
 * 0 and a scrolling hint box. Both update and draw rely on frameData and effectWidth, which
 * updateFrameData recomputes from the current state.
 */
package com.fenrivio.game1110;

import javax.microedition.lcdui.Graphics;

public final class ActionSprite extends BattleRole {
  private final short[][] standFrames;
  private final short[][] skillFrames;
  private final short[][] attackFrames;
  private final short[][] dashFrames;
  private final short[][] hitFrames;
  private final short[][] comboFrames;
  private final short[][] kickFrames;
  private final short[][] jumpFrames;
  private final short[][] guardFrames;
  private final short[][] counterFrames;
  private final short[][] blockFrames;
  private final short[][] moveFrames;
  /**
   * Indexed directly by actionState, so group i here is the animation for state i; the twelve
   * entries line up with the twelve slots of rangeCheckFlags and rangeOffsets.
   */
  private final short[][][] allFrames;
  /**
   * A 1 marks the states (1, 2 and 3) that may add two approach frames and shift the body by the
   * distance between the selected and current roles.
   */
  private static final short[] rangeCheckFlags = {0, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0};
  /**
   * Subtracted from the role distance for the matching state before it is compared with half the
   * approach sprite's width, so a larger offset makes the approach frames less likely.
   */
  private static short[] rangeOffsets = {0, 7, 30, 15, 0, 0, 0, 0, 0, 0, 0, 0};

  /**
   * Order matters here: roleId is set before loadEffects because it picks the special-skill image,
   * and sprites[0] can only be measured after loadEffects fills it. updateFrameData runs last so
   * effectWidth is valid before the first update or draw.
   */
  public ActionSprite(boolean facingLeft) {
    // ----------------------------------------------------------------
    // standFrames (4 sub-arrays)
    // ----------------------------------------------------------------
    this.standFrames = new short[4][];
    // Every frame is a leading value followed by entries of four values. In each entry, the first
    // value is an index into sprites and the second stays below that sprite's frame count. The
    // leading entry (35, 0, -5, 45) uses the one-frame small shadow sprite, and the next entry is
    // the body sprite 0. Its frames 0, 1, 2, 1 with an x shift of 2 make up the idle sway.
    this.standFrames[0] = new short[] {
      1, 35, 0, -5, 45,
      0, 0, 0, 0
    };
    this.standFrames[1] = new short[] {
      1, 35, 0, -5, 45,
      0, 1, 2, 0
    };
    this.standFrames[2] = new short[] {
      1, 35, 0, -5, 45,
      0, 2, 2, 0
    };
    this.standFrames[3] = new short[] {
      1, 35, 0, -5, 45,
      0, 1, 2, 0
    };

    // ----------------------------------------------------------------
    // skillFrames (5 sub-arrays)
    // ----------------------------------------------------------------
    this.skillFrames = new short[5][];
    // The body switches to sprite 28 (3 frames) and holds frame 0 for two frames. Single-frame
    // overlays from slots 21, 22, 24, 1, 5 and 6 are added only in the last three frames.
    this.skillFrames[0] = new short[] {
      1, 35, 0, 0, 45,
      28, 0, 0, 0
    };
    this.skillFrames[1] = new short[] {
      1, 35, 0, 0, 45,
      28, 0, 0, 0
    };
    this.skillFrames[2] = new short[] {
      3, 35, 0, 0, 45,
      28, 1, 0, 0,
      21, 0, -23, -32,
      22, 0, -21, -20
    };
    this.skillFrames[3] = new short[] {
      3, 35, 0, 0, 45,
      28, 1, 0, 0,
      1, 0, -27, -25,
      24, 0, 14, 14
    };
    this.skillFrames[4] = new short[] {
      5, 35, 0, 0, 45,
      28, 2, 0, 0,
      5, 0, -15, 20,
      5, 0, -10, -20,
      6, 0, 0, 0,
      6, 0, 20, -10
    };

    // ----------------------------------------------------------------
    // attackFrames (7 sub-arrays)
    // ----------------------------------------------------------------
    this.attackFrames = new short[7][];
    // Each of the seven frames holds sprite 29, which has one frame, still at (0, 0), so all
    // visible motion comes from the overlay entries. These are mostly single-frame effects whose
    // positions change from frame to frame.
    this.attackFrames[0] = new short[] {
      1, 35, 0, 0, 45,
      29, 0, 0, 0,
      8, 0, -20, -35,
      9, 0, -20, 25,
      10, 0, -60, 7,
      11, 0, 0, 7
    };
    this.attackFrames[1] = new short[] {
      1, 35, 0, 0, 45,
      29, 0, 0, 0,
      13, 0, -25, -21,
      12, 0, -43, -7
    };
    this.attackFrames[2] = new short[] {
      1, 35, 0, 0, 45,
      29, 0, 0, 0,
      14, 0, -30, -6,
      15, 0, -27, -6
    };
    this.attackFrames[3] = new short[] {
      1, 35, 0, 0, 45,
      29, 0, 0, 0,
      16, 0, -20, -2
    };
    this.attackFrames[4] = new short[] {
      1, 35, 0, 0, 45,
      29, 0, 0, 0,
      23, 0, -37, -17,
      23, 0, -7, 0,
      23, 0, -15, 23,
      5, 0, -38, 24,
      6, 0, 5, -20
    };
    this.attackFrames[5] = new short[] {
      1, 35, 0, 0, 45,
      29, 0, 0, 0,
      23, 0, -51, -21,
      23, 0, -25, 36,
      23, 0, 0, -21,
      5, 0, -59, 25,
      6, 0, 34, -39
    };
    this.attackFrames[6] = new short[] {
      1, 35, 0, 0, 45,
      29, 0, 0, 0,
      7, 0, -68, -23,
      7, 0, -25, 43,
      7, 0, 27, -25,
      5, 0, -56, 36,
      6, 0, -27, -40,
      6, 0, 20, -33
    };

    // ----------------------------------------------------------------
    // dashFrames (20 sub-arrays)
    // ----------------------------------------------------------------
    this.dashFrames = new short[20][];
    // Frames 0 to 4 repeat the idle sway while sprite 36 runs its four frames at (136, -54).
    // Frames 5 to 16 are the same four-frame cycle on sprite 30 three times over. Frames 17 to 19
    // use sprite 30's frames 4 and 5.
    this.dashFrames[0] = new short[] {
      1, 35, 0, -5, 45,
      0, 0, 0, 0,
      36, 0, 136, -54
    };
    this.dashFrames[1] = new short[] {
      1, 35, 0, -5, 45,
      0, 1, 2, 0,
      36, 1, 136, -54
    };
    this.dashFrames[2] = new short[] {
      1, 35, 0, -5, 45,
      0, 2, 2, 0,
      36, 2, 136, -54
    };
    this.dashFrames[3] = new short[] {
      1, 35, 0, -5, 45,
      0, 1, 2, 0,
      36, 0, 136, -54
    };
    this.dashFrames[4] = new short[] {
      1, 35, 0, -5, 45,
      0, 0, 0, 0,
      36, 3, 136, -54
    };
    // Frames 5, 9 and 13 are identical, as are 6/10/14, 7/11/15 and 8/12/16, so changing one step
    // of the cycle means editing all three copies.
    this.dashFrames[5] = new short[] {
      1, 35, 0, -5, 45,
      30, 0, -15, 0,
      2, 0, -90, 0,
      11, 0, 30, 30,
      20, 0, -35, -5
    };
    this.dashFrames[6] = new short[] {
      1, 35, 0, -5, 45,
      30, 1, -15, 0,
      4, 0, -92, 0,
      11, 0, 40, 30,
      19, 0, -38, -27
    };
    this.dashFrames[7] = new short[] {
      1, 35, 0, -5, 45,
      30, 2, -15, 0,
      26, 0, -56, -20,
      17, 0, -56, -74,
      17, 0, -41, -110,
      16, 0, -24, 23,
      18, 0, -17, -24,
      5, 0, 84, 24,
      5, 0, 97, 33,
      5, 0, 78, 54
    };
    this.dashFrames[8] = new short[] {
      1, 35, 0, -5, 45,
      30, 3, -15, 0,
      27, 0, -46, -18,
      26, 0, -48, -80,
      26, 0, -45, -100,
      3, 0, -42, 14,
      22, 0, -27, -18
    };
    this.dashFrames[9] = new short[] {
      1, 35, 0, -5, 45,
      30, 0, -15, 0,
      2, 0, -90, 0,
      11, 0, 30, 30,
      20, 0, -35, -5
    };
    this.dashFrames[10] = new short[] {
      1, 35, 0, -5, 45,
      30, 1, -15, 0,
      4, 0, -92, 0,
      11, 0, 40, 30,
      19, 0, -38, -27
    };
    this.dashFrames[11] = new short[] {
      1, 35, 0, -5, 45,
      30, 2, -15, 0,
      26, 0, -56, -20,
      17, 0, -56, -74,
      17, 0, -41, -110,
      16, 0, -24, 23,
      18, 0, -17, -24,
      5, 0, 84, 24,
      5, 0, 97, 33,
      5, 0, 78, 54
    };
    this.dashFrames[12] = new short[] {
      1, 35, 0, -5, 45,
      30, 3, -15, 0,
      27, 0, -46, -18,
      26, 0, -48, -80,
      26, 0, -45, -100,
      3, 0, -42, 14,
      22, 0, -27, -18
    };
    this.dashFrames[13] = new short[] {
      1, 35, 0, -5, 45,
      30, 0, -15, 0,
      2, 0, -90, 0,
      11, 0, 30, 30,
      20, 0, -35, -5
    };
    this.dashFrames[14] = new short[] {
      1, 35, 0, -5, 45,
      30, 1, -15, 0,
      4, 0, -92, 0,
      11, 0, 40, 30,
      19, 0, -38, -27
    };
    this.dashFrames[15] = new short[] {
      1, 35, 0, -5, 45,
      30, 2, -15, 0,
      26, 0, -56, -20,
      17, 0, -56, -74,
      17, 0, -41, -110,
      16, 0, -24, 23,
      18, 0, -17, -24,
      5, 0, 84, 24,
      5, 0, 97, 33,
      5, 0, 78, 54
    };
    this.dashFrames[16] = new short[] {
      1, 35, 0, -5, 45,
      30, 3, -15, 0,
      27, 0, -46, -18,
      26, 0, -48, -80,
      26, 0, -45, -100,
      3, 0, -42, 14,
      22, 0, -27, -18
    };
    // Here the entry for slot 27 comes before the body entry for slot 30, unlike the frames before
    // it, which may change which sprite is painted over the other.
    this.dashFrames[17] = new short[] {
      1, 35, 0, -5, 45,
      27, 0, -38, -18,
      30, 4, -15, 0,
      10, 0, -60, 30,
      11, 0, 40, 30,
      24, 0, 5, 0,
      25, 0, -22, -14
    };
    this.dashFrames[18] = new short[] {
      1, 35, 0, -5, 45,
      30, 5, -15, 0,
      10, 0, -70, 30,
      11, 0, 50, 30,
      5, 0, -35, -15,
      6, 0, -28, 6,
      6, 0, -15, 16,
      6, 0, -25, 30
    };
    this.dashFrames[19] = new short[] {
      1, 35, 0, -5, 45,
      30, 5, -15, 0,
      10, 0, -80, 30,
      11, 0, 60, 30,
      5, 0, -19, -28,
      6, 0, -28, -6,
      6, 0, -15, 7,
      6, 0, -26, 21
    };

    // ----------------------------------------------------------------
    // hitFrames (6 sub-arrays)
    // ----------------------------------------------------------------
    this.hitFrames = new short[6][];
    // Unlike the other groups, there is no shadow entry here: the leading 1 is followed by a
    // single entry stepping sprite 31 through its four frames at (-20, -3).
    this.hitFrames[0] = new short[] {1, 31, 0, -20, -3};
    this.hitFrames[1] = new short[] {1, 31, 1, -20, -3};
    this.hitFrames[2] = new short[] {1, 31, 2, -20, -3};
    this.hitFrames[3] = new short[] {1, 31, 3, -20, -3};
    // The last two frames hold only the leading value and no four-value entries. They still count
    // toward effectWidth, so state 4 lasts six frames even though only four carry sprite data.
    this.hitFrames[4] = new short[1];
    this.hitFrames[5] = new short[1];

    // ----------------------------------------------------------------
    // comboFrames (14 sub-arrays)
    // ----------------------------------------------------------------
    this.comboFrames = new short[14][];
    // The idle sway runs under sprite 32 at (-50, -50), which steps through its 12 frames. Frame 9
    // is held for three frames, giving 14 frames in all.
    this.comboFrames[0] = new short[] {
      1, 35, 0, -5, 45,
      0, 0, 0, 0,
      32, 0, -50, -50
    };
    this.comboFrames[1] = new short[] {
      1, 35, 0, -5, 45,
      0, 0, 0, 0,
      32, 1, -50, -50
    };
    this.comboFrames[2] = new short[] {
      1, 35, 0, -5, 45,
      0, 1, 2, 0,
      32, 2, -50, -50
    };
    this.comboFrames[3] = new short[] {
      1, 35, 0, -5, 45,
      0, 1, 2, 0,
      32, 3, -50, -50
    };
    this.comboFrames[4] = new short[] {
      1, 35, 0, -5, 45,
      0, 2, 2, 0,
      32, 4, -50, -50
    };
    this.comboFrames[5] = new short[] {
      1, 35, 0, -5, 45,
      0, 2, 2, 0,
      32, 5, -50, -50
    };
    this.comboFrames[6] = new short[] {
      1, 35, 0, -5, 45,
      0, 1, 2, 0,
      32, 6, -50, -50
    };
    this.comboFrames[7] = new short[] {
      1, 35, 0, -5, 45,
      0, 1, 2, 0,
      32, 7, -50, -50
    };
    this.comboFrames[8] = new short[] {
      1, 35, 0, -5, 45,
      0, 0, 0, 0,
      32, 8, -50, -50
    };
    this.comboFrames[9] = new short[] {
      1, 35, 0, -5, 45,
      0, 0, 0, 0,
      32, 9, -50, -50
    };
    this.comboFrames[10] = new short[] {
      1, 35, 0, -5, 45,
      0, 1, 2, 0,
      32, 9, -50, -50
    };
    this.comboFrames[11] = new short[] {
      1, 35, 0, -5, 45,
      0, 1, 2, 0,
      32, 9, -50, -50
    };
    this.comboFrames[12] = new short[] {
      1, 35, 0, -5, 45,
      0, 2, 2, 0,
      32, 10, -50, -50
    };
    this.comboFrames[13] = new short[] {
      1, 35, 0, -5, 45,
      0, 1, 2, 0,
      32, 11, -50, -50
    };

    // ----------------------------------------------------------------
    // kickFrames (14 sub-arrays)
    // ----------------------------------------------------------------
    this.kickFrames = new short[14][];
    // Same timing as comboFrames, including the triple frame 9, but with sprite 33 drawn at (-60,
    // -30).
    this.kickFrames[0] = new short[] {
      1, 35, 0, -5, 45,
      0, 0, 0, 0,
      33, 0, -60, -30
    };
    this.kickFrames[1] = new short[] {
      1, 35, 0, -5, 45,
      0, 0, 0, 0,
      33, 1, -60, -30
    };
    this.kickFrames[2] = new short[] {
      1, 35, 0, -5, 45,
      0, 1, 2, 0,
      33, 2, -60, -30
    };
    this.kickFrames[3] = new short[] {
      1, 35, 0, -5, 45,
      0, 1, 2, 0,
      33, 3, -60, -30
    };
    this.kickFrames[4] = new short[] {
      1, 35, 0, -5, 45,
      0, 2, 2, 0,
      33, 4, -60, -30
    };
    this.kickFrames[5] = new short[] {
      1, 35, 0, -5, 45,
      0, 2, 2, 0,
      33, 5, -60, -30
    };
    this.kickFrames[6] = new short[] {
      1, 35, 0, -5, 45,
      0, 1, 2, 0,
      33, 6, -60, -30
    };
    this.kickFrames[7] = new short[] {
      1, 35, 0, -5, 45,
      0, 1, 2, 0,
      33, 7, -60, -30
    };
    this.kickFrames[8] = new short[] {
      1, 35, 0, -5, 45,
      0, 0, 0, 0,
      33, 8, -60, -30
    };
    this.kickFrames[9] = new short[] {
      1, 35, 0, -5, 45,
      0, 0, 0, 0,
      33, 9, -60, -30
    };
    this.kickFrames[10] = new short[] {
      1, 35, 0, -5, 45,
      0, 1, 2, 0,
      33, 9, -60, -30
    };
    this.kickFrames[11] = new short[] {
      1, 35, 0, -5, 45,
      0, 1, 2, 0,
      33, 9, -60, -30
    };
    this.kickFrames[12] = new short[] {
      1, 35, 0, -5, 45,
      0, 2, 2, 0,
      33, 10, -60, -30
    };
    this.kickFrames[13] = new short[] {
      1, 35, 0, -5, 45,
      0, 1, 2, 0,
      33, 11, -60, -30
    };

    // ----------------------------------------------------------------
    // jumpFrames (5 sub-arrays)
    // ----------------------------------------------------------------
    this.jumpFrames = new short[5][];
    // The body drifts right by 0, 5, 10, 10, 5 pixels and the shadow's y offset moves from -5 to 5
    // and back. Meanwhile, sprite 34 plays its five frames at (155, -20).
    this.jumpFrames[0] = new short[] {
      1, 35, 0, -5, 45,
      0, 0, 0, 0,
      34, 0, 155, -20
    };
    this.jumpFrames[1] = new short[] {
      1, 35, 0, 0, 45,
      0, 1, 5, 0,
      34, 1, 155, -20
    };
    this.jumpFrames[2] = new short[] {
      1, 35, 0, 5, 45,
      0, 2, 10, 0,
      34, 2, 155, -20
    };
    this.jumpFrames[3] = new short[] {
      1, 35, 0, 5, 45,
      0, 1, 10, 0,
      34, 3, 155, -20
    };
    this.jumpFrames[4] = new short[] {
      1, 35, 0, 0, 45,
      0, 0, 5, 0,
      34, 4, 155, -20
    };

    // ----------------------------------------------------------------
    // guardFrames (7 sub-arrays)
    // ----------------------------------------------------------------
    this.guardFrames = new short[7][];
    // guardFrames, counterFrames and blockFrames share this layout: the idle sway plus one
    // seven-frame sprite (37, 38 or 39) stepped 0 to 6 at (200, 0).
    this.guardFrames[0] = new short[] {
      1, 35, 0, -5, 45,
      0, 0, 0, 0,
      37, 0, 200, 0
    };
    this.guardFrames[1] = new short[] {
      1, 35, 0, -5, 45,
      0, 0, 0, 0,
      37, 1, 200, 0
    };
    this.guardFrames[2] = new short[] {
      1, 35, 0, -5, 45,
      0, 1, 2, 0,
      37, 2, 200, 0
    };
    this.guardFrames[3] = new short[] {
      1, 35, 0, -5, 45,
      0, 1, 2, 0,
      37, 3, 200, 0
    };
    this.guardFrames[4] = new short[] {
      1, 35, 0, -5, 45,
      0, 2, 2, 0,
      37, 4, 200, 0
    };
    this.guardFrames[5] = new short[] {
      1, 35, 0, -5, 45,
      0, 2, 2, 0,
      37, 5, 200, 0
    };
    this.guardFrames[6] = new short[] {
      1, 35, 0, -5, 45,
      0, 1, 2, 0,
      37, 6, 200, 0
    };

    // ----------------------------------------------------------------
    // counterFrames (7 sub-arrays)
    // ----------------------------------------------------------------
    this.counterFrames = new short[7][];
    this.counterFrames[0] = new short[] {
      1, 35, 0, -5, 45,
      0, 0, 0, 0,
      38, 0, 200, 0
    };
    this.counterFrames[1] = new short[] {
      1, 35, 0, -5, 45,
      0, 0, 0, 0,
      38, 1, 200, 0
    };
    this.counterFrames[2] = new short[] {
      1, 35, 0, -5, 45,
      0, 1, 2, 0,
      38, 2, 200, 0
    };
    this.counterFrames[3] = new short[] {
      1, 35, 0, -5, 45,
      0, 1, 2, 0,
      38, 3, 200, 0
    };
    this.counterFrames[4] = new short[] {
      1, 35, 0, -5, 45,
      0, 2, 2, 0,
      38, 4, 200, 0
    };
    this.counterFrames[5] = new short[] {
      1, 35, 0, -5, 45,
      0, 2, 2, 0,
      38, 5, 200, 0
    };
    this.counterFrames[6] = new short[] {
      1, 35, 0, -5, 45,
      0, 1, 2, 0,
      38, 6, 200, 0
    };

    // ----------------------------------------------------------------
    // blockFrames (7 sub-arrays)
    // ----------------------------------------------------------------
    this.blockFrames = new short[7][];
    this.blockFrames[0] = new short[] {
      1, 35, 0, -5, 45,
      0, 0, 0, 0,
      39, 0, 200, 0
    };
    this.blockFrames[1] = new short[] {
      1, 35, 0, -5, 45,
      0, 0, 0, 0,
      39, 1, 200, 0
    };
    this.blockFrames[2] = new short[] {
      1, 35, 0, -5, 45,
      0, 1, 2, 0,
      39, 2, 200, 0
    };
    this.blockFrames[3] = new short[] {
      1, 35, 0, -5, 45,
      0, 1, 2, 0,
      39, 3, 200, 0
    };
    this.blockFrames[4] = new short[] {
      1, 35, 0, -5, 45,
      0, 2, 2, 0,
      39, 4, 200, 0
    };
    this.blockFrames[5] = new short[] {
      1, 35, 0, -5, 45,
      0, 2, 2, 0,
      39, 5, 200, 0
    };
    this.blockFrames[6] = new short[] {
      1, 35, 0, -5, 45,
      0, 1, 2, 0,
      39, 6, 200, 0
    };

    // ----------------------------------------------------------------
    // moveFrames (15 sub-arrays)
    // ----------------------------------------------------------------
    this.moveFrames = new short[15][];
    // Only the idle sway with no overlay, spread over 15 frames (0, 1, 1, 2, 2, 1, 1, 0, 0, ...)
    // so each pose lasts two frames.
    this.moveFrames[0] = new short[] {
      1, 35, 0, -5, 45,
      0, 0, 0, 0
    };
    this.moveFrames[1] = new short[] {
      1, 35, 0, -5, 45,
      0, 1, 2, 0
    };
    this.moveFrames[2] = new short[] {
      1, 35, 0, -5, 45,
      0, 1, 2, 0
    };
    this.moveFrames[3] = new short[] {
      1, 35, 0, -5, 45,
      0, 2, 2, 0
    };
    this.moveFrames[4] = new short[] {
      1, 35, 0, -5, 45,
      0, 2, 2, 0
    };
    this.moveFrames[5] = new short[] {
      1, 35, 0, -5, 45,
      0, 1, 2, 0
    };
    this.moveFrames[6] = new short[] {
      1, 35, 0, -5, 45,
      0, 1, 2, 0
    };
    this.moveFrames[7] = new short[] {
      1, 35, 0, -5, 45,
      0, 0, 0, 0
    };
    this.moveFrames[8] = new short[] {
      1, 35, 0, -5, 45,
      0, 0, 0, 0
    };
    this.moveFrames[9] = new short[] {
      1, 35, 0, -5, 45,
      0, 1, 2, 0
    };
    this.moveFrames[10] = new short[] {
      1, 35, 0, -5, 45,
      0, 1, 2, 0
    };
    this.moveFrames[11] = new short[] {
      1, 35, 0, -5, 45,
      0, 2, 2, 0
    };
    this.moveFrames[12] = new short[] {
      1, 35, 0, -5, 45,
      0, 2, 2, 0
    };
    this.moveFrames[13] = new short[] {
      1, 35, 0, -5, 45,
      0, 1, 2, 0
    };
    this.moveFrames[14] = new short[] {
      1, 35, 0, -5, 45,
      0, 1, 2, 0
    };

    // ----------------------------------------------------------------
    // Composite frame table (12 state groups)
    // ----------------------------------------------------------------
    this.allFrames = new short[][][] {
      this.standFrames,
      this.skillFrames,
      this.attackFrames,
      this.dashFrames,
      this.hitFrames,
      this.comboFrames,
      this.kickFrames,
      this.jumpFrames,
      this.guardFrames,
      this.counterFrames,
      this.blockFrames,
      this.moveFrames
    };

    // ----------------------------------------------------------------
    // Initialize state
    // ----------------------------------------------------------------
    this.mirrored = facingLeft;
    // Starts at the role base position, 50 pixels above the ground line.
    this.posX = GameConfig.roleBaseX;
    this.posY = (GameConfig.roleBaseY - 50);
    this.actionState = 0;
    this.actionTimer = 0;
    // Restarting actionStartTick at the current frameTick makes the first frame last a full
    // interval, as in update.
    this.actionStartTick = frameTick;
    // Must be set before loadEffects, which builds the special-skill image name from roleId, for
    // example "specialskill/specialskill2".
    this.roleId = 2;

    // Load effect sprites
    this.loadEffects(facingLeft);
    // The width and height of the idle body sprite serve as the role's size for the turn arrow and
    // the approach sprite's vertical centring in draw.
    this.width = sprites[0].getWidth();
    this.offsetY = sprites[0].getHeight();
    BattleRole.registerRole(this);
    // Computes frameData and effectWidth for state 0 so draw has a frame table before update first
    // runs.
    this.updateFrameData();
    System.gc();
  }

  /**
   * Fills the sprite slots that the frame tables refer to by index, plus the helper sprites used
   * by draw. reversed is passed as the mirror flag to most sprites and inverted for some, so those
   * face the other way.
   */
  private void loadEffects(boolean reversed) {
    // Slots 0 to 39 are filled below. The highest index used in the frame tables is 39.
    this.sprites = new Sprite[41];
    this.sprites[31] = new Sprite(Screen.loadImage("huaqingyang/effectlose"), 4, null, false, reversed);
    this.sprites[32] = new Sprite(Screen.loadImage("huaqingyang/effectdefense"), 12, null, false, reversed);
    this.sprites[33] = new Sprite(Screen.loadImage("huaqingyang/effectcounter"), 12, null, false, reversed);
    // Slots 34 and 36 to 39, and mainSprite, get !reversed, so they are mirrored opposite to the
    // body sprites.
    this.sprites[34] = new Sprite(Screen.loadImage("huaqingyang/slash"), 5, null, false, !reversed);
    this.sprites[35] = new Sprite(Screen.loadImage("huaqingyang/shadowsmall"), 1, null, false, reversed);
    this.sprites[36] = new Sprite(Screen.loadImage("huaqingyang/effectrage"), 4, null, false, !reversed);
    this.sprites[37] = new Sprite(Screen.loadImage("huaqingyang/effect_life_up"), 7, null, false, !reversed);
    this.sprites[38] = new Sprite(Screen.loadImage("huaqingyang/effect_energy_up"), 7, null, false, !reversed);
    this.sprites[39] = new Sprite(Screen.loadImage("huaqingyang/effect_rage_up"), 7, null, false, !reversed);
    this.sprites[0] = new Sprite(Screen.loadImage("lanleier/lanleier--stand"), 3, null, false, reversed);
    // Slots 1 to 20 load the numbered images effect1 to effect20 one-to-one, each as a single
    // frame.
    for (int i = 1; i <= 20; i++) {
      this.sprites[i] = new Sprite(Screen.loadImage(new StringBuffer("lanleier/effect").append(i).toString()), 1, null, false, reversed);
    }
    // Slots 21 to 27 map to image numbers 1 to 7 (i - 20). For example, slot 24 loads
    // lanleier--effect4.
    for (int i = 21; i <= 27; i++) {
      this.sprites[i] = new Sprite(Screen.loadImage(new StringBuffer("lanleier/lanleier--effect").append(i - 20).toString()), 1, null, false, reversed);
    }
    this.sprites[28] = new Sprite(Screen.loadImage("lanleier/lanleier--attack1"), 3, null, false, reversed);
    this.sprites[29] = new Sprite(Screen.loadImage("lanleier/lanleier--attack2"), 1, null, false, reversed);
    this.sprites[30] = new Sprite(Screen.loadImage("lanleier/lanleier--attack3"), 6, null, false, reversed);
    // A four-frame sprite drawn during the first four frames of a ranged state when its approach
    // frames are active; its width also sets the approach threshold.
    this.mainSprite = new Sprite(Screen.loadImage("baiyou/baiyou--effect01"), 4, null, false, !reversed);
    // Never mirrored, whatever reversed is.
    this.effectSprite = new Sprite(Screen.loadImage(new StringBuffer("specialskill/specialskill").append(this.roleId).toString()), 1, null, false, false);
    // The turn arrow is static and shared by all roles, so only the first role to load creates it
    // and later roles reuse it.
    if (BattleRole.sharedSprite == null) {
      BattleRole.sharedSprite = new Sprite(Screen.loadImage("arrow_choose"), 5, null, false, false);
    }
    // Used in draw as the background box for the hint text; its position sets where the text is
    // drawn.
    this.shadowSprite = new Sprite(Screen.loadImage("dlg_right"), 1, null, false, reversed);
  }

  /**
   * Does nothing unless isNotDisabled() is true. Otherwise it sets frameData to the group for
   * actionState (null if out of range) and effectWidth to that group's frame count. For ranged
   * states it adds two approach frames when the target is far enough away.
   */
  private void updateFrameData() {
    if (!this.isNotDisabled()) {
      return;
    }
    this.frameData = null;
    // A state outside 0 to 11 leaves frameData null and effectWidth 0, and draw then returns
    // without painting.
    if (this.actionState >= 0 && this.actionState < this.allFrames.length) {
      this.frameData = this.allFrames[this.actionState];
    }
    this.effectWidth = 0;
    if (this.frameData != null) {
      // effectWidth is the number of frames in the group, not a pixel width. For example, state 2
      // gives 7 and state 3 gives 20.
      this.effectWidth = this.frameData.length;
    }
    // Example: state 2 has offset 30, and right edges 150 apart give 150 - 30 = 120. If mainSprite
    // were 64 wide, 120 > 32, so effectWidth becomes 7 + 2 = 9.
    if (rangeCheckFlags[this.actionState] == 1) {
      if (BattleRole.getSelectedSlot() >= 0 && BattleRole.getCurrentSlot() >= 0 && BattleRole.getRole(BattleRole.getSelectedSlot()) != null && BattleRole.getRole(BattleRole.getCurrentSlot()) != null) {
        // Only used when both the selected and current slots hold a role; the order of the two
        // roles does not matter because of the absolute value.
        int distance = Math.abs(BattleRole.getRole(BattleRole.getSelectedSlot()).getRightEdge() - BattleRole.getRole(BattleRole.getCurrentSlot()).getRightEdge()) - rangeOffsets[this.actionState];
        if (distance > this.mainSprite.getWidth() / 2) {
          this.effectWidth += 2;
          return;
        }
      } else {
        // With no valid pair of roles, half the screen width stands in for the distance. For
        // example, a width of 240 in state 3 gives 120 - 15 = 105.
        int distance = Math.abs(Screen.screenWidth / 2) - rangeOffsets[this.actionState];
        if (distance > this.mainSprite.getWidth() / 2) {
          this.effectWidth += 2;
        }
      }
    }
  }

  /**
   * Advances the role by one tick. The frame counter steps every interval ticks, and when it
   * reaches effectWidth the state ends.
   */
  public final void update() {
    // frameTick is advanced first so the modulo test below counts this tick. The queued action is
    // applied before updateFrameData so a newly set state gets its own frameData and effectWidth.
    this.frameTick++;
    this.applyQueuedAction();
    this.updateFrameData();
    // interval is the number of ticks each frame is held. For example, the 20 dash frames at 3
    // ticks each run 60 ticks, or 66 ticks with the two approach frames.
    int interval = 1;
    switch (this.actionState) {
      case 0:
        interval = 5;
        break;
      case 1:
        interval = 4;
        // Subtracting the approach frames (0 or 2) ties the sound to the attack's own frame. For
        // example, with approach frames the sound plays at actionTimer 4, which is body frame 2.
        if (this.actionTimer - (this.effectWidth - this.frameData.length) == 2) {
          SoundManager.playAttack(this.roleId);
        }
        break;
      case 2:
        interval = 3;
        if (this.actionTimer - (this.effectWidth - this.frameData.length) == 3) {
          SoundManager.playAttackX(this.roleId);
        }
        break;
      case 3:
        interval = 3;
        // The rage sound plays twice: on the dash's first body frame and on body frame 13.
        if (this.actionTimer - (this.effectWidth - this.frameData.length) == 0 || this.actionTimer - (this.effectWidth - this.frameData.length) == 13) {
          SoundManager.playRage(this.roleId);
        }
        break;
      case 4:
        interval = 5;
        // Called on every tick while actionTimer is still 0, which with interval 5 can be several
        // consecutive ticks.
        if (this.actionTimer == 0) {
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
      case -1:
      default:
        interval = 1;
        break;
    }
    // The count starts from actionStartTick, so each new state holds its first frame for a full
    // interval ticks.
    if ((this.frameTick - this.actionStartTick) % interval == 0) {
      // actionTimer is the frame index. Reaching effectWidth means every frame, including any
      // approach frames, has been shown.
      this.actionTimer++;
      switch (this.actionState) {
        case -1:
          if (this.actionTimer >= this.effectWidth) {
            this.actionTimer = 0;
          }
          break;
        case 0:
          if (this.actionTimer >= this.effectWidth) {
            // State 0 loops back to itself, while most other states fall back to state 0 at their
            // end, each time restarting the timer and start tick.
            this.actionState = 0;
            this.actionTimer = 0;
            this.actionStartTick = this.frameTick;
          }
          break;
        case 1:
          if (this.actionTimer >= this.effectWidth) {
            this.actionState = 0;
            this.actionTimer = 0;
            this.actionStartTick = this.frameTick;
          }
          break;
        case 2:
          if (this.actionTimer >= this.effectWidth) {
            this.actionState = 0;
            this.actionTimer = 0;
            this.actionStartTick = this.frameTick;
          }
          break;
        case 3:
          if (this.actionTimer >= this.effectWidth) {
            this.actionState = 0;
            this.actionTimer = 0;
            this.actionStartTick = this.frameTick;
          }
          break;
        case 4:
          // The hit state ends in -1 without resetting actionTimer or actionStartTick. In state -1
          // the timer is then reset to 0 against the effectWidth that updateFrameData gives for
          // that state.
          if (this.actionTimer >= this.effectWidth) {
            this.actionState = -1;
          }
          break;
        case 5:
          if (this.actionTimer >= this.effectWidth) {
            this.actionState = 0;
            this.actionTimer = 0;
            this.actionStartTick = this.frameTick;
          }
          break;
        case 6:
          if (this.actionTimer >= this.effectWidth) {
            this.actionState = 0;
            this.actionTimer = 0;
            this.actionStartTick = this.frameTick;
          }
          break;
        case 7:
          if (this.actionTimer >= this.effectWidth) {
            this.actionState = 0;
            this.actionTimer = 0;
            this.actionStartTick = this.frameTick;
          }
          break;
        case 8:
          if (this.actionTimer >= this.effectWidth) {
            this.actionState = 0;
            this.actionTimer = 0;
            this.actionStartTick = this.frameTick;
          }
          break;
        case 9:
          if (this.actionTimer >= this.effectWidth) {
            this.actionState = 0;
            this.actionTimer = 0;
            this.actionStartTick = this.frameTick;
          }
          break;
        case 10:
          if (this.actionTimer >= this.effectWidth) {
            this.actionState = 0;
            this.actionTimer = 0;
            this.actionStartTick = this.frameTick;
          }
          break;
        case 11:
        default:
          if (this.actionTimer >= this.effectWidth) {
            this.actionState = 0;
            this.actionTimer = 0;
            this.actionStartTick = this.frameTick;
          }
          break;
      }
    }
    // Keeps actionTimer non-negative so it can serve as a frame index in draw and isDone.
    if (this.actionTimer < 0) {
      this.actionTimer = 0;
    }
    // Run again because the state may have changed above, so draw sees the frameData and
    // effectWidth of the state it will paint.
    this.updateFrameData();
  }

  /**
   * Paints the current frame at posX/posY. For ranged states it first shifts the body and may draw
   * the approach sprite, then adds the turn arrow in state 0 and the hint box whenever
   * BattleScreen.instance exists.
   */
  public final void draw(Graphics g) {
    if (!this.isNotDisabled()) {
      return;
    }
    if (this.frameData == null) {
      return;
    }
    // effectPhase starts as the raw frame index and is lowered by 2 below once the approach frames
    // have played, so it indexes frameData directly.
    this.effectPhase = this.actionTimer;
    this.initX = this.posX;
    this.initY = this.posY;
    // Repeats the distance test from updateFrameData so the extra frames counted there are the
    // ones skipped here.
    if (rangeCheckFlags[this.actionState] != 0) {
      int distance;
      if (BattleRole.getSelectedSlot() >= 0 && BattleRole.getCurrentSlot() >= 0 && BattleRole.getRole(BattleRole.getSelectedSlot()) != null && BattleRole.getRole(BattleRole.getCurrentSlot()) != null) {
        // This must match updateFrameData's calculation. There the same value decides whether the
        // two extra frames were counted.
        distance = Math.abs(BattleRole.getRole(BattleRole.getSelectedSlot()).getRightEdge() - BattleRole.getRole(BattleRole.getCurrentSlot()).getRightEdge()) - rangeOffsets[this.actionState];
      } else {
        distance = Math.abs(Screen.screenWidth / 2) - rangeOffsets[this.actionState];
      }
      // The body moves by the full distance: it is subtracted when mirrored and
      // sprites[0].isMirrored() agree and added when they differ.
      if (distance > 0) {
        if (this.mirrored) {
          if (this.sprites[0].isMirrored()) {
            this.initX -= distance;
          } else {
            this.initX += distance;
          }
        } else if (this.sprites[0].isMirrored()) {
          this.initX += distance;
        } else {
          this.initX -= distance;
        }
      }
      // Same threshold as updateFrameData, so this branch runs exactly when effectWidth includes
      // the two approach frames.
      if (distance > this.mainSprite.getWidth() / 2) {
        if (this.effectPhase < 4) {
          // j runs 1, 2, 3, 3 over phases 0 to 3. For example, distance 120 and a 64-wide
          // mainSprite give (120 - 32) / 3 = 29, so the offset steps 29, 58, 87, 87.
          int j = this.effectPhase + 1;
          if (j == 4) {
            j = 3;
          }
          if (this.mirrored) {
            this.mainSprite.setOffsetX(this.getLeftEdge() + (distance - this.mainSprite.getWidth() / 2) / 3 * j);
            this.mainSprite.setOffsetY(this.initY + (this.offsetY - this.mainSprite.getHeight()) / 2);
            this.mainSprite.paintFrame(g, this.effectPhase);
          } else {
            this.mainSprite.setOffsetX(Screen.screenWidth - this.getLeftEdge() + (distance - this.mainSprite.getWidth() / 2) / 3 * j);
            this.mainSprite.setOffsetY(this.initY + (this.offsetY - this.mainSprite.getHeight()) / 2);
            this.mainSprite.paintFrame(g, this.effectPhase);
          }
        }
        // During the first two frames only the approach sprite is drawn, not the body.
        if (this.effectPhase < 2) {
          return;
        }
        // Phases 2 and 3 draw both the approach sprite and body frames 0 and 1. The last timer
        // value, effectWidth - 1, becomes the group's final frame index.
        this.effectPhase -= 2;
      }
    }
    // Paints the current frame's entries, starting from initX and initY, which may have been
    // shifted above.
    BattleRole.drawLinkedSprites(g, this.frameData, this.effectPhase, this.sprites, this.initX, this.initY);
    switch (this.actionState) {
      case 0:
        // The arrow appears only in state 0 and only on this role's turn: the player's turn for a
        // mirrored role, the opponent's turn otherwise.
        if (BattleRole.sharedSprite != null && BattleScreen.instance != null && (BattleScreen.instance.isPlayerTurn() && this.mirrored || !BattleScreen.instance.isPlayerTurn() && !this.mirrored)) {
          if (this.mirrored) {
            BattleRole.sharedSprite.setPositionX(this.getLeftEdge() + (this.width - BattleRole.sharedSprite.getWidth()) / 2 + 11);
          } else {
            BattleRole.sharedSprite.setPositionX(this.getRightEdge() + (this.width - BattleRole.sharedSprite.getWidth()) / 2 - 11);
          }
          BattleRole.sharedSprite.setPositionY(this.initY - BattleRole.sharedSprite.getHeight());
          // Dividing frameTick by 5 advances the arrow one frame every five ticks and wraps at its
          // frame count.
          BattleRole.sharedSprite.paintFrame(g, this.frameTick / 5 % BattleRole.sharedSprite.frameCount);
        }
        break;
    }
    if (BattleScreen.instance != null) {
      int timeoutState;
      // A mirrored role reads the player's timeout state, any other role the opponent's. The hint
      // is drawn only for states 0, 1 and 2.
      timeoutState = this.mirrored ? BattleScreen.instance.getPlayerTimeoutState() : BattleScreen.instance.getOpponentTimeoutState();
      boolean needsHint = false;
      switch (timeoutState) {
        case 0:
          needsHint = true;
          break;
        case 1:
          needsHint = true;
          break;
        case 2:
          needsHint = true;
          break;
      }
      if (needsHint) {
        // The box sits just above the role but is clamped so it never starts above the top of the
        // screen.
        this.shadowSprite.setPositionY(this.initY - this.shadowSprite.getHeight() < 0 ? 0 : this.initY - this.shadowSprite.getHeight());
        // Places the box 20 pixels from the right screen edge; the - 30 + 10 amounts to - 20.
        this.shadowSprite.setPositionX(Screen.screenWidth - this.shadowSprite.getWidth() - 30 + 10);
        this.shadowSprite.paintFrame(g, 0);
        int dlgX;
        // For a mirrored box the x position is measured from the right edge of the screen, so it
        // is converted back to a left-based x before the text is placed.
        if (this.shadowSprite.isMirrored()) {
          dlgX = Screen.screenWidth - (this.shadowSprite.getPositionX() + this.shadowSprite.getWidth());
        } else {
          dlgX = this.shadowSprite.getPositionX();
        }
        dlgX += 3;
        int dlgY = this.shadowSprite.getPositionY();
        int dlgW = this.shadowSprite.getWidth() - 6;
        g.setFont(Screen.font);
        int wrappedHeight;
        // The text is drawn in a 40-pixel-high area inset 3 pixels on each side and scrolled by
        // extent. Lines are chosen by timeout state and roleId.
        wrappedHeight = Screen.drawText(g, BattleRole.dialogLines[timeoutState][this.roleId], dlgX, dlgY, dlgW, 40, 16777215, this.extent);
        // When the text is taller than the box, extent moves by 2 every 125 ms, up until it passes
        // wrappedHeight - 40 and then back down below 0, so the text scrolls back and forth.
        if (wrappedHeight > 0) {
          if (this.active) {
            if (System.currentTimeMillis() - this.timeStamp > 125L) {
              this.timeStamp = System.currentTimeMillis();
              this.extent += 2;
            }
            if (this.extent > wrappedHeight - 40) {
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
          // Otherwise extent is set to a negative offset that centres one line vertically. For
          // example, a font height of 16 gives -(40 - 16) / 2 = -12.
          this.extent = -(40 - Screen.fontHeight) / 2;
        }
      }
      // Called only when a battle screen exists, after the body and hint are drawn.
      this.drawEffect(g);
    }
  }

  /**
   * Returns true only on fixed frames of states 1, 2 and 3, counted after any approach frames. For
   * example, state 3 at actionTimer 7 with approach frames gives 5, which is within 5 to 16, so it
   * returns true.
   */
  public final boolean isDone() {
    int timer = this.actionTimer;
    if (this.frameData != null) {
      // Removes the two approach frames when updateFrameData added them, so the frame numbers
      // below match the body frames.
      timer -= this.effectWidth - this.frameData.length;
    }
    switch (this.actionState) {
      case 1:
        if (timer == 3) return true;
        break;
      case 2:
        if (timer == 2) return true;
        break;
      case 3:
        if (timer >= 5 && timer <= 16) return true;
        break;
    }
    return false;
  }

  public final void handleInput(int keyCode) {
    // The key code is not read: any call sets posY to 94.
    this.posY = 94;
  }

}
