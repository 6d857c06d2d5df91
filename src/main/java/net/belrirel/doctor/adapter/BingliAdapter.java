/*
 * Shows up to eight picked pictures followed by an add cell, each cell sized like the add_avator
 * drawable. Tapping the add cell opens AlertImageWay's picker. Tapping a picture offers deletion,
 * which removes it from the shared images list and asks mGallery to refresh. The public fields
 * mImage and index hold the picture last tapped and its position.
 */
package net.belrirel.doctor.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.IOException;
import java.util.ArrayList;

import net.belrirel.doctor.R;
import net.belrirel.doctor.constant.MConstant;
import net.belrirel.doctor.expert.entity.EPicShow;
import net.belrirel.doctor.mother.AlertImageWay;
import net.belrirel.doctor.mother.view.MGallery;

import xtom.frame.XtomAdapter;
import xtom.frame.util.XtomImageUtil;

public class BingliAdapter extends XtomAdapter {

	private int width;
	private ArrayList<EPicShow> images;
	private	MGallery mGallery;
	private int heigt;
	public EPicShow mImage;
	public BingliAdapter(Context context,
			ArrayList<EPicShow> images,MGallery mGallery) {
		super(context);
		this.images=images;
		this.mGallery=mGallery;
		// Cell size is read once from the add_avator bitmap; the cast needs that drawable to be a
		// BitmapDrawable.
		Bitmap mBitmap=((BitmapDrawable)context.getResources().getDrawable(R.drawable.add_avator)).getBitmap();
		width=mBitmap.getWidth();
		heigt=mBitmap.getHeight();
	}

	@Override
	public int getCount() {
		// A null list gives 1 (the add cell only), and fewer than eight pictures give size + 1, so
		// 3 pictures make 4 cells with the add cell last. Eight or more give 8 cells with no add
		// cell, and pictures past the eighth are not shown.
		int count=1;
		if(images==null){
			count=1;
		}else if(images.size()<8){
			count=images.size()+1;
		}else{
			count=8;
		}
		return count;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	public int index;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new ImageView is built on every call; convertView is not reused.
		ImageView mImageView = new ImageView(mContext);
		mImageView.setLayoutParams(new LinearLayout.LayoutParams(width,heigt));
		// getCount()==1 is tested first, so a null list never reaches images.size().
		if(getCount()==1||images.size()<8){
			if(position==getCount()-1){
				mImageView.setImageResource(R.drawable.add_avator);
				mImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AlertImageWay.show_b((Activity)mContext);
					}
				});
			}else{
				set(position, mImageView);
			}
		}else{
			set(position, mImageView);
		}		
		return mImageView;
	}

	private void set(int position, ImageView mImageView) {
		EPicShow image= images.get(position);
		// The position is written onto the picture so the delete handler can tell whether the
		// first one was removed.
		image.index=position;
		// With no local path, or when rounding throws IOException, the cell stays blank but still
		// responds to taps.
		if(image.getLocalpath()!=null){
			try {
				Bitmap drawable_avator = XtomImageUtil.getRoundedCornerBitmap(image.getLocalpath(), MConstant.ROUNDPX, heigt, width);
				mImageView.setImageBitmap(drawable_avator);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		mImageView.setTag(R.id.TAG, image);
		mImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mImage=(EPicShow) v.getTag(R.id.TAG);
				index=mImage.index;
				/*弹出选择窗口*/
				AlertDialog.Builder mAlertDialog = new AlertDialog.Builder(mContext); 
				mAlertDialog.setTitle(R.string.m_editpic); 
				mAlertDialog.setItems(R.array.m_delete, new DialogInterface.OnClickListener() { 
					public void onClick(DialogInterface dialog, int which) { 
						switch (which) {
						case 0:
							images.remove(mImage);	
							// When the first picture is deleted, the new first one gets orderby
							// "1".
							if(index==0&&images.size()>0){
								images.get(0).setOrderby("1");
							}
							mGallery.notifyDataSetChanged();
							break;

						}
					} 
				}); 
				mAlertDialog.show(); 
			}
		});
	}

}
