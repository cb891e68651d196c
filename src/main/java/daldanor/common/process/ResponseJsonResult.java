/*
 * Response whose result is a Gson JsonElement. process builds a JsonObject with processOk, an
 * optional processedException object and an optional methodResult. errorMessage is set only as a
 * side effect of process, so getExceptionString returns null until process has run with an
 * exception attached.
 */
package daldanor.common.process;

import daldanor.common.exceptions.ProcessedException;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class ResponseJsonResult implements ResponseResult {

	private static final long serialVersionUID = 4196496557335287867L;
	private boolean processOk;
	private boolean unauthorized = false;
	private ProcessedException processedException;
	private JsonElement methodResult;
	private String errorMessage;
	
	/**
	 * A new result reports failure until setProcessOk(true) is called.
	 */
	public ResponseJsonResult() {
		processOk = false;
	}

	@Override
	public boolean isProcessOk() {
		return this.processOk;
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
	public void setProcessOk(boolean processOk) {
		this.processOk = processOk;
	}

	@Override
	public ProcessedException getProcessedException() {
		return this.processedException;
	}

	@Override
	public void setProcessedException(ProcessedException processedException) {
		this.processedException = processedException;
	}

	@Override
	public Object getResult() {
		return this.methodResult;
	}
	
	public void setMethodResult(JsonElement methodResult) {
		this.methodResult = methodResult;
	}

	@Override
	public String getExceptionString() {
		return this.errorMessage;
	}
	
	@Override
	public JsonObject process() {
		JsonObject processRequest = new JsonObject();
		processRequest.addProperty("processOk", this.processOk);

		// With no exception attached, the processedException key is left out of the output rather
		// than written as null.
		if (this.processedException != null) {
			JsonObject processedException = new JsonObject();
			processedException.addProperty("exceptionType", this.processedException.getExceptionType());
			processedException.addProperty("message", this.processedException.getMessage());
			processedException.addProperty("causeMessage", this.processedException.getCauseMessage());
			processedException.addProperty("stackTrace", this.processedException.getStackTrace());
			processedException.addProperty("action", this.processedException.getAction());

			processRequest.add("processedException", processedException);
			
			// Only the exception's message is kept here, not the full labelled text the other
			// result types build.
			this.errorMessage = this.processedException.getMessage();
		}
		
		// A null methodResult likewise leaves the key out of the JSON.
		if (methodResult != null) {
			processRequest.add("methodResult", methodResult);
		}
		
		return processRequest;
	}

}
