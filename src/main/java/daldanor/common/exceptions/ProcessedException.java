package daldanor.common.exceptions;

import java.io.Serializable;

/**
 * A throwable as the server processed it: its type marker (APPLICATION_EXCEPTION, USER_EXCEPTION, ...), the action
 * advised, the messages, the root cause and its stack trace as text. It travels inside a response.
 */
public class ProcessedException implements Serializable {

	private static final long serialVersionUID = 1L;

	private String exceptionType;
	private String action;
	private String message;
	private String causeMessage;
	private String stackTrace;
	private Throwable cause;
	private Throwable causeTeste;

	public String getExceptionType() {
		return exceptionType;
	}

	public void setExceptionType(String exceptionType) {
		this.exceptionType = exceptionType;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getCauseMessage() {
		return causeMessage;
	}

	public void setCauseMessage(String causeMessage) {
		this.causeMessage = causeMessage;
	}

	public String getStackTrace() {
		return stackTrace;
	}

	public void setStackTrace(String stackTrace) {
		this.stackTrace = stackTrace;
	}

	public Throwable getCause() {
		return cause;
	}

	public void setCause(Throwable cause) {
		this.cause = cause;
	}

	public Throwable getCauseTeste() {
		return causeTeste;
	}

	public void setCauseTeste(Throwable causeTeste) {
		this.causeTeste = causeTeste;
	}
}
