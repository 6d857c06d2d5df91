/*
 * Confirms a verification code for registration, password recovery or pay-password flows, with
 * text and next step chosen by the `type` and `keytype` extras. Views are bound in findView,
 * extras are read in getExras, and setListener wires the buttons and sets the text. Each button
 * sends a request through getDataFromServer. The replies come back by task ID: callBeforeDataBack
 * and callAfterDataBack show and cancel a progress dialog, and callBackForGetDataSuccess chains
 * the next step. That step is registering with the temp token, opening ReSetPassActivity, or
 * requesting a new code.
 */
package net.belrirel.doctor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import net.belrirel.doctor.constant.RequestInformation;
import net.belrirel.doctor.constant.ServiceConstant;
import net.belrirel.doctor.constant.TaskConstant;
import net.belrirel.doctor.model.BaseResult;
import net.belrirel.doctor.model.MResult;
import net.belrirel.doctor.model.entity.TempToken;
import net.belrirel.doctor.model.entity.Token;
import net.belrirel.doctor.model.entity.User;
import net.belrirel.doctor.util.BaseUtil;
import net.belrirel.doctor.util.Timedown;
import net.belrirel.doctor.util.XtomProcessDialog;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomSharedPreferencesUtil;
import xtom.frame.util.XtomToastUtil;

public class VerifyActivity extends BaseActivity {

	/**
	 * Extras from the launching Intent; keyid is the masked account shown to the user and the
	 * mobile sent on registration, while mobile is what the code check and the VERIFY_USER resend
	 * send.
	 */
	private String clienttype;
	private String keyid;
	private String keytype;
	private String password;
	private String type;
	private TextView second;
	private TextView textView;
	private EditText mEditText;
	//是否第一次网络请求
	public static boolean isFirt;
	private TextView mTextView;
	private Button mButton;
	/**
	 * Set only by a successful REG reply; once non-null, the right button's handler does nothing.
	 */
	private Token mToken;
	/**
	 * Holds the first object of a successful VERIFY_CODE reply; its temp_token is passed on to REG
	 * or ReSetPassActivity.
	 */
	private TempToken mTempToken;
	private String mobile;
	private Button left;
	private Button right;
	private TextView title;

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate. second, mTextView and mButton are only assigned
		// in findView, so the Timedown calls below see real views only if findView has already
		// run.
		setContentView(R.layout.activity_verify);
		super.onCreate(savedInstanceState);
		// When isFirt is true, a new countdown is started on the resend views. Otherwise
		// Timedown.setView is given the same views.
		if(isFirt){
			Timedown.timeDown(second, mTextView, mButton);
		}else{
			Timedown.setView(second, mTextView, mButton);
		}
		isFirt=false;
	} 


	/* (non-Javadoc)
	 * @see net.belrirel.doctor.BaseActivity#onKeyBack()
	 */
	@Override
	protected boolean onKeyBack() {
		// The Back key closes the screen the same way as the left title button, and returning true
		// marks the key as handled.
		this.finish();
		return true;
	}

	/* (non-Javadoc)
	 * @see net.belrirel.doctor.BaseActivity#onKeyMenu()
	 */
	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	/* (non-Javadoc)
	 * @see net.belrirel.doctor.BaseActivity#findView()
	 */
	@Override
	protected void findView() {
		title = (TextView) findViewById(R.id.text_title);
		left = (Button) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
	   mButton = (Button) findViewById(R.id.button);
	   second = (TextView) findViewById(R.id.second);
	   mTextView = (TextView) findViewById(R.id.textview);
	   mEditText = (EditText) findViewById(R.id.edittext);
	   textView = (TextView) findViewById(R.id.mother);
	}

	/* (non-Javadoc)
	 * @see net.belrirel.doctor.BaseActivity#getExras()
	 */
	@Override
	protected void getExras() {
		 // All extras may be absent and then stay null; a null type matches none of the string
		 // checks in setListener, so the title text is left unchanged.
		 clienttype = mIntent.getStringExtra("clienttype");
		 keyid = mIntent.getStringExtra("keyid");
		 password = mIntent.getStringExtra("password");
		 keytype = mIntent.getStringExtra("keytype");
		 type = mIntent.getStringExtra("type");
		 mobile = mIntent.getStringExtra("mobile");
		
	}

	/* (non-Javadoc)
	 * @see net.belrirel.doctor.BaseActivity#setListener()
	 */
	@Override
	protected void setListener() {
		left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	VerifyActivity.this.finish();
            }
        });
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The code is only sent while no registration token exists.
				if (mToken == null) {
					String code = mEditText.getText().toString();
					// Only the length is checked, not the characters: "12345" shows the toast, and
					// "abcdef" is sent.
					if (code.length() != 6) {
						XtomToastUtil.showShortToast(mContext, "请输入6位验证码");
					} else {
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("code", code);
						params.put("mobile", mobile);
						RequestInformation reInformation = RequestInformation.VERIFY_CODE;
						// The reply is parsed into MResult<TempToken> and handled in
						// callBackForGetDataSuccess under TaskConstant.VERIFY_CODE.
						getDataFromServer(new XtomNetTask(reInformation.getTaskID(), reInformation.getUrlPath(), params) {

							@Override
							public Object parse(JSONObject jsonObject)
									throws DataParseException {
								return new MResult<TempToken>(jsonObject) {

									@Override
									public TempToken parse(JSONObject jsonObject)
											throws DataParseException {
										return new TempToken(jsonObject);
									}
								};
							}
						});

					}
				}
			
			}
		});
		// type picks the title and hint. For the three non-registration types, keytype "1" uses
		// the mobile strings and "2" the email strings. The hint is built as prefix, space, keyid
		// after BaseUtil.hide, space, then the please_yzm string.
		if ("注册".equals(type)) {
			title.setText(R.string.verify);
			textView.setText(R.string.verify_1);
		}
		if ("找回密码".equals(type)) {
			if ("1".equals(keytype)) {
				title.setText(R.string.verify_mobile);
				textView.setText(getResources().getString(R.string.verify_mobile_1) + " "
						+ BaseUtil.hide(keyid, keytype) + " "
						+ getResources().getString(R.string.please_yzm));
			}
			if ("2".equals(keytype)) {
				title.setText(R.string.verify_email);
				textView.setText(getResources().getString(R.string.verify_email_1) + " "
						+ BaseUtil.hide(keyid, keytype) + " "
						+ getResources().getString(R.string.please_yzm));
			}
		}
		if ("设置提现(支付)密码".equals(type)) {
			if ("1".equals(keytype)) {
				title.setText(R.string.verify_mobile);
				textView.setText(getResources().getString(R.string.verify_mobile_1) + " "
						+ BaseUtil.hide(keyid, keytype) + " "
						+ getResources().getString(R.string.please_yzm));
			}
			if ("2".equals(keytype)) {
				title.setText(R.string.verify_email);
				textView.setText(getResources().getString(R.string.verify_email_1) + " "
						+ BaseUtil.hide(keyid, keytype) + " "
						+ getResources().getString(R.string.please_yzm));
			}
		}
		if ("找回提现(支付)密码".equals(type)) {
			if ("1".equals(keytype)) {
				title.setText(R.string.verify_mobile);
				textView.setText(getResources().getString(R.string.verify_mobile_1) + " "
						+ BaseUtil.hide(keyid, keytype) + " "
						+ getResources().getString(R.string.please_yzm));
			}
			if ("2".equals(keytype)) {
				title.setText(R.string.verify_email);
				textView.setText(getResources().getString(R.string.verify_email_1) + " "
						+ BaseUtil.hide(keyid, keytype) + " "
						+ getResources().getString(R.string.please_yzm));
			}
		}
		mButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Every press is logged to Umeng as "resend_code" before the request is built.
				MobclickAgent.onEvent(mContext, "resend_code");
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("keytype", keytype);
				params.put("keyid", keyid);
				params.put("appfrom", ServiceConstant.APPFROM);
				RequestInformation reInformation = RequestInformation.GET_CODE;
				// Resends with keytype, keyid and appfrom; the reply is a plain BaseResult handled
				// under TaskConstant.GET_CODE.
				getDataFromServer(new XtomNetTask(reInformation.getTaskID(), reInformation.getUrlPath(), params) {

					@Override
					public Object parse(JSONObject jsonObject)
							throws DataParseException {
						return new BaseResult(jsonObject);
					}
				});
			}
		});
	}

	/* (non-Javadoc)
	 * @see net.belrirel.doctor.BaseActivity#callBeforeDataBack(int)
	 */
	@Override
	protected void callBeforeDataBack(int taskID) {
		// A progress dialog is shown only for GET_CODE, VERIFY_CODE and REG. Any other task ID,
		// VERIFY_USER included, opens none here.
		switch (taskID) {
		//获取验证码
		case TaskConstant.GET_CODE:
			XtomProcessDialog.show(mContext, R.string.get_code);
			break;
			//验证验证码
		case TaskConstant.VERIFY_CODE:
			XtomProcessDialog.show(mContext, R.string.verify_code);
			break;
		//注册
		case TaskConstant.REG:
			XtomProcessDialog.show(mContext, R.string.registering);
			break;
		}
	}

	/* (non-Javadoc)
	 * @see net.belrirel.doctor.BaseActivity#callAfterDataBack(int)
	 */
	@Override
	protected void callAfterDataBack(int taskID) {
		// Cancels the dialog for the same tasks plus VERIFY_USER, so each request ends by closing
		// whatever XtomProcessDialog is showing.
		switch (taskID) {
		//获取验证码
		case TaskConstant.GET_CODE:
			XtomProcessDialog.cancel();
			break;
			//验证验证码
		case TaskConstant.VERIFY_CODE:
			XtomProcessDialog.cancel();
			break;
		//注册
		case TaskConstant.REG:
			XtomProcessDialog.cancel();
			break;
		//登陆
		case TaskConstant.VERIFY_USER:
			XtomProcessDialog.cancel();
			break;
		}
	}

	/* (non-Javadoc)
	 * @see net.belrirel.doctor.BaseActivity#callBackForServerSuccess(int, net.belrirel.doctor.model.BaseResult)
	 */
	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {

	}

	/* (non-Javadoc)
	 * @see net.belrirel.doctor.BaseActivity#callBackForServerFailed(int, net.belrirel.doctor.model.BaseResult)
	 */
	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {

	}

	/* (non-Javadoc)
	 * @see net.belrirel.doctor.BaseActivity#callBackForGetDataSuccess(int, java.lang.Object)
	 */
	@Override
	protected void callBackForGetDataSuccess(int taskID, Object result) {
		switch (taskID) {
		//获取验证码
		case TaskConstant.GET_CODE:
			// Runs on every GET_CODE reply, whether its status is failed or success, before the
			// status is read.
			Timedown.timeDown(second, mTextView, mButton);
			BaseResult br = (BaseResult) result;
			// Both known statuses just show the server's message; any other status is silent.
			switch (br.getStatus()) {
			case ServiceConstant.STATUS_FAILED:
				XtomToastUtil.showShortToast(mContext, br.getMsg());
				break;
			case ServiceConstant.STATUS_SUCCESS:
				XtomToastUtil.showShortToast(mContext, br.getMsg());
				break;

			}
			break;
			//验证验证码
		case TaskConstant.VERIFY_CODE:
			@SuppressWarnings("unchecked")
			MResult<TempToken> mTempTokenResult = (MResult<TempToken>) result;
			switch (mTempTokenResult.getStatus()) {
			case ServiceConstant.STATUS_FAILED:
				XtomToastUtil.showShortToast(mContext, mTempTokenResult.getMsg());
				break;
			case ServiceConstant.STATUS_SUCCESS:
				// Only the first parsed object is used; the server is expected to return at least
				// one on success.
				mTempToken = mTempTokenResult.getObjects().get(0);
				//如果是注册
				if ("注册".equals(type)) {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("password", password);
					params.put("mobile", keyid);
					params.put("clienttype", clienttype);
					params.put("temp_token", mTempToken.getTemp_token());
					RequestInformation reInformation = RequestInformation.REG;
					getDataFromServer(new XtomNetTask(reInformation.getTaskID(), reInformation.getUrlPath(), params) {

						@Override
						public Object parse(JSONObject jsonObject)
								throws DataParseException {
							return new MResult<Token>(jsonObject) {

								@Override
								public Token parse(JSONObject jsonObject)
										throws DataParseException {
									return new Token(jsonObject);
								}
							};
						}
					});

				}
				// Password recovery hands the temp token to ReSetPassActivity. This screen stays
				// open, and any other type does nothing further.
				if ("找回密码".equals(type)) {
					Intent it=new Intent(mContext, ReSetPassActivity.class);
					it.putExtra("temp_token", mTempToken.getTemp_token());
					startActivity(it);
				}
				break;

			default:
				break;
			}
			break;
			//注册
		case TaskConstant.REG:
			@SuppressWarnings("unchecked")
			MResult<Token> mTokenResult = (MResult<Token>) result;
			switch (mTokenResult.getStatus()) {
			case ServiceConstant.STATUS_FAILED:
				XtomToastUtil.showShortToast(mContext, mTokenResult.getMsg());
				break;
			case ServiceConstant.STATUS_SUCCESS:
				// Storing the token makes the right button stop sending codes. The account and
				// password from the extras are then saved to shared preferences under "mobile" and
				// "password".
				mToken = mTokenResult.getObjects().get(0);
				//保存帐号、密码
				XtomSharedPreferencesUtil.save(mContext, "mobile", keyid);
				XtomSharedPreferencesUtil.save(mContext, "password",
						password);
				break;

			default:
				break;
			}
			break;
		//登陆
		case TaskConstant.VERIFY_USER:
			@SuppressWarnings("unchecked")
			MResult<User> mUserResult4 = (MResult<User>) result;
			switch (mUserResult4.getStatus()) {
			case ServiceConstant.STATUS_FAILED:
				XtomToastUtil.showShortToast(mContext, mUserResult4.getMsg());
				break;
			// A successful VERIFY_USER reply starts a GET_CODE request with keytype and the mobile
			// extra as keyid. Unlike the resend button, it sends no appfrom, and the reply goes
			// back through the GET_CODE case above.
			case ServiceConstant.STATUS_SUCCESS:
				
				//获取验证码
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("keytype", keytype);
				params.put("keyid", mobile);
				RequestInformation reInformation2 = RequestInformation.GET_CODE;
				getDataFromServer(new XtomNetTask(reInformation2.getTaskID(), reInformation2.getUrlPath(), params) {

					@Override
					public Object parse(JSONObject jsonObject)
							throws DataParseException {
						return new BaseResult(jsonObject);
					}
				});
				break;
			default:
				break;
			}

			break;
		default:
			break;
		}

	}

}
