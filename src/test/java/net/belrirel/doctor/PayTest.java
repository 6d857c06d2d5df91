/*
 * Robolectric tests of payment, each run against the app's backend with a mother signed in by
 * signIn("1") or a doctor by signIn("2"). They cover Alipay membership, Alipay top-ups, Alipay
 * package signing, and payment from the account balance. A test sets the Alipay result to "9000"
 * just before each payment it expects to succeed, and the @After hook restores "6001" for the next
 * test. Screens are rebuilt after each payment so they reload from the backend. Each payment is
 * matched by waiting for a new 支付成功 toast, and expected dates come from the device clock in
 * yyyy-MM-dd form.
 */
package net.belrirel.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.android.app.sdk.AliPay;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.belrirel.doctor.constant.RequestInformation;
import net.belrirel.doctor.expert.EDoctorSignDetailActivity;
import net.belrirel.doctor.expert.MainActivity;
import net.belrirel.doctor.expert.fragment.EInfluenceFragment;
import net.belrirel.doctor.expert.fragment.EPatientFragment;
import net.belrirel.doctor.expert.fragment.EServiceFragment;
import net.belrirel.doctor.model.SysCache;
import net.belrirel.doctor.model.entity.User;
import net.belrirel.doctor.mother.BothMainActivity;
import net.belrirel.doctor.mother.MChargeReplaceActivity;
import net.belrirel.doctor.mother.MDoctorHomePageActivity;
import net.belrirel.doctor.mother.MOpenVipActivity;
import net.belrirel.doctor.mother.MPayActivity;
import net.belrirel.doctor.mother.MVIPActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Payments from a mother's sign-in: paid Alipay orders carried out by the backend, account payment and its 106. */
public class PayTest extends AppTest {

	@After
	public void unpaid() {
		// The status is static on AliPay, so without this reset one test's paid status would carry
		// into the next test's payments, even when a test fails midway.
		AliPay.setResultStatus("6001");
	}

	@Test
	public void paidAlipayMembershipShowsItsPeriod() throws Exception {
		signIn("1");
		// tab builds a new home screen on every call, so this membership screen shows the state
		// from before payment.
		MVIPActivity vip = clickTo(tab(R.id.id_indicator_three).findViewById(R.id.btn_vip));
		assertTrue(texts(vip.getWindow().getDecorView()).contains("您还不是会员"));
		MOpenVipActivity open = clickTo(vip.findViewById(R.id.button));
		// Picking m_layout_1 is what makes the period asserted below three months; the
		// account-payment test skips it and gets one month.
		open.findViewById(R.id.m_layout_1).performClick();
		// m_layout_5 picks the Alipay path. Without it, the pay button charges the balance, as the
		// insufficient-balance dialog in the account-payment test shows.
		open.findViewById(R.id.m_layout_5).performClick();
		// The status is set after the options are picked and right before the click, so only this
		// one payment is paid.
		AliPay.setResultStatus("9000");
		pay(open.findViewById(R.id.btn_open_vip));
		vip = clickTo(tab(R.id.id_indicator_three).findViewById(R.id.btn_vip));
		// The period runs from today to the same day three months on, both formatted by day().
		assertTrue(texts(vip.getWindow().getDecorView()).contains("会员有效期 : " + day(0) + " 至 " + day(3)));
	}

	@Test
	public void paidTopUpsCreditTheAccountAndPageTheirRecords() throws Exception {
		signIn("1");
		BothMainActivity home = tab(R.id.id_indicator_three);
		Activity account = clickTo(home.findViewById(R.id.m_layout_1));
		MChargeReplaceActivity charge = clickTo(account.findViewById(R.id.m_button_0));
		AliPay.setResultStatus("9000");
		// With no amount row picked, each top-up is ￥30, so 21 of them make the ￥630.0 asserted
		// below, one more record than the 20 on a first page.
		for (int i = 0; i < 21; i++)
			pay(charge.findViewById(R.id.m_layout_5));
		// The account screen is opened again from the same home, so it reloads the balance after
		// the top-ups.
		Activity again = clickTo(home.findViewById(R.id.m_layout_1));
		assertTrue(waitFor(() -> texts(again.getWindow().getDecorView()).contains("￥630.0")));
		Activity records = clickTo(again.findViewById(R.id.m_button_1));
		ListView list = (ListView) records.findViewById(R.id.listview);
		assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 20));
		assertTrue(rows(list).get(0).containsAll(List.of("支付宝充值", "￥30")));
		// start with false asks for the next page; here it brings the 21st record.
		start(list, false);
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 21));
	}

	@Test
	public void paidAlipaySigningServesTheMotherAndGivesTheDoctorHisPatient() throws Exception {
		User doc = signIn("2");
		EDoctorSignDetailActivity packs = open(new Intent(app(), EDoctorSignDetailActivity.class));
		// A fee of 29.9 is refused because the price must be a whole number of yuan.
		addPack(packs, "29.9");
		assertEquals("请填写名称和整数价格(元)", ShadowToast.getTextOfLatestToast());
		addPack(packs, "30");
		assertTrue(waitFor(() -> texts(packs.getWindow().getDecorView()).contains("包月")));
		// Signing in as a new mother replaces the doctor on the device; doc is kept for his id and
		// nickname.
		User mum = signIn("1");
		MPayActivity pay = clickTo(pack(doc));
		pay.findViewById(R.id.m_layout_5).performClick();
		AliPay.setResultStatus("9000");
		pay(pay.findViewById(R.id.btn_open_vip));
		// layout_bottom on the first tab opens the mother's list of signed doctors.
		Activity signed = clickTo(tab(R.id.id_indicator_one).findViewById(R.id.layout_bottom));
		ListView list = (ListView) signed.findViewById(R.id.listview);
		assertTrue(waitFor(() -> list.getAdapter() != null && !list.getAdapter().isEmpty()));
		List<String> row = rows(list).get(0);
		assertTrue(row.contains(doc.getNickname()) && row.stream().anyMatch(t -> t.endsWith(" 到期")));
		// The cache is switched back to the doctor, so the MainActivity built next is his home.
		SysCache.setUser(doc);
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		home.findViewById(R.id.id_indicator_two).performClick();
		// Idling the main looper lets the tab click's fragment switch finish before the fragment
		// is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		View counts = fragment(home, EInfluenceFragment.class);
		TextView count = (TextView) counts.findViewById(R.id.tv_patient_num), serving = (TextView) counts.findViewById(R.id.tv_online);
		// One signing must show as one patient and one running service.
		assertTrue(waitFor(() -> "1".equals(count.getText().toString()) && "1".equals(serving.getText().toString())));
		// The patient count opens the service fragment, whose right title button opens the patient
		// list.
		count.performClick();
		waitFor(() -> fragment(home, EServiceFragment.class) != null);
		fragment(home, EServiceFragment.class).findViewById(R.id.button_title_right).performClick();
		assertTrue(waitFor(() -> fragment(home, EPatientFragment.class) != null
				&& texts(fragment(home, EPatientFragment.class)).contains(mum.getNickname())));
	}

	@Test
	public void accountPaymentNeedsMoneyAndPaysAfterAPaidTopUp() throws Exception {
		User doc = signIn("2");
		// The doctor's package is saved by a direct API call, with no screens involved.
		call(RequestInformation.SAVE_SIGN, null, "token", doc.getToken(), "packtype", "包月", "fee", "30", "content", "随时咨询");
		signIn("1");
		MDoctorHomePageActivity page = open(new Intent(app(), MDoctorHomePageActivity.class).putExtra("client_id", doc.getId())
				.putExtra("keytype", "1"));
		MPayActivity pay = clickTo(pack(page));
		// This is the intent that started the pay screen for a result. It is kept so the pay
		// screen's result can be handed back to page by hand below.
		Intent paying = shadowOf(page).getNextStartedActivityForResult().intent;
		MVIPActivity vip = clickTo(tab(R.id.id_indicator_three).findViewById(R.id.btn_vip));
		MOpenVipActivity open = clickTo(vip.findViewById(R.id.button));
		// This is also kept, so the membership screen's result can be delivered to vip by hand.
		Intent opening = shadowOf(vip).getNextStartedActivityForResult().intent;
		// Before any top-up, both the package payment and the membership payment stop at the
		// insufficient-balance dialog.
		for (Activity screen : new Activity[] { pay, open }) {
			screen.findViewById(R.id.btn_open_vip).performClick();
			confirm("您的余额不足，请及时充值");
		}
		MChargeReplaceActivity charge = open(new Intent(app(), MChargeReplaceActivity.class));
		// The amount picked here must cover both account payments that follow, the 30 yuan package
		// and a one-month membership.
		charge.findViewById(R.id.m_layout_1).performClick();
		AliPay.setResultStatus("9000");
		pay(charge.findViewById(R.id.m_layout_5));
		pay.findViewById(R.id.btn_open_vip).performClick();
		confirm(null);
		assertTrue(waitFor(pay::isFinishing));
		// Only once the result code and intent are delivered does the doctor's page toast 已签约.
		shadowOf(page).receiveResult(paying, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
		assertEquals("已签约", ShadowToast.getTextOfLatestToast());
		open.findViewById(R.id.btn_open_vip).performClick();
		confirm(null);
		assertTrue(waitFor(open::isFinishing));
		shadowOf(vip).receiveResult(opening, shadowOf(open).getResultCode(), shadowOf(open).getResultIntent());
		// No plan row was picked on the membership screen, so the period is one month.
		assertTrue(texts(vip.getWindow().getDecorView()).contains("会员有效期 : " + day(0) + " 至 " + day(1)));
	}

	/** The mother's home on that tab. */
	private BothMainActivity tab(int id) {
		// Each call builds a fresh activity, so the tab's content is loaded anew from the backend.
		BothMainActivity home = Robolectric.buildActivity(BothMainActivity.class).setup().get();
		home.findViewById(id).performClick();
		// Idling runs the fragment switch the click posted.
		shadowOf(Looper.getMainLooper()).idle();
		return home;
	}

	/** Pays by the Alipay stand-in and waits for the app's answer. */
	private static void pay(View button) {
		// The toast count is taken before the click so that a 支付成功 toast from an earlier payment
		// cannot pass the wait. This matters in the 21-payment loop.
		int shown = ShadowToast.shownToastCount();
		button.performClick();
		assertTrue(waitFor(() -> ShadowToast.shownToastCount() > shown && "支付成功".equals(ShadowToast.getTextOfLatestToast())));
	}

	private static void addPack(EDoctorSignDetailActivity screen, String fee) {
		screen.findViewById(R.id.button_title_right).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's view is a LinearLayout whose first three children are EditTexts for name,
		// fee and content, in that order.
		LinearLayout form = (LinearLayout) shadowOf(dialog).getView();
		String[] values = { "包月", fee, "随时咨询" };
		for (int i = 0; i < values.length; i++)
			((EditText) form.getChildAt(i)).setText(values[i]);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Looks through every top-level fragment's child fragments for a visible instance of cls. If
	 * none is found, it falls back to a top-level fragment tagged with the class name. It returns
	 * null while nothing is visible, so waitFor keeps polling.
	 */
	private static View fragment(MainActivity home, Class<? extends Fragment> cls) {
		for (Fragment f : home.getSupportFragmentManager().getFragments())
			if (f != null)
				for (Fragment c : f.getChildFragmentManager().getFragments() == null ? List.<Fragment>of() : f.getChildFragmentManager().getFragments())
					if (cls.isInstance(c) && c.isVisible())
						return c.getView();
		Fragment f = home.getSupportFragmentManager().findFragmentByTag(cls.getName());
		return f != null && f.isVisible() ? f.getView() : null;
	}

	private static List<List<String>> rows(ListView list) {
		List<List<String>> rows = new ArrayList<List<String>>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			rows.add(texts(list.getAdapter().getView(i, null, list)));
		return rows;
	}

	/** Today plus that many months, as the screens show dates. */
	private static String day(int months) {
		// Calendar.add clamps the day of the month, so from 31 January one month gives the last
		// day of February. The date uses the default time zone and locale.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, months);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}
}
