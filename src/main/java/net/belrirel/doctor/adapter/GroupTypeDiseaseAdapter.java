/*
 * Lists disease categories, one name per row. Tapping a row opens the doctor list for that
 * category through MDoctorListActivity.opener, keyed by this adapter's keytype. Because keytype is
 * protected, a subclass can reuse the list for other groupings by changing it. A null or empty
 * list gives a single placeholder row.
 */
package net.belrirel.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import net.belrirel.doctor.R;
import net.belrirel.doctor.mother.MDoctorListActivity;
import net.belrirel.doctor.mother.model.entity.GroupType_Disease;

/**
 * 疾病分类列表：每行一个名称，点击列出它的医生；空列表显示一行提示
 */
public class GroupTypeDiseaseAdapter extends BaseAdapter {
	private ArrayList<? extends GroupType_Disease> groups;
	/** 点击一行时按它列医生：26 疾病，25 科室，27 医院 */
	protected String keytype = "26";

	public GroupTypeDiseaseAdapter(Context context, ArrayList<? extends GroupType_Disease> groups, String keyid) {
		super(context);
		this.groups = groups;
	}

	@Override
	public int getCount() {
		// One placeholder row when the list is empty, otherwise one row per group.
		return isEmpty() ? 1 : groups.size();
	}

	@Override
	public boolean isEmpty() {
		return groups == null || groups.size() == 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (isEmpty())
			return getEmptyView(parent);
		// Only a view with id R.id.textview, that is a row inflated here, is reused; the
		// placeholder is replaced.
		if (convertView == null || convertView.getId() != R.id.textview)
			convertView = LayoutInflater.from(mContext).inflate(R.layout.m_listitem_name, null);
		GroupType_Disease group = groups.get(position);
		((TextView) convertView).setText(group.getName());
		// The listener is built again on each bind so that a recycled row opens the group it now
		// shows.
		convertView.setOnClickListener(MDoctorListActivity.opener(mContext, keytype, group.getId(), group.getName()));
		return convertView;
	}
}
