/*
 * Hosts one ContactsFragment holding a four-page ViewPager of mother lists. Each page is built
 * from one MMotherPagerAdapter.Params entry and labelled by a matching tab. The activity intent's
 * keyid extra goes to every page. The activity's own network and setup hooks are empty, since the
 * fragment does all the work.
 */
package net.belrirel.doctor;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.ArrayList;

import net.belrirel.doctor.model.BaseResult;
import net.belrirel.doctor.mother.MDoctorActivity;
import net.belrirel.doctor.mother.adapter.MMotherPagerAdapter;

import xtom.frame.XtomFragmentActivity;
import xtom.frame.net.XtomNetTask;

/**
 * 通讯录：附近、同状态、同医院、同医生的妈咪，四页放在一个Fragment里
 */
public class ContactsActivity extends XtomFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Adds the fragment only on a fresh start; after a restore the fragment manager brings
		// back the existing one, so no second copy is stacked.
		if (savedInstanceState == null)
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new ContactsFragment()).commit();
	}

	public static class ContactsFragment extends BaseSetFragment {
		private ViewPager viewPager;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			setContentView(R.layout.m_pager_tabs);
			super.onCreate(savedInstanceState);
		}

		@Override
		protected void findView() {
			viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
		}

		@Override
		protected void setListener() {
			setTitle("通讯录");
			rootView.findViewById(R.id.button_title_right).setVisibility(View.INVISIBLE);
			((Button) rootView.findViewById(R.id.button_title_left)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getActivity().finish();
				}
			});
			// Read from the host activity's intent, so the fragment depends on the extras this
			// activity was started with.
			String keyid = getActivity().getIntent().getStringExtra("keyid");
			ArrayList<MMotherPagerAdapter.Params> params = new ArrayList<MMotherPagerAdapter.Params>();
			// Four entries share keyid and the last value; only the first sets the boolean to
			// true.
			params.add(new MMotherPagerAdapter.Params(true, "1", keyid, "1"));
			params.add(new MMotherPagerAdapter.Params(false, "24", keyid, "1"));
			params.add(new MMotherPagerAdapter.Params(false, "27", keyid, "1"));
			params.add(new MMotherPagerAdapter.Params(false, "28", keyid, "1"));
			viewPager.setAdapter(new MMotherPagerAdapter(this, params));
			// Labels are given in the same order as the params entries above.
			MDoctorActivity.bindTabs((ViewGroup) rootView.findViewById(R.id.m_tabs), viewPager, "附近", "同状态", "同医院", "同医生");
		}

		@Override
		protected void callBeforeDataBack(XtomNetTask netTask) {
		}

		@Override
		protected void callAfterDataBack(XtomNetTask netTask) {
		}

		@Override
		protected void callBackForServerFailed(XtomNetTask netTask, BaseResult result) {
		}

		@Override
		protected void callBackForServerSuccess(XtomNetTask netTask, BaseResult result) {
		}
	}

	@Override
	protected void callBeforeDataBack(XtomNetTask netTask) {
	}

	@Override
	protected void callAfterDataBack(XtomNetTask netTask) {
	}

	@Override
	protected void callBackForGetDataSuccess(XtomNetTask netTask, Object result) {
	}

	@Override
	protected void getExras() {
	}

	@Override
	protected void findView() {
	}

	@Override
	protected void setListener() {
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
