/*
 * Loads each numbered piece once, then paints the row from a top-left corner, each piece starting
 * where the previous piece's width ends.
 */
package game.engine;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.fenrivio.game1110.Screen;

/**
 * A border drawn from numbered pieces (prefix + 0 .. pieces - 1) laid side by side.
 */
public class FrameImage {
	private Image[] pieces;
	private int height;

	public FrameImage(String prefix, int count) {
		pieces = new Image[count];
		for (int i = 0; i < count; i++) {
			pieces[i] = Screen.loadImage(prefix + i);
			// Keeps the tallest piece: pieces 12, 16 and 14 high give 16; a count of 0 leaves 0.
			height = Math.max(height, pieces[i].getHeight());
		}
	}

	public int getHeight() {
		return height;
	}

	public void paint(Graphics g, int x, int y) {
		for (int i = 0; i < pieces.length; i++) {
			g.drawImage(pieces[i], x, y, Graphics.TOP | Graphics.LEFT);
			x += pieces[i].getWidth();
		}
	}
}
