/*
 * Shows a paged list of health records for the mother whose id arrives in the intent, and lets her
 * add records of text and images when that id is the logged-in user's own. Pages are fetched with
 * current_page and merged into records by the refresh/load-more layout; the task description ("刷新"
 * or "加载") tells the callbacks whether to replace or append and which failure state to reset.
 * Picked images are copied to their own temp files, kept in images for the gallery, and uploaded
 * by saveRecord; a successful save clears the form and reloads page 0.
 */
package net.belrirel.doctor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import net.belrirel.doctor.adapter.BaseAdapter;
import net.belrirel.doctor.adapter.BingliAdapter;
import net.belrirel.doctor.constant.RequestInformation;
import net.belrirel.doctor.constant.TaskConstant;
import net.belrirel.doctor.expert.entity.EPicShow;
import net.belrirel.doctor.model.BaseResult;
import net.belrirel.doctor.model.MResult;
import net.belrirel.doctor.mother.AlertImageWay;
import net.belrirel.doctor.mother.model.entity.MRecordInfo;
import net.belrirel.doctor.mother.view.MGallery;
import net.belrirel.doctor.util.BaseUtil;
import net.belrirel.doctor.util.XtomProcessDialog;
import net.belrirel.doctor.view.RefreshLoadmoreLayout;

import org.json.JSONException;
import org.json.JSONObject;

import xtom.frame.exception.DataParseException;
import xtom.frame.net.XtomNetTask;
import xtom.frame.util.XtomBaseUtil;
import xtom.frame.util.XtomFileUtil;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 健康档案：记录列表；自己的档案可添加文字和图片的记录
 */
public class HealthRecordsActivity extends BaseActivity {
	private TextView title;
	private Button left, right, save;
	private View addLayout;
	private EditText editText;
	private MGallery gallery;
	private ProgressBar progressBar;
	private RefreshLoadmoreLayout layout;
	private XtomListView listView;
	/**
	 * Whose records are shown; compared with the logged-in user's id to decide whether adding is
	 * offered.
	 */
	private String mother_id;
	/**
	 * Zero-based page index sent with every list request.
	 */
	private int current_page = 0;
	/**
	 * Images waiting to be saved with the next record, each carrying its local path; the gallery's
	 * adapter is built over this same list, so it is changed in place and never replaced.
	 */
	private ArrayList<EPicShow> images = new ArrayList<EPicShow>();
	private ArrayList<MRecordInfo> records = new ArrayList<MRecordInfo>();
	private RecordAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.m_activity_healthrecords);
		super.onCreate(savedInstanceState);
		// The first page is requested right after setup, with the refresh description so the reply
		// replaces the list.
		getList("刷新");
	}

	@Override
	protected void getExras() {
		mother_id = mIntent.getStringExtra("mother_id");
	}

	@Override
	protected void findView() {
		title = (TextView) findViewById(R.id.text_title);
		left = (Button) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		addLayout = findViewById(R.id.m_layout_add);
		editText = (EditText) findViewById(R.id.edittext);
		gallery = (MGallery) findViewById(R.id.gallery);
		save = (Button) findViewById(R.id.button);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		listView = (XtomListView) findViewById(R.id.listview);
	}

	@Override
	protected void setListener() {
		title.setText("健康档案");
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Only the owner of the records gets an Add button, which toggles the add panel between
		// shown and gone.
		if (getUser_2().getId().equals(mother_id)) {
			right.setText("添加");
			right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					addLayout.setVisibility(addLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
				}
			});
		} else
			right.setVisibility(View.INVISIBLE);
		gallery.setAdapter(new BingliAdapter(mContext, images, gallery));
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveRecord();
			}
		});
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {
			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
				// Refresh restarts at page 0; load more below asks for the page after the last one
				// requested.
				current_page = 0;
				getList("刷新");
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
				current_page++;
				getList("加载");
			}
		});
	}

	private void getList(String description) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("mother_id", mother_id);
		params.put("current_page", String.valueOf(current_page));
		RequestInformation information = RequestInformation.M_GET_RECORD_LIST;
		// The description travels with the task and comes back in the callbacks, where it decides
		// between replacing and appending.
		getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params, description) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new MResult<MRecordInfo>(jsonObject) {
					@Override
					public MRecordInfo parse(JSONObject jsonObject) throws DataParseException {
						return new MRecordInfo(jsonObject);
					}
				};
			}
		});
	}

	// 文字和图片一起提交，图片按顺序为 temp_file0、temp_file1 …
	private void saveRecord() {
		String content = editText.getText().toString().trim();
		// A record needs text or at least one image; either alone is enough.
		if (isNull(content) && images.size() == 0) {
			XtomToastUtil.showShortToast(mContext, "请填写记录内容或添加图片");
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser_2().getToken());
		params.put("mother_id", mother_id);
		params.put("content", content);
		// The image paths go in a second map handed to the task next to the text fields.
		HashMap<String, String> files = new HashMap<String, String>();
		for (int i = 0; i < images.size(); i++)
			files.put("temp_file" + i, images.get(i).getLocalpath());
		RequestInformation information = RequestInformation.M_SAVE_RECORD;
		getDataFromServer(new XtomNetTask(information.getTaskID(), information.getUrlPath(), params, files) {
			@Override
			public Object parse(JSONObject jsonObject) throws DataParseException {
				return new BaseResult(jsonObject);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or shot ends here without touching the image list.
		if (resultCode != RESULT_OK)
			return;
		try {
			InputStream in;
			// Album picks are read through the content resolver from the returned uri, camera
			// shots from the temp file named by AlertImageWay.imagenamebycamera; any other request
			// code is ignored.
			if (requestCode == R.id.M_ALBUM_M && data != null && data.getData() != null)
				in = getContentResolver().openInputStream(data.getData());
			else if (requestCode == R.id.M_CAMERA_M)
				in = new FileInputStream(XtomFileUtil.getTempFileDir(mContext) + AlertImageWay.imagenamebycamera);
			else
				return;
			// 复制成单独的文件，拍照的临时文件会被下一次拍照覆盖
			File file = new File(XtomFileUtil.getTempFileDir(mContext) + XtomBaseUtil.getFileName() + ".jpg");
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;)
				out.write(buffer, 0, n);
			in.close();
			out.close();
			// orderby is "1" for the first pending image and "2" for every later one, e.g. three
			// picks give 1, 2, 2.
			JSONObject json = new JSONObject().put("localpath", file.getPath()).put("orderby", images.isEmpty() ? "1" : "2");
			images.add(new EPicShow(json));
			gallery.notifyDataSetChanged();
		} catch (Exception e) {
			// Any failure while opening or copying only shows a toast; the image is not added.
			XtomToastUtil.showShortToast(mContext, "读取图片失败");
		}
	}

	@Override
	protected void callBeforeDataBack(int taskID) {
		if (taskID == TaskConstant.M_SAVE_RECORD)
			XtomProcessDialog.show(mContext, "正在保存");
	}

	@Override
	protected void callAfterDataBack(int taskID) {
		if (taskID == TaskConstant.M_SAVE_RECORD)
			XtomProcessDialog.cancel();
		// After a reply of any kind the initial spinner gives way to the list layout; later
		// replies just repeat this.
		progressBar.setVisibility(View.GONE);
		layout.setVisibility(View.VISIBLE);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void callBackForServerSuccess(int taskID, XtomNetTask netTask, BaseResult result) {
		// A successful save resets the text, empties the pending images, hides the panel and
		// reloads page 0 so the new record shows up.
		if (taskID == TaskConstant.M_SAVE_RECORD) {
			XtomToastUtil.showShortToast(mContext, "保存成功");
			editText.setText("");
			images.clear();
			gallery.notifyDataSetChanged();
			addLayout.setVisibility(View.GONE);
			current_page = 0;
			getList("刷新");
			return;
		}
		ArrayList<MRecordInfo> infors = ((MResult<MRecordInfo>) result).getObjects();
		// The last argument tells addPage whether this reply answers a refresh rather than a load
		// more.
		layout.addPage(records, infors, "刷新".equals(netTask.getDescription()));
		// The adapter is created once, on the first list reply, so the empty text appears only
		// after data has arrived.
		if (adapter == null) {
			adapter = new RecordAdapter(mContext);
			adapter.setEmptyString("还没有健康记录");
			listView.setAdapter(adapter);
		} else
			adapter.notifyDataSetChanged();
	}

	@Override
	protected void callBackForServerFailed(int taskID, XtomNetTask netTask, BaseResult result) {
		failed(netTask);
	}

	@Override
	protected void callBackForGetDataFailed(int type, XtomNetTask netTask) {
		failed(netTask);
	}

	@Override
	protected void noNetWork(XtomNetTask task) {
		failed(task);
	}

	/**
	 * Shared by all three failure paths: resets the refresh or load-more state according to the
	 * task's description, then picks the toast text by task id.
	 */
	private void failed(XtomNetTask netTask) {
		if ("刷新".equals(netTask.getDescription()))
			layout.refreshFailed();
		else if ("加载".equals(netTask.getDescription()))
			layout.loadmoreFailed();
		XtomToastUtil.showShortToast(mContext, netTask.getId() == TaskConstant.M_SAVE_RECORD ? "保存失败" : "获取数据失败啦");
	}

	/**
	 * Lists the records, or a single empty-state row while there are none.
	 */
	private class RecordAdapter extends BaseAdapter {
		RecordAdapter(Context context) {
			super(context);
		}

		@Override
		public int getCount() {
			// With no records the count is 1, so the list shows one empty-state row instead of
			// nothing.
			return records.size() == 0 ? 1 : records.size();
		}

		@Override
		public boolean isEmpty() {
			return records.size() == 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (isEmpty())
				return getEmptyView(parent);
			// A recycled view may be the empty-state row, which lacks the record's text view, so
			// such a view is inflated anew.
			if (convertView == null || convertView.findViewById(R.id.m_textview_0) == null)
				convertView = LayoutInflater.from(mContext).inflate(R.layout.m_listitem_record, null);
			MRecordInfo record = records.get(position);
			((TextView) convertView.findViewById(R.id.m_textview_0)).setText(record.getContent());
			((TextView) convertView.findViewById(R.id.m_textview_2)).setText(BaseUtil.transTime(record.getRegdate()));
			// 记录的全部图片排成一行
			LinearLayout images = (LinearLayout) convertView.findViewById(R.id.m_layout_images);
			images.removeAllViews();
			images.setVisibility(record.getImgItems().isEmpty() ? View.GONE : View.VISIBLE);
			// Thumbnails are square with a side equal to the row's layout height; e.g. a 160 px
			// row gives 160×160 images with a 10 px gap (160 / 16).
			int size = images.getLayoutParams().height;
			for (int i = 0; i < record.getImgItems().size(); i++) {
				ImageView image = new ImageView(mContext);
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
				params.rightMargin = size / 16;
				images.addView(image, params);
				// A bad image URL puts the placeholder on that one thumbnail only; the rest still
				// load.
				try {
					listView.addTask(position, i, new BaseImageTask(image, new URL(record.getImgItems().get(i).getImgurl()), mContext, listView));
				} catch (MalformedURLException e) {
					image.setImageResource(R.drawable.img_wu);
				}
			}
			return convertView;
		}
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
