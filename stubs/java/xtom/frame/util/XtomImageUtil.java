/*
 * Stand-in for the xtom.frame framework: a local picture scaled to a size with rounded corners.
 */
package xtom.frame.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.IOException;

public class XtomImageUtil {
	public static Bitmap getRoundedCornerBitmap(String path, float roundPx, int height,
			int width) throws IOException {
		Bitmap source = BitmapFactory.decodeFile(path);
		if (source == null)
			throw new IOException("can't read " + path);
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Rect rect = new Rect(0, 0, width, height);
		canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(source, null, rect, paint);
		return output;
	}
}
