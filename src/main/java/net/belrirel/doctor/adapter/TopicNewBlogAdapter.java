/*
 * Lists recent blog posts inside topics, one row per post, and shows a single empty-view row when
 * there are none. getCount reports 1 for an empty list so the empty view has a slot, while isEmpty
 * reports the true size and getView checks it first. setData puts each post's blog id on its row.
 * A click listener shared by all rows reads that id and opens BlogInfoActivity. Long clicks go to
 * the listener passed in by the caller.
 */
package net.belrirel.doctor.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import net.belrirel.doctor.BlogInfoActivity;
import net.belrirel.doctor.R;
import net.belrirel.doctor.model.entity.TopicNewBlogInfo;
import net.belrirel.doctor.util.BaseUtil;

public class TopicNewBlogAdapter extends BaseAdapter {

	private ArrayList<TopicNewBlogInfo> newblogs;
	private View.OnLongClickListener longClickListener;
	/**
	 * One instance serves every row. It reads the blog id that setData stored under R.id.title,
	 * and does nothing when isNull reports the id missing.
	 */
	private View.OnClickListener listitemListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			String blogid = (String) v.getTag(R.id.title);
			if(!isNull(blogid)){
				Intent intent = new Intent(mContext, BlogInfoActivity.class);
				intent.putExtra("blog_id", blogid);
				mContext.startActivity(intent);
			}
		}
	};
	
	public TopicNewBlogAdapter(Context context,
			ArrayList<TopicNewBlogInfo> newblogs,
			View.OnLongClickListener longClickListener) {
		super(context);
		this.newblogs = newblogs;
		this.longClickListener = longClickListener;
	}

	public void setNewblogs(ArrayList<TopicNewBlogInfo> newblogs) {
		this.newblogs = newblogs;
	}
	
	@Override
	public int getCount() {
		// A null or empty list still yields 1, the slot for the empty view.
		int count = newblogs==null?1:newblogs.size();
		return count==0?1:count;
	}
	
	@Override
	public boolean isEmpty() {
		// Counts null as empty, unlike getCount, which never returns 0.
		int count = newblogs==null?0:newblogs.size();
		return count==0;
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
		// Must run before newblogs.get, because position 0 is valid even when the list holds no
		// items.
		if(isEmpty())return getEmptyView(parent);
		ViewHolder holder = null;
		if(convertView==null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_topicnewblog, null);
			holder = new ViewHolder();
			findView(holder,convertView);
			convertView.setTag(R.id.TAG,holder);
		}else{
			holder = (ViewHolder) convertView.getTag(R.id.TAG);
		}
		// Leaves the bound item in the row's untagged slot, where a listener given only the view
		// can read it back.
		final TopicNewBlogInfo topicnewbloginfo = newblogs.get(position);
		setData(holder,topicnewbloginfo,convertView);
		convertView.setTag(topicnewbloginfo);
		convertView.setOnClickListener(listitemListener);
		convertView.setOnLongClickListener(longClickListener);
		return convertView;
	}
	
	private void setData(ViewHolder holder,TopicNewBlogInfo topicnewbloginfo,View convertView){
		String topicname  = topicnewbloginfo.getTopicname();
		String blogtitle = topicnewbloginfo.getBlogtitle();
		String clientname = topicnewbloginfo.getClientname();
		String time = topicnewbloginfo.getTime();
		String blogid = topicnewbloginfo.getBlogid();
		String time_str = BaseUtil.transTime(time);
		
		holder.topicname.setText(topicname);
		holder.content.setText(blogtitle);
		holder.clentname.setText(clientname);
		holder.time.setText(time_str);
		// The row carries this id for listitemListener, so each rebind replaces the id of any
		// earlier post the row showed.
		convertView.setTag(R.id.title, blogid);
	}
	
	private void findView(ViewHolder holder,View view){
		holder.topicname=(TextView) view.findViewById(R.id.e_textview1);
		holder.content=(TextView)view.findViewById(R.id.e_textview2);
		holder.clentname=(TextView)view.findViewById(R.id.e_textview3);
		holder.time=(TextView)view.findViewById(R.id.e_textview4);
	}
	
	private static class ViewHolder{
		TextView topicname;
		TextView content;
		TextView clentname;
		TextView time;
	}
}
