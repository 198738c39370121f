package com.fenrivio.game1110;

/**
 * Positions on the role choice screen (Dialog), laid out for 240x320. The top panel
 * (choose_role/bg2 and its border) holds the portraits, the names, the info panel and the intro
 * text; the lower background (choose_role/bg1) holds the ten role icons. On a taller screen the
 * whole layout moves down by topOffset and ui/add_bg fills the band above it.
 */
public final class Layout {
    /** Height of the band above the layout: non-zero exactly when GameConfig.layoutMode is. */
    public static int topOffset = GameConfig.layoutMode != 0 ? GameConfig.screenHeight - 320 : 0;
    /** Top of the two role names (anchored top-centre), measured from topOffset. */
    public static int labelOffset = 6;
    /** The intro text box inside the top panel, its y measured from topOffset. */
    public static int textX = 10;
    public static int textY = 10;
    public static int textWidth = GameConfig.screenWidth - 20;
    /** Set again to the panel's height less 20 once the panel is loaded: 10 px clear each side. */
    public static int textHeight = 140;
    /** Bottom edge of the lower background: the bottom of the screen. */
    public static int bottomY = topOffset + 320;
    /**
     * Top-left corner of each slot position's icon. Positions 7 to 9 stand in the back row, 0 to 3
     * in the middle row and 4 to 6 in the front row, so the drawing order puts the front row on
     * top. From left to right the cursor visits 0, 5, 1, 2, 3, 6, 4, then 7, 8, 9. Role 7 stands at
     * position 8, and its arrow (77 px in) points at the screen's centre.
     */
    public static int[] slotX = {2, 68, 100, 132, 198, 35, 165, 4, 43, 190};
    public static int[] slotY = {topOffset + 180, topOffset + 180, topOffset + 180, topOffset + 180,
            topOffset + 215, topOffset + 215, topOffset + 215, topOffset + 140, topOffset + 140,
            topOffset + 140};
    /**
     * Frames of the lightning that strikes the chosen role, one entry every 4 ticks; -1 shows
     * nothing. It flickers through its three frames, goes dark and strikes once more.
     */
    public static int[] frameTimes = {0, 1, 2, 1, 2, -1, 0, 1, 2, -1};

    private Layout() {
    }
}
