/*
 * Stand-in for the cgsuite library's Stop, which no package registry serves. Written for this
 * project from its callers and from combinatorial game theory; only what the project calls.
 */
package cgsuite;

import java.io.Serializable;

/**
 * The number reached when both players alternately play their best until a number is reached, and
 * who is to move there.
 */
public final class Stop implements Serializable {

	private static final long serialVersionUID = 1L;

	private final DyadicRational stoppingValue;
	private final int stopType;

	Stop(DyadicRational stoppingValue, int stopType) {
		this.stoppingValue = stoppingValue;
		this.stopType = stopType;
	}

	public DyadicRational getStoppingValue() {
		return stoppingValue;
	}

	/**
	 * 0 when Left is to move at the stopping value, 1 when Right is.
	 */
	public int getStopType() {
		return stopType;
	}

	/**
	 * Compares from Left's point of view: a higher value is better, and at equal values the stop
	 * where Right is to move.
	 */
	int compareForLeft(Stop other) {
		int byValue = stoppingValue.compareTo(other.stoppingValue);
		return byValue != 0 ? byValue : Integer.compare(stopType, other.stopType);
	}
}
