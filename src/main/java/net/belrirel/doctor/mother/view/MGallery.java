/*
 * A flow layout that creates one child per adapter item and wraps children onto new rows when the
 * width runs out. Items and rows are separated by a 5dp gap. Setting an adapter registers an
 * observer, so every data change removes and rebuilds all children without reusing views.
 * onMeasure and onLayout must apply the same wrap rule so that children are laid out where they
 * were measured.
 */
package net.belrirel.doctor.mother.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * 图片墙：依次排开适配器的各格，一行排满后换行；notifyDataSetChanged 按适配器重建
 */
public class MGallery extends ViewGroup {
	private Adapter adapter;
	private int space;
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}
	};

	public MGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 5dp converted to pixels; for example, at density 2.0 the gap is 10px.
		space = (int) (5 * context.getResources().getDisplayMetrics().density);
	}

	public void setAdapter(Adapter adapter) {
		// Unregistering from the old adapter stops its changes from rebuilding this view.
		if (this.adapter != null)
			this.adapter.unregisterDataSetObserver(observer);
		this.adapter = adapter;
		if (adapter != null)
			adapter.registerDataSetObserver(observer);
		notifyDataSetChanged();
	}

	public void notifyDataSetChanged() {
		removeAllViews();
		// convertView is always null here, so each change creates fresh children.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++)
			addView(adapter.getView(i, null, this));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int max = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		// An unbounded width keeps every child on one row.
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED)
			max = Integer.MAX_VALUE;
		int x = 0, y = 0, line = 0, width = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			// A row wraps only when it already holds a child, so a child wider than max still gets
			// a row of its own. For example, with max 100, space 10 and widths 40, 40, 40, x goes
			// to 50 and then 100, and the third child wraps because 100 + 40 > 100.
			if (x > 0 && x + w > max) {
				y += line + space;
				x = line = 0;
			}
			x += w + space;
			line = Math.max(line, h);
			// Subtracting space drops the trailing gap after the last child on a row.
			width = Math.max(width, x - space);
		}
		setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(y + line + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// max is the right edge inside the padding, in the view's own coordinates, and uses the
		// same wrap test as onMeasure.
		int max = r - l - getPaddingRight(), x = getPaddingLeft(), y = getPaddingTop(), line = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			if (x > getPaddingLeft() && x + w > max) {
				y += line + space;
				x = getPaddingLeft();
				line = 0;
			}
			child.layout(x, y, x + w, y + h);
			x += w + space;
			line = Math.max(line, h);
		}
	}
}
