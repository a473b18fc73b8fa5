/*
 * Holds one move by its cell index and orientation, plus two mutable ordering scores; sorting uses
 * the scores first, then the creation number and index, while equality and hashing ignore the
 * creation number.
 */
package nl.jalrito.dke.domineering;

public class Action implements Comparable<Action> {
	public final short created;
	public final short index;
	/**
	 * Both scores start at zero, are set after construction and lead the sort order.
	 */
	public int abOrderValue;
	public short cgtOrderValue;
	public final boolean vertical;

	public Action(short index, boolean vertical, short created) {
		this.created = created;
		this.index = index;
		this.vertical = vertical;
		this.abOrderValue = 0;
		this.cgtOrderValue = 0;
	}

	@Override
	public int compareTo(Action other) {
		if (this == other)
			return 0;
		// The values are far from the int limits, so a difference cannot overflow and its sign is
		// the order.
		if (abOrderValue != other.abOrderValue)
			return abOrderValue - other.abOrderValue;
		// Ties on the first score fall back to the second, then to the creation number, then to
		// the index; the vertical flag never decides the order.
		if (cgtOrderValue != other.cgtOrderValue)
			return cgtOrderValue - other.cgtOrderValue;
		if (created != other.created)
			return created - other.created;
		
		return index - other.index;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Action other = (Action) obj;
		if (index != other.index)
			return false;
		if (vertical != other.vertical)
			return false;
		if (abOrderValue != other.abOrderValue)
			return false;
		if (cgtOrderValue != other.cgtOrderValue)
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only the final index and flag feed the hash, so changing the order scores leaves an
		// action's hash bucket unchanged.
		result = prime * result + index;
		result = prime * result + (vertical ? 1231 : 1237);
		return result;
	}

	@Override
	public String toString() {
		return "AltAction [index=" + index + ", vertical=" + vertical + ", abOrderValue=" + abOrderValue
				+ ", cgtOrderValue=" + cgtOrderValue + "]";
	}

}
