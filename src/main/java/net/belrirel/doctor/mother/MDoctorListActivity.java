/*
 * Shows the doctors of one category through EListActivity's hooks. The category's keytype and
 * keyid come from the launch intent, and its name becomes the title. Other lists start it through
 * opener, which packs the same three extras that getExras reads back.
 */
package net.belrirel.doctor.mother;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.HashMap;

import net.belrirel.doctor.constant.RequestInformation;
import net.belrirel.doctor.expert.EListActivity;
import net.belrirel.doctor.model.entity.User;
import net.belrirel.doctor.mother.adapter.MDoctorAdapter;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;

/**
 * 找医生里一个科室(keytype 25)、疾病(26)或医院(27)的医生：keyid 为其 id，name 为标题
 */
public class MDoctorListActivity extends EListActivity<User> {
	private String keytype, keyid, name;

	/** 科室、疾病、医院列表的一行：点击打开它的医生 */
	public static View.OnClickListener opener(final Context context, final String keytype, final String keyid, final String name) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(context, MDoctorListActivity.class);
				it.putExtra("keytype", keytype);
				it.putExtra("keyid", keyid);
				it.putExtra("name", name);
				context.startActivity(it);
			}
		};
	}

	@Override
	protected void getExras() {
		keytype = mIntent.getStringExtra("keytype");
		keyid = mIntent.getStringExtra("keyid");
		name = mIntent.getStringExtra("name");
	}

	@Override
	protected void setListener() {
		super.setListener();
		title.setText(name);
	}

	@Override
	protected RequestInformation request() {
		return RequestInformation.GET_CLIENT_LIST;
	}

	@Override
	protected void params(HashMap<String, String> params) {
		// Asks for clienttype "2" users only, narrowed by the category's keytype and keyid.
		params.put("clienttype", "2");
		params.put("keytype", keytype);
		params.put("keyid", keyid);
	}

	@Override
	protected User parse(JSONObject jsonObject) throws DataParseException {
		return new User(jsonObject);
	}

	@Override
	protected BaseAdapter adapter() {
		MDoctorAdapter adapter = new MDoctorAdapter(mContext, list, listView, null);
		// Shown instead of rows when the category has no doctors; the \n splits it over two lines.
		adapter.setEmptyString("该分类下\n还没有医生哦");
		return adapter;
	}
}
