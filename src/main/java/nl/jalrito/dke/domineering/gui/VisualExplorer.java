/*
 * Provides a Swing window for drawing a Domineering board and analysing it. The user toggles cells
 * on a clickable grid, picks search and CGT options, and then runs one of three background jobs: a
 * lookup of sub-game values in a loaded CGT database, a full value computation through
 * DatabasePersistence, or an αβ solve of the whole position. Each job builds a fresh GlobalConfig
 * from the toggle buttons and runs on a worker thread. The volatile thread fields act as busy
 * flags, so only one job runs at a time and each job waits until any database load has finished.
 * Results reach the console through printStatus and printStatusLine, which post the text to the
 * Swing event thread. Boards can be saved to and loaded from plain text files of space-separated 1
 * and 0 tokens.
 */
package nl.jalrito.dke.domineering.gui;

import cgsuite.CanonicalGame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import nl.jalrito.dke.GlobalConfig;
import nl.jalrito.dke.cgt.ICGTDatabase;
import nl.jalrito.dke.domineering.DatabasePersistence;
import nl.jalrito.dke.domineering.Domineering;
import nl.jalrito.dke.domineering.grid.AbstractGrid;
import nl.jalrito.dke.domineering.grid.ImmutableGrid;
import nl.jalrito.dke.search.AlphaBetaSolver;
import nl.jalrito.dke.search.WinEnum;
import nl.jalrito.dke.util.IStatusListener;
import nl.jalrito.dke.util.Utils;

/**
 * The window object is its own ActionListener for every button and menu item, and its own
 * IStatusListener, so a single actionPerformed routes all clicks and the worker threads report
 * through the same instance.
 */
public class VisualExplorer implements ActionListener, IStatusListener {
	private JLabel abOptionsLabel;
	private JButton applyButton;
	private JButton calculateButton;
	private JLabel cgtDbSizeLabel;
	private JLabel cgtOptionsLabel;
	private JLabel colsLabel;
	private JTextField colsTextField;
	private JScrollPane consoleScrollPane;
	private JTextArea consoleTextArea;
	private JButton dbMinusButton;
	private JButton dbPlusButton;
	private JPanel dbSizePanel;
	private JTextField dbTextField;
	private JFileChooser fileChooser;
	private JPanel gridPanel;
	private JFrame guiFrame;
	private JButton invertButton;
	private JMenuItem loadMenuItem;
	private JButton lookupButton;
	private JMenuBar menuBar;
	private JPanel optionsPanel;
	private JButton playButton;
	private JLabel rowsLabel;
	private JTextField rowsTextField;
	private JMenuItem saveMenuItem;
	/**
	 * File tokens: ONE marks a free cell and ZERO a removed one, matching true and false in the
	 * grid array.
	 */
	private final String ONE = "1";
	private final String ZERO = "0";
	private JToggleButton abLeftStartsButton;
	private JToggleButton abMoveOrderingButton;
	private JToggleButton cgtGenerateSubGamesButton;
	private JToggleButton cgtOrderSubGamesButton;
	private JToggleButton cgtPruneAllButton;
	private JToggleButton cgtPruneNumbersButton;
	private JToggleButton cgtPruneSwitchesButton;
	private JToggleButton cgtPruneInfinitesimalsButton;
	private JToggleButton cgtSplitSubGamesButton;
	/**
	 * Number passed to loadCache and to GlobalConfig; the plus and minus buttons keep it between 2
	 * and 15.
	 */
	private int cgtDbSize;
	/**
	 * Set whenever cgtDbSize changes, and true at start, so the first lookup or play reloads the
	 * cache; a calculation neither reads nor clears it.
	 */
	private boolean cgtDbSizeChanged;
	private short rows;
	private short cols;
	/**
	 * Row-major board, true meaning free; cell (r, c) is at r * cols + c, so on a 4x4 board index
	 * 5 is row 1, column 1. Its length always equals rows * cols after initGrid, and after a load
	 * it holds every cell read from the file.
	 */
	private boolean[] grid;
	/**
	 * Written only by the loader thread in loadDB and read by the lookup and play workers once
	 * that thread has cleared its field.
	 */
	private ICGTDatabase cgtDatabase;
	/**
	 * Non-null while a database load runs; the loader sets it back to null when done, and the
	 * workers poll it.
	 */
	private volatile Thread cgtDatabaseGeneratorThread;
	/**
	 * Non-null while a lookup, calculation or play job runs; each job clears it at its end, and
	 * the action methods treat a non-null value as "busy" or "cancel".
	 */
	private volatile Thread cgtExecutorThread;

	public VisualExplorer() {
		// Defaults: a database size of 12 and a 4x4 board of free cells, with the size marked as
		// changed so the cache loads on first use.
		cgtDbSize = 12;
		cgtDbSizeChanged = true;
		rows = 4;
		cols = 4;

		guiFrame = new JFrame();

		// make sure the program exits when the frame closes
		guiFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		guiFrame.setTitle("Visual Domineering Explorer");
		guiFrame.setSize(550, 600);
		guiFrame.setMinimumSize(new Dimension(550, 650));

		// This will center the JFrame in the middle of the screen
		guiFrame.setLocationRelativeTo(null);

		// Chooser shared by load and save, so the last used folder carries over between the two
		// dialogs.
		fileChooser = new JFileChooser() {
			private static final long serialVersionUID = 7591538094229107818L;

			@Override
			public void approveSelection() {
				File f = getSelectedFile();
				// Only a save over an existing file asks for confirmation; opening files and new
				// save targets are approved at once.
				if (f.exists() && getDialogType() == SAVE_DIALOG) {
					int result = JOptionPane.showConfirmDialog(this, "The file exists, overwrite?", "Existing file",
							JOptionPane.YES_NO_CANCEL_OPTION);
					switch (result) {
						case JOptionPane.YES_OPTION:
							super.approveSelection();
							return;
						// Answering No returns without approving, so the chooser stays open for
						// another name.
						case JOptionPane.NO_OPTION:
							return;
						case JOptionPane.CANCEL_OPTION:
							cancelSelection();
							return;
						// Closing the confirm box also leaves the chooser open, like No.
						default:
							return;
					}
				}
				super.approveSelection();
			}
		};

		menuBar = new JMenuBar();

		loadMenuItem = new JMenuItem("Load Position");
		loadMenuItem.addActionListener(this);
		menuBar.add(loadMenuItem);

		saveMenuItem = new JMenuItem("Save Position");
		saveMenuItem.addActionListener(this);
		menuBar.add(saveMenuItem);

		guiFrame.setJMenuBar(menuBar);

		// Called before the option panel is built, so the grid panel exists in the frame's centre
		// before the frame is first shown.
		initGrid();

		optionsPanel = new JPanel();
		optionsPanel.setLayout(new GridLayout(0, 1));

		/*
		 * -------- Row & Column Input Box --------
		 */
		rowsLabel = new JLabel("Rows:");
		optionsPanel.add(rowsLabel);

		rowsTextField = new JTextField(Short.toString(rows), 2);
		rowsTextField.setMaximumSize(new Dimension(Integer.MAX_VALUE, rowsTextField.getPreferredSize().height));
		optionsPanel.add(rowsTextField);

		colsLabel = new JLabel("Columns:");
		optionsPanel.add(colsLabel);

		colsTextField = new JTextField(Short.toString(cols), 2);
		colsTextField.setMaximumSize(new Dimension(Integer.MAX_VALUE, colsTextField.getPreferredSize().height));
		optionsPanel.add(colsTextField);

		applyButton = new JButton("Apply");
		applyButton.addActionListener(this);
		optionsPanel.add(applyButton);

		invertButton = new JButton("Invert");
		invertButton.addActionListener(this);
		optionsPanel.add(invertButton);

		optionsPanel.add(Box.createVerticalGlue());

		/*
		 * -------- AB Options --------
		 */
		abOptionsLabel = new JLabel("αβ Options:");
		optionsPanel.add(abOptionsLabel);

		// These two toggles have no listener; their state is read only when a job starts, as with
		// the other toggles that lack a listener.
		abLeftStartsButton = new JToggleButton("Left Starts", true);
		optionsPanel.add(abLeftStartsButton);

		abMoveOrderingButton = new JToggleButton("Order Moves", true);
		optionsPanel.add(abMoveOrderingButton);

		/*
		 * -------- CGT Options --------
		 */
		cgtOptionsLabel = new JLabel("CGT Options:");
		optionsPanel.add(cgtOptionsLabel);

		// Only Generate Sub-Games and Prune Numbers get listeners, because turning them off
		// switches off and disables the options that depend on them.
		cgtGenerateSubGamesButton = new JToggleButton("Generate Sub-Games", true);
		cgtGenerateSubGamesButton.addActionListener(this);
		optionsPanel.add(cgtGenerateSubGamesButton);

		cgtOrderSubGamesButton = new JToggleButton("Order Sub-Games", true);
		optionsPanel.add(cgtOrderSubGamesButton);

		cgtPruneNumbersButton = new JToggleButton("Prune Numbers", true);
		cgtPruneNumbersButton.addActionListener(this);
		optionsPanel.add(cgtPruneNumbersButton);

		cgtPruneSwitchesButton = new JToggleButton("Prune Switches", true);
		optionsPanel.add(cgtPruneSwitchesButton);

		cgtPruneInfinitesimalsButton = new JToggleButton("Prune Infinitesimals", true);
		optionsPanel.add(cgtPruneInfinitesimalsButton);

		cgtPruneAllButton = new JToggleButton("Prune All", true);
		optionsPanel.add(cgtPruneAllButton);

		cgtSplitSubGamesButton = new JToggleButton("Split Sub-Games", true);
		optionsPanel.add(cgtSplitSubGamesButton);

		/*
		 * -------- CGT DB Size --------
		 */
		cgtDbSizeLabel = new JLabel("CGT DB Size:");
		optionsPanel.add(cgtDbSizeLabel);

		dbSizePanel = new JPanel();
		dbSizePanel.setLayout(new GridLayout(1, 0));

		dbTextField = new JTextField(Integer.toString(cgtDbSize));
		dbTextField.setHorizontalAlignment(SwingConstants.CENTER);
		// Read-only, so the size can change only through the minus and plus buttons and always
		// stays in range.
		dbTextField.setEditable(false);

		dbMinusButton = new JButton("-");
		dbMinusButton.addActionListener(this);

		dbPlusButton = new JButton("+");
		dbPlusButton.addActionListener(this);

		dbSizePanel.add(dbMinusButton);
		dbSizePanel.add(dbTextField);
		dbSizePanel.add(dbPlusButton);
		optionsPanel.add(dbSizePanel);

		optionsPanel.add(Box.createVerticalGlue());

		/*
		 * -------- Lookup/Calculate --------
		 */
		lookupButton = new JButton("DB Lookup");
		lookupButton.addActionListener(this);
		optionsPanel.add(lookupButton);

		calculateButton = new JButton("Calculate");
		calculateButton.addActionListener(this);
		optionsPanel.add(calculateButton);

		/*
		 * -------- Play --------
		 */
		playButton = new JButton("Play");
		playButton.addActionListener(this);
		optionsPanel.add(playButton);

		// add the components to the frame to see it

		guiFrame.add(optionsPanel, BorderLayout.WEST);

		// The console sits in the south, the options in the west and the grid in the centre, which
		// initGrid and invertGrid swap out when they rebuild it.
		consoleTextArea = new JTextArea(10, 0);
		consoleTextArea.setFont(new Font("Monospaced", Font.PLAIN, 12));

		consoleScrollPane = new JScrollPane(consoleTextArea);
		consoleScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		guiFrame.add(consoleScrollPane, BorderLayout.SOUTH);

		guiFrame.setVisible(true);
	}

	/**
	 * Starts the window on the Swing event thread.
	 */
	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				new VisualExplorer();
			}
		});
	}

	/**
	 * Reads the size fields, keeps the old value for any field that is not a positive short, and
	 * then rebuilds an all-free grid. For example, "abc", "0", "-3" or "40000" all leave rows at
	 * its prior value.
	 */
	private void actionApply() {
		try {
			// Input that is not a positive short keeps the previous value. The fields are then
			// rewritten so they show the size actually in use.
			short newRows = Short.parseShort(rowsTextField.getText());
			if (newRows > 0) {
				rows = newRows;
			}
		} catch (NumberFormatException e) {
		}
		try {
			short newCols = Short.parseShort(colsTextField.getText());
			if (newCols > 0) {
				cols = newCols;
			}
		} catch (NumberFormatException e) {
		}

		// The fields are rewritten even when parsing failed, so they never show a size that is not
		// in use.
		rowsTextField.setText(Short.toString(rows));
		colsTextField.setText(Short.toString(cols));
		// initGrid discards the current cell states, so applying the same size still clears the
		// board.
		initGrid();
	}

	/**
	 * Looks up each sub-game of the board in the cached CGT database and prints its value and
	 * temperature, then the sum when there are several.
	 */
	private void actionDBLookup() {
		// A lookup is refused while any job or load is running; it has no cancel path.
		if (cgtDatabaseGeneratorThread != null || cgtExecutorThread != null) {
			return;
		}
		// The config is replaced before each job, so the toggles in effect are the ones set at the
		// moment of the click; this window is passed as the last argument.
		GlobalConfig.activeConfig = new GlobalConfig(abMoveOrderingButton.isSelected(), cgtDbSize,
				cgtGenerateSubGamesButton.isSelected(), cgtOrderSubGamesButton.isSelected(), false,
				cgtPruneAllButton.isSelected(), cgtPruneNumbersButton.isSelected(),
				cgtPruneSwitchesButton.isSelected(), cgtPruneInfinitesimalsButton.isSelected(),
				cgtSplitSubGamesButton.isSelected(), this);
		// The cache is reloaded only after a size change. loadDB sets the generator field before
		// the worker below starts, so the worker's wait loop is sure to see the load in progress.
		if (cgtDbSizeChanged) {
			loadDB();
			cgtDbSizeChanged = false;
		}

		cgtExecutorThread = new Thread() {
			@Override
			public void run() {
				// Have to wait for CGT DB loading to be done
				while (cgtDatabaseGeneratorThread != null) {
					try {
						sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				consoleTextArea.setText("");
				// Splits the board into sub-grids; each is looked up on its own, so a board of two
				// separate regions gives two entries.
				List<AbstractGrid> subGames = new Domineering(rows, cols, grid).getSubGrids();
				for (AbstractGrid game : subGames) {
					// A null value means the sub-game is not in the database and prints as "n/a".
					CanonicalGame value = cgtDatabase.getValue(game);
					printStatusLine("CGT Database Lookup:\n" + game.toString() + "\n" + "Value: "
							+ (value == null ? "n/a" : value.toString()) + "; Temperature: "
							+ (value == null ? "n/a" : value.getTemperature().toString()));
				}
				// The sum is printed only for more than one sub-game and only if every value is
				// known. It starts at ZERO and adds each value in turn, stopping at the first
				// missing one.
				if (subGames.size() > 1) {
					CanonicalGame sum = CanonicalGame.ZERO;
					boolean hasUnknown = false;
					for (AbstractGrid game : subGames) {
						CanonicalGame value = cgtDatabase.getValue(game);
						if (value == null) {
							hasUnknown = true;
							break;
						}
						sum = sum.plus(value);
					}
					if (!hasUnknown) {
						printStatusLine("\nSum Game:\n" + Utils.concatMultiLineHorizontal(" | ", subGames.toArray())
								+ "\n" + "Sum of Values: " + sum.toString() + "; Temperature: "
								+ sum.getTemperature().toString());
					}
				}
				// Clearing the field marks the job as done, so new jobs may start.
				cgtExecutorThread = null;
			}
		};
		cgtExecutorThread.start();
	}

	private void actionInvert() {
		invertGrid();
	}

	/**
	 * Reads a board file line by line. A line counts only if every whitespace-split token is "1"
	 * or "0", so headers, blank lines and lines with runs of spaces are skipped. Every counted
	 * line must have the same number of tokens as the first one.
	 */
	private void actionLoadBoard() {
		int returnVal = fileChooser.showOpenDialog(guiFrame);

		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File file = fileChooser.getSelectedFile();

			// set default directory to file location
			fileChooser.setCurrentDirectory(file.getParentFile());

			// read the board to the variable
			BufferedReader br = null;
			try {
				br = new BufferedReader(new FileReader(file));
				String line = null;
				List<Boolean> newGrid = new ArrayList<Boolean>();
				short newCols = -1;
				short newRows = 0;
				nextLine: while ((line = br.readLine()) != null) {
					// The pattern splits on single whitespace characters, so "1  0" gives an empty
					// token and the whole line is skipped.
					String[] gridCells = line.split("\\s");
					// skip lines that are not made of board cells only
					for (int i = 0; i < gridCells.length; i++) {
						if (!gridCells[i].equals(ZERO) && !gridCells[i].equals(ONE)) {
							continue nextLine;
						}
					}
					// The first counted line fixes the column count; a later line of another width
					// aborts the load and leaves the board as it was.
					if (newCols == -1) {
						newCols = (short) gridCells.length;
					} else if (newCols != gridCells.length) {
						printStatusLine("Error loading game board: Dimension mismatch. Not rectangular?");
						Utils.tryClose(br);
						return;
					}
					// Rows are counted only from accepted lines, so rows * cols matches the number
					// of cells read.
					newRows++;
					for (int i = 0; i < gridCells.length; i++) {
						// ONE represents a free space
						newGrid.add(!gridCells[i].equals(ZERO));
					}
				}
				// now actually update the board
				grid = new boolean[newGrid.size()];
				// Each cell is stored negated because invertGrid flips every cell back while it
				// redraws the panel; "1 0" thus ends as true, false.
				for (int index = 0; index < grid.length; index++) {
					// invertGrid() inverts the grid in the end, so we store
					// the inverted values here
					grid[index] = !newGrid.get(index);
				}
				// The size fields change only after the whole file has been read, so a failed read
				// keeps the old dimensions.
				rows = newRows;
				cols = newCols;
				invertGrid();
			} catch (FileNotFoundException fnfe) {
				fnfe.printStackTrace();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			} finally {
				Utils.tryClose(br);
			}
		}
	}

	/**
	 * Lower bound: the size never drops below 2.
	 */
	private void actionOptionDBSizeMinus() {
		if (cgtDbSize > 2) {
			cgtDbSize--;
			cgtDbSizeChanged = true;
			dbTextField.setText(Integer.toString(cgtDbSize));
		}
	}

	/**
	 * Upper bound: the size never exceeds 15.
	 */
	private void actionOptionDBSizePlus() {
		if (cgtDbSize < 15) {
			cgtDbSize++;
			cgtDbSizeChanged = true;
			dbTextField.setText(Integer.toString(cgtDbSize));
		}
	}

	/**
	 * Turning sub-game generation off deselects and disables all six dependent CGT toggles.
	 * Turning it on again re-enables only Order, Prune Numbers and Split. The other three prune
	 * toggles stay disabled until Prune Numbers is selected again, which runs
	 * actionOptionPruneNumbers.
	 */
	private void actionOptionGenerateSubGames() {
		if (!cgtGenerateSubGamesButton.isSelected()) {
			cgtOrderSubGamesButton.setSelected(false);
			cgtOrderSubGamesButton.setEnabled(false);
			cgtPruneNumbersButton.setSelected(false);
			cgtPruneNumbersButton.setEnabled(false);
			cgtPruneSwitchesButton.setSelected(false);
			cgtPruneSwitchesButton.setEnabled(false);
			cgtPruneInfinitesimalsButton.setSelected(false);
			cgtPruneInfinitesimalsButton.setEnabled(false);
			cgtPruneAllButton.setSelected(false);
			cgtPruneAllButton.setEnabled(false);
			cgtSplitSubGamesButton.setSelected(false);
			cgtSplitSubGamesButton.setEnabled(false);
		} else {
			cgtOrderSubGamesButton.setEnabled(true);
			cgtPruneNumbersButton.setEnabled(true);
			cgtSplitSubGamesButton.setEnabled(true);
		}
	}

	/**
	 * Switches, Infinitesimals and Prune All depend on Prune Numbers. Deselecting it turns them
	 * off and disables them; selecting it enables them but leaves them deselected.
	 */
	private void actionOptionPruneNumbers() {
		if (!cgtPruneNumbersButton.isSelected()) {
			cgtPruneSwitchesButton.setSelected(false);
			cgtPruneSwitchesButton.setEnabled(false);
			cgtPruneInfinitesimalsButton.setSelected(false);
			cgtPruneInfinitesimalsButton.setEnabled(false);
			cgtPruneAllButton.setSelected(false);
			cgtPruneAllButton.setEnabled(false);
		} else {
			cgtPruneSwitchesButton.setEnabled(true);
			cgtPruneInfinitesimalsButton.setEnabled(true);
			cgtPruneAllButton.setEnabled(true);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		// The lookup test stands apart from the else-if chain that follows, but no source matches
		// more than one branch, so exactly one action runs per event.
		if (source == lookupButton) {
			actionDBLookup();
		}
		if (source == calculateButton) {
			actionSuiteCalculation();
		} else if (source == playButton) {
			actionPlay();
		} else if (source == loadMenuItem) {
			actionLoadBoard();
		} else if (source == saveMenuItem) {
			actionSaveBoard();
		} else if (source == applyButton) {
			actionApply();
		} else if (source == invertButton) {
			actionInvert();
		} else if (source == cgtGenerateSubGamesButton) {
			actionOptionGenerateSubGames();
		} else if (source == cgtPruneNumbersButton) {
			actionOptionPruneNumbers();
		} else if (source == dbMinusButton) {
			actionOptionDBSizeMinus();
		} else if (source == dbPlusButton) {
			actionOptionDBSizePlus();
		}
	}

	/**
	 * The Play button doubles as Cancel. A press while any job runs only clears the alive flag in
	 * the active config, for the running job to read.
	 */
	private void actionPlay() {
		// During a database load the press is ignored entirely.
		if (cgtDatabaseGeneratorThread != null) {
			return;
		}

		// in case the user aborts the game...
		if (cgtExecutorThread != null) {
			GlobalConfig.activeConfig.alive = false;
			return;
		}

		GlobalConfig.activeConfig = new GlobalConfig(abMoveOrderingButton.isSelected(), cgtDbSize,
				cgtGenerateSubGamesButton.isSelected(), cgtOrderSubGamesButton.isSelected(), false,
				cgtPruneAllButton.isSelected(), cgtPruneNumbersButton.isSelected(),
				cgtPruneSwitchesButton.isSelected(), cgtPruneInfinitesimalsButton.isSelected(),
				cgtSplitSubGamesButton.isSelected(), this);
		// Read on the event thread and captured as final, so later toggling does not affect the
		// running game.
		final boolean leftStarts = abLeftStartsButton.isSelected();
		if (cgtDbSizeChanged) {
			loadDB();
			cgtDbSizeChanged = false;
		}

		// The label shows the button now cancels; the worker restores "Play" when the solve
		// returns.
		playButton.setText("Cancel");
		cgtExecutorThread = new Thread() {
			@Override
			public void run() {
				// Have to wait for CGT DB loading to be done
				while (cgtDatabaseGeneratorThread != null) {
					try {
						sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				consoleTextArea.setText("");
				printStatusLine("Playing Game:");
				// Solves the whole board rather than its sub-games, with the cache passed to the
				// solver, and prints the outcome for the chosen starting side.
				WinEnum outcome = new AlphaBetaSolver(cgtDatabase).solve(new Domineering(rows, cols, grid), leftStarts);
				printStatusLine((leftStarts ? "Left" : "Right") + " starts: " + outcome);
				playButton.setText("Play");
				cgtExecutorThread = null;
			}
		};
		cgtExecutorThread.start();
	}

	/**
	 * Writes the grid row-major as space-separated tokens, with '\r' between rows. For example, a
	 * 2x2 board of free, removed, free, free becomes "1 0\r1 1". BufferedReader.readLine treats
	 * '\r' as a line end, so actionLoadBoard reads this format back.
	 */
	private void actionSaveBoard() {
		int returnVal = fileChooser.showSaveDialog(guiFrame);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File file = fileChooser.getSelectedFile();

			// set default directory to file location
			fileChooser.setCurrentDirectory(file.getParentFile());

			// write a board to the file
			BufferedWriter bw = null;
			try {
				bw = new BufferedWriter(new FileWriter(file));
				for (short index = 0; index < rows * cols; index++) {

					// A space goes before every cell except the first in a row, and a row break
					// before each row except the first, so the file has no trailing separator.
					if (index % cols > 0) {
						bw.write(' ');
					} else if (index > 0) {
						bw.write('\r');
					}
					bw.write(grid[index] ? ONE : ZERO);
				}
			} catch (IOException ioe) {
				ioe.printStackTrace();
			} finally {
				Utils.tryClose(bw);
			}
		}
	}

	/**
	 * Computes each sub-game's value from scratch through DatabasePersistence instead of the
	 * loaded cache, so it does not depend on cgtDbSize or a prior load.
	 */
	private void actionSuiteCalculation() {
		if (cgtDatabaseGeneratorThread != null || cgtExecutorThread != null) {
			// Cancel Operation
			if (calculateButton.getText().equals("Cancel")) {
				GlobalConfig.activeConfig.alive = false;
				printStatusLine("Cancelled.");
			}
			return;
		}
		GlobalConfig.activeConfig = new GlobalConfig(abMoveOrderingButton.isSelected(), cgtDbSize,
				cgtGenerateSubGamesButton.isSelected(), cgtOrderSubGamesButton.isSelected(), false,
				cgtPruneAllButton.isSelected(), cgtPruneNumbersButton.isSelected(),
				cgtPruneSwitchesButton.isSelected(), cgtPruneInfinitesimalsButton.isSelected(),
				cgtSplitSubGamesButton.isSelected(), this);

		cgtExecutorThread = new Thread() {
			@Override
			public void run() {
				// Have to wait for CGT DB loading to be done
				while (cgtDatabaseGeneratorThread != null) {
					try {
						sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// The label changes only after any database load has finished, so a press during
				// that wait is ignored rather than cancelling.
				calculateButton.setText("Cancel");
				DatabasePersistence dbPersistence = new DatabasePersistence();
				// Each calculation builds its own persistence object and calls buildDBs with 0
				// before computing any values.
				dbPersistence.buildDBs(0);
				consoleTextArea.setText("");
				printStatusLine("CGSuite Computation:");
				List<AbstractGrid> subGames = new Domineering(rows, cols, grid).getSubGrids();
				for (AbstractGrid game : subGames) {
					CanonicalGame value =
							dbPersistence.determineValue(new ImmutableGrid(game.getRows(), game.getColumns(), game.getGrid()));
					// Values still come back after a cancel, but they are no longer printed once
					// alive is false.
					if (GlobalConfig.activeConfig.alive) {
						printStatusLine(game.toString() + "\n" + "Value: " + (value == null ? "n/a" : value.toString())
								+ "; Temperature: " + (value == null ? "n/a" : value.getTemperature().toString()));
					}
				}
				// The sum loop calls determineValue again for every sub-game instead of reusing
				// the values printed above, and it starts from ZERO.
				if (GlobalConfig.activeConfig.alive && subGames.size() > 1) {
					CanonicalGame sum = CanonicalGame.ZERO;
					for (AbstractGrid game : subGames) {
						CanonicalGame value =
								dbPersistence.determineValue(new ImmutableGrid(game.getRows(), game.getColumns(), game.getGrid()));
						sum = sum.plus(value);
					}
					if (GlobalConfig.activeConfig.alive) {
						printStatusLine("\nSum Game:\n" + Utils.concatMultiLineHorizontal(" | ", subGames.toArray()) + "\n"
								+ "Sum of Values: " + sum.toString() + "; Temperature: " + sum.getTemperature().toString());
					}
				}
				cgtExecutorThread = null;
				calculateButton.setText("Calculate");
			}
		};
		cgtExecutorThread.start();
	}

	/**
	 * Rebuilds the board at the current rows and cols with every cell free (white). Each label
	 * shows its index, and a click on it flips that cell.
	 */
	private void initGrid() {
		if (gridPanel != null) {
			guiFrame.remove(gridPanel);
		}
		// For example, 4 rows and 4 columns give 16 cells, stored row-major.
		grid = new boolean[cols * rows];

		// GridLayout fills row by row, which matches the row-major index used in grid.
		gridPanel = new JPanel(new GridLayout(rows, cols));
		for (int i = 0; i < grid.length; i++) {
			final int index = i;
			// New boards always start with all cells free, whatever the old grid held.
			grid[i] = true;
			final JLabel lbl = new JLabel(Integer.toString(i), JLabel.CENTER);
			lbl.setOpaque(true);
			lbl.setBorder(BorderFactory.createLineBorder(Color.black));
			lbl.setForeground(Color.black);
			lbl.setBackground(Color.white);
			// Each listener captures its own index and label, so a click changes exactly one array
			// entry and its colour; white means free and black means removed.
			lbl.addMouseListener(new MouseListener() {
				@Override
				public void mouseClicked(MouseEvent e) {
					if (grid[index]) {
						// remove cell
						grid[index] = false;
						lbl.setForeground(Color.white);
						lbl.setBackground(Color.black);
					} else {
						// activate cell
						grid[index] = true;
						lbl.setForeground(Color.black);
						lbl.setBackground(Color.white);
					}
				}
				@Override
				public void mouseEntered(MouseEvent e) {}
				@Override
				public void mouseExited(MouseEvent e) {}
				@Override
				public void mousePressed(MouseEvent e) {}
				@Override
				public void mouseReleased(MouseEvent e) {}
			});
			gridPanel.add(lbl);
		}
		guiFrame.add(gridPanel, BorderLayout.CENTER);
		guiFrame.validate();
	}

	/**
	 * Rebuilds the panel from the existing grid and flips every cell on the way, so removed cells
	 * become free and free cells become removed. The loader relies on this flip to redraw a
	 * freshly read board.
	 */
	private void invertGrid() {
		if (gridPanel != null) {
			guiFrame.remove(gridPanel);
		}
		gridPanel = new JPanel(new GridLayout(rows, cols));
		for (int i = 0; i < grid.length; i++) {
			final int index = i;
			// The flip happens before the colour choice, so the label always shows the new state.
			grid[i] = !grid[i];
			final JLabel lbl = new JLabel(Integer.toString(i), JLabel.CENTER);
			lbl.setOpaque(true);
			lbl.setBorder(BorderFactory.createLineBorder(Color.black));
			if (grid[i]) {
				lbl.setForeground(Color.black);
				lbl.setBackground(Color.white);
			} else {
				lbl.setForeground(Color.white);
				lbl.setBackground(Color.black);
			}
			lbl.addMouseListener(new MouseListener() {
				@Override
				public void mouseClicked(MouseEvent e) {
					if (grid[index]) {
						// remove cell
						grid[index] = false;
						lbl.setForeground(Color.white);
						lbl.setBackground(Color.black);
					} else {
						// activate cell
						grid[index] = true;
						lbl.setForeground(Color.black);
						lbl.setBackground(Color.white);
					}
				}
				@Override
				public void mouseEntered(MouseEvent e) {}
				@Override
				public void mouseExited(MouseEvent e) {}
				@Override
				public void mousePressed(MouseEvent e) {}
				@Override
				public void mouseReleased(MouseEvent e) {}
			});
			gridPanel.add(lbl);
		}
		guiFrame.add(gridPanel, BorderLayout.CENTER);
		guiFrame.validate();
	}

	/**
	 * Loads the cache for the current cgtDbSize on a separate thread, so the event thread is not
	 * blocked during the load.
	 */
	private void loadDB() {
		final DatabasePersistence gen = new DatabasePersistence();
		cgtDatabaseGeneratorThread = new Thread() {
			@Override
			public void run() {
				gen.loadCache(cgtDbSize);
				// The cache is stored before the flag is cleared, so a worker that sees the null
				// field also sees the new cache.
				cgtDatabase = gen.getCache();
				cgtDatabaseGeneratorThread = null;
			}
		};
		cgtDatabaseGeneratorThread.start();

	}

	/**
	 * Appends without a newline; the text is handed to the event thread, so this may be called
	 * from worker threads.
	 */
	@Override
	public void printStatus(String status) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				consoleTextArea.append(status);
			}
		});
	}

	@Override
	public void printStatusLine(String status) {
		// Like printStatus but ends the text with a newline. invokeLater runs tasks in the order
		// they were posted, so lines appear in call order.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				consoleTextArea.append(status + "\n");
			}
		});
	}
}
