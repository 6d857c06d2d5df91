/*
 * Runs an account top-up screen: the user picks one of four preset amounts (30, 50, 100, 500) or
 * types a custom one, then pays through Alipay (layout5) or a UnionPay plugin (layout7). The five
 * flag fields act as a radio group, so at most one is 1 at a time, and `fee` carries the chosen
 * amount into the payment calls. On the Alipay path, toPay requests GET_TRADE_NO,
 * callBackForServerSuccess starts an AlipayThread with the returned string, and AlipayHandler
 * toasts the outcome on the main thread. On the UnionPay path, UNIONPAY_PATH returns a MylzhfInfo,
 * which senddata turns into XML and hands to Star_Upomp_Pay.
 */
package net.belrirel.doctor.mother;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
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
import net.belrirel.doctor.mother.model.entity.MylzhfInfo;
import net.belrirel.doctor.util.XtomProcessDialog;
import net.belrirel.doctor.ylzhf.Star_Upomp_Pay;
import net.belrirel.doctor.ylzhf.Upomp_Pay_Info;
import net.belrirel.doctor.ylzhf.XmlDefinition;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomToastUtil;

/**
 * Screen logic sits in the BaseActivity hooks (findView, setListener and the server callbacks);
 * setup order matters because onCreate touches views bound in findView.
 */
public class MChargeReplaceActivity extends BaseActivity {
	private TextView title;
	private Button left, right;
	private LinearLayout layout0, layout1, layout2, layout3, layout4, layout5,
			layout6, layout7;
	private Button button0, button1, button2, button3, button4;
	private EditText editText;
	/**
	 * One flag per amount option: flag0 to flag3 are the presets and flag4 is the custom amount in
	 * editText. flag0 starts at 1 to match button0, which onCreate draws as selected.
	 */
	private int flag0 = 1, flag1 = 0, flag2 = 0, flag3 = 0, flag4 = 0;
	private TextView zh, yue, kf;
	/**
	 * Amount string as typed or preset. It is sent unchanged as total_fee for Alipay, scaled by
	 * 100 for UnionPay and also passed to XmlDefinition.ReturnXml.
	 */
	private String fee;
	private MylzhfInfo infor;
	/**
	 * Assembled in senddata from three MylzhfInfo fields joined as key=value pairs with '&'.
	 */
	private String originalsign;
	private Star_Upomp_Pay star;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before super.onCreate, and button0 must be bound once super
		// returns, because it is used on the next line.
		setContentView(R.layout.m_activity_charge_replace);
		super.onCreate(savedInstanceState);
		button0.setBackgroundResource(R.drawable.m_bt_checkbox_s);

	}

	@Override
	protected boolean onKeyBack() {
		return false;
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
		editText = (EditText) findViewById(R.id.edittext);
		layout5 = (LinearLayout) findViewById(R.id.m_layout_5);
		layout6 = (LinearLayout) findViewById(R.id.m_layout_6);
		layout7 = (LinearLayout) findViewById(R.id.m_layout_7);
		zh = (TextView) findViewById(R.id.m_textview_0);
		yue = (TextView) findViewById(R.id.m_textview_1);
		kf = (TextView) findViewById(R.id.m_textview_2);

	}

	@Override
	protected void getExras() {

	}

	@Override
	protected void setListener() {
		title.setText(R.string.accountcharge);
		left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		right.setVisibility(View.INVISIBLE);
		String number;
		if (getUser_2().getMobile().contains("#")) {
			number = getUser_2().getMobile().replace("#", "@");
		} else {
			number = getUser_2().getMobile();
		}
		zh.setText("账户 : " + number);
		yue.setText("余额 : " + getUser_2().getAccountfee());
		kf.setText("客服电话 : "+SysCache.getSysInfo().getService_phone());
		// The row and its checkbox button share identical handlers, so tapping either has the same
		// effect. Clicking the selected option clears it and leaves every flag at 0. Clicking an
		// unselected one selects it and clears the other four. Choosing a preset also clears and
		// disables the custom field, so a leftover typed value cannot override the preset.
		layout0.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				editText.setEnabled(false);
				editText.setText("");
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
					button4.setBackgroundResource(R.drawable.m_bt_checkbox_n);
					flag4 = 0;
				}

			}
		});

		button0.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				editText.setEnabled(false);
				editText.setText("");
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
					button4.setBackgroundResource(R.drawable.m_bt_checkbox_n);
					flag4 = 0;
				}

			}
		});
		layout1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				editText.setEnabled(false);
				editText.setText("");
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
					button4.setBackgroundResource(R.drawable.m_bt_checkbox_n);
					flag4 = 0;
				}

			}
		});
		button1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				editText.setEnabled(false);
				editText.setText("");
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
					button4.setBackgroundResource(R.drawable.m_bt_checkbox_n);
					flag4 = 0;
				}

			}
		});
		layout2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				editText.setEnabled(false);
				editText.setText("");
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
					button4.setBackgroundResource(R.drawable.m_bt_checkbox_n);
					flag4 = 0;
				}

			}
		});
		button2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				editText.setEnabled(false);
				editText.setText("");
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
					button4.setBackgroundResource(R.drawable.m_bt_checkbox_n);
					flag4 = 0;
				}

			}
		});
		layout3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				editText.setEnabled(false);
				editText.setText("");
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
					button4.setBackgroundResource(R.drawable.m_bt_checkbox_n);
					flag4 = 0;
				}

			}
		});
		button3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				editText.setEnabled(false);
				editText.setText("");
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
					button4.setBackgroundResource(R.drawable.m_bt_checkbox_n);
					flag4 = 0;
				}

			}
		});
		// Only the custom option (layout4/button4) enables editText. Deselecting it clears the
		// text and disables the field again.
		layout4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (flag4 == 1) {
					button4.setBackgroundResource(R.drawable.m_bt_checkbox_n);
					editText.setEnabled(false);
					editText.setText("");
					flag4 = 0;
				} else {
					button0.setBackgroundResource(R.drawable.m_bt_checkbox_n);
					flag0 = 0;
					button1.setBackgroundResource(R.drawable.m_bt_checkbox_n);
					flag1 = 0;
					button2.setBackgroundResource(R.drawable.m_bt_checkbox_n);
					flag2 = 0;
					button3.setBackgroundResource(R.drawable.m_bt_checkbox_n);
					flag3 = 0;
					button4.setBackgroundResource(R.drawable.m_bt_checkbox_s);
					flag4 = 1;
					editText.setEnabled(true);
				}

			}
		});
		button4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the button, not the row, sets the field focusable before toggling.
				editText.setFocusable(true);
				if (flag4 == 1) {
					button4.setBackgroundResource(R.drawable.m_bt_checkbox_n);
					editText.setEnabled(false);
					editText.setText("");
					flag4 = 0;
				} else {
					button0.setBackgroundResource(R.drawable.m_bt_checkbox_n);
					flag0 = 0;
					button1.setBackgroundResource(R.drawable.m_bt_checkbox_n);
					flag1 = 0;
					button2.setBackgroundResource(R.drawable.m_bt_checkbox_n);
					flag2 = 0;
					button3.setBackgroundResource(R.drawable.m_bt_checkbox_n);
					flag3 = 0;
					button4.setBackgroundResource(R.drawable.m_bt_checkbox_s);
					flag4 = 1;
					editText.setEnabled(true);
				}

			}
		});
		// Checked once during setup; no focus listener is attached, so later focus changes do not
		// pass through here.
		if (editText.hasFocus()) {
			editText.setEnabled(true);
		} else {
			editText.setEnabled(false);
		}

		layout5.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabling the field freezes the amount while payment starts. Non-empty typed
				// text takes precedence over any preset.
				editText.setEnabled(false);
				fee = editText.getText().toString();
				// Presets are used only when isNull reports the text empty, and they are tried in
				// order flag0..flag3. With flag4 set but nothing typed, or with no option
				// selected, the user is prompted for an amount and nothing is sent.
				if (isNull(fee)) {
					if (flag0 == 1) {
						fee = "30";
					} else if (flag1 == 1) {
						fee = "50";
					} else if (flag2 == 1) {
						fee = "100";
					} else if (flag3 == 1) {
						fee = "500";
					} else {
						XtomToastUtil.showShortToast(mContext, "请输入金额");
						return;
					}
				}
				// Text that isn't a number makes Float.valueOf throw NumberFormatException. Zero
				// or negative amounts get a toast instead of a payment request.
				if (Float.valueOf(fee) > 0) {

					toPay();
				}else{
					XtomToastUtil.showShortToast(mContext, "请输入0以上的数字");
				}
			}
		});

		// This option only shows a toast and starts no payment.
		layout6.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				editText.setEnabled(false);
				XtomToastUtil.showShortToast(mContext, "敬请期待");
			}
		});
		// Picks the amount with the same rules as the Alipay row, then asks the server for
		// UnionPay order data.
		layout7.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				editText.setEnabled(false);
				fee = editText.getText().toString();
				if (isNull(fee)) {
					if (flag0 == 1) {
						fee = "30";
					} else if (flag1 == 1) {
						fee = "50";
					} else if (flag2 == 1) {
						fee = "100";
					} else if (flag3 == 1) {
						fee = "500";
					} else {
						XtomToastUtil.showShortToast(mContext, "请输入金额");
						return;
					}
				}
				if (Float.valueOf(fee) > 0) {
					HashMap<String, String> params = new HashMap<String, String>();
					// The request amount is fee times 100, sent as a float string: "12.5" becomes
					// 1250.0 and is sent as "1250.0", including the ".0".
					float in = Float.parseFloat(fee);
					in = in * 100;
					params.put("amt", String.valueOf(in));
					// The client id comes from SysCache.getUser(), while the other calls here use
					// getUser_2().
					params.put("client_id", SysCache.getUser().getId());
					RequestInformation information = RequestInformation.UNIONPAY_PATH;
					// The response becomes an MResult whose elements are built as MylzhfInfo.
					// callBackForServerSuccess takes the first element from it under
					// UNIONPAY_PATH.
					getDataFromServer(new XtomNetTask(
							information.getTaskID(), information.getUrlPath(),
							params) {

						@Override
						public Object parse(JSONObject jsonObject)
								throws DataParseException {
							return new MResult<MylzhfInfo>(jsonObject) {


								@Override
								public MylzhfInfo parse(JSONObject jsonObject)
										throws DataParseException {
									return new MylzhfInfo(jsonObject);
								}
							};
						}

					});
				}else{
					XtomToastUtil.showShortToast(mContext, "请输入0以上的数字");
				}
			}
		});

		// ACTION_DIAL opens the dialer with the service number filled in; the user still places
		// the call.
		kf.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				  intent.setAction(Intent.ACTION_DIAL);
				  intent.setData(Uri.parse("tel:"+SysCache.getSysInfo().getService_phone()));
				  startActivity(intent);
			}
		});
	}

	/**
	 * Starts the UnionPay plugin for an order returned by UNIONPAY_PATH. It builds the request XML
	 * from the order, the constant 3 and the current fee, then launches Star_Upomp_Pay with it.
	 * Any exception on the way, including one from the plugin start, is only logged under
	 * Upomp_Pay_Info.tag, so the user sees no error.
	 */
	private void senddata(MylzhfInfo infor) {
		try {
			originalsign = "merchantId=" + infor.getMerchantId()
					+ "&merchantOrderId=" + infor.getMerchantOrderId()
					+ "&merchantOrderTime=" + infor.getMerchantOrderTime();
			log_i("=======这是订单验证的3位原串===" + originalsign);
			String data = XmlDefinition.ReturnXml(infor, 3, fee);
			log_i("这是订单验证报文===" + infor.getSign());

			star = new Star_Upomp_Pay();
			star.start_upomp_pay(mContext, data);
		} catch (Exception e) {
			Log.d(Upomp_Pay_Info.tag, "Exception is " + e);
		}
	}

	@Override
	protected void callBeforeDataBack(int taskID) {
		// The progress dialog is shown and hidden only for GET_TRADE_NO; UNIONPAY_PATH runs without one.
		switch (taskID) {
		case TaskConstant.GET_TRADE_NO:
			XtomProcessDialog.show(mContext, null);
			break;
		}
	}

	/**
	 * Closes the dialog opened in callBeforeDataBack for the same task.
	 */
	@Override
	protected void callAfterDataBack(int taskID) {
		switch (taskID) {
		case TaskConstant.GET_TRADE_NO:
			XtomProcessDialog.cancel();
			break;
		}
	}

	/**
	 * Routes successful responses to the matching payment flow. The Alipay branch uses the first
	 * object without checking the status; the UnionPay branch continues only on STATUS_SUCCESS,
	 * and any other status ends silently.
	 */
	@Override
	protected void callBackForServerSuccess(int taskID, final BaseResult result) {
		switch (taskID) {
		case TaskConstant.GET_TRADE_NO:
			@SuppressWarnings("unchecked")
			MResult<String> mResult = (MResult<String>) result;
			// This is the alipay_url string from toPay's parser; it is null when that key was
			// missing from the response.
			String orderInfo = mResult.getObjects().get(0);
			// The Alipay call runs on its own thread, and its result comes back through mHandler.
			new AlipayThread(orderInfo).start();
			break;
		case TaskConstant.UNIONPAY_PATH:
			@SuppressWarnings("unchecked")
			MResult<MylzhfInfo> base = (MResult<MylzhfInfo>) result;
			switch (base.getStatus()) {
			case ServiceConstant.STATUS_SUCCESS:
				infor = base.getObjects().get(0);
				senddata(infor);
				break;
			}

			break;

		}
	}

	/**
	 * Server failures for either task produce no feedback on this screen.
	 */
	@Override
	protected void callBackForServerFailed(int taskID, final BaseResult result) {

	}

	/**
	 * A static nested class, so its only link to the activity is the context it is given. Every
	 * message is cast to String and wrapped in Result before the switch, so senders must put the
	 * raw result string in obj. Only RQF_PAY produces a toast.
	 */
	private static class AlipayHandler extends Handler {
		/**
		 * Must match AlipayThread.RQF_PAY; both are 1.
		 */
		private static final int RQF_PAY = 1;
		private Context context;

		public AlipayHandler(Context context) {
			this.context = context;
		}

		@Override
		public void handleMessage(Message msg) {
			Result result = new Result((String) msg.obj);
			switch (msg.what) {
			case RQF_PAY:
				XtomToastUtil.showShortToast(context, result.getResult());
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Runs AliPay.pay off the main thread, because pay returns its result string directly and so
	 * waits for the payment flow to finish. The result is sent to mHandler as an RQF_PAY message.
	 */
	private class AlipayThread extends Thread {
		private static final int RQF_PAY = 1;
		private String orderInfo;

		private AlipayThread(String orderInfo) {
			this.orderInfo = orderInfo;
		}

		@Override
		public void run() {
			// mHandler is given both to the SDK and, below, as the target of the result message.
			AliPay alipay = new AliPay(MChargeReplaceActivity.this,
					mHandler);

			String result = alipay.pay(orderInfo);

			// A fresh Message with what = RQF_PAY and the raw result string as obj is the shape
			// AlipayHandler expects.
			Message msg = new Message();
			msg.what = RQF_PAY;
			msg.obj = result;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Requests an Alipay order for the current fee, sent unscaled as total_fee together with the
	 * user token. The parser pulls out only alipay_url; a JSONException is printed and leaves null
	 * as the element.
	 */
	private void toPay() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("total_fee", fee);
		RequestInformation information = RequestInformation.GET_TRADE_NO;
		getDataFromServer(new XtomNetTask(information.getTaskID(),
				information.getUrlPath(), params) {

			@Override
			public Object parse(JSONObject jsonObject)
					throws DataParseException {
				return new MResult<String>(jsonObject) {
					@Override
					public String parse(JSONObject jsonObject)
							throws DataParseException {
						String s = null;
						try {
							s = jsonObject.getString("alipay_url");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						return s;
					}
				};
			}

		});
	}

	/**
	 * Created during construction, which runs on the main thread. The Handler therefore binds to
	 * the main looper, and AlipayThread results are shown on the UI thread.
	 */
	private AlipayHandler mHandler = new AlipayHandler(this);
}
