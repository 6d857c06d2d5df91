/*
 * Binds each ChatSession to a conversation row showing the peer's nickname, the digest and time of
 * the last message, an unread badge and an avatar loaded through XtomImageWorker. The last
 * message, or a placeholder built when there is none, is stored on the row under R.id.button. Code
 * reading that tag can therefore always find the session's chatservice_type and packdetail_id.
 * Rows are recycled on a null check alone, so every field is rewritten on each bind.
 */
package net.belrirel.doctor.mother.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMMessage;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.belrirel.doctor.BaseImageTask;
import net.belrirel.doctor.R;
import net.belrirel.doctor.chathx.db.ChatSession;
import net.belrirel.doctor.chathx.utils.CommonUtils;
import net.belrirel.doctor.util.BaseUtil;

import xtom.frame.image.load.XtomImageWorker;

/**
 * 会话列表：对方头像、昵称、最后一条消息、时间和未读数。每行以 R.id.button 标记该会话的最后一条消息，
 * 还没有消息的会话(如系统会话)标记一条带会话服务类型和服务包id的空消息
 */
public class MChatAllAdapter extends ArrayAdapter<ChatSession> {
	private XtomImageWorker imageWorker;

	public MChatAllAdapter(Context context, int resource, List<ChatSession> objects) {
		super(context, resource, objects);
		imageWorker = new XtomImageWorker(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.listitem_topicmessage, parent, false);
		ChatSession session = getItem(position);
		EMMessage last = session.getLastMsg(getContext());
		TextView content = (TextView) convertView.findViewById(R.id.m_textview_1);
		TextView time = (TextView) convertView.findViewById(R.id.m_textview_2);
		// With no message yet, a blank TXT message carries the session's service type and pack id,
		// so the R.id.button tag is never null. Content and time are cleared to wipe text left by
		// a recycled row.
		if (last == null) {
			last = EMMessage.createSendMessage(EMMessage.Type.TXT);
			last.setAttribute("chatservice_type", session.getChatservice_type());
			last.setAttribute("packdetail_id", session.getPackdetail_id());
			content.setText("");
			time.setText("");
		} else {
			content.setText(CommonUtils.getMessageDigest(last, getContext()));
			// The message time in milliseconds is first formatted to the server pattern so that
			// transTime can turn it into relative text.
			time.setText(BaseUtil.transTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(last.getMsgTime()))));
		}
		convertView.setTag(R.id.button, last);
		((TextView) convertView.findViewById(R.id.m_textview_0)).setText(session.getNickname());
		int unread = session.getUnreadCount(getContext());
		TextView count = (TextView) convertView.findViewById(R.id.m_textview_3);
		// The badge hides at zero, and its background goes by digit count. 1 to 9 use the first
		// drawable, 10 to 99 the second, and 100 or more the third with the text "99+"; for
		// example, 150 shows "99+".
		count.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
		count.setBackgroundResource(unread < 10 ? R.drawable.bg_firstpage_count1 : unread < 100 ? R.drawable.bg_firstpage_count2
				: R.drawable.bg_firstpage_count3);
		count.setText(unread < 100 ? String.valueOf(unread) : "99+");
		ImageView avatar = (ImageView) convertView.findViewById(R.id.imageview);
		try {
			// An avatar string that is not a valid URL shows the img_wu placeholder instead of
			// loading.
			imageWorker.loadImage(new BaseImageTask(avatar, new URL(session.getAvatar()), getContext()));
		} catch (MalformedURLException e) {
			avatar.setImageResource(R.drawable.img_wu);
		}
		return convertView;
	}
}
