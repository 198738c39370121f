package com.fenrivio.game1110;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.engine.Engine;

/**
 * The screen's size and font, image loading, random numbers and the text and frame drawing that
 * every scene shares.
 */
public final class Screen {
	public static int screenWidth = Engine.instance.getWidth();
	public static int screenHeight = Engine.instance.getHeight();
	public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	public static int fontHeight = font.getHeight();

	private static Random random = new Random();

	private Screen() {
	}

	/**
	 * Loads /image/<name>.png; null when it cannot be loaded.
	 */
	public static Image loadImage(String name) {
		return Sprite.loadImage(name);
	}

	/**
	 * A number from lo up to, not including, hi.
	 */
	public static int random(int lo, int hi) {
		return lo + (random.nextInt() >>> 1) % (hi - lo);
	}

	/**
	 * Wraps the text, character by character and at '\n', into the box (x, y, w, h), drawn from
	 * scroll pixels down in the text and clipped to the box. Returns the wrapped text's height, 0
	 * for an empty text.
	 */
	public static int drawText(Graphics g, String text, int x, int y, int w, int h, int color, int scroll) {
		Font f = g.getFont();
		int lineHeight = f.getHeight();
		int clipX = g.getClipX(), clipY = g.getClipY(), clipW = g.getClipWidth(), clipH = g.getClipHeight();
		g.clipRect(x, y, w, h);
		g.setColor(color);
		int lines = 0;
		int start = 0;
		while (start < text.length()) {
			int end = start;
			int width = 0;
			while (end < text.length() && text.charAt(end) != '\n') {
				int cw = f.charWidth(text.charAt(end));
				if (width + cw > w && end > start) {
					break;
				}
				width += cw;
				end++;
			}
			g.drawSubstring(text, start, end - start, x, y - scroll + lines * lineHeight, Graphics.TOP | Graphics.LEFT);
			lines++;
			start = end < text.length() && text.charAt(end) == '\n' ? end + 1 : end;
		}
		g.setClip(clipX, clipY, clipW, clipH);
		return lines * lineHeight;
	}

	/**
	 * Draws frame (col, row) of a sheet of w x h frames at (x, y).
	 */
	public static void drawRegion(Image image, int col, int x, int y, int w, int h, int row, Graphics g) {
		g.drawRegion(image, col * w, row * h, w, h, javax.microedition.lcdui.game.Sprite.TRANS_NONE, x, y,
				Graphics.TOP | Graphics.LEFT);
	}

	/** The image flipped left to right. */
	public static Image mirror(Image image) {
		return Image.createImage(image, 0, 0, image.getWidth(), image.getHeight(),
				javax.microedition.lcdui.game.Sprite.TRANS_MIRROR);
	}

	public static void drawNumber(Graphics g, int x, int y, int n, int color) {
		g.setColor(color);
		g.drawString(String.valueOf(n), x, y, Graphics.TOP | Graphics.LEFT);
	}
}
