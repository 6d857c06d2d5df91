/*
 * Pairs a chat id with a service package id as a plain value object, with only accessors and a
 * toString that lists both fields.
 */
package net.belrirel.doctor.chathx.db;

import xtom.frame.XtomObject;

public class Conversation extends XtomObject {
	private String id; // 环信id
	private String packdetail_id; // 服务包id

	public Conversation(String id, String packdetail_id) {
		super();
		this.id = id;
		this.packdetail_id = packdetail_id;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPackdetail_id() {
		return packdetail_id;
	}

	public void setPackdetail_id(String packdetail_id) {
		this.packdetail_id = packdetail_id;
	}

	@Override
	public String toString() {
		return "Conversation [id=" + id + ", packdetail_id=" + packdetail_id + "]";
	} 
	
}
