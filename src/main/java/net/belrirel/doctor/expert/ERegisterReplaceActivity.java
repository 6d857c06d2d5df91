/*
 * Registers a doctor on top of RegisterReplaceActivity, whose title button here switches to the
 * mother registration instead. After the base class handles each result, a successful VERIFY_CODE
 * with client_kind "2" sends REG. A successful REG opens EAddDiplomaActivity with the new token,
 * mobile and password and closes this screen, while a failed REG only shows its message.
 */
package net.belrirel.doctor.expert;

import android.content.Intent;
import android.view.View;

import java.util.HashMap;

import net.belrirel.doctor.RegisterReplaceActivity;
import net.belrirel.doctor.constant.RequestInformation;
import net.belrirel.doctor.constant.ServiceConstant;
import net.belrirel.doctor.constant.TaskConstant;
import net.belrirel.doctor.model.BaseResult;
import net.belrirel.doctor.model.MResult;
import net.belrirel.doctor.model.entity.Token;
import net.belrirel.doctor.util.XtomProcessDialog;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;

/**
 * 医生注册：验证码通过后注册(clienttype 2)，再上传资格证书
 */
public class ERegisterReplaceActivity extends RegisterReplaceActivity {

	@Override
	protected void getExras() {
		super.getExras();
		// type is overwritten after super.getExras, so it is "注册" whatever the intent carried.
		type = "注册";
	}

	@Override
	protected void setListener() {
		super.setListener();
		right.setVisibility(View.VISIBLE);
		right.setText("孕妈注册");
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, RegisterReplaceActivity.class);
				// Opens the base screen with kind "1" and type "注册" and finishes this one, so back
				// does not return here.
				it.putExtra("kind", "1");
				it.putExtra("type", "注册");
				startActivity(it);
				finish();
			}
		});
	}

	@Override
	protected void callBackForGetDataSuccess(int taskID, Object result) {
		// super runs first for every result; the checks below act only on their own task IDs.
		super.callBackForGetDataSuccess(taskID, result);
		BaseResult base = (BaseResult) result;
		if (taskID == TaskConstant.VERIFY_CODE && base.getStatus() == ServiceConstant.STATUS_SUCCESS && "2".equals(client_kind)) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("password", password);
			params.put("mobile", mobile);
			params.put("clienttype", "2");
			// The temp token held by mTempToken is sent along with mobile and password.
			params.put("temp_token", mTempToken.getTemp_token());
			RequestInformation information = RequestInformation.REG;
			getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {
				@Override
				public Object parse(JSONObject jsonObject) throws DataParseException {
					return new MResult<Token>(jsonObject) {
						@Override
						public Token parse(JSONObject jsonObject) throws DataParseException {
							return new Token(jsonObject);
						}
					};
				}
			});
		}
		if (taskID == TaskConstant.REG) {
			if (base.getStatus() == ServiceConstant.STATUS_SUCCESS) {
				// The first object is the token; EAddDiplomaActivity also needs mobile and
				// password because it logs in again after its upload.
				@SuppressWarnings("unchecked")
				Token token = ((MResult<Token>) result).getObjects().get(0);
				Intent it = new Intent(mContext, EAddDiplomaActivity.class);
				it.putExtra("token", token.getToken());
				it.putExtra("mobile", mobile);
				it.putExtra("password", password);
				startActivity(it);
				finish();
			} else {
				XtomToastUtil.showShortToast(mContext, base.getMsg());
			}
		}
	}

	@Override
	protected void callBeforeDataBack(int TaskID) {
		super.callBeforeDataBack(TaskID);
		// Only REG shows the registering dialog here; other tasks keep the base class's handling.
		if (TaskID == TaskConstant.REG)
			XtomProcessDialog.show(mContext, "正在注册");
	}

	@Override
	protected void callAfterDataBack(int TaskID) {
		super.callAfterDataBack(TaskID);
		if (TaskID == TaskConstant.REG)
			XtomProcessDialog.cancel();
	}
}
