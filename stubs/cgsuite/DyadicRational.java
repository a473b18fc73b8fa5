/*
 * Stand-in for the cgsuite library's DyadicRational, which no package registry serves. Written for
 * this project from its callers and from combinatorial game theory; only what the project calls.
 */
package cgsuite;

import java.io.Serializable;

/**
 * An immutable number p/2^k in lowest terms; the denominator is a power of two and the sign sits
 * on the numerator.
 */
public final class DyadicRational implements Comparable<DyadicRational>, Serializable {

	private static final long serialVersionUID = 1L;

	public static final DyadicRational ZERO = new DyadicRational(0, 1);

	private final int numerator;
	private final int denominator;

	/**
	 * Creates p/q for a power of two q, reduced to lowest terms.
	 */
	public DyadicRational(long numerator, long denominator) {
		while (denominator > 1 && numerator % 2 == 0) {
			numerator /= 2;
			denominator /= 2;
		}
		this.numerator = Math.toIntExact(numerator);
		this.denominator = Math.toIntExact(denominator);
	}

	public int getNumerator() {
		return numerator;
	}

	public int getDenominator() {
		return denominator;
	}

	public boolean isInteger() {
		return denominator == 1;
	}

	public DyadicRational plus(DyadicRational other) {
		long denominator = Math.max(this.denominator, other.denominator);
		return new DyadicRational(numerator * (denominator / this.denominator)
				+ other.numerator * (denominator / other.denominator), denominator);
	}

	public DyadicRational minus(DyadicRational other) {
		return plus(other.getInverse());
	}

	/**
	 * The additive inverse -x.
	 */
	public DyadicRational getInverse() {
		return new DyadicRational(-(long) numerator, denominator);
	}

	/**
	 * The largest multiple of 1/scale at or below this number, as a count of 1/scale steps.
	 */
	long floor(long scale) {
		return Math.floorDiv(numerator * scale, denominator);
	}

	@Override
	public int compareTo(DyadicRational other) {
		long denominator = Math.max(this.denominator, other.denominator);
		return Long.compare(numerator * (denominator / this.denominator),
				other.numerator * (denominator / other.denominator));
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof DyadicRational))
			return false;
		DyadicRational other = (DyadicRational) obj;
		return numerator == other.numerator && denominator == other.denominator;
	}

	@Override
	public int hashCode() {
		return 31 * numerator + denominator;
	}

	@Override
	public String toString() {
		return denominator == 1 ? Integer.toString(numerator) : numerator + "/" + denominator;
	}
}
