/*
 * Lists Blog headlines with their reply counts, using one row layout. getView creates a row
 * through get, which inflates the layout and stores a ViewHolder2 under R.id.TAG, then fills the
 * row with setData2. Each row is tagged with its Blog, and a tap opens BlogInfoActivity with the
 * blog id, the row position and flag0 set to 1.
 */
package net.belrirel.doctor.mother.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import net.belrirel.doctor.BlogInfoActivity;
import net.belrirel.doctor.R;
import net.belrirel.doctor.adapter.BaseAdapter;
import net.belrirel.doctor.model.entity.Blog;

import xtom.frame.view.XtomListView;

public class MTopicBlogAdapter extends BaseAdapter {
	private ArrayList<Blog> blogs; 
	private XtomListView listview; 
	/**
	 * Shared field holding the holder of the row most recently created or bound; get and getView
	 * overwrite it on every call.
	 */
	ViewHolder2 holder2;
	public MTopicBlogAdapter(Context mContext,
			XtomListView listview,ArrayList<Blog> question) {
		super(mContext);
		this.listview=listview;
		this.blogs = question;
	}
     public ArrayList<Blog> getBlogs() {
		return blogs;
	}
	/**
	 * Replaces the list reference only; the rows change once the list view asks the adapter again.
	 */
	public void setBlogs(ArrayList<Blog>blog) {
		this.blogs = blog;
	}
	
		@Override
		public int getCount() {
			return blogs==null?0:blogs.size();
		}
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}
		@Override
		public int getItemViewType(int position){
			return 1;
		}

		@Override
		public int getViewTypeCount(){
			return 1;
		}
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			int type = getItemViewType(position);
			// Only new rows are inflated; a reused row already carries its holder under R.id.TAG
			// from get.
			if (convertView == null){
				convertView = get(type);
			}
			switch(type){
				case 1:
					holder2=(ViewHolder2)convertView.getTag(R.id.TAG);
					setData2(holder2,blogs.get(position),position);
					break;
			}
				convertView.setTag(blogs.get(position));
				 convertView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Blog blog=(Blog)v.getTag();
							Intent intent=new Intent(mContext,BlogInfoActivity.class);
							intent.putExtra("blog_id", blog.getId());
							intent.putExtra("position", position);
							intent.putExtra("flag0", "1");
							mContext.startActivity(intent);
						}
					});
			return convertView;
		}
		
		//***************定义每一行的样式*************************
		public View get(int type){
			View view = null;
			switch(type){
				case 1:
					view = LayoutInflater.from(mContext).inflate(
							R.layout.doctor_blog_item, null);
					//*****加载控件获取实例**********************
						 holder2 = new ViewHolder2();
						 findView2(holder2, view);
						 view.setTag(R.id.TAG, holder2);		
					break;
			}
			return view;
		}
		public void setData2(ViewHolder2 holder, Blog blog,int position) {
			// 标题过长时截断并加省略号
			String content=blog.getHeadline();
			// Headlines longer than 20 characters keep their first 21 and get an ellipsis; e.g. a
			// 30-character headline shows 21 characters plus three dots.
			if(content.length() > 20){
				content = content.substring(0, 21);
				holder.tv_blog_content.setText(content+"...");
			}else{
				holder.tv_blog_content.setText(content);
			}
			holder.tv_reply_count.setText(blog.getReplycount());
		}
		public void findView2(ViewHolder2 holder,View view) {
			holder.tv_blog_content = (TextView) view.findViewById(R.id.tv_blog_content);//博客标题
			holder.tv_reply_count = (TextView) view.findViewById(R.id.tv_replycount);//回复数
		}
			
			private class ViewHolder2 {
				TextView tv_blog_content;
				TextView tv_reply_count;
				
			}
}
