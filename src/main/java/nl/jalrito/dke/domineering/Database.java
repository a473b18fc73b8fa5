/*
 * Keeps a map from each game to its canonical value and computes counts of value kinds lazily,
 * keeping those counts until the next write.
 */
package nl.jalrito.dke.domineering;

import cgsuite.CanonicalGame;
import cgsuite.DyadicRational;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import nl.jalrito.dke.cgt.CGTGame;
import nl.jalrito.dke.cgt.CGTStatistics;
import nl.jalrito.dke.cgt.CGTUtils;
import nl.jalrito.dke.cgt.ICGTDatabase;

/**
 * 
 * A class that implements the {@code nl.jalrito.dke.cgt.ICGTDatabase}
 * interface, backed by a hash map from games to their canonical values
 * 
 *
 */
public class Database implements ICGTDatabase {

	private static final long serialVersionUID = -8786142912192683429L;
	
	private final Map<CGTGame, CanonicalGame> DB;
	/**
	 * Cached result of statistics(); null means it must be recomputed from the map.
	 */
	private CGTStatistics dbStatistics;
	
	public Database() {
		this.DB = new HashMap<>();
		this.dbStatistics = null;
	}

	@Override
	public boolean containsGame(CGTGame game) {
		return DB.containsKey(game);
	}

	@Override
	public Set<CGTGame> gameSet() {
		// Read-only view of the keys; it still reflects games added later by setValue.
		return Collections.unmodifiableSet(DB.keySet());
	}

	@Override
	public CanonicalGame getValue(CGTGame game) {
		return DB.get(game);
	}

	@Override
	public void setValue(CGTGame game, CanonicalGame value) {
		DB.put(game, value);
		// Any write drops the cached counts, so the next statistics() call rebuilds them from the
		// whole map.
		dbStatistics = null;
	}

	@Override
	public int size() {
		return DB.size();
	}

	@Override
	public CGTStatistics statistics() {
		if (dbStatistics != null) {
			return dbStatistics;
		}

		// The counters are tested independently, so one value can raise several of them; a pure up
		// multiple, with number and nimber parts zero, adds to both cgtUp and
		// cgtNumberUpStarTinyMiny.
		dbStatistics = new CGTStatistics(DB.size());
		for (Map.Entry<CGTGame, CanonicalGame> entry : DB.entrySet()) {
			CanonicalGame value = entry.getValue();
			if (value.isNumber() && value.isZero()) {
				dbStatistics.cgtNumberZero++;
			}
			if (value.isNumber() && !value.isZero()) {
				dbStatistics.cgtNumberNonZero++;
			}
			if (value.isNumberUpStar() && value.getNumberPart().equals(DyadicRational.ZERO) && value.getNimberPart() == 0 && value.getUpMultiplePart() != 0) {
				dbStatistics.cgtUp++;
			}
			if (value.isNimber()) {
				dbStatistics.cgtNimber++;
			}
			if (value.isNimber() && !value.isZero()) {
				dbStatistics.cgtNimberNonZero++;
			}
			if (value.isNumberTinyMiny() && CGTUtils.getTinyMinyNumberPart(value).isZero() && !value.isStar()) {
				dbStatistics.cgtTinyMiny++;
			}
			if (value.isNumberUpStar() || value.isNumberTinyMiny()) {
				dbStatistics.cgtNumberUpStarTinyMiny++;
			}
			if (CGTUtils.isSwitchType(value)) {
				dbStatistics.cgtSwitch++;
			}
		}

		return dbStatistics;
	}
}
