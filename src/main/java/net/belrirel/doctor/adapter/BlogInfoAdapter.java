/*
 * Feeds a ListView whose first row is the post and whose other rows are its replies, or one
 * placeholder row when there are no replies. Each row's kind comes from its position and head(),
 * so the post field and the reply list together set the layout. After changing either, the host
 * must call notifyDataSetChanged; only setTopic does this itself. Favorite, delete and reply
 * actions all cast mContext to BlogInfoActivity and pass the work to it, so the adapter must be
 * built with that activity as its context.
 */
package net.belrirel.doctor.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import net.belrirel.doctor.BlogInfoActivity;
import net.belrirel.doctor.BlogNewReplaceActivity;
import net.belrirel.doctor.R;
import net.belrirel.doctor.SendCommentActivity;
import net.belrirel.doctor.ShowLargePicActivity;
import net.belrirel.doctor.model.SysCache;
import net.belrirel.doctor.model.entity.Blog;
import net.belrirel.doctor.model.entity.Reply;
import net.belrirel.doctor.model.entity.TopicInfo;
import net.belrirel.doctor.util.BaseUtil;

import xtom.frame.XtomActivity;
import xtom.frame.image.load.XtomImageTask;

/**
 * 帖子详情：第一行是帖子(收藏、删帖)，其后是回复(删评论，点击进入楼层)
 */
public class BlogInfoAdapter extends BaseAdapter {
	/**
	 * Null means no post row; head() turns this into a row offset of 0 or 1.
	 */
	private Blog info;
	private TopicInfo topic;
	private ArrayList<Reply> replies;
	/** "1"：从专题的帖子列表进入，不再显示所属专题 */
	private String flag0;
	/** 正在删除的回复，删除成功后由BlogInfoActivity移出列表 */
	public Reply reply;

	/**
	 * Keeps references to the given lists, not copies, so later changes to replies appear after
	 * notifyDataSetChanged.
	 */
	public BlogInfoAdapter(Context context, Blog info, TopicInfo topic, ArrayList<Reply> replies, int fla, String flag0) {
		super(context);
		this.info = info;
		this.topic = topic;
		this.replies = replies;
		this.flag0 = flag0;
	}

	/**
	 * Does not refresh the list, unlike setTopic; call notifyDataSetChanged afterwards.
	 */
	public void setInfo(Blog info) {
		this.info = info;
	}

	public void setTopic(TopicInfo topic) {
		this.topic = topic;
		notifyDataSetChanged();
	}

	public void setFlag0(String flag0) {
		this.flag0 = flag0;
	}

	/**
	 * Offset of the first reply row: 1 when a post is set, else 0.
	 */
	private int head() {
		return info == null ? 0 : 1;
	}

	@Override
	public int getCount() {
		// There is always at least one row after the head, because a placeholder stands in for an
		// empty reply list. Example: a post with 3 replies gives 4 rows, and a post with no
		// replies gives 2.
		return head() + (replies == null || replies.size() == 0 ? 1 : replies.size());
	}

	@Override
	public int getItemViewType(int position) {
		// Type 0 is the post, 1 a reply and 2 the placeholder. When there are no replies, every
		// row after the head is type 2.
		return position < head() ? 0 : (replies == null || replies.size() == 0 ? 2 : 1);
	}

	@Override
	public int getViewTypeCount() {
		// Must match the number of distinct values getItemViewType returns, or the list could
		// recycle a view into the wrong kind of row.
		return 3;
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
		// The list only passes back a convertView of the same view type, so a null check is enough
		// to pick the layout.
		switch (getItemViewType(position)) {
		case 0:
			if (convertView == null)
				convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_bloginfo, null);
			setBlog(convertView);
			return convertView;
		case 1:
			if (convertView == null)
				convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_reply, null);
			// Subtracts the head offset, so with a post set, position 1 reads replies.get(0).
			setReply(convertView, replies.get(position - head()));
			return convertView;
		default:
			return getEmptyView(parent);
		}
	}

	private boolean isMine(String client_id) {
		// Compares against the cached current user's id; the reply author's id is field 0 of its
		// client_infor.
		return SysCache.getUser().getId().equals(client_id);
	}

	/**
	 * Shows field 2 of the comma-separated client_infor as the author name, so that string needs
	 * at least three fields or the indexing throws. Listeners are set again on every bind so that
	 * a recycled row acts on the current post.
	 */
	private void setBlog(View view) {
		((TextView) view.findViewById(R.id.t_title)).setText(info.getHeadline());
		((TextView) view.findViewById(R.id.t_name)).setText(info.getClient_infor().split(",")[2] + "  "
				+ BaseUtil.transTime(info.getRegdate()));
		((TextView) view.findViewById(R.id.t_content)).setText(info.getContent());
		TextView text_topic = (TextView) view.findViewById(R.id.t_topic);
		// The topic link is hidden when no topic is known yet or when flag0 is "1".
		if (topic == null || "1".equals(flag0)) {
			text_topic.setVisibility(View.GONE);
		} else {
			text_topic.setVisibility(View.VISIBLE);
			text_topic.setText("来自专题：" + topic.getTitle());
			text_topic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent(mContext, BlogNewReplaceActivity.class);
					it.putExtra("topic_id", info.getTopic_id());
					it.putExtra("topic_name", topic.getTitle());
					it.putExtra("topic_avatar", topic.getImgurl());
					mContext.startActivity(it);
				}
			});
		}
		ImageView image = (ImageView) view.findViewById(R.id.t_image);
		// If new URL cannot parse the image address it throws MalformedURLException, and the image
		// is hidden instead of loaded.
		try {
			((XtomActivity) mContext).imageWorker.loadImage(new XtomImageTask(image, new URL(info.getImgurl()), mContext));
			image.setVisibility(View.VISIBLE);
		} catch (MalformedURLException e) {
			image.setVisibility(View.GONE);
		}
		// Opens the picture viewer with a one-element list starting at index 0.
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<String> imagelist = new ArrayList<String>();
				imagelist.add(info.getImgurl());
				Intent it = new Intent(mContext, ShowLargePicActivity.class);
				it.putExtra("imagelist", imagelist);
				it.putExtra("position", 0);
				mContext.startActivity(it);
			}
		});
		view.findViewById(R.id.t_favorite).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((BlogInfoActivity) mContext).shoucang();
			}
		});
		// 作者和专题创建者可以删帖
		View delete = view.findViewById(R.id.t_delete);
		// While topic is null the topic-owner check is skipped, so only the post's author sees the
		// button until setTopic supplies the topic.
		delete.setVisibility(isMine(info.getClient_id()) || (topic != null && isMine(topic.getClient_id())) ? View.VISIBLE : View.GONE);
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing is sent until the user confirms. "1" selects post removal here; reply
				// deletion passes "2".
				confirm("确定要删除该帖子吗?", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						((BlogInfoActivity) mContext).remove("1", info.getId(), info.getTopic_id(), "删帖");
					}
				});
			}
		});
	}

	/**
	 * Binds one reply. The name is kept as a final local so the click handler can pass it on.
	 */
	private void setReply(View view, final Reply r) {
		final String name = r.getClient_infor().split(",")[2];
		((TextView) view.findViewById(R.id.t_name)).setText(name);
		((TextView) view.findViewById(R.id.t_time)).setText(BaseUtil.transTime(r.getRegdate()));
		((TextView) view.findViewById(R.id.t_content)).setText(r.getContent());
		// 自己的回复，或自己帖子下的回复可以删除
		View delete = view.findViewById(R.id.t_delete);
		// The post-author check is skipped while info is null, leaving only the reply-author
		// check.
		delete.setVisibility(isMine(r.getClient_infor().split(",")[0]) || (info != null && isMine(info.getClient_id())) ? View.VISIBLE : View.GONE);
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirm("确定要删除该回复吗?", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Each confirmed delete overwrites this field, so only the most recent
						// reply is held.
						reply = r;
						((BlogInfoActivity) mContext).remove("2", r.getId(), info.getId(), "删评论");
					}
				});
			}
		});
		// 进入楼层，回复这一楼
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the post id, the reply id, the shown name and the post author's id. The
				// result returns to BlogInfoActivity under request code R.id.m_button_3.
				Intent it = new Intent(mContext, SendCommentActivity.class);
				it.putExtra("blog_id", info.getId());
				it.putExtra("reply_id", r.getId());
				it.putExtra("name", name);
				it.putExtra("id", info.getClient_id());
				it.putExtra("flag", "1");
				((BlogInfoActivity) mContext).startActivityForResult(it, R.id.m_button_3);
			}
		});
	}

	/**
	 * The negative button has no listener, so cancelling only closes the dialog.
	 */
	private void confirm(String msg, DialogInterface.OnClickListener ok) {
		new AlertDialog.Builder(mContext).setMessage(msg).setPositiveButton("确定", ok)
				.setNegativeButton("取消", null).show();
	}
}
