package com.fenrivio.game1110;

import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import game.engine.Engine;
import game.engine.Scene;

/**
 * Plays the real MIDlet com.fenrivio.game1110.Game as a user would: keys and taps through the
 * display, a paint after each step. Loaded inside a Phone, so its statics are that phone's.
 */
final class Play {
	private static Throwable error;

	private Play() {
	}

	/** Starts the game and waits for its first scene. */
	static void start() {
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) {
				error = e;
			}
		});
		Headless.main(new String[] { "--rms", "file", "--resizableDevice", "240", "320", "--appclassloader", "system",
				"com.fenrivio.game1110.Game" });
		for (int i = 0; i < 100 && (Engine.instance == null || scene() == null); i++) {
			sleep(50);
		}
		set(Screen.class, "random", new java.util.Random(1)); // the same gems and opponents every run
	}

	/** Starts the game, answers the sound question with "off" and waits for the title menu. */
	static MainScreen toMenu() {
		start();
		waitFor(SplashScreen.class);
		while (!(scene() instanceof MainScreen)) {
			key(-7);
			frames(5);
		}
		frames(5);
		return (MainScreen) scene();
	}

	static void stop() {
		if (MIDletBridge.getMIDletAccess() != null && Engine.instance != null) {
			try {
				MIDletBridge.getMIDletAccess().destroyApp(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	static Scene scene() {
		return (Scene) field(Engine.instance, "scene");
	}

	/** A private field of the game's, for state the game has no getter for. */
	static Object field(Object owner, String name) {
		try {
			return declared(owner, name).get(owner instanceof Class ? null : owner);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/** Test data only: the seed of the game's random numbers, laid cubes, the cursor of a key move. */
	static void set(Object owner, String name, Object value) {
		try {
			declared(owner, name).set(owner instanceof Class ? null : owner, value);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private static Field declared(Object owner, String name) {
		try {
			Field f = (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
			f.setAccessible(true);
			return f;
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		}
	}

	static void key(int code) {
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
		frames(3);
	}

	static void tap(int x, int y) {
		MIDletBridge.getMIDletAccess().getDisplayAccess().pointerPressed(x, y);
		frames(3);
	}

	/** Lets n frames of the game loop run, then paints the screen. */
	static void frames(int n) {
		sleep(n * Engine.instance.getFrameInterval());
		paint();
	}

	static void paint() {
		check();
		// As on the phone, paint between two updates (the game loop sleeping), not during one.
		Thread loop = (Thread) field(Engine.instance, "loop");
		for (int i = 0; i < 200 && loop != null && loop.getState() != Thread.State.TIMED_WAITING; i++) {
			sleep(1);
		}
		try {
			Image screen = Image.createImage(240, 320);
			Method paint = Canvas.class.getDeclaredMethod("paint", javax.microedition.lcdui.Graphics.class);
			paint.setAccessible(true);
			paint.invoke(Engine.instance, screen.getGraphics());
		} catch (java.lang.reflect.InvocationTargetException e) {
			throw new RuntimeException("paint failed", e.getCause());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Waits (up to 30 s) until the current scene is of the given class. */
	static <T> T waitFor(Class<T> type) {
		for (int i = 0; i < 600; i++) {
			check();
			Scene s = scene();
			if (type.isInstance(s)) {
				return type.cast(s);
			}
			sleep(50);
		}
		fail("no " + type.getSimpleName() + " after 30 s; the scene is " + scene());
		return null;
	}

	private static void check() {
		if (error != null) {
			throw new RuntimeException("the game failed", error);
		}
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
