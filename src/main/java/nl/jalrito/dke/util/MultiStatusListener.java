/*
 * Forwards each status message to every registered listener, in the order they were added.
 */
package nl.jalrito.dke.util;

import java.util.ArrayList;
import java.util.List;

public class MultiStatusListener implements IStatusListener {
	private List<IStatusListener> listeners;
	
	public MultiStatusListener() {
		super();
		this.listeners = new ArrayList<>(2);
	}
	
	public void addListener(IStatusListener l) {
		// Duplicates, judged by equals, are skipped so a listener gets each message once.
		if (!this.listeners.contains(l)) {
			this.listeners.add(l);
		}
	}
	
	public void removeListener(IStatusListener l) {
		if (this.listeners.contains(l)) {
			this.listeners.remove(l);
		}
	}
	
	@Override
	public void printStatus(String status) {
		// If one listener throws an exception, the listeners after it get nothing.
		for (IStatusListener l : this.listeners) {
			l.printStatus(status);
		}
	}
	
	@Override
	public void printStatusLine(String status) {
		for (IStatusListener l : this.listeners) {
			l.printStatusLine(status);
		}
	}
}
