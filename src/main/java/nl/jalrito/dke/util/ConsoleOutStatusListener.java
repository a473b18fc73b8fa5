/*
 * Writes status text to standard output; printStatusLine also ends the line.
 */
package nl.jalrito.dke.util;

public class ConsoleOutStatusListener implements IStatusListener {
	@Override
	public void printStatus(String status) {
		System.out.print(status);
	}
	
	@Override
	public void printStatusLine(String status) {
		System.out.println(status);
	}
}
