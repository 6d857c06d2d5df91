/*
 * Stand-in for the xtom.frame framework: a reply that could not be read.
 */
package xtom.frame.exception;

public class DataParseException extends Exception {
	private static final long serialVersionUID = 1L;

	public DataParseException(String msg) {
		super(msg);
	}

	public DataParseException(Throwable cause) {
		super(cause);
	}
}
