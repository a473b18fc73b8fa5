package nl.jalrito.dke.search;

import cgsuite.CanonicalGame;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import nl.jalrito.dke.GlobalConfig;
import nl.jalrito.dke.cgt.CGTGame;
import nl.jalrito.dke.cgt.CGTUtils;
import nl.jalrito.dke.cgt.ICGTDatabase;
import nl.jalrito.dke.domineering.Action;
import nl.jalrito.dke.domineering.Domineering;
import nl.jalrito.dke.domineering.grid.AbstractGrid;
import nl.jalrito.dke.util.Pair;

/**
 * Alpha-beta search for the winner of a Domineering position, helped by the CGT values of its
 * sub-games. Each search follows the options of the active configuration.
 */
public class AlphaBetaSolver {

	private final ICGTDatabase db;

	/**
	 * @param db
	 * 			the database of sub-game values
	 */
	public AlphaBetaSolver(ICGTDatabase db) {
		this.db = db;
	}

	/**
	 * Answers whether the player to move wins. Every move applied to the game is undone again, so
	 * the board comes back unchanged.
	 *
	 * @param game
	 * 			the position
	 * @param vertical
	 * 			true when Left (vertical dominoes) is to move
	 * @return WIN or LOSE for the player to move, UNKNOWN when the configuration is no longer alive
	 */
	public WinEnum solve(Domineering game, boolean vertical) {
		// The configuration is read on every call, so a change to it or a cancel takes effect at
		// the next node.
		GlobalConfig config = GlobalConfig.activeConfig;
		// This is checked before any move is tried, so clearing alive stops even a deep search
		// within one node, and the UNKNOWN passes straight up to the root.
		if (!config.alive) {
			return WinEnum.UNKNOWN;
		}

		List<Action> actions = new ArrayList<>();
		if (config.CGT_GENERATE_SUBGAMES) {
			List<Pair<CGTGame, CanonicalGame>> subGames = game.generateSubGames(db);
			// the values of the sub-games may decide the position without search
			if (config.CGT_PRUNE_NUMBERS && CGTUtils.isAssessable(subGames)) {
				WinEnum outcome = CGTUtils.playerWins(vertical, subGames);
				if (outcome != WinEnum.UNKNOWN) {
					return outcome;
				}
			}
			if (config.CGT_ORDER_SUBGAMES) {
				CGTUtils.sortSubGames(subGames);
			}
			for (short index = 0; index < subGames.size(); index++) {
				Set<Action> subGameActions = ((AbstractGrid) subGames.get(index).getFirst()).getActions(vertical);
				if (config.CGT_ORDER_SUBGAMES) {
					CGTUtils.prepareSubGameOrdering(subGameActions, index);
				}
				actions.addAll(subGameActions);
			}
		} else {
			actions.addAll(game.getActions(vertical));
		}

		if (config.AB_MOVE_ORDERING) {
			game.prepareABOrdering(actions);
		}
		// The sort runs after both prepare calls, so it sees whatever they set on the actions.
		Collections.sort(actions);

		for (Action action : actions) {
			game.apply(action);
			WinEnum reply = solve(game, !vertical);
			// The move is undone before any return, including a cut-off, which keeps the board
			// unchanged for the caller.
			game.undo(action);
			// One unsearched move means no LOSE can be claimed, so a cancelled child makes the
			// whole position UNKNOWN.
			if (reply == WinEnum.UNKNOWN) {
				return WinEnum.UNKNOWN;
			}
			// cut-off: a move after which the opponent loses wins the position
			if (reply == WinEnum.LOSE) {
				return WinEnum.WIN;
			}
		}
		// With no moves at all, or only moves the opponent answers with a win, the player to move
		// loses.
		return WinEnum.LOSE;
	}
}
