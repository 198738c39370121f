/*
 * Plays nine stages for each of the ten roles with chooseSlot and consumeSlot. The stage count
 * must follow the loop, and each opponent must be new and never the role itself. Stage indexes 2,
 * 5 and 8 bring bosses 7, 8 and 9, and any other stage brings one of slots 0 to 6. A role built
 * for stage 8 must beat the same role built for stage 0 in each of its first seven stats.
 */
package com.fenrivio.game1110;

import static org.junit.Assert.*;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The campaign's nine opponents and how strong each one comes. */
public class StageTest {
	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	public static class Campaigns implements Runnable {
		public void run() {
			Play.start();
			for (int role = 0; role < 10; role++) {
				BattleRole.reset();
				boolean[] met = new boolean[10];
				for (int stage = 0; stage < 9; stage++) {
					int opponent = BattleRole.chooseSlot(role);
					assertEquals(stage, BattleRole.getTurnCount());
					assertTrue(opponent != role && !met[opponent]);
					// When the boss is the role itself, a regular opponent from 0 to 6 comes
					// instead; role 7 at stage 2, for example, meets one of 0 to 6.
					int boss = stage == 2 ? 7 : stage == 5 ? 8 : stage == 8 ? 9 : -1;
					if (boss >= 0 && boss != role) {
						assertEquals(boss, opponent);
					} else {
						assertTrue(opponent >= 0 && opponent < 7);
					}
					met[opponent] = true;
					// Using up the opponent moves the stage count on, and that count is checked
					// against stage on the next pass.
					BattleRole.consumeSlot();
				}
			}
			// The same role comes stronger at a later stage, in every number.
			int[] first = new ShuffleUtil(0, 3).getStats();
			int[] last = new ShuffleUtil(8, 3).getStats();
			for (int i = 0; i < 7; i++) {
				assertTrue(last[i] > first[i]);
			}
		}
	}

	@Test
	public void everyStageBringsANewOpponentAndTheBossesComeAtStagesThreeSixAndNine() throws Throwable {
		Phone.run(home.getRoot(), Campaigns.class);
	}
}
