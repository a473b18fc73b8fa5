package nl.jalrito.dke.cgt;

/**
 * Base class for games that can be valued with combinatorial game theory.
 */
public abstract class CGTGame implements Comparable<CGTGame> {

}
