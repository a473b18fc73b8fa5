/*
 * Four grid neighbours, each with an id and a one-cell step.
 */
package nl.jalrito.dke.util;

public enum Direction {
	/**
	 * Y grows downward here: ABOVE steps y by -1 and BELOW by +1.
	 */
	ABOVE(0, 0, -1), RIGHT(1, 1, 0), BELOW(2, 0, 1), LEFT(3, -1, 0);
	
	public final short id;
	
	public final short offsetX;
	public final short offsetY;
	
	Direction(int id, int offsetX, int offsetY) {
		this.id = (short) id;
		this.offsetX = (short) offsetX;
		this.offsetY = (short) offsetY;
	}
}
