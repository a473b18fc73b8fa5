/*
 * End-to-end tests of the Swing explorer window. Each test starts the program through main, finds
 * the frame it shows, and drives it on the event thread by clicking buttons, board cells and menu
 * items. It then reads back cell colours, text fields and the console text area. Calculate, DB
 * Lookup and Play report in the console, so the tests poll it for an expected line. After each
 * test the window is disposed and the cache and database files for sizes 2 to 4 are deleted,
 * because DB Lookup leaves them in the working directory.
 */
package nl.jalrito.dke.domineering.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Drives the window through its own buttons, cells and menu; needs a display (xvfb-run on a
 * machine without one).
 */
public class VisualExplorerTest {
	private JFrame frame;

	@BeforeEach
	public void open() throws Exception {
		// Skips the test rather than failing it when no display is available.
		assumeFalse(GraphicsEnvironment.isHeadless());
		// as java -jar starts it: main hands the window to the event thread
		VisualExplorer.main(new String[0]);
		// An empty task that is run and waited for, so every task main queued has finished before
		// the frames are searched.
		SwingUtilities.invokeAndWait(() -> { });
		// The last showing frame is taken as the explorer window.
		for (Frame f : Frame.getFrames()) {
			if (f.isShowing()) {
				frame = (JFrame) f;
			}
		}
		assertNotNull(frame, "main showed no window");
	}

	@AfterEach
	public void close() {
		if (frame != null) {
			frame.dispose();
		}
		for (int size = 2; size <= 4; size++) {
			new File("cache_" + size + ".dat").delete();
			new File("db_" + size + ".dat").delete();
		}
	}

	/**
	 * A depth-first walk of the component tree that collects every instance of the type, including
	 * nested ones.
	 */
	private static <T extends Component> List<T> find(Container container, Class<T> type, List<T> found) {
		for (Component component : container.getComponents()) {
			if (type.isInstance(component)) {
				found.add(type.cast(component));
			}
			if (component instanceof Container) {
				find((Container) component, type, found);
			}
		}
		return found;
	}

	/**
	 * Matches the exact button text across the whole root pane, not only the content pane.
	 */
	private AbstractButton button(String text) {
		for (AbstractButton button : find(frame.getRootPane(), AbstractButton.class, new ArrayList<>())) {
			if (button.getText().equals(text)) {
				return button;
			}
		}
		throw new AssertionError("no button " + text);
	}

	/**
	 * Board cells are the labels whose text is all digits; other labels are skipped.
	 */
	private List<JLabel> cells() {
		List<JLabel> cells = new ArrayList<>();
		for (JLabel label : find(frame.getContentPane(), JLabel.class, new ArrayList<>())) {
			if (label.getText().matches("\\d+")) {
				cells.add(label);
			}
		}
		return cells;
	}

	private List<JTextField> fields() {
		return find(frame.getContentPane(), JTextField.class, new ArrayList<>());
	}

	private String console() {
		// The console is taken to be the first text area in the content pane.
		return find(frame.getContentPane(), JTextArea.class, new ArrayList<>()).get(0).getText();
	}

	private void click(String button) throws Exception {
		// Clicks on the event thread and waits, so the click's direct effects are visible on
		// return.
		SwingUtilities.invokeAndWait(() -> button(button).doClick());
	}

	private void clickCell(int index) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			JLabel cell = cells().get(index);
			// Calls the cell's mouse listeners directly with a synthetic click instead of posting
			// an event.
			for (MouseListener listener : cell.getMouseListeners()) {
				listener.mouseClicked(new MouseEvent(cell, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
			}
		});
	}

	/**
	 * Rows go in the first text field and columns in the second, and then Apply is pressed.
	 */
	private void resize(String rows, String columns) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			fields().get(0).setText(rows);
			fields().get(1).setText(columns);
		});
		click("Apply");
	}

	private void awaitConsole(String text) throws Exception {
		// Polls up to 600 times at 50 ms, about 30 seconds, and on failure prints the console
		// text.
		for (int i = 0; i < 600 && !console().contains(text); i++) {
			Thread.sleep(50);
		}
		assertTrue(console().contains(text), console());
		settle();
	}

	/**
	 * Gives the window's threads time to finish what they do after their last line.
	 */
	private static void settle() throws Exception {
		Thread.sleep(300);
		SwingUtilities.invokeAndWait(() -> { });
	}

	/**
	 * Picks the file in the dialog that the menu item opens.
	 */
	private void choose(String menuItem, File file) throws Exception {
		// Uses invokeLater because the file dialog is modal and blocks the click until it closes,
		// so this thread must stay free to fill the dialog in.
		SwingUtilities.invokeLater(() -> button(menuItem).doClick());
		// Searches any showing window other than the frame, up to 200 times at 50 ms.
		for (int i = 0; i < 200; i++) {
			for (Window window : Window.getWindows()) {
				if (window.isShowing() && window != frame && window instanceof Container) {
					List<JFileChooser> choosers = find((Container) window, JFileChooser.class, new ArrayList<>());
					if (!choosers.isEmpty()) {
						SwingUtilities.invokeAndWait(() -> {
							choosers.get(0).setSelectedFile(file);
							// Approves the chosen file as if OK had been pressed, which closes the
							// dialog.
							choosers.get(0).approveSelection();
						});
						settle();
						return;
					}
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no file dialog");
	}

	@Test
	public void drawResizeAndInvert() throws Exception {
		// The window opens with a 16-cell board.
		assertEquals(16, cells().size());
		clickCell(0);
		assertEquals(Color.black, cells().get(0).getBackground());
		resize("2", "3");
		assertEquals(6, cells().size());
		// A row count that is not a number is refused: the field goes back to 2 and the board
		// keeps its six cells.
		resize("x", "3");
		assertEquals("2", fields().get(0).getText());
		assertEquals(6, cells().size());
		clickCell(1);
		// Invert swaps every cell's colour, so only the clicked cell ends up white.
		click("Invert");
		for (int i = 0; i < 6; i++) {
			assertEquals(i == 1 ? Color.white : Color.black, cells().get(i).getBackground());
		}
	}

	@Test
	public void saveAndLoadPositions(@TempDir Path dir) throws Exception {
		resize("2", "3");
		clickCell(1);
		File saved = dir.resolve("board.txt").toFile();
		choose("Save Position", saved);
		// The file holds one line per row, with 0 for the clicked cell, and rows are separated by
		// a carriage return.
		assertEquals("1 0 1\r1 1 1", Files.readString(saved.toPath()));

		File square = dir.resolve("square.txt").toFile();
		// The 0 in this file marks the cell at index 2, which is loaded as black.
		Files.writeString(square.toPath(), "1 1\n0 1\n");
		choose("Load Position", square);
		assertEquals(4, cells().size());
		assertEquals(Color.black, cells().get(2).getBackground());

		File ragged = dir.resolve("ragged.txt").toFile();
		Files.writeString(ragged.toPath(), "1 1\n1\n");
		choose("Load Position", ragged);
		// A file whose rows differ in length is refused, and the 2x2 board stays.
		awaitConsole("Error loading game board: Dimension mismatch. Not rectangular?");
		assertEquals(4, cells().size());
	}

	@Test
	public void calculateLookUpAndPlay() throws Exception {
		for (int i = 0; i < 8; i++) {
			click("-");
		}
		resize("2", "5");
		// Cells 2 and 7 form the middle column of the 2x5 board, which leaves two 2x2 squares.
		clickCell(2);
		clickCell(7);
		// Two {1|-1} squares sum to 0, and each component is printed with its own value.
		click("Calculate");
		awaitConsole("Sum of Values: 0; Temperature: -1");
		assertTrue(console().contains("Value: {1|-1}; Temperature: 1"));

		click("DB Lookup");
		awaitConsole("CGT Database Lookup:");
		awaitConsole("Sum of Values: 0");
		assertTrue(new File("cache_4.dat").exists());

		// a single horizontal pair (-1): only Right can move, so the outcome depends on who starts
		resize("1", "2");
		click("Play");
		awaitConsole("Left starts: LOSE");
		// Clicking Left Starts here switches the starter, so the next Play starts with Right.
		click("Left Starts");
		click("Play");
		awaitConsole("Right starts: WIN");

		resize("8", "8");
		click("Play");
		awaitConsole("Playing Game:");
		// Cancel stops the running search, and its result is then reported as UNKNOWN.
		click("Cancel");
		awaitConsole("Right starts: UNKNOWN");
	}

	@Test
	public void optionsLockWhatDependsOnThem() throws Exception {
		// Turning Generate Sub-Games off clears and disables every option that depends on it.
		click("Generate Sub-Games");
		for (String option : new String[] { "Order Sub-Games", "Prune Numbers", "Prune Switches",
				"Prune Infinitesimals", "Prune All", "Split Sub-Games" }) {
			assertFalse(button(option).isSelected() || button(option).isEnabled(), option);
		}
		click("Generate Sub-Games");
		assertTrue(button("Prune Numbers").isEnabled() && button("Order Sub-Games").isEnabled()
				&& button("Split Sub-Games").isEnabled());
		// Prune Switches stays disabled until Prune Numbers is turned on.
		assertFalse(button("Prune Switches").isEnabled());
		click("Prune Numbers");
		assertTrue(button("Prune Switches").isEnabled() && button("Prune Infinitesimals").isEnabled()
				&& button("Prune All").isEnabled());

		for (int i = 0; i < 10; i++) {
			click("+");
		}
		assertEquals("15", fields().get(2).getText());
		for (int i = 0; i < 20; i++) {
			click("-");
		}
		// Twenty presses of - stop at 2, the lowest value the third field takes.
		assertEquals("2", fields().get(2).getText());
	}
}
