/*
 * Backs a grid of up to eight avatar images held as local files and drawn as rounded squares,
 * followed by an add cell while fewer than eight are held. Taps go to AlertImageWay: the add cell
 * calls show_m, and an image cell stores its position in index before calling show_m_1. The
 * context must therefore be an Activity.
 */
package net.belrirel.doctor.mother.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.IOException;
import java.util.ArrayList;

import net.belrirel.doctor.R;
import net.belrirel.doctor.adapter.BaseAdapter;
import net.belrirel.doctor.constant.MConstant;
import net.belrirel.doctor.mother.AlertImageWay;
import net.belrirel.doctor.mother.model.entity.MImageParcelable;

import xtom.frame.util.XtomImageUtil;

/**
 * 妈咪头像格子：已选的头像，不足8张时最后一格为添加。点添加选新图，点头像替换它(index为被点的位置)
 */
public class AvatorReplaceAdapter extends BaseAdapter {
	private static final int MAX = 8;
	private ArrayList<MImageParcelable> imgs;
	/**
	 * Position of the last tapped image cell; tapping the add cell leaves it unchanged.
	 */
	public int index;
	private int size;

	public AvatorReplaceAdapter(Context context, ArrayList<MImageParcelable> imgs, GridView gridView) {
		super(context);
		this.imgs = imgs;
		// 72 dp converted to pixels, e.g. 144 px at density 2.0, used for both the cell size and
		// the decoded bitmap size.
		size = (int) (72 * context.getResources().getDisplayMetrics().density);
	}

	public void setimgs(ArrayList<MImageParcelable> imgs) {
		this.imgs = imgs;
	}

	@Override
	public int getCount() {
		int count = imgs == null ? 0 : imgs.size();
		// Three images give 4 cells, the last one for adding; eight images give exactly 8 cells
		// and no add cell; a null list gives only the add cell.
		return count < MAX ? count + 1 : MAX;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ImageView imageView = new ImageView(mContext);
		imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
		// The position just past the last image is the add cell.
		if (imgs == null || position == imgs.size()) {
			imageView.setImageResource(R.drawable.add_avator);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertImageWay.show_m((Activity) mContext);
				}
			});
			return imageView;
		}
		try {
			imageView.setImageBitmap(XtomImageUtil.getRoundedCornerBitmap(imgs.get(position).getLocalpath(), MConstant.ROUNDPX, size, size));
		} catch (IOException e) {
			// A file that cannot be read shows the img_wu placeholder instead.
			imageView.setImageResource(R.drawable.img_wu);
		}
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				index = position;
				AlertImageWay.show_m_1((Activity) mContext);
			}
		});
		return imageView;
	}
}
