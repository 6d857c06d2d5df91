/*
 * Topic detail screen. On creation it requests GET_TOPIC_DETAIL for the "topic_id" extra, then
 * fills the title, content, cover image and member avatar gallery from the first TopicInfo
 * returned, and works out whether the current user is a member. The join button sends JOIN_TOPIC
 * or QUIT_TOPIC based on that flag; after either succeeds the detail is fetched again, so the
 * label and members follow the server. The detail load uses the inline progress bar, while join
 * and quit use a modal dialog.
 */
package net.belrirel.doctor;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import net.belrirel.doctor.adapter.TopicAvatorAdapter;
import net.belrirel.doctor.constant.RequestInformation;
import net.belrirel.doctor.constant.TaskConstant;
import net.belrirel.doctor.model.BaseResult;
import net.belrirel.doctor.model.MResult;
import net.belrirel.doctor.model.entity.TopicInfo;
import net.belrirel.doctor.mother.model.entity.MImage;
import net.belrirel.doctor.mother.view.MGallery;
import net.belrirel.doctor.util.XtomProcessDialog;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.image.load.XtomImageTask;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;

/**
 * 专题详情：成员头像，加入/退出专题
 */
public class TopicInfoActivity extends BaseActivity {
	private String topic_id;
	private ImageView image;
	private TextView title, content;
	private MGallery gallery;
	private Button join;
	/**
	 * Set only from the member list of the last detail response. It is false before the first
	 * response, so a tap then sends JOIN_TOPIC.
	 */
	private boolean isMember;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_topicinfo);
		super.onCreate(savedInstanceState);
		// topic_id comes from getExras, so the request is sent only after super.onCreate.
		getInfo();
	}

	private void getInfo() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("topic_id", topic_id);
		RequestInformation information = RequestInformation.GET_TOPIC_DETAIL;
		getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new MResult<TopicInfo>(jsonObject) {
					@Override
					public TopicInfo parse(JSONObject jsonObject) throws DataParseException {
						return new TopicInfo(jsonObject);
					}
				};
			}
		});
	}

	/** 加入(JOIN_TOPIC)或退出(QUIT_TOPIC)专题 */
	private void join(RequestInformation information) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("topic_id", topic_id);
		getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new BaseResult(jsonObject);
			}
		});
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {
		switch (taskID) {
		case TaskConstant.GET_TOPIC_DETAIL:
			// An empty result leaves the content layout hidden and the button as it was.
			if (((MResult<TopicInfo>) result).getObjects().size() == 0)
				break;
			TopicInfo info = ((MResult<TopicInfo>) result).getObjects().get(0);
			findViewById(R.id.layout).setVisibility(View.VISIBLE);
			title.setText(info.getTitle());
			content.setText(info.getContent());
			try {
				imageWorker.loadImage(new XtomImageTask(image, new URL(info.getImgurl()), mContext));
			} catch (MalformedURLException e) {
				// A malformed cover URL clears the image rather than leaving an earlier one.
				image.setImageBitmap(null);
			}
			gallery.setAdapter(new TopicAvatorAdapter(mContext, info.getMembers(), gallery));
			isMember = false;
			// Membership is true if any member id equals the user's id, e.g. members 5 and 9 with
			// user 9 gives true. The creator check below then hides the button entirely when the
			// user's id equals the topic's client_id.
			for (MImage member : info.getMembers())
				isMember = isMember || getUser_2().getId().equals(member.getId());
			// 创建者不能退出自己的专题
			join.setVisibility(getUser_2().getId().equals(info.getClient_id()) ? View.GONE : View.VISIBLE);
			join.setText(isMember ? "退出专题" : "加入专题");
			break;
		case TaskConstant.JOIN_TOPIC:
		case TaskConstant.QUIT_TOPIC:
			XtomToastUtil.showShortToast(mContext, result.getMsg());
			// Re-reading the detail, instead of flipping isMember locally, ties the label and
			// gallery to the server's member list.
			getInfo();
			break;
		}
	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {
		XtomToastUtil.showShortToast(mContext, result.getMsg());
	}

	@Override
	protected void callBeforeDataBack(int taskID) {
		// The detail request shows no dialog; its in-layout progress bar is hidden in
		// callAfterDataBack instead.
		if (taskID != TaskConstant.GET_TOPIC_DETAIL)
			XtomProcessDialog.show(mContext, null);
	}

	@Override
	protected void callAfterDataBack(int taskID) {
		if (taskID == TaskConstant.GET_TOPIC_DETAIL)
			findViewById(R.id.progressbar).setVisibility(View.GONE);
		else
			XtomProcessDialog.cancel();
	}

	@Override
	protected void getExras() {
		topic_id = mIntent.getStringExtra("topic_id");
	}

	@Override
	protected void findView() {
		image = (ImageView) findViewById(R.id.t_image);
		title = (TextView) findViewById(R.id.t_title);
		content = (TextView) findViewById(R.id.t_content);
		gallery = (MGallery) findViewById(R.id.t_gallery);
		join = (Button) findViewById(R.id.t_join);
	}

	@Override
	protected void setListener() {
		((TextView) findViewById(R.id.text_title)).setText("专题详情");
		findViewById(R.id.button_title_right).setVisibility(View.INVISIBLE);
		findViewById(R.id.button_title_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		join.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				join(isMember ? RequestInformation.QUIT_TOPIC : RequestInformation.JOIN_TOPIC);
			}
		});
	}

	@Override
	protected boolean onKeyBack() {
		finish();
		return true;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}
}
