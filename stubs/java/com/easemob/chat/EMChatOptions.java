/*
 * Stand-in for the Easemob chat SDK: chat options (read receipts).
 */
package com.easemob.chat;

public class EMChatOptions {
	boolean requireAck;

	/**
	 * Only stored; no read receipts are exchanged, unlike Easemob's SDK.
	 */
	public void setRequireAck(boolean requireAck) {
		this.requireAck = requireAck;
	}
}
