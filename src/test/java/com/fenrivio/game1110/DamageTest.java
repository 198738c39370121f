/*
 * Checks how defence and counter split a hit, and that an attack without the MP for it does
 * nothing. Each case starts a fight between the given roles and plays Fight.attack's line of
 * three.
 */
package com.fenrivio.game1110;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A hit against defence and counter, the role whose passive cancels counters, too little MP. */
public class DamageTest {
	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	/** The player's 3-gem attack into an opponent guarding with 3 defence and 3 counter gems. */
	static void hitGuarded(BattleScreen b) {
		ShuffleUtil opponent = Fight.unit(b, false);
		assertTrue(opponent.addDefense(3));
		assertTrue(opponent.addCounter(3));
		// Lays and plays the line of three attack gems, then runs at most 600 updates until the
		// opponent's turn begins.
		Fight.attack(b);
		assertTrue(Fight.untilTurn(b, false, 600));
	}

	public static class Guarded implements Runnable {
		public void run() {
			BattleScreen b = Fight.start(0, 3); // attack 22 into defence 20% and counter 22%
			ShuffleUtil player = Fight.unit(b, true), opponent = Fight.unit(b, false);
			hitGuarded(b);
			// 66 is 3 gems of 22; 66 * 80 / 100 = 52 in integer maths, and 22% of 66 truncates to
			// 14.
			assertEquals("66 less 20%", opponent.getMaxHp() - 52, opponent.getHp());
			assertEquals("22% of 66 countered", player.getMaxHp() - 14, player.getHp());
			assertEquals("the guard ends as its owner's turn begins", 0, opponent.getDefense() + opponent.getCounter());
		}
	}

	public static class NoCounter implements Runnable {
		public void run() {
			BattleScreen b = Fight.start(1, 3); // attack 16
			ShuffleUtil player = Fight.unit(b, true), opponent = Fight.unit(b, false);
			hitGuarded(b);
			// 3 gems of 16 make 48, and 48 * 80 / 100 = 38.
			assertEquals(opponent.getMaxHp() - 48 * 80 / 100, opponent.getHp());
			assertEquals("role 1 takes no counter", player.getMaxHp(), player.getHp());
		}
	}

	public static class LowMp implements Runnable {
		public void run() {
			BattleScreen b = Fight.start(0, 3);
			ShuffleUtil player = Fight.unit(b, true), opponent = Fight.unit(b, false);
			player.spendMp(18); // 20 MP left; three attack gems cost 30
			Fight.attack(b);
			boolean badge = false;
			for (int i = 0; i < 600 && b.isPlayerTurn(); i++) {
				b.update();
				// Records whether state 11, which the assertion below takes as the low-MP badge,
				// appears on any update before the turn passes.
				badge |= Fight.num(b, "state") == 11;
			}
			assertTrue("the low-MP badge", badge);
			assertEquals("no hit", opponent.getMaxHp(), opponent.getHp());
			assertEquals(20, player.getMp());
		}
	}

	@Test
	public void anAttackWithoutTheMpForItIsDropped() throws Throwable {
		Phone.run(home.getRoot(), LowMp.class);
	}

	@Test
	public void defenceCutsAHitAndCounterSendsPartBack() throws Throwable {
		Phone.run(home.getRoot(), Guarded.class);
	}

	@Test
	public void role1TakesNoCounter() throws Throwable {
		Phone.run(home.getRoot(), NoCounter.class);
	}
}
