/*
 * Shows a user's home page. onCreate requests the profile once, and onResume requests it again
 * only after the refresh flag was set. The reply is stored in user and fills the name, a second
 * line built by the overridable describe, the post and fan counts, and the avatar. Buttons open
 * the owner's posts, services, a private chat or followed updates, passing client_id along; which
 * of them show depends on whether the page is the viewer's own. The doctor page subclasses this
 * and swaps describe, takeFresh and the title.
 */
package net.belrirel.doctor.mother;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import net.belrirel.doctor.BaseActivity;
import net.belrirel.doctor.BaseImageTask;
import net.belrirel.doctor.BlogByAuthorActivity;
import net.belrirel.doctor.ChatSiliaoActivity;
import net.belrirel.doctor.GuanzhuDyActivity;
import net.belrirel.doctor.MotherBuySeriveListActivity;
import net.belrirel.doctor.R;
import net.belrirel.doctor.constant.RequestInformation;
import net.belrirel.doctor.constant.TaskConstant;
import net.belrirel.doctor.model.BaseResult;
import net.belrirel.doctor.model.MResult;
import net.belrirel.doctor.model.entity.User;
import net.belrirel.doctor.util.XtomProcessDialog;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;

/**
 * 妈咪主页：她的帖子、服务、私聊；自己的主页还有关注的动态。医生主页在此基础上加签约服务包
 */
public class MMotherHomePageActivity extends BaseActivity implements View.OnClickListener {
	/** 资料变动后置为true，回到本页时重新获取 */
	public static boolean isNeedFresh;
	/**
	 * Protected so the doctor subclass can retitle the page and reuse the header views.
	 */
	protected TextView title, name, desc, counts;
	private Button left, right;
	private ImageView avatar;
	protected String client_id, keytype;
	protected boolean isSelf;
	protected User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.m_activity_homepage);
		super.onCreate(savedInstanceState);
		getHomepage();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (takeFresh())
			getHomepage();
	}

	/**
	 * Read-and-clear, so one setting of the flag causes exactly one reload. Subclasses override
	 * this to read their own flag.
	 */
	protected boolean takeFresh() {
		boolean fresh = isNeedFresh;
		isNeedFresh = false;
		return fresh;
	}

	@Override
	protected void getExras() {
		client_id = mIntent.getStringExtra("client_id");
		keytype = mIntent.getStringExtra("keytype");
		// A missing client_id makes equals return false, so the page is treated as someone else's.
		isSelf = getUser_2().getId().equals(client_id);
	}

	@Override
	protected void findView() {
		title = (TextView) findViewById(R.id.text_title);
		left = (Button) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		avatar = (ImageView) findViewById(R.id.imageview);
		name = (TextView) findViewById(R.id.m_textview_0);
		desc = (TextView) findViewById(R.id.m_textview_1);
		counts = (TextView) findViewById(R.id.m_textview_2);
	}

	@Override
	protected void setListener() {
		title.setText(isSelf ? "我的主页" : "TA的主页");
		right.setVisibility(View.INVISIBLE);
		left.setOnClickListener(this);
		findViewById(R.id.m_button_0).setOnClickListener(this);
		findViewById(R.id.m_button_1).setOnClickListener(this);
		findViewById(R.id.m_button_2).setOnClickListener(this);
		findViewById(R.id.m_button_3).setOnClickListener(this);
		// Chat shows only on others' pages; followed updates show only on the viewer's own.
		findViewById(R.id.m_button_2).setVisibility(isSelf ? View.GONE : View.VISIBLE);
		findViewById(R.id.m_button_3).setVisibility(isSelf ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		Intent it = null;
		switch (v.getId()) {
		case R.id.button_title_left:
			finish();
			return;
		case R.id.m_button_0:
			it = new Intent(mContext, BlogByAuthorActivity.class);
			break;
		case R.id.m_button_1:
			it = new Intent(mContext, MotherBuySeriveListActivity.class);
			break;
		case R.id.m_button_2:
			if (user == null)
				return;
			it = new Intent(mContext, ChatSiliaoActivity.class);
			it.putExtra("nickname", user.getNickname());
			it.putExtra("mobile", user.getMobile());
			it.putExtra("avatar", user.getAvatar());
			break;
		case R.id.m_button_3:
			// Returns early: followed updates belong to the viewer and get no client_id.
			startActivity(new Intent(mContext, GuanzhuDyActivity.class));
			return;
		default:
			return;
		}
		// Shared tail for posts, services and chat, which all need the page owner's id.
		it.putExtra("client_id", client_id);
		startActivity(it);
	}

	private void getHomepage() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		// Falls back to keytype "1" when the launcher gave none.
		params.put("keytype", isNull(keytype) ? "1" : keytype);
		params.put("keyid", client_id);
		RequestInformation information = RequestInformation.GET_HOMEPAGE;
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

	/** 资料的第二行：妈咪为年龄、状态、地区 */
	protected String describe(User user) {
		// Blank parts are left out, e.g. section "A" and district "B" give the age followed by " A
		// B". A blank district leaves a trailing space after A.
		return MMotherInfoActivity.ageOf(user) + " " + (isNull(user.getSectionname()) ? "" : user.getSectionname() + " ")
				+ (isNull(user.getDistrict_name()) ? "" : user.getDistrict_name());
	}

	@Override
	protected void callBeforeDataBack(int taskID) {
		if (taskID == TaskConstant.GET_HOMEPAGE)
			XtomProcessDialog.show(mContext, "正在获取信息...");
	}

	@Override
	protected void callAfterDataBack(int taskID) {
		if (taskID == TaskConstant.GET_HOMEPAGE)
			XtomProcessDialog.cancel();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {
		if (taskID != TaskConstant.GET_HOMEPAGE)
			return;
		user = ((MResult<User>) result).getObjects().get(0);
		name.setText(user.getNickname());
		desc.setText(describe(user));
		// Blank counts show as 0: blogcount "12" with an empty fanscount gives "帖子 12   粉丝 0".
		counts.setText("帖子 " + (isNull(user.getBlogcount()) ? "0" : user.getBlogcount()) + "   粉丝 "
				+ (isNull(user.getFanscount()) ? "0" : user.getFanscount()));
		try {
			imageWorker.loadImage(new BaseImageTask(avatar, new URL(user.getAvatar()), mContext));
		} catch (MalformedURLException e) {
			avatar.setImageResource(R.drawable.img_wu);
		}
	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {
		// Runs for every task, so the doctor subclass's pack-list failures also show the server
		// message.
		XtomToastUtil.showShortToast(mContext, result.getMsg());
	}

	@Override
	protected void callBackForGetDataFailed(int type, int taskID) {
		// One fixed message for every task's network or parse failure.
		XtomToastUtil.showShortToast(mContext, "获取数据失败啦");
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
