package game.engine;

import javax.microedition.lcdui.Graphics;

/**
 * One screen of the game. The engine updates the current scene once a frame on its own thread,
 * paints it on the display's thread, and hands it the keys and taps.
 */
public interface Scene {
	void update();

	void paint(Graphics g);

	void keyPressed(int keyCode);

	void pointerPressed(int x, int y);
}
