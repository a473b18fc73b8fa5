package nl.jalrito.dke.cgt;

import java.io.Serializable;

/**
 * Contains statistics about the kinds of game values recorded by the solver.
 */
public class CGTStatistics implements Serializable {

	private static final long serialVersionUID = 6893861220852961639L;
	/**
	 * Column names must stay in the same order as the fields written by toCSV. The "Nimber" column
	 * carries cgtNimberNonZero, and cgtNimber has no column.
	 */
	public static final String COLUMN_DESCRIPTOR = "Total\tZero\tNumber Non-Zero\tMult. Up\tNimber\tTiny/Miny\tAny combination Number+Mult. Up+Nimber+Tiny/Miny\tSwitch";
	public final int GAMES;

	public int cgtNumberZero;
	public int cgtNimber;
	public int cgtNimberNonZero;
	public int cgtNumberNonZero;
	public int cgtUp;
	public int cgtNumberUpStarTinyMiny;
	public int cgtTinyMiny;
	public int cgtSwitch;

	/**
	 * Creates a new instance.
	 *
	 * @param games the number of games that were recorded for this instance.
	 */
	public CGTStatistics(int games) {

		// The game count is fixed when the object is built. All counters start at zero and are
		// filled in by whoever records the games.
		this.GAMES = games;
	}

	/**
	 * Presents the statistics in a column-based, tab-delimited fashion.
	 *
	 * @return a column-based representation of the statistics.
	 */
	public String toCSV() {
		// Writes eight tab-separated fields in COLUMN_DESCRIPTOR order, with no trailing tab or
		// newline.
		StringBuilder sb = new StringBuilder();
		sb.append(GAMES);
		sb.append("\t" + cgtNumberZero);
		sb.append("\t" + cgtNumberNonZero);
		sb.append("\t" + cgtUp);
		sb.append("\t" + cgtNimberNonZero);
		sb.append("\t" + cgtTinyMiny);
		sb.append("\t" + cgtNumberUpStarTinyMiny);
		sb.append("\t" + cgtSwitch);
		return sb.toString();
	}

	/**
	 * Presents the statistics in a human-readable fashion.
	 *
	 * @return a textual representation of the statistics.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("DB Statistics:\nGames: " + GAMES);

		// Categories with a zero count are left out, so a missing line means zero.
		if (cgtNumberZero > 0) {
			sb.append("\nZero: " + cgtNumberZero);
		}
		if (cgtNumberNonZero > 0) {
			sb.append("\nNumber: " + cgtNumberNonZero);
		}
		if (cgtUp > 0) {
			sb.append("\nn * Up: " + cgtUp);
		}
		if (cgtNimber > 0) {
			sb.append("\nNimber: " + cgtNimber);
		}
		if (cgtNimberNonZero > 0) {
			sb.append("\nNimber Non-Zero: " + cgtNimberNonZero);
		}
		if (cgtTinyMiny > 0) {
			sb.append("\nTiny/Miny: " + cgtTinyMiny);
		}
		if (cgtNumberUpStarTinyMiny > 0) {
			sb.append("\nCombination Number, Up, Nimber, Tiny: " + cgtNumberUpStarTinyMiny);
		}
		if (cgtSwitch > 0) {
			sb.append("\nSwitch: " + cgtSwitch);
		}
		return sb.toString();
	}
}
