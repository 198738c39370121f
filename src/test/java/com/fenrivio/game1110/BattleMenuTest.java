/*
 * Plays into a fight, opens the in-battle menu, changes a sound setting, opens and closes help,
 * resumes and scores a move, then exits by taps and checks that nothing was recorded. Each step
 * presses keys or taps and then reads the battle screen's private flags.
 */
package com.fenrivio.game1110;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Job 10: the in-battle menu: resume, sound settings, help, exit to the title. */
public class BattleMenuTest {
	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	/**
	 * Unboxes the named Boolean field of the screen, as Play.field returns it.
	 */
	static boolean open(BattleScreen b, String flag) {
		return ((Boolean) Play.field(b, flag)).booleanValue();
	}

	public static class Menu implements Runnable {
		public void run() {
			BattleScreen b = BattleTest.toBattle();
			int role = BattleRole.getCurrentSlot();
			// Read before the fight so the exit can be shown to leave it unchanged.
			int fightsRecorded = Storage.getRoleValue(role, 20);
			BattleTest.myTurn(b);
			Play.key(-6);
			assertTrue(open(b, "menuOpen"));

			Play.key(-2); // sound settings: sound effects on, OK
			Play.key(-5);
			Play.key(-2);
			Play.key(-4);
			assertTrue(SoundManager.effectsEnabled);
			Play.key(-5);
			Play.frames(2);
			// After OK the settings step is closed and the menu is still open.
			assertEquals(-1, Fight.num(b, "subState"));
			assertTrue(open(b, "menuOpen"));

			Play.key(-2); // help, closed by the right soft key
			Play.key(-5);
			assertTrue(open(b, "showingDialog"));
			Play.key(-7);
			Play.frames(2);
			assertFalse(open(b, "showingDialog"));
			assertTrue(open(b, "menuOpen"));

			Play.key(-1); // resume
			// Two steps up from help, the entry at index 2, reach resume at index 0.
			Play.key(-1);
			Play.key(-5);
			Play.frames(15);
			assertFalse(open(b, "menuOpen"));
			BattleTest.move(b, "0123456", false);
			Play.frames(5);
			assertTrue("the fight goes on", Fight.num(b, "pScore") >= 3);

			Play.tap(5, 315); // the bottom-left corner opens the menu; tap exit, then yes
			Play.frames(15);
			assertTrue(open(b, "menuOpen"));
			// The fourth entry, index 3: rows 40 high from y 135, aimed 20 into the row, give y
			// 275.
			Play.tap(120, 135 + 40 * 3 + 20);
			assertTrue(open(b, "exitConfirm"));
			Play.key(-6);
			Play.waitFor(MainScreen.class);
			// Turn count 0 means the stage did not advance.
			assertEquals("nothing recorded", 0, BattleRole.getTurnCount());
			assertEquals("nothing recorded", fightsRecorded, Storage.getRoleValue(role, 20));
		}
	}

	@Test
	public void battleMenuResumesSetsSoundHelpsAndExitsRecordingNothing() throws Throwable {
		Phone.run(home.getRoot(), Menu.class);
	}
}
