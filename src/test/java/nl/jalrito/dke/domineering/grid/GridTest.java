/*
 * Tests for the grid types used as keys for stored values. They cover growing a grid by one free
 * cell, equality that treats mirror images as one position, an OffsetGrid that matches the
 * ImmutableGrid of its cells, and splitting a row into pieces. The grid helper reads '1' as a free
 * cell.
 */
package nl.jalrito.dke.domineering.grid;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cgsuite.CanonicalGame;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import nl.jalrito.dke.GlobalConfig;
import nl.jalrito.dke.domineering.Database;

public class GridTest {

	private static ImmutableGrid grid(int rows, int columns, String cells) {
		boolean[] grid = new boolean[cells.length()];
		for (int i = 0; i < grid.length; i++) {
			grid[i] = cells.charAt(i) == '1';
		}
		return new ImmutableGrid((short) rows, (short) columns, grid);
	}

	@Test
	public void extendGridFreesANeighbourInsideOrOneStepOutside() {
		ImmutableGrid one = ImmutableGrid.ONE_GRID;
		// The arguments are x then y: a step right or left gives a row of two cells, and a step
		// down or up gives a column of two.
		assertEquals(grid(1, 2, "11"), one.extendGrid((short) 1, (short) 0));
		assertEquals(grid(1, 2, "11"), one.extendGrid((short) -1, (short) 0));
		assertEquals(grid(2, 1, "11"), one.extendGrid((short) 0, (short) 1));
		assertEquals(grid(2, 1, "11"), one.extendGrid((short) 0, (short) -1));
		// A diagonal step or the cell itself adds no new neighbour, and the very same grid object
		// comes back.
		assertSame(one, one.extendGrid((short) 1, (short) 1));
		assertSame(one, one.extendGrid((short) 0, (short) 0));
		ImmutableGrid corner = grid(2, 2, "1101");
		// Freeing the one occupied cell of the corner gives the full square.
		for (short y = 0; y < 2; y++) {
			for (short x = 0; x < 2; x++) {
				if (!corner.isInGrid(y, x)) {
					assertEquals(grid(2, 2, "1111"), corner.extendGrid(x, y));
				}
			}
		}
		// A step below a 1x3 row adds a new row whose other cells stay occupied.
		assertEquals(grid(2, 3, "111100"), grid(1, 3, "111").extendGrid((short) 0, (short) 1));
	}

	@Test
	public void mirrorImagesAreEqualButTurnsAreNot() {
		ImmutableGrid corner = grid(2, 2, "1110");
		// Both reflections and the half turn of the corner are equal to it and hash alike.
		for (String mirror : new String[] { "1101", "1011", "0111" }) {
			assertEquals(corner, grid(2, 2, mirror));
			assertEquals(corner.hashCode(), grid(2, 2, mirror).hashCode());
		}
		// a quarter turn swaps the players, so it is another position
		assertNotEquals(grid(3, 3, "111010010"), grid(3, 3, "100111100"));
	}

	@Test
	public void offsetGridMatchesTheImmutableGridOfItsCells() {
		ImmutableGrid corner = grid(2, 2, "1110");
		OffsetGrid offset = new OffsetGrid((short) 2, (short) 2, (short) 5, (short) 1, (short) 1,
				new boolean[] { false, true, true, true });
		// Equality holds in both directions and the hashes match, so either grid type finds the
		// other's entry in a Database.
		assertEquals(corner, offset);
		assertEquals(offset, corner);
		assertEquals(corner.hashCode(), offset.hashCode());
		Database db = new Database();
		db.setValue(corner, CanonicalGame.ZERO);
		// The value stored under the ImmutableGrid is found through the OffsetGrid as the same
		// object.
		assertSame(CanonicalGame.ZERO, db.getValue(offset));
	}

	@Test
	public void testAndPerformSplitReturnsFourPiecesOrNone() {
		GlobalConfig.activeConfig = new GlobalConfig();
		boolean[] cells = new boolean[5];
		Arrays.fill(cells, true);
		OffsetGrid row = new OffsetGrid((short) 1, (short) 5, (short) 5, (short) 0, (short) 0, cells);
		// A 1x5 row can split at cells 1, 2 and 3; the end cells are not offered.
		assertEquals(List.of((short) 1, (short) 2, (short) 3), row.findSplits());
		List<AbstractGrid> pieces = row.testAndPerformSplit((short) 1);
		assertEquals(4, pieces.size());
		int[] counts = new int[4];
		for (int i = 0; i < 4; i++) {
			counts[i] = pieces.get(i).getCountUnoccupied();
		}
		// each side without, then with the split cell
		assertEquals(counts[0] + 1, counts[1]);
		assertEquals(counts[2] + 1, counts[3]);
		// The pieces on either side without the split cell, plus that one cell, make up the row's
		// five cells.
		assertEquals(5, counts[0] + counts[2] + 1);
		// The split leaves the row's cell array as it was.
		assertArrayEquals(new boolean[] { true, true, true, true, true }, cells);
		// Splitting at an end cell yields no pieces.
		assertTrue(row.testAndPerformSplit((short) 0).isEmpty());
		GlobalConfig.activeConfig = new GlobalConfig(true, 2, true, true, false, true, true, true, true, true);
		// Under this configuration, splitting at the middle cell yields nothing, while splitting
		// at cell 1 still yields four pieces.
		assertTrue(row.testAndPerformSplit((short) 2).isEmpty());
		assertEquals(4, row.testAndPerformSplit((short) 1).size());
	}
}
