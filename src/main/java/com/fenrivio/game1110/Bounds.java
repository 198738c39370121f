package com.fenrivio.game1110;

/**
 * This class is used to store a rectangular region.
 */
public class Bounds {

	/**
	 * Read from GameConfig when the class loads; later changes to tileSize are not picked up.
	 */
	public static int defaultSize = GameConfig.tileSize;

	protected int x, y;
	protected int width, height;

	public Bounds() {
		this(0, 0, 1, 1);
	}

	public Bounds(int width, int height) {
		this(0, 0, width, height);
	}

	public Bounds(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	/**
	 * Gets the x-coordinate of this bounds object.
	 */
	public int getX() {
		return x;
	}

	/**
	 * Gets the y-coordinate of this bounds object.
	 */
	public int getY() {
		return y;
	}

	/**
	 * Gets the width of this bounds object.
	 */
	public int getWidth() {
		return width;
	}

	/**
	 * Gets the height of this bounds object.
	 */
	public int getHeight() {
		return height;
	}

	/**
	 * Checks whether the given point lies within the bounds of this object.
	 */
	public boolean contains(int x, int y) {
		// The region is half-open: with x 0 and width 10, points 0 to 9 are inside and 10 is
		// outside.
		if (x >= this.x && x < (this.x + this.width) && y >= this.y && y < (this.y + this.height))
			return true;
		else
			return false;
	}
}
