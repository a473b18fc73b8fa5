/*
 * Tests for building, saving and loading tables of sub-game values, and for computing the values
 * of drawn boards the way the window's buttons do. Before each test the global configuration is
 * replaced by one whose status listener appends every message to status. The files cache_N.dat and
 * db_N.dat for sizes 2 to SIZE are deleted before and after each test. The tests create these
 * files in the working directory, and a leftover file would change whether a load succeeds.
 */
package nl.jalrito.dke.domineering;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cgsuite.CanonicalGame;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import nl.jalrito.dke.GlobalConfig;
import nl.jalrito.dke.cgt.CGTGame;
import nl.jalrito.dke.domineering.grid.AbstractGrid;
import nl.jalrito.dke.domineering.grid.ImmutableGrid;
import nl.jalrito.dke.util.IStatusListener;

public class DatabasePersistenceTest {
	/**
	 * The largest size built, and also the highest file suffix that gets cleaned up.
	 */
	private static final int SIZE = 5;

	private final StringBuilder status = new StringBuilder();

	@BeforeEach
	public void listen() {
		// Removes files left by an earlier run, so loadCache starts with no files present.
		removeFiles();
		GlobalConfig.activeConfig = new GlobalConfig(true, SIZE, true, true, false, true, true, true, true, true,
				new IStatusListener() {
					@Override
					public void printStatus(String s) {
						status.append(s);
					}

					@Override
					public void printStatusLine(String s) {
						status.append(s).append('\n');
					}
				});
	}

	@AfterEach
	public void removeFiles() {
		for (int size = 2; size <= SIZE; size++) {
			new File("cache_" + size + ".dat").delete();
			new File("db_" + size + ".dat").delete();
		}
	}

	/**
	 * Values as the Calculate button finds them: each component of the board, then their sum.
	 */
	private static CanonicalGame calculate(int rows, int columns, String cells) {
		// '1' marks a free cell; any other character marks an occupied one.
		boolean[] grid = new boolean[cells.length()];
		for (int i = 0; i < grid.length; i++) {
			grid[i] = cells.charAt(i) == '1';
		}
		DatabasePersistence persistence = new DatabasePersistence();
		persistence.buildDBs(0);
		CanonicalGame sum = CanonicalGame.ZERO;
		// Each component is copied into an ImmutableGrid of its own size before its value is
		// looked up, and the values of separate components are added.
		for (AbstractGrid game : new Domineering((short) rows, (short) columns, grid).getSubGrids()) {
			sum = sum.plus(persistence.determineValue(new ImmutableGrid(game.getRows(), game.getColumns(), game.getGrid())));
		}
		return sum;
	}

	@Test
	public void calculateGivesTheValuesOfDrawnPositions() {
		// A single horizontal pair: only Right can move, so the value is -1.
		assertEquals(CanonicalGame.fromInteger(-1), calculate(1, 2, "11"));
		CanonicalGame square = calculate(2, 2, "1111");
		assertEquals("{1|-1}", square.toString());
		assertEquals("1", square.getTemperature().toString());
		CanonicalGame corner = calculate(2, 2, "1011");
		assertTrue(corner.isStar());
		assertEquals("0", corner.getTemperature().toString());
		// a 2x2 square and a vertical pair apart: {1|-1} + 1
		CanonicalGame sum = calculate(2, 4, "11011101");
		// {1|-1} plus 1 simplifies to {2|0}, which still has temperature 1.
		assertEquals("{2|0}", sum.toString());
		assertEquals("1", sum.getTemperature().toString());
	}

	@Test
	public void dbLookupBuildsSavesAndLoadsTheCache() {
		// With no cache file present the load reports failure, yet the file exists afterwards.
		DatabasePersistence built = new DatabasePersistence();
		built.loadCache(SIZE);
		assertTrue(status.toString().contains("failed."));
		assertTrue(new File("cache_" + SIZE + ".dat").exists());

		// components of a drawn board, looked up as the DB Lookup button does
		boolean[] grid = { true, true, false, true, true, true, false, true, false, false, false, true };
		List<AbstractGrid> components = new Domineering((short) 3, (short) 4, grid).getSubGrids();
		assertEquals(2, components.size());
		DatabasePersistence calculator = new DatabasePersistence();
		calculator.buildDBs(0);
		for (AbstractGrid component : components) {
			CanonicalGame expected = calculator.determineValue(
					new ImmutableGrid(component.getRows(), component.getColumns(), component.getGrid()));
			// For each component, the built cache must hold the same value as a direct
			// computation.
			assertEquals(expected, built.getCache().getValue(component));
		}

		// Cleared so that the second load's messages can be compared whole.
		status.setLength(0);
		DatabasePersistence loaded = new DatabasePersistence();
		loaded.loadCache(SIZE);
		// The file now exists, so the load succeeds with a single status line.
		assertEquals("Loading CGT Databases up to size " + SIZE + "...done.\n", status.toString());
		assertEquals(built.getCache().size(), loaded.getCache().size());
	}

	@Test
	public void loadSizedDBsLoadsTheStoredDatabases() {
		new DatabasePersistence().buildDBs(SIZE);
		// Cleared so that only the load's messages are checked.
		status.setLength(0);
		DatabasePersistence loaded = new DatabasePersistence();
		loaded.loadSizedDBs(SIZE);
		assertFalse(status.toString().contains("failed."));
		// Every size from 0 upward has at least one stored game, and each stored game has exactly
		// as many free cells as its size.
		for (int size = 0; size <= SIZE; size++) {
			assertFalse(loaded.getDatabase(size).gameSet().isEmpty());
			for (CGTGame game : loaded.getDatabase(size).gameSet()) {
				assertEquals(size, ((AbstractGrid) game).getCountUnoccupied());
			}
		}
	}

	@Test
	public void aCancelledRunCachesAndSavesNoValuesBuiltFromZeros() {
		// cancelled while the square's options are computed: they come out as zeros
		DatabasePersistence persistence = new DatabasePersistence();
		persistence.buildDBs(0);
		ImmutableGrid square = new ImmutableGrid((short) 2, (short) 2, new boolean[] { true, true, true, true }) {
			private static final long serialVersionUID = 1L;

			@Override
			public List<AbstractGrid> apply(Action action) {
				// Clears alive as soon as the first option is played.
				GlobalConfig.activeConfig.alive = false;
				return super.apply(action);
			}
		};
		persistence.determineValue(square);
		assertNull(persistence.getCache().getValue(square));

		// cancelled as the last size starts: the sizes before it are saved, that one is not
		GlobalConfig.activeConfig = new GlobalConfig(true, SIZE, true, true, false, true, true, true, true, true,
				new IStatusListener() {
					@Override
					public void printStatus(String s) {
						// Matches the exact message printed when the last size starts.
						if (s.equals("Starting size " + SIZE)) {
							GlobalConfig.activeConfig.alive = false;
						}
					}

					@Override
					public void printStatusLine(String s) {
					}
				});
		new DatabasePersistence().buildDBs(SIZE);
		assertTrue(new File("cache_" + (SIZE - 1) + ".dat").exists());
		assertFalse(new File("cache_" + SIZE + ".dat").exists());
		assertFalse(new File("db_" + SIZE + ".dat").exists());
	}

	@Test
	public void findValuesUntilSizePrintsOneStatisticsLinePerSize() {
		// System.out is redirected because findValuesUntilSize prints its statistics there; the
		// finally block restores it even if the call throws.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			new DatabasePersistence().findValuesUntilSize(4);
		} finally {
			System.setOut(out);
		}
		String[] lines = printed.toString().split("\n");
		// Building up to size 4 gives three lines, one each for sizes 2, 3 and 4.
		assertEquals(3, lines.length);
		// two dominoes, both numbers; three trominoes: two numbers and the corner, *
		assertEquals("2\t2\t0\t2\t0\t0\t0\t2\t0", lines[0]);
		assertEquals("3\t3\t0\t2\t0\t1\t0\t3\t0", lines[1]);
		// Only the start of the size-4 line is checked: the size, then 9 games.
		assertTrue(lines[2].startsWith("4\t9\t"));
	}
}
