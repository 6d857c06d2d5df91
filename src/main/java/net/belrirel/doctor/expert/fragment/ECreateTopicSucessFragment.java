/*
 * Shows the success state of the topic screen by reusing the create-topic layout, hiding its
 * button and swapping in a confirmation image and two lines of text. It sends no requests, so all
 * four network callbacks are empty. Pull-to-refresh only asks the host MainActivity to update its
 * message count.
 */
package net.belrirel.doctor.expert.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import net.belrirel.doctor.R;
import net.belrirel.doctor.expert.MainActivity;
import net.belrirel.doctor.model.BaseResult;
import net.belrirel.doctor.view.RefreshLoadmoreLayout;

import xtom.frame.net.XtomNetTask;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 专家客户端 创建专题成功时的首页
 */
public class ECreateTopicSucessFragment extends EBaseFragment {

	RefreshLoadmoreLayout layout;
	private MainActivity activity;
	
	//控件
	private TextView tv1;
	private TextView tv2;
	private TextView tv_title;
	private Button btn_create_topic;
	private ImageView iv_create_topic;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The cast requires this fragment to be hosted by MainActivity, and refresh calls
		// setMessCount on it.
		activity = (MainActivity) getActivity();
		setContentView(R.layout.e_fragment_createtopic);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void findView() {
		layout = (RefreshLoadmoreLayout) rootView
				.findViewById(R.id.refreshLoadmoreLayout);
		btn_create_topic = (Button) rootView.findViewById(R.id.btn_create_topic);
		iv_create_topic = (ImageView) rootView.findViewById(R.id.iv_create_topic);
		tv1 = (TextView) rootView.findViewById(R.id.tv1);
		tv2 = (TextView) rootView.findViewById(R.id.tv2);
		tv_title = (TextView) rootView.findViewById(R.id.tv_title);
	}

	@Override
	protected void setListener() {
		// INVISIBLE keeps the button's space in the shared layout, so the other views stay where
		// they sit on the create screen.
		btn_create_topic.setVisibility(View.INVISIBLE);
		iv_create_topic.setImageResource(R.drawable.iv_create_topic_yes);
		tv1.setText("你的专题已经创建成功，进入审核");
		// setTextSize(float) takes scaled pixels, so the size follows the user's font setting.
		tv1.setTextSize(20);
		tv2.setText("请关注通知消息");
		tv2.setTextSize(20);
		tv_title.setText("专题");
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {
			
			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				// refresh only posts its work, so refreshSuccess runs before setMessCount does and
				// the indicator closes at once.
				refresh();
				layout.refreshSuccess();
			}
			
			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
				
			}
		});

	}
	
	@Override
	protected void callBackForServerSuccess(XtomNetTask netTask,
			BaseResult result) {

	}

	@Override
	protected void callBackForServerFailed(XtomNetTask netTask,
			BaseResult result) {

	}

	@Override
	protected void callBeforeDataBack(XtomNetTask netTask) {

	}

	@Override
	protected void callAfterDataBack(XtomNetTask netTask) {

	}
	
	public void refresh() {
		// Posting to the layout makes setMessCount run later on the UI thread, after the current
		// callback returns.
		layout.post(new Runnable() {
			
			@Override
			public void run() {
				activity.setMessCount();
			}
		});
	}
	
}
