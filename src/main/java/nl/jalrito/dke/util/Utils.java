package nl.jalrito.dke.util;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class Utils {
	public static final String DATE_yyyy_MM_dd_hh_mm_ss = "yyyy/MM/dd HH:mm:ss";
	public static final String DATE_yyyyMMddhhmmss = "yyyyMMddHHmmss";
	
	private static final String NULL_STRING = "";
	private static final String LINE_BREAK = "\n";
	
	public static final int MINUTES_PER_HOUR = 60;
	public static final int SECONDS_PER_MINUTE = 60;
	public static final long NANOS_PER_SECOND = 1_000_000_000;
	public static final long NANOS_PER_MINUTE = NANOS_PER_SECOND * SECONDS_PER_MINUTE;
	public static final long NANOS_PER_HOUR = NANOS_PER_MINUTE * MINUTES_PER_HOUR;
	
	public static String getTimestamp(String dateFormat) {
		return new SimpleDateFormat(dateFormat).format(new Date());
	}
	
	/**
	 * Loads a persistence file. Can be casted as the desired object.
	 * 
	 * @param path
	 * 			the path to the file
	 * @return
	 * 			the object stored in the file or <code>null</code>
	 * @see Utils#loadPersistenceGeneric(String)
	 */
	public static Object loadPersistence(String path) {
		// Reads a gzip-compressed Java-serialized object; any I/O or class error is printed and
		// null is returned.
		Object obj = null;
		InputStream fis = null;
		ObjectInputStream ois = null;
		try {
			fis = new FileInputStream(path);
			fis = new GZIPInputStream(fis);
			ois = new ObjectInputStream(fis);
			obj = ois.readObject();
		} catch (IOException | ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			// Closing the object stream closes the gzip and file streams as well; closing fis
			// again then has no further effect.
			tryClose(ois, fis);
		}
		return obj;
	}
	
	/**
	 * Loads a persistence file. Returns the object as a specified type T.
	 * 
	 * @param path
	 * 			the path to the file
	 * @return
	 * 			the object stored in the file or <code>null</code>
	 * @see Utils#loadPersistence(String)
	 */
	@SuppressWarnings("unchecked")
	public static <T> T loadPersistenceGeneric(String path) {
		return (T) loadPersistence(path);
	}
	
	/**
	 * Use this only for string-like multiline-{@link Object}s, such as {@link String}s, {@link StringBuffer}s or {@link StringBuilder}s.
	 * 
	 * @param glue
	 * 			what goes between two strings
	 * @param strings
	 * 			the Objects to be concatenated, each one representing an atomic block
	 * @return
	 * 			a new {@link String}, built from the given {@link Object}s
	 */
	public static String concatMultiLineHorizontal(String glue, Object... strings) {
		// Lays out multi-line blocks side by side, padding each block to its widest line so the
		// columns line up.
		List<String[]> stringsLines = new ArrayList<>(); // store the split strings
		List<Integer> stringsMaxColumns = new ArrayList<>(); // store the max field lengths per string
		int rows = 0; // store the number of rows and compute it right here
		for (int i = 0; i < strings.length; i++) {
			if (strings[i] != null) {
				String objectString = strings[i].toString();
				// Null and empty inputs are dropped completely, so they get no glue and no column.
				if (!objectString.equals(NULL_STRING)) {
					String[] stringLines = objectString.split(LINE_BREAK);
					rows = Math.max(rows, stringLines.length);
					int maxCols = 0;
					for (String line : stringLines) {
						maxCols = Math.max(maxCols, line.length());
					}
					stringsLines.add(stringLines);
					stringsMaxColumns.add(maxCols);
				}
			}
		}
		
		StringBuilder sb = new StringBuilder();
		for (int row = 0; row < rows; row++) {
			for (int stringIndex = 0; stringIndex < stringsLines.size(); stringIndex++) {
				if (stringIndex != 0) {
					sb.append(glue);
				}
				String stringLine = NULL_STRING;
				// Shorter blocks are filled with blank padded lines in the lower rows.
				if (row < stringsLines.get(stringIndex).length) {
					stringLine = stringsLines.get(stringIndex)[row];
				}
				sb.append(stringLine);
				for (int padCols = stringLine.length(); padCols < stringsMaxColumns.get(stringIndex); padCols++) {
					sb.append(' ');
				}
			}
			// No trailing line break after the last row.
			if (row < rows - 1) {
				sb.append(LINE_BREAK);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Stores the object obj at given persistence file path.
	 * 
	 * @param path
	 * 			the path to the file
	 * @param obj
	 * 			the object to be stored; must implement <code>java.io.Serializable</code>
	 */
	public static void storePersistence(String path, Object obj) {
		// Writes gzip-compressed serialization; errors are only printed, so the caller cannot tell
		// whether the write failed.
		OutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			fos = new FileOutputStream(path);
			fos = new GZIPOutputStream(fos);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(obj);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			tryClose(oos, fos);
		}
	}
	
	/**
	 * Tries to close any number of Closeables. In case of <code>null</code> references, the reference will be ignored. In case of other errors, e.g. another IOException while trying to close the resources, the exception is printed via e.printStackTrace().
	 * 
	 * @param cs
	 * 			A sequence of closeables to close. Can also be <code>null</code>.
	 */
	public static void tryClose(Closeable... cs) {
		if (cs == null) {
			return;
		}
		
		for (Closeable c : cs) {
			try {
				if (c != null) {
					c.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Formats as HH:MM:SS.nnnnnnnnn, e.g. 3723000000005 ns gives 01:02:03.000000005. The hour
	 * field widens past 99 and is never truncated.
	 */
	public static String formatDurationFromNanos(long duration) {
		long hours = TimeUnit.NANOSECONDS.toHours(duration);
		duration -= (hours * NANOS_PER_HOUR);
		long minutes = TimeUnit.NANOSECONDS.toMinutes(duration);
		duration -= (minutes * NANOS_PER_MINUTE);
		long seconds = TimeUnit.NANOSECONDS.toSeconds(duration);
		duration -= (seconds * NANOS_PER_SECOND);
		StringBuilder sb = new StringBuilder();
		sb.append(padLeft(Long.toString(hours), 2, '0'));
		sb.append(':');
		sb.append(padLeft(Long.toString(minutes), 2, '0'));
		sb.append(':');
		sb.append(padLeft(Long.toString(seconds), 2, '0'));
		sb.append('.');
		sb.append(padLeft(Long.toString(duration), 9, '0'));
		return sb.toString();
	}
	
	public static String padRight(String str, int size, char padChar) {
		if (str.length() < size) {
			char[] temp = new char[size];
			int i;
			for (i = 0; i < str.length(); i++) {
				temp[i] = str.charAt(i);
			}
			for (; i < size; i++) {
				temp[i] = padChar;
			}
			str = new String(temp);
		}
		return str;
	}
	
	/**
	 * Strings already at or above size come back unchanged, never cut.
	 */
	public static String padLeft(String str, int size, char padChar) {
		if (str.length() < size) {
			char[] temp = new char[size];
			int i;
			for (i = 0; i < size - str.length(); i++) {
				temp[i] = padChar;
			}
			for (int j = 0; j < str.length(); j++) {
				temp[i] = str.charAt(j);
				i++;
			}
			str = new String(temp);
		}
		return str;
	}
	
	/**
	 * Returns 0 for text that does not parse, so a parsed 0 and a failure look the same.
	 */
	public static int tryParseInt(String string) {
		int number = 0;
		try {
			number = Integer.parseInt(string);
		} catch (NumberFormatException e) {}
		return number;
	}
}
