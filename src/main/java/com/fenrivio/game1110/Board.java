/*
 * Runs the match-three board as a 15-row, 8-column grid: rows 0 to 6 stage falling cubes, and rows
 * 7 to 14 are the visible, touchable 8x8 area. Taps go through selectBlock, which either fires a
 * ready spell cube or starts a swap animation. update runs each frame: it advances cube
 * animations, settles a swap once markRemoved has reported both cubes, tops up empty columns, and
 * refills the whole board when no swap can form a line. checkLine is the shared line finder, and
 * its results leave through moveLog (read by pollMatch) and BattleScreen.addDamage. Grid cells,
 * the selection pair and the state flags are shared by all of these, and canInteract holds back
 * input until everything has settled.
 */
package com.fenrivio.game1110;

import javax.microedition.lcdui.Graphics;

public final class Board extends Bounds {
	private int rows;
	private int cols;
	private int cellWidth;
	private int cellHeight;
	private Bounds bounds;
	/**
	 * Indexed [row][col], and a null cell is empty. Row numbers grow downward, so a falling cube
	 * moves to r + 1.
	 */
	private Cube[][] grid;
	/**
	 * Entries are {kind, element, count}. The kind is 0 for a plain line, 1 for a five-line, 2 for
	 * a cross, 3 for a four-line, 4 for a pair spell and 5 for an explosion.
	 */
	private ItemList moveLog;
	/**
	 * Candidate swaps from autoSelect: the two cells, line kind (slot 4), display type (slot 5)
	 * and length (slot 6).
	 */
	private ItemList matchLog;
	/**
	 * Cross centres waiting for update to start their clearing, at most one per frame.
	 */
	private ItemList specialQueue;
	/**
	 * Members of a five-line that bounce toward its centre; flushRemovals takes them off the grid.
	 */
	private ItemList removeQueue;
	/**
	 * Five-line centres put into the spell state. autoSelect fires the head, and while this queue
	 * is not empty no full refill starts.
	 */
	private ItemList pendingQueue;
	private Sprite background;

	private boolean built;
	private boolean refilling;
	/**
	 * Next cell the refill sweep fills. It advances one cell per update, row by row from row 7,
	 * column 0.
	 */
	private int refillRow;
	private int refillCol;

	private Cube firstSelected;
	private Cube secondSelected;
	private boolean swapping;
	private boolean swapReturning;
	/**
	 * Set by markRemoved as each swapped cube arrives; update settles the swap only once both
	 * flags are set.
	 */
	private boolean firstGone;
	private boolean secondGone;

	/**
	 * The has* flags are rebuilt on every update and, together with refilling and swapping, decide
	 * canInteract.
	 */
	private boolean hasGaps;
	private boolean hasLocked;
	private boolean hasFlying;
	private boolean hasMoving;
	private boolean hasBouncing;
	private boolean hasShaking;

	private boolean unusedFlag;

	public static final String[] modeNames = { "普通", "雷电", "炸弹", "四相轮回", "雷电爆炸",
			"炸弹爆炸" };

	public static Board instance;

	public Board() {
		built = false;
		hasBouncing = false;
		hasShaking = false;
		refilling = false;
		swapping = false;
		swapReturning = false;
		firstGone = false;
		secondGone = false;
		unusedFlag = false;

		rows = 15;
		cols = 8;
		cellWidth = GameConfig.cellWidth;
		cellHeight = GameConfig.cellHeight;
		grid = new Cube[rows][cols];
		moveLog = new ItemList();
		matchLog = new ItemList();
		specialQueue = new ItemList();
		removeQueue = new ItemList();
		pendingQueue = new ItemList();

		background = new Sprite(Sprite.loadImage("matrix_bg"));
		background.setPositionY(GameConfig.screenHeight
				- background.getHeight());
		// The component's bounds span all 15 rows, so y is raised seven cells. Row 7 then starts
		// at the background's board origin, which is also where bounds, the touch area of the
		// visible 8x8, begins.
		x = GameConfig.boardX;
		y = GameConfig.boardY + background.getPositionY() - cellHeight * 7;
		width = cols * cellWidth;
		height = rows * cellHeight;
		bounds = new Bounds(GameConfig.boardX,
				GameConfig.boardY + background.getPositionY(), 8 * cellWidth,
				8 * cellHeight);

		instance = this;
		Cube.loadImages();
		buildBoard();
	}

	public final void release() {
		Cube.releaseImages();
		grid = null;
		removeQueue = null;
		pendingQueue = null;
		moveLog = null;
		background = null;
		instance = null;
	}

	/**
	 * Reports only whether any visible cube was shaking during the last update.
	 */
	public final boolean isBusy() {
		return hasShaking;
	}

	public final int getRows() {
		return rows;
	}

	public final int getCenterX() {
		// A vertical value: the y coordinate of the background's midpoint.
		return background.getY() + background.getHeight() / 2;
	}

	public final int getCellWidth() {
		return cellWidth;
	}

	public final int getCellHeight() {
		return cellHeight;
	}

	public final Cube getBlock(int r, int c) {
		// Out-of-range cells read as empty, so neighbour lookups at the edges need no checks of
		// their own.
		if (r < 0 || r >= rows || c < 0 || c >= cols)
			return null;
		return grid[r][c];
	}

	public final int[] pollMatch() {
		// Hands out the oldest result entry, and null once the log is empty.
		return moveLog.size() > 0 ? (int[]) moveLog.removeAt(0) : null;
	}

	public final boolean contains(int x, int y) {
		return bounds.contains(x, y);
	}

	private void buildBoard() {
		Cube block;
		if (!built) {
			// Preset layout; built but not applied
			int[][] seed = {
					{ 3, 2, 4, 0, 2, 2, 0, 1 },
					{ 3, 4, 0, 5, 4, 0, 2, 0 },
					{ 2, 3, 2, 1, 5, 5, 2, 3 },
					{ 3, 0, 0, 5, 0, 5, 5, 2 },
					{ 3, 5, 2, 0, 5, 0, 1, 1 },
					{ 5, 2, 0, 0, 5, 5, 0, 0 },
					{ 0, 2, 4, 1, 2, 5, 1, 0 },
					{ 4, 1, 5, 5, 2, 2, 5, 4 } };
			// Only visible rows 7 to 14 are filled. Each cube is re-rolled until no run of three
			// passes through it, so the board starts with no line; cells to its right and below
			// are still empty when it is tested.
			for (int r = 7; r < rows; r++)
				for (int c = 0; c < cols; c++) {
					do {
						block = Cube.create(r, c, false);
					} while (checkLine(block, 1));
					grid[r][c] = block;
				}
			built = true;
		} else if (!refilling) {
			// Later calls start a full refill. Each old cube is hinted, which makes checkLine
			// ignore it, and update then replaces one cell per frame; the refilling guard stops a
			// second call from restarting the sweep.
			for (int r = 7; r < rows; r++)
				for (int c = 0; c < cols; c++) {
					block = grid[r][c];
					if (block != null)
						block.hint();
				}
			refilling = true;
			refillRow = 7;
			refillCol = 0;
		}
	}

	public final boolean dropBlock(Cube block) {
		if (block == null)
			return false;
		int r = block.getRow();
		int c = block.getCol();
		// Only the grid changes here: the cube's entry moves down one row when the cell below
		// holds nothing.
		if (getBlock(r + 1, c) == null) {
			grid[r + 1][c] = block;
			grid[r][c] = null;
			return true;
		}
		return false;
	}

	public final boolean canInteract() {
		// Input waits until there is no refill or swap, no empty visible cell, and no exploding,
		// bouncing, flying, casting or shaking cube.
		return !refilling && !swapping && !hasGaps && !hasLocked && !hasBouncing
				&& !hasFlying && !hasMoving;
	}

	public final void touch(int x, int y) {
		if (!canInteract())
			return;
		Bounds cursor = new Bounds(x, y, 1, 1);
		// Scans the visible rows only. The break leaves just the column loop, so the remaining
		// rows are still tested.
		for (int r = 7; r < rows; r++)
			for (int c = 0; c < cols; c++) {
				Cube block = grid[r][c];
				if (block != null && block.collidesWith(cursor)) {
					selectBlock(block);
					break;
				}
			}

	}

	public final void cancelSelection(int x, int y) {
		if (!canInteract())
			return;
		Bounds cursor = new Bounds(x, y, 1, 1);
		for (int r = 7; r < rows; r++)
			for (int c = 0; c < cols; c++) {
				Cube block = grid[r][c];
				if (block != null && block.collidesWith(cursor)) {
					// Clears only a cube that is selected, and only while a first selection
					// exists; the second selection is left as it is.
					if (block != null && block.isSelected()
							&& firstSelected != null) {
						block.deselect();
						firstSelected = null;
					}
					break;
				}
			}

	}

	private void selectBlock(Cube block) {
		if (block == null || block.isSelected())
			return;
		// The first tap selects a cube. A later tap on a non-adjacent cube moves the selection to
		// it, and a tap on an adjacent cube makes it the partner.
		if (firstSelected == null) {
			block.select();
			firstSelected = block;
			return;
		}
		// A second cube means a swap or spell is already under way, so further taps are ignored.
		if (secondSelected != null)
			return;
		if (!block.isAdjacent(firstSelected)) {
			firstSelected.deselect();
			if (firstSelected != block) {
				block.select();
				firstSelected = block;
			} else {
				firstSelected = null;
			}
			return;
		}
		secondSelected = block;
		// Two specials (main or clearing, or spell-active) are never swapped with each other; both
		// selections are dropped.
		if ((firstSelected.isMainOrClearing() || firstSelected.isSpellActive())
				&& (secondSelected.isMainOrClearing() || secondSelected
						.isSpellActive())) {
			firstSelected.deselect();
			firstSelected = null;
			secondSelected.deselect();
			secondSelected = null;
			return;
		}
		// A ready spell cube is fired instead of swapped, and input stays off until other code
		// turns it back on. The second cube is checked before the first.
		if (secondSelected.isSpellReady()) {
			secondSelected.enterSpellDone();
			BattleScreen.instance.setInputEnabled(false);
			return;
		}
		if (firstSelected.isSpellReady()) {
			BattleScreen.instance.setInputEnabled(false);
			firstSelected.enterSpellDone();
			return;
		}
		// The two moveTo calls take opposite flags. update sends both back with the flags reversed
		// if the swap forms no line.
		swapping = true;
		firstSelected.moveTo(secondSelected, true);
		secondSelected.moveTo(firstSelected, false);
	}

	public final void markRemoved(Cube removed) {
		if (removed == firstSelected)
			firstGone = true;
		if (removed == secondSelected)
			secondGone = true;
	}

	// Makes a move on its own: fires a ready spell cube if there is one,
	// otherwise picks a swap that forms a line.
	public final void autoSelect() {
		boolean handled;
		Cube spell;
		// Only the head of pendingQueue is considered, and only while no visible cell is empty.
		if (pendingQueue.size() > 0
				&& (spell = (Cube) pendingQueue.get(0)) != null
				&& spell.isSpellReady() && !hasGaps) {
			if (!BattleScreen.instance.isBusy() && firstSelected == null
					&& secondSelected == null) {
				selectBlock(spell);
				int r = spell.getRow();
				int c = spell.getCol();
				Cube[] neighbors = { getBlock(r - 1, c), getBlock(r + 1, c),
						getBlock(r, c - 1), getBlock(r, c + 1) };
				// Order values are one above display types, hence the - 1. The first neighbour
				// matching the highest-ranked element becomes the partner: if order starts with 3,
				// a neighbour of display type 2 wins.
				int[] order = ElementPriority.getOrder();
				Cube partner = null;
				for (int i = 0; i < order.length; i++) {
					for (int k = 0; k < neighbors.length; k++) {
						if (neighbors[k] != null
								&& neighbors[k].getDisplayType() == order[i] - 1) {
							partner = neighbors[k];
							break;
						}
					}
					if (partner != null)
						break;
				}
				if (partner != null) {
					selectBlock(partner);
					spell.enterSpellDone();
					handled = true;
				} else {
					handled = false;
				}
			} else if (firstSelected != null && secondSelected != null
					&& (spell == firstSelected || spell == secondSelected)) {
				spell.enterSpellDone();
				handled = true;
			} else {
				handled = false;
			}
		} else {
			handled = false;
		}
		if (handled)
			return;

		// Each horizontal neighbour pair is swapped in the grid, tested with flag 2, and put back,
		// so the grid ends unchanged. Because || stops at the first hit, a matching pair adds
		// exactly one record.
		matchLog.clear();
		for (int r = 7; r < rows; r++) {
			for (int c = 0; c < cols - 1; c++) {
				Cube block = grid[r][c];
				Cube sibling = grid[r][c + 1];
				if (block != null && sibling != null) {
					block.setLinkedCube(sibling);
					sibling.setLinkedCube(block);
					grid[r][c] = sibling;
					grid[r][c + 1] = block;
					boolean matched = checkLine(block, 2)
							|| checkLine(sibling, 2);
					block.clearLinkedCube();
					sibling.clearLinkedCube();
					grid[r][c] = block;
					grid[r][c + 1] = sibling;
					int[] move;
					if (matched && (move = (int[]) matchLog.getLast()) != null) {
						move[0] = r;
						move[1] = c;
						move[2] = r;
						move[3] = c + 1;
					}
				}
			}
		}
		// The same trial runs for vertical pairs, column by column.
		for (int c = 0; c < cols; c++) {
			for (int r = 7; r < rows - 1; r++) {
				Cube block = grid[r][c];
				Cube sibling = grid[r + 1][c];
				if (block != null && sibling != null) {
					block.setLinkedCube(sibling);
					sibling.setLinkedCube(block);
					grid[r][c] = sibling;
					grid[r + 1][c] = block;
					boolean matched = checkLine(block, 2)
							|| checkLine(sibling, 2);
					block.clearLinkedCube();
					sibling.clearLinkedCube();
					grid[r][c] = block;
					grid[r + 1][c] = sibling;
					int[] move;
					if (matched && (move = (int[]) matchLog.getLast()) != null) {
						move[0] = r;
						move[1] = c;
						move[2] = r + 1;
						move[3] = c;
					}
				}
			}
		}

		int count;
		if ((count = matchLog.size()) > 0) {
			// smart is true with a chance given by getSmartChance out of 100 draws. It then
			// prefers five-lines, then crosses, then four-lines, judged by record slot 4.
			boolean smart = Screen.random(0, 99) < BattleScreen.instance
					.getSmartChance();
			int[] chosen = null;
			int[] preferred = new int[0];
			if (smart) {
				preferred = new int[] { 1, 2, 3 };
			}
			for (int i = 0; i < preferred.length; i++) {
				for (int k = 0; k < count; k++) {
					int[] move;
					if ((move = (int[]) matchLog.get(k))[4] == preferred[i]) {
						chosen = move;
						break;
					}
				}
				if (chosen != null)
					break;
			}
			// Otherwise, or when no such kind exists, the element order picks a record by display
			// type (slot 5). If no record matches that order, nothing is chosen.
			if (chosen == null) {
				int[] order = ElementPriority.getOrder();
				for (int i = 0; i < order.length; i++) {
					for (int k = 0; k < count; k++) {
						int[] move;
						if ((move = (int[]) matchLog.get(k))[5] == order[i] - 1) {
							chosen = move;
							break;
						}
					}
					if (chosen != null)
						break;
				}
			}
			if (chosen != null) {
				// Both cells go through selectBlock, which starts the swap just as two taps would.
				selectBlock(grid[chosen[0]][chosen[1]]);
				selectBlock(grid[chosen[2]][chosen[3]]);
			}
		}
	}

	public final void update() {
		// Nothing advances while ExtraTurn is running.
		if (ExtraTurn.instance.isRunning())
			return;
		hasBouncing = false;
		hasShaking = false;
		// Bouncing and shaking are gathered over visible rows only. The break ends just the
		// current row's scan.
		for (int r = rows - 1; r >= 7; r--)
			for (int c = 0; c < cols; c++) {
				Cube block = grid[r][c];
				if (block != null) {
					if (block.isBouncing())
						hasBouncing = true;
					if (block.isShaking())
						hasShaking = true;
				}
				if (hasBouncing && hasShaking)
					break;
			}

		// Every cube advances one animation frame, including those in the staging rows.
		for (int r = rows - 1; r >= 0; r--)
			for (int c = 0; c < cols; c++) {
				Cube block = grid[r][c];
				if (block != null)
					block.nextFrame();
			}

		Cube special;
		if (refilling) {
			// A refill places at most one cube per call and returns early. The swap, special and
			// gap steps below therefore wait until the sweep has passed row 14.
			if (refillRow < rows) {
				if (refillCol < cols) {
					Cube block;
					do {
						block = Cube.create(refillRow, refillCol, true);
					} while (checkLine(block, 1));
					grid[refillRow][refillCol] = block;
				}
				refillCol++;
				if (refillCol == cols) {
					refillRow++;
					refillCol = 0;
				}
				return;
			}
			refilling = false;
		}
		// Both swapped cubes have arrived, so each is written back at the cell its getRow/getCol
		// now reports.
		if (firstGone && secondGone) {
			swapping = false;
			grid[firstSelected.getRow()][firstSelected.getCol()] = firstSelected;
			grid[secondSelected.getRow()][secondSelected.getCol()] = secondSelected;
			firstGone = false;
			secondGone = false;
			// Arrival on the return trip only clears the selection.
			if (swapReturning) {
				firstSelected = null;
				secondSelected = null;
				swapReturning = false;
			} else {
				ExtraTurn extraTurn = ExtraTurn.instance;
				// Flag 1 only tests, so arming happens before flag 0 resolves the lines and
				// changes the cubes' states.
				if (extraTurn.isActive() && !extraTurn.isArmed()) {
					if (checkLine(firstSelected, 1)) {
						extraTurn.arm();
					} else if (checkLine(secondSelected, 1)) {
						extraTurn.arm();
					}
				}
				boolean firstMatched = checkLine(firstSelected, 0);
				boolean secondMatched = checkLine(secondSelected, 0);
				// If a line formed, the selection is released and input is held off. If not, both
				// cubes head back with the flags reversed and swapReturning set, so their next
				// arrival ends the swap.
				if (firstMatched || secondMatched) {
					firstSelected = null;
					secondSelected = null;
					BattleScreen.instance.setInputEnabled(false);
				} else {
					swapping = true;
					swapReturning = true;
					firstSelected.moveTo(secondSelected, false);
					secondSelected.moveTo(firstSelected, true);
				}
			}
		}
		if (specialQueue.size() > 0) {
			special = (Cube) specialQueue.get(0);
			// The head cross cube starts clearing only once it reports ready and the board has no
			// gaps, one per update.
			if (special != null && special.isReadyState() && !hasGaps) {
				special.enterClearingState();
				specialQueue.removeAt(0);
			}
		}
		for (int r = rows - 1; r >= 7; r--)
			for (int c = 0; c < cols; c++) {
				Cube block = grid[r][c];
				if (block != null)
					block.consumeLanding();
			}

		hasGaps = false;
		hasLocked = false;
		hasFlying = false;
		hasMoving = false;
		// Each column is scanned from the bottom. The scan counts cubes in staging rows 0 to 6,
		// empty visible cells and exploding cubes, and notes flying or moving specials.
		for (int c = 0; c < cols; c++) {
			boolean hasEmptyBottom = false;
			int emptyCount = 0;
			int itemsInUpperRegion = 0;
			int lockedCount = 0;
			for (int r = rows - 1; r >= 0; r--) {
				Cube block = grid[r][c];
				if (block != null) {
					if (r < 7)
						itemsInUpperRegion++;
					if (block.isExploding())
						lockedCount++;
					if (block.isClearingState() || block.isSpellDone())
						hasFlying = true;
					if (block.isSpellCasting() || block.isShaking())
						hasMoving = true;
				} else if (r >= 7) {
					if (r == 7)
						hasEmptyBottom = true;
					emptyCount++;
				}
			}
			// A column is topped up only when its top visible cell (row 7) is empty and nothing is
			// staged above it. New falling cubes stack upward from row 5, so 3 empty visible cells
			// create cubes at rows 5, 4 and 3.
			if (hasEmptyBottom && itemsInUpperRegion == 0) {
				for (int k = 0; k < emptyCount; k++) {
					int dr = 5 - k;
					Cube block = Cube.create(dr, c, false);
					block.startFalling();
					grid[dr][c] = block;
				}
			}

			if (emptyCount > 0)
				hasGaps = true;
			if (lockedCount > 0)
				hasLocked = true;
		}

		// Once the board is still, every adjacent swap is tried with flag 1, so nothing is logged
		// or changed, to see whether any move makes a line.
		if (!swapping && !hasGaps && !hasLocked && !hasFlying && !hasMoving) {
			boolean shouldRebuild = false;

			for (int r = 7; r < rows; r++) {
				for (int c = 0; c < cols - 1; c++) {
					Cube block = grid[r][c];
					Cube sibling = grid[r][c + 1];
					if (block != null && sibling != null) {
						block.setLinkedCube(sibling);
						sibling.setLinkedCube(block);
						grid[r][c] = sibling;
						grid[r][c + 1] = block;
						shouldRebuild = checkLine(block, 1)
								|| checkLine(sibling, 1);
						block.clearLinkedCube();
						sibling.clearLinkedCube();
						grid[r][c] = block;
						grid[r][c + 1] = sibling;
						if (shouldRebuild)
							break;
					}
				}
				if (shouldRebuild)
					break;
			}

			if (!shouldRebuild) {
				for (int c = 0; c < cols; c++) {
					for (int r = 7; r < rows - 1; r++) {
						Cube block = grid[r][c];
						Cube sibling = grid[r + 1][c];
						if (block != null && sibling != null) {
							block.setLinkedCube(sibling);
							sibling.setLinkedCube(block);
							grid[r][c] = sibling;
							grid[r + 1][c] = block;
							shouldRebuild = checkLine(block, 1)
									|| checkLine(sibling, 1);
							block.clearLinkedCube();
							sibling.clearLinkedCube();
							grid[r][c] = block;
							grid[r + 1][c] = sibling;
							if (shouldRebuild)
								break;
						}
					}
					if (shouldRebuild)
						break;
				}

			}

			// With no possible move and no spell waiting, buildBoard starts a full refill.
			if (!shouldRebuild && pendingQueue.size() == 0)
				buildBoard();
		}
	}

	/**
	 * Measures the same-type runs through cube's cell. Flag 1 only tests for three in a row; flag
	 * 0 resolves the line (specials, removals, extra turn, moveLog, damage); flag 2 records a
	 * candidate in matchLog. The result is true when either axis holds three or more.
	 */
	private boolean checkLine(Cube cube, int flag) {
		if (cube == null || cube.isFalling())
			return false;
		int r = cube.getRow();
		int c = cube.getCol();
		int left = 0;
		// Each arm stops at a cube of another type, a falling cube or a hinted cube. The upward
		// arm stops at row 7, so staged cubes never count.
		for (int cc = c - 1; cc >= 0; cc--) {
			Cube neighbor = grid[r][cc];
			if (!cube.matchesType(neighbor) || neighbor.isFalling()
					|| neighbor.isHinted())
				break;
			left++;
		}
		int right = 0;
		for (int cc = c + 1; cc <= cols - 1; cc++) {
			Cube neighbor = grid[r][cc];
			if (!cube.matchesType(neighbor) || neighbor.isFalling()
					|| neighbor.isHinted())
				break;
			right++;
		}
		int up = 0;
		for (int rr = r - 1; rr >= 7; rr--) {
			Cube neighbor = grid[rr][c];
			if (!cube.matchesType(neighbor) || neighbor.isFalling()
					|| neighbor.isHinted())
				break;
			up++;
		}
		int down = 0;
		for (int rr = r + 1; rr <= rows - 1; rr++) {
			Cube neighbor = grid[rr][c];
			if (!cube.matchesType(neighbor) || neighbor.isFalling()
					|| neighbor.isHinted())
				break;
			down++;
		}

		if (flag == 1) {
			if (left + right + 1 >= 3 || up + down + 1 >= 3)
				return true;
			return false;
		}

		// Only an axis that reaches three adds its arms. With 2 left, 1 right, 1 up and 1 down the
		// axes hold 4 and 3, so lineLength = 1 + 3 + 2 = 6, isCross and canForm4 are true, and
		// canForm5 is false.
		int lineLength = 1;
		if (left + right + 1 >= 3)
			lineLength += left + right;
		if (up + down + 1 >= 3)
			lineLength += up + down;

		boolean canForm4 = (left + right + 1 >= 4)
				|| (up + down + 1 >= 4);
		boolean isCross = (left + right + 1 >= 3)
				&& (up + down + 1 >= 3);
		boolean canForm5 = (left + right + 1 >= 5)
				|| (up + down + 1 >= 5);

		if (flag == 0) {
			SoundManager.musicPaused = false;
			// A cross takes precedence here: its cube becomes the queued main special. A five-line
			// without a cross becomes a pending spell cube, and any four-line also triggers the
			// extra turn.
			if (isCross) {
				specialQueue.add(cube);
				cube.enterMainState();
			} else if (canForm5) {
				pendingQueue.add(cube);
				cube.enterSpellState();
			}
			if (canForm4) {
				ExtraTurn.instance.trigger();
			}
			// Members of a cross or five-line call bounceTo(cube), and five-line members are also
			// queued for removal. In a plain line every cell explodes, the centre included.
			if (left + right + 1 >= 3) {
				for (int cc = c - left; cc <= c + right; cc++) {
					Cube target = grid[r][cc];
					if (target != null) {
						if (isCross) {
							if (target != cube) {
								target.bounceTo(cube);
								cube.updatePath(target);
							}
						} else if (canForm5) {
							if (target != cube) {
								removeQueue.add(target);
								target.bounceTo(cube);
							}
						} else {
							target.explode();
						}
					}
				}
			}

			if (up + down + 1 >= 3) {
				for (int rr = r - up; rr <= r + down; rr++) {
					Cube target = grid[rr][c];
					if (target != null) {
						if (isCross) {
							if (target != cube) {
								target.bounceTo(cube);
								cube.updatePath(target);
							}
						} else if (canForm5) {
							if (target != cube) {
								removeQueue.add(target);
								target.bounceTo(cube);
							}
						} else {
							target.explode();
						}
					}
				}
			}
		}

		if (lineLength >= 3) {
			// The logged kind uses a different order: five beats cross, and cross beats four. A
			// cross with a five-long arm is therefore handled as a cross above but logged as kind
			// 1.
			int type;
			if (canForm5)
				type = 1;
			else if (isCross)
				type = 2;
			else if (canForm4)
				type = 3;
			else
				type = 0;

			if (flag == 0) {
				moveLog.add(new int[] { type, cube.getType(), lineLength });
				BattleScreen.instance
						.addDamage(type, cube.getType(), lineLength);
			} else if (flag == 2) {
				// The first four slots start at -1. autoSelect fills them with the swapped pair's
				// coordinates right after this entry is added.
				matchLog.add(new int[] { -1, -1, -1, -1, type,
						cube.getDisplayType(), lineLength });
			}
			return true;
		}
		return false;
	}

	public final boolean canSwap(Cube cube) {
		// Not a pure query: flag 0 resolves any line it finds, with all the side effects.
		return checkLine(cube, 0);
	}

	public final void removeBlock(Cube cube, boolean explode) {
		if (cube == null)
			return;
		int r = cube.getRow();
		int c = cube.getCol();
		grid[r][c] = null;
		if (cube.isStar()) {
			BattleScreen.instance.gainEnergy();
		}
		if (explode) {
			EffectLayer.instance.play(cube.getCenterX(), cube.getCenterY());
		}
		// Cubes above in the same column, down to row 7, start falling; the staging rows are left
		// alone.
		for (int rr = r - 1; rr >= 7; rr--) {
			Cube above = grid[rr][c];
			if (above != null)
				above.startFalling();
		}
	}

	public final void flushRemovals() {
		// Removes each queued cube without the effect, then empties the queue so each cube is
		// taken only once.
		int count = removeQueue.size();
		for (int i = 0; i < count; i++) {
			Cube cube = (Cube) removeQueue.get(i);
			removeBlock(cube, false);
		}
		removeQueue.clear();
	}

	public final void forgetPending(Cube cube) {
		pendingQueue.remove(cube);
	}

	public final void removeAll(ItemList cubes) {
		int count = cubes.size();
		for (int i = 0; i < count; i++) {
			Cube cube = (Cube) cubes.get(i);
			removeBlock(cube, false);
		}
	}

	public final void explode(Cube center) {
		if (center == null)
			return;
		int row = center.getRow();
		int col = center.getCol();
		// Holds the distinct display types of removed neighbours; eight slots match the eight
		// cells around the centre, and -1 marks a free slot.
		int[] seen = { -1, -1, -1, -1, -1, -1, -1, -1 };
		removeBlock(center, false);
		for (int dr = row - 1; dr <= row + 1; dr++)
			for (int dc = col - 1; dc <= col + 1; dc++) {
				Cube neighbor = getBlock(dr, dc);
				if (neighbor == null || neighbor == center)
					continue;
				// Specials next to the explosion are spared.
				if (neighbor.isMainOrClearing() || neighbor.isSpellActive())
					continue;
				int type = neighbor.getDisplayType();
				for (int i = 0; i < seen.length; i++) {
					if (seen[i] == type)
						break;
					if (seen[i] == -1) {
						seen[i] = type;
						break;
					}
				}
				removeBlock(neighbor, true);
			}

		// Adds one entry {5, type, 3} per distinct type: neighbours of types 2, 2 and 4 give two
		// entries, for types 2 and 4.
		for (int i = 0; i < seen.length; i++)
			if (seen[i] != -1)
				moveLog.add(new int[] { 5, seen[i], 3 });

	}

	public final void resolvePair(Cube completed) {
		if (completed == null || firstSelected == null || secondSelected == null)
			return;
		// The spell takes the partner's element, which is the display type of the other selected
		// cube.
		int targetType;
		if (completed == firstSelected) {
			targetType = secondSelected.getDisplayType();
		} else {
			targetType = firstSelected.getDisplayType();
		}
		// count starts at 1 for the spell cube itself. Each visible cube of targetType shakes and
		// adds one, so six matches log {4, type, 7}.
		int count = 1;
		removeBlock(completed, false);
		for (int r = 7; r < rows; r++) {
			for (int c = 0; c < cols; c++) {
				Cube block = grid[r][c];
				if (block != null && block.getDisplayType() == targetType) {
					block.startShake();
					count++;
				}
			}
		}

		moveLog.add(new int[] { 4, targetType, count });
		firstSelected = null;
		secondSelected = null;

		ExtraTurn extraTurn = ExtraTurn.instance;
		if (extraTurn.isActive() && !extraTurn.isArmed()) {
			extraTurn.arm();
		}
	}

	public final void newTurn() {
		// Drops only a lone first selection; the second selection is left untouched.
		if (firstSelected != null) {
			firstSelected.deselect();
			firstSelected = null;
		}
	}

	public final void paint(Graphics g) {
		// release sets grid to null, so nothing is painted after it.
		if(grid==null)
			return;
		Cube casting = null;
		background.paint(g);
		// The moving cube meant to appear in front is painted last. On the way out the second cube
		// goes under the board and the first over it, and the return trip reverses this.
		if (swapping) {
			if (swapReturning) {
				if (firstSelected != null)
					firstSelected.render(g);
			} else if (secondSelected != null) {
				secondSelected.render(g);
			}
		}
		// Rows are painted bottom to top. The swapping pair is skipped here, and a spell-casting
		// cube is held back so it is painted on top of everything.
		for (int r = rows - 1; r >= 0; r--) {
			for (int c = 0; c < cols; c++) {
				Cube block = grid[r][c];
				if (block != null) {
					if (block.isSpellCasting()) {
						casting = block;
					} else if (swapping
							&& (block == firstSelected || block == secondSelected))
						continue;
					else
						block.render(g);
				}
			}
		}

		if (swapping) {
			if (swapReturning) {
				if (secondSelected != null)
					secondSelected.render(g);
			} else if (firstSelected != null) {
				firstSelected.render(g);
			}
		}

		if (casting != null)
			casting.render(g);
	}
}
