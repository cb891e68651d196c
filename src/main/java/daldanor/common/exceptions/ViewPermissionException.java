package daldanor.common.exceptions;

/**
 * The user lacks the permission to see or run what was asked.
 */
public class ViewPermissionException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ViewPermissionException(String message) {
		super(message);
	}

	public ViewPermissionException(Throwable cause) {
		super(cause);
	}

	public ViewPermissionException(String message, Throwable cause) {
		super(message, cause);
	}
}
