package com.fenrivio.game1110;

/**
 * Positions that depend on the screen, set once by init() before the first scene.
 */
public final class GameConfig {
	public static int screenWidth;
	public static int screenHeight;
	/** The mirror axis of sprites: the screen width. */
	public static int tileSize;
	public static int fontHeight;
	/** Non-zero on screens taller than 320, which show the ui/add_bg band on top. */
	public static int layoutMode;
	public static int topY;
	public static int timerY;
	public static int panelY;
	public static int boardX = 32;
	public static int boardY = 7;
	public static int cellWidth = 22;
	public static int cellHeight = 22;
	/** Pixels a falling cube moves in each step. */
	public static int[] moveOffsets = {4, 7, 11, 15, 18, 22};
	/** Where a fighter stands: its left edge and its ground line. */
	public static int roleBaseX = 26;
	public static int roleBaseY = 144;

	private GameConfig() {
	}

	public static void init() {
		screenWidth = Screen.screenWidth;
		screenHeight = Screen.screenHeight;
		tileSize = screenWidth;
		fontHeight = Screen.fontHeight;
		layoutMode = screenHeight > 320 ? 1 : 0;
		topY = screenHeight - 70;
		timerY = 4;
		panelY = layoutMode != 0 ? screenHeight - 320 : 0;
	}
}
