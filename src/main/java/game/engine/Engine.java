package game.engine;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Full-screen canvas that holds the current scene and runs the game loop: update the scene,
 * repaint, sleep the frame interval.
 */
public class Engine extends Canvas implements Runnable {
	public static Engine instance;

	private static final int FRAME_INTERVAL = 50;

	private Scene scene;
	/** The current scene has been updated since it was set, so it may be painted. */
	private boolean ready;
	private boolean running;
	private Thread loop;

	Engine() {
		setFullScreenMode(true);
		instance = this;
	}

	/**
	 * Makes a scene current. It is painted once its first update has run.
	 */
	public void setScene(Scene scene) {
		this.ready = false;
		this.scene = scene;
		repaint();
	}

	/**
	 * Stops painting the current scene, for a scene that is about to drop its resources.
	 */
	public void clear() {
		this.ready = false;
	}

	public boolean isReady() {
		return ready;
	}

	public int getFrameInterval() {
		return FRAME_INTERVAL;
	}

	public int getFps() {
		return 1000 / FRAME_INTERVAL;
	}

	void start() {
		running = true;
		if (loop == null) {
			loop = new Thread(this);
			loop.start();
		}
	}

	void stop() {
		running = false;
		loop = null;
	}

	public void run() {
		Thread self = Thread.currentThread();
		while (loop == self) {
			long start = System.currentTimeMillis();
			Scene current = scene;
			if (running && current != null) {
				current.update();
				if (current == scene) {
					ready = true;
				}
				repaint();
				serviceRepaints();
			}
			long wait = FRAME_INTERVAL - (System.currentTimeMillis() - start);
			try {
				Thread.sleep(wait > 0 ? wait : 1);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	protected void paint(Graphics g) {
		Scene current = scene;
		if (current != null) {
			current.paint(g);
		}
	}

	protected void keyPressed(int keyCode) {
		Scene current = scene;
		if (current != null) {
			current.keyPressed(keyCode);
		}
	}

	protected void pointerPressed(int x, int y) {
		Scene current = scene;
		if (current != null) {
			current.pointerPressed(x, y);
		}
	}
}
