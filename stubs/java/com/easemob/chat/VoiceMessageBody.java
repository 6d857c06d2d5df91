/*
 * Stand-in for the Easemob chat SDK: a voice message's content (the recorded file and its length
 * in seconds).
 */
package com.easemob.chat;

import java.io.File;

public class VoiceMessageBody extends MessageBody {
	private final String localUrl;
	private final int length;

	/**
	 * Keeps only the local path; Easemob's SDK also holds the remote copy of the recording.
	 */
	public VoiceMessageBody(File file, int length) {
		this.localUrl = file.getAbsolutePath();
		this.length = length;
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public int getLength() {
		return length;
	}
}
