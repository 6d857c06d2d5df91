/*
 * Shows the logged-in user's nickname and a QR code encoding the user id, built locally with ZXing
 * while the screen is set up.
 */
package net.belrirel.doctor;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * 我的二维码：内容为用户id
 */
public class QRCodeGenActivity extends BaseActivity {
	/**
	 * The code is requested at SIZE×SIZE and the bitmap has the same size, so each matrix cell
	 * becomes exactly one pixel.
	 */
	private static final int SIZE = 480;
	private TextView title, name;
	private Button left, right;
	private ImageView imageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_qrcodegen);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void getExras() {
	}

	@Override
	protected void findView() {
		title = (TextView) findViewById(R.id.text_title);
		left = (Button) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		name = (TextView) findViewById(R.id.textview);
		imageView = (ImageView) findViewById(R.id.imageview);
	}

	@Override
	protected void setListener() {
		title.setText("我的二维码");
		right.setVisibility(View.INVISIBLE);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		name.setText(getUser_2().getNickname());
		try {
			BitMatrix matrix = new QRCodeWriter().encode(getUser_2().getId(), BarcodeFormat.QR_CODE, SIZE, SIZE);
			// The matrix is copied row by row into an ARGB array at index y * SIZE + x, set cells
			// black and the rest white; e.g. cell (x=5, y=2) lands at 2 * 480 + 5 = 965.
			int[] pixels = new int[SIZE * SIZE];
			for (int y = 0; y < SIZE; y++)
				for (int x = 0; x < SIZE; x++)
					pixels[y * SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			imageView.setImageBitmap(Bitmap.createBitmap(pixels, SIZE, SIZE, Bitmap.Config.ARGB_8888));
		} catch (WriterException e) {
			// If encoding fails, the image view keeps its layout content and only a warning is
			// logged.
			log_w("二维码生成失败 " + e);
		}
	}

	@Override
	protected boolean onKeyBack() {
		finish();
		return true;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}
}
