/*
 * Unchecked exception whose no-argument constructor writes an INFO line through DaldanorLogger;
 * the other constructors only pass their arguments to RuntimeException.
 */
package daldanor.common.exceptions;

import daldanor.common.log.DaldanorLogger;

public class AbortTimeoutException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * The line is written when the object is built, even if it is later caught or never thrown.
	 */
	public AbortTimeoutException() {
        super();
        DaldanorLogger.info("Operações do PDV abortadas por tempo de inatividade");
    }

	public AbortTimeoutException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

	public AbortTimeoutException(String message, Throwable cause) {
		super(message, cause);
	}

	public AbortTimeoutException(String message) {
		super(message);
	}

	public AbortTimeoutException(Throwable cause) {
		super(cause);
	}
	
    
}
