/*
 * Lets the user buy a membership by choosing one of four fees and one of four payment methods,
 * then paying. Two groups of checkboxes are tracked by int flags: flag0 to flag3 pick the fee and
 * flag4 to flag7 pick the method. The open button turns the fee flag into an amount string in the
 * shared field fee and then branches. Account payment asks for confirmation, then posts the fee
 * and returns the new membership dates to the caller. Alipay client payment fetches an order
 * string and pays on a worker thread, toasting the outcome via AlipayHandler. Web payment opens a
 * browser, and UnionPay fetches order data and starts the UnionPay plug-in from it.
 */
package net.belrirel.doctor.mother;

import android.app.Activity;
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
import java.util.List;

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
 * 开通会员页
 */
public class MOpenVipActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Only btn_left gets a listener; btn_right is hidden in setListener.
	 */
	private Button btn_left, btn_right;
	private LinearLayout btn_open_vip;
	private TextView tv_balance;
	private LinearLayout layout0, layout1, layout2, layout3, layout4, layout5, layout6, layout7;
	private Button  button0,button1,button2,button3,button4,button5,button6,button7;
	/**
	 * Each flag is 1 when its box is checked and 0 otherwise; the click handlers keep at most one
	 * flag set within each group of four, and a group may also end up with none set.
	 */
	private int flag0 = 0;
	private int flag1 = 0;
	private int flag2 = 0;
	private int flag3 = 0;
	private int flag4 = 0;
	private int flag5 = 0;
	private int flag6 = 0;
	private int flag7 = 0;
	private TextView tv_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and button0 and button4 are first assigned in
		// findView, so the lines below rely on super.onCreate having run findView against this
		// layout.
		setContentView(R.layout.m_activity_open_vip);
		super.onCreate(savedInstanceState);
		// Starts with the 15 fee and account payment pre-checked, so a user can pay without
		// touching either group.
		button0.setBackgroundResource(R.drawable.m_bt_checkbox_s);
		flag0 = 1;
		button4.setBackgroundResource(R.drawable.m_bt_checkbox_s);
		flag4 = 1;
	}

	@Override
	protected void findView() {
		layout0 = (LinearLayout) findViewById(R.id.m_layout_0);
		button0 = (Button) findViewById(R.id.m_button_0);
		
		layout1 = (LinearLayout) findViewById(R.id.m_layout_1);
		button1 = (Button) findViewById(R.id.m_button_1);
		
		layout2 = (LinearLayout) findViewById(R.id.m_layout_2);
		button2 = (Button) findViewById(R.id.m_button_2);
		
		layout3 = (LinearLayout) findViewById(R.id.m_layout_3);
		button3 = (Button) findViewById(R.id.m_button_3);
		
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
	protected void setListener() {
		tv_title.setText("开通会员");
		btn_left.setText("会员简介");
		btn_left.setOnClickListener(this);
		btn_right.setVisibility(Button.INVISIBLE);
		// For example, a balance of "1234.56" is shown as "1234" and "0.50" is shown whole.
		String account = getUser_2().getAccountfee();
		// 余额最多显示前4位
		tv_balance.setText("余额:" + (account.length() > 4 ? account.substring(0, 4) : account));
		layout0.setOnClickListener(this);
		button0.setOnClickListener(this);
		
		layout1.setOnClickListener(this);
		button1.setOnClickListener(this);
		
		layout2.setOnClickListener(this);
		button2.setOnClickListener(this);
		
		layout3.setOnClickListener(this);
		button3.setOnClickListener(this);
		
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

	/**
	 * Dispatches each finished request by task ID; the payment task IDs are produced by toPay and
	 * getYL, and membership results arrive under GET_MEMBER_SHIP.
	 */
	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {
		switch (taskID) {
		case TaskConstant.GET_TRADE_NO:
			// The cast matches the MResult<String> built in toPay, whose parse returns the
			// alipay_url value, or null if the key is absent.
			MResult<String> result1 = (MResult<String>) result;
			List<String> list = result1.getObjects();
			String url = list.get(0);
			// The order string goes to a separate thread so AliPay.pay does not run on the UI
			// thread; the outcome comes back through mHandler.
			AlipayThread al = new AlipayThread(url);
			al.start();
			break;
		case TaskConstant.UNIONPAY_PATH:
			MResult<MylzhfInfo> base = (MResult<MylzhfInfo>) result;

			// Only a success status leads to payment; any other status is dropped with no message
			// to the user.
			switch (base.getStatus()) {

			case ServiceConstant.STATUS_SUCCESS:
				// Stored in the field so the latest UnionPay order data outlives this callback;
				// each successful response overwrites it.
				infor = base.getObjects().get(0);

				senddata(infor);
				break;
			default:
				break;

			}
			break;
		case TaskConstant.GET_MEMBER_SHIP:
			// 请求成功
			log_w("status-->" + result);
			MResult<GetVipStatus> vipstatus = (MResult<GetVipStatus>) result;
			GetVipStatus vip = null;
			// vip stays null unless the status is success.
			switch (vipstatus.getStatus()) {
			case ServiceConstant.STATUS_FAILED:
				// 106 账户余额不足
				if (vipstatus.getError_code() == 106) {
					XtomToastUtil.showShortToast(mContext, "您的余额不足，请及时充值");
				}
				break;
			case ServiceConstant.STATUS_SUCCESS:
				log_w("status-vipstatus.getObjects()");
				vip = vipstatus.getObjects().get(0);
				// The membership start and end from the first GetVipStatus go back to the calling
				// screen with RESULT_OK, and this screen closes.
				mIntent.putExtra("member_start", vip.getMember_start());
				mIntent.putExtra("member_end", vip.getMember_end());
				this.setResult(Activity.RESULT_OK, mIntent);
				this.finish();
				break;
			default:
				break;
			}
			break;
		}
	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {
		// Failed membership responses are routed into the success handler so its status switch can
		// show the balance toast; failures of any other task are ignored.
		if (taskID == TaskConstant.GET_MEMBER_SHIP)// status 0（如 106 余额不足）由上面的 STATUS_FAILED 处理
			callBackForServerSuccess(taskID, result);
	}

	@Override
	protected void callBeforeDataBack(int TaskID) {
	}

	@Override
	protected void callAfterDataBack(int TaskID) {
	}
	/**
	 * Shared amount: written by the open button, read by the confirm dialog when its button is
	 * pressed and by senddata when building the UnionPay XML; it is "" while no fee box is
	 * checked.
	 */
	String fee="";
	/**
	 * Builds a new dialog on every call; the confirm button pays whatever fee holds at the moment
	 * it is pressed, and cancel only dismisses.
	 */
	public Dialog getDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("确定要进行账号支付吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						getAccount(fee);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		// 创建一个AlertDialog对象并返回
		return builder.create();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_title_left:
			this.finish();
			break;
		// Each row and its checkbox run identical logic: tapping a checked box unchecks it,
		// leaving its group empty, and tapping an unchecked box checks it and clears the other
		// three of its group. For example, with box 0 checked, tapping row 2 sets flag2 to 1 and
		// flag0 to 0.
		case R.id.m_layout_0:
			if (flag0 == 1) {
				button0.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag0 = 0;
			} else {
				button0.setBackgroundResource(R.drawable.m_bt_checkbox_s);
				flag0 = 1;
				button1.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag1 = 0;
				button2.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag2 = 0;
				button3.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag3 = 0;
			}
			break;
		case R.id.m_layout_1:
			if (flag1 == 1) {
				button1.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag1 = 0;
			} else {
				button0.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag0 = 0;
				button1.setBackgroundResource(R.drawable.m_bt_checkbox_s);
				flag1 = 1;
				button2.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag2 = 0;
				button3.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag3 = 0;
			}
			break;
		case R.id.m_layout_2:
			if (flag2 == 1) {
				button2.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag2 = 0;
			} else {
				button0.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag0 = 0;
				button1.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag1 = 0;
				button2.setBackgroundResource(R.drawable.m_bt_checkbox_s);
				flag2 = 1;
				button3.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag3 = 0;
			}
			break;
		case R.id.m_layout_3:
			if (flag3 == 1) {
				button3.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag3 = 0;
			} else {
				button0.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag0 = 0;
				button1.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag1 = 0;
				button2.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag2 = 0;
				button3.setBackgroundResource(R.drawable.m_bt_checkbox_s);
				flag3 = 1;
			}
			break;
		// Rows 4 to 7 form the payment-method group and touch only flags 4 to 7, so a method
		// choice never clears the fee choice.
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
		// The checkbox buttons repeat the row cases so that tapping the small box behaves the same
		// as tapping the row.
		case R.id.m_button_0:
			if (flag0 == 1) {
				button0.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag0 = 0;
			} else {
				button0.setBackgroundResource(R.drawable.m_bt_checkbox_s);
				flag0 = 1;
				button1.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag1 = 0;
				button2.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag2 = 0;
				button3.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag3 = 0;
			}
			break;
		case R.id.m_button_1:
			if (flag1 == 1) {
				button1.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag1 = 0;
			} else {
				button0.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag0 = 0;
				button1.setBackgroundResource(R.drawable.m_bt_checkbox_s);
				flag1 = 1;
				button2.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag2 = 0;
				button3.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag3 = 0;
			}
			break;
		case R.id.m_button_2:
			if (flag2 == 1) {
				button2.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag2 = 0;
			} else {
				button0.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag0 = 0;
				button1.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag1 = 0;
				button2.setBackgroundResource(R.drawable.m_bt_checkbox_s);
				flag2 = 1;
				button3.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag3 = 0;
			}
			break;
		case R.id.m_button_3:
			if (flag3 == 1) {
				button3.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag3 = 0;
			} else {
				button0.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag0 = 0;
				button1.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag1 = 0;
				button2.setBackgroundResource(R.drawable.m_bt_checkbox_n);
				flag2 = 0;
				button3.setBackgroundResource(R.drawable.m_bt_checkbox_s);
				flag3 = 1;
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
			// 开通会员
			fee = "";
			// Maps the checked fee box to its amount: box 0 is 15, box 1 is 40, box 2 is 75, box 3
			// is 140.
			if (flag0 == 1) {
				fee = "15";
			}else if(flag1 == 1) {
				fee = "40";
			} else if (flag2 == 1) {
				fee = "75";
			} else if (flag3 == 1) {
				fee = "140";
			}
			// With no fee box checked, the tap does nothing.
			if (fee == null || fee.length() == 0) {
				return;
			}
			// The first checked method wins. When none of flags 4 to 6 is set, UnionPay runs,
			// whether or not box 7 is checked.
			if (flag4 == 1) {// 账号支付
				getDialog().show();
			}else if (flag5 == 1) {// 支付宝客户端支付
				toPay(fee);
			} else if(flag6 == 1){// 支付宝网页支付
				// The web flow builds a URL from the system root path, the user id and the fee,
				// and hands it to whatever app handles ACTION_VIEW. No response comes back to this
				// screen, so it does not learn the outcome.
				String rootpath = SysCache.getSysInfo().getSys_root_path();
				Uri uri = Uri.parse(rootpath
						+ "AliWebPay/memberalipayapi.php?" + "client_id="
						+ getUser_2().getId() + "&total_fee=" + fee);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			}else{
				getYL(fee);// 银联充值
			}
			break;
		}

	}

	/**
	 * Posts the user token and fee to GET_TRADE_NO; the response parser pulls out alipay_url,
	 * which callBackForServerSuccess passes to AlipayThread. A missing key only prints a stack
	 * trace and yields null.
	 */
	private void toPay(final String fee) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("total_fee", fee);
		RequestInformation requestInfo2 = RequestInformation.GET_TRADE_NO;
		XtomNetTask task = new XtomNetTask(requestInfo2.getTaskID(),
				requestInfo2.getUrlPath(), params) {
			@Override
			public Object parse(JSONObject jo) throws DataParseException {
				log_w("apliay-->" + jo);
				return new MResult<String>(jo) {
					@Override
					public String parse(JSONObject jo)
							throws DataParseException {
						String url = null;
						try {
							url = jo.getString("alipay_url");
						} catch (JSONException e) {
							e.printStackTrace();
						}

						return url;
					}
				};
			}

		};
		getDataFromServer(task);
	}

	private void getYL(final String fee) {
		// The amount is sent in cents: fee "75" becomes amt "7500". The fee always comes from the
		// fixed set above, so parseInt gets a plain integer.
		int mom = Integer.parseInt(fee);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("amt", String.valueOf(mom*100));
		// The client id is read from SysCache.getUser() here, whereas the other requests take
		// their token from getUser_2().
		params.put("client_id", SysCache.getUser().getId());
		RequestInformation requestInfo2 = RequestInformation.UNIONPAY_PATH;
		XtomNetTask task = new XtomNetTask(requestInfo2.getTaskID(),
				requestInfo2.getUrlPath(), params) {
			@Override
			public Object parse(JSONObject jo) throws DataParseException {
				log_w("yinlian-->" + jo);
				// On success the first MylzhfInfo reaches senddata through
				// callBackForServerSuccess.
				return new MResult<MylzhfInfo>(jo) {
					@Override
					public MylzhfInfo parse(JSONObject jo)
							throws DataParseException {

						return new MylzhfInfo(jo);
					}
				};
			}

		};
		getDataFromServer(task);
	}

	/**
	 * A static nested class holds only the Context it is given, not an implicit reference to the
	 * activity.
	 */
	private static class AlipayHandler extends Handler {

		/**
		 * Must keep the same value as AlipayThread.RQF_PAY, which sets msg.what; the two constants
		 * are separate.
		 */
		private static final int RQF_PAY = 1;

		private Context context;

		public AlipayHandler(Context c) {
			this.context = c;
		}

		@Override
		public void handleMessage(Message msg) {
			// The message object is parsed into a Result before the switch, whatever msg.what
			// holds.
			Result alipayResult = new Result((String) msg.obj);

			switch (msg.what) {
			case RQF_PAY:
				// The pay case falls through into default, which only breaks.
				Log.w("apliay-->", alipayResult.getResult());

				XtomToastUtil.showShortToast(context,
						alipayResult.getResult());
			default:
				break;
			}
		}

	}

	/**
	 * Created during field initialisation, so the handler is bound to the looper of the thread
	 * constructing the activity, and the toast in handleMessage runs there.
	 */
	private AlipayHandler mHandler = new AlipayHandler(this);

	/**
	 * 调用支付宝API 进行支付操作
	 */
	private class AlipayThread extends Thread {

		/**
		 * Kept equal to AlipayHandler.RQF_PAY; changing only one of them means handleMessage no
		 * longer shows the result.
		 */
		private static final int RQF_PAY = 1;

		private String orderInfo;

		/**
		 * orderInfo is the alipay_url string returned by the GET_TRADE_NO request.
		 */
		private AlipayThread(String orderInfo) {
			this.orderInfo = orderInfo;
		}

		@Override
		public void run() {
			// 启动阿里支付
			AliPay alipay = new AliPay(MOpenVipActivity.this, mHandler);
			String result = alipay.pay(orderInfo);

			Message msg = new Message();

			msg.what = RQF_PAY;
			msg.obj = result;

			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Runs after a successful UnionPay response. It builds the launch XML from the order data, the
	 * constant 3 and the shared fee field, then starts Star_Upomp_Pay with it. Any exception is
	 * only logged under Upomp_Pay_Info.tag, so the plug-in is not launched and the user sees no
	 * message.
	 */
	private void senddata(MylzhfInfo infor) {

		try
		{

			// Joins the merchant id, order id and order time as key=value pairs with &, for the
			// log line below.
			originalsign = "merchantId=" + infor.getMerchantId()
					+ "&merchantOrderId=" + infor.getMerchantOrderId()
					+ "&merchantOrderTime=" + infor.getMerchantOrderTime();
			// 签名原串仅是以上3项
			log_i("=======这是订单验证的3位原串===" + originalsign);

			String LanchPay = XmlDefinition.ReturnXml(infor, 3, fee);

			log_i("这是订单验证报文===" + infor.getSign());

			star = new Star_Upomp_Pay();

			star.start_upomp_pay(mContext, LanchPay);

		} catch (Exception e) {
			Log.d(Upomp_Pay_Info.tag, "Exception is " + e);
		}
	}

	/**
	 * Fields holding the most recent UnionPay launch state; each is replaced on the next
	 * successful UnionPay response.
	 */
	private Star_Upomp_Pay star;
	private String originalsign;
	private MylzhfInfo infor;

	/**
	 * 会员账号支付
	 */
	private void getAccount(String fee) {
		// Posts the user token and fee to ACCOUNT_PAYMENT. The response is parsed into
		// GetVipStatus objects, whose member_start and member_end the GET_MEMBER_SHIP branch
		// returns to the caller. A 106 error code shows the low-balance toast instead.
		log_w("账号支付");
		HashMap<String, String> params = new HashMap<String, String>();

		params.put("token", getUser_2().getToken());
		params.put("total_fee", fee);

		log_w("zhanghao-->"+fee);
		RequestInformation requestInfo = RequestInformation.ACCOUNT_PAYMENT;
		log_w("zhanghao-->"+requestInfo.getUrlPath());
		XtomNetTask task = new XtomNetTask(requestInfo.getTaskID(),
				requestInfo.getUrlPath(), params) {

			@Override
			public Object parse(JSONObject jo) throws DataParseException {
				log_w("zhanghao-->"+jo);
				// The MResult type here has to match the MResult<GetVipStatus> cast in the
				// membership branch of callBackForServerSuccess.
				return new MResult<GetVipStatus>(jo) {

					@Override
					public GetVipStatus parse(JSONObject jo)
							throws DataParseException {
						return new GetVipStatus(jo);
					}
				};
			}
		};
		getDataFromServer(task);
	}

}
