/*
 * Shared logic for Domineering boards stored as a flat row-major boolean array, where true marks a
 * free cell. The static helpers work on raw arrays. findConnectedCells flood-fills one free
 * region, and getSubGridsIndices calls it repeatedly to split a board into disjoint regions.
 * gridsEquivalent and minMirrorHash treat a board as the same as its top-to-bottom flip, its
 * left-to-right flip and its half-turn. Subclasses supply the array, its size and the cell lookups
 * that isEmpty, findSplits, compareTo and toString build on.
 */
package nl.jalrito.dke.domineering.grid;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;

import nl.jalrito.dke.cgt.CGTGame;
import nl.jalrito.dke.cgt.exception.IncomparableElementsException;
import nl.jalrito.dke.domineering.Action;

public abstract class AbstractGrid extends CGTGame implements Comparable<CGTGame>, Serializable {
	private static final long serialVersionUID = -7123023447309505341L;

	/**
	 * Breadth-first flood fill from index over orthogonal neighbours that are true; the start cell
	 * itself is added without checking its value. Each neighbour's x or y is range-checked before
	 * the array is read, so a cell in column 0 never wraps to the previous row's last cell.
	 * Testing both the result set and the queue keeps a cell from being queued twice.
	 */
	public static Set<Short> findConnectedCells(boolean[] grid, short rows, short columns, short index) {
		// Set that will contain the indices of the connected cells.
		Set<Short> neighbors = new HashSet<Short>();

		// Smart breadth first search in order to find the connected cells.
		Queue<Short> queue = new LinkedList<Short>();
		queue.add(index);
		while (queue.isEmpty() == false) {
			short point = queue.poll();
			// For example, with 4 columns, point 9 gives x 1 and y 2.
			short x = (short) (point % columns);
			short y = (short) (point / columns);

			neighbors.add(point);

			short neighbor, neighborX, neighborY;

			neighbor = (short) (point - 1);
			neighborX = (short) (x - 1);
			neighborY = y;
			if (neighborX >= 0 && grid[neighbor] && neighbors.contains(neighbor) == false && queue.contains(neighbor) == false) {
				queue.add(neighbor);
			}

			neighbor = (short) (point - columns);
			neighborX = x;
			neighborY = (short) (y - 1);
			if (neighborY >= 0 && grid[neighbor] && neighbors.contains(neighbor) == false && queue.contains(neighbor) == false) {
				queue.add(neighbor);
			}

			neighbor = (short) (point + 1);
			neighborX = (short) (x + 1);
			neighborY = y;
			if (neighborX < columns && grid[neighbor] && neighbors.contains(neighbor) == false && queue.contains(neighbor) == false) {
				queue.add(neighbor);
			}

			neighbor = (short) (point + columns);
			neighborX = x;
			neighborY = (short) (y + 1);
			if (neighborY < rows && grid[neighbor] && neighbors.contains(neighbor) == false && queue.contains(neighbor) == false) {
				queue.add(neighbor);
			}
		}

		return neighbors;
	}

	public abstract List<AbstractGrid> apply(Action action);
	
	@Override
	public int compareTo(CGTGame o) {
		if (o == null) {
			throw new IncomparableElementsException("Cannot compare game to null.");
		}
		if (!(o instanceof AbstractGrid)) {
			throw new IncomparableElementsException("Cannot compare game to object of class " + o.getClass().getName());
		}
		AbstractGrid other = (AbstractGrid) o;
		return Integer.compare(getCountUnoccupied(), other.getCountUnoccupied());
	}
	
	@Override
	public abstract boolean equals(Object obj);

	public abstract Set<Action> getActions(boolean vertical);

	public abstract short getColumns();

	public abstract short getCountUnoccupied();

	public abstract boolean[] getGrid();

	public abstract short getRows();
	
	public abstract List<AbstractGrid> getSubGrids();
	
	@Override
	public abstract int hashCode();
	
	/**
	 * True when every cell is free, that is, no domino has been placed; a 0 by 0 board also
	 * counts, since 0 equals 0*0.
	 */
	public boolean isEmpty() {
		if (getCountUnoccupied() == getColumns() * getRows()) {
			return true;
		}
		return false;
	}
	
	public abstract boolean isInGrid(short index);

	public abstract boolean isInGrid(short y, short x);
	
	/**
	 * Collects the indices of free cells that lie in a one-cell-wide corridor: both horizontal
	 * neighbours free and both vertical ones blocked or off the board, or the reverse. In a 1 by 3
	 * strip of free cells only index 1 qualifies, because each end lacks a horizontal neighbour.
	 */
	public List<Short> findSplits() {
		List<Short> possibleSplits = new ArrayList<>();
		
		short columns = getColumns();
		short rows = getRows();
		short index = 0;
		
		for (short row = 0; row < rows; row++) {
			for (short column = 0; column < columns; column++) {
				if (isInGrid(row, column)) {
					short n_y = (short) (row - 1);
					short n_x = column;
					short e_y = row;
					short e_x = (short) (column + 1);
					short s_y = (short) (row + 1);
					short s_x = column;
					short w_y = row;
					short w_x = (short) (column - 1);
					if (isInGrid(w_y, w_x) && isInGrid(e_y, e_x) && isInGrid(n_y, n_x) == false && isInGrid(s_y, s_x) == false) {
						possibleSplits.add(index);
					}
					else if (isInGrid(n_y, n_x) && isInGrid(s_y, s_x) && isInGrid(w_y, w_x) == false && isInGrid(e_y, e_x) == false) {
						possibleSplits.add(index);
					}
				}
				// Advances for every cell, free or not, so it stays equal to row*columns+column.
				index++;
			}
		}
		
		return possibleSplits;
	}

	/**
	 * Scans in index order and starts a flood fill only at a free cell not yet claimed, so each
	 * region is found once, from its lowest index. An array with no free cells gives an empty set.
	 */
	public static Set<Set<Short>> getSubGridsIndices(boolean[] grid, short rows, short columns) {
		// Obtain the connected subgrids.
		Set<Set<Short>> subGridsIndices = new HashSet<Set<Short>>();
		// Skip indices that are not occupied or are already in a subgrid.
		Set<Short> skipSet = new HashSet<Short>();
		for (short index = 0; index < grid.length; index++) {
			if (grid[index] && skipSet.contains(index) == false) {
				// Find all connected cells. Unconnected parts of the grid will be skipped in
				// the next iterations of the loop.
				Set<Short> subGame = findConnectedCells(grid, rows, columns, index);
				subGridsIndices.add(subGame);
				skipSet.addAll(subGame);
			}
		}
		return subGridsIndices;
	}

	/**
	 * Assumes otherGrid has the same rows and columns. It tracks three candidate matches at once:
	 * x for the top-to-bottom flip, xy for the half-turn and y for the left-to-right flip. It
	 * returns false as soon as all three have failed; quarter turns are not tried.
	 */
	public static boolean gridsEquivalent(boolean[] grid, short rows, short columns, boolean[] otherGrid) {
		if (Arrays.equals(grid, otherGrid)) {
			return true;
		}
		boolean x, xy, y;
		x = xy = y = true;
		for (short row = 0; row < rows; row++) {
			short rowsMinusRowMinusOne = (short) (rows - row - 1);
			for (short column = 0; column < columns; column++) {
				short columnsMinusColumnMinusOne = (short) (columns - column - 1);
				boolean value = grid[column + row * columns];
				if (x) {
					if (value != otherGrid[column + rowsMinusRowMinusOne * columns]) {
						x = false;
					}
				}
				if (xy) {
					if (value != otherGrid[columnsMinusColumnMinusOne + rowsMinusRowMinusOne * columns]) {
						xy = false;
					}
				}
				if (y) {
					if (value != otherGrid[columnsMinusColumnMinusOne + row * columns]) {
						y = false;
					}
				}
				if (x == false && y == false && xy == false) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Returns the smallest Arrays.hashCode among the grid and its three mirror images. These four
	 * images map onto one another under the same flips, so every member of the set yields the same
	 * value, which makes it a reflection-independent hash.
	 */
	public static int minMirrorHash(boolean[] grid, short rows, short columns) {
		boolean[][] mirrors = new boolean[3][grid.length];
		for (short row = 0; row < rows; row++) {
			short rowsMinusRowMinusOne = (short) (rows - row - 1);
			for (short column = 0; column < columns; column++) {
				short columnsMinusColumnMinusOne = (short) (columns - column - 1);
				boolean value = grid[column + row * columns];
				mirrors[0][column + rowsMinusRowMinusOne * columns] = value;
				mirrors[1][columnsMinusColumnMinusOne + rowsMinusRowMinusOne * columns] = value;
				mirrors[2][columnsMinusColumnMinusOne + row * columns] = value;
			}
		}
		
		int minHash = Arrays.hashCode(grid);
		for (boolean[] mirror : mirrors) {
			int hash = Arrays.hashCode(mirror);
			if (hash < minHash) {
				minHash = hash;
			}
		}
		return minHash;
	}
	
	@Override
	public String toString() {
		boolean[] grid = getGrid();
		short columns = getColumns();
		short rows = getRows();
		
		StringBuilder sb = new StringBuilder();
		for (int row = 0; row < rows; row++) {
			for (int column = 0; column < columns; column++) {
				sb.append(grid[column+row*columns]?1:0);
				if (column < columns-1) {
					sb.append(" ");
				}
			}
			if (row < rows-1) {
				sb.append("\n");
			}
		}
		
		return sb.toString();
	}
}
