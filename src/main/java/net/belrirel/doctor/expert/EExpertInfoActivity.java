/*
 * Edits the doctor's profile. onCreate loads it with GET_INFOR, whose parser keeps the raw JSON
 * and the imgItems pictures so the success callback can fill six text fields and the picture grid.
 * Picture changes are not sent at once but kept in two parallel queues. Pressing save sends E_SAVE
 * first and dispatches every queued task only on its success. pending counts those tasks down in
 * callAfterDataBack, and the screen closes with a toast once it reaches zero.
 */
package net.belrirel.doctor.expert;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.doctor.BaseActivity;
import net.belrirel.doctor.R;
import net.belrirel.doctor.constant.RequestInformation;
import net.belrirel.doctor.constant.TaskConstant;
import net.belrirel.doctor.expert.adapter.GridViewAdapter;
import net.belrirel.doctor.expert.entity.EPicShow;
import net.belrirel.doctor.model.BaseResult;
import net.belrirel.doctor.model.MResult;
import net.belrirel.doctor.model.entity.User;
import net.belrirel.doctor.util.XtomProcessDialog;

import org.json.JSONArray;
import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomHttpUtil;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomBaseUtil;
import xtom.frame.util.XtomFileUtil;
import xtom.frame.util.XtomToastUtil;

/**
 * 个人资料：GET_INFOR 的资料(文字用 E_SAVE 保存)和相册(imgItems，相册图片的 keytype 为"2")。
 * 相册的修改(上传、设为头像、删除)由 GridViewAdapter 交给 addTask 排队，保存资料成功后再依次提交
 */
public class EExpertInfoActivity extends BaseActivity {
	/**
	 * KEYS, NAMES and fields share indexes: KEYS[i] is the JSON and request key, NAMES[i] its
	 * label and fields[i] its input.
	 */
	private static final String[] KEYS = { "nickname", "doctorhospital", "doctordept", "doctorlevel", "doctorskills", "doctormemo" };
	private static final String[] NAMES = { "姓名", "医院", "科室", "职称", "擅长", "简介" };
	private String token, client_id, keytype;
	private EditText[] fields = new EditText[KEYS.length];
	private JSONObject infor;
	/**
	 * images is the list the grid adapter shows; album holds the pictures parsed from GET_INFOR
	 * until the success callback copies them into images.
	 */
	private ArrayList<EPicShow> images = new ArrayList<EPicShow>(), album;
	private GridView gridView;
	private GridViewAdapter gridAdapter;
	/**
	 * taskPics[i] is the picture that tasks[i] changes; both lists are always added to and removed
	 * from together.
	 */
	private ArrayList<EPicShow> taskPics = new ArrayList<EPicShow>();
	private ArrayList<XtomNetTask> tasks = new ArrayList<XtomNetTask>();
	/**
	 * Number of dispatched picture tasks whose response has not come back yet.
	 */
	private int pending;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.e_activity_expertinfo);
		super.onCreate(savedInstanceState);
		HashMap<String, String> params = new HashMap<String, String>();
		// token, keytype and client_id are read right after super.onCreate, so getExras must have
		// set them by then.
		params.put("token", token);
		params.put("keytype", keytype);
		params.put("keyid", client_id);
		RequestInformation information = RequestInformation.GET_INFOR;
		getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new MResult<User>(jsonObject) {
					@Override
					public User parse(JSONObject jsonObject) throws DataParseException {
						ArrayList<EPicShow> pics = new ArrayList<EPicShow>();
						JSONArray items = jsonObject.optJSONArray("imgItems");
						for (int i = 0; items != null && i < items.length(); i++)
							pics.add(new EPicShow(items.optJSONObject(i)));
						// The parser stores album and infor in fields rather than in the result;
						// callBackForServerSuccess reads them for GET_INFOR.
						album = pics;
						infor = jsonObject;
						return new User(jsonObject);
					}
				};
			}
		});
	}

	/**
	 * 相册的一个修改排队；除设为头像外，同一张图片之前排队的修改作废
	 */
	public void addTask(EPicShow pic, String type, XtomNetTask task) {
		// For any type but "setavator", earlier queued tasks for the same object (matched with ==,
		// not equals) are dropped. A queued upload followed by another change of that picture
		// therefore keeps only the later task. Walking backward keeps indexes valid while
		// removing, and a null task only clears.
		if (!"setavator".equals(type))
			for (int i = taskPics.size() - 1; i >= 0; i--)
				if (taskPics.get(i) == pic) {
					taskPics.remove(i);
					tasks.remove(i);
				}
		if (task != null) {
			taskPics.add(pic);
			tasks.add(task);
		}
	}

	private void save() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		// Each field is trimmed; an empty field is sent as an empty string.
		for (int i = 0; i < KEYS.length; i++)
			params.put(KEYS[i], fields[i].getText().toString().trim());
		RequestInformation information = RequestInformation.E_SAVE;
		getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new BaseResult(jsonObject);
			}
		});
	}

	/** 新选的图片还没有排队时，按现在的顺序上传 */
	private void upload(EPicShow pic) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		params.put("keytype", pic.getKeytype());
		params.put("orderby", pic.getOrderby());
		HashMap<String, String> files = new HashMap<String, String>();
		files.put("temp_file", pic.getLocalpath());
		RequestInformation information = RequestInformation.UPLOAD_FILE;
		addTask(pic, "upload", new XtomNetTask(information.getTaskID(), information.getUrlPath(), params, files) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new BaseResult(jsonObject);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Since && binds tighter than ||, any result other than RESULT_OK, or a request code that
		// is neither album nor camera, goes to super.
		if (resultCode != RESULT_OK || requestCode != R.id.M_ALBUM_M && requestCode != R.id.M_CAMERA_M) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		String path = XtomFileUtil.getTempFileDir(mContext) + XtomBaseUtil.getFileName() + ".jpg";
		try {
			if (requestCode == R.id.M_ALBUM_M) {
				FileOutputStream out = new FileOutputStream(path);
				out.write(XtomHttpUtil.read(getContentResolver().openInputStream(data.getData())));
				out.close();
			} else if (!new File(XtomFileUtil.getTempFileDir(mContext) + EAlertImageWay.imagenamebycamera).renameTo(new File(path))) {
				throw new Exception("no camera file");
			}
			// The first picture of an empty grid gets orderby "1", any later one "2".
			EPicShow pic = new EPicShow(new JSONObject().put("localpath", path).put("keytype", "2")
					.put("orderby", images.isEmpty() ? "1" : "2"));
			images.add(pic);
			// upload only queues the task; nothing is sent until the profile save succeeds.
			upload(pic);
			gridAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			XtomToastUtil.showShortToast(mContext, "无法读取这张图片");
		}
	}

	@Override
	protected void callBackForServerSuccess(int taskID, BaseResult result) {
		switch (taskID) {
		case TaskConstant.GET_INFOR:
			// isNull also covers a missing key, so a JSON null or absent field shows as empty text
			// rather than the word null.
			for (int i = 0; i < KEYS.length; i++)
				fields[i].setText(infor.isNull(KEYS[i]) ? "" : infor.optString(KEYS[i]));
			images.clear();
			// images is refilled in place because the grid adapter holds that same list.
			images.addAll(album);
			gridAdapter.notifyDataSetChanged();
			break;
		case TaskConstant.E_SAVE:
			// 资料已保存，再提交相册的修改
			pending = tasks.size();
			// Example: two queued tasks set pending to 2, both responses bring it to 0 and done
			// closes the screen; with an empty queue done closes right away.
			for (XtomNetTask task : tasks)
				getDataFromServer(task);
			// The queues are cleared after dispatch so a later save does not send the same tasks
			// again.
			taskPics.clear();
			tasks.clear();
			done();
			break;
		}
	}

	private void done() {
		if (pending == 0) {
			XtomToastUtil.showShortToast(mContext, "保存成功");
			finish();
		}
	}

	@Override
	protected void callBackForServerFailed(int taskID, BaseResult result) {
		XtomToastUtil.showShortToast(mContext, result.getMsg());
	}

	@Override
	protected void callBeforeDataBack(int taskID) {
		// GET_INFOR gets a loading message; every other request, queued picture tasks included,
		// gets the saving message.
		XtomProcessDialog.show(mContext, taskID == TaskConstant.GET_INFOR ? "正在获取信息..." : "正在保存...");
	}

	@Override
	protected void callAfterDataBack(int taskID) {
		XtomProcessDialog.cancel();
		// 相册的修改：上传(UPLOAD_FILE)、删除(REMOVE_FILE)、设为头像(SAVE_ORDERBY)
		if ((taskID == TaskConstant.UPLOAD_FILE || taskID == TaskConstant.REMOVE_FILE || taskID == TaskConstant.SAVE_ORDERBY) && pending > 0) {
			// The pending > 0 check keeps picture responses that arrive with no save waiting from
			// pushing the counter below zero.
			pending--;
			done();
		}
	}

	@Override
	protected void getExras() {
		token = mIntent.getStringExtra("token");
		client_id = mIntent.getStringExtra("client_id");
		keytype = mIntent.getStringExtra("keytype");
	}

	@Override
	protected void findView() {
		LinearLayout layout = (LinearLayout) findViewById(R.id.e_layout1);
		for (int i = 0; i < KEYS.length; i++) {
			TextView name = new TextView(mContext);
			name.setText(NAMES[i]);
			layout.addView(name);
			// Each label is followed by its EditText, and fields[i] is filled only here, so the
			// GET_INFOR callback relies on findView having run.
			layout.addView(fields[i] = new EditText(mContext));
		}
		gridView = (GridView) findViewById(R.id.e_gridview);
		// The adapter gets images itself, so changes to that list show after notifyDataSetChanged.
		gridView.setAdapter(gridAdapter = new GridViewAdapter(mContext, images, gridView, true));
	}

	@Override
	protected void setListener() {
		((TextView) findViewById(R.id.text_title)).setText("个人资料");
		findViewById(R.id.button_title_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button right = (Button) findViewById(R.id.button_title_right);
		right.setText("保存");
		right.setVisibility(View.VISIBLE);
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	@Override
	protected boolean onKeyBack() {
		return false;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}
}
