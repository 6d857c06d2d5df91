/*
 * Tints this tab's text and every compound drawable with one colour blended between the two
 * constants by setIconAlpha. The constructor starts it fully unselected, and callers move the
 * blend.
 */
package net.belrirel.doctor.mother;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 主界面底部的一个标签：图标(android:drawableTop)和文字(android:text)。
 * setIconAlpha(0~1) 为选中程度：0 灰色，1 选中色，滑动时在两色间渐变
 */
public class ChangeFragmentByView extends TextView {
	private static final int NORMAL = 0xFF999999, SELECTED = 0xFFFF6699;

	public ChangeFragmentByView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setIconAlpha(0);
	}

	public void setIconAlpha(float alpha) {
		// Clamped first, so values outside 0..1 can never push a channel past either end colour.
		alpha = Math.max(0, Math.min(1, alpha));
		int color = Color.rgb(mix(Color.red(NORMAL), Color.red(SELECTED), alpha),
				mix(Color.green(NORMAL), Color.green(SELECTED), alpha),
				mix(Color.blue(NORMAL), Color.blue(SELECTED), alpha));
		setTextColor(color);
		for (Drawable d : getCompoundDrawables())
			if (d != null)
				d.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
		invalidate();
	}

	private static int mix(int from, int to, float alpha) {
		// Linear blend truncated by the cast, e.g. mix(100, 200, 0.25) = 125 and mix(0, 255, 0.5)
		// = 127.
		return (int) (from + (to - from) * alpha);
	}
}
