/*
 * Base class for the doctor-side fragments that gives each fragment an XtomImageWorker tied to its
 * activity.
 */
package net.belrirel.doctor.expert.fragment;

import android.os.Bundle;

import net.belrirel.doctor.BaseFragment;

import xtom.frame.image.load.XtomImageWorker;

/**
 * 医生端Fragment基类：带图片下载器
 */
public abstract class EBaseFragment extends BaseFragment {
	protected XtomImageWorker imageWorker;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Created before super.onCreate, so the worker is already set for anything that runs
		// inside that call.
		imageWorker = new XtomImageWorker(getActivity());
		super.onCreate(savedInstanceState);
	}
}
