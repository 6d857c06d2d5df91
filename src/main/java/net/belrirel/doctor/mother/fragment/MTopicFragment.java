/*
 * Shows a three-tab topic screen: a RadioGroup of three buttons above a ViewPager, with an
 * underline image one third of the screen wide that slides under whichever button is checked.
 * Checking a button moves the pager, and swiping the pager checks the matching button, so both
 * stay in step through onCheckedChanged. The "创建" title button starts a chain of server calls that
 * callBackForServerSuccess handles: a VIP lookup first, then, for members, a grant check that
 * opens the create screen, while non-members are sent to the VIP screen. The pager is registered
 * with the hosting BothMainActivity while the fragment is shown and cleared when it is hidden or
 * destroyed.
 */
package net.belrirel.doctor.mother.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.doctor.BaseSetFragment;
import net.belrirel.doctor.CreatTopicActivity;
import net.belrirel.doctor.R;
import net.belrirel.doctor.adapter.TopicViewPagerAdapter;
import net.belrirel.doctor.constant.RequestInformation;
import net.belrirel.doctor.constant.ServiceConstant;
import net.belrirel.doctor.constant.TaskConstant;
import net.belrirel.doctor.model.BaseResult;
import net.belrirel.doctor.model.MResult;
import net.belrirel.doctor.mother.BothMainActivity;
import net.belrirel.doctor.mother.MVIPActivity;
import net.belrirel.doctor.mother.model.entity.MVIP;
import net.belrirel.doctor.util.XtomProcessDialog;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;

/**
 * 专题页
 */

public class MTopicFragment extends BaseSetFragment implements RadioGroup.OnCheckedChangeListener{
	private Activity activity;
	private Button rightButton;
	private RadioGroup group;
	private ViewPager pager;
	private RadioButton button1,button2,button3;
	private int window_width;
	/**
	 * The x offset the underline was last moved to. It is the start point of the next slide
	 * animation and is refreshed at the end of onCheckedChanged.
	 */
	private float mCurrentCheckedRadioLeft;//当前被选中的RadioButton距离左侧的距离
	private ImageView imageview;
	private TopicViewPagerAdapter adapter;// 中间区域的适配器
	/**
	 * Set from a GET_VIP reply that carries objects; a later reply with no objects leaves the
	 * earlier value in place.
	 */
	MVIP vip = null;// 返回的vip实体
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Later code casts this to BothMainActivity, so the fragment must be hosted by that
		// activity or those casts throw ClassCastException.
		activity = getActivity();
		setContentView(R.layout.m_fragment_topic);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void findView() {
		rightButton = (Button)rootView.findViewById(R.id.button_title_right);
		
		group = (RadioGroup)rootView.findViewById(R.id.radiogroup);
		button1 = (RadioButton)rootView.findViewById(R.id.radiobutton_1);
		button2 = (RadioButton)rootView.findViewById(R.id.radiobutton_2);
		button3 = (RadioButton)rootView.findViewById(R.id.radiobutton_3);
		
		pager = (ViewPager)rootView.findViewById(R.id.viewpager);
		// A limit of 100 is far above the three pages, so every page stays created once loaded.
		pager.setOffscreenPageLimit(100);//不设置的话默认只是左右相邻可见的额两个页面是预加载的
		pager.setPageMargin(2);//竖分割线
		
		((BothMainActivity)activity).setTargetView(pager);
		
		imageview = (ImageView)rootView.findViewById(R.id.imageview);
		
		//算出屏幕宽度来
		WindowManager wm = activity.getWindowManager();
		window_width = wm.getDefaultDisplay().getWidth();
		
		mCurrentCheckedRadioLeft = 0;
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)imageview.getLayoutParams();
		//下划线的宽度为屏幕宽度的三分之一
		params.leftMargin = 0;
		// Integer division gives one tab's width, e.g. 1080 px gives 360; any remainder is
		// dropped.
		params.width =  window_width / 3;
		imageview.setLayoutParams(params);
	}
	
	@Override
	public void onDestroy() {
		((BothMainActivity)activity).setTargetView(null);
		super.onDestroy();
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		if (hidden) {
			((BothMainActivity)activity).setTargetView(null);
		}else{
			((BothMainActivity)activity).setTargetView(pager);
		}
		super.onHiddenChanged(hidden);
	}
	
	@Override
	protected void setListener() {
		 setTitle("专题");
		rightButton.setText("创建");
		
		/** 右上角--创建按钮 */
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//先获取VIP用户身份
				getVip();
			}
		});
		
		group.setOnCheckedChangeListener(this);
		//默认选中第一项
		button1.setChecked(true);
		
		//滑动ViewPager的时候改变上面radiobutton的选中状态
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int pos) {
				// Only positions 0 to 2 exist, matching the three buttons and the three Params
				// built in getParams.
				switch (pos) {
				case 0:
					button1.setChecked(true);
					break;
				case 1:
					button2.setChecked(true);
					break;
				case 2:
					button3.setChecked(true);
					break;

				default:
					break;
				}
			}
			public void onPageScrollStateChanged(int arg0) {}
			public void onPageScrolled(int position, float arg1, int arg2) {}
		});
		// The list order fixes the page order, so index 0 pairs with button1, 1 with button2 and 2
		// with button3.
		adapter = new TopicViewPagerAdapter(this,getParams());
		pager.setAdapter(adapter);
	}
	
	/** 获取vip —— 创建专题的时候需要 */
	private void getVip() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser().getToken());
		RequestInformation information = RequestInformation.GET_VIP;
		getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {
			@Override
			public Object parse(final JSONObject jsonObject) throws DataParseException {
				log_w("vip--jsonObject>"+ jsonObject);
				return new MResult<MVIP>(jsonObject) {
					@Override
					public MVIP parse(JSONObject data)
							throws DataParseException {
						return new MVIP(data);
					}
				};
			}
		});
	}
	
	/** 获取专题创建权限 */
	private void getTopicgrant() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser().getToken());
		RequestInformation information = RequestInformation.M_GET_TOPIC_GRANT;
		getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new BaseResult(jsonObject);
			}
		});
	}
	
	/**
	 * 获取中间区域的数据
	 * @return
	 */
	private ArrayList<TopicViewPagerAdapter.Params> getParams(){
		ArrayList<TopicViewPagerAdapter.Params> parameters = new ArrayList<TopicViewPagerAdapter.Params>();
		// Only the first page gets explicit string values; the other two pass null, and only the
		// third passes true.
		parameters.add(new TopicViewPagerAdapter.Params(false,"6", "1", "1", 0));
		
		parameters.add(new TopicViewPagerAdapter.Params(false,null, null, null, 1));
		parameters.add(new TopicViewPagerAdapter.Params(true,null, null, null, 2));
		return parameters;
	}
	
	@Override
	protected void callBeforeDataBack(XtomNetTask netTask) {
		switch (netTask.getId()) {
		// Only the grant request shows the progress dialog; the VIP lookup runs without one.
		case TaskConstant.M_GET_TOPIC_GRANT://专题创建权限
			XtomProcessDialog.show(activity, null);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void callAfterDataBack(XtomNetTask netTask) {
		switch (netTask.getId()) {
		case TaskConstant.M_GET_TOPIC_GRANT://专题创建权限
			XtomProcessDialog.cancel();
			break;
		default:
			break;
		}
	}
	
	
	@Override
	protected void callBackForServerSuccess(XtomNetTask netTask,BaseResult result) {
		MResult<MVIP> base;
		switch (netTask.getId()) {
		case TaskConstant.M_GET_TOPIC_GRANT://创建专题的权限
			// A status that is neither success nor failure does nothing.
			switch (result.getStatus()) {
			case ServiceConstant.STATUS_SUCCESS://有权限创建专题
				Intent it = new Intent(activity,CreatTopicActivity.class);
				activity.startActivity(it);
				break;
			case ServiceConstant.STATUS_FAILED://没有权限创建专题
				XtomToastUtil.showShortToast(activity, result.getMsg());
				break;
			}
			break;
		case TaskConstant.GET_VIP://获取vip用户信息
			base = (MResult<MVIP>)result;
			log_w("vip--->"+result.getStatus());
			log_w("vip-getObject-->"+base.getObjects());
			// The first parsed object is taken as the user's VIP record.
			if (base.getObjects() != null) {
				vip = base.getObjects().get(0);
			}
			// With no record, no further request is made and no screen opens.
			if (vip == null) {
				break;
			}
			// Creating a topic takes two requests: the VIP check (GET_VIP) first, then the grant
			// check (M_GET_TOPIC_GRANT), which opens CreatTopicActivity only on status 1.
			if ("1".equals(vip.getMembership())) {//判断是不是vip用户
				//成功的情况下：添加友盟统计【创建专题】功能使用次数
				MobclickAgent.onEvent(activity, "topic_create");
				
				//跳转到创建专题页面--先判断是否拥有创建专题的权限
				getTopicgrant();
				
			}else{//跳转到开通会员页面
				// Non-members get a toast, and the VIP screen receives the membership value and
				// its start and end dates as extras.
				XtomToastUtil.showLongToast(activity, "只有会员才可以创建专题哦");
				//跳转到购买VIP界面
				Intent intent = new Intent(getActivity(),MVIPActivity.class);
				intent.putExtra("membership", vip.getMembership());
				intent.putExtra("member_start", vip.getMember_start());
				intent.putExtra("member_end", vip.getMember_end());
				activity.startActivity(intent);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void callBackForServerFailed(XtomNetTask netTask, BaseResult result) {
		switch (netTask.getId()) {
		// Only grant failures are reported to the user; a failed VIP lookup ends silently.
		case TaskConstant.M_GET_TOPIC_GRANT:
			XtomToastUtil.showShortToast(activity, result.getMsg());
			break;
		default:
			break;
		}
	}
	
	/**
     * 获取当前被选中的radioButton距离左侧的距离
     * @return
     */
    private float getCurrentCheckedRadioLeft(){
    	// The offset follows the checked button, e.g. a 1080 px width gives 0, 360 and 720; with
    	// 1000 px it gives 0, 333 and 666, because the third is computed as (1000 / 3) * 2.
    	float currentCheckedRadioLeft = 0;
    	if (button1.isChecked()) {
			currentCheckedRadioLeft = 0;
		}else if(button2.isChecked()){
			currentCheckedRadioLeft = window_width / 3 ;
		}else if(button3.isChecked()){
			currentCheckedRadioLeft = (window_width / 3) * 2;
		}
    	return currentCheckedRadioLeft;
    }
    
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// All three cases slide the underline from the stored offset to the new button's offset
		// over 50 ms; fillAfter keeps it at the end position, since its layout margin stays 0.
		AnimationSet animationSet = new AnimationSet(true);
		TranslateAnimation translateAnimation;
        switch (checkedId) {
		case R.id.radiobutton_1://距离
			//友盟统计使用次数
			MobclickAgent.onEvent(activity, "topic_distance");
			translateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, getCurrentCheckedRadioLeft(), 0, 0);
			animationSet.addAnimation(translateAnimation);
			animationSet.setFillBefore(false);
			animationSet.setFillAfter(true);
			animationSet.setDuration(50);
	        imageview.startAnimation(animationSet);
			pager.setCurrentItem(0);//切换到相应的页面
			break;
		case R.id.radiobutton_2://全部
			//友盟统计【专题-所有】的使用次数
			MobclickAgent.onEvent(activity, "topic_all");
			translateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, getCurrentCheckedRadioLeft(), 0, 0);
			animationSet.addAnimation(translateAnimation);
			animationSet.setFillBefore(false);
			animationSet.setFillAfter(true);
			animationSet.setDuration(50);
	        imageview.startAnimation(animationSet);
			pager.setCurrentItem(1);//切换到相应的页面
			break;
		case R.id.radiobutton_3://热门
			//友盟统计【专题-热门】的使用次数
			MobclickAgent.onEvent(activity, "topic_hot");
			translateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, getCurrentCheckedRadioLeft(), 0, 0);
			animationSet.addAnimation(translateAnimation);
			animationSet.setFillBefore(false);
			animationSet.setFillAfter(true);
			animationSet.setDuration(50);
	        imageview.startAnimation(animationSet);
			pager.setCurrentItem(2);//切换到相应的页面
			break;
		default:
			break;
		}
        // Storing the new offset here makes it the start of the next slide; without it each slide
        // would begin at 0.
        mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft();
	}
	
    //友盟统计使用次数:MTopicFragment
  	@Override
  	public void onResume() {
  		super.onResume();
  		// Paired with onPageEnd in onPause so the analytics library records how long this page was
  		// shown.
  		MobclickAgent.onPageStart("MTopicFragment"); //统计页面
  	}

  	@Override
  	public void onPause() {
  		super.onPause();
  		MobclickAgent.onPageEnd("MTopicFragment");
  	}
	
}
