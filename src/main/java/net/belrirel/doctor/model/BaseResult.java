/*
 * Reads the status, message and error code that every server reply shares, wrapping any read
 * failure in DataParseException.
 */
package net.belrirel.doctor.model;

import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * 服务器返回结果：status、msg、error_code
 */
public class BaseResult extends XtomObject {
	private int status;
	private String msg;
	private int error_code;

	public BaseResult(JSONObject jsonObject) throws DataParseException {
		// A null object is allowed and leaves status and error_code at 0 and msg null.
		if (jsonObject == null)
			return;
		try {
			// optInt returns 0 for a missing or non-numeric value, so a status of 0 also covers an
			// absent key.
			status = jsonObject.optInt("status");
			// isNull is true for both a missing key and a JSON null, and either one gives null
			// rather than the text "null".
			msg = jsonObject.isNull("msg") ? null : jsonObject.getString("msg");
			error_code = jsonObject.optInt("error_code");
		} catch (Exception e) {
			throw new DataParseException(e);
		}
	}

	public int getStatus() {
		return status;
	}

	public String getMsg() {
		return msg;
	}

	public int getError_code() {
		return error_code;
	}
}
