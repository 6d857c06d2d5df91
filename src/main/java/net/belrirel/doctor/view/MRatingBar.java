/*
 * Shows a score as five orange star characters. init clamps the score to 0 to 5, so 3 shows ★★★☆☆
 * and 7 shows five filled stars.
 */
package net.belrirel.doctor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 评分：五颗星，init(分数) 点亮分数(0~5)颗
 */
public class MRatingBar extends TextView {

	public MRatingBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTextColor(0xFFFFA500);
	}

	public void init(int score) {
		score = Math.max(0, Math.min(5, score));
		setText("★★★★★".substring(0, score) + "☆☆☆☆☆".substring(score));
	}
}
