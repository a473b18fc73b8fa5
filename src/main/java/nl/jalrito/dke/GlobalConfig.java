/*
 * Holds the solver's tuning switches as final fields fixed at construction, and exposes one
 * instance through the mutable static activeConfig, which CGTUtils reads directly when summing and
 * assessing sub-games. The three constructors differ only in how many settings the caller
 * supplies: the no-argument one applies defaults, and only the longest accepts a status listener,
 * the other two creating a console listener. Replacing activeConfig swaps every setting at once,
 * and the volatile alive flag is the only instance field that can change afterwards.
 */
package nl.jalrito.dke;

import nl.jalrito.dke.util.ConsoleOutStatusListener;
import nl.jalrito.dke.util.IStatusListener;

/**
 * Represents the global solver configuration. A default configuration is active until it is
 * replaced by a custom one.
 */
public class GlobalConfig {

	// keeps track of the active configuration that should be used
	public static GlobalConfig activeConfig = new GlobalConfig();

	// check every time a solver attempts to find a solution
	public volatile boolean alive;

	// enable debug verification of outcomes
	public final boolean DEBUG_VERIFY_OUTCOMES = false;

	// alpha-beta search
	public final boolean AB_MOVE_ORDERING;

	// combinatorial game theory search
	public final int CGT_MAX_DB_SIZE;
	public final boolean CGT_GENERATE_SUBGAMES;
	public final boolean CGT_ORDER_SUBGAMES;
	public final boolean CGT_PRUNE_NON_HOTTEST;
	public final boolean CGT_PRUNE_ALL;
	public final boolean CGT_PRUNE_NUMBERS;
	public final boolean CGT_PRUNE_SWITCHES;
	public final boolean CGT_PRUNE_INFINITESIMALS;
	public final boolean CGT_SPLIT_SUBGAMES;

	// status listener
	public final IStatusListener STATUS_LISTENER;

	public GlobalConfig() {

		// Starts true; because the field is volatile, a false written by another thread becomes
		// visible to threads that read it.
		this.alive = true;

		// alpha-beta
		AB_MOVE_ORDERING = true;

		// combinatorial game theory
		CGT_MAX_DB_SIZE = 12;
		CGT_GENERATE_SUBGAMES = true;
		CGT_ORDER_SUBGAMES = true;
		// With this true, CGTUtils.generateSum adds every sub-game value and isAssessable only
		// demands non-null values, so the number, switch and infinitesimal pruning flags below
		// take effect only when it is false.
		CGT_PRUNE_ALL = true;
		CGT_PRUNE_NON_HOTTEST = false;
		CGT_PRUNE_NUMBERS = true;
		CGT_PRUNE_SWITCHES = true;
		CGT_PRUNE_INFINITESIMALS = true;
		CGT_SPLIT_SUBGAMES = true;

		// CGTUtils.playerWins reports through this listener when a zero stop has a stop type it
		// cannot map to a winner.
		STATUS_LISTENER = new ConsoleOutStatusListener();
	}

	/**
	 * Same layout as the defaults, but every option comes from the caller, while status output
	 * still goes to the console.
	 */
	public GlobalConfig(boolean abMoveOrdering, int cgtMaxDbSize, boolean cgtSubGameGeneration,
						boolean cgtSubGameOrdering, boolean cgtNonHottestPruning,
						boolean cgtAllPruning, boolean cgtNumberPruning, boolean cgtSwitchPruning,
						boolean cgtInfinitesimalPruning, boolean cgtSubGameSplitting) {

		this.alive = true;

		// alpha-beta
		AB_MOVE_ORDERING = abMoveOrdering;

		// combinatorial game theory
		CGT_MAX_DB_SIZE = cgtMaxDbSize;
		CGT_GENERATE_SUBGAMES = cgtSubGameGeneration;
		CGT_ORDER_SUBGAMES = cgtSubGameOrdering;
		CGT_PRUNE_NON_HOTTEST = false;
		CGT_PRUNE_ALL = cgtAllPruning;
		CGT_PRUNE_NUMBERS = cgtNumberPruning;
		CGT_PRUNE_SWITCHES = cgtSwitchPruning;
		CGT_PRUNE_INFINITESIMALS = cgtInfinitesimalPruning;
		CGT_SPLIT_SUBGAMES = cgtSubGameSplitting;

		STATUS_LISTENER = new ConsoleOutStatusListener();
	}

	/**
	 * Use this form to send status lines somewhere other than standard output; the listener is
	 * stored exactly as passed.
	 */
	public GlobalConfig(boolean abMoveOrdering, int cgtMaxDbSize, boolean cgtSubGameGeneration,
						boolean cgtSubGameOrdering, boolean cgtNonHottestPruning,
						boolean cgtAllPruning, boolean cgtNumberPruning, boolean cgtSwitchPruning,
						boolean cgtInfinitesimalPruning, boolean cgtSubGameSplitting,
						IStatusListener statusListener) {

		this.alive = true;

		// alpha-beta search
		AB_MOVE_ORDERING = abMoveOrdering;

		// combinatorial game theory
		CGT_MAX_DB_SIZE = cgtMaxDbSize;
		CGT_GENERATE_SUBGAMES = cgtSubGameGeneration;
		CGT_ORDER_SUBGAMES = cgtSubGameOrdering;
		CGT_PRUNE_NON_HOTTEST = false;
		CGT_PRUNE_ALL = cgtAllPruning;
		CGT_PRUNE_NUMBERS = cgtNumberPruning;
		CGT_PRUNE_SWITCHES = cgtSwitchPruning;
		CGT_PRUNE_INFINITESIMALS = cgtInfinitesimalPruning;
		CGT_SPLIT_SUBGAMES = cgtSubGameSplitting;

		STATUS_LISTENER = statusListener;
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Builds a fixed multi-line summary, grouped by search type, that ends with a blank line.
		sb.append("CGT Domineering Solver\nConfiguration Summary:\n");
		sb.append("AB Options\n" +
				"  Move Ordering: " + AB_MOVE_ORDERING + "\n");
		sb.append("CGT Options\n" +
				"  DB Size: " + CGT_MAX_DB_SIZE + "\n" +
				"  Generate Sub-Games: " + CGT_GENERATE_SUBGAMES + "\n" +
				"  Order Sub-Games: " + CGT_ORDER_SUBGAMES + "\n" +
				"  Prune Numbers: " + CGT_PRUNE_NUMBERS + "\n" +
				"  Prune Switches: " + CGT_PRUNE_SWITCHES + "\n" +
				"  Prune Infinitesimals: " + CGT_PRUNE_INFINITESIMALS + "\n" +
				"  Prune All: " + CGT_PRUNE_ALL + "\n" +
				"  Split Sub-Games: " + CGT_SPLIT_SUBGAMES + "\n\n");
		return sb.toString();
	}
}
