/*
 * Lists topics one row per topic, with a single empty-view row when there are none, and opens
 * BlogNewReplaceActivity with the topic's id, title and image URL on a click. When the constructor
 * was given a non-null name or type, each row also shows the topic's distance, formatted by
 * BaseUtil.transDistance. Images go through the row's XtomListView when there is one, and through
 * the adapter's own XtomImageWorker otherwise. The Context constructor sets no list view, so its
 * images always take the worker path.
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
import net.belrirel.doctor.BaseSetFragment;
import net.belrirel.doctor.BlogNewReplaceActivity;
import net.belrirel.doctor.R;
import net.belrirel.doctor.model.entity.Topic;
import net.belrirel.doctor.util.BaseUtil;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.image.load.XtomImageWorker;
import xtom.frame.view.XtomListView;

public class TopicReplaceAdapter extends BaseAdapter {

	private ArrayList<Topic> topics;
	private String name;
	/**
	 * Fallback image loader, used whenever mListView is not an XtomListView.
	 */
	private XtomImageWorker imageWorker;
	private ListView mListView;
	/**
	 * Leaves mListView null, so loadPic always uses imageWorker. A non-null name turns on the
	 * distance label.
	 */
	public TopicReplaceAdapter(Context mContext, ArrayList<Topic> topics, String name) {
		super(mContext);
		this.topics = topics;
		this.name = name;
		imageWorker = new XtomImageWorker(mContext);
	}

	/**
	 * The type argument is stored as name; any non-null value makes every row show its distance.
	 */
	public TopicReplaceAdapter(BaseSetFragment mFragment, ArrayList<Topic> topics,ListView listView, String type) {
		super(mFragment);
		this.mListView = listView;
		this.topics = topics;
		this.name = type;
		imageWorker = new XtomImageWorker(mContext);
	}
	
	@Override
	public int getCount() {
		// A null or empty list still yields 1, the slot for the empty view.
		int count = topics==null?1:topics.size();
		return count==0?1:count;
	}
	
	@Override
	public boolean isEmpty() {
		int count = topics==null?0:topics.size();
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
		// Checked first because position 0 is requested even when the list holds no items.
		if(isEmpty())return getEmptyView(parent);
		ViewHolder holder = null;
		if(convertView==null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_topic1, null);
			holder = new ViewHolder();
			findView(holder,convertView);
			convertView.setTag(R.id.TAG,holder);
		}else{
			holder = (ViewHolder) convertView.getTag(R.id.TAG);
		}
		
		final Topic mTopic = topics.get(position);
		
		setData(holder,mTopic,position);
		// The listener reads the topic from this tag at click time, so a recycled row opens the
		// topic it currently shows.
		convertView.setTag(R.id.action_settings, mTopic);
		convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	final Topic topic = (Topic) v.getTag(R.id.action_settings);
            	Intent intent = new Intent(mContext,BlogNewReplaceActivity.class);
				intent.putExtra("topic_id", topic.getId());
				intent.putExtra("topic_name", topic.getTitle());
				intent.putExtra("topic_avatar", topic.getImgurl());
				mContext.startActivity(intent);
            }
        });
		convertView.setTag(mTopic);
		return convertView;
	}
	
	private void setData(ViewHolder holder,Topic topic,int position){
		
		// Titles of up to 9 characters are shown whole. Longer ones become their first 7
		// characters plus "...".
		if(topic.getTitle().length()<=9){
			holder.title.setText(topic.getTitle());
		}else{
			holder.title.setText(topic.getTitle().substring(0, 7)+"..."); 
		}
		
		// The same view is reused here for the distance; INVISIBLE keeps its space when no
		// distance is shown.
		if(name!=null){
			holder.text_content.setVisibility(View.VISIBLE);
			holder.text_content.setText(BaseUtil.transDistance(topic.getDistance()));
		}else{
			holder.text_content.setVisibility(View.INVISIBLE);
		}
		// The grey color is applied whether or not the label is visible.
		holder.text_content.setTextColor(mContext.getResources().getColor(R.color.qianhui));
		
		
		
		// client_infor needs at least two comma-separated fields. Counts are written for every
		// value ("2" below, any other here), so a recycled row never keeps another topic's counts.
		if(!"2".equals(topic.getClient_infor().split(",")[1])){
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
		if(topic.getContent()!=null && !"".equals(topic.getContent())){
			holder.newblog.setText(topic.getContent());
		}else{
			holder.newblog.setText("暂无内容");
		}
		
		// loadPic reads the topic back from this tag, so it must be set before that call.
		holder.mImageView.setTag(R.id.button, topic);
		loadPic(holder,topic,position);
		
	}
	
	private void loadPic(ViewHolder holder,Topic topic,int position){
			Topic top = (Topic) holder.mImageView.getTag(R.id.button);
			try {
				URL url = new URL(top.getImgurl());
				XtomImageTask mTask = new BaseImageTask(holder.mImageView,url,mContext,mListView);
				// A null mListView fails instanceof, so the Context constructor's adapters load
				// through imageWorker.
				if(mListView instanceof XtomListView){
					((XtomListView)mListView).addTask(position, 0, mTask);
				}else{
					imageWorker.loadImage(mTask);
				}
			} catch (MalformedURLException e) {
				// An unparseable URL clears the image, so a recycled row does not keep the
				// previous topic's picture.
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
	
	
}
