/*
 * Stand-in for the Easemob chat SDK: the messages exchanged with one user, oldest first.
 */
package com.easemob.chat;

import java.util.List;

public class EMConversation {
	private final String username;

	EMConversation(String username) {
		this.username = username;
	}

	public String getUserName() {
		return username;
	}

	/**
	 * Reads the message file again on every call instead of returning a list held in memory.
	 */
	public List<EMMessage> getAllMessages() {
		return EMChatManager.getInstance().query("participant=?", username);
	}
}
