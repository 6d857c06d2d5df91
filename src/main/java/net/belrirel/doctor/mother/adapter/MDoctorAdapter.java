/*
 * Shows a list of doctors on top of BaseAdapter, with a single empty-state row when the list is
 * null or empty. Each row fills the name, hospital, skills and a line of department plus level,
 * and shows distance only when isNear is non-null. Tapping a row starts MDoctorHomePageActivity
 * with the doctor's id. Avatars go through the list's own task queue when the ListView is an
 * XtomListView, and through a private XtomImageWorker otherwise.
 */
package net.belrirel.doctor.mother.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import net.belrirel.doctor.BaseImageTask;
import net.belrirel.doctor.R;
import net.belrirel.doctor.adapter.BaseAdapter;
import net.belrirel.doctor.model.entity.User;
import net.belrirel.doctor.mother.MDoctorHomePageActivity;
import net.belrirel.doctor.util.BaseUtil;

import xtom.frame.image.load.XtomImageWorker;
import xtom.frame.view.XtomListView;

/**
 * 医生列表：头像、姓名、科室职称、医院、擅长，附近页(isNear非null)显示距离；点击进入医生主页
 */
public class MDoctorAdapter extends BaseAdapter {
	private ArrayList<User> doctors;
	private ListView listView;
	/**
	 * Only whether this is null is checked; its content is never read.
	 */
	private String isNear;
	private XtomImageWorker imageWorker;

	public MDoctorAdapter(Context context, ArrayList<User> doctors, ListView listView, String isNear) {
		super(context);
		this.doctors = doctors;
		this.listView = listView;
		this.isNear = isNear;
		imageWorker = new XtomImageWorker(context);
	}

	@Override
	public int getCount() {
		return isEmpty() ? 1 : doctors.size();
	}

	@Override
	public boolean isEmpty() {
		return doctors == null || doctors.size() == 0;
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
		// A recycled view that lacks m_textview_1, such as the empty-state row, is inflated again.
		if (convertView == null || convertView.findViewById(R.id.m_textview_1) == null)
			convertView = LayoutInflater.from(mContext).inflate(R.layout.m_listitem_doctor1, null);
		// This is final so the click listener can capture it. The fourth text joins department and
		// level with a space and drops either one when isNull; for example, department "A" with no
		// level gives "A ".
		final User doctor = doctors.get(position);
		((TextView) convertView.findViewById(R.id.m_textview_1)).setText(doctor.getNickname());
		((TextView) convertView.findViewById(R.id.m_textview_2)).setText(doctor.getDoctorhospital());
		((TextView) convertView.findViewById(R.id.m_textview_3)).setText("擅长:" + doctor.getDoctorskills());
		((TextView) convertView.findViewById(R.id.m_textview_4)).setText(
				(isNull(doctor.getDoctordept()) ? "" : doctor.getDoctordept() + " ") + (isNull(doctor.getDoctorlevel()) ? "" : doctor.getDoctorlevel()));
		TextView distance = (TextView) convertView.findViewById(R.id.m_textview_5);
		distance.setVisibility(isNear == null ? View.GONE : View.VISIBLE);
		// transDistance turns metres into text, for example "1500" into "1.5km", and returns
		// non-numeric input unchanged.
		if (isNear != null)
			distance.setText(BaseUtil.transDistance(doctor.getDistance()));
		// Both icons in this row layout are hidden for this list.
		convertView.findViewById(R.id.m_imageview_0).setVisibility(View.GONE);
		convertView.findViewById(R.id.m_imageview_1).setVisibility(View.GONE);
		ImageView avatar = (ImageView) convertView.findViewById(R.id.imageview);
		try {
			BaseImageTask task = new BaseImageTask(avatar, new URL(doctor.getAvatar()), mContext, listView);
			// An XtomListView queues the task by position with index 0; any other list loads it at
			// once through imageWorker.
			if (listView instanceof XtomListView)
				((XtomListView) listView).addTask(position, 0, task);
			else
				imageWorker.loadImage(task);
		} catch (MalformedURLException e) {
			// An invalid URL clears any avatar left over from a recycled row.
			avatar.setImageBitmap(null);
		}
		// A new listener on each bind replaces the old one, so a recycled row opens the doctor it
		// now shows. Keytype "1" is passed to the home page.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, MDoctorHomePageActivity.class);
				it.putExtra("client_id", doctor.getId());
				it.putExtra("keytype", "1");
				mContext.startActivity(it);
			}
		});
		return convertView;
	}
}
