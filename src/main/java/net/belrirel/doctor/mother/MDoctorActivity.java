/*
 * Hosts a four-page ViewPager for finding doctors and wires a row of text tabs to it through the
 * reusable bindTabs helper. The adapter gets one Params per page, and the tab names are passed in
 * the same order. Position i of the adapter, the i-th name and the i-th child of the tab container
 * must line up.
 */
package net.belrirel.doctor.mother;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

import net.belrirel.doctor.BaseActivity;
import net.belrirel.doctor.R;
import net.belrirel.doctor.mother.adapter.MDoctorPagerAdapter;

/**
 * 找医生：附近、科室、疾病、医院四页
 */
public class MDoctorActivity extends BaseActivity {
	private TextView title;
	private Button left, right;
	private ViewPager viewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.m_pager_tabs);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void getExras() {
	}

	@Override
	protected void findView() {
		title = (TextView) findViewById(R.id.text_title);
		left = (Button) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
	}

	@Override
	protected void setListener() {
		title.setText("找医生");
		right.setVisibility(View.INVISIBLE);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ArrayList<MDoctorPagerAdapter.Params> params = new ArrayList<MDoctorPagerAdapter.Params>();
		params.add(new MDoctorPagerAdapter.Params(true, "2"));
		params.add(new MDoctorPagerAdapter.Params(false, "2"));
		params.add(new MDoctorPagerAdapter.Params(false, "3"));
		params.add(new MDoctorPagerAdapter.Params(false, "4"));
		viewPager.setAdapter(new MDoctorPagerAdapter(this, params));
		bindTabs((ViewGroup) findViewById(R.id.m_tabs), viewPager, "附近", "科室", "疾病", "医院");
	}

	/**
	 * 页签：点击切换页面，当前页高亮。页面按顺序一次建好(适配器按位置取子View)
	 */
	public static void bindTabs(final ViewGroup tabs, final ViewPager pager, String... names) {
		// Keeps every other page alive: four names give a limit of 3, so no page is torn down
		// while switching.
		pager.setOffscreenPageLimit(names.length - 1);
		for (int i = 0; i < names.length; i++) {
			final int index = i;
			// The container needs at least names.length children, each a TextView; otherwise
			// getChildAt returns null or the cast fails.
			TextView tab = (TextView) tabs.getChildAt(i);
			tab.setText(names[i]);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(index);
				}
			});
		}
		ViewPager.SimpleOnPageChangeListener listener = new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Colours every child of the container, not just the named ones, and highlights
				// only the selected position.
				for (int i = 0; i < tabs.getChildCount(); i++)
					((TextView) tabs.getChildAt(i)).setTextColor(i == position ? 0xFFF27497 : 0xFF666666);
			}
		};
		// setOnPageChangeListener holds a single listener, so binding the same pager again
		// replaces this one.
		pager.setOnPageChangeListener(listener);
		// Setting the listener does not fire it for the current page, so it is called once by hand
		// to colour the starting tab.
		listener.onPageSelected(pager.getCurrentItem());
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
