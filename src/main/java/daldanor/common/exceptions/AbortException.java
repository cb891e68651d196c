/*
 * An unchecked exception built from a message, a cause or both, so no method has to declare it.
 */
package daldanor.common.exceptions;

/**
 * Aborts the operation in progress.
 */
public class AbortException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public AbortException(String message) {
		super(message);
	}

	public AbortException(Throwable cause) {
		super(cause);
	}

	public AbortException(String message, Throwable cause) {
		super(message, cause);
	}
}
