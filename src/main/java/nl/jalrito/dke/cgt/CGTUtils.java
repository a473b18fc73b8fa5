package nl.jalrito.dke.cgt;

import cgsuite.CanonicalGame;
import cgsuite.DyadicRational;
import cgsuite.Stop;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import nl.jalrito.dke.GlobalConfig;
import nl.jalrito.dke.domineering.Action;
import nl.jalrito.dke.search.WinEnum;
import nl.jalrito.dke.util.Pair;

/**
 * Contains utility methods used by combinatorial game theory objects.
 */
public class CGTUtils {

	/**
	 * Used by the solver to sort the different (preserved) infinitesimal game types.
	 * The default sorting results in a simplest-first property.
	 */
	private static class InfinitesimalComparator implements Comparator<CanonicalGame> {

		/**
		 * Orders infinitesimals as follows:
		 * zero comes after any other game,
		 * up/star games come before tiny/miny games,
		 * up/star games with fewer zero comparisons (up multiples plus a star) come later,
		 * tiny/miny games are ordered by their scale.
		 * This comparison method returns (NOT ABSOLUTE) values as follows:
		 * negative: o1 simpler than o2
		 * 0: o1 and o2 are equal in simplicity
		 * positive: o1 less simple than o2
		 *
		 * @param o1 the first game to compare.
		 * @param o2 the second game to compare.
		 * @return the 'simplicity' relation between o1 and o2.
		 */
		@Override
		public int compare(CanonicalGame o1, CanonicalGame o2) {

			// identical references are equal in simplicity
			if (o1 == o2) {
				return 0;
			}

			// if both are zero, return value 0
			if (o1.isZero() && o2.isZero()) {
				return 0;
			}

			// zero always comes after any other game
			else if (o1.isZero()) {
				return 1;
			} else if (o2.isZero()) {
				return -1;
			}

			// if both are star, return value 0
			else if (o1.isStar() && o2.isStar()) {
				return 0;
			}

			// star compared against up/star and tiny/miny games
			else if (o1.isStar()) {
				// Star counts as equally simple as a single up or down, or as a pure nonzero
				// nimber. Against any other up-star game it sorts after, and against tiny/miny it
				// sorts before.
				if (o2.isNumberUpStar()) {
					if (o2.getNimberPart() == 0 && Math.abs(o2.getUpMultiplePart()) == 1) {
						return 0;
					}
					if (o2.getNimberPart() > 0 && o2.getUpMultiplePart() == 0) {
						return 0;
					}
					return 1;
				} else if (o2.isNumberTinyMiny()) {
					return -1;
				}
			} else if (o2.isStar()) {
				if (o1.isNumberUpStar()) {
					if (o1.getNimberPart() == 0 && Math.abs(o1.getUpMultiplePart()) == 1) {
						return 0;
					}
					if (o1.getNimberPart() > 0 && o1.getUpMultiplePart() == 0) {
						return 0;
					}
					return -1;
				} else if (o1.isNumberTinyMiny()) {
					return 1;
				}
			}

			// number-up-star (primitive game) forms the second case
			else if (o1.isNumberUpStar()) {

				// check up part
				if (o2.isNumberUpStar()) {

					// a non-zero nimber part results in at least one extra zero comparison
					int up1 = Math.abs(o1.getUpMultiplePart());
					// Each game's weight is its absolute up multiple plus one if a nimber is
					// present. For example, up-up-star weighs 3 and up weighs 1.
					if (o1.getNimberPart() > 0) {
						up1++;
					}

					// a non-zero nimber part results in at least one extra zero comparison
					int up2 = Math.abs(o2.getUpMultiplePart());
					if (o2.getNimberPart() > 0) {
						up2++;
					}

					// the more zero comparisons, the earlier it is ordered
					if (up1 == up2) {
						return 0;  // no difference in simplicity
					} else {
						// With o1 = up (weight 1) and o2 = up-up-star (weight 3), this returns 2,
						// so the game with fewer zero comparisons sorts later.
						return up2 - up1;
					}
				} else if (o2.isNumberTinyMiny()) {
					return -1;
				}
			}

			// tiny/miny (delayed moves) forms the third case
			else if (o2.isNumberUpStar()) {
				if (o1.isNumberTinyMiny()) {
					return 1;
				}
			} else if (o1.isNumberTinyMiny() && o2.isNumberTinyMiny()) {
				DyadicRational tiny1 = getTinyMinyScale(o1);
				DyadicRational tiny2 = getTinyMinyScale(o2);
				// Tiny/miny games are compared by their scales in ascending order.
				return tiny1.compareTo(tiny2);
			}

			// Any pair not matched above lands here, for example star against a game that is
			// neither up-star nor tiny/miny.
			return -1; // default to o1 is simpler than o2
		}
	}

	/**
	 * Used by the solver to sort sub-games based on their decomposition so the most promising
	 * game gets evaluated first.
	 */
	private static class SubGameComparator implements Comparator<Pair<CGTGame, CanonicalGame>> {

		/**
		 * Orders sub-games as follows:
		 * (1) unknown (not yet decomposed) games come first; if both are unknown, the games' own order is used.
		 * (2) if both are infinitesimals, the InfinitesimalComparator order is used.
		 * (3) if both are numbers, the one with the larger denominator comes first; with equal denominators,
		 *     the one with the smaller absolute numerator comes first.
		 * (4) otherwise the hotter game comes first.
		 * This comparison method returns (NOT ABSOLUTE) values as follows:
		 * negative: subgame1 more favourable than subgame2
		 * 0: subgame1 and subgame2 are equally favourable
		 * positive: subgame1 less favourable than subgame2
		 *
		 * @param subgame1 the CGT game and decomposed value to compare.
		 * @param subgame2 the CGT game and decomposed value to compare.
		 * @return the 'most promising' relation between subgame1 and subgame2.
		 */
		@Override
		public int compare(Pair<CGTGame, CanonicalGame> subgame1, Pair<CGTGame, CanonicalGame> subgame2) {

			CGTGame game1 = subgame1.getFirst();
			CGTGame game2 = subgame2.getFirst();
			CanonicalGame value1 = subgame1.getSecond();
			CanonicalGame value2 = subgame2.getSecond();

			// Undecomposed sub-games sort first so they get evaluated before any known value.
			if (value1 == null && value2 == null) {
				return game1.compareTo(game2);
			} else if (value1 == null) {
				return -1;
			} else if (value2 == null) {
				return 1;
			}

			if (CGTUtils.isInfinitesimalType(value1) && CGTUtils.isInfinitesimalType(value2)) {
				return infinitesimalComparator.compare(value1, value2);
			} else if (value1.isNumber() && value2.isNumber()) {
				if (value1.getNumberPart().getDenominator() == value2.getNumberPart().getDenominator()) {
					// With equal denominators the smaller absolute numerator comes first: 1/4
					// sorts before 3/4.
					return Math.abs(value1.getNumberPart().getNumerator()) - Math.abs(value2.getNumberPart().getNumerator());
				} else {
					// The larger denominator comes first: 1/8 sorts before 1/2.
					return value2.getNumberPart().getDenominator() - value1.getNumberPart().getDenominator();
				}
			} else {
				// The arguments are reversed so that the hotter game sorts first.
				return value2.getTemperature().compareTo(value1.getTemperature());
			}
		}
	}

	/**
	 * Used by the solver to sort switch games of the form {n | m}.
	 */
	private static class SwitchComparator implements Comparator<CanonicalGame> {

		/**
		 * Orders the switch with the largest difference between its left and right option first.
		 *
		 * @param o1 the first switch object to compare.
		 * @param o2 the second switch object to compare.
		 * @return the order relation between o1 and o2.
		 */
		@Override
		public int compare(CanonicalGame o1, CanonicalGame o2) {
			// The arguments are reversed so the widest switch comes first: {5|1} (gap 4) sorts
			// before {2|1} (gap 1). Both games must have at least one left option and one right
			// option, each a number.
			return o2.getLeftOption(0).getNumberPart().minus(o2.getRightOption(0).getNumberPart()).compareTo(
					(o1.getLeftOption(0).getNumberPart().minus(o1.getRightOption(0).getNumberPart()))
			);
		}
	}

	private static InfinitesimalComparator infinitesimalComparator = new InfinitesimalComparator();
	private static SubGameComparator subGameComparator = new SubGameComparator();
	private static SwitchComparator switchComparator = new SwitchComparator();

	/**
	 * Generates a number as a cgsuite number-up-star value.
	 *
	 * @param number the number to create.
	 * @return the CanonicalGame data structure representing the number, or zero if the number is null.
	 */
	public static CanonicalGame createNumber(DyadicRational number) {
		if (number == null) {
			return CanonicalGame.ZERO;
		}
		return CanonicalGame.fromNumberUpStar(number, 0, 0);
	}

	/**
	 * Generates the sum over a list of games.
	 *
	 * @param leftPlayer true if we are calculating the sum as the left player, false otherwise.
	 * @param games a list of all sub-games.
	 * @return the CanonicalGame object representing the sum of the sub-games, or null if a sub-game has an unsupported type.
	 */
	public static CanonicalGame generateSum(boolean leftPlayer, List<Pair<CGTGame, CanonicalGame>> games) {

		CanonicalGame sum = CanonicalGame.ZERO;

		// sum all
		if (GlobalConfig.activeConfig.CGT_PRUNE_ALL) {
			for (Pair<CGTGame, CanonicalGame> game : games) {
				sum = sum.plus(game.getSecond());
			}
		}

		// sum only the supported categories
		else {

			List<CanonicalGame> numberGames = new ArrayList<>();
			List<CanonicalGame> switchGames = new ArrayList<>();
			List<CanonicalGame> infinitesimalGames = new ArrayList<>();

			// bail out if any game has an unsupported type
			if (!separateGameTypes(games, numberGames, switchGames, infinitesimalGames)) {
				// A null result makes playerWins report UNKNOWN.
				return null;
			}

			// add all numbers to the sum
			for (CanonicalGame game : numberGames) {
				sum = sum.plus(game);
			}

			// for pure switch sums, the players alternately take the best remaining switch
			if (!switchGames.isEmpty() && infinitesimalGames.isEmpty()) {
				// Sorting the widest switch first lets each player in turn take the biggest
				// remaining gain.
				Collections.sort(switchGames, switchComparator);

				// play switches based on starter
				for (CanonicalGame game : switchGames) {
					// Example: left starts with {5|1} and {2|-1}. Left takes 5, then right takes
					// -1, giving a sum of 4.
					sum = sum.plus(leftPlayer ? game.getLeftOption(0) : game.getRightOption(0));
					leftPlayer = !leftPlayer;
				}

				// if the sum is zero, the player to move next loses
				if (sum.isZero()) {
					if (!leftPlayer) {
						sum = CanonicalGame.fromInteger(1);
					} else {
						sum = CanonicalGame.fromInteger(-1);
					}
				}
			}

			// otherwise add switches and infinitesimals unsolved
			else {
				for (CanonicalGame game : switchGames) {
					sum = sum.plus(game);
				}
				for (CanonicalGame game : infinitesimalGames) {
					sum = sum.plus(game);
				}
			}
		}

		return sum;
	}

	/**
	 * Retrieves the integer number of nested options part of the game by counting downward
	 * all sub-options of both the left and right options.
	 *
	 * @param value the canonical game to look up.
	 * @return the number of options.
	 */
	public static int getNumberNestedOptions(CanonicalGame value) {
		// Counts the options at every depth, so an option that appears in several places is
		// counted each time. The zero game gives 0.
		int options = value.getNumLeftOptions() + value.getNumRightOptions();
		for (int i = 0; i < value.getNumLeftOptions(); i++) {
			options += getNumberNestedOptions(value.getLeftOption(i));
		}
		for (int i = 0; i < value.getNumRightOptions(); i++) {
			options += getNumberNestedOptions(value.getRightOption(i));
		}
		return options;
	}

	/**
	 * Retrieves the number part of a NumberUpStar game object.
	 *
	 * @param value the game to check.
	 * @return the number part of a NumberUpStar game object, or zero if it is not such a game.
	 */
	public static CanonicalGame getNusNumberPart(CanonicalGame value) {
		if (!value.isNumberUpStar()) {
			return CanonicalGame.ZERO;
		}
		return createNumber(value.getNumberPart());
	}

	/**
	 * Retrieves the up/star part of a NumberUpStar game object.
	 *
	 * @param value the game to check.
	 * @return the up/star part of a NumberUpStar game object, or zero if it is not such a game.
	 */
	public static CanonicalGame getNusUpStarPart(CanonicalGame value) {
		if (!value.isNumberUpStar()) {
			return CanonicalGame.ZERO;
		}
		// Subtracts the number part, so 2 plus up-star gives up-star.
		return value.minus(getNusNumberPart(value));
	}

	/**
	 * Retrieves the number part of a number+tiny/miny game object.
	 *
	 * @param value the game to check.
	 * @return the number part, or null if it is not such a game.
	 */
	public static CanonicalGame getTinyMinyNumberPart(CanonicalGame value) {
		if (!value.isNumberTinyMiny()) {
			return null;
		}

		// For number+tiny the left option is the number part; for number+miny it is the right
		// option.
		if (value.isNumberTiny()) {
			return value.getLeftOption(0);
		}
		return value.getRightOption(0);
	}

	/**
	 * Retrieves the tiny/miny part of a number+tiny/miny game object.
	 *
	 * @param value the game to check.
	 * @return the tiny/miny part, or null if it is not such a game.
	 */
	public static CanonicalGame getTinyMinyPart(CanonicalGame value) {
		if (!value.isNumberTinyMiny()) {
			return null;
		}

		return value.minus(getTinyMinyNumberPart(value));
	}

	/**
	 * Returns the scale on which a tiny or miny is defined, taken from the stop of its nested option.
	 *
	 * @param value the number+tiny/miny to calculate the scaling for.
	 * @return the scale (DyadicRational) on which the decomposed tiny/miny is defined (null if it does not have such part at all).
	 */
	public static DyadicRational getTinyMinyScale(CanonicalGame value) {

		if (!value.isNumberTinyMiny()) {
			return null;
		}

		// only work with the tiny/miny part
		value = getTinyMinyPart(value);

		if (value.isNumberTiny()) {

			// get the game's tiny value
			return value.getRightOption(0).getRightOption(0).getRightStop().getStoppingValue().getInverse();
		} else {

			// get the game's miny value
			return value.getLeftOption(0).getLeftOption(0).getLeftStop().getStoppingValue();
		}
	}

	/**
	 * Checks whether a game tree contains undecomposed games.
	 *
	 * @param games list of games to check.
	 * @return true if it has any undecomposed games, false otherwise.
	 */
	public static boolean hasUnknowns(List<Pair<CGTGame, CanonicalGame>> games) {

		for (Pair<CGTGame, CanonicalGame> game : games) {
			if (game.getSecond() == null) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Checks whether a decomposition can be assessed (without actually performing the assessment).
	 * This method returns false if any game is unknown or has a form beyond the capacity of our solver
	 * under the active configuration.
	 *
	 * @param games list of games that represent a decomposition.
	 * @return true if the representation can be assessed, false otherwise.
	 */
	public static boolean isAssessable(List<Pair<CGTGame, CanonicalGame>> games) {

		for (Pair<CGTGame, CanonicalGame> game : games) {

			CanonicalGame value = game.getSecond();

			// sum all, only if all values are not null we know it is worth solving
			if (GlobalConfig.activeConfig.CGT_PRUNE_ALL) {
				if (value == null) {
					return false;
				}
			}

			// numbers, switches and infinitesimals can be assessed
			else if (GlobalConfig.activeConfig.CGT_PRUNE_SWITCHES && GlobalConfig.activeConfig.CGT_PRUNE_INFINITESIMALS) {
				if (value == null || !(value.isNumber() || CGTUtils.isSwitchType(value) || CGTUtils.isInfinitesimalType(value))) {
					return false;
				}
			}

			// numbers and switches can be assessed
			else if (GlobalConfig.activeConfig.CGT_PRUNE_SWITCHES) {
				if (value == null || !(value.isNumber() || CGTUtils.isSwitchType(value))) {
					return false;
				}
			}

			// numbers and infinitesimals can be assessed
			else if (GlobalConfig.activeConfig.CGT_PRUNE_INFINITESIMALS) {
				if (value == null || !(value.isNumber() || CGTUtils.isInfinitesimalType(value))) {
					return false;
				}
			}

			// only numbers can be assessed
			else {
				if (value == null || !value.isNumber()) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Checks if a canonical form is a number-up-star or number-tiny/miny game object that is not a pure number.
	 *
	 * @param value the canonical form of the game.
	 * @return true if it is such an infinitesimal type, false otherwise.
	 */
	public static boolean isInfinitesimalType(CanonicalGame value) {

		// Pure numbers also count as number-up-star, so they are excluded explicitly.
		return !value.isNumber() && (value.isNumberUpStar() || value.isNumberTinyMiny());
	}

	/**
	 * Checks if a canonical form is of the switch form.
	 *
	 * @param value the canonical form of the game.
	 * @return true if it is of the form (i.e., n | m with n > m), false otherwise.
	 */
	public static boolean isSwitchType(CanonicalGame value) {
		// {3|1} qualifies, while {1|3} and any game with more than one option on either side do
		// not.
		return value.getNumLeftOptions() == 1 && value.getNumRightOptions() == 1 &&
				value.getLeftOption(0).isNumber() && value.getRightOption(0).isNumber() &&
				value.getLeftOption(0).getNumberPart().compareTo(value.getRightOption(0).getNumberPart()) > 0;
	}

	/**
	 * Calculates the player that wins a sum-game configuration under perfect play.
	 *
	 * @param leftPlayer true if we are interested in the left player winning, false for the right player.
	 * @param sum the sum-game to solve.
	 * @return a WinEnum indicating the player that wins the sum-game.
	 */
	public static WinEnum playerWins(boolean leftPlayer, CanonicalGame sum) {

		// always unknown if the solver bailed out
		if (sum == null) {
			return WinEnum.UNKNOWN;
		}

		// retrieve the stop of the given player
		Stop stop = null;
		if (leftPlayer) {
			stop = sum.getLeftStop();
		} else {
			stop = sum.getRightStop();
		}

		// return decisive victory
		int number = stop.getStoppingValue().getNumerator();
		if (number > 0) {
			return leftPlayer ? WinEnum.WIN : WinEnum.LOSE;
		} else if (number < 0) {
			return leftPlayer ? WinEnum.LOSE : WinEnum.WIN;
		}

		// a zero stop is decided by the stop type
		int stopType = stop.getStopType();
		// A zero stop is decided by the stop type alone. Type 2 counts as a win for whichever
		// player is asked about.
		if ((leftPlayer && stopType == 1) || (!leftPlayer && stopType == 0) || stopType == 2) {
			return WinEnum.WIN;
		} else if ((leftPlayer && stopType == 0) || (!leftPlayer && stopType == 1)) {
			return WinEnum.LOSE;
		}

		// should not be possible
		GlobalConfig.activeConfig.STATUS_LISTENER.printStatusLine("INFO: Determining winning player failed on value " + sum.toString());
		return WinEnum.UNKNOWN;
	}

	/**
	 * Calculates the player that wins a list of sub-games decomposition under perfect play.
	 *
	 * @param leftPlayer true if we are interested in the left player winning, false for the right player.
	 * @param games list of games that forms the decomposition.
	 * @return a WinEnum indicating the player that wins the sub-game decomposition.
	 */
	public static WinEnum playerWins(boolean leftPlayer, List<Pair<CGTGame, CanonicalGame>> games) {

		// generate the sum-game
		CanonicalGame sum = generateSum(leftPlayer, games);

		return playerWins(leftPlayer, sum);
	}

	/**
	 * Assigns the sub-game index as order value to the given actions.
	 *
	 * @param actions the actions to prepare.
	 * @param subGameIndex the index of the sub-game in the decomposition.
	 */
	public static void prepareSubGameOrdering(Collection<Action> actions, short subGameIndex) {
		for (Action action : actions) {
			// Every action of a sub-game gets the same value, so ordering can group moves by
			// sub-game.
			action.cgtOrderValue = subGameIndex;
		}
	}

	/**
	 * Splits a list of games into number, switch and infinitesimal games. Number parts of
	 * infinitesimal games are added to the number games.
	 *
	 * @param games list of games that forms the decomposition.
	 * @param numberGames list in which the numeric sub-games are saved.
	 * @param switchGames list in which the switch sub-games are saved.
	 * @param infinitesimalGames list in which the infinitesimal sub-games are saved.
	 * @return false if a sub-game has an unsupported type, true otherwise.
	 */
	private static boolean separateGameTypes(List<Pair<CGTGame, CanonicalGame>> games, List<CanonicalGame> numberGames, List<CanonicalGame> switchGames, List<CanonicalGame> infinitesimalGames) {
		for (int i = 0; i < games.size(); i++) {
			// Values must not be null here. Zeros are skipped because they add nothing to the sum.
			CanonicalGame value = games.get(i).getSecond();

			// skip zeroes
			if (value.isZero()) {
				continue;
			}

			// pure numbers are stored in the same 'basket'
			if (value.isNumber()) {
				numberGames.add(value);
			}

			// save all switch-type games for use in a later switch sum
			else if (CGTUtils.isSwitchType(value)) {
				switchGames.add(value);
			}

			// split number-up-star games
			else if (value.isNumberUpStar()) {

				// separate the number part from the up/star part
				CanonicalGame numberPart = CGTUtils.getNusNumberPart(value);
				CanonicalGame upStarPart = CGTUtils.getNusUpStarPart(value);

				// add the free, detached number
				if (!numberPart.isZero()) {
					// Example: 1 plus up sends 1 to the number games and up to the infinitesimal
					// games.
					numberGames.add(numberPart);
				}

				// add the infinitesimal
				infinitesimalGames.add(upStarPart);
			} else if (value.isNumberTinyMiny()) {

				// separate the number part from the tiny/miny part
				CanonicalGame numberPart = CGTUtils.getTinyMinyNumberPart(value);
				CanonicalGame tinyPart = CGTUtils.getTinyMinyPart(value);

				// add the free, detached number
				if (!numberPart.isZero()) {
					numberGames.add(numberPart);
				}

				// add the infinitesimal
				infinitesimalGames.add(tinyPart);
			} else {
				// An unsupported value stops the split early, so the output lists may already hold
				// some entries.
				return false; // unsupported game type
			}
		}

		return true;
	}

	/**
	 * Sorts a list of sub-games in SubGameComparator order.
	 *
	 * @param subGames list of games that forms the decomposition.
	 */
	public static void sortSubGames(List<Pair<CGTGame, CanonicalGame>> subGames) {
		// Collections.sort is stable, so sub-games that compare equal keep their order in the
		// list.
		Collections.sort(subGames, subGameComparator);
	}
}
