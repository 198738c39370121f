package com.fenrivio.game1110;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Runs a test script in a phone of its own: a fresh class loader holds the emulator, the game and
 * the script, so every start begins with the game's statics unset, as on a handset. The save lives
 * in RMS files under the given home folder, so a second phone on the same folder is a restart.
 */
final class Phone {
	private Phone() {
	}

	static void run(File home, Class<? extends Runnable> script) throws Throwable {
		System.setProperty("user.home", home.getAbsolutePath());
		Vector<URL> urls = new Vector<URL>();
		StringTokenizer path = new StringTokenizer(System.getProperty("java.class.path"), File.pathSeparator);
		while (path.hasMoreTokens()) {
			urls.add(new File(path.nextToken()).toURI().toURL());
		}
		URLClassLoader loader = new URLClassLoader(urls.toArray(new URL[0]), ClassLoader.getPlatformClassLoader());
		Thread.currentThread().setContextClassLoader(loader);
		try {
			((Runnable) loader.loadClass(script.getName()).getDeclaredConstructor().newInstance()).run();
		} finally {
			java.lang.reflect.Method stop = loader.loadClass(Play.class.getName()).getDeclaredMethod("stop");
			stop.setAccessible(true);
			stop.invoke(null);
			Thread.currentThread().setContextClassLoader(Phone.class.getClassLoader());
		}
	}
}
