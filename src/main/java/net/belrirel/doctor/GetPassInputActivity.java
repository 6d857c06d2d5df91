/*
 * Takes a phone number, checks its format and asks the server to verify the user (VERIFY_USER). On
 * success it picks a keyid from the returned VerifyInfo: the linked mobile for keytype "1", the
 * email for "2". If that keyid differs from the last one a code was sent to, it requests a code
 * (GET_CODE) and opens VerifyActivity when that succeeds. Otherwise it opens VerifyActivity
 * directly. The fields mobile, keyid, keyid_old and client_id carry state between these
 * asynchronous callbacks.
 */
package net.belrirel.doctor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;

import net.belrirel.doctor.constant.RequestInformation;
import net.belrirel.doctor.constant.ServiceConstant;
import net.belrirel.doctor.constant.TaskConstant;
import net.belrirel.doctor.model.BaseResult;
import net.belrirel.doctor.model.MResult;
import net.belrirel.doctor.model.entity.VerifyInfo;
import net.belrirel.doctor.util.XtomProcessDialog;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;

/**
 * 	找回密码
 */
public class GetPassInputActivity extends BaseActivity {

	private TextView title;
	private Button left,right;
	private EditText mEditText;


	private String mobile;
	private String keytype;
	private String type;
	private String keyid;
	private String keyid_old;
	private String client_id;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_getpassinput);
		super.onCreate(savedInstanceState);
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

	@Override
	protected void findView() {
		title = (TextView) findViewById(R.id.text_title);
		left = (Button) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		mEditText = (EditText) findViewById(R.id.edittext);
	}

	@Override
	protected void getExras() {
		keytype = mIntent.getStringExtra("keytype");
		type = mIntent.getStringExtra("type");
	}

	@Override
	protected void setListener() {

		// Only "1" and "2" set a title, so any other keytype keeps the title from the layout.
		if("1".equals(keytype)){
			title.setText(R.string.getpass_mobile);
		}
		if("2".equals(keytype)){
			title.setText(R.string.getpass_email);
		}

		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mobile = mEditText.getText().toString();
				// The number must be exactly 11 digits, start with 1 and have a second digit from
				// 3 to 8. For example, "13812345678" passes, while "12812345678" and "1381234567"
				// (10 digits) get the hint toast and send no request.
				if(!mobile.matches("^[1][3-8]\\d{9}$")){
					XtomToastUtil.showShortToast(mContext, R.string.hint_loginname);
					return;
				}
				verify_user(mobile);
			}
		});
	}

	/**
	 * Sends the number and APPFROM as a VERIFY_USER task. The parser wraps the response in an
	 * MResult whose items are built as VerifyInfo, which is the type callBackForGetDataSuccess
	 * expects for this task ID.
	 */
	private void verify_user(String mobile){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("mobile", mobile);
		params.put("appfrom", ServiceConstant.APPFROM);
		final RequestInformation information = RequestInformation.VERIFY_USER;
		getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params){
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new  MResult<VerifyInfo>(jsonObject){

					@Override
					public VerifyInfo parse(JSONObject jsonObject) throws DataParseException {
						return new VerifyInfo(jsonObject);
					}
				};
			}
		});
	}

	/**
	 * The progress dialog shown here for GET_CODE and VERIFY_USER is cancelled in callAfterDataBack. Both
	 * switches must list the same task IDs.
	 */
	protected void callBeforeDataBack(int taskID) {
		switch (taskID) {
			case TaskConstant.GET_CODE:
				XtomProcessDialog.show(mContext, R.string.get_code);
				break;
			case TaskConstant.VERIFY_USER:
				XtomProcessDialog.show(mContext, R.string.verify_user);
				break;
			default:
				break;
		}
	}

	protected void callAfterDataBack(int taskID) {
		switch (taskID) {
			case TaskConstant.GET_CODE:
                XtomProcessDialog.cancel();
				break;
			case TaskConstant.VERIFY_USER:
                XtomProcessDialog.cancel();
				break;
			default:
				break;
		}
	}

	/**
	 * Passes everything the next step needs. This screen stays open, so Back from verification
	 * returns here and keyid_old lets the same number skip a second code request.
	 */
	private void goNext(){

	Intent it = new Intent(mContext, VerifyActivity.class);
	it.putExtra("keyid",keyid);
	it.putExtra("client_id",client_id);
	it.putExtra("keytype",keytype);
	it.putExtra("type",type);
	it.putExtra("mobile",mobile);
	startActivity(it);
	}

	protected void callBackForGetDataSuccess(int taskID, Object result) {
		switch (taskID) {
			case TaskConstant.GET_CODE:
				BaseResult result1 = (BaseResult) result;
				switch (result1.getStatus()) {
					case ServiceConstant.STATUS_FAILED:
						XtomToastUtil.showShortToast(mContext, result1.getMsg());
						break;
					case ServiceConstant.STATUS_SUCCESS:
						goNext();
						// keyid_old is recorded only after GET_CODE succeeds, so a failed code
						// request leaves it unchanged and the next attempt asks for a code again.
						keyid_old = keyid;
						break;
					default:
						break;
				}
				break;
			case TaskConstant.VERIFY_USER:
				// VERIFY_USER reads the result as MResult<VerifyInfo>. GET_CODE reads it as a plain
				// BaseResult, so the parsers in the requests must keep matching these casts.
				MResult<VerifyInfo> baseResult = (MResult<VerifyInfo>) result;
				switch (baseResult.getStatus()) {
					case ServiceConstant.STATUS_FAILED:
						XtomToastUtil.showShortToast(mContext, baseResult.getMsg());
						break;
					case ServiceConstant.STATUS_SUCCESS:
						// Uses only the first returned object and relies on a success result
						// carrying at least one.
						VerifyInfo verifyInfo = baseResult.getObjects().get(0);
						client_id = verifyInfo.getId();
						if("1".equals(keytype)){
							keyid = verifyInfo.getLinkmobile();
						}

						if("2".equals(keytype)){
							keyid = verifyInfo.getEmail();
							// With keytype "2", a missing email or the placeholder compared here
							// stops the flow before any code request. keyid_old is left unchanged.
							if (isNull(keyid) || "无".equals(keyid)) {
								XtomToastUtil.showShortToast(mContext, "您尚未绑定邮箱，请绑定邮箱后再继续");
								return;
							}
						}
						// When keyid differs from the last one a code was sent to, the static
						// VerifyActivity.isFirt is set before the new request. goNext then runs
						// later, from the GET_CODE branch. When keyid is the same, the screen goes
						// on without a second request.
						if(!keyid.equals(keyid_old)) {
							VerifyActivity.isFirt = true;

							HashMap<String, String> params = new HashMap<String, String>();
							params.put("keytype", keytype);
							params.put("keyid", keyid);
							params.put("appfrom", ServiceConstant.APPFROM);
							final RequestInformation information = RequestInformation.GET_CODE;
							getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {
								@Override
								public Object parse(JSONObject jsonObject) throws DataParseException {
									return new BaseResult(jsonObject);
								}
							});

						}else{
							goNext();
						}
						break;
					default:
						break;
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Both are empty, so status handling for both tasks is done only in callBackForGetDataSuccess.
	 */
	protected void callBackForServerSuccess(int taskID, BaseResult result) {
	}

	protected void callBackForServerFailed(int taskID, BaseResult result) {
	}
}
