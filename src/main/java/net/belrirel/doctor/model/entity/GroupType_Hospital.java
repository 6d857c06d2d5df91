/*
 * Accepts a JSON object but reads nothing from it, so every instance is empty whatever the input.
 */
package net.belrirel.doctor.model.entity;

import org.json.JSONObject;

import xtom.frame.XtomObject;
import xtom.frame.exception.DataParseException;

/**
 * 医院分组
 */
public class GroupType_Hospital extends XtomObject {
	public GroupType_Hospital(JSONObject jsonObject) throws DataParseException {
	}
}
