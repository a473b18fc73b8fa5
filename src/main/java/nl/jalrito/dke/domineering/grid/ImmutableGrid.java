/*
 * Immutable Domineering board that keeps itself in a canonical orientation. The constructor
 * replaces the given array with whichever of it and its three mirror images has the lowest array
 * hash, then caches a hash code. apply places a domino on a copy and passes the result to the
 * static getSubGrids, which crops each connected free region to its bounding box as a new grid.
 * extendGrid adds one free cell, growing the board by a row or column when needed, and equals and
 * hashCode treat mirror images as one board.
 */
package nl.jalrito.dke.domineering.grid;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import nl.jalrito.dke.cgt.exception.IllegalActionException;
import nl.jalrito.dke.domineering.Action;

public class ImmutableGrid extends AbstractGrid {
	private static final long serialVersionUID = 3593720521116650725L;
	
	/**
	 * A board with a single free cell, and a board with no cells at all.
	 */
	public static final ImmutableGrid ONE_GRID = new ImmutableGrid((short) 1, (short) 1, new boolean[] { true });
	public static final ImmutableGrid ZERO_GRID = new ImmutableGrid((short) 0, (short) 0, new boolean[] {});
	public final short columns;
	/**
	 * The grid is {@link #rows}*{@link #columns} long and for point <i>(x,y)</i> in
	 * the grid the array position is <i>y*{@link #columns}+x</i>. True means there
	 * is a point that is not yet occupied. False means that that point is already
	 * occupied.
	 */
	public final boolean[] grid;
	/**
	 * Computed once in the constructor from final fields, so it never needs refreshing.
	 */
	private final int hashCode;
	public final short rows;
	
	/**
	 * Returns one grid per connected free region; an array with no free cell gives an empty list.
	 * Each region is shifted by its minimum x and y into its own bounding box, with only its own
	 * cells set true. For example, on a 3-column board the region {0, 1, 4} spans x 0 to 1 and y 0
	 * to 1, so it becomes a 2 by 2 grid with cells 0, 1 and 3 free.
	 */
	private static List<AbstractGrid> getSubGrids(boolean[] grid, short rows, short columns) {
		List<AbstractGrid> subGrids = new ArrayList<AbstractGrid>();
		
		// Obtain the connected subgrids.
		Set<Set<Short>> subGridsIndices = getSubGridsIndices(grid, rows, columns);

		if (subGridsIndices.isEmpty() == false) {
			for (Set<Short> subGridIndices : subGridsIndices) {
				short maxX = Short.MIN_VALUE;
				short minX = Short.MAX_VALUE;
				short maxY = Short.MIN_VALUE;
				short minY = Short.MAX_VALUE;
				for (short index : subGridIndices) {
					short x = (short) (index % columns);
					short y = (short) (index / columns);

					if (x > maxX) {
						maxX = x;
					}
					if (x < minX) {
						minX = x;
					}
					if (y > maxY) {
						maxY = y;
					}
					if (y < minY) {
						minY = y;
					}
				}
				short subGridColumns = (short) (1 + maxX - minX);
				short subGridRows = (short) (1 + maxY - minY);
				boolean[] subGrid = new boolean[subGridColumns * subGridRows];
				for (short index : subGridIndices) {
					subGrid[(index % columns - minX) + (index / columns - minY) * subGridColumns] = true;
				}
				subGrids.add(new ImmutableGrid(subGridRows, subGridColumns, subGrid));
			}
		}
		
		return subGrids;
	}

	
	/**
	 * Builds the top-to-bottom flip, the half-turn and the left-to-right flip, then keeps the
	 * array with the smallest hash; on a tie the earlier candidate stays, starting with the
	 * argument. When the argument wins, that very array is stored, and every constructor call in
	 * this class passes a freshly built one. Indices used by getActions, apply and extendGrid
	 * refer to this stored orientation, which may differ from the one passed in.
	 */
	public ImmutableGrid(short rows, short columns, boolean[] grid) {
		this.rows = rows;
		this.columns = columns;
		
		boolean[][] mirrors = new boolean[3][grid.length];
		for (int row = 0; row < rows; row++) {
			int rowsMinusRowMinusOne = rows - row - 1;
			for (int column = 0; column < columns; column++) {
				int columnsMinusColumnMinusOne = columns - column - 1;
				boolean value = grid[column + row * columns];
				mirrors[0][column + rowsMinusRowMinusOne * columns] = value;
				mirrors[1][columnsMinusColumnMinusOne + rowsMinusRowMinusOne * columns] = value;
				mirrors[2][columnsMinusColumnMinusOne + row * columns] = value;
			}
		}
		boolean[] minHashGrid = grid;
		int minHash = Arrays.hashCode(grid);
		for (boolean[] mirror : mirrors) {
			int hash = Arrays.hashCode(mirror);
			if (hash < minHash) {
				minHash = hash;
				minHashGrid = mirror;
			}
		}
		this.grid = minHashGrid;
		
		// Must follow the assignment of this.grid, because initHashCode reads the chosen array.
		hashCode = initHashCode();
	}

	@Override
	public List<AbstractGrid> apply(Action action) {
		short arrayPos = action.index;
		if (grid[arrayPos] && grid[arrayPos + (action.vertical ? columns : 1)]) {
			boolean[] grid = Arrays.copyOf(this.grid, this.grid.length);
			grid[arrayPos] = false;
			grid[arrayPos + (action.vertical ? columns : 1)] = false;
			return getSubGrids(grid,rows,columns);
		}
		throw new IllegalActionException("Cannot apply " + action.toString() + " to\n" + toString());
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof AbstractGrid))
			return false;
		if (hashCode != obj.hashCode())
			return false;
		AbstractGrid other = (AbstractGrid) obj;
		if (columns != other.getColumns())
			return false;
		if (rows != other.getRows())
			return false;
		if (!gridsEquivalent(grid, rows, columns, other.getGrid())) {
			return false;
		}
		return true;
	}

	/**
	 * Returns this when (x, y) is already free or has no orthogonally adjacent free cell. Inside
	 * the board, the cell is set on a copy. At x of -1 or columns a column is added on that side,
	 * and at y of -1 or rows a row is added, with only the new cell free in it. For example, on a
	 * 2 by 2 board, x -1 and y 1 gives a 2 by 3 board whose new left column holds false then true.
	 */
	public ImmutableGrid extendGrid(short x, short y) {
		if (isInGrid(y, x)) {
			return this;
		}
		ImmutableGrid extendedGrid = this;
		if (isInGrid(y, (short) (x - 1)) || isInGrid((short) (y - 1), x) || isInGrid(y, (short) (x + 1)) || isInGrid((short) (y + 1), x)) {
			if (x >= 0 && x < columns && y >= 0 && y < rows) {
				boolean[] grid = Arrays.copyOf(this.grid, this.grid.length);
				grid[x + y * columns] = true;
				extendedGrid = new ImmutableGrid(rows, columns, grid);
			} else {
				if (x == -1) {
					short columns = (short) (this.columns + 1);
					boolean[] grid = new boolean[columns * rows];
					// indexOriginal advances only when an old cell is copied, so old cells keep
					// their order while each row gains one leading cell.
					for (short indexOriginal = 0, index = 0, row = 0; row < rows; row++) {
						for (short column = 0; column < columns; column++) {
							if (column != 0) {
								grid[index++] = this.grid[indexOriginal++];
							} else {
								if (row == y) {
									grid[index++] = true;
								} else {
									grid[index++] = false;
								}
							}
						}
					}
					extendedGrid = new ImmutableGrid(rows, columns, grid);
				} else if (x == this.columns) {
					short columns = (short) (this.columns + 1);
					boolean[] grid = new boolean[columns * rows];
					for (short indexOriginal = 0, index = 0, row = 0; row < rows; row++) {
						for (short column = 0; column < columns; column++) {
							if (column != this.columns) {
								grid[index++] = this.grid[indexOriginal++];
							} else {
								if (row == y) {
									grid[index++] = true;
								} else {
									grid[index++] = false;
								}
							}
						}
					}
					extendedGrid = new ImmutableGrid(rows, columns, grid);
				} else if (y == -1) {
					short rows = (short) (this.rows + 1);
					boolean[] grid = new boolean[columns * rows];
					for (short indexOriginal = 0, index = 0, row = 0; row < rows; row++) {
						for (short column = 0; column < columns; column++) {
							if (row != 0) {
								grid[index++] = this.grid[indexOriginal++];
							} else {
								if (column == x) {
									grid[index++] = true;
								} else {
									grid[index++] = false;
								}
							}
						}
					}
					extendedGrid = new ImmutableGrid(rows, columns, grid);
				} else if (y == this.rows) {
					short rows = (short) (this.rows + 1);
					boolean[] grid = new boolean[columns * rows];
					for (short indexOriginal = 0, index = 0, row = 0; row < rows; row++) {
						for (short column = 0; column < columns; column++) {
							if (row != this.rows) {
								grid[index++] = this.grid[indexOriginal++];
							} else {
								if (column == x) {
									grid[index++] = true;
								} else {
									grid[index++] = false;
								}
							}
						}
					}
					extendedGrid = new ImmutableGrid(rows, columns, grid);
				}
			}
		}
		return extendedGrid;
	}

	@Override
	public Set<Action> getActions(boolean vertical) {
		Set<Action> actions = new HashSet<Action>();
		short maxX = columns;
		short maxY = rows;
		// On an empty grid only moves in one quadrant are generated, the others are
		// mirror images of these.
		// TODO first move choice should be changeable
		if (isEmpty()) {
			maxX = (short) (vertical ? (columns + 1) / 2 : columns / 2);
			maxY = (short) (vertical ? rows / 2 : (rows + 1) / 2);
		} else {
			if (vertical) {
				maxY--;
			} else {
				maxX--;
			}
		}
		// TODO implement using BitSet?
		if (vertical) {
			// Scans column by column, and count advances for every visited cell, so vertical
			// actions get x*maxY+y as their third argument; horizontal actions get the array index
			// there instead.
			for (short x = 0, count = 0; x < maxX; x++) {
				for (short index = x, y = 0; y < maxY; y++, index += columns, count++) {
					if (grid[index] && grid[index + columns]) {
						actions.add(new Action(index, true, count));
					}
				}
			}
		} else {
			for (short y = 0; y < maxY; y++) {
				for (short x = 0, index = (short) (y * columns); x < maxX; x++, index++) {
					if (grid[index] && grid[index + 1]) {
						actions.add(new Action(index, false, index));
					}
				}
			}
		}
		return actions;
	}

	@Override
	public short getColumns() {
		return columns;
	}

	@Override
	public short getCountUnoccupied() {
		short count = 0;
		for (short index = 0; index < grid.length; index++) {
			if (grid[index]) {
				count++;
			}
		}
		return count;
	}

	@Override
	public boolean[] getGrid() {
		return grid;
	}

	@Override
	public short getRows() {
		return rows;
	}
	
	@Override
	public List<AbstractGrid> getSubGrids() {
		return getSubGrids(grid, rows, columns);
	}
	
	@Override
	public int hashCode() {
		return hashCode;
	}
	
	private int initHashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + columns;
		result = prime * result + rows;
		result = prime * result + Arrays.hashCode(grid);
		return result;
	}

	@Override
	public boolean isInGrid(short index) {
		if (index < 0 || index >= grid.length) {
			return false;
		}
		return grid[index];
	}
	
	@Override
	public boolean isInGrid(short y, short x) {
		if (x < 0 || x >= columns || y < 0 || y >= rows) {
			return false;
		}
		return grid[x + y * columns];
	}

}
