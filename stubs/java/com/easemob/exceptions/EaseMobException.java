/*
 * Stand-in for the Easemob chat SDK: its checked exception (missing attribute, not signed in).
 */
package com.easemob.exceptions;

public class EaseMobException extends Exception {
	private static final long serialVersionUID = 1L;

	public EaseMobException(String message) {
		super(message);
	}
}
