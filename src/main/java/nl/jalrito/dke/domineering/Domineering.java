/*
 * Keeps a Domineering board as a flat row-major boolean array in which true marks a free cell, and
 * places and removes dominoes on it through apply and undo. Those two methods also keep four
 * running heuristic counters (real and safe, for each orientation) in step by adding or
 * subtracting the results of the four private delta scans. getActions lists legal placements, and
 * getOrderValue and prepareABOrdering combine the counters with a candidate move's deltas into an
 * ordering score without touching the board. getSubGrids cuts the free cells into cropped
 * OffsetGrid pieces with the help of AbstractGrid, and generateSubGames pairs each piece with a
 * CanonicalGame value from an ICGTDatabase, optionally splitting large pieces first. Because undo
 * subtracts deltas measured on the board it finds, apply and undo calls must nest in last-in,
 * first-out order for the counters to return to earlier values.
 */
package nl.jalrito.dke.domineering;

import cgsuite.CanonicalGame;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import nl.jalrito.dke.GlobalConfig;
import nl.jalrito.dke.cgt.CGTGame;
import nl.jalrito.dke.cgt.ICGTDatabase;
import nl.jalrito.dke.cgt.exception.IllegalActionException;
import nl.jalrito.dke.domineering.grid.AbstractGrid;
import nl.jalrito.dke.domineering.grid.OffsetGrid;
import nl.jalrito.dke.util.Pair;

/**
 * This class stores the state of a domineering game by offering an internal
 * data structure and interface methods to modify the state.
 */
public class Domineering {

	/**
	 * Board width; cell (x, y) sits at index x + y * columns, so columns is also the index step
	 * between vertically adjacent cells.
	 */
	public final short columns;
	/**
	 * Number of true entries in grid; the constructors set it by counting, apply subtracts two and
	 * undo adds two, and isEmpty compares it with rows * columns.
	 */
	private short countUnoccupied;
	/**
	 * Row-major cell states, true meaning free; the reference is final but apply and undo change
	 * its contents in place.
	 */
	public final boolean[] grid;
	/**
	 * Running sum of real deltas for the vertical side: apply adds getDeltaRealCur for vertical
	 * moves and getDeltaRealOpp for horizontal ones, and undo subtracts the same values.
	 */
	public short realVer;
	/**
	 * Horizontal counterpart of realVer: gains getDeltaRealCur from horizontal moves and
	 * getDeltaRealOpp from vertical ones.
	 */
	public short realHor;
	/**
	 * Running sum of safe deltas for the vertical side, kept the same way as realVer but with
	 * getDeltaSafeCur and getDeltaSafeOpp.
	 */
	public short safeVer;
	/**
	 * Horizontal counterpart of safeVer.
	 */
	public short safeHor;
	public final short rows;

	/**
	 * Checks whether no cell of the grid is occupied.
	 *
	 * @return True if the grid is empty.
	 */
	private boolean isEmpty() {
		// The count drops by two with each apply, so this holds only before any move or once every
		// move has been undone.
		if (this.countUnoccupied == this.columns * this.rows) {
			return true;
		}
		return false;
	}

	/**
	 * Instantiate empty Domineering game of given size.
	 *
	 * @param rows
	 * @param columns
	 */
	public Domineering(final short rows, final short columns) {
		// Each size is checked separately because two negative sizes give a positive product, for
		// example -2 x -3 = 6, which would otherwise build an array.
		if (rows < 0 || columns < 0)
			throw new NegativeArraySizeException("Cannot create grid of size " + rows + " x " + columns + ".");
		this.rows = rows;
		this.columns = columns;
		// The cell count is narrowed to short, and the loops below also use short indices, so a
		// board must hold no more than Short.MAX_VALUE cells.
		this.countUnoccupied = (short) (columns * rows);
		this.grid = new boolean[columns * rows];
		// Every cell starts free, matching countUnoccupied.
		for (short index = 0; index < this.grid.length; index++) {
			this.grid[index] = true;
		}
		// The real and safe counters start at zero and change only through apply() and undo().
		this.realHor = 0;
		this.realVer = 0;
		this.safeHor = 0;
		this.safeVer = 0;
	}

	/**
	 * Instantiate board by initialising with provided grid.
	 *
	 * @param rows
	 * @param columns
	 * @param grid
	 */
	public Domineering(final short rows, final short columns, final boolean[] grid) {
		// load grid from array representation
		if (columns * rows != grid.length)
			throw new IndexOutOfBoundsException("Grid size and array size do not match.");
		this.rows = rows;
		this.columns = columns;
		// instantiate from array
		short count = 0;
		// Counts the free cells so that countUnoccupied agrees with the supplied array.
		for (short index = 0; index < grid.length; index++) {
			if (grid[index])
				count++;
		}
		this.countUnoccupied = count;
		// The array is stored without a copy, so apply and undo change the caller's array, and
		// changes made to it from outside bypass countUnoccupied and the counters.
		this.grid = grid;

		// The counters start at zero whatever the supplied board holds, so they carry only the sum
		// of deltas from moves applied to this object.
		this.realHor = 0;
		this.realVer = 0;
		this.safeHor = 0;
		this.safeVer = 0;
	}

	/**
	 * Apply the given action.
	 *
	 * @param action
	 */
	public void apply(final Action action) {
		// action.index is the domino's lower-index cell; the other cell is index + columns for a
		// vertical move and index + 1 for a horizontal one. If either cell is already occupied,
		// the check throws before any state changes.
		final short arrayPos = action.index;
		// check whether it is valid move
		if (!(this.grid[arrayPos] && this.grid[arrayPos + (action.vertical ? this.columns : 1)]))
			throw new IllegalActionException("Cannot apply " + action.toString() + " to\n" + this.toString());
		// sets both the grid state at the first location and the second location
		// orthogonally
		this.grid[arrayPos] = false;
		this.grid[arrayPos + (action.vertical ? this.columns : 1)] = false;
		// Keeps countUnoccupied equal to the number of free cells after both are cleared.
		this.countUnoccupied -= 2;

		// The deltas are evaluated after both cells are occupied; undo evaluates them on that same
		// board before freeing the cells, which is how it removes exactly what was added here. A
		// vertical move credits the Cur deltas to the Ver counters and the Opp deltas to the Hor
		// counters, and a horizontal move does the reverse.
		if (action.vertical) {
			this.realVer += this.getDeltaRealCur(true, arrayPos);
			this.realHor += this.getDeltaRealOpp(true, arrayPos);
			this.safeVer += this.getDeltaSafeCur(true, arrayPos);
			this.safeHor += this.getDeltaSafeOpp(true, arrayPos);
		} else {
			this.realHor += this.getDeltaRealCur(false, arrayPos);
			this.realVer += this.getDeltaRealOpp(false, arrayPos);
			this.safeHor += this.getDeltaSafeCur(false, arrayPos);
			this.safeVer += this.getDeltaSafeOpp(false, arrayPos);
		}
	}

	/**
	 * Generates all sub-games and reuses values from the CGT Database if
	 * possible. Sub-games are split when greater than the maximum database size.
	 *
	 * @param db
	 * @return
	 */
	public List<Pair<CGTGame, CanonicalGame>> generateSubGames(final ICGTDatabase db) {
		// getSubGrids returns an ArrayList, so pieces can be appended inside the loop below; the
		// loop re-reads size() each pass, so appended pieces are processed in the same call.
		final List<AbstractGrid> subGrids = this.getSubGrids();
		final List<Pair<CGTGame, CanonicalGame>> subGames = new ArrayList<>();
		// With splitting enabled, oversized pieces may be broken up; otherwise the simpler loop
		// further down is used.
		if (GlobalConfig.activeConfig.CGT_SPLIT_SUBGAMES) {
			for (short index = 0; index < subGrids.size(); index++) {
				final AbstractGrid subGrid = subGrids.get(index);
				// if grid is too large for database --> try to split it
				if (subGrid.getCountUnoccupied() > GlobalConfig.activeConfig.CGT_MAX_DB_SIZE) {
					// Stays true unless one split index is accepted, in which case the piece
					// itself is not emitted.
					boolean insertUnsplit = true;
					final OffsetGrid grid = (OffsetGrid) subGrid;
					// try split grid
					for (final short splitIndex : subGrid.findSplits()) {
						// An empty result means no split at this index and the next index is
						// tried; otherwise four grids are read by position, 0 to 3.
						final List<AbstractGrid> splitSubGames = grid.testAndPerformSplit(splitIndex);
						if (splitSubGames.isEmpty())
							continue;
						final CanonicalGame G_WO = db.getValue(splitSubGames.get(0));
						final CanonicalGame G_W = db.getValue(splitSubGames.get(1));
						final CanonicalGame H_WO = db.getValue(splitSubGames.get(2));
						final CanonicalGame H_W = db.getValue(splitSubGames.get(3));
						// A split is accepted when entry 1 has a database value equal to entry
						// 0's: entry 0 is emitted with that value and entry 3 is appended to
						// subGrids, so a later pass looks it up or tries to split it again. The
						// first accepted index ends the search.
						if (G_W != null && G_W.equals(G_WO)) {
							subGames.add(new Pair<>(splitSubGames.get(0), G_WO));
							subGrids.add(splitSubGames.get(3));
							insertUnsplit = false;
							break;
						}
						// Tried only when the first test fails: entries 3 and 2 are compared in
						// the same way, entry 2 is emitted with its value and entry 1 is queued
						// for a later pass.
						if (H_W != null && H_W.equals(H_WO)) {
							subGames.add(new Pair<>(splitSubGames.get(2), H_WO));
							subGrids.add(splitSubGames.get(1));
							insertUnsplit = false;
							break;
						}
					}
					// A null value in the pair marks a piece with no database value, here one that
					// is too large and for which no split was accepted.
					if (insertUnsplit) {
						// no splits took place
						subGames.add(new Pair<CGTGame, CanonicalGame>(subGrid, null));
					}
				} else {
					// get the value from the database
					subGames.add(new Pair<CGTGame, CanonicalGame>(subGrid, db.getValue(subGrid)));
				}

			}
		} else {
			// Without splitting, each piece is looked up when it has at most CGT_MAX_DB_SIZE free
			// cells and is otherwise paired with null.
			for (short index = 0; index < subGrids.size(); index++) {
				final AbstractGrid subGrid = subGrids.get(index);
				if (subGrid.getCountUnoccupied() > GlobalConfig.activeConfig.CGT_MAX_DB_SIZE) {
					// grid too large for the database
					subGames.add(new Pair<CGTGame, CanonicalGame>(subGrid, null));
				} else {
					// we can get the value from the database
					subGames.add(new Pair<CGTGame, CanonicalGame>(subGrid, db.getValue(subGrid)));
				}
			}

		}

		// Pairs follow the processing order, so values for queued split pieces come after those of
		// the original pieces.
		return subGames;
	}

	/**
	 * Get the set of legal actions for the given player. On an empty board only
	 * part of the grid is scanned.
	 *
	 * @param vertical
	 * @return
	 */
	public Set<Action> getActions(final boolean vertical) {
		final Set<Action> actions = new HashSet<>();
		short maxX = this.columns;
		short maxY = this.rows;

		// On an empty board only a corner is scanned. Example with rows = 4, columns = 5: vertical
		// scans x 0..2 ((5 + 1) / 2 = 3) and y 0..1 (4 / 2 = 2); horizontal scans x 0..1 (5 / 2 =
		// 2) and y 0..1 ((4 + 1) / 2 = 2).
		if (this.isEmpty()) {
			// restrict the scanned area on an empty board
			maxX = (short) (vertical ? (this.columns + 1) / 2 : this.columns / 2);
			maxY = (short) (vertical ? this.rows / 2 : (this.rows + 1) / 2);
		} else if (vertical) {
			// Vertical moves cannot start in the last row, since index + columns would leave the
			// array.
			--maxY;
		} else {
			// Horizontal moves cannot start in the last column, since index + 1 would fall in the
			// next row.
			--maxX;
		}
		if (vertical) {
			// count rises for every scanned position, free or not, so it equals x * maxY + y and
			// is passed as the Action's third argument; horizontal actions pass index there
			// instead.
			short count = 0;
			for (short x = 0; x < maxX; x++) {
				// The scan runs down column x, advancing index by one row per inner step.
				short index = x;
				for (short y = 0; y < maxY; y++) {
					// vertical move
					if (this.grid[index] && this.grid[index + this.columns]) {
						actions.add(new Action(index, true, count));
					}
					index += this.columns;
					count++;
				}
			}
		} else {
			for (short y = 0; y < maxY; y++) {
				// index is recomputed at the start of each row, so it never carries over from the
				// previous row.
				short index = (short) (y * this.columns);
				for (short x = 0; x < maxX; x++) {
					// horizontal move
					if (this.grid[index] && this.grid[index + 1]) {
						actions.add(new Action(index, false, index));
					}
					index++;
				}
				index++; // step over the last column of the row
			}
		}
		return actions;
	}

	public short getColumns() {
		return this.columns;
	}

	public short getCountUnoccupied() {
		return this.countUnoccupied;
	}

	/**
	 * Calculate the change in Real value of the current player.
	 *
	 * @param vertical
	 * @param arrPos
	 * @return
	 */
	private short getDeltaRealCur(final boolean vertical, final short arrPos) {

		// The result is -1, or -2 when the free runs on both sides of the move along its own line
		// have odd length. The walks read only cells beyond the domino, never its two cells, so
		// the value is the same before and after they are occupied.
		short counter = -1;
		if (!vertical) { // generate left of horizontal move

			// odd flips once per free cell passed, so it ends up holding the parity of the run
			// length.
			boolean odd = false;
			short tmp = arrPos;
			// Stops at column 0 (tmp % columns == 0) or at the first occupied cell to the left.
			while (tmp % this.columns > 0 && this.grid[tmp - 1]) {
				odd = !odd;
				--tmp;
			}
			// Example with columns = 6 on one row: cell 0 free, domino on 1 and 2, cells 3 to 5
			// free. The left run is 1 (odd) and the right run is 3 (odd), so the result is -2;
			// with cell 0 occupied the left run is 0 and the result stays -1.
			if (odd) {
				odd = false;
				// The right walk starts at the domino's second cell, so the first cell it tests is
				// arrPos + 2.
				tmp = (short) (arrPos + 1);
				// Stops at the last column or at the first occupied cell.
				while (tmp % this.columns < this.columns - 1 && this.grid[tmp + 1]) {
					odd = !odd;
					++tmp;
				}
				if (odd) {
					counter--;
				}
			}
		}
		if (vertical) { // generate up of vertical move
			boolean odd = false;
			short tmp = arrPos;
			// tmp >= columns keeps tmp - columns inside the array, ending the walk at row 0.
			while (tmp >= this.columns && this.grid[tmp - this.columns]) {
				odd = !odd;
				tmp -= this.columns;
			}
			if (odd) {
				odd = false;
				// The walk starts at the domino's second cell and tests arrPos + 2 * columns
				// first.
				tmp = (short) (arrPos + this.columns);
				// Stops once tmp reaches the last row, so tmp + columns stays inside the array.
				while (tmp < this.columns * (this.rows - 1) && this.grid[tmp + this.columns]) {
					odd = !odd;
					tmp += this.columns;
				}
				if (odd) {
					counter--;
				}
			}
		}
		return counter;
	}

	/**
	 * Calculate the change in Real value of the opponent.
	 *
	 * @param vertical
	 * @param arrPos
	 * @return
	 */
	private short getDeltaRealOpp(final boolean vertical, final short arrPos) {

		// Each of the domino's two cells adds 0 or -1, giving 0, -1 or -2. For a horizontal move
		// the free run in the cell's column on the lower-index side is measured first; the other
		// side is measured only when that run is even, and an odd run in either gives -1. Example:
		// two free cells above and one below the first cell gives even, then odd, so -1. Like
		// getDeltaRealCur, it never reads the domino's own cells.
		short counter = 0;
		if (!vertical) { // column of the first cell of a horizontal move

			boolean odd = false;
			short tmp = arrPos;
			while (tmp >= this.columns && this.grid[tmp - this.columns]) {
				odd = !odd;
				tmp -= this.columns;
			}
			if (odd) {
				counter--;
			} else {
				odd = false;
				tmp = arrPos;
				while (tmp < this.columns * (this.rows - 1) && this.grid[tmp + this.columns]) {
					odd = !odd;
					tmp += this.columns;
				}
				if (odd) {
					counter--;
				}
			}
			// column of the second cell of a horizontal move
			odd = false;
			// Same test for the column of the second cell, at arrPos + 1.
			tmp = (short) (arrPos + 1);
			while (tmp >= this.columns && this.grid[tmp - this.columns]) {
				odd = !odd;
				tmp -= this.columns;
			}
			if (odd) {
				counter--;
			} else {
				odd = false;
				tmp = (short) (arrPos + 1);
				while (tmp < this.columns * (this.rows - 1) && this.grid[tmp + this.columns]) {
					odd = !odd;
					tmp += this.columns;
				}
				if (odd) {
					counter--;
				}
			}
		}
		// For a vertical move each cell's row is measured instead, left first and then right, with
		// the same either-odd rule.
		if (vertical) { // row of the first cell of a vertical move

			boolean odd = false;
			short tmp = arrPos;
			// tmp % columns != 0 stops the walk at column 0, so it never wraps into the previous
			// row.
			while (tmp % this.columns != 0 && this.grid[tmp - 1]) {
				odd = !odd;
				--tmp;
			}
			if (odd) {
				counter--;
			} else {
				odd = false;
				tmp = arrPos;
				// Stops at the last column, so tmp + 1 stays in the row.
				while (tmp % this.columns != this.columns - 1 && this.grid[tmp + 1]) {
					odd = !odd;
					++tmp;
				}
				if (odd) {
					counter--;
				}
			}
			// row of the second cell of a vertical move
			odd = false;
			// The second cell of a vertical move is one row further, at arrPos + columns.
			tmp = (short) (arrPos + this.columns);
			while (tmp % this.columns != 0 && this.grid[tmp - 1]) {
				odd = !odd;
				--tmp;
			}
			if (odd) {
				counter--;
			} else {
				odd = false;
				tmp = (short) (arrPos + this.columns);
				while (tmp % this.columns != this.columns - 1 && this.grid[tmp + 1]) {
					odd = !odd;
					++tmp;
				}
				if (odd) {
					counter--;
				}
			}
		}
		return counter;
	}

	/**
	 * Heuristic score for 'safe' moves. Calculates the change in the safe move
	 * values of the current player
	 *
	 * @param vertical
	 * @param arrPos
	 * @return
	 */
	private short getDeltaSafeCur(final boolean vertical, final short arrPos) {

		// Three parts each add a net step to counter: the row (or column) on the lower-index side
		// adds 0, 1 or 2, the one on the higher-index side adds 0, 1 or 2, and the domino's own
		// line adds -2, -1 or 0, so the result lies between -2 and 4.
		short counter = 0;
		// xmov and ymov are the first cell's 1-based column and row, so ymov == 1 is row 0 and
		// ymov == rows is the last row.
		final short xmov = (short) (arrPos % this.columns + 1);
		final short ymov = (short) (arrPos / this.columns + 1);
		// Horizontal part one looks at the two cells at arrPos - columns and arrPos - columns + 1.
		if (!vertical) { // horizontal
			boolean down_created = false;
			boolean down_left_created = false;
			boolean down_right_created = false;
			boolean up_created = false;
			boolean up_left_created = false;
			boolean up_right_created = false;
			// With ymov == 2 the neighbouring row is row 0 and has nothing beyond it, so no
			// further row must be occupied, and the walks are bounded by tmp >= 0 and tmp <
			// columns.
			if (ymov == 2) {
				if (this.grid[arrPos - this.columns] && this.grid[arrPos - this.columns + 1]) {
					// The centre flag needs both cells next to the domino on this side to be free.
					down_created = true;
				}
				// The side flags count free cells along the neighbouring row, starting beside the
				// domino's footprint, whose cell in the domino's row is occupied; an odd count
				// sets the flag.
				if (this.grid[arrPos - this.columns]) {
					short ncount = 0;
					short tmp = (short) (arrPos - 1 - this.columns);
					down_left_created = false;
					while (tmp >= 0 && this.grid[tmp] && !this.grid[tmp + this.columns]) {
						ncount++;
						--tmp;
					}
					if (ncount % 2 == 1)
						down_left_created = true;
				}
				if (this.grid[arrPos - this.columns + 1]) {
					short ncount = 0;
					short tmp = (short) (arrPos + 2 - this.columns);
					down_right_created = false;
					while (tmp < this.columns && this.grid[tmp] && !this.grid[tmp + this.columns]) {
						ncount++;
						++tmp;
					}
					if (ncount % 2 == 1)
						down_right_created = true;
				}
			}
			// Further from the edge, the cells two rows away must also be occupied, and each
			// walked cell needs both of its column neighbours occupied.
			if (ymov > 2) {
				if (this.grid[arrPos - this.columns] && this.grid[arrPos - this.columns + 1]
						&& !this.grid[arrPos - 2 * this.columns] && !this.grid[arrPos - 2 * this.columns + 1]) {
					down_created = true;
				}
				if (this.grid[arrPos - this.columns] && !this.grid[arrPos - 2 * this.columns]) {
					short ncount = 0;
					short tmp = (short) (arrPos - 1 - this.columns);
					down_left_created = false;
					// (tmp + 1) % columns > 0 ends the left walk when tmp wraps to the last column
					// of the previous row.
					while ((tmp + 1) % this.columns > 0 && this.grid[tmp] && !this.grid[tmp + this.columns]
							&& !this.grid[tmp - this.columns]) {
						ncount++;
						--tmp;
					}
					if (ncount % 2 == 1)
						down_left_created = true;
				}
				if (this.grid[arrPos - this.columns + 1] && !this.grid[arrPos - 2 * this.columns + 1]) {
					short ncount = 0;
					short tmp = (short) (arrPos + 2 - this.columns);
					down_right_created = false;
					while (tmp % this.columns > 0 && this.grid[tmp] && !this.grid[tmp + this.columns]
							&& !this.grid[tmp - this.columns]) {
						ncount++;
						++tmp;
					}
					if (ncount % 2 == 1)
						down_right_created = true;
				}
			}
			// Net result of part one: +2 when the centre and both side flags are set, 0 when none
			// of the three is, otherwise +1. With ymov == 1 no branch runs, so this part adds 0.
			counter++;
			// counter only increased if surrounding are also created
			if (down_created) {
				if (down_left_created && down_right_created) {
					counter++;
				}
			}
			if (!down_created) {
				if (!down_left_created && !down_right_created) {
					counter--;
				}
			}

			// Part two mirrors part one on the row at arrPos + columns; ymov == rows - 1 means
			// that row is the last one.
			if (ymov == this.rows - 1) {
				if (this.grid[arrPos + this.columns] && this.grid[arrPos + this.columns + 1]) {
					up_created = true;
				}
				if (this.grid[arrPos + this.columns]) {
					short ncount = 0;
					short tmp = (short) (arrPos - 1 + this.columns);
					up_left_created = false;
					while ((tmp + 1) % this.columns > 0 && this.grid[tmp] && !this.grid[tmp - this.columns]) {
						ncount++;
						--tmp;
					}
					if (ncount % 2 == 1)
						up_left_created = true;
				}
				if (this.grid[arrPos + this.columns + 1]) {
					short ncount = 0;
					short tmp = (short) (arrPos + 2 + this.columns);
					up_right_created = false;
					// In the last row, tmp < columns * rows bounds the right walk to that row.
					while (tmp < this.columns * this.rows && this.grid[tmp] && !this.grid[tmp - this.columns]) {
						ncount++;
						++tmp;
					}
					if (ncount % 2 == 1)
						up_right_created = true;
				}
			}
			// Away from the far edge the cells two rows beyond must be occupied, as in part one.
			if (ymov < this.rows - 1) {
				if (this.grid[arrPos + this.columns] && this.grid[arrPos + this.columns + 1]
						&& !this.grid[arrPos + 2 * this.columns] && !this.grid[arrPos + 2 * this.columns + 1]) {
					up_created = true;
				}
				if (this.grid[arrPos + this.columns] && !this.grid[arrPos + 2 * this.columns]) {
					short ncount = 0;
					short tmp = (short) (arrPos - 1 + this.columns);
					up_left_created = false;
					while ((tmp + 1) % this.columns > 0 && this.grid[tmp] && !this.grid[tmp - this.columns]
							&& !this.grid[tmp + this.columns]) {
						ncount++;
						--tmp;
					}
					if (ncount % 2 == 1)
						up_left_created = true;
				}
				if (this.grid[arrPos + this.columns + 1] && !this.grid[arrPos + 2 * this.columns + 1]) {
					short ncount = 0;
					short tmp = (short) (arrPos + 2 + this.columns);
					up_right_created = false;
					while (tmp % this.columns > 0 && this.grid[tmp] && !this.grid[tmp - this.columns]
							&& !this.grid[tmp + this.columns]) {
						ncount++;
						++tmp;
					}
					if (ncount % 2 == 1)
						up_right_created = true;
				}
			}
			// Same net rule as part one; a move in the last row leaves every flag false and adds
			// 0.
			counter++;
			if (up_created) {
				if (up_left_created && up_right_created) {
					counter++;
				}
			}
			if (!up_created) {
				if (!up_left_created && !up_right_created) {
					counter--;
				}
			}
			// safe moves destroyed by the placed domino
			boolean destroyed = false;
			// Part three looks along the domino's own row, using the occupied cells beside it in
			// the adjacent rows.
			boolean left_destroyed = false;
			boolean right_destroyed = false;
			// In row 0 only the next row is considered: the centre flag needs both cells below the
			// domino occupied, and each side flag comes from an odd count of free cells in the
			// domino's row whose cell below is occupied.
			if (ymov == 1 && this.rows > 1) {
				if (!this.grid[arrPos + this.columns] && !this.grid[arrPos + this.columns + 1]) {
					destroyed = true;
				}
				if (!this.grid[arrPos + this.columns]) {
					short ncount = 0;
					left_destroyed = false;
					short tmp = (short) (arrPos - 1);
					while (tmp >= 0 && this.grid[tmp] && !this.grid[tmp + this.columns]) {
						ncount++;
						--tmp;
					}
					if (ncount % 2 == 1)
						left_destroyed = true;
				}
				if (!this.grid[arrPos + 1 + this.columns]) {
					short ncount = 0;
					right_destroyed = false;
					short tmp = (short) (arrPos + 2);
					while (tmp < this.columns && this.grid[tmp] && !this.grid[tmp + this.columns]) {
						ncount++;
						++tmp;
					}
					if (ncount % 2 == 1)
						right_destroyed = true;
				}
			}
			// In the last row the same tests use the row at arrPos - columns.
			if (ymov == this.rows && this.rows > 1) {
				if (!this.grid[arrPos - this.columns] && !this.grid[arrPos - this.columns + 1]) {
					destroyed = true;
				}
				if (!this.grid[arrPos - this.columns]) {
					short ncount = 0;
					left_destroyed = false;
					short tmp = (short) (arrPos - 1);
					while ((tmp + 1) % this.columns > 0 && this.grid[tmp] && !this.grid[tmp - this.columns]) {
						ncount++;
						--tmp;
					}
					if (ncount % 2 == 1)
						left_destroyed = true;
				}
				if (!this.grid[arrPos + 1 - this.columns]) {
					short ncount = 0;
					right_destroyed = false;
					short tmp = (short) (arrPos + 2);
					while (tmp < this.columns * this.rows && this.grid[tmp] && !this.grid[tmp - this.columns]) {
						ncount++;
						++tmp;
					}
					if (ncount % 2 == 1)
						right_destroyed = true;
				}
			}
			// In middle rows both adjacent rows must be occupied, for the domino's cells and for
			// each walked cell.
			if (ymov > 1 && ymov < this.rows) {
				if (!this.grid[arrPos + this.columns] && !this.grid[arrPos - this.columns]
						&& !this.grid[arrPos + this.columns + 1] && !this.grid[arrPos - this.columns + 1]) {
					destroyed = true;
				}
				if (!this.grid[arrPos + this.columns] && !this.grid[arrPos - this.columns]) {
					short ncount = 0;
					left_destroyed = false;
					short tmp = (short) (arrPos - 1);
					while ((tmp + 1) % this.columns > 0
							&& this.grid[tmp] && !this.grid[tmp + this.columns] && !this.grid[tmp - this.columns]) {
						ncount++;
						--tmp;
					}
					if (ncount % 2 == 1)
						left_destroyed = true;
				}
				if (!this.grid[arrPos + 1 + this.columns] && !this.grid[arrPos + 1 - this.columns]) {
					short ncount = 0;
					right_destroyed = false;
					short tmp = (short) (arrPos + 2);
					while (tmp % this.columns > 0
							&& this.grid[tmp] && !this.grid[tmp + this.columns] && !this.grid[tmp - this.columns]) {
						ncount++;
						++tmp;
					}
					if (ncount % 2 == 1)
						right_destroyed = true;
				}
			}
			// Net result of part three: -2 when the centre and both side flags are set, 0 when
			// none is, otherwise -1. Example: on a one-row board every flag stays false and the
			// other parts add 0 too, so a horizontal move there scores 0.
			counter--;
			if (destroyed) {
				if (left_destroyed && right_destroyed) {
					counter--;
				}
			}
			if (!destroyed) {
				if (!left_destroyed && !right_destroyed) {
					counter++;
				}
			}
		}
		// The vertical branch mirrors the horizontal one with rows and columns swapped: part one
		// uses the column at arrPos - 1, part two the column at arrPos + 1, and part three the
		// domino's own column, with walks stepping by columns.
		if (vertical) { // vertical
			boolean left_created = false;
			boolean left_down_created = false;
			boolean left_up_created = false;
			boolean right_created = false;
			boolean right_down_created = false;
			boolean right_up_created = false;
			// xmov == 2 puts the left neighbour column at column 0, so nothing beyond it must be
			// occupied.
			if (xmov == 2) {
				if (this.grid[arrPos - 1] && this.grid[arrPos - 1 + this.columns]) {
					left_created = true;
				}
				if (this.grid[arrPos - 1]) {
					short ncount = 0;
					short tmp = (short) (arrPos - 1 - this.columns);
					left_down_created = false;
					while (tmp >= 0 && this.grid[tmp] && !this.grid[tmp + 1]) {
						ncount++;
						tmp -= this.columns;
					}
					if (ncount % 2 == 1)
						left_down_created = true;
				}
				if (this.grid[arrPos - 1 + this.columns]) {
					short ncount = 0;
					short tmp = (short) (arrPos - 1 + 2 * this.columns);
					left_up_created = false;
					while (tmp < this.columns * this.rows && this.grid[tmp] && !this.grid[tmp + 1]) {
						ncount++;
						tmp += this.columns;
					}
					if (ncount % 2 == 1)
						left_up_created = true;
				}
			}
			// Further in, column arrPos - 2 must be occupied beside both domino cells for the
			// centre flag, and walked cells need both row neighbours occupied.
			if (xmov > 2) {
				if (this.grid[arrPos - 1] && this.grid[arrPos - 1 + this.columns] && !this.grid[arrPos - 2]
						&& !this.grid[arrPos - 2 + this.columns]) {
					left_created = true;
				}
				if (this.grid[arrPos - 1] && !this.grid[arrPos - 2]) {
					short ncount = 0;
					short tmp = (short) (arrPos - 1 - this.columns);
					left_down_created = false;
					while (tmp > 0 && this.grid[tmp] && !this.grid[tmp + 1] && !this.grid[tmp - 1]) {
						ncount++;
						tmp -= this.columns;
					}
					if (ncount % 2 == 1)
						left_down_created = true;
				}
				if (this.grid[arrPos - 1 + this.columns] && !this.grid[arrPos - 2 + this.columns]) {
					short ncount = 0;
					short tmp = (short) (arrPos - 1 + 2 * this.columns);
					left_up_created = false;
					while (tmp < this.columns * this.rows && this.grid[tmp] && !this.grid[tmp + 1]
							&& !this.grid[tmp - 1]) {
						ncount++;
						tmp += this.columns;
					}
					if (ncount % 2 == 1)
						left_up_created = true;
				}
			}
			// Same net rule as the horizontal parts: +2, +1 or 0.
			counter++;
			if (left_created) {
				if (left_down_created && left_up_created) {
					counter++;
				}
			}
			if (!left_created) {
				if (!left_down_created && !left_up_created) {
					counter--;
				}
			}
			// xmov == columns - 1 means the right neighbour column is the last column.
			if (xmov == this.columns - 1) {
				if (this.grid[arrPos + 1] && this.grid[arrPos + 1 + this.columns]) {
					right_created = true;
				}
				if (this.grid[arrPos + 1]) {
					short ncount = 0;
					short tmp = (short) (arrPos + 1 - this.columns);
					right_down_created = false;
					while (tmp > 0 && this.grid[tmp] && !this.grid[tmp - 1]) {
						ncount++;
						tmp -= this.columns;
					}
					if (ncount % 2 == 1)
						right_down_created = true;
				}
				if (this.grid[arrPos + 1 + this.columns]) {
					short ncount = 0;
					short tmp = (short) (arrPos + 1 + 2 * this.columns);
					right_up_created = false;
					while (tmp < this.columns * this.rows && this.grid[tmp] && !this.grid[tmp - 1]) {
						ncount++;
						tmp += this.columns;
					}
					if (ncount % 2 == 1)
						right_up_created = true;
				}
			}
			if (xmov < this.columns - 1) {
				if (this.grid[arrPos + 1] && this.grid[arrPos + 1 + this.columns] && !this.grid[arrPos + 2]
						&& !this.grid[arrPos + 2 + this.columns]) {
					right_created = true;
				}
				if (this.grid[arrPos + 1] && !this.grid[arrPos + 2]) {
					short ncount = 0;
					short tmp = (short) (arrPos + 1 - this.columns);
					right_down_created = false;
					while (tmp > 0 && this.grid[tmp] && !this.grid[tmp - 1] && !this.grid[tmp + 1]) {
						ncount++;
						tmp -= this.columns;
					}
					if (ncount % 2 == 1)
						right_down_created = true;
				}
				if (this.grid[arrPos + 1 + this.columns] && !this.grid[arrPos + 2 + this.columns]) {
					short ncount = 0;
					short tmp = (short) (arrPos + 1 + 2 * this.columns);
					right_up_created = false;
					while (tmp < this.columns * this.rows && this.grid[tmp] && !this.grid[tmp - 1]
							&& !this.grid[tmp + 1]) {
						ncount++;
						tmp += this.columns;
					}
					if (ncount % 2 == 1)
						right_up_created = true;
				}
			}
			// Same net rule; a move in the last column adds 0 here.
			counter++;
			if (right_created) {
				if (right_down_created && right_up_created) {
					counter++;
				}
			}
			if (!right_created) {
				if (!right_down_created && !right_up_created) {
					counter--;
				}
			}
			// safe moves destroyed by the placed domino
			boolean destroyed = false;
			boolean down_destroyed = false;
			boolean up_destroyed = false;
			// In column 0 only the column at arrPos + 1 is considered for the destroyed flags.
			if (xmov == 1 && this.columns > 1) {
				if (!this.grid[arrPos + 1] && !this.grid[arrPos + 1 + this.columns]) {
					destroyed = true;
				}
				if (!this.grid[arrPos + 1]) {
					short ncount = 0;
					short tmp = (short) (arrPos - this.columns);
					down_destroyed = false;
					while (tmp >= 0 && this.grid[tmp] && !this.grid[tmp + 1]) {
						ncount++;
						tmp -= this.columns;
					}
					if (ncount % 2 == 1)
						down_destroyed = true;
				}
				if (!this.grid[arrPos + this.columns + 1]) {
					short ncount = 0;
					short tmp = (short) (arrPos + 2 * this.columns);
					up_destroyed = false;
					while (tmp < this.columns * this.rows && this.grid[tmp] && !this.grid[tmp + 1]) {
						ncount++;
						tmp += this.columns;
					}
					if (ncount % 2 == 1)
						up_destroyed = true;
				}
			}
			// In the last column the column at arrPos - 1 is used instead.
			if (xmov == this.columns && this.columns > 1) {
				if (!this.grid[arrPos - 1] && !this.grid[arrPos - 1 + this.columns]) {
					destroyed = true;
				}
				if (!this.grid[arrPos - 1]) {
					short ncount = 0;
					short tmp = (short) (arrPos - this.columns);
					down_destroyed = false;
					while (tmp > 0 && this.grid[tmp] && !this.grid[tmp - 1]) {
						ncount++;
						tmp -= this.columns;
					}
					if (ncount % 2 == 1)
						down_destroyed = true;
				}
				if (!this.grid[arrPos - 1 + this.columns]) {
					short ncount = 0;
					short tmp = (short) (arrPos + 2 * this.columns);
					up_destroyed = false;
					while (tmp < this.columns * this.rows && this.grid[tmp] && !this.grid[tmp - 1]) {
						ncount++;
						tmp += this.columns;
					}
					if (ncount % 2 == 1)
						up_destroyed = true;
				}
			}
			// In middle columns both neighbouring columns must be occupied.
			if (xmov > 1 && xmov < this.columns) {
				if (!this.grid[arrPos + 1] && !this.grid[arrPos - 1]
						&& !this.grid[arrPos + 1 + this.columns] && !this.grid[arrPos - 1 + this.columns]) {
					destroyed = true;
				}
				if (!this.grid[arrPos + 1] && !this.grid[arrPos - 1]) {
					short ncount = 0;
					short tmp = (short) (arrPos - this.columns);
					down_destroyed = false;
					while (tmp > 0 && this.grid[tmp] && !this.grid[tmp + 1] && !this.grid[tmp - 1]) {
						ncount++;
						tmp -= this.columns;
					}
					if (ncount % 2 == 1)
						down_destroyed = true;
				}
				if (!this.grid[arrPos + 1 + this.columns] && !this.grid[arrPos - 1 + this.columns]) {
					short ncount = 0;
					short tmp = (short) (arrPos + 2 * this.columns);
					up_destroyed = false;
					while (tmp < this.columns * this.rows && this.grid[tmp] && !this.grid[tmp + 1]
							&& !this.grid[tmp - 1]) {
						ncount++;
						tmp += this.columns;
					}
					if (ncount % 2 == 1)
						up_destroyed = true;
				}
			}
			// Same net rule as the horizontal part three: -2, -1 or 0.
			counter--;
			if (destroyed) {
				if (down_destroyed && up_destroyed) {
					counter--;
				}
			}
			if (!destroyed) {
				if (!down_destroyed && !up_destroyed) {
					counter++;
				}
			}
		}
		return counter;
	}

	/**
	 * Calculates the change in the safe move values of the opponent
	 *
	 * @param vertical
	 * @param arrPos
	 * @return
	 */
	private short getDeltaSafeOpp(final boolean vertical, final short arrPos) {
		// The result is 0, 1 or 2: one for each end of the domino where an odd run of free cells
		// is found next to the cell just beyond that end.
		short counter = 0;
		final short xmov = (short) (arrPos % this.columns + 1);
		final short ymov = (short) (arrPos / this.columns + 1);
		// Horizontal left end: the cell at arrPos - 1. With xmov == 2 it lies in column 0, so the
		// walk runs up its column from arrPos - 1 - columns, counting free cells whose right
		// neighbour is occupied.
		if (!vertical) { // horizontal
			boolean down_left_created = false;
			boolean down_right_created = false;
			boolean up_left_created = false;
			boolean up_right_created = false;
			if (xmov == 2) {
				if (ymov > 1 && this.grid[arrPos - 1]) {
					short ncount = 0;
					short tmp = (short) (arrPos - 1 - this.columns);
					down_left_created = false;
					while (tmp >= 0 && this.grid[tmp] && !this.grid[tmp + 1]) {
						ncount++;
						tmp -= this.columns;
					}
					if (ncount % 2 == 1)
						down_left_created = true;
				}
				// The lower-index walk is tried first; the other walk runs only when it found no
				// odd run, so each end adds at most one.
				if (!down_left_created) {
					if (ymov < this.rows && this.grid[arrPos - 1]) {
						short ncount = 0;
						short tmp = (short) (arrPos - 1 + this.columns);
						up_left_created = false;
						while (tmp < this.columns * this.rows && this.grid[tmp] && !this.grid[tmp + 1]) {
							ncount++;
							tmp += this.columns;
						}
						if (ncount % 2 == 1)
							up_left_created = true;
					}
				}
			}
			// Further from the edge, arrPos - 2 must be occupied and each walked cell needs both
			// row neighbours occupied.
			if (xmov > 2) {
				if (ymov > 1 && this.grid[arrPos - 1] && !this.grid[arrPos - 2]) {
					short ncount = 0;
					short tmp = (short) (arrPos - 1 - this.columns);
					down_left_created = false;
					while (tmp >= 0 && this.grid[tmp] && !this.grid[tmp - 1] && !this.grid[tmp + 1]) {
						ncount++;
						tmp -= this.columns;
					}
					if (ncount % 2 == 1)
						down_left_created = true;
				}
				if (!down_left_created) {
					if (ymov < this.rows && this.grid[arrPos - 1] && !this.grid[arrPos - 2]) {
						short ncount = 0;
						short tmp = (short) (arrPos - 1 + this.columns);
						up_left_created = false;
						while (tmp < this.columns * this.rows && this.grid[tmp] && !this.grid[tmp - 1]
								&& !this.grid[tmp + 1]) {
							ncount++;
							tmp += this.columns;
						}
						if (ncount % 2 == 1)
							up_left_created = true;
					}
				}
			}
			if (down_left_created || up_left_created) {
				counter++;
			}

			// Right end: the cell at arrPos + 2. xmov == columns - 2 puts it in the last column;
			// when xmov == columns - 1 the domino reaches the last column and neither right-end
			// branch runs.
			if (xmov == this.columns - 2) {
				if (ymov > 1 && this.grid[arrPos + 2]) {
					short ncount = 0;
					short tmp = (short) (arrPos + 2 - this.columns);
					down_right_created = false;
					while (tmp >= 0 && this.grid[tmp] && !this.grid[tmp - 1]) {
						ncount++;
						tmp -= this.columns;
					}
					if (ncount % 2 == 1)
						down_right_created = true;
				}
				if (!down_right_created) {
					if (ymov < this.rows && this.grid[arrPos + 2]) {
						short ncount = 0;
						short tmp = (short) (arrPos + 2 + this.columns);
						up_right_created = false;
						while (tmp < this.columns * this.rows && this.grid[tmp] && !this.grid[tmp - 1]) {
							ncount++;
							tmp += this.columns;
						}
						if (ncount % 2 == 1)
							up_right_created = true;
					}
				}
			}
			if (xmov < this.columns - 2) {
				// Further in, arrPos + 3 must be occupied, with both row neighbours of each walked
				// cell occupied.
				if (ymov > 1 && this.grid[arrPos + 2] && !this.grid[arrPos + 3]) {
					short ncount = 0;
					short tmp = (short) (arrPos + 2 - this.columns);
					down_right_created = false;
					while (tmp >= 0 && this.grid[tmp] && !this.grid[tmp - 1] && !this.grid[tmp + 1]) {
						ncount++;
						tmp -= this.columns;
					}
					if (ncount % 2 == 1)
						down_right_created = true;
				}
				if (!down_right_created) {
					if (ymov < this.rows && this.grid[arrPos + 2] && !this.grid[arrPos + 3]) {
						short ncount = 0;
						short tmp = (short) (arrPos + 2 + this.columns);
						up_right_created = false;
						while (tmp < this.columns * this.rows && this.grid[tmp] && !this.grid[tmp - 1]
								&& !this.grid[tmp + 1]) {
							ncount++;
							tmp += this.columns;
						}
						if (ncount % 2 == 1)
							up_right_created = true;
					}
				}
			}
			if (down_right_created || up_right_created) {
				counter++;
			}
		}
		// Vertical moves use the cell at arrPos - columns as the lower end and arrPos + 2 *
		// columns as the upper end, walking along those rows left first and then right.
		if (vertical) {

			boolean down_left_created = false;
			boolean down_right_created = false;
			boolean up_left_created = false;
			boolean up_right_created = false;
			// ymov == 2 puts the lower end cell in row 0, so nothing beyond it must be occupied.
			if (ymov == 2) {
				if (xmov > 1 && this.grid[arrPos - this.columns]) {
					short ncount = 0;
					short tmp = (short) (arrPos - 1 - this.columns);
					down_left_created = false;
					while (tmp >= 0 && this.grid[tmp] && !this.grid[tmp + this.columns]) {
						ncount++;
						--tmp;
					}
					if (ncount % 2 == 1)
						down_left_created = true;
				}
				if (!down_left_created) {
					if (xmov < this.columns && this.grid[arrPos - this.columns]) {
						short ncount = 0;
						short tmp = (short) (arrPos + 1 - this.columns);
						down_right_created = false;
						while (tmp < this.columns && this.grid[tmp] && !this.grid[tmp + this.columns]) {
							ncount++;
							++tmp;
						}
						if (ncount % 2 == 1)
							down_right_created = true;
					}
				}
			}
			// Further down, the cell two rows beyond must be occupied, and walked cells need both
			// column neighbours occupied.
			if (ymov > 2) {
				if (xmov > 1 && this.grid[arrPos - this.columns] && !this.grid[arrPos - 2 * this.columns]) {
					short ncount = 0;
					short tmp = (short) (arrPos - 1 - this.columns);
					down_left_created = false;
					while ((tmp + 1) % this.columns > 0 && this.grid[tmp] && !this.grid[tmp + this.columns]
							&& !this.grid[tmp - this.columns]) {
						ncount++;
						--tmp;
					}
					if (ncount % 2 == 1)
						down_left_created = true;
				}
				if (!down_left_created) {
					if (xmov < this.columns && this.grid[arrPos - this.columns] && !this.grid[arrPos - 2 * this.columns]) {
						short ncount = 0;
						short tmp = (short) (arrPos + 1 - this.columns);
						down_right_created = false;
						while (tmp % this.columns > 0 && this.grid[tmp] && !this.grid[tmp + this.columns]
								&& !this.grid[tmp - this.columns]) {
							ncount++;
							++tmp;
						}
						if (ncount % 2 == 1)
							down_right_created = true;
					}
				}
			}
			if (down_left_created || down_right_created) {
				counter++;
			}

			// ymov == rows - 2 puts the upper end cell in the last row.
			if (ymov == this.rows - 2) {
				if (xmov > 1 && this.grid[arrPos + 2 * this.columns]) {
					short ncount = 0;
					short tmp = (short) (arrPos - 1 + 2 * this.columns);
					up_left_created = false;
					while ((tmp + 1) % this.columns > 0 && this.grid[tmp] && !this.grid[tmp - this.columns]) {
						ncount++;
						--tmp;
					}
					if (ncount % 2 == 1)
						up_left_created = true;
				}
				if (!up_left_created) {
					if (xmov < this.columns && this.grid[arrPos + 2 * this.columns]) {
						short ncount = 0;
						short tmp = (short) (arrPos + 1 + 2 * this.columns);
						up_right_created = false;
						while (tmp < this.columns * this.rows && this.grid[tmp] && !this.grid[tmp - this.columns]) {
							ncount++;
							++tmp;
						}
						if (ncount % 2 == 1)
							up_right_created = true;
					}
				}
			}
			// Further from the far edge, arrPos + 3 * columns must be occupied as well.
			if (ymov < this.rows - 2) {
				if (xmov > 1 && this.grid[arrPos + 2 * this.columns] && !this.grid[arrPos + 3 * this.columns]) {
					short ncount = 0;
					short tmp = (short) (arrPos - 1 + 2 * this.columns);
					up_left_created = false;
					while ((tmp + 1) % this.columns > 0 && this.grid[tmp] && !this.grid[tmp - this.columns]
							&& !this.grid[tmp + this.columns]) {
						ncount++;
						--tmp;
					}
					if (ncount % 2 == 1)
						up_left_created = true;
				}
				if (!up_left_created) {
					if (xmov < this.columns && this.grid[arrPos + 2 * this.columns] && !this.grid[arrPos + 3 * this.columns]) {
						short ncount = 0;
						short tmp = (short) (arrPos + 1 + 2 * this.columns);
						up_right_created = false;
						while (tmp % this.columns > 0 && this.grid[tmp] && !this.grid[tmp - this.columns]
								&& !this.grid[tmp + this.columns]) {
							ncount++;
							++tmp;
						}
						if (ncount % 2 == 1)
							up_right_created = true;
					}

				}
			}
			if (up_left_created || up_right_created) {
				counter++;
			}
		}
		return counter;
	}

	/**
	 * Ordering value used to order the gametree
	 *
	 * @param action
	 * @return
	 */
	public int getOrderValue(final Action action) {
		// Adds the four delta methods to the current counters of the moving side (Cur) and the
		// other side (Opp) without occupying the action's cells, so the grid and counters are
		// unchanged. The score falls as the mover's projected counters rise above the opponent's.
		short realCur, realOpp, safeCur, safeOpp;

		if (action.vertical) {

			realCur = (short) (this.realVer + this.getDeltaRealCur(true, action.index));
			realOpp = (short) (this.realHor + this.getDeltaRealOpp(true, action.index));
			// compute increase in safe moves
			safeCur = (short) (this.safeVer + this.getDeltaSafeCur(true, action.index));
			safeOpp = (short) (this.safeHor + this.getDeltaSafeOpp(true, action.index));
		} else {
			realCur = (short) (this.realHor + this.getDeltaRealCur(false, action.index));
			realOpp = (short) (this.realVer + this.getDeltaRealOpp(false, action.index));
			// compute increase in safe moves
			safeCur = (short) (this.safeHor + this.getDeltaSafeCur(false, action.index));
			safeOpp = (short) (this.safeVer + this.getDeltaSafeOpp(false, action.index));
		}
		// Example: realOpp - realCur = 2 and safeOpp - safeCur = -1 gives 1000.
		return 1000 * ((realOpp - realCur) + (safeOpp - safeCur));
	}

	public short getRows() {
		return this.rows;
	}

	/**
	 * Return list of all subgrids, each cropped to the bounding box of its
	 * cells.
	 *
	 * @return
	 */
	public List<AbstractGrid> getSubGrids() {
		final List<AbstractGrid> subGrids = new ArrayList<>();
		// Each inner set holds the board indices of one piece found by
		// AbstractGrid.getSubGridsIndices; an empty result gives an empty list.
		final Set<Set<Short>> subGridsIndices = AbstractGrid.getSubGridsIndices(this.grid, this.rows, this.columns);
		if (subGridsIndices.isEmpty())
			return subGrids;
		for (final Set<Short> subGameIndices : subGridsIndices) {
			// create offset grid
			short maxX = Short.MIN_VALUE, minX = Short.MAX_VALUE, maxY = Short.MIN_VALUE, minY = Short.MAX_VALUE;
			for (final short index : subGameIndices) {
				final short x = (short) (index % this.columns), y = (short) (index / this.columns);
				if (x > maxX)
					maxX = x;
				if (x < minX)
					minX = x;
				if (y > maxY)
					maxY = y;
				if (y < minY)
					minY = y;
			}
			// Example with columns = 6 and indices {7, 8, 13}: x values 1, 2, 1 and y values 1, 1,
			// 2 give a 2 x 2 box from (1, 1), and the cells map to positions 0, 1 and 2, so
			// subGrid is [true, true, true, false].
			final short subGridColumns = (short) (1 + maxX - minX);
			final short subGridRows = (short) (1 + maxY - minY);
			// Cells in the box that are not in the set stay false, so the piece keeps only its own
			// cells free.
			final boolean[] subGrid = new boolean[subGridColumns * subGridRows];
			for (final short index : subGameIndices) {
				subGrid[(index % this.columns - minX) + (index / this.columns - minY) * subGridColumns] = true;
			}
			// Besides the piece's size and cells, OffsetGrid receives the board's column count and
			// the box's corner minX, minY.
			subGrids.add(new OffsetGrid(subGridRows, subGridColumns, this.columns, minX, minY, subGrid));
		}
		return subGrids;
	}

	/**
	 * Calculate and sets the score for each action to be used in move ordering.
	 *
	 * @param actions
	 */
	public void prepareABOrdering(final Collection<Action> actions) {
		// Each score reads the current grid and counters, so it reflects the position at call
		// time; earlier abOrderValue values are overwritten.
		for (final Action action : actions) {
			action.abOrderValue = this.getOrderValue(action);
		}
	}

	/**
	 * Get a string representation of the game.
	 *
	 * @return
	 */
	@Override
	public String toString() {
		final short columns = this.getColumns();
		final short rows = this.getRows();
		final StringBuilder sb = new StringBuilder();
		// Prints 1 for a free cell and 0 for an occupied one, space-separated, with no trailing
		// newline; a 2 x 2 board with its first row occupied prints "0 0\n1 1".
		for (int row = 0; row < rows; row++) {
			for (int column = 0; column < columns; column++) {
				sb.append(this.grid[column + row * columns] ? 1 : 0);
				if (column < columns - 1) {
					sb.append(" ");
				}
			}
			if (row < rows - 1) {
				sb.append("\n");
			}
		}
		return sb.toString();
	}

	/**
	 * Undo the given action.
	 *
	 * @param action
	 */
	public void undo(final Action action) {
		// Both cells must already be occupied; otherwise the check throws before the counters or
		// grid change.
		final short arrayPos = action.index;
		if (!(!this.grid[arrayPos] && !this.grid[arrayPos + (action.vertical ? this.columns : 1)]))
			throw new IllegalActionException("Cannot apply " + action.toString() + " to\n" + this.toString());
		// The counters take back the deltas that apply() added. They are computed before the cells
		// are freed, on the grid as it was after the move.
		if (action.vertical) {
			this.realVer -= this.getDeltaRealCur(true, arrayPos);
			this.realHor -= this.getDeltaRealOpp(true, arrayPos);
			this.safeVer -= this.getDeltaSafeCur(true, arrayPos);
			this.safeHor -= this.getDeltaSafeOpp(true, arrayPos);
		} else {
			this.realHor -= this.getDeltaRealCur(false, arrayPos);
			this.realVer -= this.getDeltaRealOpp(false, arrayPos);
			this.safeHor -= this.getDeltaSafeCur(false, arrayPos);
			this.safeVer -= this.getDeltaSafeOpp(false, arrayPos);
		}
		// sets both the grid state at the first location and the second location
		// orthogonally
		this.grid[arrayPos] = true;
		this.grid[arrayPos + (action.vertical ? this.columns : 1)] = true;
		this.countUnoccupied += 2;
	}
}
