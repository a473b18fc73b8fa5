/*
 * Checks the category counts in Database statistics. Seven values with different kinds are stored
 * under distinct grids, and then one more number is added to see the counts change.
 */
package nl.jalrito.dke.domineering;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import cgsuite.CanonicalGame;
import cgsuite.DyadicRational;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import nl.jalrito.dke.cgt.CGTStatistics;
import nl.jalrito.dke.domineering.grid.ImmutableGrid;

public class DatabaseTest {

	@Test
	public void statisticsCountEachCategoryOnce() {
		CanonicalGame zero = CanonicalGame.ZERO;
		CanonicalGame one = CanonicalGame.fromInteger(1);
		// In order: zero, 1/2, up, *, tiny-1 built as {0|{0|-1}}, the switch {1|-1}, and 1*.
		List<CanonicalGame> values = Arrays.asList(zero, CanonicalGame.fromNumberUpStar(new DyadicRational(1, 2), 0, 0),
				CanonicalGame.fromNumberUpStar(DyadicRational.ZERO, 1, 0),
				CanonicalGame.fromNumberUpStar(DyadicRational.ZERO, 0, 1),
				CanonicalGame.fromOptions(Set.of(zero), Set.of(CanonicalGame.fromOptions(Set.of(zero), Set.of(one.minus(one).minus(one))))),
				CanonicalGame.fromOptions(Set.of(one), Set.of(zero.minus(one))),
				CanonicalGame.fromNumberUpStar(new DyadicRational(1, 1), 0, 1));
		Database db = new Database();
		ImmutableGrid row = ImmutableGrid.ONE_GRID;
		for (CanonicalGame value : values) {
			db.setValue(row, value);
			// Each grid is one free cell wider than the last, so every value is stored under its
			// own key.
			row = row.extendGrid(row.getColumns(), (short) 0);
		}
		CGTStatistics statistics = db.statistics();
		// While the database is unchanged, statistics() returns the same object.
		assertSame(statistics, db.statistics());
		assertEquals("7\t1\t1\t1\t1\t1\t6\t1", statistics.toCSV());
		assertEquals(2, statistics.cgtNimber);
		// Adding 1 raises the Number count and the combination count by one each and leaves the
		// other counts as they were.
		db.setValue(row, one);
		assertEquals("8\t1\t2\t1\t1\t1\t7\t1", db.statistics().toCSV());
		assertEquals("DB Statistics:\nGames: 8\nZero: 1\nNumber: 2\nn * Up: 1\nNimber: 2\nNimber Non-Zero: 1\n"
				+ "Tiny/Miny: 1\nCombination Number, Up, Nimber, Tiny: 7\nSwitch: 1", db.statistics().toString());
	}
}
