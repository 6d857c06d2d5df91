package net.belrirel.doctor.mother.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import net.belrirel.doctor.R;
import net.belrirel.doctor.adapter.BaseAdapter;
import net.belrirel.doctor.mother.MDoctorListActivity;
import net.belrirel.doctor.mother.model.entity.HospitalInfo;

/**
 * 医院列表：每行一个医院名称，点击列出它的医生；空列表显示一行提示
 */
public class GroupHospitalAdapter extends BaseAdapter {
	private ArrayList<HospitalInfo> hospitals;

	public GroupHospitalAdapter(Context context, ArrayList<HospitalInfo> hospitals) {
		super(context);
		this.hospitals = hospitals;
	}

	@Override
	public int getCount() {
		return isEmpty() ? 1 : hospitals.size();
	}

	@Override
	public boolean isEmpty() {
		return hospitals == null || hospitals.size() == 0;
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
		if (convertView == null || convertView.getId() != R.id.textview)
			convertView = LayoutInflater.from(mContext).inflate(R.layout.m_listitem_name, null);
		HospitalInfo hospital = hospitals.get(position);
		((TextView) convertView).setText(hospital.getName());
		convertView.setOnClickListener(MDoctorListActivity.opener(mContext, "27", hospital.getId(), hospital.getName()));
		return convertView;
	}
}
