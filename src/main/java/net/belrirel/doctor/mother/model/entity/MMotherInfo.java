/*
 * A mother's profile that is parsed entirely by User's constructor and adds no fields of its own.
 */
package net.belrirel.doctor.mother.model.entity;

import org.json.JSONObject;

import net.belrirel.doctor.model.entity.User;

import xtom.frame.exception.DataParseException;

/**
 * 妈咪的个人信息
 */
public class MMotherInfo extends User {
	public MMotherInfo(JSONObject jsonObject) throws DataParseException {
		super(jsonObject);
	}
}
