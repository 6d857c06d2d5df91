/*
 * Base for list adapters that show a single centered hint row when there is no data. Subclasses
 * report isEmpty, count that row and return getEmptyView from getView. The hint defaults to
 * "暂无数据", and setEmptyString replaces it.
 */
package net.belrirel.doctor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import net.belrirel.doctor.BaseFragment;
import net.belrirel.doctor.BaseSetFragment;

import xtom.frame.XtomAdapter;

/**
 * 列表适配器基类：列表为空时由子类的getView返回getEmptyView，显示setEmptyString设置的提示
 */
public abstract class BaseAdapter extends XtomAdapter {
	private String emptyString = "暂无数据";

	public BaseAdapter(Context context) {
		super(context);
	}

	public BaseAdapter(BaseFragment fragment) {
		// The fragment's activity is the context, so the fragment must be attached when the
		// adapter is built.
		super(fragment.getActivity());
	}

	public BaseAdapter(BaseSetFragment fragment) {
		super(fragment.getActivity());
	}

	/**
	 * 空列表的提示行不参与复用：列表有了数据后，不会把它当作数据行交回getView
	 */
	@Override
	public int getItemViewType(int position) {
		return isEmpty() ? IGNORE_ITEM_VIEW_TYPE : super.getItemViewType(position);
	}

	public void setEmptyString(String emptyString) {
		this.emptyString = emptyString;
	}

	/**
	 * 空列表时的一行：居中显示提示文字，高度占满列表
	 */
	public View getEmptyView(ViewGroup parent) {
		TextView view = new TextView(mContext);
		// 40dp in pixels, e.g. density 2.0 gives 80 px on each side.
		int pad = (int) (40 * mContext.getResources().getDisplayMetrics().density);
		view.setPadding(pad, pad, pad, pad);
		view.setGravity(Gravity.CENTER);
		view.setTextColor(Color.GRAY);
		view.setText(emptyString);
		// Before the list is laid out its height is 0, so the row wraps its text; after that it
		// matches the list height and fills it.
		int height = parent == null || parent.getHeight() == 0 ? AbsListView.LayoutParams.WRAP_CONTENT
				: parent.getHeight();
		view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
		return view;
	}
}
