/*
 * Shows the doctors a mother has signed with, one row per MotherServiceDetailInfo, with avatar,
 * online status, name, department text and contract end. setData splits the record's
 * comma-separated client info for the text fields and compares the end date with the current time.
 * The record is set as a tag on the avatar view before loadPic, which reads it back and queues the
 * image load on the XtomListView by position.
 */
package net.belrirel.doctor.mother.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.belrirel.doctor.BaseImageTask;
import net.belrirel.doctor.R;
import net.belrirel.doctor.adapter.BaseAdapter;
import net.belrirel.doctor.model.entity.MotherServiceDetailInfo;
import net.belrirel.doctor.mother.MSignDoctorListActivity;

import xtom.frame.view.XtomListView;

public class MSignDoctorListAdapter extends BaseAdapter {
	
	private MSignDoctorListActivity activity;
	private ArrayList<MotherServiceDetailInfo> list;
	private XtomListView lv;

	public MSignDoctorListAdapter(Context mContext, ArrayList<MotherServiceDetailInfo> list,XtomListView lv) {
		super(mContext);
		// The context must be an MSignDoctorListActivity, or this cast throws ClassCastException.
		this.activity=(MSignDoctorListActivity)mContext;
		this.list=list;
		this.lv=lv;
	}

	@Override
	public int getCount() {
		// There is no empty placeholder here: an empty list gives no rows, and the list must not
		// be null.
		return list.size();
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
		ViewHolder holder=null;
		if(convertView==null){
			convertView=LayoutInflater.from(mContext).inflate(R.layout.doctor_sign_show,parent,false);
			holder=new ViewHolder();
			findView(holder,convertView);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		MotherServiceDetailInfo info=list.get(position);
		setData(holder,info,position);
		convertView.setTag(R.id.button,info);
		return convertView;
	}
	private void setData(ViewHolder holder,MotherServiceDetailInfo info,int position){
		ImageView imageView=holder.iv_icon;
		imageView.setTag(R.id.button,info);
		loadPic(holder, position);
		// Fields are read by position: the last one is the status, index 2 is the name, and
		// indexes 3 and 4 form the department text, so at least five fields are needed; e.g.
		// a,b,Ann,Peds,Chief,1 shows Ann, Peds|Chief and the online label.
		String[] infos=info.getClient_infor().split(",");
		if("0".equals(infos[infos.length-1])){
			holder.iv_status.setBackgroundResource(R.drawable.iv_select_n);
			holder.tv_status.setText("[离线]");
		}else{
			holder.iv_status.setBackgroundResource(R.drawable.iv_select_p);
			holder.tv_status.setText("[在线]");
		}
		holder.tv_name.setText(infos[2]);
		holder.tv_keshi.setText(infos[3]+"|"+infos[4]);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// Both times are kept as float milliseconds; an end date earlier than now shows the
		// expired text, otherwise the date followed by a due label.
		float mis=System.currentTimeMillis();
		Date date = null;
		try {
			date= sdf.parse(info.getEnddate());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		float time=date.getTime();
		if(mis>time){
			holder.tv_sign.setText("合约已过期");
		}else{
			holder.tv_sign.setText(info.getEnddate()+" 到期");
		}
	}
	private void loadPic(ViewHolder holder,int position){
		// Reads the record that setData put on iv_icon, so setData must set that tag first; a bad
		// URL sets the launcher icon as the background instead.
		MotherServiceDetailInfo item = (MotherServiceDetailInfo)holder.iv_icon.getTag(R.id.button);
		try {
			URL url = new URL(item.getAvatar());
			BaseImageTask task = new BaseImageTask(holder.iv_icon, url, mContext, lv,"0");
			lv.addTask(position, 0, task);
		} catch (MalformedURLException e) {
			holder.iv_icon.setBackgroundResource(R.drawable.ic_launcher);
		}
	}
	private void findView(ViewHolder holder,View view){
		holder.iv_icon=(ImageView)view.findViewById(R.id.iv_icon);
		holder.iv_status=(ImageView)view.findViewById(R.id.iv_status);
		holder.tv_keshi=(TextView)view.findViewById(R.id.tv_keshi);
		holder.tv_name=(TextView)view.findViewById(R.id.tv_name);
		holder.tv_sign=(TextView)view.findViewById(R.id.tv_sign);
		holder.tv_status=(TextView)view.findViewById(R.id.tv_status);
	}
	private class ViewHolder{
		ImageView iv_icon;
		ImageView iv_status;
		TextView tv_name;
		TextView tv_sign;
		TextView tv_keshi;
		TextView tv_status;
	}
}
