/*
 * Fills a GridView with up to eight pictures, sizes each cell to the add_avator drawable, and
 * resizes the grid to one or two rows whenever the data changes. In edit mode an add cell is
 * appended until there are eight pictures. Tapping a picture then offers to view it large, make it
 * the first (avatar) picture, or delete it. These edits change the shared list in place and hand a
 * network task, or a clear marker for pictures never uploaded, to the hosting EExpertInfoActivity.
 * Outside edit mode, tapping only opens ShowLargePicActivity.
 */
package net.belrirel.doctor.expert.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.doctor.BaseImageTask;
import net.belrirel.doctor.R;
import net.belrirel.doctor.ShowLargePicActivity;
import net.belrirel.doctor.constant.MConstant;
import net.belrirel.doctor.constant.RequestInformation;
import net.belrirel.doctor.expert.EAlertImageWay;
import net.belrirel.doctor.expert.EExpertInfoActivity;
import net.belrirel.doctor.expert.entity.EPicShow;
import net.belrirel.doctor.model.BaseResult;
import net.belrirel.doctor.model.SysCache;

import org.json.JSONObject;

import xtom.frame.XtomActivity;
import xtom.frame.XtomAdapter;
import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomImageUtil;
import xtom.frame.util.XtomWindowSize;

public class GridViewAdapter extends XtomAdapter {
	/**
	 * This is the picture chosen by the latest tap in edit mode; setAvator and delete act on it
	 * together with index.
	 */
	public EPicShow picImage;
	private ArrayList<EPicShow> mImageList;// 数据源
	private boolean isCanEdit = false;// GV是否可以编辑
	public int index;// 点击图片的GridView的位置
	private GridView mGridView; // 装图片的控件
	private int width;
	private int height;

	public GridViewAdapter(Context mContext, ArrayList<EPicShow> images,GridView mGridView, boolean isCanEidt) {
		super(mContext);
		this.mImageList = images;
		this.isCanEdit = isCanEidt;
		this.mGridView = mGridView;
		// Every cell takes the pixel size of the add_avator bitmap, and setSize also uses that
		// height as the row height.
		Bitmap mBitmap = ((BitmapDrawable) mContext.getResources().getDrawable(R.drawable.add_avator)).getBitmap();
		width = mBitmap.getWidth();
		height = mBitmap.getHeight();
		setSize();

	}

	private void setSize() {
		int vertical = (int)Math.ceil(mContext.getResources().getDimension(R.dimen.margin_25));
		int horizontal = (int)Math.ceil(mContext.getResources().getDimension(R.dimen.margin_20));
		// More than four cells use two rows, 2 × cell height + one row gap (margin_20) + 2 ×
		// margin_25 padding; four or fewer use one row, cell height + 2 × margin_25.
		if (getCount() > 4) {
			mGridView.setLayoutParams(new LinearLayout.LayoutParams(XtomWindowSize.getWidth(mContext), height * 2 + horizontal + vertical *2));
		} else {
			mGridView.setLayoutParams(new LinearLayout.LayoutParams(XtomWindowSize.getWidth(mContext), height + vertical *2));
		}
	}
    /**
     * The grid height is recomputed before notifying, so moving between four and five cells
     * switches between one and two rows.
     */
    public void notifyDataSetChanged(){
    	setSize();
    	super.notifyDataSetChanged();
    }
	public int getCount() {
		int count;
		if (isCanEdit) {
			// In edit mode, three pictures give four cells (the last is the add cell), eight or
			// more give eight cells with no add cell, and a null list gives only the add cell.
			// Read-only mode shows at most eight pictures.
			count = mImageList == null ? 1 : (mImageList.size() < 8 ? mImageList.size() + 1 : 8);
		} else {
			count = mImageList == null ? 0 : (mImageList.size() < 8 ? mImageList.size() : 8);
		}
		return count;
	}

	public Object getItem(int item) {
		return null;
	}

	public long getItemId(int id) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ImageView mImageView;
		// A new ImageView is built on every call; convertView is not reused.
		mImageView = new ImageView(mContext);
		mImageView.setLayoutParams(new AbsListView.LayoutParams(width, height));
		if (isCanEdit) {
			// With eight or more pictures every cell is a picture, otherwise the last cell is the
			// add cell; checking getCount() first keeps a null list away from mImageList.size().
			if (getCount() != 1 && mImageList.size() >= 8) {
				set(position, mImageView);
			} else if (position == getCount() - 1) {
				mImageView.setImageResource(R.drawable.add_avator);
				mImageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						EAlertImageWay.show_m((Activity) mContext);
					}
				});
			} else {
				set(position, mImageView);
			}
		} else {
			set(position, mImageView);
		}
		return mImageView;
	}

	private void set(final int position, ImageView mImageView) {
		final EPicShow picShow = mImageList.get(position);
		// The position is stored on the item so the click handler can read it back from the tag.
		picShow.index = position;
		// A local path means the picture has not been uploaded yet, so it is decoded from disk
		// with rounded corners; otherwise it is fetched from its URL by the activity's image
		// worker.
		if (picShow.getLocalpath() != null) {
			try {
				mImageView.setImageBitmap(XtomImageUtil.getRoundedCornerBitmap(picShow.getLocalpath(), MConstant.ROUNDPX, height, width));
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			URL url = null;
			try {
				url = new URL(picShow.getImgurl());
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			((XtomActivity) mContext).imageWorker.loadImage(new BaseImageTask(mImageView, url, mContext,mGridView));
		}
		mImageView.setTag(R.id.TAG, picShow);
		if (isCanEdit) {

			mImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					picImage = (EPicShow) v.getTag(R.id.TAG);
					index = picImage.index;
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setTitle(R.string.e_editpic);
					builder.setItems(R.array.e_editpicture1, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Dialog items map in order: 0 opens all large pictures at this
							// position, 1 makes this the first picture, and 2 deletes it.
							switch (which) {
							case 0:
								ArrayList<String> urllist = new ArrayList<String>();
								for (int i = 0; i < mImageList.size(); i++) {
									String url = mImageList.get(i).getImgurlbig();
									urllist.add(i, url);
								}
								Intent intent = new Intent(mContext, ShowLargePicActivity.class);
								intent.putStringArrayListExtra("imagelist", urllist);
								intent.putExtra("position", position);
								mContext.startActivity(intent);
								dialog.cancel();
								break;
							case 1:
								setAvator();
								break;
							case 2:
								delete();
								break;

							default:
								break;
							}
						}
					});
					builder.show();
				}
			});
		} else {
			mImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ArrayList<String> urllist = new ArrayList<String>();
					for (int i = 0; i < mImageList.size(); i++) {
						String url = mImageList.get(i).getImgurlbig();
						urllist.add(url);
					}
					Intent intent = new Intent(mContext, ShowLargePicActivity.class);
					intent.putExtra("position", position);
					intent.putStringArrayListExtra("imagelist", urllist);
					mContext.startActivity(intent);
				}
			});
		}
	}

	private void setAvator() {
		// Moves the picture to the front. With [A, B, C] and C tapped (index 2), C is removed, A
		// gets orderby "2", and C gets "1" and is inserted to give [C, A, B].
		if (index != 0) {
			mImageList.remove(picImage);
			mImageList.get(0).setOrderby("2");
			picImage.setOrderby("1");
			mImageList.add(0, picImage);
			notifyDataSetChanged();
		}
		if (picImage.getImgurl() != null) {// 记录已经传到服务器的图片
			// A picture already on the server only needs its new order saved by id; a local
			// picture is uploaded with its keytype and current orderby.
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("token", SysCache.getUser().getToken());
			params.put("img_id", picImage.getId());
			RequestInformation information = RequestInformation.SAVE_ORDERBY;
			((EExpertInfoActivity) mContext).addTask(picImage, "setavator", new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {
				@Override
				public Object parse(JSONObject jsonObject) throws DataParseException {
					return new BaseResult(jsonObject);
				}
			});

		} else {// 本地图片，还未传到服务器
			HashMap<String, String> pics = new HashMap<String, String>();
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("token", SysCache.getUser().getToken());
			params.put("keytype", picImage.getKeytype());
			params.put("orderby", picImage.getOrderby());
			pics.put("temp_file", picImage.getLocalpath());
			RequestInformation information = RequestInformation.UPLOAD_FILE;
			((EExpertInfoActivity) mContext).addTask(picImage, "upload", new XtomNetTask(information.getTaskID(), information.getUrlPath(), params, pics) {
				@Override
				public Object parse(JSONObject jsonObject) throws DataParseException {
					return new BaseResult(jsonObject);
				}
			});
		}
	}

	private void delete() {
		// The picture leaves the list at once. An uploaded picture gets a REMOVE_FILE task, while
		// a local one only gets a "clear" marker with no network task.
		mImageList.remove(picImage);
		if (picImage.getImgurl() != null) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("token", SysCache.getUser().getToken());
			params.put("keytype", "1");
			params.put("keyid", picImage.getId());
			RequestInformation information = RequestInformation.REMOVE_FILE;
			((EExpertInfoActivity) mContext).addTask(picImage, "delete", new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {
				@Override
				public Object parse(JSONObject jsonObject) throws DataParseException {
					return new BaseResult(jsonObject);
				}
			});
		} else {
			((EExpertInfoActivity) mContext).addTask(picImage, "clear", null);
		}
		// If the first picture was deleted, the new first one gets orderby "1" and setAvator runs
		// with index 0, which skips the reorder and only saves or uploads that picture.
		if (index == 0 && mImageList.size() > 0) {
			mImageList.get(0).setOrderby("1");
			picImage = mImageList.get(0);
			index = 0;
			setAvator();
		}
		// The grid and its height are refreshed on every delete.
		notifyDataSetChanged();
	}
}
