/*
 * Appends status text to a file inside a results directory. Each call reopens the file in append
 * mode and closes it again, so every message is flushed to disk before the call returns.
 */
package nl.jalrito.dke.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

public class FileOutStatusListener implements IStatusListener {
	private final String filename;
	private Writer writer;
	
	public FileOutStatusListener(String filename) {
		super();
		this.filename = "results/" + filename;
		File resultsDir = new File("results");
		if (!resultsDir.exists()) {
			resultsDir.mkdir();
		}
		try {
			// Opening without append mode truncates any existing file, so each listener starts
			// from an empty file. If opening fails, the writer stays null, which tryClose ignores.
			this.writer = new BufferedWriter(new FileWriter(this.filename));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			Utils.tryClose(this.writer);
		}
	}
	
	@Override
	public void printStatus(String status) {
		try {
			// Append mode keeps earlier messages. The field only holds the latest writer.
			this.writer = new BufferedWriter(new FileWriter(this.filename, true));
			this.writer.write(status);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			Utils.tryClose(this.writer);
		}
	}
	
	@Override
	public void printStatusLine(String status) {
		try {
			this.writer = new BufferedWriter(new FileWriter(this.filename, true));
			this.writer.write(status + "\n");
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			Utils.tryClose(this.writer);
		}
	}
}
