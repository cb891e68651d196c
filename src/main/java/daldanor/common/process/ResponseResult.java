/*
 * Common serializable contract for responses: success and unauthorized flags, a result object, a
 * process step that yields what is sent, and an attached exception with its text form.
 */
package daldanor.common.process;

import daldanor.common.exceptions.ProcessedException;

import java.io.Serializable;

public interface ResponseResult extends Serializable {

	public boolean isProcessOk();
	
	public boolean isUnauthorized();	
	
	public void unauthorize();

	public void setProcessOk(boolean processOk);
	
	public Object getResult();
	
	public Object process();
	
	public void setProcessedException(ProcessedException processedException);
	
	public ProcessedException getProcessedException();
	
	public String getExceptionString();
}
