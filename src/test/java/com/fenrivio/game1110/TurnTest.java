/*
 * Follows whose turn it is with Fight.untilTurn, which waits up to a number of ticks for the
 * player's turn to reach the given value. An attack passes the turn, and the AI plays and passes
 * it back. A laid board with one swap makes a line of 4, which keeps the turn for one more move.
 * With no move at all, the turn ends only when the 20 s timer runs out.
 */
package com.fenrivio.game1110;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Whose turn it is: a match passes it, a line of 4 keeps it once more, the 20 s timer ends it. */
public class TurnTest {
	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	public static class Turns implements Runnable {
		public void run() {
			BattleScreen b = Fight.start(0, 3);
			Fight.attack(b);
			assertTrue("a match passes the turn", Fight.untilTurn(b, false, 600));
			assertTrue("the AI plays and passes it back", Fight.untilTurn(b, true, 600));
			assertTrue(Fight.num(b, "oScore") >= 3);

			Fight.lay(b, Fight.with("22324560", "34260123"));
			// On the board laid from these two strings, this swap makes a line of 4.
			Fight.swap(b, 1, 2, -1);
			assertFalse("a line of 4 keeps the turn", Fight.untilTurn(b, false, 300));
			Fight.attack(b);
			assertTrue("for one move", Fight.untilTurn(b, false, 600));

			Fight.untilTurn(b, true, 600);
			// 20 seconds counted in ticks; at 20 fps, for example, that is 400.
			int ticks = 20 * game.engine.Engine.instance.getFps();
			assertFalse("no move: the turn lasts 20 s", Fight.untilTurn(b, false, ticks - 10));
			// The turn must not change during the first ticks - 10 ticks and must pass within the
			// next 30, which pins the timer to about 20 s.
			assertTrue(Fight.untilTurn(b, false, 30));
		}
	}

	@Test
	public void aMatchPassesTheTurnALineOf4KeepsItTheTimerEndsIt() throws Throwable {
		Phone.run(home.getRoot(), Turns.class);
	}
}
