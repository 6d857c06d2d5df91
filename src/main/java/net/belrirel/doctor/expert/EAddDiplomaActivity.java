/*
 * Takes a certificate image through a chain of requests after registration. Picking copies the
 * chosen content into a temp JPEG, and submit uploads it with UPLOAD_FILE. The upload's success
 * sends E_SAVE, and that success logs in again with the mobile and password from the intent.
 * callBackForServerSuccess drives every step, so each one starts only after the previous one
 * succeeded; a server failure shows its message and the chain stops there. The login result is
 * cached and decides which screen opens next.
 */
package net.belrirel.doctor.expert;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import net.belrirel.doctor.BaseActivity;
import net.belrirel.doctor.R;
import net.belrirel.doctor.constant.RequestInformation;
import net.belrirel.doctor.constant.ServiceConstant;
import net.belrirel.doctor.constant.TaskConstant;
import net.belrirel.doctor.model.BaseResult;
import net.belrirel.doctor.model.MResult;
import net.belrirel.doctor.model.SysCache;
import net.belrirel.doctor.model.entity.User;
import net.belrirel.doctor.util.XtomProcessDialog;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomHttpUtil;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomBaseUtil;
import xtom.frame.util.XtomFileUtil;
import xtom.frame.util.XtomSharedPreferencesUtil;
import xtom.frame.util.XtomToastUtil;

/**
 * 医生上传资格证书：上传图片后保存，再重新登录
 */
public class EAddDiplomaActivity extends BaseActivity {
	private TextView title;
	private Button left, right, choose, submit;
	private ImageView imageView;
	/**
	 * token, mobile and password come from the starting intent and are reused for upload, save and
	 * login; imagepath stays null until a picture has been copied, which is what submit checks.
	 */
	private String token, mobile, password, imagepath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.e_activity_adddiploma);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void getExras() {
		token = mIntent.getStringExtra("token");
		mobile = mIntent.getStringExtra("mobile");
		password = mIntent.getStringExtra("password");
	}

	@Override
	protected void findView() {
		title = (TextView) findViewById(R.id.text_title);
		left = (Button) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		imageView = (ImageView) findViewById(R.id.imageview);
		choose = (Button) findViewById(R.id.button);
		submit = (Button) findViewById(R.id.e_button0);
	}

	@Override
	protected void setListener() {
		title.setText("上传资格证书");
		// Both title buttons are hidden, so leaving this screen goes through onKeyBack.
		left.setVisibility(View.INVISIBLE);
		right.setVisibility(View.INVISIBLE);
		choose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(Intent.ACTION_GET_CONTENT);
				it.setType("image/*");
				// R.id.button doubles as the request code, which onActivityResult matches to
				// recognise this pick.
				startActivityForResult(it, R.id.button);
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (imagepath == null) {
					XtomToastUtil.showShortToast(mContext, "请选择资格证书图片");
					return;
				}
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("token", token);
				params.put("keytype", "3");
				params.put("orderby", "0");
				HashMap<String, String> files = new HashMap<String, String>();
				// The picture goes up under the part name temp_file, read from the local copy made
				// in onActivityResult.
				files.put("temp_file", imagepath);
				RequestInformation information = RequestInformation.UPLOAD_FILE;
				getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params, files) {
					@Override
					public Object parse(JSONObject jsonObject) throws DataParseException {
						return new BaseResult(jsonObject);
					}
				});
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful pick with data for this request code is handled here; everything else
		// goes to super.
		if (requestCode == R.id.button && resultCode == RESULT_OK && data != null) {
			try {
				// 证书图片复制为临时文件后上传
				String path = XtomFileUtil.getTempFileDir(mContext) + XtomBaseUtil.getFileName() + ".jpg";
				FileOutputStream out = new FileOutputStream(path);
				out.write(XtomHttpUtil.read(getContentResolver().openInputStream(data.getData())));
				out.close();
				// imagepath is set only after the copy completed, so a failed read leaves the
				// previous choice, or null, in place.
				imagepath = path;
				imageView.setImageBitmap(BitmapFactory.decodeFile(path));
			} catch (IOException e) {
				XtomToastUtil.showShortToast(mContext, "无法读取这张图片");
			}
			// Returning here keeps this request code away from super.
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {
		// One map is made per callback; each case fills it with only its own request's fields.
		HashMap<String, String> params = new HashMap<String, String>();
		switch (taskID) {
		case TaskConstant.UPLOAD_FILE:
			// 证书已上传，保存医生资料提交审核
			params.put("token", token);
			RequestInformation save = RequestInformation.E_SAVE;
			// Only the token is sent, and only after the certificate upload reported success.
			getDataFromServer(new XtomNetTask(save.getTaskID(), save.getUrlPath(), params) {
				@Override
				public Object parse(JSONObject jsonObject) throws DataParseException {
					return new BaseResult(jsonObject);
				}
			});
			break;
		case TaskConstant.E_SAVE:
			// 提交成功后重新登录
			params.put("mobile", mobile);
			params.put("password", password);
			params.put("devicetype", "2");
			params.put("appfrom", ServiceConstant.APPFROM);
			params.put("mobile_type", Build.MODEL);
			RequestInformation login = RequestInformation.LOGIN;
			getDataFromServer(new XtomNetTask(login.getTaskID(), login.getUrlPath(), params) {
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
			break;
		case TaskConstant.LOGIN:
			// The first object of the login result is taken as the user; credentials go to shared
			// preferences and the user to SysCache before any navigation.
			@SuppressWarnings("unchecked")
			User user = ((MResult<User>) result).getObjects().get(0);
			XtomSharedPreferencesUtil.save(mContext, "mobile", mobile);
			XtomSharedPreferencesUtil.save(mContext, "password", password);
			SysCache.setUser(user);
			// doctorflag "1" opens MainActivity and "2" opens EShowDiplomaActivity with the new id
			// and token, both finishing this screen; any other value only shows a toast and stays
			// here.
			if ("1".equals(user.getDoctorflag())) {
				startActivity(new Intent(mContext, MainActivity.class));
				finish();
			} else if ("2".equals(user.getDoctorflag())) {
				Intent it = new Intent(mContext, EShowDiplomaActivity.class);
				it.putExtra("client_id", user.getId());
				it.putExtra("token", user.getToken());
				it.putExtra("name", "EAddDiplomaActivity");
				startActivity(it);
				finish();
			} else {
				XtomToastUtil.showShortToast(mContext, "资格证书已提交");
			}
			break;
		}
	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {
		XtomToastUtil.showShortToast(mContext, result.getMsg());
	}

	@Override
	protected void callBeforeDataBack(int taskID) {
		// The dialog covers every request of the chain, and callAfterDataBack closes it after each
		// one.
		XtomProcessDialog.show(mContext, null);
	}

	@Override
	protected void callAfterDataBack(int taskID) {
		XtomProcessDialog.cancel();
	}

	@Override
	protected boolean onKeyBack() {
		// Back closes the screen and returns true to report the key as handled.
		finish();
		return true;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}
}
