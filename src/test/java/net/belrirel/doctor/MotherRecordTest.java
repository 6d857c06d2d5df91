/*
 * Walks a new mother through sign-up with a photo, a name, a birth date and an area, then checks
 * the age worked out from that date on her profile, on her home page and on the server. The second
 * test saves one health record with three pictures and one with none, and checks how the list
 * shows them. The picture dialog is answered through album, which reads from the Album provider or
 * from a fresh 24x16 JPEG file. Input screens are passed back through answer. birthDate chooses 1
 * January, so the age in years is always the current year minus the birth year.
 */
package net.belrirel.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import net.belrirel.doctor.constant.RequestInformation;
import net.belrirel.doctor.model.SysCache;
import net.belrirel.doctor.model.entity.User;
import net.belrirel.doctor.mother.MSetInfoInputActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A mother's age from her birth date, and her health records with all their pictures. */
public class MotherRecordTest extends AppTest {
	@Test
	public void signUpWithABirthDateShowsHerAgeInTheProfileAndHomePage() throws Exception {
		app();
		// The mobile number is 137 followed by the last eight digits of nanoTime, zero-padded:
		// 123456789 % 100000000 = 23456789 gives 13723456789. Each run therefore signs up a new
		// number.
		String mobile = String.format("137%08d", System.nanoTime() % 100000000);
		call(RequestInformation.GET_CODE, null, "keytype", "1", "keyid", mobile);
		// The code the server last sent to this number is verified to get the temporary token that
		// the first step of sign-up needs.
		String temp = call(RequestInformation.VERIFY_CODE, null, "mobile", mobile, "code", server().lastCode(mobile))
				.getJSONArray("infor").getJSONObject(0).getString("temp_token");
		Activity one = open(new Intent().setClassName(app(), "net.belrirel.doctor.mother.MRegisterStepOneActivity")
				.putExtra("token", temp).putExtra("linkmobile", mobile).putExtra("password", "123456"));
		GridView grid = (GridView) one.findViewById(R.id.gridview);
		// The first grid cell is clicked to open the picture dialog that album answers.
		grid.getAdapter().getView(0, null, grid).performClick();
		Album.picture = picture(File.createTempFile("album", ".jpg"));
		Robolectric.buildContentProvider(Album.class).create("media");
		album(one, Uri.parse("content://media/external/images/media/1"));
		Intent crop = nextStarted();
		// Writing a real picture to the crop's EXTRA_OUTPUT path stands for a finished crop, so
		// the result is answered with no data.
		picture(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(one).receiveResult(crop, Activity.RESULT_OK, null);
		one.findViewById(R.id.m_button_0).performClick();
		Activity input = open(nextStarted());
		((EditText) input.findViewById(R.id.edittext)).setText("小雨");
		answer(one, input);
		one.findViewById(R.id.button).performClick();
		// Finishing without an age is refused before the other fields are checked.
		assertEquals("请填写年龄", ShadowToast.getTextOfLatestToast());
		one.findViewById(R.id.m_button_1).performClick();
		birthDate(one, 1996);
		// The year difference is exact because the chosen birthday is 1 January, so a birthday
		// later in the year cannot take one off the age.
		String age = Calendar.getInstance().get(Calendar.YEAR) - 1996 + "岁";
		assertTrue(texts(one.getWindow().getDecorView()).contains(age));
		one.findViewById(R.id.m_button_2).performClick();
		Activity area = open(nextStarted());
		ListView areas = (ListView) area.findViewById(R.id.listview);
		assertTrue(waitFor(() -> areas.getCount() > 0));
		// A click on a row makes the area screen finish itself with its result, so answer only has
		// to pass that result back.
		areas.performItemClick(null, 0, 0);
		answer(one, area);
		one.findViewById(R.id.button).performClick();
		Activity two = open(nextStarted());
		RadioGroup group = (RadioGroup) two.findViewById(R.id.radiogroup);
		group.check(group.getChildAt(0).getId());
		two.findViewById(R.id.button).performClick();
		Activity home = open(nextStarted());
		home.findViewById(R.id.id_indicator_three).performClick();
		// The centre's row appears only after the tab's fragment has inflated, so the test waits
		// for it.
		assertTrue(waitFor(() -> home.findViewById(R.id.m_layout_01) != null));
		home.findViewById(R.id.m_layout_01).performClick();
		Activity profile = open(nextStarted());
		assertTrue(waitFor(() -> texts(profile.getWindow().getDecorView()).contains("年龄 : " + age)));
		// 在资料里改出生日期
		profile.findViewById(R.id.m_textview_1).performClick();
		birthDate(profile, 2000);
		String changed = Calendar.getInstance().get(Calendar.YEAR) - 2000 + "岁";
		assertTrue(waitFor(() -> texts(profile.getWindow().getDecorView()).contains("年龄 : " + changed)));
		home.findViewById(R.id.e_button4).performClick();
		Activity page = open(nextStarted());
		// The home page shows the age at the start of a longer text, followed by a space.
		assertTrue(waitFor(() -> texts(page.getWindow().getDecorView()).stream().anyMatch(t -> t.startsWith(changed + " "))));
		User me = SysCache.getUser();
		// The server keeps the age as a bare number; the test adds 岁 to compare it with what the
		// screens show.
		assertEquals(changed, call(RequestInformation.GET_INFOR, null, "token", me.getToken(), "keyid", me.getId())
				.getJSONArray("infor").getJSONObject(0).getString("age") + "岁");
	}

	@Test
	public void healthRecordsKeepAndShowAllTheirPictures() throws Exception {
		User me = signIn("1");
		Activity records = open(new Intent().setClassName(app(), HealthRecordsActivity.class.getName()).putExtra("mother_id", me.getId()));
		ViewGroup gallery = (ViewGroup) records.findViewById(R.id.gallery);
		records.findViewById(R.id.button_title_right).performClick();
		((EditText) records.findViewById(R.id.edittext)).setText("产检");
		for (int i = 0; i < 3; i++) {
			// The gallery's last child is clicked each time, so the add slot must stay last after
			// each picture is added.
			gallery.getChildAt(gallery.getChildCount() - 1).performClick();
			album(records, null);
		}
		records.findViewById(R.id.button).performClick();
		assertTrue(waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast())));
		records.findViewById(R.id.button_title_right).performClick();
		((EditText) records.findViewById(R.id.edittext)).setText("只有文字");
		records.findViewById(R.id.button).performClick();
		ListView list = (ListView) records.findViewById(R.id.listview);
		// The text-only record comes first in the list even though it was saved second.
		assertTrue(waitFor(() -> list.getCount() == 2));
		View text = list.getAdapter().getView(0, null, list), pictures = list.getAdapter().getView(1, null, list);
		assertTrue(texts(text).contains("只有文字"));
		assertEquals(View.GONE, text.findViewById(R.id.m_layout_images).getVisibility());
		assertTrue(texts(pictures).contains("产检"));
		ViewGroup row = (ViewGroup) pictures.findViewById(R.id.m_layout_images);
		assertEquals(3, row.getChildCount());
		for (int i = 0; i < 3; i++) {
			ImageView image = (ImageView) row.getChildAt(i);
			// A width of 24 shows that each slot shows the chosen picture and not a default image.
			assertTrue(waitFor(() -> image.getDrawable() instanceof BitmapDrawable
					&& ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 24));
		}
	}

	/** Chooses the album in the picture dialog and picks a 24x16 picture there (at uri, or in a file of its own). */
	private void album(Activity screen, Uri uri) throws Exception {
		// Item 0 of the picture dialog is the album choice.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent asked = nextStarted();
		// With no uri given, a new file holding a 24x16 JPEG is passed instead, so every pick
		// returns its own file.
		shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(uri != null ? uri : Uri.fromFile(picture(File.createTempFile("picture", ".jpg")))));
	}

	private static File picture(File file) throws Exception {
		try (FileOutputStream stream = new FileOutputStream(file)) {
			// A blank 24x16 bitmap is compressed as a JPEG at quality 90; the checks rely only on
			// its width of 24.
			Bitmap.createBitmap(24, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, stream);
		}
		return file;
	}

	/** The phone's picture album: every picture is Album.picture, of 24x16. */
	public static class Album extends ContentProvider {
		/**
		 * Static, because Robolectric creates the provider instance; the test must set it before
		 * any query.
		 */
		static File picture;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			// The row always has three values in a fixed order: path, 24, then 16. The caller must
			// ask for exactly three columns in that order, or addRow throws an
			// IllegalArgumentException.
			MatrixCursor cursor = new MatrixCursor(columns);
			cursor.addRow(new Object[] { picture.getPath(), 24, 16 });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// The album is read-only: inserting stores nothing, and delete and update change no
			// rows.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Picks January 1st of that year in the birth-date input the screen opened. */
	private void birthDate(Activity screen, int year) {
		Activity input = open(nextStarted());
		assertTrue(input instanceof MSetInfoInputActivity);
		((DatePicker) input.findViewById(R.id.datepicker)).updateDate(year, 0, 1);
		answer(screen, input);
	}

	/** Clicks the input's 完成 (or takes the result a list row gave) and hands it back to the screen that asked. */
	private void answer(Activity screen, Activity input) {
		// List inputs finish themselves when a row is clicked, so the 完成 button is clicked only on
		// inputs still open.
		if (!input.isFinishing())
			input.findViewById(R.id.button_title_right).performClick();
		// The input's own intent serves as the request, and its own result code is passed on, so a
		// cancelled input reaches the screen as cancelled.
		shadowOf(screen).receiveResult(input.getIntent(), shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
		waitFor(() -> true);
	}
}
