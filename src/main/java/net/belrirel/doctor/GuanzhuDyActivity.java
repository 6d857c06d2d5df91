/*
 * Shows a two-page ViewPager with a two-button RadioGroup above it and keeps them in step.
 * Checking a button moves the pager and slides an indicator image, half the screen wide, under
 * that button. Swiping to a page checks the matching button, which runs the same path.
 * mCurrentCheckedRadioLeft holds the indicator's current offset, so each slide starts where the
 * last one ended. No server requests are made, so the data callbacks stay empty.
 */
package net.belrirel.doctor;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import net.belrirel.doctor.adapter.DynamicViewPagerAdapter;
import net.belrirel.doctor.adapter.DynamicViewPagerAdapter.Params;
import net.belrirel.doctor.model.BaseResult;

import xtom.frame.net.XtomNetTask;

public class GuanzhuDyActivity extends BaseActivity implements OnCheckedChangeListener{

	private DynamicViewPagerAdapter adapter;
	private RadioGroup group;
	private RadioButton button1,button2;
	private ViewPager pager;
	private ImageView imageview;
	private Button btn_left,btn_right;
	private int window_width;
	private float  mCurrentCheckedRadioLeft = 0;//当前被选中的RadioButton距离左侧的距离

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.m_activity_guanzhu);
		super.onCreate(savedInstanceState);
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
	@Override
	protected void findView() {
		btn_left=(Button) findViewById(R.id.button_title_left);
		btn_right=(Button) findViewById(R.id.button_title_right);
		group=(RadioGroup) findViewById(R.id.radiogroup1);
		button1=(RadioButton) findViewById(R.id.radiobutton_01);
		button2=(RadioButton) findViewById(R.id.radiobutton_02);
		button1.setTextColor(getResources().getColor(R.color.meihong));
		imageview=(ImageView) findViewById(R.id.m_imageview_1);
		pager=(ViewPager) findViewById(R.id.viewpager2);
		// The limit is far above the two pages, so both pages stay alive while switching.
		pager.setOffscreenPageLimit(100);
        pager.setPageMargin(2);//设置page间间距，自行根据需求设置
		DisplayMetrics dm=getResources().getDisplayMetrics();
		window_width=dm.widthPixels;//获取屏幕的宽度
		mCurrentCheckedRadioLeft = 0;

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageview.getLayoutParams();
		// Each tab gets half the width, so on a 1080-pixel screen the indicator is 540 pixels
		// wide. Its margin stays 0, and later moves are done only by animation offsets.
		layoutParams.width = window_width / 2;
		layoutParams.leftMargin = 0;
		imageview.setLayoutParams(layoutParams);
	}
	@Override
	protected void setListener() {
		btn_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				GuanzhuDyActivity.this.finish();
			}
		});
		btn_right.setVisibility(View.INVISIBLE);
		group.setOnCheckedChangeListener(this);
		// The group listener is registered first, so if checking button1 changes its state, the
		// change goes through onCheckedChanged like a user tap.
		button1.setChecked(true);
		pager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int pos) {
				// Page 0 maps to button1 and page 1 to button2. Checking a button leads back to
				// setCurrentItem for the page already shown.
				switch (pos) {
				case 0:
					button1.setChecked(true);
					break;
				case 1:
					button2.setChecked(true);
					break;
				default:
					break;
				}
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// List order sets page order: Params("2") becomes page 0 (button1) and Params("1") becomes
		// page 1 (button2).
		adapter=new DynamicViewPagerAdapter(this, getParams_2());
		pager.setAdapter(adapter);
	}

	private ArrayList<Params> getParams_2() {
		ArrayList<Params> list = new ArrayList<DynamicViewPagerAdapter.Params>();
		list.add(new Params("2"));
		list.add(new Params("1"));
		return list;
	}


	/**
	 * Returns the indicator's target x for the checked button. It is window_width / 2 in integer
	 * division when only button2 is checked, and 0 otherwise. A 1081-pixel screen gives 540.
	 */
	private float getCurrentCheckedRadioLeft() {
		if (!button1.isChecked() && button2.isChecked()) {
			return window_width / 2;
		} else {
			return 0;
		}
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		AnimationSet anim = new AnimationSet(true);//组合动画
		if (checkedId == R.id.radiobutton_01) {
			button1.setTextColor(getResources().getColor(R.color.meihong));
			button2.setTextColor(getResources().getColor(R.color.qianhui));
			// The animation starts from the stored offset and ends at the new target. For example,
			// going from the second tab to the first on a 1080-pixel screen slides from 540 to 0
			// in 50 ms. setFillAfter keeps the image drawn at the end position, because the
			// translation does not change its layout.
			TranslateAnimation trans = new TranslateAnimation(
					mCurrentCheckedRadioLeft, getCurrentCheckedRadioLeft(), 0f, 0f);
			anim.addAnimation(trans);
			anim.setFillBefore(false);
			anim.setFillAfter(true);
			anim.setDuration(50);
			imageview.startAnimation(anim);
			pager.setCurrentItem(0);
		} else if (checkedId == R.id.radiobutton_02) {
			button1.setTextColor(getResources().getColor(R.color.qianhui));
			button2.setTextColor(getResources().getColor(R.color.meihong));
			TranslateAnimation trans = new TranslateAnimation(
					mCurrentCheckedRadioLeft, getCurrentCheckedRadioLeft(), 0f, 0f);
			anim.addAnimation(trans);
			anim.setFillBefore(false);
			anim.setFillAfter(true);
			anim.setDuration(50);
			imageview.startAnimation(anim);
			pager.setCurrentItem(1);
		}
		// This must run after the animation is built, since the animation reads the old offset as
		// its start. The next switch then starts from this tab's position.
		mCurrentCheckedRadioLeft = getCurrentCheckedRadioLeft();
	}

	/**
	 * This screen issues no network tasks, so these callbacks and the int-based ones below have
	 * nothing to handle.
	 */
	@Override
	protected void callBeforeDataBack(XtomNetTask netTask) {

		
	}
	@Override
	protected void callAfterDataBack(XtomNetTask netTask) {

		
	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void callBackForServerSuccess(int taskID,BaseResult result) {
	}
	@Override
	protected void callBackForServerFailed(int taskID,BaseResult result) {
	}
	@Override
	protected void callBeforeDataBack(int TaskID) {
		
	}
	@Override
	protected void callAfterDataBack(int TaskID) {
		
	}


}
