/*
 * Reuses GroupTypeDiseaseAdapter for hospitals with keyid "0". It then sets keytype to "27" after
 * the parent constructor has run, so this later value is the one that holds.
 */
package net.belrirel.doctor.mother.adapter;

import android.content.Context;

import java.util.ArrayList;

import net.belrirel.doctor.adapter.GroupTypeDiseaseAdapter;
import net.belrirel.doctor.mother.model.entity.HospitalInfo;

/**
 * 医院列表：每行一个医院名称，点击列出它的医生；空列表显示一行提示
 */
public class GroupHospitalAdapter extends GroupTypeDiseaseAdapter {

	public GroupHospitalAdapter(Context context, ArrayList<HospitalInfo> hospitals) {
		super(context, hospitals, "0");
		keytype = "27";
	}
}
