/*
 * Shows the expert's personal center: avatar, nickname and account total, plus entry points to the
 * profile, account, homepage, reviews, service and settings screens. onCreate sends the homepage
 * request. Its success replaces the cached user, and manageData fills the header and sends the
 * account request, whose success overwrites the account text with the summed balance.
 * Pull-to-refresh repeats only the account request, and only that request drives the progress
 * dialog and the refresh indicator. Responses are told apart by task ID, and each result is cast
 * to the MResult type that its task's parse built.
 */
package net.belrirel.doctor.expert.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import net.belrirel.doctor.BaseImageTask;
import net.belrirel.doctor.R;
import net.belrirel.doctor.SetActivity;
import net.belrirel.doctor.constant.RequestInformation;
import net.belrirel.doctor.constant.TaskConstant;
import net.belrirel.doctor.expert.EAccountActivity;
import net.belrirel.doctor.expert.EExpertInfoActivity;
import net.belrirel.doctor.expert.EMotherPingJiaActivity;
import net.belrirel.doctor.expert.EServiceForMotherActivity;
import net.belrirel.doctor.expert.entity.AccountInfo;
import net.belrirel.doctor.model.BaseResult;
import net.belrirel.doctor.model.MResult;
import net.belrirel.doctor.model.SysCache;
import net.belrirel.doctor.model.entity.User;
import net.belrirel.doctor.mother.MDoctorHomePageActivity;
import net.belrirel.doctor.util.XtomProcessDialog;
import net.belrirel.doctor.view.RefreshLoadmoreLayout;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 专家个人中心
 */
public class ECenterFragment extends EBaseFragment {

	private Activity ac;
	/**
	 * Starts as getUser()'s value and is replaced by the server's copy when the homepage request
	 * succeeds, so click handlers send whichever ID is current at click time.
	 */
	private User user;
	/* title */
	private TextView tv_title;
	private RefreshLoadmoreLayout layout_re;

	private LinearLayout layout0, layout3, layout4;
	private ImageView img_avator;
	private TextView text_name;
	/**
	 * First shows the user's accountfee, set by manageData, then the summed total once the account
	 * request succeeds; a failed account request leaves the accountfee text in place.
	 */
	public TextView text_account;
	private Button btn_e_setting,btn_mmpingjia,btn_service;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// ac and user are captured before the request is sent so manageData and the click handlers
		// can use them; getInfor itself reads the token and ID from SysCache instead.
		ac=getActivity();
		user = getUser();
		setContentView(R.layout.e_fragment_center);
		super.onCreate(savedInstanceState);
		getInfor();
	}

	@Override
	public void onResume() {
		super.onResume();
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void findView() {
		tv_title = (TextView) rootView.findViewById(R.id.tv_title);
		layout_re = (RefreshLoadmoreLayout) rootView
				.findViewById(R.id.refreshLoadmoreLayout);
		layout0=(LinearLayout) rootView.findViewById(R.id.e_layout10);
		img_avator=(ImageView) rootView.findViewById(R.id.avatar1);
		text_name=(TextView) rootView.findViewById(R.id.name1);
		layout3=(LinearLayout) rootView.findViewById(R.id.e_layout13);
		text_account=(TextView) rootView.findViewById(R.id.e_textview14);
		btn_e_setting=(Button) rootView.findViewById(R.id.e_setting);
		btn_mmpingjia=(Button) rootView.findViewById(R.id.e_mmpingjia);
		btn_service=(Button) rootView.findViewById(R.id.e_fuwujkilv);
		layout4=(LinearLayout) rootView.findViewById(R.id.e_layout14);

	}

	
	@Override
	protected void setListener() {
		/** 下拉刷新和加载下一页 */
		tv_title.setText("个人中心");
		// Pulling down re-fetches only the account total; the avatar and name are not reloaded.
		layout_re.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {
			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				// 下拉刷新
				getAccountInfor();

			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {

			}

		});
		// There is a single page, so load-more is switched off.
		layout_re.setLoadmoreable(false);
		
		
		// The profile header opens the expert info screen for this user with keytype "1", the same
		// keytype getInfor sends.
		layout0.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(ac,EExpertInfoActivity.class);
				intent.putExtra("token", user.getToken());
				intent.putExtra("client_id", user.getId());
				intent.putExtra("keytype", "1");
				startActivity(intent);
			}
			
		});
		layout3.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(ac,EAccountActivity.class);
				startActivity(intent);
			}
			
		});
		layout4.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Sends the same client_id and keytype as the profile header, but no token.
				Intent intent=new Intent(ac,MDoctorHomePageActivity.class);
				intent.putExtra("client_id", user.getId());
				intent.putExtra("keytype", "1");
				ac.startActivity(intent);
			}
			
		});
		
		btn_mmpingjia.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent it = new Intent(ac, EMotherPingJiaActivity.class);
				it.putExtra("client_id",user.getId());
				ac.startActivity(it);
				
			}
			
		});
		
		btn_service.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent it = new Intent(ac, EServiceForMotherActivity.class);
				// The service screen takes the user ID under doctor_id rather than client_id.
				it.putExtra("doctor_id", user.getId());
				ac.startActivity(it);
				
			}
			
		});
		
		btn_e_setting.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent it = new Intent(ac, SetActivity.class);
				ac.startActivity(it);
			}
			
		});

	}

	/**
	 * Fills the header from user, then chains the account request so the total replaces the
	 * accountfee text set here.
	 */
	private void manageData() {
		try {
			// If the avatar URL is malformed, the fallback is a fixed placeholder background
			// instead of a loaded image.
			URL url = new URL(user.getAvatar());
			imageWorker.loadImage(new BaseImageTask(img_avator,url,ac));
		}catch(MalformedURLException e) {
			img_avator.setBackgroundResource(R.drawable.img_wu);
		}

		text_name.setText(user.getNickname());
		text_account.setText(user.getAccountfee());
		
		getAccountInfor();
		
	}

	/**
	 * 从服务端获取数据
	 */
	private void getInfor() {

		// Asks for this user's homepage with keytype "1" and keyid set to the user ID; the reply
		// becomes an MResult<User> read under GET_HOMEPAGE.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", SysCache.getUser().getToken());
		params.put("keytype", "1");
		params.put("keyid", SysCache.getUser().getId());

		RequestInformation information = RequestInformation.GET_HOMEPAGE;
		getDataFromServer(new XtomNetTask(information.getTaskID(),
				information.getUrlPath(), params) {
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
	private void getAccountInfor() {

		// Only the token is sent; the reply becomes an MResult<AccountInfo> handled under
		// GET_ACCOUNT.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", SysCache.getUser().getToken());

		RequestInformation information = RequestInformation.GET_ACCOUNT;
		getDataFromServer(new XtomNetTask(information.getTaskID(),
				information.getUrlPath(), params) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new MResult<AccountInfo>(jsonObject) {
					@Override
					public AccountInfo parse(JSONObject jsonObject) throws DataParseException {
						return new AccountInfo(jsonObject);
					}
				};
			}
		});

	}

	/** 刷新失败 */
	private void failed() {
		// Leaves the pull-down indicator in its failed state; it is called for account failures
		// only.
		layout_re.refreshFailed();
	}

	@Override
	protected void callBeforeDataBack(XtomNetTask netTask) {
		switch (netTask.getId()) {
		// Only this request shows a progress dialog; the homepage
		// request does not.
		case TaskConstant.GET_ACCOUNT:
			// 获取数据前显示对话框
			XtomProcessDialog.show(ac, "正在获取信息...");
			break;

		default:
			break;
		}

	}

	@Override
	protected void callAfterDataBack(XtomNetTask netTask) {
		// Dismisses the dialog shown for the account request on either outcome.
		switch (netTask.getId()) {
		case TaskConstant.GET_ACCOUNT:
			// 获取数据后取消对话框
			XtomProcessDialog.cancel();

			break;

		default:
			break;
		}

	}

	@Override
	protected void callBackForServerSuccess(XtomNetTask netTask,
			BaseResult result) {
		switch (netTask.getId()) {
		case TaskConstant.GET_ACCOUNT:
			// The cast matches the MResult<AccountInfo> that getAccountInfor's parse builds for
			// this task ID; only the first parsed object is read.
			MResult<AccountInfo> infor=(MResult<AccountInfo>)result;
			AccountInfo infor1=infor.getObjects().get(0);
			// Total is blockfee + withdrawfee + cashingfee, added exactly: "10.5", "20" and "0" show
			// "￥30.5", and three "0.00" show "￥0.00". A null or non-numeric field throws.
			BigDecimal money=new BigDecimal(infor1.getBlockfee()).add(new BigDecimal(infor1.getWithdrawfee())).add(new BigDecimal(infor1.getCashingfee()));
			text_account.setText("￥"+money.toPlainString());
			layout_re.refreshSuccess();
			break;

		case TaskConstant.GET_HOMEPAGE:
			MResult<User> base = (MResult<User>) result;
			// The server's user replaces the field, so manageData and later clicks use its ID,
			// avatar and fee.
			user = base.getObjects().get(0);
			manageData();
			break;

		default:
			break;
		}
	}

	@Override
	protected void callBackForServerFailed(XtomNetTask netTask,
			BaseResult result) {
		// A failed homepage request falls to default: the header stays as laid out and no account
		// request is sent.
		switch (netTask.getId()) {
		case TaskConstant.GET_ACCOUNT:
			failed();
			break;

		default:
			break;
		}
	}

}
