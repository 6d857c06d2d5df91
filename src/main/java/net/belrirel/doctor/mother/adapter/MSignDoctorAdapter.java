/*
 * Binds MSignDoctorInfo records to doctor rows showing nickname, hospital, skills, two status
 * icons and an avatar. getView inflates or reuses a row, keeps its ViewHolder under R.id.TAG and
 * fills it through setData, which ends by queuing the avatar load in loadPic. Each row is tagged
 * with its doctor under R.id.button, and tapping it opens the doctor home page for that id. An
 * empty or null list still yields one row, drawn by the base class's empty view.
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
import net.belrirel.doctor.mother.model.entity.MSignDoctorInfo;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.image.load.XtomImageWorker;
import xtom.frame.view.XtomListView;

public class MSignDoctorAdapter extends BaseAdapter {
	private String isNear;
	private String isback;
	private String keytype;
	/**
	 * May be null; getCount and isEmpty both treat null as an empty list.
	 */
	private ArrayList<MSignDoctorInfo> doctors;
	public User user;
	private XtomImageWorker imageWorker;
	/**
	 * If this is an XtomListView, avatar tasks are queued on it by position; any other ListView
	 * falls back to imageWorker.
	 */
	private ListView mListView;
	/**
	 * The constructors differ only in which of isNear, keytype and isback they store; fields not
	 * passed stay null.
	 */
	public MSignDoctorAdapter(Context context,
			ArrayList<MSignDoctorInfo> doctors,ListView mListView,String isNear) {
		super(context);
		this.doctors = doctors;
		this.mListView = mListView;
		this.isNear=isNear;
		imageWorker = new XtomImageWorker(context);
	}
	public MSignDoctorAdapter(Context context,
		ArrayList<MSignDoctorInfo> doctors,ListView mListView,String isNear,String keytype) {
		super(context);
		this.doctors = doctors;
		this.mListView = mListView;
		this.isNear=isNear;
		imageWorker = new XtomImageWorker(context);
		this.keytype=keytype;
	}
public MSignDoctorAdapter(Context context,
	ArrayList<MSignDoctorInfo> doctors,ListView mListView,String isNear,String keytype,String isback) {
	super(context);
	this.doctors = doctors;
	this.mListView = mListView;
	this.isNear=isNear;
	imageWorker = new XtomImageWorker(context);
	this.keytype=keytype;
	this.isback=isback;
}
	@Override
	public int getCount() {
		int count = doctors == null ? 0 : doctors.size();
		// One row is reported for an empty list so getView can return the empty view; e.g. 0
		// doctors gives 1, 4 doctors gives 4.
		return count == 0 ? 1 : count;
	}
	@Override
	public boolean isEmpty(){
		return (doctors == null ? 0 : doctors.size()) == 0;
	}
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Must come before doctors.get, since an empty list still reports a count of 1.
		if (isEmpty()) 
			return getEmptyView(parent);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.m_listitem_doctor1, null);
			holder = new ViewHolder();
			findView(holder, convertView);
			convertView.setTag(R.id.TAG, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.id.TAG);
		}
		final MSignDoctorInfo mUser = doctors.get(position);
		setData(holder, mUser, position);
		// The click listener reads the doctor from this tag, so a recycled row opens the doctor it
		// currently shows, with keytype fixed to 1.
		convertView.setTag(R.id.button, mUser);
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MSignDoctorInfo user=(MSignDoctorInfo)v.getTag(R.id.button);
				Intent it = new Intent(mContext, MDoctorHomePageActivity.class);
				it.putExtra("client_id", user.getId());
				it.putExtra("keytype", "1");
				mContext.startActivity(it);
			}
		});
		return convertView;
	}

	private void setData(ViewHolder holder, MSignDoctorInfo mUser, int position) {
		// Only the exact string 0 hides the topic icon; any other value, null included, shows it.
		// The service flag below works the same way for the sign icon.
		if("0".equals(mUser.getIstopic())){
			holder.iv_topic.setVisibility(View.GONE);
		}else{
			holder.iv_topic.setVisibility(View.VISIBLE);
		}
		if("0".equals(mUser.getIsservice())){
			holder.iv_sign.setVisibility(View.GONE);
		}else{
			holder.iv_sign.setVisibility(View.VISIBLE);
		}
		holder.name.setText(mUser.getNickname());
		holder.hospital.setText(mUser.getDoctorhospital());
		// Skills are shown after a fixed label prefix.
		holder.skills.setText("擅长:"+mUser.getDoctorskills());
		// Department and distance views are hidden for every row, whatever was passed to the
		// constructor.
		holder.deptandlevel.setVisibility(View.GONE);
		holder.distance.setVisibility(View.GONE);
		loadPic(holder, mUser, position);
	}

	private void loadPic(ViewHolder holder, MSignDoctorInfo mUser, int position) {
		// An avatar that does not parse as a URL clears the image, so a reused row does not keep
		// the previous picture.
		try {
			URL url = new URL(mUser.getAvatar());
			XtomImageTask task = new BaseImageTask(
					holder.mImageView, url, mContext, mListView,"0");
			if (mListView instanceof XtomListView) 
				((XtomListView)mListView).addTask(position, 0, task);
			else 
				imageWorker.loadImage(task);
		} catch (MalformedURLException e) {
			holder.mImageView.setImageBitmap(null);
		}
	}
	private void findView(ViewHolder holder, View view) {
		holder.mImageView = (ImageView) view.findViewById(R.id.imageview);//用户图像
		holder.name = (TextView) view.findViewById(R.id.m_textview_1);//姓名
		holder.iv_topic= (ImageView) view.findViewById(R.id.m_imageview_0);//圈子图像
		holder.iv_sign= (ImageView) view.findViewById(R.id.m_imageview_1);//签约图像
		holder.deptandlevel = (TextView) view.findViewById(R.id.m_textview_4);//职位
		holder.hospital= (TextView) view.findViewById(R.id.m_textview_2);//医院的名字
		holder.distance= (TextView) view.findViewById(R.id.m_textview_5);//距离
		holder.skills = (TextView)view.findViewById(R.id.m_textview_3);//擅长
	}

	private static class ViewHolder {
		ImageView mImageView;//用户图像
		ImageView iv_topic;//圈子图像
		ImageView iv_sign;//签约图像
		TextView name;//姓名
		TextView deptandlevel;//职位
		TextView hospital;//医院的名字
		TextView distance;//距离
		TextView skills;//擅长
	}
}
