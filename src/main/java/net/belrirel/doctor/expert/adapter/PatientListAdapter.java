/*
 * Binds patient records to rows of e_mother_layout, showing avatar, nickname, district, and age
 * with section name; a null or empty list yields one placeholder row from getEmptyView. Avatar
 * tasks are queued by row position when the ListView is an XtomListView, and otherwise loaded by
 * the adapter's own XtomImageWorker. Tapping a row opens MMotherHomePageActivity with keytype "1"
 * and the patient's id as client_id, read from the record tagged on the row view.
 */
package net.belrirel.doctor.expert.adapter;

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

import net.belrirel.doctor.BaseFragment;
import net.belrirel.doctor.BaseImageTask;
import net.belrirel.doctor.R;
import net.belrirel.doctor.adapter.BaseAdapter;
import net.belrirel.doctor.expert.entity.PatientInfor;
import net.belrirel.doctor.mother.MMotherHomePageActivity;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.image.load.XtomImageWorker;
import xtom.frame.view.XtomListView;

public class PatientListAdapter extends BaseAdapter {
	private ArrayList<PatientInfor> patients;
	private XtomImageWorker imageWorker;
	private ListView listView;
	/**
	 * Both constructors keep the list and ListView and create a separate image worker; the second
	 * one takes a fragment instead of a context.
	 */
	public PatientListAdapter(Context mContext,ArrayList<PatientInfor> patients,ListView listView) {
		super(mContext);
		this.patients = patients;
		this.listView = listView;
		imageWorker = new XtomImageWorker(mContext);
	}
	public PatientListAdapter(BaseFragment mFragment,
			ArrayList<PatientInfor> patients, ListView listView) {
		
		super(mFragment);
		this.listView = listView;
		this.patients = patients;
		imageWorker = new XtomImageWorker(mContext);
	}
	@Override
	public int getCount() {
		// A null or empty list counts as one row so getView can return the placeholder instead of
		// indexing the list.
		int count = patients==null?1:patients.size();
		return (count == 0)?1:count;
	}
	@Override
	public boolean isEmpty() {
		int count = patients==null?0:patients.size();
		return count == 0;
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
		if(isEmpty()){return getEmptyView(parent);}
		ViewHolder holder;
		// Child views are found once per inflated row and cached in a holder under R.id.TAG;
		// recycled rows reuse it.
		if(convertView == null ){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.e_mother_layout, null);
			holder = new ViewHolder();
			holder.avatar = (ImageView)convertView.findViewById(R.id.e_imageview);
			holder.nickname=(TextView)convertView.findViewById(R.id.e_textview1);
			holder.district = (TextView)convertView.findViewById(R.id.e_textview2);
			holder.ageandsection = (TextView) convertView.findViewById(R.id.e_textview3);
			convertView.setTag(R.id.TAG, holder);
		}else{
			holder = (ViewHolder) convertView.getTag(R.id.TAG);
		}
		
		PatientInfor infor = patients.get(position);
		managedata(holder,infor,position);
		// Tagging the current record on the view lets the shared listener open the patient now
		// shown in a recycled row.
		convertView.setTag(R.id.button, infor);
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PatientInfor infor = (PatientInfor) v.getTag(R.id.button);
				Intent it = new Intent(mContext, MMotherHomePageActivity.class);
				it.putExtra("keytype", "1");
				it.putExtra("client_id", infor.getId());
				mContext.startActivity(it);
			}
		});
		
		return convertView;
	}

	private void managedata(ViewHolder holder, PatientInfor infor,int position) {
		//下载图片
		try {
			URL url = new URL(infor.getAvatar());
			XtomImageTask task = new BaseImageTask(holder.avatar,url,mContext);
			if(listView instanceof XtomListView){//添加位置标记防止任务错序
				((XtomListView)listView).addTask(position, 0, task);
			}else{
				imageWorker.loadImage(task);
			}
		} catch (MalformedURLException e) {
			// A malformed avatar URL shows the launcher icon instead.
			holder.avatar.setImageResource(R.drawable.ic_launcher);
		}
		
		holder.nickname.setText(infor.getNickname());
		holder.district.setText(infor.getDistrict_name());
		// The age, a years suffix, a space and the section name are joined into one line of text.
		holder.ageandsection.setText(infor.getAge()+"岁 "+infor.getSectionname());
	}

	private static class ViewHolder{
		ImageView avatar;
		TextView nickname;
		TextView district;
		TextView ageandsection;
	}
}
