/*
 * Shows the homepage of the 24-hour doctor, filled from the cached system info rather than from a
 * server request, with an ask button that opens the consultation screen. setListener does all the
 * work: it sets up the title bar, copies nickname, tag and description from SysCache, starts the
 * avatar load through the shared image worker, and wires the ask button.
 */
package net.belrirel.doctor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.MalformedURLException;
import java.net.URL;

import net.belrirel.doctor.model.SysCache;
import net.belrirel.doctor.model.entity.SysInfo;
import net.belrirel.doctor.mother.MConsultActivity;

/**
 * 24小时医生(client_id 为 1)的主页：资料来自系统信息，提问进入咨询页
 */
public class DoctorHomePage_24hActivity extends BaseActivity {
	private TextView title, name, tag, desc;
	private Button left, right, ask;
	private ImageView avatar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_doctorhomepage_24h);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void getExras() {
	}

	@Override
	protected void findView() {
		title = (TextView) findViewById(R.id.text_title);
		left = (Button) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		avatar = (ImageView) findViewById(R.id.imageview);
		name = (TextView) findViewById(R.id.m_textview_0);
		tag = (TextView) findViewById(R.id.m_textview_1);
		desc = (TextView) findViewById(R.id.m_textview_2);
		ask = (Button) findViewById(R.id.button);
	}

	@Override
	protected void setListener() {
		title.setText("24小时医生");
		right.setVisibility(View.INVISIBLE);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The cached info may be null; then the text views and the avatar keep whatever the layout
		// gives them.
		SysInfo info = SysCache.getSysInfo();
		if (info != null) {
			name.setText(info.getDoctor_nickname());
			tag.setText(info.getDoctor_tag());
			desc.setText(info.getDoctor_homepage_desc());
			try {
				// The avatar string is turned into a URL first; if it is not a well-formed URL,
				// the fallback image is shown and no load is started.
				imageWorker.loadImage(new BaseImageTask(avatar, new URL(info.getDoctor_avatar()), mContext));
			} catch (MalformedURLException e) {
				avatar.setImageResource(R.drawable.img_wu);
			}
		}
		ask.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, MConsultActivity.class));
			}
		});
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
