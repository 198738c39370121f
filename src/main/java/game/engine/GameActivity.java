package game.engine;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import com.fenrivio.game1110.SoundManager;

/**
 * The MIDlet base: the first start creates the engine, makes it current and sets the start scene;
 * later starts resume the game where it was paused.
 */
public abstract class GameActivity extends MIDlet {
	public static GameActivity instance;

	private Engine engine;

	protected GameActivity() {
		instance = this;
	}

	public abstract Scene createStartScene();

	protected void startApp() {
		if (engine == null) {
			engine = new Engine();
			Display.getDisplay(this).setCurrent(engine);
			engine.setScene(createStartScene());
		} else {
			SoundManager.resumeSound();
			refresh();
		}
		engine.start();
	}

	protected void pauseApp() {
		engine.stop();
		SoundManager.pauseSound();
	}

	protected void destroyApp(boolean unconditional) {
		if (engine != null) {
			engine.stop();
		}
		SoundManager.unloadAll();
	}

	public void exitGame() {
		destroyApp(true);
		notifyDestroyed();
	}

	/**
	 * Opens the MIDlet's own link (MIDlet-Info-URL); the game stays where it is.
	 */
	public void handleMenuItem() {
		try {
			platformRequest(getAppProperty("MIDlet-Info-URL"));
		} catch (ConnectionNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Makes the engine current again (after a form was shown) and repaints it.
	 */
	public static void refresh() {
		Display.getDisplay(instance).setCurrent(Engine.instance);
		Engine.instance.repaint();
	}

	/** Called when a scene has been built or an overlay has closed. */
	public static void onSceneReady() {
		refresh();
	}

	/** The in-battle menu opens: the music stops until it closes. */
	public static void onBattlePaused() {
		SoundManager.pauseSound();
	}

	public static void onBattleResumed() {
		SoundManager.resumeSound();
	}
}
