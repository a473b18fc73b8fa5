/*
 * Unchecked exception for an action that may not be taken, with an optional message.
 */
package nl.jalrito.dke.cgt.exception;

public class IllegalActionException extends RuntimeException {

	private static final long serialVersionUID = 6448105790095512154L;

	public IllegalActionException() {
		super();
	}
	
	public IllegalActionException(String message) {
		super(message);
	}
}
