/*
 * Stands in for the Control iD fingerprint reader SDK (CIDBio): the return codes of its calls.
 */
package CIDBio;

public enum RetCode {
	SUCCESS,
	ERROR_CAPTURE_TIMEOUT
}
