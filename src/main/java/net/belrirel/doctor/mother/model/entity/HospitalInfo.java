/*
 * A hospital entry parsed exactly like GroupType_Disease, reading only id and name.
 */
package net.belrirel.doctor.mother.model.entity;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;

/**
 * 医院：同科室、疾病分组，有 id 与 name
 */
public class HospitalInfo extends GroupType_Disease {

	public HospitalInfo(JSONObject jsonObject) throws DataParseException {
		super(jsonObject);
	}
}
