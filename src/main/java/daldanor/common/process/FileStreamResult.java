/*
 * Response that carries a File as its result. process returns the object itself, and processOk
 * starts false. Attaching a processed exception also builds the string that getExceptionString
 * returns.
 */
package daldanor.common.process;

import daldanor.common.exceptions.ProcessedException;

import java.io.File;

public class FileStreamResult implements ResponseResult {

	private static final long serialVersionUID = -6734617307041667493L;
	
	private boolean processOk;
	private boolean unauthorized = false;
	private String errorMessage;
	private ProcessedException processedException;
	
	private File file;
	
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public File getFile() {
		return file;
	}
	
	public void setFile(File file) {
		this.file = file;
	}

	@Override
	public boolean isProcessOk() {
		return processOk;
	}

	@Override
	public boolean isUnauthorized() {
		return this.unauthorized;
	}

	@Override
	public void unauthorize() {
		this.unauthorized = true;
	}
	
	@Override
	public void setProcessOk(boolean processOk) {
		this.processOk = processOk;
	}

	@Override
	public Object getResult() {
		return this.file;
	}
	
	@Override
	public Object process() {
		return this;
	}

	@Override
	public void setProcessedException(ProcessedException processedException) {
		this.processedException = processedException;
		
		// The labels are appended with no separators between parts, so the text runs together, for
		// example "exceptionType: Xmessage: ...". The argument must not be null.
		StringBuilder exception = new StringBuilder();
		exception.append("exceptionType: ").append(processedException.getExceptionType())
		.append("message: ").append(processedException.getMessage())
		.append("causeMessage: ").append(processedException.getCauseMessage())
		.append("stackTrace: ").append(processedException.getStackTrace())
		.append("action: ").append(processedException.getAction());

		errorMessage = exception.toString();
	}

	@Override
	public ProcessedException getProcessedException() {
		return this.processedException;
	}

	@Override
	public String getExceptionString() {
		return this.errorMessage;
	}

}
