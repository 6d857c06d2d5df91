/*
 * Binds a list of User records to rows showing nickname, optional distance, district, age with
 * section name, an avatar and a chat button. getView inflates or reuses a row, keeps its
 * ViewHolder under R.id.TAG and fills it through setData. It also stores the bound user as view
 * tags, so the click listeners read the user the row currently shows. setData tags the avatar with
 * the user before calling loadPic, which reads that tag back to build the image URL. An empty or
 * null list still yields one row, drawn by the base class's empty view.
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
import net.belrirel.doctor.BaseSetFragment;
import net.belrirel.doctor.ChatSiliaoActivity;
import net.belrirel.doctor.R;
import net.belrirel.doctor.adapter.BaseAdapter;
import net.belrirel.doctor.model.SysCache;
import net.belrirel.doctor.model.entity.User;
import net.belrirel.doctor.mother.MMotherHomePageActivity;
import net.belrirel.doctor.util.BaseUtil;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.image.load.XtomImageWorker;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;

public class MMotherReplaceAdapter extends BaseAdapter {
	/**
	 * May be null; getCount and isEmpty both treat null as an empty list.
	 */
	private ArrayList<User> mothers; 
	/**
	 * Only checked for null: any non-null value shows the distance text, null hides it.
	 */
	private String flag;

	private XtomImageWorker imageWorker;
	/**
	 * When this is an XtomListView, image loads are queued on it by position; otherwise
	 * imageWorker loads them directly.
	 */
	private ListView listView;
	public MMotherReplaceAdapter(Context mContext, ArrayList<User> mothers,
			ListView listView,String flag){
		super(mContext);
		this.mothers = mothers;
		this.flag=flag;
		this.listView = listView;
		imageWorker = new XtomImageWorker(mContext);
	}
	/**
	 * Same wiring as the Context constructor; imageWorker is built from the mContext field after
	 * super has run.
	 */
	public MMotherReplaceAdapter(BaseSetFragment mFragment, ArrayList<User> mothers,ListView listView,String flag){
		super(mFragment);
		this.listView=listView;
		this.mothers=mothers;
		this.flag=flag;
		imageWorker = new XtomImageWorker(mContext);
	}
	public int getCount() {
		int count = mothers == null ? 0 : mothers.size();
		// Reports one row for an empty list so the placeholder from getEmptyView can be shown;
		// e.g. 0 users gives 1, 3 users gives 3.
		return count == 0 ? 1 : count;
	}
	@Override
	public boolean isEmpty(){
		return (mothers == null ? 0 : mothers.size()) == 0;
	}
	
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// Checked first because getCount reports 1 for an empty list, and mothers.get(0) would
		// fail there.
		if (isEmpty()) 
			return getEmptyView(parent);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_mother, null);
			holder = new ViewHolder();
			findView(holder, convertView);
			convertView.setTag(R.id.TAG, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.id.TAG);
		}
		final User user = mothers.get(position);
		setData(holder, user, position);
		// The listener reads the user back from this tag, so a recycled row always opens the user
		// it currently shows.
		convertView.setTag(R.id.action_settings, user);
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens that user's home page with keytype fixed to 1.
				User user=(User)v.getTag(R.id.action_settings);
				Intent intent=new Intent(mContext,MMotherHomePageActivity.class);
				intent.putExtra("client_id", user.getId());
				intent.putExtra("keytype", "1");
				mContext.startActivity(intent);
			}
		});
		convertView.setTag(user);
		return convertView;
	}
	private void setData(ViewHolder holder, final User user, int position) {
		holder.name.setText(user.getNickname());
		if(flag!=null){	
		holder.distance.setVisibility(View.VISIBLE);
		holder.distance.setText(BaseUtil.transDistance(user.getDistance()));
		}else{
			holder.distance.setVisibility(View.INVISIBLE);
		}
		holder.district.setText(user.getDistrict_name());
		// The age is followed by a fixed suffix and a space, then the section name.
		holder.ageandsection.setText(user.getAge()+"岁 "+user.getSectionname());
		// Users whose cached client type is 2 get no chat button. Others get a listener that shows
		// a toast when the row is the cached user's own id, and otherwise opens the chat screen
		// with id, nickname, mobile and avatar.
		if(isDoctor()){
			holder.chat.setVisibility(View.INVISIBLE);
		}else{
			holder.chat.setTag(R.id.action_settings, user);
			holder.chat.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					User user=(User)v.getTag(R.id.action_settings);
					if(user.getId().equals(SysCache.getUser().getId())){
						XtomToastUtil.showShortToast(mContext, "抱歉,自己不能和自己聊天");
					}else{
						Intent it = new Intent(mContext, ChatSiliaoActivity.class);
						it.putExtra("client_id", user.getId());
						it.putExtra("nickname", user.getNickname());
						it.putExtra("mobile", user.getMobile());
						it.putExtra("avatar", user.getAvatar());
						mContext.startActivity(it);
					}
				}
			});
		}
		// Must be set before loadPic, which reads the user from this tag.
		holder.avatar.setTag(R.id.button, user);
		loadPic(holder, user, position);
	}
	private boolean isDoctor(){
		User user=SysCache.getUser();
		if("2".equals(user.getClienttype())){
			return true;
		}else{
			return false;
		}
	}
	private void loadPic(ViewHolder holder, User user, int position) {
		User mUser = (User)holder.avatar.getTag(R.id.button);
		// An avatar string that does not parse as a URL lands in the catch, which clears the image
		// so a reused row does not keep the previous picture.
		try {
			URL url = new URL(mUser.getAvatar());
			XtomImageTask task = new BaseImageTask(
					holder.avatar, url, mContext, listView);
			if (listView instanceof XtomListView) 
				((XtomListView)listView).addTask(position, 0, task);
			else 
				imageWorker.loadImage(task);
		} catch (MalformedURLException e) {
			holder.avatar.setImageBitmap(null);
		}
	}
	private void findView(ViewHolder holder, View view) {
		holder.avatar = (ImageView) view.findViewById(R.id.imageview);//圖像
		 holder.name = (TextView)view.findViewById(R.id.m_textview_0);//姓名
		 holder.distance= (TextView) view.findViewById(R.id.m_textview_1);//距離
		 holder.district= (TextView) view.findViewById(R.id.m_textview_2);//地區
		 holder.chat= (ImageView) view.findViewById(R.id.button);//按鈕圖像
		 holder.ageandsection= (TextView) view.findViewById(R.id.m_textview_3);//年齡和時期
	}
	private static class ViewHolder {
		ImageView avatar;
		TextView name;
		TextView distance;
		TextView district;
		TextView ageandsection;
		ImageView chat;
	}
}
