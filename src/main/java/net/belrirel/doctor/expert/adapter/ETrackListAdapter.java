/*
 * Binds ETrackListInfo records to rows of e_baodao_layout, and shows a single placeholder row from
 * getEmptyView when the list is null or empty. Each row shows the avatar, nickname, formatted
 * registration time, intro and a coloured status label. Tapping a row opens ETrackDetailActivity
 * with the record's track and client ids, and tapping the avatar opens MMotherHomePageActivity for
 * that client. Each record is stored as a tag on its views, so a click acts on the record bound
 * last to a recycled view.
 */
package net.belrirel.doctor.expert.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import net.belrirel.doctor.BaseImageTask;
import net.belrirel.doctor.R;
import net.belrirel.doctor.adapter.BaseAdapter;
import net.belrirel.doctor.expert.ETrackDetailActivity;
import net.belrirel.doctor.expert.entity.ETrackListInfo;
import net.belrirel.doctor.model.SysCache;
import net.belrirel.doctor.mother.MMotherHomePageActivity;
import net.belrirel.doctor.util.BaseUtil;

import xtom.frame.XtomActivity;

public class ETrackListAdapter extends BaseAdapter{
	private ArrayList<ETrackListInfo > lists;
	public ETrackListAdapter(Context mContext,ArrayList<ETrackListInfo> lists) {
		super(mContext);
		this.lists =  lists;
	}

	@Override
	public int getCount() {
		// A null or empty list still counts as one row, so getView can return the single
		// placeholder row; otherwise there is one row per record.
		int count = lists==null?1:lists.size();
		return (count == 0)?1:count;
	}
	/**
	 * getView checks this first and returns the empty view, so it never indexes a null or empty
	 * list.
	 */
	public boolean isEmpty(){
		int count = lists==null?0:lists.size();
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
		// recycled views reuse that holder.
		if(convertView == null){
			convertView =   LayoutInflater.from(mContext).inflate(R.layout.e_baodao_layout, null);
			holder = new ViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.e_imageview);
			holder.nickname = (TextView) convertView.findViewById(R.id.e_textview1);
			holder.renzheng = (ImageView) convertView.findViewById(R.id.e_imageview1);
			holder.time = (TextView) convertView.findViewById(R.id.e_textview2);
			holder.textview1 = (TextView) convertView.findViewById(R.id.e_textview3);
			holder.textview2 = (TextView) convertView.findViewById(R.id.e_textview4);
			convertView.setTag(R.id.TAG,holder);
		}else{
			holder = (ViewHolder) convertView.getTag(R.id.TAG);
		}
		ETrackListInfo info = lists.get(position);
		//数据处理
		loadPic(holder,info);
		managedata(holder,info);
		setListener(holder, info);
		//布局显示或状态的处理

		convertView.setTag(R.id.button, lists.get(position));
		// The record is tagged under R.id.button just above, so when a view is recycled the
		// listener reads the current row's record, not the first one bound.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ETrackListInfo infor = (ETrackListInfo) v.getTag(R.id.button);
				Intent it = new Intent(mContext,ETrackDetailActivity.class);
				it.putExtra("track_id", infor.getId());
				it.putExtra("client_id", infor.getClient_id());
				mContext.startActivity(it);
			}
		});
		
		return convertView;
	}
	private void setListener(ViewHolder holder,ETrackListInfo info) {
		holder.avatar.setTag(R.id.avatar, info);
		holder.avatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ETrackListInfo infor = (ETrackListInfo) v.getTag(R.id.avatar);
				Intent intent = new Intent(mContext,MMotherHomePageActivity.class);
				intent.putExtra("client_id", infor.getClient_id());
				intent.putExtra("keytype", "1");
				mContext.startActivity(intent);
			}
		});
	}

	/**
	 * Loading uses the hosting activity's image worker, so mContext must be an XtomActivity; a
	 * malformed avatar URL falls back to the add_avator drawable as background.
	 */
	private void loadPic(ViewHolder holder,ETrackListInfo info) {
		try {
			URL url = new URL(info.getAvatar());
			((XtomActivity)mContext).imageWorker.loadImage(new BaseImageTask(holder.avatar,url,mContext));
		} catch (MalformedURLException e) {
			holder.avatar.setBackgroundResource(R.drawable.add_avator);
		}
	}

	private void managedata(ViewHolder holder, ETrackListInfo info) {
		holder.nickname.setText(info.getNickname());
		holder.renzheng.setVisibility(View.INVISIBLE);
		// A null registration date shows a fixed no-data text; otherwise the date is formatted by
		// BaseUtil.transTime.
		holder.time.setText(info.getRegdate()==null?"暂无数据":BaseUtil.transTime(info.getRegdate()));
		holder.textview1.setText(info.getIntro());
		// The label is made visible on every bind because row views are reused; statuses "0", "1"
		// and "2" each set their own text and background colour.
		holder.textview2.setVisibility(View.VISIBLE);
		if("0".equals(info.getStatus())){
			holder.textview2.setText("审核中");
			holder.textview2.setBackgroundColor(mContext.getResources().getColor(R.color.yellow));
		}
		if("1".equals(info.getStatus())){
			holder.textview2.setText("已接受");
			holder.textview2.setBackgroundColor(mContext.getResources().getColor(R.color.green_pass));
		}
		if("2".equals(info.getStatus())){
			// For status "2" the wording depends on the cached user's client type: type "1" gets
			// one refusal text, and every other type gets the other.
			if("1".equals(SysCache.getUser().getClienttype())){
				holder.textview2.setText("被拒绝");
			}else{
				holder.textview2.setText("已拒绝");
			}
			holder.textview2.setBackgroundColor(mContext.getResources().getColor(R.color.red_refuse));
		}
	}
	private static class ViewHolder{
		ImageView avatar;
		TextView nickname;
		ImageView renzheng;
		TextView time;
		TextView textview1;
		TextView textview2;
	}
}
