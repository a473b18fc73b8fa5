package nl.jalrito.dke.domineering.grid;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import nl.jalrito.dke.GlobalConfig;
import nl.jalrito.dke.cgt.exception.IllegalActionException;
import nl.jalrito.dke.domineering.Action;

/**
 * Rectangular window onto a larger parent board; true cells are free, false cells are occupied or
 * outside the region. Actions are reported in parent-board coordinates.
 */
public class OffsetGrid extends AbstractGrid {
	private static final long serialVersionUID = 1833066999403633129L;
	
	private final short columns;
	private final short countUnoccupied;
	private final boolean[] grid;
	private final int hashCode;
	private final boolean isFragment;
	private final short offsetX;
	private final short offsetY;
	private final short originalColumns;
	private final short rows;
	
	/**
	 * Creates a new OffsetGrid with the given size and offset as well as the given grid.
	 * 
	 * @param rows
	 * 			the number of rows
	 * @param columns
	 * 			the number of columns
	 * @param originalColumns
	 * 			the column count of the parent grid
	 * @param offsetX
	 * 			the X offset to the parent grid
	 * @param offsetY
	 * 			the Y offset to the parent grid
	 * @param grid
	 * 			the grid
	 */
	public OffsetGrid(short rows, short columns, short originalColumns, short offsetX, short offsetY, boolean[] grid) {
		// The flat array is row-major with rows*columns cells; any other length would make index
		// arithmetic step outside the region.
		if ((columns * rows) != grid.length) {
			throw new IndexOutOfBoundsException("Grid size and array size do not match.");
		}
		this.rows = rows;
		this.columns = columns;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.originalColumns = originalColumns;
		// The array is stored by reference, and testAndPerformSplit briefly writes into it.
		this.grid = grid;
		this.isFragment = false;
		
		// Counting uses short, so grids with more than 32767 free cells would overflow.
		short count = 0;
		for (short i = 0; i < grid.length; i++) {
			if (grid[i]) {
				count++;
			}
		}
		this.countUnoccupied = count;
		// Computed last, since the hash reads columns, rows and grid, which must already be set.
		this.hashCode = initHashCode();
	}
	
	/**
	 * Creates a new OffsetGrid with the given size and offset as well as the given grid.
	 * 
	 * @param rows
	 * 			the number of rows
	 * @param columns
	 * 			the number of columns
	 * @param originalColumns
	 * 			the column count of the parent grid
	 * @param offsetX
	 * 			the X offset to the parent grid
	 * @param offsetY
	 * 			the Y offset to the parent grid
	 * @param grid
	 * 			the grid
	 * @param isFragment
	 * 			<code>true</code> if the grid is a grid fragment from a split operation, otherwise <code>false</code> (which is the default for this constructor)
	 */
	public OffsetGrid(short rows, short columns, short originalColumns, short offsetX, short offsetY, boolean[] grid, boolean isFragment) {
		if ((columns * rows) != grid.length) {
			throw new IndexOutOfBoundsException("Grid size and array size do not match.");
		}
		this.rows = rows;
		this.columns = columns;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.originalColumns = originalColumns;
		this.grid = grid;
		this.isFragment = isFragment;
		
		short count = 0;
		for (short i = 0; i < grid.length; i++) {
			if (grid[i]) {
				count++;
			}
		}
		this.countUnoccupied = count;
		this.hashCode = initHashCode();
	}
	
	@Override
	public List<AbstractGrid> apply(Action action) {
		throw new UnsupportedOperationException();
	}
	
	/**
	 * Builds the smallest bounding rectangle around the given cells, e.g. cells {5,6,9} in a
	 * 4-column grid give x 1..2, y 1..2, so a 2x2 subgrid at offset (1,1) plus this grid's offset.
	 * An empty set leaves min above max and yields a negative size.
	 */
	private OffsetGrid createSubGridFromIndices(Set<Short> indices, boolean markFragment) {
		short maxX = Short.MIN_VALUE;
		short minX = Short.MAX_VALUE;
		short maxY = Short.MIN_VALUE;
		short minY = Short.MAX_VALUE;
		
		for (short index : indices) {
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
		boolean[] subGrid = new boolean[subGridColumns * subGridRows]; // initialized with false
		
		for (short index : indices) {
			// Translates the parent index into the subgrid: local x = x - minX, local y = y -
			// minY, row width subGridColumns.
			subGrid[(index % columns) - minX + ((index / columns) - minY) * subGridColumns] = true; // mark as free
		}
		return new OffsetGrid(subGridRows, subGridColumns, originalColumns, (short) (minX + this.offsetX), (short) (minY + this.offsetY), subGrid, markFragment);
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof AbstractGrid)) {
			return false;
		}
		// Cheap rejection first; the hash ignores offsets, so mirrored or shifted grids can still
		// reach the detailed checks.
		if (this.hashCode != obj.hashCode()) {
			return false;
		}
		OffsetGrid other;
		if (this.getClass() == obj.getClass()) {
			other = (OffsetGrid) obj;
			
			if (this.columns != other.columns) {
				return false;
			}
			if (this.rows != other.rows) {
				return false;
			}
			if (this.originalColumns != other.originalColumns) {
				return false;
			}
			if (this.offsetX != other.offsetX) {
				return false;
			}
			if (this.offsetY != other.offsetY) {
				return false;
			}
			if (this.countUnoccupied != other.countUnoccupied) {
				return false;
			}
			if (!gridsEquivalent(this.grid, this.rows, this.columns, other.grid)) {
				return false;
			}
		} else {
			// Against other grid types only shape and free-cell layout count, and offsets are
			// ignored.
			AbstractGrid objAsGrid = (AbstractGrid) obj;
			
			if (this.columns != objAsGrid.getColumns()) {
				return false;
			}
			if (this.rows != objAsGrid.getRows()) {
				return false;
			}
			if (!gridsEquivalent(this.grid, this.rows, this.columns, objAsGrid.getGrid())) {
				return false;
			}
		}
		return true;
	}
	
	/* (non-Javadoc)
	 * @see nl.jalrito.dke.domineering.grid.AbstractGrid#getActions(boolean)
	 */
	@Override
	public Set<Action> getActions(boolean vertical) {
		Set<Action> actions = new HashSet<>();
		short maxX = this.columns;
		short maxY = this.rows;
		// On the empty full grid, symmetry lets only about one half of the start cells be
		// produced; fragments and partly filled grids need every start cell.
		if (this.isFragment || !isEmpty()) { // a domino cannot start in the last row (vertical) or the last column (horizontal)
			if (vertical) {
				maxY--;
			} else {
				maxX--;
			}
		} else { // the full grid is empty!
			// E.g. 5x5 empty, vertical: x 0..2 and y 0..1 are searched.
			maxX = (short) (vertical ? ((this.columns + 1) / 2) : (this.columns / 2));
			maxY = (short) (vertical ? (this.rows / 2) : ((this.rows + 1) / 2));
		}
		// perform the vertical check
		if (vertical) {
			// The vertical action id counts column by column, so it runs in a different order than
			// the horizontal one, which uses the raw row-major index.
			short count = 0;
			for (short x = 0; x < maxX; x++) {
				short index = x;
				for (short y = 0; y < maxY; y++) {
					if (this.grid[index] && this.grid[index + this.columns]) {
						// Converts the local cell to a parent index using the parent's column
						// count.
						actions.add(new Action((short) (x + this.offsetX + (y + this.offsetY) * this.originalColumns), true, count));
					}
					index += this.columns;
					count++;
				}
			}
		} else { // perform the horizontal check
			for (short y = 0; y < maxY; y++) {
				short index = (short) (y * this.columns);
				for (short x = 0; x < maxX; x++) {
					if (this.grid[index] && this.grid[index + 1]) {
						actions.add(new Action((short) (x + this.offsetX + (y + this.offsetY) * this.originalColumns), false, index));
					}
					index++;
				}
				// With maxX = columns - 1 this step moves past the last column, though the next
				// row sets index again anyway.
				index++; // skip the "wall" explicitly here, since the index will be reset at the beginning of the loop anyway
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
		return countUnoccupied;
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
		throw new UnsupportedOperationException();
	}
	
	@Override
	public int hashCode() {
		return hashCode;
	}
	
	/**
	 * Only shape and a mirror-invariant grid hash count, so the hash stays the same under
	 * mirroring and offset changes.
	 */
	private int initHashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + this.columns;
		result = prime * result + this.rows;
		result = prime * result + minMirrorHash(this.grid, this.rows, this.columns);
		return result;
	}
	
	@Override
	public boolean isInGrid(short index) {
		if (index >= 0 && index < grid.length) {
			return grid[index];
		}
		return false;
	}
	
	@Override
	public boolean isInGrid(short y, short x) {
		if (x >= 0 && x < columns && y >= 0 && y < rows) {
			return grid[x + y * columns];
		}
		return false;
	}
	
	/**
	 * Returns four grids (each side without, then with the split cell) only when removing the cell
	 * leaves exactly two regions and at most one of them reaches CGT_MAX_DB_SIZE; otherwise it
	 * returns an empty list.
	 */
	public List<AbstractGrid> testAndPerformSplit(short splitIndex) {
		if (!grid[splitIndex]) {
			throw new IllegalActionException("Cannot split at index " + splitIndex + " for grid\n" + this.toString());
		}
		// The cell is cleared only for the region search and put back at once, so the grid is
		// unchanged afterwards unless the search throws.
		grid[splitIndex] = false;
		Set<Set<Short>> subGridsIndices = getSubGridsIndices(grid, rows, columns);
		grid[splitIndex] = true;
		
		if (subGridsIndices.size() != 2) { // split into two
			return Collections.emptyList();
		}
		boolean returnEmpty = false;
		for (Set<Short> subGridIndices : subGridsIndices) { // at least one grid must be smaller than the max DB size
			if (subGridIndices.size() >= GlobalConfig.activeConfig.CGT_MAX_DB_SIZE) {
				if (returnEmpty) {
					return Collections.emptyList();
				}
				returnEmpty = true;
			}
		}
		List<AbstractGrid> subGrids = new ArrayList<AbstractGrid>();
		for (Set<Short> subGridIndices : subGridsIndices) { // add each grid twice, first without the split cell, then with it
			subGrids.add(createSubGridFromIndices(subGridIndices, true));
			// This adds to the set returned by the region search, so the second subgrid also holds
			// the split cell.
			subGridIndices.add(splitIndex);
			subGrids.add(createSubGridFromIndices(subGridIndices, true));
		}
		return subGrids;
	}
}
