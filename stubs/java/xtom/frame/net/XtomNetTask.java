/*
 * Stand-in for the xtom.frame framework: one request, its form fields and files, and how its
 * JSON reply is read.
 */
package xtom.frame.net;

import java.util.HashMap;

import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

public abstract class XtomNetTask extends XtomObject {
	private int id;
	private String path;
	private HashMap<String, String> params;
	private HashMap<String, String> files;
	private String description;

	public XtomNetTask(int id, String path, HashMap<String, String> params) {
		this(id, path, params, (String) null);
	}

	public XtomNetTask(int id, String path, HashMap<String, String> params,
			String description) {
		this.id = id;
		this.path = path;
		this.params = params == null ? new HashMap<String, String>() : params;
		this.description = description;
	}

	/** A task whose files (field name to local path) go up as multipart. */
	public XtomNetTask(int id, String path, HashMap<String, String> params,
			HashMap<String, String> files) {
		this(id, path, params);
		this.files = files;
	}

	/** Reads the reply; what it returns reaches the success callback. */
	public abstract Object parse(JSONObject jsonObject) throws DataParseException;

	public int getId() {
		return id;
	}

	public String getPath() {
		return path;
	}

	public HashMap<String, String> getParams() {
		return params;
	}

	public HashMap<String, String> getFiles() {
		return files;
	}

	public String getDescription() {
		return description;
	}
}
