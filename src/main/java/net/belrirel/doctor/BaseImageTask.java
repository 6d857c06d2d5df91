/*
 * Image load task that shows a placeholder chosen by flag both before loading and after a failure.
 * It skips setting the loaded bitmap when the list's activity is finishing. The constructors
 * differ only in which of list and flag stay null.
 */
package net.belrirel.doctor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.AbsListView;
import android.widget.ImageView;

import java.net.URL;

import xtom.frame.image.load.XtomImageTask;

/**
 * 图片下载任务：下载中和下载失败时显示默认图片。
 * flag 选默认图片(与各调用处URL无效时用的图一致)：无flag 为 img_wu，"0"(医生头像)为 ic_launcher，
 * "1"(话题成员头像)为空白。list 为图片所在的列表，列表所在界面关闭后不再设置图片。
 */
public class BaseImageTask extends XtomImageTask {
	private AbsListView list;
	private String flag;

	public BaseImageTask(ImageView imageView, URL url, Context context) {
		this(imageView, url, context, null, null);
	}

	public BaseImageTask(ImageView imageView, URL url, Context context, AbsListView list) {
		this(imageView, url, context, list, null);
	}

	public BaseImageTask(ImageView imageView, URL url, Context context, String flag) {
		this(imageView, url, context, null, flag);
	}

	public BaseImageTask(ImageView imageView, URL url, Context context, AbsListView list, String flag) {
		super(imageView, url, context);
		this.list = list;
		this.flag = flag;
	}

	@Override
	public void beforeload() {
		showDefault();
	}

	@Override
	public void setBitmap(Bitmap bitmap) {
		// The check applies only when a list was given and its context is an Activity; without a
		// list the bitmap is always set.
		if (list != null && list.getContext() instanceof Activity
				&& ((Activity) list.getContext()).isFinishing())
			return;
		super.setBitmap(bitmap);
	}

	@Override
	public void failed() {
		// The placeholder is shown only if the view's tag still equals this task's URL, so a
		// recycled row that now waits for another image is left alone.
		if (getUrl().equals(getImageView().getTag()))
			showDefault();
	}

	private void showDefault() {
		if ("1".equals(flag))
			getImageView().setImageBitmap(null);
		else
			getImageView().setImageResource("0".equals(flag) ? R.drawable.ic_launcher : R.drawable.img_wu);
	}
}
