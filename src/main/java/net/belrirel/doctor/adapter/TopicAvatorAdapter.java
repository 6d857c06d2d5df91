/*
 * Supplies square avatar ImageViews, one per MImage, with the side length taken from the
 * imagesize_3 dimension. Each getView builds a new ImageView and starts a BaseImageTask on the
 * hosting XtomActivity's imageWorker, so the context must be an XtomActivity.
 */
package net.belrirel.doctor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import net.belrirel.doctor.BaseImageTask;
import net.belrirel.doctor.R;
import net.belrirel.doctor.mother.model.entity.MImage;
import net.belrirel.doctor.mother.view.MGallery;

import xtom.frame.XtomActivity;
import xtom.frame.XtomAdapter;

public class TopicAvatorAdapter extends XtomAdapter {
	private ArrayList<MImage> images;
	private int width;
	private int heigt;
	public MImage mImage;

	public TopicAvatorAdapter(Context context, ArrayList<MImage> images,
			MGallery mMGallery) {
		super(context);
		this.images = images;
		width = context.getResources().getDimensionPixelSize(R.dimen.imagesize_3);
		heigt = width;
	}

	@Override
	public int getCount() {
		// A null list still gives one view, built from a placeholder MImage; an empty list gives
		// none.
		return images == null ? 1 : images.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		ImageView mImageView =null;
		  // The recycled view is ignored, so every call allocates a fresh ImageView.
		  mImageView  = new ImageView(mContext);
		  mImageView.setLayoutParams(new LinearLayout.LayoutParams(width, heigt));
		
	    set(position, mImageView);
		return mImageView;
	}

	private void set(int position, ImageView mImageView) {
		MImage image = null;
		if (images == null) {
			image = new MImage(null, null, null);
		} else {
			image = images.get(position);
		}

		// A malformed or null avatar URL only logs a warning, and the view is left without an
		// image.
		try {
			URL avatorUrl = new URL(image.getAvatar());
			((XtomActivity) mContext).imageWorker.loadImage(new BaseImageTask(
					mImageView, avatorUrl,mContext,"1"));
		} catch (MalformedURLException e) {
			log_w("下载头像失败");
		}
	}

}
