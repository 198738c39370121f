/*
 * Drives the role screen after a won fight with key codes and checks the saved results. The answer
 * helper opens the Yes/No question and answers it. UpgradeShopTrain buys an attack upgrade for 120
 * and shop item 4 for 80, then uses the train option to rematch the beaten opponent. FirstRun and
 * Restart run in two Phone.run sessions on one home folder, to show that continue reopens role 0
 * at stage 1 with 300 gold.
 */
package com.fenrivio.game1110;

import static org.junit.Assert.*;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RoleScreenTest {
	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	static boolean confirmOpen() {
		return ((Boolean) Play.field(Play.scene(), "confirmDialogOpen")).booleanValue();
	}

	/** Opens the Yes/No question on the tab, answers it (-7 no; -5 on yes, -4 moves there) and waits. */
	static void answer(boolean yes) {
		Play.key(-5);
		assertTrue(confirmOpen());
		if (yes) {
			// -4 is pressed only when focus is not already on Yes, because pressing it again would
			// move focus off Yes.
			if (!((Boolean) Play.field(Play.scene(), "yesFocused")).booleanValue()) {
				Play.key(-4);
			}
			Play.key(-5);
		} else {
			Play.key(-7);
		}
		// Eight frames let the dialog close before confirmOpen is checked again.
		Play.frames(8);
		assertFalse(confirmOpen());
	}

	public static class UpgradeShopTrain implements Runnable {
		public void run() {
			GameScene scene = NewGameTest.toRoleScreenAfterWin();
			// Finds the beaten opponent as the slot with state 0. Slots 1 to 6 are scanned and the
			// highest one with state 0 wins. If none has state 0, the result is 1 when slot 1 is
			// 0, otherwise 0; for example, only slot 4 at 0 gives 4.
			int beaten = BattleRole.getSlotState(1) == 0 ? 1 : 0;
			for (int i = 1; i < 7; i++) {
				beaten = BattleRole.getSlotState(i) == 0 ? i : beaten;
			}
			assertEquals(300, Storage.getGoldBalance());
			Play.key(-4);
			Play.key(-4);
			Play.key(-4); // the attack cube
			answer(false);
			assertEquals(300, Storage.getGoldBalance());
			answer(true);
			assertEquals(300 - 120, Storage.getGoldBalance());
			// Role 0's value at 7 + 3 records one level on the fourth cube, the one reached by the
			// three -4 presses.
			assertEquals(1, Storage.getRoleValue(0, 7 + 3));

			Play.key(-2); // shop tab
			assertEquals(2, ((Integer) Play.field(scene, "screenState")).intValue());
			for (int i = 0; i < 4; i++) {
				Play.key(-4); // item 4: defence +5% for the next fight, 80 gold
			}
			answer(true);
			assertEquals(1, GameScene.getUpgradeLevel(4));
			// 300 - 120 for the upgrade, then - 80 for the item, leaves 100.
			assertEquals(100, Storage.getGoldBalance());

			Play.key(-6); // fight: the button menu, now with train
			Play.waitFor(Dialog.class);
			NewGameTest.waitState(5);
			// Three options in the fight menu once a beaten opponent makes train available.
			assertEquals(3, ((Integer) Play.field(Play.scene(), "optionCount")).intValue());
			NewGameTest.tapTrain();
			assertEquals(13, NewGameTest.state());
			Play.key(-5); // the rematch tip
			Play.key(-5);
			// Two presses pass state 13, the rematch tip, to state 7, which sets deferMode against
			// the beaten slot.
			assertEquals(7, NewGameTest.state());
			assertTrue(BattleRole.deferMode);
			assertEquals(beaten, BattleRole.getSelectedSlot());
			Play.waitFor(BattleScreen.class);
		}
	}

	@Test
	public void roleScreenUpgradesBuysAndFights() throws Throwable {
		Phone.run(home.getRoot(), UpgradeShopTrain.class);
	}

	public static class FirstRun implements Runnable {
		public void run() {
			Play.toMenu();
			NewGameTest.toGrid(true);
			Play.key(-5);
			NewGameTest.waitState(5);
			Play.key(-7);
			Play.waitFor(MainScreen.class);
			// The first session ends after a won fight, so the save holds role 0 at stage 1 with
			// 300 gold.
			NewGameTest.wonFight();
		}
	}

	public static class Restart implements Runnable {
		public void run() {
			Play.toMenu();
			Play.key(-4);
			Play.frames(25);
			Play.key(-5);
			GameScene scene = Play.waitFor(GameScene.class);
			Play.frames(5);
			assertEquals(0, ((Integer) Play.field(scene, "roleIndex")).intValue());
			assertEquals(1, BattleRole.getTurnCount());
			assertEquals(300, Storage.getGoldBalance());
		}
	}

	@Test
	public void continueOpensTheLastRoleAfterARestart() throws Throwable {
		Phone.run(home.getRoot(), FirstRun.class);
		Phone.run(home.getRoot(), Restart.class);
	}
}
