/*
 * Runs phone-number registration through three network round trips that share the fields mobile,
 * keytype, password and mTempToken. Tapping the get-code button checks the number's format and
 * asks the server whether it is registered. A failure with error code 107 sets keytype and
 * requests a verification code, while success means the number is taken. Tapping next sends the
 * entered code with the stored mobile, but only once the agreement is ticked and a six-character
 * code and a password are given. A verified code yields a temporary token, which for a
 * registration of client kind "1" goes on to MRegisterStepOneActivity with mobile and password.
 */
package net.belrirel.doctor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import net.belrirel.doctor.constant.RequestInformation;
import net.belrirel.doctor.constant.ServiceConstant;
import net.belrirel.doctor.constant.TaskConstant;
import net.belrirel.doctor.model.BaseResult;
import net.belrirel.doctor.model.MResult;
import net.belrirel.doctor.model.SysCache;
import net.belrirel.doctor.model.entity.TempToken;
import net.belrirel.doctor.model.entity.Token;
import net.belrirel.doctor.mother.MRegisterStepOneActivity;
import net.belrirel.doctor.util.Timedown;
import net.belrirel.doctor.util.XtomProcessDialog;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;

public class RegisterReplaceActivity extends BaseActivity {
	protected Button right, clear, left, gonext, btn_cle_pwd;
	private TextView title, second, mTextView1, m_inforText;
	private EditText editText, mEditText, et_pwd;
	private CheckBox checkBox;
	/**
	 * keytype is "1" for a phone number or "2" for an email once goNext accepts the input. mobile
	 * is the number the requests send; it is captured when the get-code button is tapped and again
	 * in goNext. password is read on next and forwarded to the next step.
	 */
	protected String keytype, mobile, client_kind, password, type, mobile_old;
	/**
	 * Temporary token taken from the first object of a successful VERIFY_CODE reply; its
	 * getTemp_token value is handed to MRegisterStepOneActivity.
	 */
	protected TempToken mTempToken;
	private Token mToken;
	private Button mButton;
	private TextView mTextView;
	/**
	 * Static, so once set to false it stays false for every later instance in the same process:
	 * only the first getCode call uses Timedown.timeDown, and later calls use Timedown.setView.
	 */
	public static boolean isFirt = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_registerreplace);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected boolean onKeyBack() {
		finish();
		return true;
	}

	@Override
	protected void getExras() {
		// Either extra may be absent. client_kind "1" shows the registration tip and allows the
		// hand-off to the next step, and type must equal "注册" for that hand-off.
		client_kind = mIntent.getStringExtra("kind");
		type = mIntent.getStringExtra("type");
	}

	@Override
	protected void findView() {
		left = (Button) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);
		editText = (EditText) findViewById(R.id.edittext);
		clear = (Button) findViewById(R.id.button);
		checkBox = (CheckBox) findViewById(R.id.checkbox);
		mTextView1 = (TextView) findViewById(R.id.e_textview2);
		gonext = (Button) findViewById(R.id.e_button0);
		m_inforText = (TextView) findViewById(R.id.e_textview1);
		mEditText = (EditText) findViewById(R.id.edittext1);
		mTextView = (TextView) findViewById(R.id.textview);
		mButton = (Button) findViewById(R.id.button_get);
		second = (TextView) findViewById(R.id.second);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		btn_cle_pwd = (Button) findViewById(R.id.button_cancle);
	}

	@Override
	protected void setListener() {
		// The left title button is reused as a link to the login screen, and this screen finishes
		// so that back does not return here.
		left.setBackgroundResource(R.drawable.bt_title_right);
		left.setText("登录");
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, LoginReplaceActivity.class);
				startActivity(intent);
				finish();
			}
		});
		title.setText("注册");
		right.setVisibility(View.INVISIBLE);
		editText.setHint("输入手机号");
		// Only client kind "1" shows the tip text from the cached system info; other kinds hide
		// the view but keep its space.
		if ("1".equals(client_kind)) {
			m_inforText.setVisibility(View.VISIBLE);
			m_inforText.setText(SysCache.getSysInfo().getReg_tip());
		} else {
			m_inforText.setVisibility(View.INVISIBLE);
		}
		clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the number field only when it holds text; the password button below does
				// the same for et_pwd.
				if (!(editText.getText().toString() == null || "".equals(editText.getText().toString()))) {
					editText.setText("");
				}
			}
		});
		btn_cle_pwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!(et_pwd.getText().toString() == null || "".equals(et_pwd.getText().toString()))) {
					et_pwd.setText("");
				}
			}
		});
		gonext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				log_w("register-下一步的点击事件->" + checkBox.isChecked());
				// The checks run in order: agreement ticked, code exactly 6 characters long, then
				// a password present. The first failing check shows its toast and nothing is sent.
				if (checkBox.isChecked()) {
					String code = mEditText.getText().toString();
					log_w("register-->" + code.length());
					// Only the length is checked, so "12345" is rejected but any 6 characters are
					// passed to the server.
					if (code.length() == 6) {
						password = et_pwd.getText().toString();
						if (!isNull(password)) {
							HashMap<String, String> params = new HashMap<String, String>();
							params.put("code", code);
							// mobile is the value stored when the get-code button was last tapped,
							// not the field's current text.
							params.put("mobile", mobile);
							RequestInformation information = RequestInformation.VERIFY_CODE;
							getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {
								@Override
								public Object parse(JSONObject jsonObject) throws DataParseException {
									log_w("register-验证随机码");
									// The reply is parsed as a list of TempToken, and
									// callBackForGetDataSuccess takes its first element.
									return new MResult<TempToken>(jsonObject) {
										@Override
										public TempToken parse(JSONObject jsonObject) throws DataParseException {
											return new TempToken(jsonObject);
										}
									};
								}
							});
						} else {
							XtomToastUtil.showShortToast(mContext, "请填写密码");
						}
					} else {
						XtomToastUtil.showShortToast(mContext, "请输入6位验证码");
						log_w("register-length->" + code.length());
					}
				} else {
					XtomToastUtil.showShortToast(mContext, "您尚未同意协议，请确认后再注册");
				}
			}
		});
		mTextView1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, DeclareActivity.class);
				startActivity(intent);
			}
		});
		mButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mobile = editText.getText().toString();
				// The pattern needs 11 digits: a 1, then a digit from 3 to 8, then nine more.
				// "13812345678" passes, while "12812345678" fails on its second digit. A passing
				// number goes to the registration check, not straight to a code request.
				if (mobile.matches("^[1][3-8]\\d{9}$")) {
					verifyUser();
				} else {
					XtomToastUtil.showShortToast(mContext, "请输入手机号码");
				}
			}
		});
	}

	// 获取验证码方法
	private void getCode() {
		// The first request in the process starts the countdown on the second, mTextView and
		// mButton views; later requests call setView on the same views instead.
		if (isFirt) {
			Timedown.timeDown(second, mTextView, mButton);
		} else {
			Timedown.setView(second, mTextView, mButton);
		}
		isFirt = false;
		MobclickAgent.onEvent(mContext, "resend_code");
		HashMap<String, String> params = new HashMap<String, String>();
		// keytype comes from goNext, which callBackForGetDataSuccess runs just before this. keyid
		// is re-read from the field rather than taken from mobile.
		params.put("keytype", keytype);
		params.put("keyid", editText.getText().toString());
		params.put("appfrom", ServiceConstant.APPFROM);
		RequestInformation information = RequestInformation.GET_CODE;
		getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new BaseResult(jsonObject);
			}
		});
	}

	// 校验输入的账号并确定账号类型（1 手机号，2 邮箱）
	private void goNext() {
		mobile = editText.getText().toString();
		// An '@' selects the email rules (at most 30 characters plus the address pattern);
		// anything else gets the phone pattern. When a check fails, only a toast is shown and
		// keytype keeps its earlier value.
		if (mobile.contains("@")) {
			if (mobile.length() > 30) {
				XtomToastUtil.showShortToast(mContext, "邮箱长度不能超过30");
			} else if (!mobile.matches("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*")) {
				XtomToastUtil.showShortToast(mContext, "请填写正确的邮箱");
			} else {
				keytype = "2";
			}
		} else {
			if (!mobile.matches("^[1][3-8]\\d{9}$")) {
				XtomToastUtil.showShortToast(mContext, R.string.hint_loginname);
			} else {
				keytype = "1";
			}
		}
	}

	private void verifyUser() {
		HashMap<String, String> params = new HashMap<String, String>();
		// The number sent is the field's text at this moment, the same text the click handler has
		// just matched.
		params.put("mobile", editText.getText().toString());
		params.put("appfrom", ServiceConstant.APPFROM);
		RequestInformation information = RequestInformation.VERIFY_USER;
		getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new BaseResult(jsonObject);
			}
		});
	}

	/**
	 * Dispatches each successful reply by task ID and then by status; statuses other than failed
	 * and success are ignored.
	 */
	@Override
	protected void callBackForGetDataSuccess(int taskID, Object result) {
		// The task IDs match the progress messages in callBeforeDataBack: GET_CODE requests a code,
		// VERIFY_CODE checks the code, VERIFY_USER checks the number.
		switch (taskID) {
		case TaskConstant.GET_CODE:
			// A GET_CODE reply drives Timedown.timeDown whatever its status.
			Timedown.timeDown(second, mTextView, mButton);
			BaseResult base = (BaseResult) result;
			switch (base.getStatus()) {
			case ServiceConstant.STATUS_FAILED:
				XtomToastUtil.showShortToast(mContext, base.getMsg());
				break;
			case ServiceConstant.STATUS_SUCCESS:
				XtomToastUtil.showShortToast(mContext, base.getMsg());
				break;
			}
			break;
		case TaskConstant.VERIFY_CODE:
			MResult<TempToken> tempresult = (MResult<TempToken>) result;
			switch (tempresult.getStatus()) {
			case ServiceConstant.STATUS_FAILED:
				XtomToastUtil.showShortToast(mContext, tempresult.getMsg());
				break;
			case ServiceConstant.STATUS_SUCCESS:
				// Only the first token in the reply is kept.
				mTempToken = tempresult.getObjects().get(0);
				// Any other type or client_kind value keeps the token but starts no activity.
				if ("注册".equals(type)) {
					if ("1".equals(client_kind)) {
						log_w("register->妈咪端");
						Intent it = new Intent(mContext, MRegisterStepOneActivity.class);
						it.putExtra("token", mTempToken.getTemp_token());
						it.putExtra("linkmobile", mobile);
						it.putExtra("password", password);
						startActivity(it);
					}
				}
				break;
			}
			break;
		case TaskConstant.VERIFY_USER:
			BaseResult base2 = (BaseResult) result;
			switch (base2.getStatus()) {
			case ServiceConstant.STATUS_FAILED:
				switch (base2.getError_code()) {
				// Error code 107 is the one failure that continues: goNext sets keytype from the
				// current text, then getCode requests the code.
				case 107:
					goNext();
					getCode();
					break;
				default:
					XtomToastUtil.showShortToast(mContext, base2.getMsg());
					break;
				}
				break;
			// A successful check means the number already exists, so no code is requested.
			case ServiceConstant.STATUS_SUCCESS:
				XtomToastUtil.showLongToast(mContext, "这个手机号已经被注册过了");
				break;
			}
			break;
		}
	}

	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {
	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {
	}

	@Override
	protected void callBeforeDataBack(int TaskID) {
		switch (TaskID) {
		case TaskConstant.GET_CODE:
			XtomProcessDialog.show(mContext, R.string.get_code);
			break;
		case TaskConstant.VERIFY_CODE:
			XtomProcessDialog.show(mContext, R.string.verify_code);
			break;
		case TaskConstant.VERIFY_USER:
			XtomProcessDialog.show(mContext, "正在验证手机号");
			break;
		}
	}

	@Override
	protected void callAfterDataBack(int TaskID) {
		switch (TaskID) {
		case TaskConstant.GET_CODE:
			XtomProcessDialog.cancel();
			break;
		case TaskConstant.VERIFY_CODE:
			XtomProcessDialog.cancel();
			break;
		case TaskConstant.VERIFY_USER:
			XtomProcessDialog.cancel();
			break;
		}

	}
}
