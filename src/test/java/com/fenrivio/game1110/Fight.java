package com.fenrivio.game1110;

/**
 * Battle helpers for tests: a battle built the way Dialog builds it and updated by the test's own
 * thread (the engine keeps running the loading screen the battle put up), and boards laid out
 * from digit rows (the cube types of the visible 8x8).
 */
final class Fight {
	private Fight() {
	}

	static int num(Object owner, String name) {
		return ((Integer) Play.field(owner, name)).intValue();
	}

	/** A first fight of the player's role against the opponent, past its opening banners. */
	static BattleScreen start(int role, int opponent) {
		Play.toMenu();
		BattleRole.chooseSlot(role);
		BattleRole.setSelectedSlot(opponent);
		return begin(new BattleScreen());
	}

	/** Closes the opponent's skill text and lets the opening banners pass. */
	static BattleScreen begin(BattleScreen b) {
		if (Play.field(b, "showUnlockHint") == Boolean.TRUE) {
			b.keyPressed(-5);
		}
		for (int i = 0; i < 200 && Play.field(b, "phaseTwoDone") == Boolean.FALSE; i++) {
			b.update();
		}
		return b;
	}

	static ShuffleUtil unit(BattleScreen b, boolean player) {
		return (ShuffleUtil) Play.field(b, player ? "playerUnit" : "opponentUnit");
	}

	/** Sets the types of the visible cubes, row by row from the top. */
	static void lay(BattleScreen b, String... rows) {
		Cube[][] grid = (Cube[][]) Play.field(Play.field(b, "boardGrid"), "grid");
		for (int r = 0; r < 8; r++) {
			for (int c = 0; c < 8; c++) {
				Play.set(grid[r + 7][c], "type", Integer.valueOf(rows[r].charAt(c) - '0'));
				Play.set(grid[r + 7][c], "hasStar", Boolean.FALSE);
			}
		}
	}

	/** Swaps the cube at (row, col) with its neighbour in a direction key, by keys. */
	static void swap(BattleScreen b, int row, int col, int key) {
		Play.set(b, "cursorRow", Integer.valueOf(row));
		Play.set(b, "cursorCol", Integer.valueOf(col));
		b.keyPressed(-5);
		b.keyPressed(key);
	}

	/** A board with no move at all. */
	static final String[] DEAD = { "01234560", "34560123", "60123456", "23456012", "56012345", "12345601",
			"45601234", "01234560" };

	/** The dead board with its top rows replaced. */
	static String[] with(String... top) {
		String[] rows = DEAD.clone();
		System.arraycopy(top, 0, rows, 0, top.length);
		return rows;
	}

	/** Lays a board whose one move is a line of three attack gems, and plays it by keys. */
	static void attack(BattleScreen b) {
		lay(b, with("22034560", "34260123"));
		swap(b, 1, 2, -1);
	}

	/** Wins the fight by an attack into an opponent at 1 HP; its result (rank in 4, reward in 5). */
	static int[] win(BattleScreen b) {
		ShuffleUtil opponent = unit(b, false);
		opponent.takeDamage(opponent.getHp() - 1);
		return end(b);
	}

	/** Attacks, then lets the fight run to its result panel; the result. */
	static int[] end(BattleScreen b) {
		attack(b);
		for (int i = 0; i < 1000 && Play.field(b, "bonusActive") == Boolean.FALSE; i++) {
			b.update();
		}
		return (int[]) Play.field(b, "bonusStats");
	}

	/** Updates the battle until it is the given side's turn (at most n updates); true if reached. */
	static boolean untilTurn(BattleScreen b, boolean player, int n) {
		for (int i = 0; i < n; i++) {
			b.update();
			if (b.isPlayerTurn() == player) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A swap on the visible board that makes a line of one of the types (digits), else of any:
	 * {row, col, row2, col2}, the second cell right of or below the first.
	 */
	static int[] findMove(Board board, String types) {
		Cube[][] grid = (Cube[][]) Play.field(board, "grid");
		int[][] t = new int[8][8];
		for (int r = 0; r < 8; r++) {
			for (int c = 0; c < 8; c++) {
				t[r][c] = grid[r + 7][c].getType();
			}
		}
		for (int r = 0; r < 8; r++) {
			for (int c = 0; c < 8; c++) {
				for (int d = 0; d < 2; d++) {
					int r2 = r + d, c2 = c + 1 - d;
					if (r2 > 7 || c2 > 7) {
						continue;
					}
					int a = t[r][c];
					t[r][c] = t[r2][c2];
					t[r2][c2] = a;
					boolean line = lineAt(t, r, c, types) || lineAt(t, r2, c2, types);
					t[r2][c2] = t[r][c];
					t[r][c] = a;
					if (line) {
						return new int[] { r, c, r2, c2 };
					}
				}
			}
		}
		return types.length() < 7 ? findMove(board, "0123456") : null;
	}

	private static boolean lineAt(int[][] t, int r, int c, String types) {
		int h = 1, v = 1;
		if (types.indexOf('0' + t[r][c]) < 0) {
			return false;
		}
		for (int i = c - 1; i >= 0 && t[r][i] == t[r][c]; i--) h++;
		for (int i = c + 1; i < 8 && t[r][i] == t[r][c]; i++) h++;
		for (int i = r - 1; i >= 0 && t[i][c] == t[r][c]; i--) v++;
		for (int i = r + 1; i < 8 && t[i][c] == t[r][c]; i++) v++;
		return h >= 3 || v >= 3;
	}
}
