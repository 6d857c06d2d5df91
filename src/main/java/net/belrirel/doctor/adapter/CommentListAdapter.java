/*
 * Shows one floor of a thread in a ListView: the floor's own message first, then the replies in
 * it. Each author's name is marked when its id equals the thread starter's id. Tapping any row
 * points SendCommentActivity's parentid at that row's author, shows the send bar and prefills the
 * input, so the context must be a SendCommentActivity.
 */
package net.belrirel.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import net.belrirel.doctor.R;
import net.belrirel.doctor.SendCommentActivity;
import net.belrirel.doctor.model.entity.FloorDetailInfor;
import net.belrirel.doctor.model.entity.ReplyFloorListInfor;
import net.belrirel.doctor.util.BaseUtil;

/**
 * 楼层：第一行是这一楼，其后是楼中的回复；点击一行即回复该行的作者
 */
public class CommentListAdapter extends BaseAdapter {
	private FloorDetailInfor infor;
	private ArrayList<ReplyFloorListInfor> replys;
	/** 楼主(帖子作者)的id */
	private String id;

	public CommentListAdapter(Context context, FloorDetailInfor infor, ArrayList<ReplyFloorListInfor> replys, String id) {
		super(context);
		this.infor = infor;
		this.replys = replys;
		this.id = id;
		// 默认回复这一楼的作者
		SendCommentActivity host = (SendCommentActivity) context;
		if (host.parentid == null && infor != null)
			host.parentid = infor.getClient_infor().split(",")[0];
	}

	private int head() {
		return infor == null ? 0 : 1;
	}

	@Override
	public int getCount() {
		int count = head() + (replys == null ? 0 : replys.size());
		// An empty floor still reports one row so that getView can return the placeholder.
		return count == 0 ? 1 : count;
	}

	@Override
	public boolean isEmpty() {
		// Counts only real rows; getCount still returns 1 when this is true.
		return head() + (replys == null ? 0 : replys.size()) == 0;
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
		// The R.id.TAG tag holds the name view and marks a view inflated here; views without it,
		// such as the placeholder, are replaced. The delete button is hidden once, at inflation.
		if (convertView == null || convertView.getTag(R.id.TAG) == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_reply, null);
			convertView.setTag(R.id.TAG, convertView.findViewById(R.id.t_name));
			convertView.findViewById(R.id.t_delete).setVisibility(View.GONE);
		}
		String client_infor, content, regdate;
		if (position < head()) {
			client_infor = infor.getClient_infor();
			content = infor.getContent();
			regdate = infor.getRegdate();
		} else {
			ReplyFloorListInfor r = replys.get(position - head());
			client_infor = r.getClient_infor();
			content = r.getContent();
			regdate = r.getRegdate();
		}
		// Field 0 is the author id and field 2 the shown name; with fewer than three fields the
		// indexing throws.
		final String[] arr = client_infor.split(",");
		((TextView) convertView.getTag(R.id.TAG)).setText(arr[0].equals(id) ? arr[2] + "（楼主）" : arr[2]);
		((TextView) convertView.findViewById(R.id.t_time)).setText(BaseUtil.transTime(regdate));
		((TextView) convertView.findViewById(R.id.t_content)).setText(content);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SendCommentActivity host = (SendCommentActivity) mContext;
				host.parentid = arr[0];
				host.layout_send.setVisibility(View.VISIBLE);
				host.btn_close.setVisibility(View.GONE);
				host.mEditText.setText("回复" + arr[2] + ":");
				// The cursor goes after the prefix so the user types straight after it.
				host.mEditText.setSelection(host.mEditText.length());
				host.mEditText.requestFocus();
			}
		});
		return convertView;
	}
}
