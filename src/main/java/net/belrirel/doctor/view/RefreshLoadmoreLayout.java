/*
 * Adds addPage, which merges a fetched page into the caller's list and updates the refresh and
 * load-more state.
 */
package net.belrirel.doctor.view;

import android.content.Context;
import android.util.AttributeSet;

import java.util.List;

import net.belrirel.doctor.model.SysCache;

import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 下拉刷新、上拉加载更多的布局
 */
public class RefreshLoadmoreLayout extends XtomRefreshLoadmoreLayout {

	public RefreshLoadmoreLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 一页数据并入列表：刷新时替换全部，满一页才可加载更多；加载更多得到空页时提示已到最后
	 */
	public <T> void addPage(List<T> list, List<T> page, boolean refresh) {
		if (refresh) {
			refreshSuccess();
			list.clear();
			list.addAll(page);
			// A refresh page smaller than the system page size, for example 8 when the size is 10,
			// turns load-more off at once.
			setLoadmoreable(page.size() >= SysCache.getSysInfo().getSys_pagesize());
		} else {
			loadmoreSuccess();
			list.addAll(page);
			// A partial but non-empty page leaves load-more on; only an empty page turns it off.
			if (page.size() == 0) {
				setLoadmoreable(false);
				XtomToastUtil.showShortToast(getContext(), "已经到最后啦");
			}
		}
	}
}
