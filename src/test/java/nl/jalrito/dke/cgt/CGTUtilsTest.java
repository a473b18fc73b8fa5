/*
 * Unit tests for the game-value helpers in CGTUtils. They cover reading the winner from one value
 * or from a list of sub-games, playing switches down to a number, and deciding under each pruning
 * option whether a list can be judged at all. They also cover ordering sub-games and taking tiny
 * and miny values apart. Values are CGSuite canonical games, and subGames pairs each one with the
 * same one-cell grid. Tests that depend on pruning first install a fresh global configuration
 * through configure, and that configuration stays in place for later calls.
 */
package nl.jalrito.dke.cgt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cgsuite.CanonicalGame;
import cgsuite.DyadicRational;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import nl.jalrito.dke.GlobalConfig;
import nl.jalrito.dke.domineering.grid.ImmutableGrid;
import nl.jalrito.dke.search.WinEnum;
import nl.jalrito.dke.util.Pair;

public class CGTUtilsTest {
	static final CanonicalGame ZERO = CanonicalGame.ZERO;
	static final CanonicalGame STAR = CanonicalGame.fromNumberUpStar(DyadicRational.ZERO, 0, 1);
	static final CanonicalGame UP = CanonicalGame.fromNumberUpStar(DyadicRational.ZERO, 1, 0);
	static final CanonicalGame DOUBLE_UP_STAR = CanonicalGame.fromNumberUpStar(DyadicRational.ZERO, 2, 1);
	/**
	 * The switch {1|-1}, whose temperature is 1.
	 */
	static final CanonicalGame PLUS_MINUS_ONE = game(number(1, 1), number(-1, 1));
	/**
	 * The Left option of HOT is itself the switch {2|0}.
	 */
	static final CanonicalGame HOT = game(game(number(2, 1), ZERO), number(-2, 1));

	/**
	 * Builds the dyadic number numerator/denominator with no up or star part, so number(1, 2) is
	 * 1/2.
	 */
	static CanonicalGame number(int numerator, int denominator) {
		return CanonicalGame.fromNumberUpStar(new DyadicRational(numerator, denominator), 0, 0);
	}

	/**
	 * A game with exactly one Left option and one Right option.
	 */
	static CanonicalGame game(CanonicalGame left, CanonicalGame right) {
		return CanonicalGame.fromOptions(Set.of(left), Set.of(right));
	}

	/**
	 * The tests also pass null here for a sub-game whose value is not known.
	 */
	private static List<Pair<CGTGame, CanonicalGame>> subGames(CanonicalGame... values) {
		List<Pair<CGTGame, CanonicalGame>> games = new ArrayList<>();
		for (CanonicalGame value : values) {
			games.add(new Pair<>(ImmutableGrid.ONE_GRID, value));
		}
		return games;
	}

	/**
	 * Only the three prune flags vary; the other positional arguments are the same in every call.
	 */
	private static void configure(boolean pruneAll, boolean pruneSwitches, boolean pruneInfinitesimals) {
		GlobalConfig.activeConfig = new GlobalConfig(true, 6, true, true, false, pruneAll, true, pruneSwitches,
				pruneInfinitesimals, true);
	}

	@Test
	public void playerWinsReadsStopsForBothPlayers() {
		// the player to move at zero loses
		assertEquals(WinEnum.LOSE, CGTUtils.playerWins(true, ZERO));
		assertEquals(WinEnum.LOSE, CGTUtils.playerWins(false, ZERO));
		assertEquals(WinEnum.WIN, CGTUtils.playerWins(true, STAR));
		assertEquals(WinEnum.WIN, CGTUtils.playerWins(false, STAR));
		// -1/2 is a negative number and so favours Right: Left to move loses, and Right to move
		// wins.
		assertEquals(WinEnum.LOSE, CGTUtils.playerWins(true, number(-1, 2)));
		assertEquals(WinEnum.WIN, CGTUtils.playerWins(false, number(-1, 2)));
		// A null value gives UNKNOWN rather than an exception.
		assertEquals(WinEnum.UNKNOWN, CGTUtils.playerWins(true, (CanonicalGame) null));
	}

	@Test
	public void generateSumPlaysSwitchesOneByOne() {
		configure(false, true, true);
		List<Pair<CGTGame, CanonicalGame>> switches = subGames(game(number(2, 1), number(-1, 1)),
				game(number(5, 1), number(1, 1)));
		// the widest switch first: Left takes 5, Right -1; Right takes 1, Left 2
		assertEquals(number(4, 1), CGTUtils.generateSum(true, switches));
		assertEquals(number(3, 1), CGTUtils.generateSum(false, switches));
		// Left to move on 1/2 plus {1|-1} takes the 1, which leaves 3/2; the zero adds nothing.
		assertEquals(number(3, 2), CGTUtils.generateSum(true, subGames(number(1, 2), PLUS_MINUS_ONE, ZERO)));
		// a zero sum counts against the player to move next
		assertEquals(number(-1, 1), CGTUtils.generateSum(true, subGames(PLUS_MINUS_ONE, PLUS_MINUS_ONE)));
		assertEquals(WinEnum.LOSE, CGTUtils.playerWins(false, subGames(PLUS_MINUS_ONE, PLUS_MINUS_ONE)));
		// with infinitesimals the switches are summed as they are
		assertEquals(PLUS_MINUS_ONE.plus(UP), CGTUtils.generateSum(true, subGames(PLUS_MINUS_ONE, UP)));
		// With Prune All off, a sum that contains HOT comes back null.
		assertNull(CGTUtils.generateSum(true, subGames(number(1, 1), HOT)));
		configure(true, true, true);
		// With Prune All on, the same kind of sum comes back whole, as HOT plus up.
		assertEquals(HOT.plus(UP), CGTUtils.generateSum(true, subGames(HOT, UP)));
	}

	@Test
	public void isAssessableFollowsThePruningOptions() {
		// Under Prune All, any list without a null value can be judged, even a hot game plus up.
		configure(true, false, false);
		assertTrue(CGTUtils.isAssessable(subGames(HOT, UP)));
		assertFalse(CGTUtils.isAssessable(subGames(ZERO, null)));
		// With switches and infinitesimals allowed, a number, {1|-1} and up can be judged
		// together, but HOT cannot.
		configure(false, true, true);
		assertTrue(CGTUtils.isAssessable(subGames(number(1, 1), PLUS_MINUS_ONE, UP)));
		assertFalse(CGTUtils.isAssessable(subGames(HOT)));
		// With only switches allowed, {1|-1} passes and up does not.
		configure(false, true, false);
		assertTrue(CGTUtils.isAssessable(subGames(PLUS_MINUS_ONE)));
		assertFalse(CGTUtils.isAssessable(subGames(UP)));
		// With only infinitesimals allowed, double up star passes and {1|-1} does not.
		configure(false, false, true);
		assertTrue(CGTUtils.isAssessable(subGames(DOUBLE_UP_STAR)));
		assertFalse(CGTUtils.isAssessable(subGames(PLUS_MINUS_ONE)));
		// With no extra pruning, only numbers pass; * and a null value both fail.
		configure(false, false, false);
		assertTrue(CGTUtils.isAssessable(subGames(number(1, 2))));
		assertFalse(CGTUtils.isAssessable(subGames(STAR)));
		assertFalse(CGTUtils.isAssessable(subGames((CanonicalGame) null)));
	}

	@Test
	public void sortSubGamesPutsUnknownThenHottestFirst() {
		// A two-cell grid, used to tell the two null entries apart after sorting.
		ImmutableGrid pair = ImmutableGrid.ONE_GRID.extendGrid((short) 1, (short) 0);
		List<Pair<CGTGame, CanonicalGame>> games = subGames(number(1, 2), UP, number(3, 4), PLUS_MINUS_ONE,
				DOUBLE_UP_STAR, game(number(3, 1), number(-3, 1)), number(1, 4));
		games.add(1, new Pair<>(pair, null));
		games.add(new Pair<>(ImmutableGrid.ONE_GRID, null));
		CGTUtils.sortSubGames(games);
		List<CanonicalGame> values = new ArrayList<>();
		for (Pair<CGTGame, CanonicalGame> game : games) {
			values.add(game.getSecond());
		}
		// Expected order: the nulls, then {3|-3}, {1|-1}, double up star, up, and last the numbers
		// 1/4, 3/4 and 1/2.
		assertEquals(Arrays.asList(null, null, game(number(3, 1), number(-3, 1)), PLUS_MINUS_ONE, DOUBLE_UP_STAR, UP,
				number(1, 4), number(3, 4), number(1, 2)), values);
		// The one-cell null entry ends up ahead of the two-cell one that was inserted before it.
		assertEquals(ImmutableGrid.ONE_GRID, games.get(0).getFirst());
	}

	@Test
	public void tinyMinyPartsComeApart() {
		// {0|{0|-2}} is tiny-2, and its scale reads back as 2.
		CanonicalGame tiny = game(ZERO, game(ZERO, number(-2, 1)));
		assertEquals(new DyadicRational(2, 1), CGTUtils.getTinyMinyScale(tiny));
		// {{3/2|1}|1} is 1 plus miny-1/2: its number part is 1 and its scale is 1/2.
		CanonicalGame oneMiny = game(game(number(3, 2), number(1, 1)), number(1, 1));
		assertEquals(number(1, 1), CGTUtils.getTinyMinyNumberPart(oneMiny));
		assertEquals(new DyadicRational(1, 2), CGTUtils.getTinyMinyScale(oneMiny));
		// Up is not of the tiny or miny form, so it has no scale.
		assertNull(CGTUtils.getTinyMinyScale(UP));
	}
}
