package com.fenrivio.game1110;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Job 15 (and the unlock notice of job 9): the stages bought, the ninth fight won, the ending. */
public class CampaignEndTest {
	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	/** From the role screen's fight button to the fight. */
	static BattleScreen fight() {
		Play.key(-6);
		Play.waitFor(Dialog.class);
		NewGameTest.waitState(5);
		Play.key(-2);
		Play.key(-5);
		return Play.waitFor(BattleScreen.class);
	}

	/** Plays the fight to a win with the opponent at 1 HP; true if the unlock notice showed. */
	static boolean win(BattleScreen b) {
		ShuffleUtil opponent = Fight.unit(b, false);
		while (BattleTest.myTurn(b)) {
			opponent.takeDamage(opponent.getHp() - 1); // also after a revival
			BattleTest.move(b, "23", false);
		}
		assertTrue(opponent.isDead());
		boolean notice = false;
		while (Play.scene() == b) {
			notice |= BattleMenuTest.open(b, "unlockPopup");
			Play.key(-5);
			Play.frames(10);
		}
		return notice;
	}

	public static class Ending implements Runnable {
		public void run() {
			NewGameTest.toRoleScreenAfterWin();
			int role = BattleRole.getCurrentSlot();
			PurchaseTest.seedServiceNumbers();
			org.microemu.cldc.sms.Connection.delivers = true;
			Play.key(-6);
			Play.waitFor(Dialog.class);
			NewGameTest.waitState(5);
			Play.key(-2);
			Play.key(-5);
			PurchaseTest.send();
			PurchaseTest.form("购买成功", "确定");
			int opponent = BattleRole.getSelectedSlot();
			assertTrue("a role beaten once the stages are open is unlocked", win(Play.waitFor(BattleScreen.class)));
			assertTrue(Storage.getUnlockedRoles()[opponent]);
			Play.waitFor(GameScene.class);
			Play.frames(5);

			BattleRole.setTurnCount(8); // the ninth stage
			assertFalse("no notice for the last fight", win(fight()));
			Play.waitFor(EndingScreen.class);
			Play.frames(20);
			assertTrue("the role has finished the campaign", Storage.getClearedRoles()[role]);
			assertEquals(0, BattleRole.getTurnCount());
			Play.key(-5);
			Play.waitFor(MainScreen.class);

			NewGameTest.toGrid(false); // a new game, a win, then a rematch: it ends on the role screen
			Play.key(-5);
			NewGameTest.waitState(5);
			Play.key(-7);
			NewGameTest.wonFight();
			MenuTest.slideTo(Play.waitFor(MainScreen.class), 1);
			Play.key(-5);
			Play.waitFor(GameScene.class);
			Play.frames(5);
			Play.key(-6);
			Play.waitFor(Dialog.class);
			NewGameTest.waitState(5);
			NewGameTest.tapTrain();
			Play.key(-5);
			Play.key(-5);
			win(Play.waitFor(BattleScreen.class));
			Play.waitFor(GameScene.class);
		}
	}

	@Test
	public void theNinthWinShowsTheEndingThenTheTitle() throws Throwable {
		Phone.run(home.getRoot(), Ending.class);
	}
}
