/*
 * Receives progress text, written either inline or as a whole line.
 */
package nl.jalrito.dke.util;

public interface IStatusListener {
	public void printStatus(String status);
	
	public void printStatusLine(String status);
}
