/*
 * Shows a two-tab patient list. The tabs are a "服务中" and a "服务结束" radio button over a ViewPager,
 * and both side title buttons are hidden. A sliding indicator image, half the screen wide, sits
 * under the checked tab. Checking a radio button moves the indicator and switches the pager page,
 * and swiping to a page checks the matching button, so the two always end up in step. The two
 * pages come from EPatientViewPagerAdapter, built from the doctor id passed in the fragment
 * arguments. The network callbacks are left empty.
 */
package net.belrirel.doctor.expert.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import net.belrirel.doctor.R;
import net.belrirel.doctor.expert.MainActivity;
import net.belrirel.doctor.expert.adapter.EPatientViewPagerAdapter;
import net.belrirel.doctor.model.BaseResult;

import xtom.frame.net.XtomNetTask;

/**
 * 病人fragment
 */
public class EPatientFragment extends EBaseFragment implements RadioGroup.OnCheckedChangeListener{
	
	private MainActivity ac;
	private Button btn_left, btn_right;
	private TextView tv_title;
	private RadioGroup group;
	private RadioButton button0,button1 ;
	private ImageView mImageView;
	private ViewPager pager;
	private String doctor_id ;
	private EPatientViewPagerAdapter adapter ;

	/**
	 * Starts at 0 because button0 is checked first, and is refreshed after every check change so
	 * that the next animation starts where the last one ended.
	 */
	private float mCurrentCheckedRadioLeft ;///当前被选中的RadioButton距离左侧的距离   

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.e_activity_patient);
		ac = (MainActivity) getActivity() ;
		// The fragment must be created with arguments carrying "doctor_id"; with no arguments at
		// all, getArguments() returns null and this line throws.
		doctor_id = getArguments().getString("doctor_id");
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * One Params per pager page, in page order: page 0 gets "2" and page 1 gets "3", and both
	 * share the same doctor_id.
	 */
	private ArrayList<EPatientViewPagerAdapter.Params> getParams (){
		ArrayList<EPatientViewPagerAdapter.Params> params = new ArrayList<EPatientViewPagerAdapter.Params>();
		params.add(new EPatientViewPagerAdapter.Params(doctor_id, "2"));
		params.add(new EPatientViewPagerAdapter.Params(doctor_id, "3"));
		return params ;
	}

	
	@Override
	protected void findView() {
		btn_left = (Button) rootView.findViewById(R.id.button_title_left);
		btn_right = (Button) rootView.findViewById(R.id.button_title_right);
		tv_title = (TextView) rootView.findViewById(R.id.text_title);
		group = (RadioGroup) rootView.findViewById(R.id.radiogroup);
		button0 = (RadioButton) rootView.findViewById(R.id.radiobutton_0);
		button1 = (RadioButton) rootView.findViewById(R.id.radiobutton_1);
		mImageView = (ImageView) rootView.findViewById(R.id.imageview);
		
		// The indicator is half the display width, one half per tab, and it starts at the left
		// edge under button0. For example, on a 1080 px wide screen it is 540 px wide.
		int window_width = ac.getWindowManager().getDefaultDisplay().getWidth();
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mImageView.getLayoutParams();
		params.leftMargin = 0;
		params.width = window_width / 2;
		mImageView.setLayoutParams(params);
		
		pager = (ViewPager) rootView.findViewById(R.id.viewpager);
		// The limit is far above the two pages, so neither page is torn down when the user
		// switches between them.
		pager.setOffscreenPageLimit(100);
		pager.setCurrentItem(0);
	}

	@Override
	protected void setListener() {
		btn_left.setVisibility(View.GONE);
		btn_right.setVisibility(View.GONE);
		tv_title.setText("患者");
		button0.setText("服务中");
		button0.setTextColor(ac.getResources().getColor(R.color.meihong));
		// This happens before the group listener is registered below, so onCheckedChanged does not
		// run for the initial check and the indicator stays at 0.
		button0.setChecked(true);
		button1.setText("服务结束");
		button1.setTextColor(ac.getResources().getColor(R.color.qianhui));
		
		group.setOnCheckedChangeListener(this);
		
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {
				if (index == 0) {
					button0.setChecked(true);
				} else if (index == 1) {
					button1.setChecked(true);
				} 
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		
		adapter = new EPatientViewPagerAdapter(ac,getParams()) ;
		pager.setAdapter(adapter);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The indicator slides from the stored left offset to the left of the newly checked button
		// over 50 ms. Because the layout margin stays 0, setFillAfter(true) is what keeps the
		// image drawn at the end position. For example, with button1 at left 540, checking it
		// translates 0 to 540, and checking button0 again translates 540 back to 0.
		AnimationSet animationSet = new AnimationSet(true);
		TranslateAnimation translateAnimation ;
		if (checkedId == R.id.radiobutton_0) {
			translateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, getCurrentCheckedRadioLeft(),0f,0f);
			animationSet.addAnimation(translateAnimation);
			animationSet.setFillBefore(false);
			animationSet.setFillAfter(true);
			animationSet.setDuration(50);
			mImageView.startAnimation(animationSet);
			pager.setCurrentItem(0);
		} else if (checkedId == R.id.radiobutton_1) {
			translateAnimation = new TranslateAnimation(mCurrentCheckedRadioLeft, getCurrentCheckedRadioLeft(),0f,0f);
			animationSet.addAnimation(translateAnimation);
			animationSet.setFillBefore(false);
			animationSet.setFillAfter(true);
			animationSet.setDuration(50);
			mImageView.startAnimation(animationSet);
			pager.setCurrentItem(1);
		} 
		// Stored only after the animation has started, so that the animation above still reads the
		// previous position as its start.
		mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft();
	}

	/**
	 * Returns 0 for button0, button1's left edge within its parent for button1, and 0 if neither
	 * button is checked.
	 */
	private float getCurrentCheckedRadioLeft() {
		float left = 0;
		if (button0.isChecked()) {
			left = 0;
		} else if (button1.isChecked()) {
			left = button1.getLeft();
		} 
		return left;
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

}
