/*
 * Starts the game, waits 7.5 s on the splash, answers its sound prompt with -6, and checks that
 * sound effects are enabled once the title menu shows.
 */
package com.fenrivio.game1110;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StartTest {
	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	public static class SoundOn implements Runnable {
		public void run() {
			Play.start();
			Play.waitFor(SplashScreen.class);
			Play.paint();
			Play.sleep(7500);
			Play.key(-6);
			Play.waitFor(MainScreen.class);
			Play.frames(5);
			assertTrue(SoundManager.effectsEnabled);
		}
	}

	@Test
	public void splashAsksForSoundThenShowsTheTitleMenu() throws Throwable {
		Phone.run(home.getRoot(), SoundOn.class);
	}
}
