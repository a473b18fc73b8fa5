/*
 * Enumerates connected Domineering regions size by size and computes the canonical game value of
 * each, memoizing all values in one shared cache. Each region of size n is made by adding one
 * neighbouring cell to a region of size n-1, so the per-size databases are indexed by cell count,
 * seeded with the empty and one-cell grids. Values come from determineValue, which sums the values
 * of the pieces each move leaves and recurses through the cache. buildDBs saves the cache and the
 * list to files after each size, and the load methods read those files back or rebuild on failure.
 */
package nl.jalrito.dke.domineering;

import cgsuite.CanonicalGame;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import nl.jalrito.dke.GlobalConfig;
import nl.jalrito.dke.cgt.ICGTDatabase;
import nl.jalrito.dke.domineering.grid.AbstractGrid;
import nl.jalrito.dke.domineering.grid.ImmutableGrid;
import nl.jalrito.dke.util.Direction;
import nl.jalrito.dke.util.Pair;
import nl.jalrito.dke.util.Utils;

public class DatabasePersistence {

	/**
	 * Index equals cell count: entry 0 holds the empty grid, entry 1 the single cell.
	 */
	private List<ICGTDatabase> sizedGameDBs;
	/**
	 * Memo of every grid value found, shared across sizes and by the recursion in determineValue.
	 */
	private ICGTDatabase valueCache;

	public DatabasePersistence() {
		this.sizedGameDBs = null;
		this.valueCache = null;
	}

	public void buildDBs(int maxSize) {
		sizedGameDBs = new ArrayList<ICGTDatabase>();
		valueCache = new Database();

		Database zero = new Database();
		zero.setValue(ImmutableGrid.ZERO_GRID, determineValue(ImmutableGrid.ZERO_GRID));
		sizedGameDBs.add(zero);
		Database one = new Database();
		one.setValue(ImmutableGrid.ONE_GRID, determineValue(ImmutableGrid.ONE_GRID));
		sizedGameDBs.add(one);

		Set<ImmutableGrid> previousGrids = new HashSet<>();
		// Only grids of the last finished size are kept as bases for the next size.
		previousGrids.add(ImmutableGrid.ONE_GRID);

		for (short size = 2; size <= maxSize; size++) {
			GlobalConfig.activeConfig.STATUS_LISTENER.printStatus("Starting size " + size);
			Set<ImmutableGrid> currentGrids = new HashSet<>();
			Database currentGamesDB = new Database();
			this.sizedGameDBs.add(currentGamesDB);
			for (ImmutableGrid baseGrid : previousGrids) {
				// Free cells next to the grid, stored as (column, row); the set keeps a cell
				// reached from two grid cells once.
				Set<Pair<Short, Short>> extensions = new HashSet<>();
				for (short row = 0; row < baseGrid.getRows(); row++) {
					for (short column = 0; column < baseGrid.getColumns(); column++) {
						if (baseGrid.isInGrid(row, column)) {
							for (Direction d : Direction.values()) {
								if (!baseGrid.isInGrid((short) (row + d.offsetY), (short) (column + d.offsetX))) {
									extensions.add(new Pair<>((short) (column + d.offsetX), (short) (row + d.offsetY)));
								}
							}
						}
					}
				}

				for (Pair<Short, Short> extension : extensions) {
					ImmutableGrid extendedGrid = baseGrid.extendGrid(extension.getFirst(), extension.getSecond());
					// Equal grids reached from different bases are valued and stored once.
					if (!currentGrids.contains(extendedGrid)) {
						currentGrids.add(extendedGrid);
						currentGamesDB.setValue(extendedGrid, determineValue(extendedGrid));
					}
				}
			}

			previousGrids = currentGrids;
			// When the config stopped being alive during this size, its values rest on zeros, so
			// nothing is saved.
			if (!GlobalConfig.activeConfig.alive) {
				return;
			}
			// Saves the cache and the sized databases after each size, named after the largest size
			// finished so far, so progress survives an interrupted run.
			storeCache();
			storeSizedDBs();
			GlobalConfig.activeConfig.STATUS_LISTENER.printStatusLine("... " + currentGrids.size() + " Games");
		}
	}

	/**
	 * Runs the same enumeration as buildDBs but saves nothing and has no early return between
	 * sizes, printing each size with its statistics as a CSV row.
	 */
	public void findValuesUntilSize(int maxSize) {
		sizedGameDBs = new ArrayList<ICGTDatabase>();
		valueCache = new Database();

		Database zero = new Database();
		zero.setValue(ImmutableGrid.ZERO_GRID, determineValue(ImmutableGrid.ZERO_GRID));
		sizedGameDBs.add(zero);
		Database one = new Database();
		one.setValue(ImmutableGrid.ONE_GRID, determineValue(ImmutableGrid.ONE_GRID));
		sizedGameDBs.add(one);

		Set<ImmutableGrid> previousGrids = new HashSet<>();
		previousGrids.add(ImmutableGrid.ONE_GRID);

		for (short size = 2; size <= maxSize; size++) {
			Set<ImmutableGrid> currentGrids = new HashSet<>();
			Database currentGamesDB = new Database();
			this.sizedGameDBs.add(currentGamesDB);
			for (ImmutableGrid baseGrid : previousGrids) {
				Set<Pair<Short, Short>> extensions = new HashSet<>();
				for (short row = 0; row < baseGrid.getRows(); row++) {
					for (short column = 0; column < baseGrid.getColumns(); column++) {
						if (baseGrid.isInGrid(row, column)) {
							for (Direction d : Direction.values()) {
								if (!baseGrid.isInGrid((short) (row + d.offsetY), (short) (column + d.offsetX))) {
									extensions.add(new Pair<>((short) (column + d.offsetX), (short) (row + d.offsetY)));
								}
							}
						}
					}
				}

				for (Pair<Short, Short> extension : extensions) {
					ImmutableGrid extendedGrid = baseGrid.extendGrid(extension.getFirst(), extension.getSecond());
					if (!currentGrids.contains(extendedGrid)) {
						currentGrids.add(extendedGrid);
						currentGamesDB.setValue(extendedGrid, determineValue(extendedGrid));
					}
				}
			}

			previousGrids = currentGrids;
			// Each row is the size, a tab, then the counts from the database of that size alone.
			System.out.println(size + "\t" + currentGamesDB.statistics().toCSV());
		}
	}

	public CanonicalGame determineValue(AbstractGrid game) {
		// When the config is no longer alive it returns zero, and a value built from such zeros is
		// not cached below.
		if (!GlobalConfig.activeConfig.alive) {
			return CanonicalGame.ZERO;
		}

		if (valueCache.containsGame(game)) {
			return valueCache.getValue(game);
		}

		Set<CanonicalGame> left = new HashSet<>();
		Set<CanonicalGame> right = new HashSet<>();

		// Actions from getActions(true) give the first option set and getActions(false) the
		// second, matching the left and right arguments of fromOptions.
		for (Action action : game.getActions(true)) {
			CanonicalGame gameValue = CanonicalGame.ZERO;

			// A move can split the region; the option's value is the sum of the values of the
			// resulting pieces, starting from zero, so it stays zero when no piece remains.
			for (AbstractGrid subGrid : game.apply(action)) {
				// Pieces already in the cache are read directly; others recurse, and the recursion
				// fills the cache.
				CanonicalGame gridValue = valueCache.getValue(subGrid);

				if (gridValue == null) {
					gridValue = determineValue(subGrid);
				}

				gameValue = gameValue.plus(gridValue);
			}

			// The sets drop duplicate options before the canonical form is built.
			left.add(gameValue);
		}

		for (Action action : game.getActions(false)) {
			CanonicalGame gameValue = CanonicalGame.ZERO;

			for (AbstractGrid subGrid : game.apply(action)) {
				CanonicalGame gridValue = valueCache.getValue(subGrid);

				if (gridValue == null) {
					gridValue = determineValue(subGrid);
				}

				gameValue = gameValue.plus(gridValue);
			}

			right.add(gameValue);
		}

		CanonicalGame value = CanonicalGame.fromOptions(left, right);
		// Alive is checked again here because it may have turned false during the recursion,
		// leaving zeros inside this value.
		if (GlobalConfig.activeConfig.alive) {
			valueCache.setValue(game, value);
		}
		return value;
	}

	public ICGTDatabase getCache() {
		return this.valueCache;
	}

	/**
	 * Returns null before any build or load; a size beyond those built makes List.get throw.
	 */
	public ICGTDatabase getDatabase(int size) {
		if (this.sizedGameDBs != null) {
			return this.sizedGameDBs.get(size);
		}

		return null;
	}

	public void loadCache(int size) {
		GlobalConfig.activeConfig.STATUS_LISTENER.printStatus("Loading CGT Databases up to size " + size + "...");
		// A null result means the file could not be loaded; then buildDBs regenerates everything
		// up to this size, replacing both the cache and the per-size list.
		this.valueCache = Utils.loadPersistenceGeneric("cache_" + size + ".dat");
		if (this.valueCache == null) {
			GlobalConfig.activeConfig.STATUS_LISTENER.printStatusLine("failed.\n(Re-)Generating CGT Databases up to size " + size + "...");
			buildDBs(size);
		} else {
			GlobalConfig.activeConfig.STATUS_LISTENER.printStatusLine("done.");
		}
	}

	public void loadSizedDBs(int size) {
		GlobalConfig.activeConfig.STATUS_LISTENER.printStatus("Loading CGT Databases up to size " + size + "...");
		// Only the per-size list is loaded here; the cache comes from loadCache or from a rebuild.
		this.sizedGameDBs = Utils.loadPersistenceGeneric("db_" + size + ".dat");
		if (this.sizedGameDBs == null) {
			GlobalConfig.activeConfig.STATUS_LISTENER.printStatusLine("failed.\n(Re-)Generating CGT Databases up to size " + size + "...");
			buildDBs(size);
		} else {
			GlobalConfig.activeConfig.STATUS_LISTENER.printStatusLine("done.");
		}
	}

	private void storeCache() {
		if (this.sizedGameDBs != null && this.sizedGameDBs.size() > 0) {
			// The suffix is the last index: after size 5 the list has six entries, giving
			// cache_5.dat and, in storeSizedDBs, db_5.dat.
			Utils.storePersistence("cache_" + (this.sizedGameDBs.size() - 1) + ".dat", this.valueCache);
		}
	}

	private void storeSizedDBs() {
		if (this.sizedGameDBs != null && this.sizedGameDBs.size() > 0) {
			Utils.storePersistence("db_" + (this.sizedGameDBs.size() - 1) + ".dat", this.sizedGameDBs);
		}
	}

}
