/*
 * An unchecked exception with message and cause constructors; DateUtils and Reflections throw it
 * for invalid dates, missing properties and enums without a codigo field.
 */
package daldanor.common.exceptions;

/**
 * An unexpected failure of the application itself.
 */
public class ApplicationException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ApplicationException() {
		super();
	}

	public ApplicationException(String message) {
		super(message);
	}

	public ApplicationException(Throwable cause) {
		super(cause);
	}

	public ApplicationException(String message, Throwable cause) {
		super(message, cause);
	}
}
