/*
 * Unchecked exception for elements that cannot be ordered against each other, with an optional
 * message.
 */
package nl.jalrito.dke.cgt.exception;

public class IncomparableElementsException extends RuntimeException {

	private static final long serialVersionUID = -4604139492951416481L;

	public IncomparableElementsException() {
		super();
	}
	
	public IncomparableElementsException(String message) {
		super(message);
	}
}
