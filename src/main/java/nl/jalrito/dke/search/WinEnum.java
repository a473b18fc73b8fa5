/*
 * Three outcomes, with UNKNOWN declared between LOSE and WIN.
 */
package nl.jalrito.dke.search;

public enum WinEnum {
	LOSE, UNKNOWN, WIN;
}
