/*
 * Stand-in for the Easemob chat SDK: one chat message (type, body, string attributes, sender,
 * receiver, time, direction). Stored by EMChatManager in the table chat; the column msgbody holds
 * the JSON of toBody(): {"type":"TXT","msg":…} or {"type":"VOICE","file":…,"length":…}, with
 * the attributes under "ext".
 */
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class EMMessage {
	/**
	 * Lacks Easemob's other message types, such as LOCATION, VIDEO, FILE and CMD.
	 */
	public enum Type {
		TXT, IMAGE, VOICE
	}

	public enum Direct {
		SEND, RECEIVE
	}

	public Direct direct;
	Type type;
	MessageBody body;
	JSONObject attributes = new JSONObject();
	String msgId, from, to;
	long msgTime;

	EMMessage(Type type, Direct direct) {
		this.type = type;
		this.direct = direct;
	}

	/** 新建一条待发送的消息，发送前用setReceipt指定接收方、addBody加内容 */
	public static EMMessage createSendMessage(Type type) {
		return new EMMessage(type, Direct.SEND);
	}

	public void setReceipt(String to) {
		this.to = to;
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public Type getType() {
		return type;
	}

	public MessageBody getBody() {
		return body;
	}

	public String getMsgId() {
		return msgId;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public void setAttribute(String name, String value) {
		try {
			attributes.put(name, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public String getStringAttribute(String name) throws EaseMobException {
		if (!attributes.has(name))
			throw new EaseMobException("attribute " + name + " not found");
		return attributes.optString(name);
	}

	public boolean getBooleanAttribute(String name, boolean defaultValue) {
		return attributes.optBoolean(name, defaultValue);
	}

	/**
	 * An IMAGE message keeps only its type and attributes, because only text and voice bodies are
	 * written to the JSON.
	 */
	String toBody() throws JSONException {
		JSONObject json = new JSONObject().put("type", type.name()).put("ext", attributes);
		if (body instanceof TextMessageBody)
			json.put("msg", ((TextMessageBody) body).getMessage());
		if (body instanceof VoiceMessageBody)
			json.put("file", ((VoiceMessageBody) body).getLocalUrl()).put("length",
					((VoiceMessageBody) body).getLength());
		return json.toString();
	}

	static EMMessage fromBody(String text, Direct direct) throws JSONException {
		JSONObject json = new JSONObject(text);
		EMMessage message = new EMMessage(Type.valueOf(json.getString("type")), direct);
		message.attributes = json.getJSONObject("ext");
		if (json.has("msg"))
			message.body = new TextMessageBody(json.getString("msg"));
		if (json.has("file"))
			message.body = new VoiceMessageBody(new File(json.getString("file")),
					json.getInt("length"));
		return message;
	}

	@Override
	public String toString() {
		return "EMMessage[" + msgId + ", " + type + ", " + from + " -> " + to + "]";
	}
}
