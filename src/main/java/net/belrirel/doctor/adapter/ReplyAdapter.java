/*
 * Lists reply notices with title, time and content. Tapping a row opens the related post, and the
 * delete icon asks the server to remove that notice. The delete goes through
 * BaseActivity.getDataFromServer, and this adapter never changes noticeList, so removing the row
 * after success is the host's job.
 */
package net.belrirel.doctor.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.doctor.BaseActivity;
import net.belrirel.doctor.BlogInfoActivity;
import net.belrirel.doctor.R;
import net.belrirel.doctor.constant.RequestInformation;
import net.belrirel.doctor.model.BaseResult;
import net.belrirel.doctor.mother.model.entity.NoticeInfo;
import net.belrirel.doctor.util.BaseUtil;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;

/**
 * 回复通知：点击打开被回复的帖子，删除按钮删除通知(REMOVE_NOTICE)
 */
public class ReplyAdapter extends BaseAdapter {
	private ArrayList<NoticeInfo> noticeList;
	/**
	 * Sent with every delete request; it does not change for the life of the adapter.
	 */
	private String token;

	public ReplyAdapter(Context context, ArrayList<NoticeInfo> noticeList, String token) {
		super(context);
		this.noticeList = noticeList;
		this.token = token;
	}

	@Override
	public int getCount() {
		// One placeholder row when the list is null or empty.
		return isEmpty() ? 1 : noticeList.size();
	}

	@Override
	public boolean isEmpty() {
		return noticeList == null || noticeList.size() == 0;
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
		if (isEmpty())
			return getEmptyView(parent);
		// The tag holds the title view and marks rows inflated here; the placeholder has no tag
		// and is replaced.
		if (convertView == null || convertView.getTag(R.id.TAG) == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.systemnotice_layout, null);
			convertView.setTag(R.id.TAG, convertView.findViewById(R.id.e_textview1));
		}
		final NoticeInfo info = noticeList.get(position);
		((TextView) convertView.getTag(R.id.TAG)).setText(info.getTitle());
		((TextView) convertView.findViewById(R.id.e_textview2)).setText(BaseUtil.transTime(info.getRegdate()));
		((TextView) convertView.findViewById(R.id.e_textview3)).setText(info.getContent());
		View delete = convertView.findViewById(R.id.e_imageview);
		delete.setVisibility(View.VISIBLE);
		delete.setFocusable(false);
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("token", token);
				// The delete request uses the notice's own id, not its keyid.
				params.put("keyid", info.getId());
				RequestInformation information = RequestInformation.REMOVE_NOTICE;
				((BaseActivity) mContext).getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {
					@Override
					public Object parse(JSONObject jsonObject) throws DataParseException {
						return new BaseResult(jsonObject);
					}
				});
			}
		});
		// 帖子详情会存储这条通知的已读标志
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, BlogInfoActivity.class);
				// keyid is the post to open; the notice id goes along under "id".
				it.putExtra("blog_id", info.getKeyid());
				it.putExtra("id", info.getId());
				mContext.startActivity(it);
			}
		});
		return convertView;
	}
}
