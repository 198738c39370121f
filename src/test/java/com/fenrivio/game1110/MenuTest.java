/*
 * Drives the title menu by keys and taps: slide presses a key and waits out the slide, slideTo
 * steps right until it reaches the wanted menu id, and each case then checks the current entry or
 * the sub-screen it opens. entry maps the menu's position through the static stateOrder table to
 * an id, so the expected ids follow that table's order, where right from 9 is expected to reach 8,
 * the last entry.
 */
package com.fenrivio.game1110;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.microemu.MIDletBridge;

/** The title menu and the entries that open over it. */
public class MenuTest {
	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	static int entry(MainScreen menu) {
		// stateIndex is the position in the menu; stateOrder, a static table, turns it into the
		// entry's id.
		return ((int[]) Play.field(MainScreen.class, "stateOrder"))[((Integer) Play.field(menu, "stateIndex")).intValue()];
	}

	static boolean open(MainScreen menu) {
		return ((Boolean) Play.field(menu, "inSubScreen")).booleanValue();
	}

	/** Presses a key on the menu and lets the slide it starts run to its end. */
	static void slide(MainScreen menu, int key) {
		Play.key(key);
		while (((Boolean) Play.field(menu, "sliding")).booleanValue()) {
			Play.frames(1);
		}
	}

	/** Slides to the entry with the given menu id by the right arrow key. */
	static void slideTo(MainScreen menu, int id) {
		// At most 7 right slides are made; the assert then fails if the id was not reached.
		for (int i = 0; i < 7 && entry(menu) != id; i++) {
			slide(menu, -4);
		}
		assertEquals(id, entry(menu));
	}

	public static class Slides implements Runnable {
		public void run() {
			MainScreen menu = Play.toMenu();
			assertEquals(0, entry(menu));
			slide(menu, -4);
			assertEquals("Continue is skipped with no save", 2, entry(menu));
			Sprite arrow = (Sprite) Play.field(menu, "leftArrow");
			// Taps 2 pixels inside the sprite's top-left corner, then waits out the slide the tap
			// started.
			Play.tap(arrow.getX() + 2, arrow.getY() + 2);
			slide(menu, 0);
			assertEquals(0, entry(menu));
			slide(menu, -1);
			assertEquals("backwards wraps to the last entry", 8, entry(menu));
		}
	}

	public static class Help implements Runnable {
		public void run() {
			MainScreen menu = Play.toMenu();
			slideTo(menu, 6);
			Play.key(-5);
			Play.frames(3);
			assertNotNull(Play.field(menu, "subScreen"));
			Play.key(-7);
			Play.frames(3);
			assertFalse(open(menu));
			assertNull(Play.field(menu, "subScreen"));
		}
	}

	public static class About implements Runnable {
		public void run() {
			MainScreen menu = Play.toMenu();
			slideTo(menu, 7);
			Play.key(-6);
			Play.frames(20);
			AboutScreen about = (AboutScreen) Play.field(menu, "aboutScreen");
			assertTrue(open(menu) && about != null);
			int scroll = 0, top = 0;
			// Samples scrollY each frame for up to 120 frames, keeping its highest value, and
			// stops once it turns negative.
			for (int i = 0; i < 120 && scroll >= 0; i++) {
				Play.frames(1);
				scroll = ((Integer) Play.field(about, "scrollY")).intValue();
				top = Math.max(top, scroll);
			}
			assertTrue("the text rolls up, then starts again below", top > 0 && scroll < 0);
			Sprite ok = (Sprite) Play.field(about, "okButton");
			Play.tap(ok.getX() + 2, ok.getY() + 2);
			Play.frames(3);
			assertFalse(open(menu));
		}
	}

	public static class Exit implements Runnable {
		public void run() {
			MainScreen menu = Play.toMenu();
			slideTo(menu, 8);
			Play.key(-6);
			// The first press asks the question; -7 answers no.
			Play.key(-7);
			assertFalse("no goes back", open(menu));
			Play.key(-6);
			// Taken before the last press, so the check below can tell that the current MIDlet
			// changed.
			Object game = MIDletBridge.getCurrentMIDlet();
			Play.key(-6);
			// Gives the game half a second to end before the check.
			Play.sleep(500);
			assertTrue("yes ends the MIDlet", MIDletBridge.getCurrentMIDlet() != game);
		}
	}

	public static class InfoLink implements Runnable {
		public void run() {
			MainScreen menu = Play.toMenu();
			slideTo(menu, 9);
			Play.key(-5);
			Play.frames(5);
			assertFalse(open(menu));
			assertSame(menu, Play.scene());
			slide(menu, -4);
			assertEquals("the menu still slides", 8, entry(menu));
		}
	}

	@Test
	public void arrowsAndTapsSlideBetweenTheEntries() throws Throwable {
		Phone.run(home.getRoot(), Slides.class);
	}

	@Test
	public void helpOpensAndClosesBackToTheMenu() throws Throwable {
		Phone.run(home.getRoot(), Help.class);
	}

	@Test
	public void aboutShowsItsTextUntilOk() throws Throwable {
		Phone.run(home.getRoot(), About.class);
	}

	@Test
	public void exitAsksFirstThenEndsTheGame() throws Throwable {
		Phone.run(home.getRoot(), Exit.class);
	}

	@Test
	public void infoLinkRunsAndTheMenuStays() throws Throwable {
		Phone.run(home.getRoot(), InfoLink.class);
	}
}
