/*
 * Shows EEServiceFragment full screen inside android.R.id.content; the activity makes no requests
 * itself, so every callback and hook is empty and both keys report not handled.
 */
package net.belrirel.doctor.expert;

import android.os.Bundle;

import net.belrirel.doctor.expert.fragment.EEServiceFragment;

import xtom.frame.XtomFragmentActivity;
import xtom.frame.net.XtomNetTask;

/**
 * 服务设置：显示 EEServiceFragment
 */
public class EEServiceActivity extends XtomFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Adding only when there is no saved state avoids a second copy, since the fragment
		// manager restores the existing fragment after recreation.
		if (savedInstanceState == null)
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, EEServiceFragment.getInstance()).commit();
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
		return false;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}
}
