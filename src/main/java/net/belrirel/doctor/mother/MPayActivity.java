/*
 * Lets the user pick one of four ways to pay a fee supplied by the caller, then starts that
 * payment. Four checkbox rows (4 to 7) act as a radio group tracked by flag4 to flag7, and the
 * confirm button dispatches on whichever flag is set: an account-balance request, an AliPay order
 * request, a browser page, or the Star_Upomp_Pay request. Server replies arrive in
 * callBackForServerSuccess keyed by task ID. The AliPay order string runs on AlipayThread and its
 * outcome comes back through mHandler as a toast, the Star_Upomp_Pay reply is turned into a launch
 * message in senddata, and a successful account payment closes the activity with RESULT_OK.
 */
package net.belrirel.doctor.mother;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.android.app.sdk.AliPay;

import java.util.HashMap;

import net.belrirel.doctor.BaseActivity;
import net.belrirel.doctor.R;
import net.belrirel.doctor.alipay.Result;
import net.belrirel.doctor.constant.RequestInformation;
import net.belrirel.doctor.constant.ServiceConstant;
import net.belrirel.doctor.constant.TaskConstant;
import net.belrirel.doctor.model.BaseResult;
import net.belrirel.doctor.model.MResult;
import net.belrirel.doctor.model.SysCache;
import net.belrirel.doctor.mother.model.entity.GetVipStatus;
import net.belrirel.doctor.mother.model.entity.MylzhfInfo;
import net.belrirel.doctor.ylzhf.Star_Upomp_Pay;
import net.belrirel.doctor.ylzhf.Upomp_Pay_Info;
import net.belrirel.doctor.ylzhf.XmlDefinition;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;

/**
 *
 * @Description 支付方式
 *
 */
public class MPayActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Clickable rows for the four payment options; each row and its button share one click branch.
	 */
	private LinearLayout layout4, layout5, layout6, layout7;
	/**
	 * Checkbox-style indicators whose background shows the selected (m_bt_checkbox_s) or cleared
	 * (m_bt_checkbox_n) state.
	 */
	private Button button4, button5, button6, button7;
	private LinearLayout btn_open_vip;
	private TextView tv_balance;
	/**
	 * Holds the most recent successful UNIONPAY_PATH reply, set just before senddata uses it.
	 */
	private MylzhfInfo infor;
	/**
	 * Built in senddata as merchantId, merchantOrderId and merchantOrderTime joined in
	 * key=value&key=value form, and logged.
	 */
	private String originalsign;// 加密原串
	private Star_Upomp_Pay star;
	private Button btn_left, btn_right;
	private TextView tv_title;
	// 存储 需要支付的费用
	private String needfee = "";
	// 存储医生id
	private String doctor_id;
	/**
	 * Read from the launching intent and passed unchanged into every payment request together with
	 * doctor_id.
	 */
	private String packtype;
	/**
	 * Selection state. At most one flag is 1 at a time, and 0 everywhere means nothing is
	 * selected.
	 */
	private int flag4 = 0, flag5 = 0, flag6 = 0, flag7 = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setContentView must run before super.onCreate. button4 is dereferenced right after
		// super.onCreate, so the flow relies on the base onCreate having already run findView
		// against this layout.
		setContentView(R.layout.m_activity_pay);
		super.onCreate(savedInstanceState);
		// Account payment (row 4) starts selected, so confirming without touching the list takes
		// the account branch.
		button4.setBackgroundResource(R.drawable.m_bt_checkbox_s);
		flag4 = 1;
	}

	@Override
	protected void findView() {
		layout4 = (LinearLayout) findViewById(R.id.m_layout_4);
		button4 = (Button) findViewById(R.id.m_button_4);
		layout5 = (LinearLayout) findViewById(R.id.m_layout_5);
		button5 = (Button) findViewById(R.id.m_button_5);
		layout6 = (LinearLayout) findViewById(R.id.m_layout_6);
		button6 = (Button) findViewById(R.id.m_button_6);
		layout7 = (LinearLayout) findViewById(R.id.m_layout_7);
		button7 = (Button) findViewById(R.id.m_button_7);

		tv_balance = (TextView) findViewById(R.id.tv_balance);
		btn_open_vip = (LinearLayout) findViewById(R.id.btn_open_vip);

		btn_left = (Button) findViewById(R.id.button_title_left);
		btn_right = (Button) findViewById(R.id.button_title_right);
		tv_title = (TextView) findViewById(R.id.text_title);
	}

	@Override
	protected void getExras() {
		// 获取 fee 需要支付的费用
		needfee = mIntent.getStringExtra("fee");
		doctor_id = mIntent.getStringExtra("doctor_id");
		packtype = mIntent.getStringExtra("packtype");
	}

	@Override
	protected void setListener() {

		// Also fills the title bar and balance, so it must run after findView has bound these
		// views.
		tv_title.setText("选择支付方式");
		btn_left.setText("返回");
		btn_left.setOnClickListener(this);
		btn_right.setVisibility(View.INVISIBLE);
		String account=getUser_2().getAccountfee();
		// Shows at most the first four characters of the balance; Math.min keeps substring in
		// range for shorter strings. For example, "123.456" is shown as "123." and "12.5" is shown
		// unchanged.
		tv_balance.setText("余额:"+account.substring(0, Math.min(4, account.length())));
		layout4.setOnClickListener(this);
		button4.setOnClickListener(this);
		layout5.setOnClickListener(this);
		button5.setOnClickListener(this);
		layout6.setOnClickListener(this);
		button6.setOnClickListener(this);
		layout7.setOnClickListener(this);
		button7.setOnClickListener(this);
		btn_open_vip.setOnClickListener(this);
	}

	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {
		switch (taskID) {
		// 请求支付宝签名接口
		case TaskConstant.GET_TRADE_NO:
			// The reply for this task carries one string, the AliPay order info; the first object
			// is used.
			MResult<String> mResult = (MResult<String>) result;
			final String orderInfo = mResult.getObjects().get(0);
			// AliPay.pay returns only once the payment has an outcome, so it runs on a worker
			// thread rather than the UI thread.
			new AlipayThread(orderInfo).start();
			break;
		// 请求银联接口
		case TaskConstant.UNIONPAY_PATH:
			MResult<MylzhfInfo> base = (MResult<MylzhfInfo>) result;
			// Only STATUS_SUCCESS continues to senddata; any other status is dropped without
			// notice to the user.
			switch (base.getStatus()) {
			case ServiceConstant.STATUS_SUCCESS:
				infor = base.getObjects().get(0);
				senddata(infor);
				break;
			default:
				break;
			}
			break;
		// 请求账号支付
		case TaskConstant.SIGN_ACCOUNT_PAY:
			log_w("status-->" + result);
			MResult<GetVipStatus> vipstatus = (MResult<GetVipStatus>) result;
			switch (vipstatus.getStatus()) {
			case ServiceConstant.STATUS_FAILED:
				// Among failures, only error code 106 gets a message; other failure codes end
				// silently.
				if(vipstatus.getError_code() == 106){
					XtomToastUtil.showShortToast(mContext, "您的余额不足，请及时充值");
				}
				break;
			case ServiceConstant.STATUS_SUCCESS:
				// Reuses the launching intent as the result, adding a "sign" extra so the caller
				// can mark the item as signed.
				mIntent.putExtra("sign","已签约");
				setResult(RESULT_OK, mIntent);
				finish();
				break;
			default:
				break;
			}

			break;
		}
	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {
		// Failures of other tasks are ignored here.
		if (taskID == TaskConstant.SIGN_ACCOUNT_PAY)// status 0（如 106 余额不足）由上面的 STATUS_FAILED 处理
			callBackForServerSuccess(taskID, result);
	}

	@Override
	protected void callBeforeDataBack(int TaskID) {
	}

	@Override
	protected void callAfterDataBack(int TaskID) {
	}

	/**
	 * Created during field initialisation on the main thread, so messages sent to it from
	 * AlipayThread are handled on the UI thread.
	 */
	private Handler mHandler = new AlipayHandler(this);

	private static class AlipayHandler extends Handler {
		/**
		 * Must match AlipayThread.RQF_PAY, which is also 1, or payment results fall into the
		 * default branch.
		 */
		private static final int RQF_PAY = 1;
		private Context context;

		public AlipayHandler(Context context) {
			this.context = context;
		}

		@Override
		public void handleMessage(Message msg) {
			// msg.obj is the raw string returned by AliPay.pay; Result exposes the text shown in
			// the toast.
			Result result = new Result((String) msg.obj);
			switch (msg.what) {
			case RQF_PAY:
				Log.w("apliay-->", result.getResult());
				XtomToastUtil.showShortToast(context, result.getResult());

				break;
			default:
				break;
			}
		}
	}

	private class AlipayThread extends Thread {
		private static final int RQF_PAY = 1;
		private String orderInfo;

		private AlipayThread(String orderInfo) {
			this.orderInfo = orderInfo;
		}

		@Override
		public void run() {
			AliPay alipay = new AliPay(MPayActivity.this, mHandler);
			String result = alipay.pay(orderInfo);

			// Posts the result back instead of touching views, since this runs off the UI thread.
			Message msg = new Message();
			msg.what = RQF_PAY;
			msg.obj = result;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Confirmation before spending the account balance. Only the positive button sends the
	 * request, and both buttons dismiss the dialog.
	 */
	public Dialog getDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
				.setTitle("确定要进行账号支付吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						getAccount(needfee);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		return builder.create();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_title_left:// 返回
			finish();
			break;
		// Every row and button case follows one rule: clicking the selected option clears it and
		// leaves nothing selected, while clicking another option selects it and clears the other
		// three.
		case R.id.m_layout_4:
			if (flag4 == 1) {
				button4.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag4 = 0;
			} else {
				button4.setBackgroundResource(R.drawable.m_bt_checkbox_s);
				flag4 = 1;
				button5.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag5 = 0;
				button6.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag6 = 0;
				button7.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag7 = 0;
			}

			break;
		case R.id.m_layout_5:
			if (flag5 == 1) {
				button5.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag5 = 0;
			} else {
				button4.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag4 = 0;
				button5.setBackgroundResource(R.drawable.m_bt_checkbox_s);
				flag5 = 1;
				button6.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag6 = 0;
				button7.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag7 = 0;
			}

			break;
		case R.id.m_layout_6:
			if (flag6 == 1) {
				button6.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag6 = 0;
			} else {
				button4.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag4 = 0;
				button5.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag5 = 0;
				button6.setBackgroundResource(R.drawable.m_bt_checkbox_s);
				flag6 = 1;
				button7.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag7 = 0;
			}

			break;
		case R.id.m_layout_7:
			if (flag7 == 1) {
				button7.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag7 = 0;
			} else {
				button4.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag4 = 0;
				button5.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag5 = 0;
				button6.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag6 = 0;
				button7.setBackgroundResource(R.drawable.m_bt_checkbox_s);
				flag7 = 1;
			}

			break;
		case R.id.m_button_4:
			if (flag4 == 1) {
				button4.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag4 = 0;
			} else {
				button4.setBackgroundResource(R.drawable.m_bt_checkbox_s);
				flag4 = 1;
				button5.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag5 = 0;
				button6.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag6 = 0;
				button7.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag7 = 0;
			}

			break;
		case R.id.m_button_5:
			if (flag5 == 1) {
				button5.setBackgroundResource(R.drawable.m_bt_checkbox_n);

				flag5 = 0;
			} else {
				button4.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag4 = 0;

				button5.setBackgroundResource(R.drawable.m_bt_checkbox_s);
				flag5 = 1;
				button6.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag6 = 0;
				button7.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag7 = 0;
			}

			break;
		case R.id.m_button_6:
			if (flag6 == 1) {
				button6.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag6 = 0;
			} else {
				button4.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag4 = 0;
				button5.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag5 = 0;
				button6.setBackgroundResource(R.drawable.m_bt_checkbox_s);
				flag6 = 1;
				button7.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag7 = 0;
			}

			break;
		case R.id.m_button_7:
			if (flag7 == 1) {
				button7.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag7 = 0;
			} else {
				button4.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag4 = 0;
				button5.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag5 = 0;
				button6.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag6 = 0;
				button7.setBackgroundResource(R.drawable.m_bt_checkbox_s);
				flag7 = 1;
			}

			break;
		case R.id.btn_open_vip:
			// With no fee from the intent, confirming does nothing.
			if (needfee == null || needfee.length() == 0) {

			} else if (flag4 == 1) {// 账号支付
				Dialog edit_dialog = getDialog();
				edit_dialog.show();
			} else if (flag5 == 1) {// 快捷支付
				toPay(needfee);
			} else if (flag6 == 1) {
				// 支付宝网页支付
				Uri uri = Uri.parse(SysCache.getSysInfo().getSys_root_path()
						+ "AliWebPay/privateservice_alipayapi.php?client_id="
						+ getUser_2().getId() + "&total_fee=" + needfee
						+ "&packtype=" + packtype + "&doctor_id=" + doctor_id);
				// Hands the assembled URL, with user id, fee, packtype and doctor_id as query
				// parameters, to whichever app handles ACTION_VIEW.
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			} else {// 银联支付
				getYL(needfee);
			}
			break;

		}
	}

	/**
	 *
	 * 获取签名交易号
	 *
	 * @param price
	 */
	private void toPay(String price) {
		// Sends the needfee field, not the price argument, together with token, doctor_id and
		// packtype.
		HashMap<String, String> params = new HashMap<String, String>();

		params.put("token", getUser_2().getToken());
		params.put("doctor_id", doctor_id);
		params.put("packtype", packtype);
		params.put("needfee", needfee);
		RequestInformation information = RequestInformation.GET_SIGN_TRADE_NO;
		
		getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {
			
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				log_w("apliay-->"+jsonObject);
				return new MResult<String>(jsonObject) {
					
					@Override
					public String parse(JSONObject jsonObject) throws DataParseException {
						String string = null;
						try {
							// If "alipay_url" is missing, the exception is printed and the parsed
							// object is null.
							string = jsonObject.getString("alipay_url");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						return string;
					}
				};
			}
		});
	}

	private void getYL(String fee) {
		HashMap<String, String> params = new HashMap<String, String>();

		// The fee must be a whole-number string, otherwise parseInt throws. It is sent scaled by
		// 100, so "30" becomes amt "3000".
		int mom = Integer.parseInt(fee);
		params.put("amt", String.valueOf(mom * 100));
		// The client id here comes from SysCache.getUser(), not getUser_2() as in the other
		// requests.
		params.put("client_id", SysCache.getUser().getId());
		params.put("packtype", packtype);
		params.put("doctor_id", doctor_id);
		RequestInformation information = RequestInformation.UNIONPAY_PATH;
		getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {
			
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				log_w("yinlian-->"+jsonObject);
				return new MResult<MylzhfInfo>(jsonObject) {
					
					@Override
					public MylzhfInfo parse(JSONObject jsonObject) throws DataParseException {
						return new MylzhfInfo(jsonObject);
					}
				};
			}
		});
	}

	/**
	 * 组装报文
	 * 
	 * @param infor
	 */
	private void senddata(MylzhfInfo infor) {
		String LanchPay;
		try {
			// For example, merchantId M1, order O2 and time T3 give
			// "merchantId=M1&merchantOrderId=O2&merchantOrderTime=T3".
			originalsign = "merchantId=" + infor.getMerchantId()
					+ "&merchantOrderId=" + infor.getMerchantOrderId()
					+ "&merchantOrderTime=" + infor.getMerchantOrderTime();
			log_i(
					"=======这是订单验证的3位原串==="
							+ originalsign);

			// Builds the launch message from the reply fields and the current needfee.
			LanchPay = XmlDefinition.ReturnXml(infor, 3, needfee);
			log_i("这是订单验证报文==="
					+ infor.getSign());
			// Kept in a field so the plugin object stays referenced after launch.
			star = new Star_Upomp_Pay();
			// 启动银联支付
			star.start_upomp_pay(mContext, LanchPay);

		} catch (Exception e) {
			// Any failure while building or launching is only logged under Upomp_Pay_Info.tag; the
			// user sees no message.
			Log.d(Upomp_Pay_Info.tag, "Exception is " + e);
		}
	}

	/**
	 * 账户余额支付
	 * 
	 * @param fee
	 */
	private void getAccount(String fee) {
		log_w("账号支付");
		// Same parameters as toPay, except the fee comes from the argument, which getDialog sets
		// to needfee.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("doctor_id", doctor_id);
		params.put("packtype", packtype);
		params.put("needfee", fee);
		log_w("zhanghao-->" + fee + "doctor_id-" + doctor_id + "packtype-" + packtype);
		RequestInformation information = RequestInformation.SIGN_ACCOUNT_PAY;
		log_w("zhanghao-->" + information.getUrlPath());
		// The reply is parsed into GetVipStatus and handled under SIGN_ACCOUNT_PAY, both on
		// success and through callBackForServerFailed.
		getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {

			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				log_w("zhanghao-->"+jsonObject);
				return new MResult<GetVipStatus>(jsonObject) {

					@Override
					public GetVipStatus parse(JSONObject jsonObject) throws DataParseException {

						return new GetVipStatus(jsonObject);
					}
				};
			}
		});
	}
}
