/*
 * Shows the doctor's created topics and joined topics in one list. onCreate fires GET_TOPIC_LIST
 * with listtype "1" and GET_TOPIC_LIST1 with listtype "2", and each reply refills its own list.
 * The adapter is built once over both lists. Pull-to-refresh repeats both requests, load-more is
 * off, and only page 0 is ever requested. The title bar buttons open the topic applications list
 * and the topic entry screen.
 */
package net.belrirel.doctor.expert.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.doctor.ApplyMyTopicActivity;
import net.belrirel.doctor.BlogNewReplaceActivity;
import net.belrirel.doctor.R;
import net.belrirel.doctor.adapter.TopicMineAdapter;
import net.belrirel.doctor.constant.RequestInformation;
import net.belrirel.doctor.constant.TaskConstant;
import net.belrirel.doctor.model.BaseResult;
import net.belrirel.doctor.model.MResult;
import net.belrirel.doctor.model.entity.Topic;
import net.belrirel.doctor.view.RefreshLoadmoreLayout;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 医生的专题：创建的专题和加入的专题
 */
public class EMyTopicFragment extends EBaseFragment {
	private RefreshLoadmoreLayout layout;
	private XtomListView mListView;
	private Button right;
	private TopicMineAdapter adapter;
	/**
	 * These lists are long-lived because the adapter holds them, so they are cleared and refilled,
	 * never replaced.
	 */
	private ArrayList<Topic> topic_my = new ArrayList<Topic>();
	private ArrayList<Topic> topic_join = new ArrayList<Topic>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.e_fragment_mytopic);
		super.onCreate(savedInstanceState);
		getTopics();
	}

	/** 创建的(listtype 1)和加入的(listtype 2)专题 */
	private void getTopics() {
		// The two requests run independently, so either reply may arrive first, and each is
		// handled on its own.
		getTopics(RequestInformation.GET_TOPIC_LIST, "1");
		getTopics(RequestInformation.GET_TOPIC_LIST1, "2");
	}

	private void getTopics(RequestInformation information, String listtype) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser().getToken());
		// keytype "6" with keyid set to the user's id, and only listtype differs between the two
		// calls.
		params.put("keytype", "6");
		params.put("keyid", getUser().getId());
		params.put("listtype", listtype);
		// Always page 0, which matches load-more being switched off in setListener.
		params.put("current_page", "0");
		getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new MResult<Topic>(jsonObject) {
					@Override
					public Topic parse(JSONObject jsonObject) throws DataParseException {
						return new Topic(jsonObject);
					}
				};
			}
		});
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void callBackForServerSuccess(XtomNetTask netTask, BaseResult result) {
		// Any task other than GET_TOPIC_LIST is treated as the joined-topics reply.
		ArrayList<Topic> topics = netTask.getId() == TaskConstant.GET_TOPIC_LIST ? topic_my : topic_join;
		topics.clear();
		topics.addAll(((MResult<Topic>) result).getObjects());
		// Runs for each of the two replies, so the refresh indicator stops as soon as the first
		// one lands.
		layout.refreshSuccess();
		// The first reply creates the adapter over both lists, so the other list may still be
		// empty at that point, and the second reply only notifies.
		if (adapter == null) {
			adapter = new TopicMineAdapter(this, topic_my, topic_join, mListView, getUser().getClienttype());
			adapter.setEmptyString("您还没有专题哦");
			mListView.setAdapter(adapter);
		} else
			adapter.notifyDataSetChanged();
	}

	@Override
	protected void callBackForServerFailed(XtomNetTask netTask, BaseResult result) {
		// A failure of either request ends the refresh and shows the server message, and the other
		// list stays as it was.
		layout.refreshFailed();
		XtomToastUtil.showShortToast(getActivity(), result.getMsg());
	}

	@Override
	protected void callBeforeDataBack(XtomNetTask netTask) {
	}

	@Override
	protected void callAfterDataBack(XtomNetTask netTask) {
		// Hides the spinner after whichever request finishes first.
		rootView.findViewById(R.id.progressbar).setVisibility(View.GONE);
		layout.setVisibility(View.VISIBLE);
	}

	@Override
	protected void findView() {
		layout = (RefreshLoadmoreLayout) rootView.findViewById(R.id.refreshLoadmoreLayout);
		mListView = (XtomListView) rootView.findViewById(R.id.listview);
		right = (Button) rootView.findViewById(R.id.button_title_right);
	}

	@Override
	protected void setListener() {
		// Captured here so the enter-topic button can forward the fragment's arguments as extras.
		final Bundle bundle = getArguments();
		setTitle("我的专题");
		Button left = (Button) rootView.findViewById(R.id.button_title_left);
		left.setText("专题申请");
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 加入我的专题的申请，在那里同意或拒绝
				Intent it = new Intent(getActivity(), ApplyMyTopicActivity.class);
				it.putExtra("keytype", "2");
				startActivity(it);
			}
		});
		right.setText("进入专题");
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(getActivity(), BlogNewReplaceActivity.class);
				it.putExtras(bundle);
				startActivity(it);
			}
		});
		layout.setLoadmoreable(false);
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {
			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				getTopics();
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
			}
		});
	}
}
