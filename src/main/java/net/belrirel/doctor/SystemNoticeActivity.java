/*
 * Shows one system notice passed in through the "content", "keyid" and "time" extras. On creation
 * it sends a SAVE_LOOKFLAG request with keytype "1" and that keyid to record the notice as read;
 * no callback here reacts to the result.
 */
package net.belrirel.doctor;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;

import net.belrirel.doctor.constant.RequestInformation;
import net.belrirel.doctor.model.BaseResult;
import net.belrirel.doctor.util.BaseUtil;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;

/**
 * 系统公告：显示内容并存储已读标志
 */
public class SystemNoticeActivity extends BaseActivity {
	private String content, keyid, time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_systemnotice);
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate because it reads keyid, which getExras fills from the intent.
		saveflag();
	}

	private void saveflag() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("keytype", "1");
		params.put("keyid", keyid);
		RequestInformation information = RequestInformation.SAVE_LOOKFLAG;
		getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new BaseResult(jsonObject);
			}
		});
	}

	@Override
	protected void getExras() {
		content = mIntent.getStringExtra("content");
		keyid = mIntent.getStringExtra("keyid");
		time = mIntent.getStringExtra("time");
	}

	/**
	 * time is formatted by BaseUtil.transTime and content is shown unchanged. Both come from
	 * getExras, so that must run before this method.
	 */
	@Override
	protected void findView() {
		((TextView) findViewById(R.id.text_title)).setText("系统公告");
		((TextView) findViewById(R.id.t_time)).setText(BaseUtil.transTime(time));
		((TextView) findViewById(R.id.t_content)).setText(content);
		findViewById(R.id.button_title_right).setVisibility(View.INVISIBLE);
	}

	@Override
	protected void setListener() {
		findViewById(R.id.button_title_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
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
