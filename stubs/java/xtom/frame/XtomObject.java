/*
 * Stand-in for the xtom.frame framework, which no registry serves: the members the app calls,
 * written from its callers.
 */
package xtom.frame;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.util.XtomLogger;

/**
 * Base of the framework's plain objects: logging and the empty-string test.
 */
public class XtomObject {

	/**
	 * True for null, an empty or blank text, and the text "null" that the server sends for an
	 * absent value.
	 */
	protected boolean isNull(CharSequence str) {
		return str == null || str.toString().trim().length() == 0
				|| "null".equals(str.toString().trim());
	}

	/**
	 * The text under a key of a reply, or null when the key is absent or null.
	 */
	protected String get(JSONObject jsonObject, String name) throws JSONException {
		return jsonObject.isNull(name) ? null : jsonObject.getString(name);
	}

	protected void println(Object msg) {
		if (XtomConfig.LOG)
			System.out.println(msg);
	}

	protected void log_i(String msg) {
		XtomLogger.i(getClass().getSimpleName(), msg);
	}

	protected void log_d(String msg) {
		XtomLogger.d(getClass().getSimpleName(), msg);
	}

	protected void log_w(String msg) {
		XtomLogger.w(getClass().getSimpleName(), msg);
	}

	protected void log_e(String msg) {
		XtomLogger.e(getClass().getSimpleName(), msg);
	}
}
