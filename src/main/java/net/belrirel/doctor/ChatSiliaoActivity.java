/*
 * Copies the caller's extras under the names ChatActivity reads, using mobile when no client_id is
 * given, before the parent setup runs.
 */
package net.belrirel.doctor;

import android.content.Intent;
import android.os.Bundle;

import net.belrirel.doctor.chathx.ChatActivity;

/**
 * 私聊：调用处给的 client_id(或 mobile，即聊天帐号)、nickname、avatar 换成 ChatActivity 的参数
 */
public class ChatSiliaoActivity extends ChatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent it = getIntent();
		if (it.getStringExtra("client_id") == null)
			it.putExtra("client_id", it.getStringExtra("mobile"));
		it.putExtra("tonickname", it.getStringExtra("nickname"));
		it.putExtra("toAvatar", it.getStringExtra("avatar"));
		super.onCreate(savedInstanceState);
	}
}
