/*
 * Checks the save in three parts. Values written with Storage setters must survive toBytes,
 * resetAll and fromBytes, and encoding again must give identical bytes. A role's stage, next
 * opponent, slot states, upgrade levels and cube levels must come back through saveRoleState and
 * loadRoleState. spendGold must take a role's own gold before bought gold and refuse any amount
 * above the balance.
 */
package com.fenrivio.game1110;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The save's bytes, a role's saved progress, and how gold is spent. */
public class SaveTest {
	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	public static class Bytes implements Runnable {
		public void run() {
			Play.start();
			// Extreme values: Integer.MIN_VALUE, 0x12345678 with four distinct bytes to show byte
			// order, a negative -2, and 70000, which does not fit in 16 bits.
			Storage.setGlobalValue(49, Integer.MIN_VALUE);
			Storage.setGlobalValue(0, 0x12345678);
			Storage.applyRoleOp(0, 9, 49, -2);
			Storage.applyRoleOp(0, 2, 19, 70000);
			byte[] saved = Storage.toBytes();
			Storage.resetAll();
			Storage.fromBytes(saved);
			assertEquals(Integer.MIN_VALUE, Storage.getGlobalValue(49));
			assertEquals(0x12345678, Storage.getGlobalValue(0));
			assertEquals(-2, Storage.getRoleValue(9, 49));
			assertEquals(70000, Storage.getRoleValue(2, 19));
			// Role 2's value 18 was never set, and after resetAll and fromBytes it reads -1.
			assertEquals(-1, Storage.getRoleValue(2, 18));
			assertTrue(Arrays.equals(saved, Storage.toBytes()));
		}
	}

	@Test
	public void saveBytesReadBackTheSameValues() throws Throwable {
		Phone.run(home.getRoot(), Bytes.class);
	}

	public static class Progress implements Runnable {
		public void run() {
			Play.start();
			BattleRole.setCurrentSlot(2);
			int opponent = BattleRole.chooseSlot(2);
			// consumeSlot uses up the first opponent, so the second chooseSlot gives the next one
			// and the stage count becomes 1.
			BattleRole.consumeSlot();
			int next = BattleRole.chooseSlot(2);
			GameScene.setUpgradeLevel(5, 1);
			ShuffleUtil role = new ShuffleUtil(2);
			role.upgrade(4);
			role.upgrade(4);
			Storage.saveRoleState(role);

			BattleRole.reset();
			// Everything is cleared before loading, so each assertion below can only pass if the
			// value came back from the save.
			GameScene.setUpgradeLevel(5, 0);
			BattleRole.setCurrentSlot(2);
			ShuffleUtil loaded = new ShuffleUtil(2);
			Storage.loadRoleState(loaded);
			assertEquals(1, BattleRole.getTurnCount());
			assertEquals(next, BattleRole.getSelectedSlot());
			for (int i = 0; i < 10; i++) {
				// Only the opponent already fought has state 0; the other nine slots read 1.
				assertEquals(i == opponent ? 0 : 1, BattleRole.getSlotState(i));
			}
			assertEquals(1, GameScene.getUpgradeLevel(5));
			assertEquals(2, loaded.getLevel(4));
			assertEquals(0, loaded.getLevel(3));
		}
	}

	@Test
	public void aRolesStageOpponentsItemsAndUpgradesComeBackFromTheSave() throws Throwable {
		Phone.run(home.getRoot(), Progress.class);
	}

	public static class Gold implements Runnable {
		public void run() {
			Play.start();
			BattleRole.setCurrentSlot(1);
			Storage.addGold(1, 30);
			GameStats.addResource(2, 100);
			assertEquals(130, Storage.getGoldBalance());
			// 131 is one more than the 130 balance, so it is refused and nothing is taken.
			assertFalse(Storage.spendGold(3, 131));
			assertEquals(130, Storage.getGoldBalance());
			assertTrue(Storage.spendGold(3, 50)); // the role's own 30 first, then 20 bought
			assertEquals(0, Storage.getRoleValue(1, 19));
			assertEquals(80, GameStats.getTotalScore());
			// Role 1's value 17 then reads 50, equal to the amount spent.
			assertEquals(50, Storage.getRoleValue(1, 17));

			// Five upgrades raise an attribute to the top level; nothing more is raised there.
			ShuffleUtil role = new ShuffleUtil(1);
			int hp = role.getMaxHp();
			for (int level = 0; level < 5; level++) {
				assertFalse(role.isMaxed(0));
				role.upgrade(0);
			}
			assertTrue(role.isMaxed(0));
			// A sixth upgrade at the top level leaves the level at 5.
			role.upgrade(0);
			assertEquals(5, role.getLevel(0));
			assertTrue(role.getMaxHp() > hp);
		}
	}

	@Test
	public void goldIsSpentFromTheRoleFirstAndNeverBelowZero() throws Throwable {
		Phone.run(home.getRoot(), Gold.class);
	}
}
