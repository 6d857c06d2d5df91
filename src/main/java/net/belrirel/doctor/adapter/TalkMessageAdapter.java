/*
 * Shows one row per CountMessage conversation and opens ChatSiliaoActivity when a row is tapped.
 * Each row shows the partner's name, a preview of the last message, its time, an unread-count
 * badge and an avatar. Which side is the partner is decided everywhere by getTonickname: when it
 * is null the xtom and from fields are used, otherwise the to fields. A single row listener and a
 * single avatar listener are created lazily and shared by all rows; each reads its message from a
 * view tag that getView and loadPic refresh on every bind. A null or empty list yields one
 * placeholder row from getEmptyView.
 */
package net.belrirel.doctor.adapter;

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
import net.belrirel.doctor.ChatSiliaoActivity;
import net.belrirel.doctor.R;
import net.belrirel.doctor.TalkMessageActivity;
import net.belrirel.doctor.model.entity.CountMessage;
import net.belrirel.doctor.util.BaseUtil;

import xtom.frame.XtomActivity;

public class TalkMessageAdapter extends BaseAdapter {
	private ArrayList<CountMessage> messages;
	private View.OnClickListener listener;
	private View.OnClickListener mListener;

	private ListView mListView;
	
	public TalkMessageAdapter(Context context,
			ArrayList<CountMessage> messages, ListView mListView
			) {
		super(context);
		this.mListView = mListView;
		this.messages = messages;
	}
	
	/**
	 * Only swaps the list reference; nothing here triggers a redraw, so new data appears once the
	 * list next asks the adapter for views.
	 */
	public void setList(ArrayList<CountMessage> list){
		this.messages = list;
	}

	@Override
	public int getCount() {
		if(messages == null)
			return 1;
		int count = messages!= null ? messages.size() : 0;
		return count == 0 ? 1 : count;
	}

	@Override
	public boolean isEmpty() {
		int count = messages!= null ? messages.size() : 0;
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
		
		if (isEmpty()) {
			return getEmptyView(parent);
		}
		ViewHolder holder =null;
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_topicmessage, null);
			holder = new ViewHolder();
			findView(holder, convertView);
			convertView.setTag(R.id.TAG, holder);
		}else {
			holder = (ViewHolder) convertView.getTag(R.id.TAG);
		}
		final CountMessage message = messages.get(position);
		setData(holder, message);
		// The plain tag holds the message for the shared row listener, while R.id.TAG keeps the
		// holder, so the two do not overwrite each other.
		convertView.setTag(message);
		if(listener == null){
			listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CountMessage message1 = (CountMessage) v.getTag();
					Intent it = new Intent(mContext,ChatSiliaoActivity.class);
					
					// A null tonickname selects the xtom and from fields, matching the title
					// chosen in setData and the avatar chosen in loadPic.
					if(message1.getTonickname() ==null){
							it.putExtra("nickname", message1.getXtomnickname());
							it.putExtra("mobile", message1.getFromjid());
							it.putExtra("avatar", message1.getXtomavatar());
					}else{
							it.putExtra("nickname", message1.getTonickname());
							it.putExtra("mobile", message1.getTojid());
							it.putExtra("avatar", message1.getToavatar());
					}
					
					// packdetail_id is added only when isNull reports a value; isQuestion is
					// always passed.
					if (!isNull(message1.getPackdetail_id()))
						it.putExtra("packdetail_id", message1.getPackdetail_id());
					it.putExtra("isQuestion", message1.getIsQuestion());
					mContext.startActivity(it);
				}
			};
		}
		convertView.setOnClickListener(listener);
		return convertView;
	}

	private void setData(ViewHolder holder, CountMessage message) {
		
		//title
		if(message.getTonickname() == null){
			holder.title.setText(message.getXtomnickname());
		}else{
			holder.title.setText(message.getTonickname());
		}
		
		//content
		if(message.getXtompacktype().equals("image")){
			holder.content.setText("[图片]");
		}else if(message.getXtompacktype().equals("audio")){
			holder.content.setText("[语音]");
		}else{
			holder.content.setText(message.getStanza());
		}
		
		//time
		holder.time.setText(BaseUtil.transTime(message.getRegdatedatetime()));
		
		//count
		if(! isNull(message.getCount()) && ! "0".equals(message.getCount())){
			holder.count.setVisibility(View.VISIBLE);
			if(Integer.parseInt(message.getCount())<10){
				holder.count.setBackgroundResource(R.drawable.bg_firstpage_count1);
				holder.count.setText(message.getCount());
			}else if(Integer.parseInt(message.getCount())<100){
				holder.count.setBackgroundResource(R.drawable.bg_firstpage_count2);
				holder.count.setText(message.getCount());
			}else{
				holder.count.setBackgroundResource(R.drawable.bg_firstpage_count3);
				holder.count.setText("99+");
			}
		}else{
			holder.count.setVisibility(View.GONE);
		}

		// loadPic
		loadPic(holder, message);
	}

	private void loadPic(ViewHolder holder, CountMessage message) {
		URL avatorUrl;
		try {
			// The avatar URL follows the same partner choice as the title. The download goes
			// through the imageWorker of the hosting XtomActivity, so mContext must be one. A null
			// or malformed URL lands in the catch, which clears the image so a recycled row does
			// not keep another avatar.
			if(message.getTonickname() == null){
				avatorUrl = new URL(message.getXtomavatar());
			}else{
				avatorUrl = new URL(message.getToavatar());
			}
			// 下载图片
			((XtomActivity) mContext).imageWorker.loadImage(new BaseImageTask(
					holder.mImageView, avatorUrl, mContext, mListView));
		} catch (MalformedURLException e) {
			holder.mImageView.setImageBitmap(null);
		}
		if (mListener == null) {
			mListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads the message from the avatar view's own R.id.TAG, set below on each
					// bind, not from the row's holder tag. The partner jid reaches toHomepage only
					// when the host is a TalkMessageActivity; otherwise the tap does nothing.
					CountMessage message = (CountMessage) v.getTag(R.id.TAG);
					String mJid ="";
					if(message.getTonickname() == null){
						mJid =message.getFromjid();
					}else{
						mJid= message.getTojid();
					}
					if (mContext instanceof TalkMessageActivity)
						((TalkMessageActivity) mContext).toHomepage(mJid);
				}
			};
		}
		holder.mImageView.setTag(R.id.TAG, message);
		holder.mImageView.setOnClickListener(mListener);
	}

	/**
	 * Looks up the five row views once per inflated row; the ids must exist in
	 * listitem_topicmessage.
	 */
	private void findView(ViewHolder holder, View view) {
		holder.mImageView = (ImageView) view.findViewById(R.id.imageview);
		holder.title = (TextView) view.findViewById(R.id.m_textview_0);
		holder.content = (TextView) view.findViewById(R.id.m_textview_1);
		holder.time = (TextView) view.findViewById(R.id.m_textview_2);
		holder.count =(TextView) view.findViewById(R.id.m_textview_3);
	}

	private static class ViewHolder {
		ImageView mImageView;
		TextView title;
		TextView content;
		TextView time;
		TextView count;
	}
}
