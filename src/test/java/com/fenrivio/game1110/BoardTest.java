/*
 * Drives one battle's board directly: each case lays the visible 8x8 from digit rows, plays a swap
 * as two touches, then settles the board and checks the match entries it logged, read as {kind,
 * gem type, count}. The cases run in order on one board and the shared ExtraTurn banner.
 */
package com.fenrivio.game1110;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The board's rules: lines of 3, 4 and 5, crosses, thunder, bombs, stars, the re-deal. */
public class BoardTest {
	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	/** Runs the board (and the extra-turn banner that holds it) until it settles; its new entries. */
	static Vector<int[]> settle(Board board) {
		Vector<int[]> log = new Vector<int[]>();
		// At least five and at most 600 rounds run; after the fifth, the loop stops once the board
		// takes input and no extra-turn banner is running.
		for (int i = 0; i < 600 && (i < 5 || !board.canInteract() || ExtraTurn.instance.isRunning()); i++) {
			board.update();
			ExtraTurn.instance.nextFrame();
			for (int[] m = board.pollMatch(); m != null; m = board.pollMatch()) {
				log.add(m);
			}
		}
		assertTrue("the board settles", board.canInteract());
		return log;
	}

	/** Touches two neighbouring cells, as the battle passes on the player's taps. */
	static void swap(Board board, int row, int col, int row2, int col2) {
		// Aims at the centre of a 22-pixel cell: row 1, col 2 gives x 87, y 160.
		board.touch(32 + col * 22 + 11, 127 + row * 22 + 11);
		board.touch(32 + col2 * 22 + 11, 127 + row2 * 22 + 11);
	}

	static Cube cube(Board board, int row, int col) {
		// Visible row 0 is grid row 7, the same offset Fight.lay writes to.
		return board.getBlock(row + 7, col);
	}

	public static class Rules implements Runnable {
		public void run() {
			BattleScreen b = Fight.start(0, 3);
			Board board = (Board) Play.field(b, "boardGrid");

			// Row 1 col 2 holds a 2 and row 0 col 2 holds a 0, so swapping them makes 222 at the
			// start of row 0.
			Fight.lay(b, Fight.with("22034560", "34260123"));
			swap(board, 1, 2, 0, 2);
			assertArrayEquals("a line of 3", new int[] { 0, 2, 3 }, settle(board).get(0));
			assertFalse(ExtraTurn.instance.isActive());

			Fight.lay(b, Fight.with("22324560", "34260123"));
			swap(board, 1, 2, 0, 2);
			assertArrayEquals("a line of 4", new int[] { 3, 2, 4 }, settle(board).get(0));
			assertTrue("a line of 4 gives an extra turn", ExtraTurn.instance.isActive());
			ExtraTurn.instance.endBonusTurn();

			Fight.lay(b, Fight.with("55655045", "34530123"));
			swap(board, 1, 2, 0, 2);
			assertArrayEquals("a line of 5", new int[] { 1, 5, 5 }, settle(board).get(0));
			Cube thunder = cube(board, 0, 2);
			assertTrue("a line of 5 leaves thunder", thunder.isSpellReady());
			// same starts at 1 while the loop skips the thunder cube, so the expected count is
			// every partner-type gem plus one.
			int partner = cube(board, 1, 2).getType(), same = 1;
			for (int r = 0; r < 8; r++) {
				for (int c = 0; c < 8; c++) {
					same += cube(board, r, c).getType() == partner && cube(board, r, c) != thunder ? 1 : 0;
				}
			}
			swap(board, 0, 2, 1, 2); // thunder with the gem below it
			assertArrayEquals("thunder clears every gem of its partner's type", new int[] { 4, partner, same },
					settle(board).get(0));

			Fight.lay(b, Fight.with("22324560", "34260123", "60213456"));
			// Swapping cols 2 and 3 of row 0 gives 222 across, and with rows 1 and 2 a column of
			// 2s down col 2: five cells meeting at (0,2).
			swap(board, 0, 3, 0, 2);
			Vector<int[]> log = settle(board);
			assertArrayEquals("a cross", new int[] { 2, 2, 5 }, log.get(0));
			Vector<Integer> burst = new Vector<Integer>();
			for (int i = 1; i < log.size() && log.get(i)[0] == 5; i++) {
				assertEquals(3, log.get(i)[2]);
				assertFalse("one entry a type", burst.contains(Integer.valueOf(log.get(i)[1])));
				burst.add(Integer.valueOf(log.get(i)[1]));
			}
			assertTrue("the bomb bursts the gems around it", burst.size() > 1);

			int gold = Storage.getGoldBalance();
			Fight.lay(b, Fight.with("22034560", "34260123"));
			// Fight.lay cleared every star, so (0,0), which is inside the line of three, is the
			// only starred gem.
			Play.set(cube(board, 0, 0), "hasStar", Boolean.TRUE);
			swap(board, 1, 2, 0, 2);
			settle(board);
			assertEquals("a star pays 10 at the first stages", gold + 10, Storage.getGoldBalance());

			Fight.lay(b, Fight.DEAD);
			Cube old = cube(board, 3, 3);
			settle(board);
			assertTrue("a dead board is dealt anew", old != cube(board, 3, 3));
			assertNotNull("with a move", Fight.findMove(board, "0123456"));
		}
	}

	@Test
	public void linesSpecialsStarsAndTheReDeal() throws Throwable {
		Phone.run(home.getRoot(), Rules.class);
	}
}
