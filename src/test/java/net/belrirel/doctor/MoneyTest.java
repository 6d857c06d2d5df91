/*
 * Drives the membership and top-up screens one payment option at a time and checks the message or
 * the intent each option produces. It then reads the account back from the server to prove that
 * nothing was granted. The membership test reaches MOpenVipActivity through the button of a
 * non-member MVIPActivity, started for a result. The top-up test reaches MChargeReplaceActivity
 * from the account screen's first button. The account helper asks GET_INFOR with the cached user's
 * token, so a user must be signed in first.
 */
package net.belrirel.doctor;

import static net.belrirel.doctor.SignInTest.click;
import static net.belrirel.doctor.SignUpTest.forResult;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import net.belrirel.doctor.constant.RequestInformation;
import net.belrirel.doctor.model.SysCache;
import net.belrirel.doctor.model.entity.User;
import net.belrirel.doctor.mother.MAccountActivity;
import net.belrirel.doctor.mother.MChargeReplaceActivity;
import net.belrirel.doctor.mother.MOpenVipActivity;
import net.belrirel.doctor.mother.MVIPActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Membership and top-up: every way to pay is offered, and with nothing paid nothing is granted. */
public class MoneyTest extends AppTest {

	/** The account as the server keeps it. */
	private static JSONObject account(User user) throws Exception {
		// keyid selects whose record is returned while the token comes from SysCache;
		// getJSONObject(0) throws if the server sends an empty infor array.
		return call(RequestInformation.GET_INFOR, null, "token", SysCache.getUser().getToken(), "keyid", user.getId())
				.getJSONArray("infor").getJSONObject(0);
	}

	@Test
	public void membershipIsOfferedForEveryPaymentAndNotGrantedUnpaid() throws Exception {
		User mum = signIn("1");
		// The extra membership "0" opens the screen as a non-member, which is the case where its
		// button leads on to the payment screen.
		MVIPActivity vip = open(new Intent(app(), MVIPActivity.class).putExtra("membership", "0"));
		vip.findViewById(R.id.button).performClick();
		MOpenVipActivity open = open(forResult(vip));
		View screen = open.getWindow().getDecorView();
		// 支付宝客户端（默认 15 元）：未支付
		screen.findViewById(R.id.m_layout_5).performClick();
		// With only the payment method chosen, the default of 15 applies; the message shows the
		// payment was abandoned, not completed.
		assertEquals("用户中途取消", click(screen.findViewById(R.id.btn_open_vip)));
		// 支付宝网页：打开付款页
		screen.findViewById(R.id.m_layout_6).performClick();
		screen.findViewById(R.id.btn_open_vip).performClick();
		Intent web = nextStarted();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		// Only the tail of the URL is checked, so the host may differ; the query must carry the
		// signed-in user's id and the default fee of 15.
		assertTrue(web.getDataString().endsWith("memberalipayapi.php?client_id=" + mum.getId() + "&total_fee=15"));
		// 银联：插件未安装
		screen.findViewById(R.id.m_layout_7).performClick();
		assertEquals("未安装银联支付插件，未支付", click(screen.findViewById(R.id.btn_open_vip)));
		// 不选金额：不付款
		screen.findViewById(R.id.m_layout_0).performClick();
		// Clearing earlier toasts lets the null check below prove that this click with no amount
		// raised no message at all.
		ShadowToast.reset();
		screen.findViewById(R.id.btn_open_vip).performClick();
		settle();
		assertNull(ShadowToast.getLatestToast());
		// After all four attempts the server still stores membership as "0".
		assertEquals("0", account(mum).getString("membership"));
	}

	@Test
	public void topUpAsksForAPositiveAmountAndStaysUnpaid() throws Exception {
		User mum = signIn("1");
		MAccountActivity account = Robolectric.setupActivity(MAccountActivity.class);
		account.findViewById(R.id.m_button_0).performClick();
		MChargeReplaceActivity charge = open(nextStarted());
		View screen = charge.getWindow().getDecorView();
		// 客服电话
		TextView phone = charge.findViewById(R.id.m_textview_2);
		assertEquals("客服电话 : " + SysCache.getSysInfo().getService_phone(), phone.getText().toString());
		phone.performClick();
		assertEquals("tel:" + SysCache.getSysInfo().getService_phone(), nextStarted().getDataString());
		// 自填金额：空的、0
		screen.findViewById(R.id.m_layout_4).performClick();
		EditText amount = charge.findViewById(R.id.edittext);
		assertTrue(amount.isEnabled());
		// With the custom amount chosen but left empty, every payment option refuses; "0" is
		// refused next, so only a positive amount may go on.
		assertEquals("请输入金额", click(screen.findViewById(R.id.m_layout_5)));
		amount.setText("0");
		assertEquals("请输入0以上的数字", click(screen.findViewById(R.id.m_layout_7)));
		// 30 元：支付宝未支付，网页支付未开放，银联插件未安装
		screen.findViewById(R.id.m_layout_0).performClick();
		assertEquals("用户中途取消", click(screen.findViewById(R.id.m_layout_5)));
		assertEquals("敬请期待", click(screen.findViewById(R.id.m_layout_6)));
		assertEquals("未安装银联支付插件，未支付", click(screen.findViewById(R.id.m_layout_7)));
		// The balance is compared as the server's two-decimal string, unchanged after every failed
		// top-up.
		assertEquals("0.00", account(mum).getString("accountfee"));
	}
}
