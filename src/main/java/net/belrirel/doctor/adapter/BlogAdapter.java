/*
 * Adapter for a list of Blog posts built from listitem_blog rows. Each row shows the title, the
 * content, the formatted time with like and reply counts, and an image loaded through the host
 * activity's imageWorker. The context must be an XtomActivity, since getView casts it for image
 * loading and for starting BlogInfoActivity with request code 0, passing blog_id and the row
 * position.
 */
package net.belrirel.doctor.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import net.belrirel.doctor.BaseImageTask;
import net.belrirel.doctor.BlogInfoActivity;
import net.belrirel.doctor.R;
import net.belrirel.doctor.model.entity.Blog;
import net.belrirel.doctor.util.BaseUtil;

import xtom.frame.XtomActivity;

/**
 * 帖子列表：点击一行打开帖子(请求码0，返回后刷新)
 */
public class BlogAdapter extends BaseAdapter {
	private ArrayList<Blog> blogs;
	private ListView mListView;

	public BlogAdapter(Context context, ArrayList<Blog> blogs, ListView listView, String from) {
		super(context);
		this.blogs = blogs;
		this.mListView = listView;
	}

	@Override
	public int getCount() {
		// A null or empty list still reports one row, the hint from getEmptyView.
		return isEmpty() ? 1 : blogs.size();
	}

	@Override
	public boolean isEmpty() {
		return blogs == null || blogs.size() == 0;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (isEmpty())
			return getEmptyView(parent);
		// The R.id.TAG tag caches the row's ImageView; a recycled view without that tag is
		// replaced by a freshly inflated row.
		if (convertView == null || convertView.getTag(R.id.TAG) == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_blog, null);
			convertView.setTag(R.id.TAG, convertView.findViewById(R.id.t_image));
		}
		final Blog blog = blogs.get(position);
		((TextView) convertView.findViewById(R.id.t_title)).setText(blog.getHeadline());
		((TextView) convertView.findViewById(R.id.t_content)).setText(blog.getContent());
		((TextView) convertView.findViewById(R.id.t_time)).setText(BaseUtil.transTime(blog.getRegdate())
				+ "   赞 " + blog.getGoodcount() + "   回复 " + blog.getReplycount());
		// The image is made visible first because a recycled row may have been hidden by an
		// earlier malformed URL.
		ImageView image = (ImageView) convertView.getTag(R.id.TAG);
		try {
			image.setVisibility(View.VISIBLE);
			((XtomActivity) mContext).imageWorker.loadImage(new BaseImageTask(image, new URL(blog.getImgurl()), mContext, mListView));
		} catch (MalformedURLException e) {
			// A malformed image URL hides the image area for this row only.
			image.setVisibility(View.GONE);
		}
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, BlogInfoActivity.class);
				it.putExtra("blog_id", blog.getId());
				// position is final, so the listener keeps the index of the row it was bound to.
				it.putExtra("position", position);
				((Activity) mContext).startActivityForResult(it, 0);
			}
		});
		return convertView;
	}
}
