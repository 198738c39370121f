/*
 * Checks the result array that Fight.win and Fight.end return: index 4 is the rank and index 5 is
 * the reward added to the gold balance. A quick full-HP win ranks 0 for 300, and a rematch pays
 * from the rematch table without moving the stage. A win at half HP ranks 1 for 200, and a loss
 * ranks 3 for the battle's bonusEnergy with the stage back at 0.
 */
package com.fenrivio.game1110;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The rank and the reward at the end of a fight. */
public class RankTest {
	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	static void check(int rank, int reward, int[] result) {
		assertEquals("rank", rank, result[4]);
		assertEquals("reward", reward, result[5]);
	}

	public static class Ranks implements Runnable {
		public void run() {
			BattleScreen b = Fight.start(0, 3);
			int gold = Storage.getGoldBalance();
			check(0, 300, Fight.win(b)); // full HP, quick, outscoring
			assertEquals(gold + 300, Storage.getGoldBalance());
			assertEquals(1, BattleRole.getTurnCount());

			// deferMode with slot 3, the opponent just beaten, sets up the rematch; its reward
			// comes from rematchRewards rather than the 300 above.
			BattleRole.deferMode = true; // a rematch against the beaten role, as Dialog's train
			BattleRole.setSelectedSlot(3);
			b = Fight.begin(new BattleScreen());
			check(0, ShuffleUtil.rematchRewards[0][1], Fight.win(b));
			assertEquals("a rematch keeps the stage", 1, BattleRole.getTurnCount());

			BattleRole.reset(); // a new game
			BattleRole.chooseSlot(0);
			BattleRole.setSelectedSlot(3);
			b = Fight.begin(new BattleScreen());
			Fight.unit(b, true).takeDamage(300); // half the HP left
			check(1, 200, Fight.win(b));

			BattleRole.reset();
			BattleRole.chooseSlot(0);
			BattleRole.setSelectedSlot(3);
			b = Fight.begin(new BattleScreen());
			ShuffleUtil player = Fight.unit(b, true);
			// Leaves 1 HP, so the counter of 3 added to the opponent is enough to kill the player.
			player.takeDamage(player.getHp() - 1);
			Fight.unit(b, false).addCounter(3); // the counter kills
			gold = Storage.getGoldBalance();
			int[] loss = Fight.end(b);
			check(3, Fight.num(b, "bonusEnergy"), loss);
			// A loss drops the stage count to 0, but the reward in loss[5] is still added to the
			// gold.
			assertEquals(0, BattleRole.getTurnCount());
			assertEquals(gold + loss[5], Storage.getGoldBalance());
		}
	}

	@Test
	public void rankAndRewardFollowHpTimeScoreAndTheKindOfFight() throws Throwable {
		Phone.run(home.getRoot(), Ranks.class);
	}
}
