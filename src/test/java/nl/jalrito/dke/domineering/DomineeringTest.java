/*
 * Tests the Domineering board: placing and taking back a domino, listing each player's moves, and
 * splitting the board into components. A cell is true while free. An action is reduced to its
 * board index, and its boolean selects a vertical or a horizontal domino.
 */
package nl.jalrito.dke.domineering;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import nl.jalrito.dke.cgt.exception.IllegalActionException;
import nl.jalrito.dke.domineering.grid.AbstractGrid;

public class DomineeringTest {

	/**
	 * Keeps only the board index of each action, so the tests compare where moves sit and not
	 * whole actions.
	 */
	private static Set<Short> indices(Set<Action> actions) {
		Set<Short> indices = new HashSet<>();
		for (Action action : actions) {
			indices.add(action.index);
		}
		return indices;
	}

	@Test
	public void applyAndUndoChangeBothCellsOrThrow() {
		Domineering game = new Domineering((short) 2, (short) 3);
		// On a 2x3 board, a vertical domino at index 1 covers cells 1 and 4.
		Action vertical = new Action((short) 1, true, (short) 0);
		game.apply(vertical);
		assertArrayEquals(new boolean[] { true, false, true, true, false, true }, game.grid);
		assertEquals(4, game.getCountUnoccupied());
		// A horizontal domino at 0 would cover cells 0 and 1; cell 1 is taken, so apply throws.
		assertThrows(IllegalActionException.class, () -> game.apply(new Action((short) 0, false, (short) 0)));
		game.undo(vertical);
		assertArrayEquals(new boolean[] { true, true, true, true, true, true }, game.grid);
		// undo takes back the move-ordering counters that apply changed
		assertArrayEquals(new short[4], new short[] { game.realVer, game.realHor, game.safeVer, game.safeHor });
		assertEquals(6, game.getCountUnoccupied());
		// Undoing the same move again throws, since both of its cells are already free.
		assertThrows(IllegalActionException.class, () -> game.undo(vertical));
	}

	@Test
	public void getActionsListsTheMovesOfEachPlayer() {
		Domineering game = new Domineering((short) 2, (short) 3, new boolean[] { true, true, true, true, true, false });
		// Cell 5 is occupied, so vertical pairs start at 0 and 1 (0-3 and 1-4), and horizontal
		// pairs start at 0, 1 and 3.
		assertEquals(Set.of((short) 0, (short) 1), indices(game.getActions(true)));
		assertEquals(Set.of((short) 0, (short) 1, (short) 3), indices(game.getActions(false)));
		// on an empty board the mirror images of a move are left out
		Domineering empty = new Domineering((short) 2, (short) 2);
		assertEquals(Set.of((short) 0), indices(empty.getActions(true)));
		assertEquals(Set.of((short) 0), indices(empty.getActions(false)));
	}

	@Test
	public void getSubGridsSplitsTheBoardIntoItsComponents() {
		// On this 3x4 board the free cells 0, 1 and 6, 10 form one horizontal pair and one
		// vertical pair.
		boolean[] grid = { true, true, false, false, false, false, true, false, false, false, true, false };
		List<AbstractGrid> subGrids = new Domineering((short) 3, (short) 4, grid).getSubGrids();
		assertEquals(2, subGrids.size());
		Set<Short> horizontal = new HashSet<>();
		Set<Short> vertical = new HashSet<>();
		for (AbstractGrid subGrid : subGrids) {
			horizontal.addAll(indices(subGrid.getActions(false)));
			vertical.addAll(indices(subGrid.getActions(true)));
		}
		// moves come in board indices
		assertEquals(Set.of((short) 0), horizontal);
		// Index 6 is the top cell of the vertical pair 6-10 on the full board, not its place
		// inside its own component.
		assertEquals(Set.of((short) 6), vertical);
	}
}
