/*
 * Plays a fight from New game with keys and taps, forcing the end by setting HP to 1, and checks
 * the rank, the reward and what is saved. A won and a lost fight run as separate phone sessions.
 * The win test runs a second session on the same home folder to read the saved values back from
 * the title screen.
 */
package com.fenrivio.game1110;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Job 9: a fight from New game, played by taps and keys, won or lost, its result saved. */
public class BattleTest {
	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	/** New game with the default role, through the tutorials, to the fight button. */
	static BattleScreen toBattle() {
		Play.toMenu();
		Play.key(-5);
		while (!(Play.scene() instanceof BattleScreen)) {
			// A dialog in state 5 gets key -4 before the usual -5; each round then lets 20 frames
			// run.
			if (Play.scene() instanceof Dialog && Fight.num(Play.scene(), "state") == 5) {
				Play.key(-4);
			}
			Play.key(-5);
			Play.frames(20);
		}
		return (BattleScreen) Play.scene();
	}

	/** Waits until the player may move; false when the fight has ended first. */
	static boolean myTurn(BattleScreen b) {
		// 400 checks, 5 frames apart, before the test gives up.
		for (int i = 0; i < 400; i++) {
			// The result panel is up, so the fight is over.
			if (((Boolean) Play.field(b, "bonusActive")).booleanValue()) {
				return false;
			}
			if (Play.field(b, "showingDialog") == Boolean.TRUE || Play.field(b, "showUnlockHint") == Boolean.TRUE) {
				Play.key(-5);
			} else if (b.isPlayerTurn() && Fight.num(b, "state") == -2 && Fight.num(b, "playerTimeoutState") == -1
					&& Fight.num(b, "opponentTimeoutState") == -1 && !b.isBusy() && Play.field(b, "inputEnabled") == Boolean.TRUE
					&& ((Board) Play.field(b, "boardGrid")).canInteract()) {
				return true;
			}
			Play.frames(5);
		}
		throw new AssertionError("the player never got a turn");
	}

	/** Makes a move, of one of the gem types if it can: by taps, or by the cursor keys. */
	static void move(BattleScreen b, String types, boolean taps) {
		int[] m = Fight.findMove((Board) Play.field(b, "boardGrid"), types);
		if (taps) {
			// Cells are 22 pixels from the board corner (32, 127), tapped at their centre: row 2,
			// column 3 gives (109, 182).
			Play.tap(32 + m[1] * 22 + 11, 127 + m[0] * 22 + 11);
			Play.tap(32 + m[3] * 22 + 11, 127 + m[2] * 22 + 11);
			return;
		}
		// Key -2 steps the cursor's row and -4 its column until it sits on the first gem.
		while (Fight.num(b, "cursorRow") != m[0]) {
			Play.key(-2);
		}
		while (Fight.num(b, "cursorCol") != m[1]) {
			Play.key(-4);
		}
		Play.key(-5);
		// A second gem on a lower row means a swap downwards (-2); otherwise the swap is across
		// (-4).
		Play.key(m[2] > m[0] ? -2 : -4);
	}

	/** Confirms the result panel until the fight is left; returns the result (rank, reward). */
	static int[] leave(BattleScreen b) {
		// Read before leaving, as the scene changes; index 4 is the rank, index 5 the reward.
		int[] result = (int[]) Play.field(b, "bonusStats");
		while (Play.scene() == b) {
			Play.key(-5);
			Play.frames(10);
		}
		return result;
	}

	public static class Win implements Runnable {
		public void run() {
			BattleScreen b = toBattle();
			ShuffleUtil opponent = Fight.unit(b, false);
			myTurn(b);
			move(b, "0123456", true);
			while (myTurn(b) && Fight.num(b, "oScore") == 0) {
				move(b, "0123456", false);
			}
			assertTrue("the tapped move scored", Fight.num(b, "pScore") >= 3);
			assertTrue("the AI has played its turn", Fight.num(b, "oScore") >= 3);
			while (myTurn(b)) {
				// At 1 HP any damaging move ends the fight.
				opponent.takeDamage(opponent.getHp() - 1); // also after a revival
				move(b, "23", false);
				Play.frames(40);
			}
			assertTrue(opponent.isDead());
			int[] result = leave(b);
			assertTrue("a win ranks 0 to 2", result[4] < 3);
			// Without the star bonus the reward is stage 0's first-campaign one: rank 0 pays 300,
			// so bonusEnergy 40 means 340.
			assertEquals(ShuffleUtil.firstRewards[result[4]][0], result[5] - Fight.num(b, "bonusEnergy"));
			Play.waitFor(GameScene.class);
			assertEquals("the next stage", 1, BattleRole.getTurnCount());
			assertEquals(result[5], Storage.getGoldBalance());
		}
	}

	public static class Loss implements Runnable {
		public void run() {
			BattleScreen b = toBattle();
			ShuffleUtil player = Fight.unit(b, true);
			myTurn(b);
			// At 1 HP the player's next loss of HP ends the fight.
			player.takeDamage(player.getHp() - 1);
			while (myTurn(b)) {
				move(b, "123456", false);
				Play.frames(40);
			}
			assertTrue(player.isDead());
			int[] result = leave(b);
			assertEquals("a loss ranks 3", 3, result[4]);
			assertEquals("a loss pays only the stars", Fight.num(b, "bonusEnergy"), result[5]);
			Play.waitFor(GameScene.class);
			assertEquals("the stage stays", 0, BattleRole.getTurnCount());
		}
	}

	public static class Saved implements Runnable {
		public void run() {
			Play.toMenu();
			// Global value 4 names the role played; its role value 4 holds the stage and 19 the
			// gold.
			int role = Storage.getGlobalValue(4);
			assertEquals("the stage is saved", 1, Storage.getRoleValue(role, 4));
			// 100 is the lowest win reward of a first campaign, rank 2 at stage 0.
			assertTrue("the reward is saved", Storage.getRoleValue(role, 19) >= ShuffleUtil.firstRewards[2][0]);
		}
	}

	@Test
	public void aWonFightPaysAndIsSaved() throws Throwable {
		Phone.run(home.getRoot(), Win.class);
		// Runs on the same home folder, so it reads what Win saved.
		Phone.run(home.getRoot(), Saved.class);
	}

	@Test
	public void aLostFightAdvancesNothing() throws Throwable {
		Phone.run(home.getRoot(), Loss.class);
	}
}
