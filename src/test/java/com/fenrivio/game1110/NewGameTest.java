package com.fenrivio.game1110;

import static org.junit.Assert.*;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NewGameTest {
	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	/** The state of the current Dialog (1 grid, 3 tip, 5 button menu, 9 overwrite question...). */
	static int state() {
		return ((Integer) Play.field(Play.scene(), "state")).intValue();
	}

	/** Waits (up to 10 s) for the Dialog to reach the state. */
	static void waitState(int state) {
		for (int i = 0; i < 200 && !(Play.scene() instanceof Dialog && state() == state); i++) {
			Play.frames(1);
		}
		assertEquals(state, state());
	}

	/** Title menu -> New game: story text, tutorial (first run only), the role grid with its tip. */
	static void toGrid(boolean firstRun) {
		Play.key(-5);
		Play.waitFor(Dialog.class);
		waitState(8);
		Play.key(-5);
		if (firstRun) {
			waitState(11);
			Play.key(-7);
		}
		waitState(1);
		Play.key(-5);
		assertEquals(-1, Play.field(Play.scene(), "subState"));
	}

	/** Taps the button menu's train button, shown or not. */
	static void tapTrain() {
		Sprite train = (Sprite) Play.field(Play.scene(), "trainButton");
		Play.tap(train.getX() + 2, train.getY() + 2);
	}

	/** What BattleScreen.count does after the player wins a fight of the campaign (rank 0). */
	static void wonFight() {
		int role = BattleRole.getCurrentSlot();
		Storage.addGold(1, ShuffleUtil.firstRewards[0][BattleRole.getTurnCount()]);
		Storage.markPassedThree();
		Storage.pickAiRole(false);
		BattleRole.consumeSlot();
		Storage.applyRoleOp(0, role, 5, BattleRole.chooseSlot(role));
		GameScene.tickCooldowns();
		Storage.saveRoleState(new ShuffleUtil(role));
		SaveStore.writeSave();
	}

	/** A new game with role 0, back to the title, one fight won, then Continue: the role screen. */
	static GameScene toRoleScreenAfterWin() {
		Play.toMenu();
		toGrid(true);
		Play.key(-5);
		waitState(5);
		Play.key(-7);
		Play.waitFor(MainScreen.class);
		wonFight();
		Play.key(-4);
		Play.frames(25);
		Play.key(-5);
		GameScene scene = Play.waitFor(GameScene.class);
		Play.frames(5);
		Play.key(-7); // the first-run role screen tutorial
		Play.frames(5);
		assertFalse(((Boolean) Play.field(scene, "subScreenOpen")).booleanValue());
		return scene;
	}

	public static class FirstGame implements Runnable {
		public void run() {
			Play.toMenu();
			toGrid(true);
			Play.key(-4); // role 4: locked
			Play.key(-5);
			assertEquals(3, state());
			Play.key(-5);
			assertEquals(1, state());
			Play.key(-3); // role 0
			Play.key(-5);
			assertEquals(2, state()); // lightning
			waitState(5);
			assertEquals(2, ((Integer) Play.field(Play.scene(), "optionCount")).intValue());
			tapTrain();
			assertEquals("the hidden train button takes no tap", 5, state());
			assertEquals(0, Storage.getLastPlayedRole());
			int opponent = BattleRole.getSelectedSlot();
			assertTrue(opponent >= 1 && opponent <= 6);
			Play.key(-5);
			assertEquals(6, state()); // role info: the opponent's numbers
			assertEquals(opponent, ((ShuffleUtil) Play.field(Play.scene(), "statsPanel")).getId());
			Play.key(-5);
			assertEquals(5, state());
			Play.key(-7);
			Play.waitFor(MainScreen.class);

			// A second new game with the same role asks before overwriting its save in progress.
			wonFight();
			toGrid(false);
			Play.key(-5);
			assertEquals(9, state());
			Play.key(-6); // yes: start the role over
			waitState(5);
			assertEquals(0, Storage.getRoleValue(0, 4));
			Play.key(-2);
			Play.key(-5);
			assertEquals(7, state()); // versus
			Play.waitFor(BattleScreen.class);
			assertEquals(0, BattleRole.getCurrentSlot());
		}
	}

	@Test
	public void newGameTakesTheRoleFromStoryToFight() throws Throwable {
		Phone.run(home.getRoot(), FirstGame.class);
	}
}
