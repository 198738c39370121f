/*
 * Tests buying with SMS messages: gold through the fee key, and all stages at the second fight.
 * Each Runnable is run by Phone.run against the test's home folder. Each scenario fills the
 * service-number record store, sets or clears the stub connection's static delivers flag, and
 * drives the game's purchase forms with form and send. It then checks the gold balance or the
 * activation flag. A purchase counts only when the message is delivered; a failed send leaves the
 * balance, the scene and the activation as they were.
 */
package com.fenrivio.game1110;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

public class PurchaseTest {
	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	/** Test data: one message per purchase to a service number, on both channels. */
	static void seedServiceNumbers() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			// Writes two entries, one per value of i, each made of three single bytes followed by
			// four UTF strings: the number, "XM" plus i, and two empty strings.
			for (int i = 0; i < 2; i++) {
				out.writeByte(0);
				out.writeByte(1);
				out.writeByte(0);
				out.writeUTF("10669500");
				out.writeUTF("XM" + i);
				out.writeUTF("");
				out.writeUTF("");
			}
			RecordStore store = RecordStore.openRecordStore("xumilunjian_SMS1", true);
			// An existing store is overwritten at record 1, the first RMS record ID, so seeding
			// twice does not append a second record.
			if (store.getNumRecords() == 0) {
				store.addRecord(bytes.toByteArray(), 0, bytes.size());
			} else {
				store.setRecord(1, bytes.toByteArray(), 0, bytes.size());
			}
			store.closeRecordStore();
		} catch (Exception e) {
			// Wraps checked RMS and IO exceptions so the Runnables can call this without declaring
			// them.
			throw new RuntimeException(e);
		}
	}

	/** Waits (up to 10 s) for the purchase form to show the text, then picks the command. */
	static void form(String text, String command) {
		DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		String shown = "";
		// Polls every 50 ms, up to 200 times, for about 10 s. Each pass rebuilds shown from the
		// text of every item on the current Form, so every item there must be a StringItem or the
		// cast throws.
		for (int i = 0; i < 200 && shown.indexOf(text) < 0; i++) {
			Play.sleep(50);
			shown = "";
			Displayable current = display.getCurrent();
			for (int j = 0; current instanceof Form && j < ((Form) current).size(); j++) {
				shown += ((StringItem) ((Form) current).get(j)).getText();
			}
		}
		// The message is the last text seen, so a timeout reports what the form actually said.
		assertTrue(shown, shown.indexOf(text) >= 0);
		try {
			// lcdui gives no public list of a Displayable's commands, so getCommands is called
			// through reflection with setAccessible.
			Method commands = Displayable.class.getDeclaredMethod("getCommands");
			commands.setAccessible(true);
			Vector<?> all = (Vector<?>) commands.invoke(display.getCurrent());
			for (int i = 0; i < all.size(); i++) {
				// Every command whose label matches is fired; if none matches, nothing is fired
				// and the test goes on.
				if (((Command) all.elementAt(i)).getLabel().equals(command)) {
					display.commandAction((Command) all.elementAt(i), display.getCurrent());
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		Play.frames(3);
	}

	/** Confirms the prompt, then the question before sending. */
	static void send() {
		form("元/条", "确定");
		form("继续吗", "确定");
	}

	public static class Gold implements Runnable {
		public void run() {
			GameScene scene = NewGameTest.toRoleScreenAfterWin();
			seedServiceNumbers();
			// Delivery is on here, so the refusal that follows comes from the stages not being
			// activated, not from billing.
			org.microemu.cldc.sms.Connection.delivers = true;
			Play.key(-7); // the fee button: gold is sold only once the stages are open
			form("尚未激活所有关卡", "确定");
			Play.frames(3);
			assertEquals(300, Storage.getGoldBalance());

			Storage.setActivated(true); // as a save whose stages were bought
			// With delivers false, the stub's send throws an IOException, and the game should show
			// the error form.
			org.microemu.cldc.sms.Connection.delivers = false;
			Play.key(-7);
			send();
			form("通信出错", "确定"); // the billing stand-in: unpaid
			Play.frames(3);
			assertSame(scene, Play.scene());
			assertEquals(300, Storage.getGoldBalance());

			org.microemu.cldc.sms.Connection.delivers = true;
			Play.key(-7);
			send();
			form("购买成功", "确定");
			Play.frames(3);
			// 300 starting gold plus 3000 bought.
			assertEquals(3300, Storage.getGoldBalance());
		}
	}

	public static class GoldKept implements Runnable {
		public void run() {
			Play.start();
			Play.waitFor(SplashScreen.class);
			// Runs in a new Phone.run on the same home folder. The 3000 bought in Gold come back
			// as the total score, the bought part that SaveTest shows GameStats holding.
			assertEquals(3000, GameStats.getTotalScore());
		}
	}

	@Test
	public void feeButtonBuysGoldOnlyWhenTheMessageIsDelivered() throws Throwable {
		Phone.run(home.getRoot(), Gold.class);
		Phone.run(home.getRoot(), GoldKept.class);
	}

	public static class Stages implements Runnable {
		public void run() {
			NewGameTest.toRoleScreenAfterWin();
			seedServiceNumbers();
			Play.key(-6);
			Play.waitFor(Dialog.class);
			NewGameTest.waitState(5);
			Play.key(-2);
			// delivers has not been set in this run, so this first purchase fails at sending.
			Play.key(-5); // fight: the second fight asks for the stages first
			send();
			form("通信出错", "确定");
			// After the error, the menu is back in state 5 and the stages stay locked.
			NewGameTest.waitState(5);
			assertFalse(Storage.isActivated());

			org.microemu.cldc.sms.Connection.delivers = true;
			Play.key(-5);
			send();
			form("购买成功", "确定");
			Play.waitFor(BattleScreen.class);
			assertTrue(Storage.isActivated());
		}
	}

	@Test
	public void secondFightOpensAllStagesOnlyWhenTheMessageIsDelivered() throws Throwable {
		Phone.run(home.getRoot(), Stages.class);
	}
}
