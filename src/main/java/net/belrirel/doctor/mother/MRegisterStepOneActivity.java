/*
 * Collects the first page of a mother's registration: avatar photos, nickname, birthday (shown as
 * an age) and district, then passes them with the launch extras to MRegisterStepTwoActivity. Each
 * field button starts a child activity whose request code is the button's view id, and
 * onActivityResult routes each result back to its field. Avatar photos come from the album or
 * camera, go through a square crop into a temp file, and are added to or replaced in mImages,
 * which the grid adapter shares. In parallel, an AMap location request with an eight-second
 * timeout supplies coordinates for a nearby-users query whose first four avatars fill four image
 * views. Entered values, coordinates, avatar lists and the HTTP session id are saved across
 * recreation so that none of this has to be redone.
 */
package net.belrirel.doctor.mother;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.doctor.BaseActivity;
import net.belrirel.doctor.BaseImageTask;
import net.belrirel.doctor.R;
import net.belrirel.doctor.constant.RequestInformation;
import net.belrirel.doctor.constant.TaskConstant;
import net.belrirel.doctor.model.BaseResult;
import net.belrirel.doctor.model.MResult;
import net.belrirel.doctor.model.entity.User;
import net.belrirel.doctor.mother.adapter.AvatorReplaceAdapter;
import net.belrirel.doctor.mother.model.entity.MImageParcelable;
import net.belrirel.doctor.util.XtomProcessDialog;

import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomHttpUtil;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomBaseUtil;
import xtom.frame.util.XtomFileUtil;
import xtom.frame.util.XtomTimeUtil;
import xtom.frame.util.XtomToastUtil;

/**
 * @说明：注册page1
 */
public class MRegisterStepOneActivity extends BaseActivity implements
		AMapLocationListener {

	private TextView title;
	private Button left;
	private Button right;
	private GridView mGridView;
	private TextView mt_name;
	private Button mb_name;
	private TextView mt_age;
	private Button mb_age;
	private TextView mt_distract;
	private Button mb_distract;
	private Button button;

	/**
	 * Built in setListener over the same mImages list, so changes to the list are shown after
	 * setimgs and notifyDataSetChanged.
	 */
	private AvatorReplaceAdapter mAvatorAdapter;

	/**
	 * 头像数据
	 */
	private ArrayList<MImageParcelable> mImages;
	private String nickname;
	private String birthday;
	private String district_name;
	private String city_id;
	private String token;
	private String linkmobile;
	private String password;

	/**
	 * Path of the newest crop output file, assigned as a side effect of getTempFile and read when
	 * the crop result arrives.
	 */
	private String temppath;
	private String imagepath;

	/**
	 * Longitude and latitude as strings; while lng is empty the location request is still pending
	 * or has timed out.
	 */
	private String lng;
	private String lat;

	private LinearLayout layout;
	private TextView mTextView;

	private ImageView imageView0;
	private ImageView imageView1;
	private ImageView imageView2;
	private ImageView imageView3;
	private LocationManagerProxy mAMapLocManager = null;

	/**
	 * Avatar URLs of up to four nearby users, kept so they can be reloaded after recreation
	 * without another location fix.
	 */
	private ArrayList<String> nearavators = new ArrayList<String>();

	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The content view is set before super.onCreate because the restore branch below already
		// uses views and the adapter, which findView and setListener assign, so these must be
		// ready once super.onCreate returns.
		setContentView(R.layout.m_activity_registerstep1);
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			nickname = savedInstanceState.getString("nickname");
			birthday = savedInstanceState.getString("birthday");
			district_name = savedInstanceState.getString("district_name");
			city_id = savedInstanceState.getString("city_id");
			linkmobile = savedInstanceState.getString("linkmobile");
			token = savedInstanceState.getString("token");
			lng = savedInstanceState.getString("lng");
			lat = savedInstanceState.getString("lat");
			temppath = savedInstanceState.getString("temppath");
			imagepath = savedInstanceState.getString("imagepath");
			String sessionID = savedInstanceState.getString("sessionID");
			if (!isNull(sessionID)) {
				// The session id is a static field, so it is restored here in case the process was
				// recreated and the static value was lost.
				XtomHttpUtil.sessionID = sessionID;
			}
			nearavators = savedInstanceState
					.getStringArrayList("nearavators");
			mImages = savedInstanceState.getParcelableArrayList("mImages");

			setdata(nickname, mt_name);
			setdata(district_name, mt_distract);

			// The stored birthday is a date only, so the current time of day is appended to give a
			// full timestamp before only the year is extracted.
			String x = XtomTimeUtil.TransTime(
					birthday + XtomTimeUtil.getCurrentTime(" HH:mm:ss"),
					"yyyy");
			String y = XtomTimeUtil.TransTime(
					XtomTimeUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss"), "yyyy");
			try {
				// Age is the current year minus the birth year, ignoring month and day, so a
				// birthday later this year already counts the full difference.
				int age = Integer.valueOf(y) - Integer.valueOf(x);
				setdata(age + "岁", mt_age);
			} catch (NumberFormatException e) {
			}

			if (nearavators != null && nearavators.size() > 0) {
				log_w("nearavators.size() =" + nearavators.size());
				setsavednearImage();
			}
			if (mImages != null && mImages.size() > 0) {
				log_w("mImages.size() =" + mImages.size());
				mAvatorAdapter.setimgs(mImages);
				mAvatorAdapter.notifyDataSetChanged();
			}
		}
		// A restored longitude means a fix was already obtained, so location is only requested
		// when none exists yet.
		if (isNull(lng)) {
			init();
		}

	}

	private void init() {
		// Shows a progress dialog, asks AMap's "lbs" provider for updates every 5000 ms or 10 m,
		// and posts runnable to give up after eight seconds unless a fix arrives first.
		XtomProcessDialog.show(mContext, "正在获取您的位置信息");
		mAMapLocManager = LocationManagerProxy.getInstance(this);
		enableMyLocation();
		handler.postDelayed(runnable, DateUtils.SECOND_IN_MILLIS * 8);
	}

	public void enableMyLocation() {
		mAMapLocManager.requestLocationUpdates("lbs",
				5000, 10, this);
	}

	/**
	 * Safe to call before init has run, because the proxy is only used when it is not null.
	 */
	public void disableMyLocation() {
		if (mAMapLocManager != null) {
			mAMapLocManager.removeUpdates(this);
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("nickname", nickname);
		outState.putString("birthday", birthday);
		outState.putString("district_name", district_name);
		outState.putString("city_id", city_id);
		outState.putString("linkmobile", linkmobile);
		outState.putString("token", token);
		outState.putString("lng", lng);
		outState.putString("lat", lat);
		// The photo paths are stored only when present, so a missing key restores as null.
		if (!isNull(temppath)) {
			outState.putString("temppath", temppath);
		}
		if (!isNull(imagepath)) {
			outState.putString("imagepath", imagepath);
		}

		outState.putString("sessionID", XtomHttpUtil.sessionID);

		if (nearavators != null) {
			log_w("onSaveInstanceState" + " nearavators " + " size="
					+ nearavators.size());
			outState.putStringArrayList("nearavators", nearavators);
		}
		if (mImages != null) {
			log_w("onSaveInstanceState" + " mImages " + " size=" + mImages.size());
			outState.putParcelableArrayList("mImages", mImages);
		}

		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		// Deletes the temp files, including crop outputs, when the screen is destroyed. The
		// timeout callback is also removed so that stopgetloc cannot run against a destroyed
		// activity.
		XtomFileUtil.deleteTempFile(mContext);
		if (mAMapLocManager != null) {
			mAMapLocManager.removeUpdates(this);
			mAMapLocManager.destory();
		}
		mAMapLocManager = null;
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Location updates stop whenever the screen is hidden; onResume restarts them while lng is
		// still empty, including after a timeout.
		disableMyLocation();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 还没有定位结果时，重新开始onPause停掉的定位
		if (mAMapLocManager != null && isNull(lng))
			enableMyLocation();
	}

	@Override
	protected boolean onKeyBack() {
		// Returning true marks the back key as handled after finishing.
		finish();
		return true;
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

		mGridView = (GridView) findViewById(R.id.gridview);

		mt_name = (TextView) findViewById(R.id.m_textview_0);
		mb_name = (Button) findViewById(R.id.m_button_0);

		mt_age = (TextView) findViewById(R.id.m_textview_1);
		mb_age = (Button) findViewById(R.id.m_button_1);

		mt_distract = (TextView) findViewById(R.id.m_textview_2);
		mb_distract = (Button) findViewById(R.id.m_button_2);

		button = (Button) findViewById(R.id.button);

		layout = (LinearLayout) findViewById(R.id.layout);

		imageView0 = (ImageView) findViewById(R.id.m_imageview_0);
		imageView1 = (ImageView) findViewById(R.id.m_imageview_1);
		imageView2 = (ImageView) findViewById(R.id.m_imageview_2);
		imageView3 = (ImageView) findViewById(R.id.m_imageview_3);

		mTextView = (TextView) findViewById(R.id.m_textview_9);
	}

	@Override
	protected void getExras() {
		// The token, mobile number and password from the launching screen are only carried through
		// and forwarded to step two.
		token = mIntent.getStringExtra("token");
		linkmobile = mIntent.getStringExtra("linkmobile");
		password = mIntent.getStringExtra("password");
	}

	@Override
	protected void setListener() {
		title.setText(R.string.m_setmotherinfo);

		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		right.setVisibility(View.INVISIBLE);

		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The checks run in this order and only the first failure is shown: at least one
				// avatar, then nickname, birthday and district.
				if (mImages.size() == 0) {
					XtomToastUtil.showShortToast(mContext, "请至少上传一张妈咪头像");
				} else if (isNull(nickname)) {
					XtomToastUtil.showShortToast(mContext, "请填写妈咪昵称");
				} else if (isNull(birthday)) {
					XtomToastUtil.showShortToast(mContext, "请填写年龄");
				} else if (isNull(district_name)) {
					XtomToastUtil.showShortToast(mContext, "请选择地区");
				} else {
					Intent it = new Intent(mContext, MRegisterStepTwoActivity.class);
					it.putExtra("token", token);
					it.putExtra("mother_avator", mImages);
					it.putExtra("linkmoblie", linkmobile);
					it.putExtra("nickname", nickname);
					it.putExtra("birthday", birthday);
					it.putExtra("district", district_name);
					it.putExtra("city_id", city_id);
					it.putExtra("password", password);
					startActivity(it);
				}
			}
		});

		setListener(mb_name);
		setListener(mb_age);
		setListener(mb_distract);

		// The list is created here rather than at declaration, so the restore branch in onCreate
		// relies on setListener having already run.
		mImages = new ArrayList<MImageParcelable>();
		mAvatorAdapter = new AvatorReplaceAdapter(mContext, mImages, mGridView);
		mGridView.setAdapter(mAvatorAdapter);

	}

	private void setListener(Button bt) {
		bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The clicked button's id doubles as the request code, which onActivityResult uses
				// to decide which field the result fills.
				switch (v.getId()) {
				case R.id.m_button_0:
					goNext("妈咪昵称", R.id.m_button_0);
					break;

				case R.id.m_button_1:
					goNext("妈咪年龄", R.id.m_button_1);
					break;

				case R.id.m_button_2:
					Intent it = new Intent(mContext, SelectAreaActivity.class);
					it.putExtra("titlename", "地区");
					it.putExtra("grouptype_name", "地区");
					// The area picker returns "name" and "id" extras, read in the m_button_2
					// branch of onActivityResult.
					mContext.startActivityForResult(it, R.id.m_button_2);
					break;
				}
			}
		});

	}

	private void goNext(String name, int requestCode) {
		// The input screen sends its value back in a "backdata" extra, used as the nickname or
		// birthday depending on requestCode.
		Intent it = new Intent(mContext, MSetInfoInputActivity.class);
		it.putExtra("name", name);
		it.putExtra("token", token);
		it.putExtra("requestCode", requestCode);
		startActivityForResult(it, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored entirely, including the call to super.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {

			// Album and camera results do not add an image directly; they start a crop whose
			// result returns under the matching EIDTPIC code.
			case R.id.M_ALBUM_M:

				album(R.id.M_EIDTPIC_M, data);

				break;
			case R.id.M_CAMERA_M:

				camera(R.id.M_EIDTPIC_M);

				break;

			case R.id.M_EIDTPIC_M:

				// temppath was set by getTempFile when the crop started, so it names the cropped
				// JPEG. The first avatar gets "1" as its third value and later ones get "2".
				if (!isNull(temppath)) {
					if (mImages.size() == 0) {
						mImages.add(new MImageParcelable(temppath, "1", "1"));
					} else {
						mImages.add(new MImageParcelable(temppath, "1", "2"));
					}

					mAvatorAdapter.setimgs(mImages);
					mAvatorAdapter.notifyDataSetChanged();
				}

				break;

			case R.id.M_ALBUM_M_1:

				album(R.id.M_EIDTPIC_M_1, data);

				break;
			case R.id.M_CAMERA_M_1:

				camera(R.id.M_EIDTPIC_M_1);

				break;

			case R.id.M_EIDTPIC_M_1:

				if (!isNull(temppath)) {
					// The _1 codes replace the avatar at the adapter's index in place, and
					// position 0 keeps "1" as its third value so the first avatar stays marked.
					mImages.remove(mAvatorAdapter.index);
					if (mAvatorAdapter.index == 0) {
						mImages.add(mAvatorAdapter.index, new MImageParcelable(
								temppath, "1", "1"));
					} else {
						mImages.add(mAvatorAdapter.index, new MImageParcelable(
								temppath, "1", "2"));
					}

					mAvatorAdapter.setimgs(mImages);
					mAvatorAdapter.notifyDataSetChanged();
				}

				break;

			case R.id.m_button_0:
				nickname = data.getStringExtra("backdata");
				setdata(nickname, mt_name);
				break;

			case R.id.m_button_1:
				birthday = data.getStringExtra("backdata");

				// Same year-only age calculation as in onCreate; an unparsable year leaves the
				// label unchanged.
				String x = XtomTimeUtil.TransTime(
						birthday + XtomTimeUtil.getCurrentTime(" HH:mm:ss"),
						"yyyy");
				String y = XtomTimeUtil.TransTime(
						XtomTimeUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss"),
						"yyyy");
				try {
					int age = Integer.valueOf(y) - Integer.valueOf(x);
					setdata(age + "岁", mt_age);
				} catch (NumberFormatException e) {
				}

				break;
			case R.id.m_button_2:
				district_name = data.getStringExtra("name");
				city_id = data.getStringExtra("id");
				setdata(district_name, mt_distract);
				break;
			}

			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void camera(int requestCode) {
		// The camera capture is expected at a fixed file name in the temp directory, and its size
		// is passed as 0 so the crop falls back to 640.
		imagepath = XtomFileUtil.getTempFileDir(mContext)
				+ AlertImageWay.imagenamebycamera;
		editImage(imagepath, requestCode, 0, 0);
	}

	@SuppressLint("InlinedApi")
	private void album(int requestCode, Intent data) {
		// A null result intent does nothing, so no crop is started.
		if (data != null) {
			int w = 0;
			int h = 0;
			Uri selectedImageUri1 = data.getData();
			// This local variable hides the imagepath field, so album picks never change the saved
			// field.
			String imagepath;
			// From Jelly Bean on, width and height are also read from MediaStore to size the crop;
			// older versions pass 0, which means the default of 640.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				String[] proj1 = { MediaStore.Images.Media.DATA,
						MediaStore.Images.Media.WIDTH,
						MediaStore.Images.Media.HEIGHT };
				Cursor cursor1 = getContentResolver().query(selectedImageUri1,
						proj1, null, null, null);
				int column_index1 = cursor1
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				int column_index2 = cursor1
						.getColumnIndexOrThrow(MediaStore.Images.Media.WIDTH);
				int column_index3 = cursor1
						.getColumnIndexOrThrow(MediaStore.Images.Media.HEIGHT);
				cursor1.moveToFirst();
				imagepath = cursor1.getString(column_index1);
				w = cursor1.getInt(column_index2);
				h = cursor1.getInt(column_index3);
				cursor1.close();
				editImage(imagepath, requestCode, w, h);
			} else {
				String[] proj1 = { MediaStore.Images.Media.DATA };
				Cursor cursor1 = getContentResolver().query(selectedImageUri1,
						proj1, null, null, null);
				int column_index1 = cursor1
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor1.moveToFirst();
				imagepath = cursor1.getString(column_index1);
				cursor1.close();
				editImage(imagepath, requestCode, w, h);
			}
		}
	}

	private void editImage(String path, int requestCode, int w, int h) {
		File file = new File(path);
		Uri uri = Uri.fromFile(file);
		startPhotoZoom(uri, requestCode, w, h);
	}

	private void startPhotoZoom(Uri uri, int requestCode, int w, int h) {
		int size = 640;
		// Starts a system crop activity that writes a square JPEG to a fresh temp file instead of
		// returning bitmap data. The result returns under requestCode.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri());
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// The output side is the image's shorter edge, capped at 640. For example, 480×800 gives
		// 480, 1080×1920 gives 640, and an unknown size (0) gives 640.
		if (w != 0 && h != 0) {
			size = w > h ? h : w;
			if (size < 640) {
				intent.putExtra("outputX", size);
				intent.putExtra("outputY", size);
			} else {
				intent.putExtra("outputX", 640);
				intent.putExtra("outputY", 640);
			}
		} else {
			intent.putExtra("outputX", size);
			intent.putExtra("outputY", size);
		}
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra("return-data", false);
		startActivityForResult(intent, requestCode);

	}

	private Uri getTempUri() {
		return Uri.fromFile(getTempFile());
	}

	/**
	 * Creates the temp directory if needed and an empty file with a generated name. It also
	 * records that path in temppath, which is how the crop's output is found later.
	 */
	private File getTempFile() {
		String savedir = XtomFileUtil.getTempFileDir(mContext);
		File dir = new File(savedir);
		if (!dir.exists())
			dir.mkdir();
		temppath = savedir + XtomBaseUtil.getFileName() + ".jpg";
		File file = new File(temppath);
		try {
			file.createNewFile();
		} catch (IOException e) {
		}

		return file;
	}

	private void setdata(String data, TextView tv) {
		// Right gravity is applied each time a value is shown, so filled-in values sit at the
		// right edge of their row.
		tv.setText(data);
		tv.setGravity(Gravity.RIGHT);
	}

	@Override
	protected void callBeforeDataBack(int taskID) {

	}

	@Override
	protected void callAfterDataBack(int taskID) {

	}

	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {
		switch (taskID) {
		case TaskConstant.GET_CLIENT_NEAR:

			// Only the nearby-users task is handled. A null user list leaves the current avatars
			// and saved URLs untouched.
			MResult<User> base = (MResult<User>) result;
			ArrayList<User> users = base.getObjects();

			if (users != null) {
				if (nearavators == null) {
					nearavators = new ArrayList<String>();
				}
				nearavators.clear();

				try {
					int size = users.size();
					if (size > 0) {
						// Each URL is added to nearavators only after it parses, so one bad URL
						// stops the remaining slots and is never saved. The catch then sets the
						// launcher icon as background on all four views.
						URL url0 = new URL(users.get(0).getAvatar());
						nearavators.add(users.get(0).getAvatar());
						imageWorker.loadImage(new BaseImageTask(imageView0, url0,
								mContext));
					}
					if (size > 1) {
						URL url1 = new URL(users.get(1).getAvatar());
						nearavators.add(users.get(1).getAvatar());
						imageWorker.loadImage(new BaseImageTask(imageView1, url1,
								mContext));
					}
					if (size > 2) {
						URL url2 = new URL(users.get(2).getAvatar());
						nearavators.add(users.get(2).getAvatar());
						imageWorker.loadImage(new BaseImageTask(imageView2, url2,
								mContext));
					}
					if (size > 3) {
						URL url3 = new URL(users.get(3).getAvatar());
						nearavators.add(users.get(3).getAvatar());
						imageWorker.loadImage(new BaseImageTask(imageView3, url3,
								mContext));
					}
				} catch (MalformedURLException e) {
					imageView0.setBackgroundResource(R.drawable.ic_launcher);
					imageView1.setBackgroundResource(R.drawable.ic_launcher);
					imageView2.setBackgroundResource(R.drawable.ic_launcher);
					imageView3.setBackgroundResource(R.drawable.ic_launcher);
				}
			}
			break;
		}
	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {

	}

	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// The first non-null fix stores the coordinates, stops further updates, cancels the dialog
		// and the timeout, and then triggers sizing and the nearby query.
		if (location != null) {
			lng = String.valueOf(location.getLongitude());
			lat = String.valueOf(location.getLatitude());
			disableMyLocation();

			layout.setVisibility(View.VISIBLE);
			mTextView.setVisibility(View.GONE);
			XtomProcessDialog.cancel();

			handler.removeCallbacks(runnable);

			setImageViewSize();
		}
	}

	/**
	 * Reloads avatars from saved URLs after recreation without querying the server; the sizes set
	 * by setImageViewSize are not reapplied here.
	 */
	private void setsavednearImage() {
		layout.setVisibility(View.VISIBLE);
		mTextView.setVisibility(View.GONE);
		try {
			int size = nearavators.size();
			if (size > 0) {
				String ava0 = nearavators.get(0);
				log_w("ava0 =" + ava0);
				URL url0 = new URL(ava0);
				imageWorker.loadImage(new BaseImageTask(imageView0, url0,
						mContext));
			}
			if (size > 1) {
				String ava1 = nearavators.get(1);
				log_w("ava1 =" + ava1);
				URL url1 = new URL(ava1);
				imageWorker.loadImage(new BaseImageTask(imageView1, url1,
						mContext));
			}
			if (size > 2) {
				String ava2 = nearavators.get(2);
				log_w("ava2 =" + ava2);
				URL url2 = new URL(ava2);
				imageWorker.loadImage(new BaseImageTask(imageView2, url2,
						mContext));
			}
			if (size > 3) {
				String ava3 = nearavators.get(3);
				log_w("ava3 =" + ava3);
				URL url3 = new URL(ava3);
				imageWorker.loadImage(new BaseImageTask(imageView3, url3,
						mContext));
			}
		} catch (MalformedURLException e) {
			imageView0.setBackgroundResource(R.drawable.ic_launcher);
			imageView1.setBackgroundResource(R.drawable.ic_launcher);
			imageView2.setBackgroundResource(R.drawable.ic_launcher);
			imageView3.setBackgroundResource(R.drawable.ic_launcher);
		}
	}

	private void setImageViewSize() {

		WindowManager wManager = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);

		int window_width = wManager.getDefaultDisplay().getWidth();
		int layout_width = layout.getWidth();
		log_i("window_width = " + window_width + ", layout_width = "
				+ layout_width);

		// The window-minus-layout gap counts as one margin, and three gaps are taken out before
		// splitting by four. For example, with a 720 window and a 680 layout, the gap is 40 and
		// the width is (680 - 120) / 4 = 140.
		int width = (layout_width - (window_width - layout_width) * 3) / 4;

		// The extra padding grows with screen width; windows wider than 1080 fall back to 10.
		int num = 10;
		if (window_width <= 480) {
			num = 10;
		} else if (window_width <= 720) {
			num = 12;
		} else if (window_width <= 1080) {
			num = 20;
		}

		// Continuing the example: padding is 40 / 2 + 12 = 32, so each view is 172×172 with 16 px
		// of padding on the left and right.
		int padding = ((window_width - layout_width) / 2) + num;

		imageView0.setLayoutParams(new LinearLayout.LayoutParams(width + padding, width
				+ padding));

		imageView0.setPadding(padding / 2, 0, padding / 2, 0);

		imageView1.setLayoutParams(new LinearLayout.LayoutParams(width + padding, width
				+ padding));

		imageView1.setPadding(padding / 2, 0, padding / 2, 0);

		imageView2.setLayoutParams(new LinearLayout.LayoutParams(width + padding, width
				+ padding));
		imageView2.setPadding(padding / 2, 0, padding / 2, 0);

		imageView3.setLayoutParams(new LinearLayout.LayoutParams(width + padding, width
				+ padding));
		imageView3.setPadding(padding / 2, 0, padding / 2, 0);

		// The nearby query is only sent from here, so it only runs after a location fix.
		setImageView();

	}

	private void setImageView() {

		HashMap<String, String> params = new HashMap<String, String>();
		// Asks for the first page of nearby users around the fix; each item of the response is
		// parsed into a User.
		params.put("keytype", "1");
		params.put("lng", lng);
		params.put("lat", lat);
		params.put("current_page", "0");

		RequestInformation information = RequestInformation.GET_CLIENT_NEAR;

		getDataFromServer(new XtomNetTask(information.getTaskID(), information
				.getUrlPath(), params) {

			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new MResult<User>(jsonObject) {

					@Override
					public User parse(JSONObject jsonObject)
							throws DataParseException {
						return new User(jsonObject);
					}
				};
			}
		});

	}

	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			stopgetloc();
		}
	};

	private void stopgetloc() {
		disableMyLocation();

		// On timeout, the avatar row is hidden and mTextView is shown in its place. lng stays
		// empty, so onResume will request location again.
		layout.setVisibility(View.GONE);
		mTextView.setVisibility(View.VISIBLE);
		XtomProcessDialog.cancel();
	}

}
