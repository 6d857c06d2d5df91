/*
 * Feeds a mixed list of blog, topic and service entries to an Android list, giving each entry one
 * of three row layouts filled from a DynamicInfor. getItemViewType maps each entry's keytype to a
 * layout index. getView(int) inflates that layout and stores a view holder under a tag key chosen
 * by type, and setData reads the holder back under the same key and passes it to the matching
 * set...Infor method. Each setter splits the entry's comma-separated client_infor for author
 * details, shows badges according to the adapter-wide type string given at construction, and binds
 * click listeners that read the entry back from a view tag. A null or empty list yields one row,
 * built by getEmptyView.
 */
package net.belrirel.doctor.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import net.belrirel.doctor.BlogInfoActivity;
import net.belrirel.doctor.BlogNewReplaceActivity;
import net.belrirel.doctor.DoctorHomePage_24hActivity;
import net.belrirel.doctor.R;
import net.belrirel.doctor.ShowLargePicActivity;
import net.belrirel.doctor.model.entity.DynamicInfor;
import net.belrirel.doctor.mother.MDoctorHomePageActivity;
import net.belrirel.doctor.util.BaseUtil;

import xtom.frame.XtomActivity;
import xtom.frame.image.load.XtomImageTask;

public class DynamicReplaceAdapter extends BaseAdapter {

	/**
	 * Entries in list order; getCount and isEmpty treat a null list like an empty one.
	 */
	private ArrayList<DynamicInfor> dynamics;
	/**
	 * Adapter-wide mode string, not a row view type. "2" shows the certification and 24-hour
	 * badges plus department and title, "1" hides the badges and shows only arr[4], and any other
	 * value leaves those views as they were.
	 */
	private String type;

	public DynamicReplaceAdapter(Context mContext,
			ArrayList<DynamicInfor> dynamics, String type) {
		super(mContext);
		this.dynamics = dynamics;
		this.type = type;
	}

	@Override
	public int getCount() {
		// Reports one row when there are no entries so the empty view has a slot; e.g. null or
		// size 0 gives 1, while size 3 gives 3.
		int count = dynamics == null ? 1 : dynamics.size();
		return count == 0 ? 1 : count;
	}

	@Override
	public boolean isEmpty() {
		// Decides emptiness from the data itself, since getCount never returns 0.
		return (dynamics == null ? 0 : dynamics.size()) == 0;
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
	public int getItemViewType(int position) {

		// The empty view takes no type, so the list never hands it back as a blog row.
		if (isEmpty())
			return IGNORE_ITEM_VIEW_TYPE;
		if (dynamics != null && dynamics.size() > 0) {
			DynamicInfor dynamic = dynamics.get(position);

			// Keytype "4" maps to the topic layout (2), "5" to the service layout (1) and "11" to
			// the blog layout (0); any other keytype falls through to 0 and is drawn as a blog.
			if ("4".equals(dynamic.getKeytype())) {// 话题
				return 2;

			} else if ("5".equals(dynamic.getKeytype())) {// 服务
				return 1;

			} else if ("11".equals(dynamic.getKeytype())) {// 博客
				return 0;
			}
		}
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		// Must cover the indices 0 to 2 returned above, so the list keeps a separate recycle pool
		// per layout and a reused view carries the holder that setData expects.
		return 3;
	}
	@Override

	public View getView(int position, View convertView, ViewGroup parent) {

		// Checked first because the single empty row has no entry to index into dynamics.
		if (isEmpty()) {
			return getEmptyView(parent);
		}

		// This local int shadows the String field type; only the layout index is used here.
		int type = getItemViewType(position);
		View view = convertView;
		// The list hands back a convertView only for the same view type, so a layout is inflated
		// only when none is available to recycle.
		if (view == null) {
			view = getView(type);
		}

		DynamicInfor infor = dynamics.get(position);
		setData(type, view, infor);

		return view;
	}

	private void setData(int type, View view, DynamicInfor infor) {

		// Each case reads its holder with the tag key getView(int) stored it under: R.id.capqrcode
		// for blogs, R.id.action_settings for services and R.id.button for topics.
		switch (type) {
		case 0:
			BlogViewHolder blog_holder = (BlogViewHolder) view
					.getTag(R.id.capqrcode);
			setBlogInfor(blog_holder, infor);
			break;
		case 1:
			ServiceViewHolder service_holder = (ServiceViewHolder) view
					.getTag(R.id.action_settings);
			setServiceInfor(service_holder, infor);
			break;
		case 2:
			TopicViewHolder topic_holder = (TopicViewHolder) view
					.getTag(R.id.button);
			setTopicInfor(topic_holder, infor);
			break;
		}
	}

	/**
	 * Binds a service row: the author header from client_infor, a kind icon chosen from field0,
	 * and price, use count and validity labels from field1 to field3.
	 */
	private void setServiceInfor(final ServiceViewHolder holder,
			DynamicInfor infor) {
		try {
			// Requires mContext to be an XtomActivity for its imageWorker. A malformed avatar URL
			// is logged and clears the image the recycled view had.
			URL url = new URL(infor.getAvatar());
			((XtomActivity) mContext).imageWorker
					.loadImage(new XtomImageTask(holder.avatar, url, mContext));
		} catch (MalformedURLException e) {
			e.printStackTrace();
			holder.avatar.setImageBitmap(null);
		}
		// Fields by position are: 0 the author id, 2 the nickname, 3 and 4 the department and
		// title, and 9 and 10 the badge flags. With type "2" the string needs at least 11 fields,
		// with "1" at least 5, and otherwise at least 3. String.split drops trailing empty fields,
		// which shortens the array.
		String[] arr = infor.getClient_infor().split(",");
		// The entry rides on the view tag, so the listener reads whichever entry was bound to this
		// recycled view most recently.
		holder.avatar.setTag(R.id.button, infor);
		holder.avatar.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DynamicInfor infor = (DynamicInfor) v.getTag(R.id.button);
				String id = infor.getClient_infor().split(",")[0];
				// Author id "1" opens the 24-hour doctor home page, and any other id opens the
				// general doctor home page; both get client_id and keytype "1".
				if ("1".equals(id)) {
					Intent it = new Intent(mContext,
							DoctorHomePage_24hActivity.class);
					it.putExtra("client_id", id);
					it.putExtra("keytype", "1");
					mContext.startActivity(it);
				} else {
					Intent it = new Intent(mContext,
							MDoctorHomePageActivity.class);
					it.putExtra("client_id", id);
					it.putExtra("keytype", "1");
					mContext.startActivity(it);
				}				
			}
		});

		holder.nickname.setText(arr[2]);
		String time = BaseUtil.transTime(infor.getRegdate());
		holder.time.setText(time);
		// Compares the adapter's String type field, which is the same for every row, not the row
		// view type passed to setData.
		if ("2".equals(type)) {
			// 是否认证
			if ("1".equals(arr[9])) {
				holder.e_renzheng.setVisibility(View.VISIBLE);
			} else {
				holder.e_renzheng.setVisibility(View.GONE);
			}
			// 是否是24小时在线医生
			if ("1".equals(arr[10])) {
				holder.e_ic_24hdoctor.setVisibility(View.VISIBLE);
			} else {
				holder.e_ic_24hdoctor.setVisibility(View.GONE);
			}
			holder.deptandlevel.setText(arr[3] + " " + arr[4]);// 科室加职称
		}
		if ("1".equals(type)) {// 不显示标识
			holder.e_renzheng.setVisibility(View.GONE);
			holder.e_ic_24hdoctor.setVisibility(View.GONE);
			holder.deptandlevel.setText(arr[4]);
		}
		holder.kind.setText(infor.getField0());
		// Both substrings are tested in turn, so a kind containing both ends up with the
		// consultation icon.
		if (infor.getField0().contains("电话")) {
			holder.topic_avatar.setImageResource(R.drawable.ic_telephone);
		}
		if (infor.getField0().contains("咨询")) {
			holder.topic_avatar.setImageResource(R.drawable.ic_zixun);
		}
		// E.g. field1 "30" renders as "服务价格  30元"; field2 and field3 likewise get count and day
		// suffixes.
		holder.topic_title.setText("服务价格  " + infor.getField1() + "元");
		holder.topic_kind.setText("服务次数  " + infor.getField2() + "次");
		holder.topic_position.setText("有效期  " + infor.getField3() + "天");

		holder.layout.setTag(R.id.decode, infor);
		holder.layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				DynamicInfor infor = (DynamicInfor) v.getTag(R.id.decode);
				// Unlike the avatar listener, this compares and passes the entry's keyid rather
				// than the first client_infor field.
				if ("1".equals(infor.getKeyid())) {
					Intent it = new Intent(mContext,
							DoctorHomePage_24hActivity.class);
					it.putExtra("client_id", infor.getKeyid());
					it.putExtra("keytype", "1");
					mContext.startActivity(it);
				} else {
					Intent it = new Intent(mContext,
							MDoctorHomePageActivity.class);
					it.putExtra("client_id", infor.getKeyid());
					it.putExtra("keytype", "1");
					mContext.startActivity(it);
				}
			}
		});

	}

	/**
	 * Binds a topic row with the same author header as a service row, a fixed topic icon, field0
	 * as the kind, field1 as the title and field2 with a leading "#".
	 */
	private void setTopicInfor(final TopicViewHolder holder, DynamicInfor infor) {
		try {
			URL url = new URL(infor.getAvatar());
			((XtomActivity) mContext).imageWorker
					.loadImage(new XtomImageTask(holder.avatar, url, mContext));
		} catch (MalformedURLException e) {
			e.printStackTrace();
			holder.avatar.setImageBitmap(null);
		}
		String[] arr = infor.getClient_infor().split(",");
		holder.avatar.setTag(R.id.button, infor);
		holder.avatar.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DynamicInfor infor = (DynamicInfor) v.getTag(R.id.button);
				String id = infor.getClient_infor().split(",")[0];
				if ("1".equals(id)) {
					Intent it = new Intent(mContext,
							DoctorHomePage_24hActivity.class);
					it.putExtra("client_id", id);
					it.putExtra("keytype", "1");
					mContext.startActivity(it);
				} else {
					Intent it = new Intent(mContext,
							MDoctorHomePageActivity.class);
					it.putExtra("client_id", id);
					it.putExtra("keytype", "1");
					mContext.startActivity(it);
				}				
			}
		});
		holder.nickname.setText(arr[2]);
		String time = BaseUtil.transTime(infor.getRegdate());
		holder.time.setText(time);
		if ("2".equals(type)) {
			// 是否认证
			if ("1".equals(arr[9])) {
				holder.e_renzheng.setVisibility(View.VISIBLE);
			} else {
				holder.e_renzheng.setVisibility(View.GONE);
			}
			// 是否是24小时在线医生
			if ("1".equals(arr[10])) {
				holder.e_ic_24hdoctor.setVisibility(View.VISIBLE);
			} else {
				holder.e_ic_24hdoctor.setVisibility(View.GONE);
			}
			holder.deptandlevel.setText(arr[3] + " " + arr[4]);// 科室加职称
		}
		if ("1".equals(type)) {// 不显示标识
			holder.e_renzheng.setVisibility(View.GONE);
			holder.e_ic_24hdoctor.setVisibility(View.GONE);
			holder.deptandlevel.setText(arr[4]);
		}
		holder.kind.setText(infor.getField0());
		holder.topic_title.setText(infor.getField1());
		holder.topic_kind.setText("#" + infor.getField2());
		holder.topic_avatar.setImageResource(R.drawable.ic_topic);
		// INVISIBLE rather than GONE keeps the row's spacing when field3 has no text.
		if (isNull(infor.getField3())) {
			holder.topic_position.setVisibility(View.INVISIBLE);
		} else {
			holder.topic_position.setVisibility(View.VISIBLE);
			holder.topic_position.setText(infor.getField3());
		}

		holder.layout.setTag(R.id.decode, infor);
		holder.layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				DynamicInfor infor = (DynamicInfor) v.getTag(R.id.decode);
				// Opens the topic screen with keyid as topic_id and field1, the displayed title,
				// as topic_name.
				Intent it = new Intent(mContext, BlogNewReplaceActivity.class);
				it.putExtra("topic_id", infor.getKeyid());
				it.putExtra("topic_name", infor.getField1());
				mContext.startActivity(it);
			}
		});

	}

	/**
	 * Binds a blog row: the author header, field0 as the title, field3 as the body and field2 as
	 * an optional image URL; both the title and the body open the blog by keyid.
	 */
	private void setBlogInfor(BlogViewHolder holder, DynamicInfor infor) {
		try {
			URL url = new URL(infor.getAvatar());
			((XtomActivity) mContext).imageWorker
					.loadImage(new XtomImageTask(holder.avatar, url, mContext));
		} catch (MalformedURLException e) {
			e.printStackTrace();
			holder.avatar.setImageBitmap(null);
		}
		String[] arr = infor.getClient_infor().split(",");
		holder.avatar.setTag(R.id.button, infor);
		holder.avatar.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DynamicInfor infor = (DynamicInfor) v.getTag(R.id.button);
				String id = infor.getClient_infor().split(",")[0];
				if ("1".equals(id)) {
					Intent it = new Intent(mContext,
							DoctorHomePage_24hActivity.class);
					it.putExtra("client_id", id);
					it.putExtra("keytype", "1");
					mContext.startActivity(it);
				} else {
					Intent it = new Intent(mContext,
							MDoctorHomePageActivity.class);
					it.putExtra("client_id", id);
					it.putExtra("keytype", "1");
					mContext.startActivity(it);
				}				
			}
		});
		holder.nickname.setText(arr[2]);
		String time = BaseUtil.transTime(infor.getRegdate());
		holder.time.setText(time);
		if ("2".equals(type)) {
			// 是否认证
			if ("1".equals(arr[9])) {
				holder.e_renzheng.setVisibility(View.VISIBLE);
			} else {
				holder.e_renzheng.setVisibility(View.GONE);
			}
			// 是否是24小时在线医生
			if ("1".equals(arr[10])) {
				holder.e_ic_24hdoctor.setVisibility(View.VISIBLE);
			} else {
				holder.e_ic_24hdoctor.setVisibility(View.GONE);
			}
			holder.deptandlevel.setText(arr[3] + " " + arr[4]);// 科室加职称
		}
		if ("1".equals(type)) {// 不显示标识
			holder.e_renzheng.setVisibility(View.GONE);
			holder.e_ic_24hdoctor.setVisibility(View.GONE);
			holder.deptandlevel.setText(arr[4]);
		}
		holder.blog_title.setText(infor.getField0());
		holder.blog_content.setText(infor.getField3());

		// An entry without an image hides the view entirely, while a malformed image URL shows the
		// bg_bloglist1 placeholder without logging.
		if (isNull(infor.getField2())) {
			holder.blog_image.setVisibility(View.GONE);
		} else {
			holder.blog_image.setVisibility(View.VISIBLE);
			try {
				URL imageurl = new URL(infor.getField2());
				((XtomActivity) mContext).imageWorker.loadImage(new XtomImageTask(
						holder.blog_image, imageurl, mContext));
			} catch (MalformedURLException e) {
				holder.blog_image.setImageResource(R.drawable.bg_bloglist1);
			}
		}

		// Each clickable view keeps the entry under its own tag key, separate from the keys under
		// which row views hold their holders.
		holder.blog_title.setTag(R.id.title, infor);
		holder.blog_title.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				DynamicInfor infor = (DynamicInfor) v.getTag(R.id.title);
				Intent it = new Intent(mContext, BlogInfoActivity.class);
				it.putExtra("blog_id", infor.getKeyid());
				mContext.startActivity(it);
			}
		});

		holder.blog_content.setTag(R.id.action_settings, infor);
		holder.blog_content.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				DynamicInfor infor = (DynamicInfor) v.getTag(R.id.action_settings);
				Intent it = new Intent(mContext, BlogInfoActivity.class);
				it.putExtra("blog_id", infor.getKeyid());
				mContext.startActivity(it);
			}
		});

		holder.blog_image.setTag(R.id.authorrule, infor);
		holder.blog_image.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				DynamicInfor infor = (DynamicInfor) v.getTag(R.id.authorrule);
				// Opens the picture viewer on the blog's single image, the same field2 URL shown
				// in the row.
				Intent it = new Intent(mContext, ShowLargePicActivity.class);
				ArrayList<String> imagelist = new ArrayList<String>();
				// Passes a one-element list with the start position 0.
				imagelist.add(0, infor.getField2());
				it.putExtra("imagelist", imagelist);
				it.putExtra("position", 0);
				mContext.startActivity(it);
			}
		});
		// Fixed labels only; no praise or reply counts are read from the entry.
		holder.blog_praise_num.setText("赞");
		holder.blog_reply_num.setText("回复");
	}

	/**
	 * Inflates the layout for a view type and attaches a holder under the tag key setData reads
	 * for that type; an index outside 0 to 2 returns null.
	 */
	private View getView(int type) {
		View view = null;
		switch (type) {
		case 0:
			view = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_dynamic_blog, null);
			BlogViewHolder blog_holder = new BlogViewHolder();
			findView(blog_holder, view);
			view.setTag(R.id.capqrcode, blog_holder);
			break;
		case 1:
			view = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_dynamic_service, null);
			ServiceViewHolder doctor_holder = new ServiceViewHolder();
			findView2(doctor_holder, view);
			view.setTag(R.id.action_settings, doctor_holder);
			break;
		case 2:
			view = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_dynamic_topic, null);
			TopicViewHolder topic_holder = new TopicViewHolder();
			findView1(topic_holder, view);
			view.setTag(R.id.button, topic_holder);
			break;
		}
		return view;
	}

	/**
	 * Looks up the blog row's views once at inflation, so later binds reuse them through the
	 * holder instead of calling findViewById again.
	 */
	private void findView(BlogViewHolder holder, View view) {
		holder.avatar = (ImageView) view.findViewById(R.id.imageview);
		holder.nickname = (TextView) view.findViewById(R.id.m_textview_0);
		holder.e_renzheng = (ImageView) view.findViewById(R.id.m_imageview_1);
		holder.e_ic_24hdoctor = (ImageView) view.findViewById(R.id.m_imageview_2);
		holder.time = (TextView) view.findViewById(R.id.m_textview_1);
		holder.deptandlevel = (TextView) view.findViewById(R.id.m_textview_2);
		holder.blog_title = (TextView) view.findViewById(R.id.m_textview_3);
		holder.blog_image = (ImageView) view.findViewById(R.id.m_imageview_3);
		holder.blog_content = (TextView) view.findViewById(R.id.m_textview_4);
		holder.blog_praise_num = (TextView) view.findViewById(R.id.m_textview_5);
		holder.blog_reply_num = (TextView) view.findViewById(R.id.m_textview_6);

	}

	/**
	 * The topic and service layouts share these ids, so findView1 and findView2 do the same
	 * lookups on different layouts.
	 */
	private void findView1(TopicViewHolder holder, View view) {
		holder.avatar = (ImageView) view.findViewById(R.id.imageview);
		holder.nickname = (TextView) view.findViewById(R.id.m_textview_0);
		holder.e_renzheng = (ImageView) view.findViewById(R.id.m_imageview_1);
		holder.e_ic_24hdoctor = (ImageView) view.findViewById(R.id.m_imageview_2);
		holder.time = (TextView) view.findViewById(R.id.m_textview_1);
		holder.deptandlevel = (TextView) view.findViewById(R.id.m_textview_2);
		holder.kind = (TextView) view.findViewById(R.id.m_textview_3);
		holder.layout = (RelativeLayout) view.findViewById(R.id.layout);
		holder.topic_avatar = (ImageView) view.findViewById(R.id.m_imageview_3);
		holder.topic_title = (TextView) view.findViewById(R.id.m_textview_4);
		holder.topic_kind = (TextView) view.findViewById(R.id.m_textview_5);
		holder.topic_position = (TextView) view.findViewById(R.id.m_textview_6);

	}

	private void findView2(ServiceViewHolder holder, View view) {
		holder.avatar = (ImageView) view.findViewById(R.id.imageview);
		holder.nickname = (TextView) view.findViewById(R.id.m_textview_0);
		holder.e_renzheng = (ImageView) view.findViewById(R.id.m_imageview_1);
		holder.e_ic_24hdoctor = (ImageView) view.findViewById(R.id.m_imageview_2);
		holder.time = (TextView) view.findViewById(R.id.m_textview_1);
		holder.deptandlevel = (TextView) view.findViewById(R.id.m_textview_2);
		holder.kind = (TextView) view.findViewById(R.id.m_textview_3);
		holder.layout = (RelativeLayout) view.findViewById(R.id.layout);
		holder.topic_avatar = (ImageView) view.findViewById(R.id.m_imageview_3);
		holder.topic_title = (TextView) view.findViewById(R.id.m_textview_4);
		holder.topic_kind = (TextView) view.findViewById(R.id.m_textview_5);
		holder.topic_position = (TextView) view.findViewById(R.id.m_textview_6);
	}

	/**
	 * Caches the views of one blog row; the topic and service holders below have identical fields
	 * but stay separate types, each tied to its own tag key.
	 */
	private static class BlogViewHolder {
		ImageView avatar, e_renzheng, e_ic_24hdoctor, blog_image;
		TextView nickname, time, deptandlevel, blog_title, blog_content,
				blog_praise_num, blog_reply_num;
	}

	private static class TopicViewHolder {
		ImageView avatar, e_renzheng, e_ic_24hdoctor, topic_avatar;
		TextView nickname, time, deptandlevel, kind, topic_title, topic_kind,
				topic_position;
		RelativeLayout layout;
	}

	private static class ServiceViewHolder {
		ImageView avatar, e_renzheng, e_ic_24hdoctor, topic_avatar;
		TextView nickname, time, deptandlevel, kind, topic_title, topic_kind,
				topic_position;
		RelativeLayout layout;
	}

}
