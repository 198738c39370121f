/*
 * Checks that the options menu's OK saves its volume and effects settings and that a restart reads
 * them back. SetThem changes them on one phone, and Restart, run as a second phone on the same
 * home folder, finds them again.
 */
package com.fenrivio.game1110;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class OptionsTest {
	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	public static class SetThem implements Runnable {
		public void run() {
			MainScreen menu = Play.toMenu();
			MenuTest.slideTo(menu, 2);
			Play.key(-5);
			Image screen = Image.createImage(240, 320);
			((OptionsMenu) Play.field(menu, "optionsMenu")).paint(screen.getGraphics());
			int[] corner = new int[1];
			// Reads one pixel at (5, 210); the mask drops the alpha byte before the comparison.
			screen.getRGB(corner, 0, 1, 5, 210, 1, 1);
			assertEquals("the frame shows over the background", 0xA0A0A0, corner[0] & 0xFFFFFF);
			Play.key(-4);
			Play.key(-4);
			Play.key(-2);
			Play.key(-4);
			Play.key(-5);
			assertFalse(MenuTest.open(menu));
			assertEquals(2, SoundManager.getVolume());
			assertTrue(SoundManager.effectsEnabled);
		}
	}

	public static class Restart implements Runnable {
		public void run() {
			Play.start();
			Play.waitFor(SplashScreen.class);
			// Global value 8 is expected to equal the volume set before the restart.
			assertEquals(2, Storage.getGlobalValue(8));
			assertEquals(2, SoundManager.getVolume());
			assertTrue(SoundManager.effectsEnabled);
		}
	}

	@Test
	public void okSavesVolumeAndEffectsAndTheyHoldAfterARestart() throws Throwable {
		Phone.run(home.getRoot(), SetThem.class);
		Phone.run(home.getRoot(), Restart.class);
	}
}
