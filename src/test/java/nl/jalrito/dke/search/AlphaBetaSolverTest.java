/*
 * Checks AlphaBetaSolver on small Domineering boards against outcomes worked out from game values.
 * One database is loaded before all tests, and files named after each size are deleted after them.
 * Each test first replaces the static GlobalConfig.activeConfig, so a config set by one test never
 * carries into the next.
 */
package nl.jalrito.dke.search;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import cgsuite.CanonicalGame;

import java.io.File;
import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import nl.jalrito.dke.GlobalConfig;
import nl.jalrito.dke.cgt.CGTUtils;
import nl.jalrito.dke.cgt.ICGTDatabase;
import nl.jalrito.dke.domineering.DatabasePersistence;
import nl.jalrito.dke.domineering.Domineering;
import nl.jalrito.dke.domineering.grid.AbstractGrid;
import nl.jalrito.dke.domineering.grid.ImmutableGrid;

public class AlphaBetaSolverTest {
	private static final int DB_SIZE = 6;
	private static ICGTDatabase database;

	@BeforeAll
	public static void loadDatabase() {
		GlobalConfig.activeConfig = new GlobalConfig();
		DatabasePersistence persistence = new DatabasePersistence();
		persistence.loadCache(DB_SIZE);
		database = persistence.getCache();
	}

	@AfterAll
	public static void removeFiles() {
		// Goes from size 2 up to DB_SIZE. File.delete returns false instead of throwing when a
		// file is absent, so a missing file is skipped quietly.
		for (int size = 2; size <= DB_SIZE; size++) {
			new File("cache_" + size + ".dat").delete();
			new File("db_" + size + ".dat").delete();
		}
	}

	/**
	 * The fifth flag stays false in both settings. Every other flag after DB_SIZE follows on, so
	 * configure(false, true) turns on move ordering alone.
	 */
	private static void configure(boolean on, boolean moveOrdering) {
		GlobalConfig.activeConfig = new GlobalConfig(moveOrdering, DB_SIZE, on, on, false, on, on, on, on, on);
	}

	/**
	 * Plays the board as the Play button does and checks the board comes back unchanged.
	 */
	private static WinEnum play(int rows, int columns, boolean[] grid, boolean leftStarts) {
		boolean[] before = grid.clone();
		WinEnum outcome = new AlphaBetaSolver(database).solve(new Domineering((short) rows, (short) columns, grid), leftStarts);
		assertArrayEquals(before, grid);
		return outcome;
	}

	/**
	 * The expected result starts at zero and adds the canonical value of each sub-grid of the
	 * board. CGTUtils.playerWins then reads the winner from that sum for the given starter.
	 */
	private static WinEnum valueOutcome(int rows, int columns, boolean[] grid, boolean leftStarts) {
		DatabasePersistence persistence = new DatabasePersistence();
		persistence.buildDBs(0);
		CanonicalGame sum = CanonicalGame.ZERO;
		for (AbstractGrid game : new Domineering((short) rows, (short) columns, grid).getSubGrids()) {
			sum = sum.plus(persistence.determineValue(new ImmutableGrid(game.getRows(), game.getColumns(), game.getGrid())));
		}
		return CGTUtils.playerWins(leftStarts, sum);
	}

	@Test
	public void playAgreesWithTheValueWithEveryOptionOnOrOff() {
		String[] boards = { "4x4:1111111111111111", "5x4:11111011111111010111" };
		for (String board : boards) {
			// A board is written as rows, 'x', columns, ':' and then one digit per cell, where '1'
			// marks a set cell. The sizes are read from single characters, so only one-digit sizes
			// parse. For example, "5x4" gives 20 cells read from index 4 on.
			int rows = board.charAt(0) - '0';
			int columns = board.charAt(2) - '0';
			boolean[] grid = new boolean[rows * columns];
			for (int i = 0; i < grid.length; i++) {
				grid[i] = board.charAt(4 + i) == '1';
			}
			for (boolean leftStarts : new boolean[] { true, false }) {
				WinEnum expected = valueOutcome(rows, columns, grid, leftStarts);
				for (boolean on : new boolean[] { true, false }) {
					configure(on, on);
					assertEquals(expected, play(rows, columns, grid, leftStarts), board + " left starts " + leftStarts + " options " + on);
				}
			}
		}
	}

	@Test
	public void moveOrderingWorksOnOneRowOrColumn() {
		configure(false, true);
		boolean[] line = new boolean[5];
		Arrays.fill(line, true);
		// Left places vertical dominoes only
		assertEquals(WinEnum.WIN, play(1, 5, line, false));
		// With one row Left has no move, so Left loses when starting and Right wins when starting.
		// This shows that WIN and LOSE are given for the player who starts.
		assertEquals(WinEnum.LOSE, play(1, 5, line, true));
		assertEquals(WinEnum.WIN, play(5, 1, line, true));
	}

	@Test
	public void cancelStopsTheSearchAndRestoresTheBoard() throws InterruptedException {
		configure(false, false);
		boolean[] grid = new boolean[64];
		Arrays.fill(grid, true);
		// A one-element array lets the anonymous thread hand back its result. It stays null if
		// join gives up before the search ends.
		WinEnum[] outcome = new WinEnum[1];
		Thread search = new Thread() {
			@Override
			public void run() {
				outcome[0] = play(8, 8, grid, true);
			}
		};
		search.start();
		Thread.sleep(200);
		// Clearing alive on the shared config is the cancel signal the test relies on. The search
		// must then return UNKNOWN.
		GlobalConfig.activeConfig.alive = false;
		search.join(10000);
		assertEquals(WinEnum.UNKNOWN, outcome[0]);
	}
}
