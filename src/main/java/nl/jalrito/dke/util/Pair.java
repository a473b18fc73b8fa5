/*
 * Holds two values in final fields and derives equality and hash from both of them, so equal pairs
 * hash alike in sets and maps.
 */
package nl.jalrito.dke.util;

import java.util.Objects;

/**
 * Two values held together; pairs are equal when both parts are equal.
 */
public class Pair<A, B> {
	private final A first;
	private final B second;
	
	public Pair(A first, B second) {
		this.first = first;
		this.second = second;
	}
	
	public A getFirst() {
		return first;
	}
	
	public B getSecond() {
		return second;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// Compares runtime classes, so an instance of a subclass never equals a plain Pair.
		if (obj == null || getClass() != obj.getClass())
			return false;
		Pair<?, ?> other = (Pair<?, ?>) obj;
		return Objects.equals(first, other.first) && Objects.equals(second, other.second);
	}
	
	@Override
	public int hashCode() {
		return Objects.hash(first, second);
	}
}
