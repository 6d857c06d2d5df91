/*
 * Shows two sections of topics in one list: the topics the user created and the topics the user
 * joined. Each non-empty section is preceded by a header row, and a single empty-view row is shown
 * when both lists are empty. getCount and getItemViewType both derive each row's kind and list
 * index from the two list sizes, and getView relies on them agreeing. Topic rows are bound by
 * setData, which hands off to loadPic. loadPic queues image tasks on the shared XtomListView,
 * keyed by row position. Tapping a created topic opens one of two activities depending on its
 * checktype; tapping a joined topic always opens the reply screen.
 */
package net.belrirel.doctor.adapter;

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

import net.belrirel.doctor.BaseFragment;
import net.belrirel.doctor.BaseImageTask;
import net.belrirel.doctor.BlogNewReplaceActivity;
import net.belrirel.doctor.R;
import net.belrirel.doctor.TopicInfoActivity;
import net.belrirel.doctor.model.entity.Topic;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.view.XtomListView;

public class TopicMineAdapter extends BaseAdapter {

	/**
	 * List view that receives the image-loading tasks created in loadPic, one per bound topic row,
	 * keyed by that row's position.
	 */
	private XtomListView mListView;
	/**
	 * Either list may be null; getMysize and getJoinsize count null as zero, so a section without
	 * topics also gets no header row.
	 */
	private ArrayList<Topic> topic_my;
	private ArrayList<Topic> topic_join;
	private String type;

	public TopicMineAdapter(Context mContext, ArrayList<Topic> topic_my, ArrayList<Topic> topic_join, XtomListView listView,String type) {
		super(mContext);
		this.mListView = listView;
		this.topic_my = topic_my;
		this.topic_join = topic_join;
		this.type=type;
	}
	public TopicMineAdapter(BaseFragment mFragment, ArrayList<Topic> topic_my, ArrayList<Topic> topic_join, XtomListView listView,String type) {
		super(mFragment);
		this.mListView = listView;
		this.topic_my = topic_my;
		this.topic_join = topic_join;
		this.type=type;
		log_i("this.type="+this.type);
	}

	
	@Override
	public int getCount() {
		// Each non-empty section adds one header row to its topics. For example, 2 created and 3
		// joined give 2+1+3+1 = 7 rows; 0 and 3 give 4; 2 and 0 give 3. When both are empty the
		// count is 1, for the empty view.
		return getMysize()==0?(getJoinsize()==0?1:getJoinsize()+1):(getJoinsize()==0?getMysize()+1:getMysize()+1+getJoinsize()+1);
	}
	private int getMysize(){
		return topic_my==null?0:topic_my.size();
	}
	private int getJoinsize(){
		return topic_join==null?0:topic_join.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	// 0: created-topics title, 1: created topic, 2: joined-topics title, 3: joined topic, 4: empty
	@Override
	public int getItemViewType(int position) {
		// With 2 created and 3 joined topics: position 0 is type 0, positions 1 and 2 are type 1,
		// position 3 is type 2, and positions 4 to 6 are type 3. With no created topics the joined
		// header moves to position 0.
		return getMysize()==0?(getJoinsize()==0?4:(position==0?2:3)):(getJoinsize()==0?(position==0?0:1):
			(position==0?0:((position<getMysize()+1)?1:(position==getMysize()+1?2:3))));
	}

	@Override
	public int getViewTypeCount() {
		// Must match the five codes returned by getItemViewType, so the list only hands a recycled
		// row back for a row of the same kind.
		return 5;
	}
	
	
	
	@Override
	public View getView(int position,View convertView,ViewGroup parent){
		// This local shadows the type field and holds the row kind, not the constructor argument.
		int type=getItemViewType(position);
		switch(type){
		case 0:
			// The header text is set only when the row is inflated. A recycled header of this kind
			// already carries the same text, so nothing is rebound.
			if(convertView==null){
				//创建的话题 标题
					convertView = LayoutInflater.from(mContext).inflate(R.layout.m_listitem_topictitle, null);
					TitleViewHolder titleHolder = new TitleViewHolder();
					titleHolder.textview= (TextView) convertView.findViewById(R.id.textview);
					titleHolder.textview.setText(R.string.topic_create);
					convertView.setTag(R.id.TAG,titleHolder);
			}else{
				TitleViewHolder holder= (TitleViewHolder) convertView.getTag(R.id.TAG);
			}
			return convertView;
		case 1:
			ViewHolder holder = null;
			// Type 1 rows keep their holder under R.id.TAG. Type 3 rows use R.id.avatar, so each
			// lookup must use the key of its own kind.
			if(convertView==null){
					convertView= LayoutInflater.from(mContext).inflate(R.layout.listitem_topic1, null);
					holder=new ViewHolder();
					findView(holder,convertView);
					convertView.setTag(R.id.TAG, holder);
			}else{
			    holder= (ViewHolder) convertView.getTag(R.id.TAG);
			}
			
			
			final Topic mTopic;
				// Position 0 is the created-topics header, so created topic i sits at position
				// i+1.
				mTopic=topic_my.get(position-1);
			
			setData(holder,mTopic,position);
			// The listener reads the topic from this tag at click time, so a recycled row opens
			// the topic it currently shows, not the one it was first built for.
			convertView.setTag(R.id.action_settings, mTopic);
			 convertView.setOnClickListener(new View.OnClickListener() {
	                @Override
	                public void onClick(View v) {
	                    Topic topic = (Topic) v.getTag(R.id.action_settings);
	                    
	                    
	                    // A checktype of "1" opens TopicInfoActivity with only the id. Any other
	                    // value opens BlogNewReplaceActivity with the id, title and image URL.
	                    if("1".equals(topic.getChecktype())){
	                    	Intent it = new Intent(mContext,TopicInfoActivity.class);
		                    it.putExtra("topic_id", topic.getId());
		                    mContext.startActivity(it);
	                    }else{
	                    	Intent intent = new Intent(mContext, BlogNewReplaceActivity.class);
							intent.putExtra("topic_id", topic.getId());
							intent.putExtra("topic_name", topic.getTitle());
							intent.putExtra("topic_avatar", topic.getImgurl());
							mContext.startActivity(intent);
	                    }	
	                   
	                }
	            });
			convertView.setTag(mTopic);
			return convertView;
		case 2:
			if(convertView==null){
					convertView = LayoutInflater.from(mContext).inflate(R.layout.m_listitem_topictitle, null);
					TitleViewHolder titleHolder = new TitleViewHolder();
					titleHolder.textview= (TextView) convertView.findViewById(R.id.textview);
					titleHolder.textview.setText(R.string.topic_join);
					convertView.setTag(R.id.TAG,titleHolder);
			}else{
				TitleViewHolder titleTag= (TitleViewHolder) convertView.getTag(R.id.TAG);
			}
			return convertView;
		case 3:
			ViewHolder holder2 = null;
			if(convertView==null){
					convertView=LayoutInflater.from(mContext).inflate(R.layout.listitem_topic1, null);
					holder2=new ViewHolder();
					findView(holder2,convertView);
					// Stored under R.id.avatar rather than R.id.TAG; the else branch below reads
					// the same key back.
					convertView.setTag(R.id.avatar, holder2);
			}else{
				holder2= (ViewHolder) convertView.getTag(R.id.avatar);
			}
			
			final Topic mTopic2;
				// Skips the joined header, and also the created header and created rows when those
				// exist. For example, with 2 created topics, position 4 gives index 4-2-2 = 0;
				// with none, position 1 gives index 0.
				if(getMysize()==0){
					int i=position-1;
					mTopic2=topic_join.get(i);
				}else{
					int i=position-2-topic_my.size();
					mTopic2=topic_join.get(i);
				}
			
			setData(holder2,mTopic2,position);
			convertView.setTag(R.id.action_settings, mTopic2);
			convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Topic topic = (Topic) v.getTag(R.id.action_settings);
                    // Joined topics ignore checktype and always open BlogNewReplaceActivity.
                    Intent intent = new Intent(mContext,BlogNewReplaceActivity.class);
					intent.putExtra("topic_id", topic.getId());
					intent.putExtra("topic_name", topic.getTitle());
					intent.putExtra("topic_avatar", topic.getImgurl());
					mContext.startActivity(intent);
                }
            });
			convertView.setTag(mTopic2);
			return convertView;
		case 4:
			// Reached only when both lists are empty, which is when getCount returns 1.
			return getEmptyView(parent);
		default:
			return convertView;
		}
	}
	
	/**
	 * Fills every field of a topic row, then starts its image load; the caller attaches the click
	 * handling afterwards.
	 */
	private void setData(ViewHolder holder,Topic topic,int position){
		
		// Titles of up to 9 characters are shown whole. Longer ones keep the first 7 and add
		// "...", so a 12-character title shows 7 characters plus the dots.
		if(topic.getTitle().length()<=9){
			holder.title.setText(topic.getTitle());
		}else{
			holder.title.setText(topic.getTitle().substring(0, 7)+"..."); 
		}
		
		// INVISIBLE, unlike GONE, keeps the label's space, so rows line up whether or not the
		// status is shown.
		if("1".equals(topic.getChecktype())){
			holder.text_content.setVisibility(View.VISIBLE);
			holder.text_content.setTextColor(mContext.getResources().getColor(R.color.white));
			holder.text_content.setBackgroundColor(mContext.getResources().getColor(R.color.yellow));
			holder.text_content.setText("审核中");
		}else{
			holder.text_content.setVisibility(View.INVISIBLE);
		}
			
			
		
		
		// Needs at least two comma-separated fields in client_infor. The counts are written only
		// when the second field is "1" or "2"; for any other value the count views keep whatever
		// they held before.
		if("1".equals(topic.getClient_infor().split(",")[1])){
			if(isNull(topic.getMothercount())){
				holder.count_mother.setText("0");
			}else{
				holder.count_mother.setText(topic.getMothercount());
			}
			
			if(isNull(topic.getDoctorcount())){
				holder.count_doctor.setText("0");
			}else{
				holder.count_doctor.setText(topic.getDoctorcount());
			}
				
		}
		if("2".equals(topic.getClient_infor().split(",")[1])){
			
			if(isNull(topic.getMothercount())){
				holder.count_mother.setText("0");
			}else{
				holder.count_mother.setText(topic.getMothercount());
			}
			
			if(isNull(topic.getDoctorcount())){
				holder.count_doctor.setText("0");
			}else{
				holder.count_doctor.setText(topic.getDoctorcount());
			}
		}
		holder.loaction.setText(topic.getDistrict_name());
		// Null or empty content shows a fixed placeholder text instead.
		if(topic.getContent()!=null && !"".equals(topic.getContent())){
			holder.newblog.setText(topic.getContent());
		}else{
			holder.newblog.setText("暂无内容");
		}
		
		// loadPic reads the topic back from this tag, so it must be set before that call.
		holder.mImageView.setTag(R.id.button, topic);
		loadPic(holder,topic,position);
		
	}
	
	/**
	 * Builds the image URL from the tagged topic and queues a BaseImageTask on mListView under
	 * this row's position.
	 */
	private void loadPic(ViewHolder holder,Topic topic,int position){
		Topic top = (Topic) holder.mImageView.getTag(R.id.button);
		try {
			URL url = new URL(top.getImgurl());
			XtomImageTask mTask = new BaseImageTask(holder.mImageView,url,mContext,mListView);
			mListView.addTask(position, 0, mTask);
		} catch (MalformedURLException e) {
			// An unparseable URL clears the image, so a recycled row does not keep the previous
			// topic's picture.
			holder.mImageView.setImageBitmap(null);
		}
	}
	
	
	private void findView(ViewHolder holder,View view){
		holder.mImageView=(ImageView)view.findViewById(R.id.imageview);
		holder.title=(TextView)view.findViewById(R.id.m_textview_0);
		holder.text_content=(TextView)view.findViewById(R.id.m_textview_1);
		holder.count_mother= (TextView)view.findViewById(R.id.m_textview_2);
		holder.count_doctor= (TextView) view.findViewById(R.id.m_textview_5);
		holder.loaction=(TextView)view.findViewById(R.id.m_textview_3);
		holder.newblog=(TextView)view.findViewById(R.id.m_textview_4);
	}
	
	/**
	 * Caches one topic row's child views, so the findViewById lookups happen only when a row is
	 * inflated.
	 */
	private static class ViewHolder{
		ImageView mImageView;
		TextView title;
		TextView text_content;
		TextView count_mother,count_doctor;
		TextView loaction;
		TextView newblog;
		
	}
	
	private static class TitleViewHolder{
		TextView textview;
	}
	
	
}
