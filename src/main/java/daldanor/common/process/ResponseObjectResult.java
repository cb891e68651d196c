/*
 * Response that holds any object as its result. process returns the object itself, so the caller
 * works with this instance directly. Unlike the JSON variant, the error string is built as soon as
 * the exception is attached.
 */
package daldanor.common.process;

import daldanor.common.exceptions.ProcessedException;

import java.io.Serializable;

public class ResponseObjectResult implements Serializable, ResponseResult {
	
	private static final long serialVersionUID = -3875948637991509030L;
	
	private Object result;
	private boolean unauthorized;
	private boolean processOk;
	private String errorMessage;
	private ProcessedException processedException;
	
	/**
	 * processOk is left false, so a new result reports failure until it is set.
	 */
	public ResponseObjectResult() {
		this.unauthorized = false;
	}
	
	@Override
	public Object getResult() {
		return result;
	}

	public void setResult(Object result) {
		this.result = result;
	}
	
	@Override
	public boolean isProcessOk() {
		return this.processOk;
	}

	@Override
	public void setProcessOk(boolean processOk) {
		this.processOk = processOk;
	}
	
	@Override
	public boolean isUnauthorized() {
		return this.unauthorized;
	}

	@Override
	public void unauthorize() {
		this.unauthorized = true;
	}

	public void setUnauthorized(boolean unauthorized) {
		this.unauthorized = unauthorized;
	}
	
	@Override
	public String getExceptionString() {
		return this.errorMessage;
	}
	
	@Override
	public Object process() {
		return this;
	}
	
	@Override
	public void setProcessedException(ProcessedException processedException) {
		// The parts are joined without separators, for example "exceptionType: Xmessage: ...". The
		// argument must not be null.
		StringBuilder exception = new StringBuilder();
		exception.append("exceptionType: ").append(processedException.getExceptionType())
		.append("message: ").append(processedException.getMessage())
		.append("causeMessage: ").append(processedException.getCauseMessage())
		.append("stackTrace: ").append(processedException.getStackTrace())
		.append("action: ").append(processedException.getAction());

		this.errorMessage = exception.toString();
		
		this.processedException = processedException;
	}

	@Override
	public ProcessedException getProcessedException() {
		return this.processedException;
	}
}
