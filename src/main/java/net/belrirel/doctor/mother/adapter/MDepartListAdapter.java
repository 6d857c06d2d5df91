/*
 * Reuses GroupTypeDiseaseAdapter for departments with the caller's keyid. It then sets keytype to
 * "25" after the parent constructor, so this value takes effect.
 */
package net.belrirel.doctor.mother.adapter;

import android.content.Context;

import java.util.ArrayList;

import net.belrirel.doctor.adapter.GroupTypeDiseaseAdapter;
import net.belrirel.doctor.mother.model.entity.GroupType_Disease;

/**
 * 科室列表：每行一个科室名称，点击列出它的医生
 */
public class MDepartListAdapter extends GroupTypeDiseaseAdapter {

	public MDepartListAdapter(Context context, ArrayList<GroupType_Disease> depts, String keyid) {
		super(context, depts, keyid);
		keytype = "25";
	}
}
