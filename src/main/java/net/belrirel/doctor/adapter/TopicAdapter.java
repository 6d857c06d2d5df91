/*
 * Lists Topic entries in listitem_topic1 rows and opens BlogNewReplaceActivity for the tapped
 * topic. Each row shows a shortened title, member counts, district, latest content and a topic
 * image. When the list is null or empty, a single placeholder row comes from getEmptyView, and
 * isEnabled turns off clicks on it. Images load through an XtomImageWorker owned by this adapter
 * and built in the constructor. setData tags the image view with the topic before calling loadPic,
 * which reads the topic back from that tag.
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
import net.belrirel.doctor.BlogNewReplaceActivity;
import net.belrirel.doctor.R;
import net.belrirel.doctor.model.entity.Topic;

import xtom.frame.image.load.XtomImageWorker;

public class TopicAdapter extends BaseAdapter {
	private ArrayList<Topic> topics;

	private ListView mListView;
	private XtomImageWorker imageWorker;
	
	public TopicAdapter(Context context, ArrayList<Topic> topics, 
			ListView mListView,String token
			) {
		super(context);
		this.mListView = mListView;
		this.topics= topics;
		imageWorker = new XtomImageWorker(context);
	}

	@Override
	public int getCount() {
		if(topics == null)
			return 1;
		int count = topics!= null ? topics.size() : 0;
		return count == 0 ? 1 : count;
	}
	
	
	@Override
	public boolean isEmpty() {
		int count = topics!= null ? topics.size() : 0;
		return count == 0;
	}
	
	@Override
	public boolean isEnabled(int position) {
		// Returning false for the placeholder keeps the list from treating the empty-data row as a
		// clickable item.
		return isEmpty() ? false : super.isEnabled(position);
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_topic1, null);
			holder = new ViewHolder();
			findView(holder, convertView);
			convertView.setTag(R.id.TAG, holder);
		}else {
			holder = (ViewHolder)convertView.getTag(R.id.TAG);
		}
		final Topic m = topics.get(position);
		setData(holder, m);
		// The topic is tagged under R.id.action_settings so the click handler fetches the row's
		// current topic, while R.id.TAG keeps the holder.
		convertView.setTag(R.id.action_settings,m);
		/**
		 * 进入话题明细
		 */
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Topic mtopic  = (Topic)v.getTag(R.id.action_settings);
				Intent intent = new Intent(mContext,BlogNewReplaceActivity.class);
				intent.putExtra("topic_id", mtopic.getId());
				intent.putExtra("topic_name", mtopic.getTitle());
				intent.putExtra("topic_avatar", mtopic.getImgurl());
				mContext.startActivity(intent);
			}
		});
		// The plain tag also receives the topic, separate from the keyed tags above.
		convertView.setTag(m);
		return convertView;
	}

	private void setData(ViewHolder holder, Topic topic) {
		//title
		if(topic.getTitle().length()<=9){
			holder.title.setText(topic.getTitle());
		}else{
			String str = topic.getTitle().substring(0,7)+"...";
			holder.title.setText(str);
		}
		
		//content
		holder.text_content.setText(topic.getDistance()+"km");
		holder.text_content.setTextColor(mContext.getResources().getColor(R.color.qianhui));
		holder.text_content.setVisibility(View.INVISIBLE);

		// getClient_infor must hold at least two comma-separated fields. Counts are written for
		// every second field ("2" below, any other here), with "0" shown for a missing count.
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
			}		//location
		holder.loaction.setText(topic.getDistrict_name());
		
		//topic
		if(topic.getContent()==null ||"".equals(topic.getContent())){
			holder.newblog.setText("暂无内容");
		}else{
			holder.newblog.setText(topic.getContent());
		}
		holder.mImageView.setTag(R.id.button, topic);

		// loadPic
		loadPic(holder, topic);
		
	}

	private void loadPic(ViewHolder holder, Topic topic) {
		// The topic comes from the R.id.button tag set by setData, not from the topic parameter,
		// so setData must tag the view first. A null or malformed image URL clears the bitmap, so
		// a reused row does not show an earlier topic's image.
		final Topic m = (Topic)holder.mImageView.getTag(R.id.button);
		URL avatorUrl;
		try {
			avatorUrl = new URL(m.getImgurl());
			// 下载图片
			imageWorker.loadImage(new BaseImageTask(
					holder.mImageView, avatorUrl, mContext, mListView));
		} catch (MalformedURLException e) {
			holder.mImageView.setImageBitmap(null);
		}
		
	}

	/**
	 * Maps the seven holder fields to listitem_topic1 ids; count_doctor uses m_textview_5 and
	 * loaction uses m_textview_3.
	 */
	private void findView(ViewHolder holder, View view) {
		holder.mImageView = (ImageView) view.findViewById(R.id.imageview);
		holder.title = (TextView) view.findViewById(R.id.m_textview_0);
		holder.text_content = (TextView) view.findViewById(R.id.m_textview_1);
		holder.count_mother = (TextView) view.findViewById(R.id.m_textview_2);
		holder.count_doctor = (TextView) view.findViewById(R.id.m_textview_5);
		holder.loaction = (TextView) view.findViewById(R.id.m_textview_3);
		holder.newblog =(TextView) view.findViewById(R.id.m_textview_4);
	}
	
	private static class ViewHolder {
		ImageView mImageView;
		TextView title;
		TextView text_content;
		TextView count_mother;
		TextView count_doctor;
		TextView loaction;
		TextView newblog;
	}
}
