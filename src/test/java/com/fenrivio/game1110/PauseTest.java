/*
 * Checks that pausing the MIDlet stops the menu music, and that starting it again restarts the
 * music on the same menu, which still slides.
 */
package com.fenrivio.game1110;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.media.Player;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.microemu.MIDletBridge;

public class PauseTest {
	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	static int music() {
		// The state of the Player behind SoundManager's current background track.
		return ((Player) Play.field(Play.field(SoundManager.class, "currentBgm"), "player")).getState();
	}

	public static class PauseResume implements Runnable {
		public void run() {
			Play.start();
			Play.waitFor(SplashScreen.class);
			while (!(Play.scene() instanceof MainScreen)) {
				// Presses -6 where Play.toMenu presses -7, and the menu is then expected to have
				// its music started.
				Play.key(-6);
				Play.frames(5);
			}
			Play.frames(5);
			MainScreen menu = (MainScreen) Play.scene();
			assertEquals(Player.STARTED, music());
			MIDletBridge.getMIDletAccess().pauseApp();
			assertEquals("sound stops", Player.PREFETCHED, music());
			try {
				MIDletBridge.getMIDletAccess().startApp();
			} catch (javax.microedition.midlet.MIDletStateChangeException e) {
				// startApp declares a checked exception that Runnable.run cannot throw, so it is
				// wrapped.
				throw new RuntimeException(e);
			}
			Play.frames(3);
			assertEquals("sound comes back", Player.STARTED, music());
			assertSame(menu, Play.scene());
			MenuTest.slide(menu, -4);
			assertEquals("the game goes on", 2, MenuTest.entry(menu));
		}
	}

	@Test
	public void pauseStopsTheSoundAndResumeGoesOnWhereItWas() throws Throwable {
		Phone.run(home.getRoot(), PauseResume.class);
	}
}
