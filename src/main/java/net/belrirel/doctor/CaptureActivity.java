/*
 * Lets the user pick an image, decodes a QR code from it with ZXing, and uses the decoded text as
 * a user id. The id is looked up with GET_INFOR and keytype 1 behind a progress dialog. On success
 * the matching home page opens and this screen closes; on failure a toast is shown. The button's
 * view id also serves as the request code, so onActivityResult can recognise its own pick.
 */
package net.belrirel.doctor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.InputStream;
import java.util.HashMap;

import net.belrirel.doctor.constant.RequestInformation;
import net.belrirel.doctor.model.BaseResult;
import net.belrirel.doctor.model.MResult;
import net.belrirel.doctor.model.entity.User;
import net.belrirel.doctor.mother.MDoctorHomePageActivity;
import net.belrirel.doctor.mother.MMotherHomePageActivity;
import net.belrirel.doctor.util.XtomProcessDialog;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;

/**
 * 扫一扫：从相册选取的图片中识别二维码(用户id)，打开该用户的主页
 */
public class CaptureActivity extends BaseActivity {
	private TextView title, text;
	private Button left, right, button;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_capture);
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
		text = (TextView) findViewById(R.id.textview);
		button = (Button) findViewById(R.id.button);
	}

	@Override
	protected void setListener() {
		title.setText("扫一扫");
		right.setVisibility(View.INVISIBLE);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(Intent.ACTION_GET_CONTENT);
				it.setType("image/*");
				// The picker result is matched against this same id in onActivityResult.
				startActivityForResult(it, R.id.button);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Ignores other requests, cancelled picks and results without a content URI.
		if (requestCode != R.id.button || resultCode != RESULT_OK || data == null || data.getData() == null)
			return;
		String id = decode(data);
		// decode returns null on any failure, so an unreadable image, a picture with no QR code
		// and a read error all end here without a lookup.
		if (isNull(id)) {
			text.setText("没有识别到二维码");
			return;
		}
		text.setText(id);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("keytype", "1");
		params.put("keyid", id);
		RequestInformation information = RequestInformation.GET_INFOR;
		getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new MResult<User>(jsonObject) {
					@Override
					public User parse(JSONObject jsonObject) throws DataParseException {
						return new User(jsonObject);
					}
				};
			}
		});
	}

	/**
	 * Reads the picked image through the content resolver and copies its pixels into an int array
	 * of width times height, e.g. an 8 by 5 image gives 40 ints. The array goes to ZXing's QR
	 * reader through a hybrid binarizer, and any exception, including ZXing's not-found error,
	 * turns into null.
	 */
	private String decode(Intent data) {
		try {
			InputStream in = getContentResolver().openInputStream(data.getData());
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			// BitmapFactory returns null for data it cannot decode, which is reported as no QR
			// code found.
			if (bitmap == null)
				return null;
			int w = bitmap.getWidth(), h = bitmap.getHeight();
			int[] pixels = new int[w * h];
			bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
			BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
			return new QRCodeReader().decode(binary).getText();
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected void callBeforeDataBack(int taskID) {
		// This screen sends only the lookup request, so both data-back hooks ignore taskID.
		XtomProcessDialog.show(mContext, "正在查找");
	}

	@Override
	protected void callAfterDataBack(int taskID) {
		XtomProcessDialog.cancel();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {
		// Takes the first returned user; the page is chosen by clienttype "1" first, then by id
		// "1", and otherwise MDoctorHomePageActivity opens.
		User user = ((MResult<User>) result).getObjects().get(0);
		Intent it;
		if ("1".equals(user.getClienttype()))
			it = new Intent(mContext, MMotherHomePageActivity.class);
		else if ("1".equals(user.getId()))
			it = new Intent(mContext, DoctorHomePage_24hActivity.class);
		else
			it = new Intent(mContext, MDoctorHomePageActivity.class);
		// Every target page gets the same client_id and keytype extras.
		it.putExtra("client_id", user.getId());
		it.putExtra("keytype", "1");
		startActivity(it);
		// Closing after the launch keeps the scanner off the back stack.
		finish();
	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {
		XtomToastUtil.showShortToast(mContext, "没有找到该用户");
	}

	@Override
	protected void callBackForGetDataFailed(int type, int taskID) {
		XtomToastUtil.showShortToast(mContext, "查找失败");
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
