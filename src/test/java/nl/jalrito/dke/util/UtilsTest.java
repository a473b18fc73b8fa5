/*
 * Checks Utils: saving an object to a file and loading it back, text layout and padding, lenient
 * int parsing, duration formatting and timestamp patterns.
 */
package nl.jalrito.dke.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class UtilsTest {

	@Test
	public void persistenceGivesTheStoredObjectBack(@TempDir Path dir) {
		List<Object> stored = new ArrayList<>(List.of("position", 7));
		String path = dir.resolve("store.dat").toString();
		Utils.storePersistence(path, stored);
		assertEquals(stored, Utils.loadPersistence(path));
		assertNull(Utils.loadPersistence(dir.resolve("missing.dat").toString()));
	}

	@Test
	public void textHelpersLayOutAndParse() {
		// Blocks are joined side by side with the separator. Each block is padded to its widest
		// line, and null and empty blocks are left out. For example, "a" becomes "a " to match
		// "bb", and the second line of "ccc" becomes three spaces.
		assertEquals("a |ccc\nbb|   ", Utils.concatMultiLineHorizontal("|", "a\nbb", null, "", "ccc"));
		// 3723000000005 ns is 3723 s plus 5 ns, which is 1 h 2 min 3 s, with the nanoseconds
		// padded to nine digits.
		assertEquals("01:02:03.000000005", Utils.formatDurationFromNanos(3723000000005L));
		assertEquals("007", Utils.padLeft("7", 3, '0'));
		// padLeft never shortens a string that is already longer than the width.
		assertEquals("1234", Utils.padLeft("1234", 2, '0'));
		assertEquals("ab..", Utils.padRight("ab", 4, '.'));
		assertEquals(-12, Utils.tryParseInt("-12"));
		// Input that does not parse gives 0 instead of throwing.
		assertEquals(0, Utils.tryParseInt("12a"));
		assertTrue(Utils.getTimestamp(Utils.DATE_yyyyMMddhhmmss).matches("\\d{14}"));
		// hours run to 23, so an afternoon is not written as the morning
		Date afternoon = new GregorianCalendar(2026, Calendar.DECEMBER, 13, 15, 4, 5).getTime();
		assertEquals("2026/12/13 15:04:05", new SimpleDateFormat(Utils.DATE_yyyy_MM_dd_hh_mm_ss).format(afternoon));
		assertEquals("20261213150405", new SimpleDateFormat(Utils.DATE_yyyyMMddhhmmss).format(afternoon));
	}
}
