/*
 * Binds a list of NoticeInfo notices to rows of the systemnotice layout and makes each row open a
 * screen chosen by the notice's message type. Each row shows the title, the registration time run
 * through BaseUtil.transTime, and the content. getCount reports one row when the list is null or
 * empty, and getView then returns the base class's getEmptyView for it instead of a notice row.
 * Rows are recycled through a ViewHolder kept under R.id.TAG. Each bind also stores the notice
 * under a type-specific tag key, and the click listener reads it back from there when the row is
 * tapped.
 */
package net.belrirel.doctor.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.belrirel.doctor.BlogNewReplaceActivity;
import net.belrirel.doctor.MotherBuySeriveListActivity;
import net.belrirel.doctor.R;
import net.belrirel.doctor.SystemNoticeActivity;
import net.belrirel.doctor.model.SysCache;
import net.belrirel.doctor.mother.MAccountActivity;
import net.belrirel.doctor.mother.model.entity.NoticeInfo;
import net.belrirel.doctor.util.BaseUtil;

public class SystemNoticeReplaceAdatper extends BaseAdapter{

	private  ArrayList<NoticeInfo> noticeList;

	public SystemNoticeReplaceAdatper(Context mContext,
			ArrayList<NoticeInfo> noticeList, String token) {
		super(mContext);
		this.noticeList = noticeList;
	}
	
	@Override
	public int getCount() {
		// Null and empty both give 1. For example, an empty list yields a count of 1 so that the
		// placeholder row can be drawn; isEmpty is the real test for having no data.
		int count = noticeList == null ? 1 : noticeList.size();
		return count== 0 ? 1 : count;
	}

	@Override
	public boolean isEmpty() {
		int count = (noticeList == null ? 0 : noticeList.size());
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

		// Checked before any recycling, so the placeholder row never creates or reads a
		// ViewHolder.
		if(isEmpty()){
			return getEmptyView(parent);
		} 
		ViewHolder holder = null;
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.systemnotice_layout, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.e_avator);
			holder.textview1 = (TextView) convertView.findViewById(R.id.e_textview1);
			holder.textview2 = (TextView) convertView.findViewById(R.id.e_textview2);
			holder.textview3 = (TextView) convertView.findViewById(R.id.e_textview3);
			holder.imageview = (ImageButton) convertView.findViewById(R.id.e_imageview);
			// The holder is stored under R.id.TAG rather than the plain tag so it does not collide
			// with the notice objects tagged under other keys below.
			convertView.setTag(R.id.TAG,holder);
		}else {
			holder = (ViewHolder) convertView.getTag(R.id.TAG);
		}
		// Set on every bind, so every notice row shows the launcher icon.
		holder.icon.setBackgroundResource(R.drawable.ic_launcher);
		
		final NoticeInfo infor =noticeList.get(position);
		setListener(holder, infor);
		
		
		// Each branch tags the row with the current notice and installs a fresh listener. The
		// listener reads the notice from the view tag at click time, so a recycled row opens the
		// notice it now shows. Type "1" passes content, id and registration time to
		// SystemNoticeActivity.
		if("1".equals(infor.getMsgtype())){//系统推送-跳转到公告
			convertView.setTag(R.id.button,infor);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final NoticeInfo info = (NoticeInfo)v.getTag(R.id.button);
					Intent intent = new Intent(mContext,SystemNoticeActivity.class);
					intent.putExtra("content", info.getContent());
					intent.putExtra("keyid", info.getId());
					intent.putExtra("time", info.getRegdate());
					mContext.startActivity(intent);
				}

			});
		}else if("2".equals(infor.getMsgtype())){//余额变更-跳转到账目明细
			// Type "2" sends only the notice id to MAccountActivity.
			convertView.setTag(R.id.button_infor,infor);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final NoticeInfo info = (NoticeInfo)v.getTag(R.id.button_infor);
					Intent intent = new Intent(mContext,MAccountActivity.class);
					intent.putExtra("keyid", info.getId());
					mContext.startActivity(intent);
				}
			});
		}else if("3".equals(infor.getMsgtype())){//购买服务-跳转到服务列表
			convertView.setTag(R.id.button_title_left,infor);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
                public void onClick(View v) {
					final NoticeInfo info = (NoticeInfo)v.getTag(R.id.button_title_left);
					Intent intent = new Intent(mContext,MotherBuySeriveListActivity.class);
					// SysCache.getUser() must return a user when the row is tapped, since its id
					// is read here.
					intent.putExtra("client_id", SysCache.getUser().getId());
					intent.putExtra("keyid", info.getId());
					mContext.startActivity(intent);
				}

			});
			
		}else if("4".equals(infor.getMsgtype())){//发布话题-跳转到话题列表
			convertView.setTag(R.id.button_title_right,infor);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
                public void onClick(View v) {
					NoticeInfo tag = (NoticeInfo)v.getTag(R.id.button_title_right);
					
					// Type "4" starts BlogNewReplaceActivity with only the current user id; the
					// notice read from the tag is not passed on.
					Intent intent = new Intent(mContext,BlogNewReplaceActivity.class);
					intent.putExtra("client_id", SysCache.getUser().getId());
					mContext.startActivity(intent);
				}
			});
			
		}else{
			// 其他类型不跳转：去掉复用行上一条通知的监听
			convertView.setOnClickListener(null);
		}
		return convertView;
	}

	/**
	 * Fills the three text views from the notice. The image button is hidden with INVISIBLE, so it
	 * still takes up its layout space.
	 */
	private void setListener(ViewHolder mViewHolder,NoticeInfo entity){
		String regtime = entity.getRegdate();
		String title = entity.getTitle();
		mViewHolder.textview1.setText(title);
		mViewHolder.textview2.setText(new BaseUtil().transTime(regtime));
		mViewHolder.textview3.setText(entity.getContent());
		mViewHolder.imageview.setVisibility(View.INVISIBLE);
		
	}
	private static class ViewHolder{
		ImageView icon;
		ImageButton imageview;
		TextView textview1;
		TextView textview2;
		TextView textview3;
	}
}
