/*
 * Checks the status listeners and the text summary of GlobalConfig. Messages are recorded in
 * memory or read back from the file written under results/.
 */
package nl.jalrito.dke.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import nl.jalrito.dke.GlobalConfig;

public class StatusListenerTest {

	private static class Recorder implements IStatusListener {
		/**
		 * Both methods append to this one builder, and only printStatusLine adds '\n'. Comparing
		 * the text therefore shows both the order and the kind of each call.
		 */
		final StringBuilder text = new StringBuilder();

		@Override
		public void printStatus(String status) {
			text.append(status);
		}

		@Override
		public void printStatusLine(String status) {
			text.append(status).append('\n');
		}
	}

	@Test
	public void fileListenerStartsFreshThenAppends() throws IOException {
		File file = new File("results/status-listener-test.txt");
		try {
			FileOutStatusListener listener = new FileOutStatusListener(file.getName());
			listener.printStatus("a");
			listener.printStatusLine("b");
			// The file is read right after the calls, so the writes must already be on disk at
			// this point.
			assertEquals("ab\n", Files.readString(file.toPath()));
			// A second listener on the same name truncates the file instead of adding to it.
			new FileOutStatusListener(file.getName());
			assertEquals("", Files.readString(file.toPath()));
		} finally {
			file.delete();
			// A directory delete only succeeds when it is empty, so results/ stays if other files
			// are in it.
			file.getParentFile().delete();
		}
	}

	@Test
	public void multiListenerHandsEachMessageOnceToEachListener() {
		Recorder first = new Recorder();
		Recorder second = new Recorder();
		MultiStatusListener multi = new MultiStatusListener();
		multi.addListener(first);
		// first is added twice but still receives "xy\n" only once, so adding a listener twice
		// does not double its messages. After removeListener, first receives nothing more.
		multi.addListener(first);
		multi.addListener(second);
		multi.printStatus("x");
		multi.printStatusLine("y");
		multi.removeListener(first);
		multi.printStatus("z");
		assertEquals("xy\n", first.text.toString());
		assertEquals("xy\nz", second.text.toString());
	}

	@Test
	public void configSummaryNamesTheOptions() {
		String summary = new GlobalConfig(false, 7, true, false, true, false, true, false, true, false).toString();
		for (String line : new String[] { "Move Ordering: false", "DB Size: 7", "Generate Sub-Games: true",
				"Order Sub-Games: false", "Prune Numbers: true", "Prune Switches: false", "Prune Infinitesimals: true",
				"Prune All: false", "Split Sub-Games: false" }) {
			// Each option must appear in the summary as its own line, indented by two spaces and
			// ending in a newline.
			assertTrue(summary.contains("  " + line + "\n"), line);
		}
	}
}
