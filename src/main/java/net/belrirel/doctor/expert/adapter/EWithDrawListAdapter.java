/*
 * Shows withdrawal records as rows of e_withdraw_layout, each with the bank name and the last five
 * characters of the card, the applied amount after a yuan sign, and the registration date. A null
 * or empty list yields one placeholder row from getEmptyView.
 */
package net.belrirel.doctor.expert.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import net.belrirel.doctor.R;
import net.belrirel.doctor.adapter.BaseAdapter;
import net.belrirel.doctor.expert.entity.EWithDrawInfo;

public class EWithDrawListAdapter extends BaseAdapter{
	private ArrayList<EWithDrawInfo> withdrawList;
	/**
	 * These hold the values of the row bound most recently; getView overwrites them on every call
	 * and uses them only within that call.
	 */
	private String bankname;
	private String cardnum;
	private String applyfee;
	private String regdate;

	public EWithDrawListAdapter(Context mContext, ArrayList<EWithDrawInfo> withdrawList) {
		super(mContext);
		this.withdrawList = withdrawList;
	}

	@Override
	public int getCount() {
		// A null or empty list counts as one row so getView can return the placeholder instead of
		// indexing the list.
		int count = withdrawList == null ? 1 : withdrawList.size();
		return (count == 0) ? 1 : count;
	}

	public boolean isEmpty() {
		int count = withdrawList == null ? 0 : withdrawList.size();
		return count == 0;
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
		if (isEmpty()) {
			return getEmptyView(parent);
		}
		ViewHolder holder;
		// Child views are looked up once per inflated row and kept in a holder under R.id.TAG.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.e_withdraw_layout, null);
			holder = new ViewHolder();
			holder.textView1 = (TextView) convertView.findViewById(R.id.e_textview1);
			holder.textView2 = (TextView) convertView.findViewById(R.id.e_textview2);
			holder.textView3 = (TextView) convertView.findViewById(R.id.e_textview3);
			convertView.setTag(R.id.TAG, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.id.TAG);
		}

		EWithDrawInfo info = withdrawList.get(position);
		bankname = info.getBankname();
		cardnum = info.getBankcard();
		applyfee = info.getApplyfee();
		regdate = info.getRegdate();
		
		// The card string needs at least five characters; a 16-character card gives characters 12
		// to 16, shown after the bank name in parentheses.
		String tail = cardnum.substring(cardnum.length()-5);
		holder.textView1.setText(bankname+"("+tail+")");
		holder.textView2.setText("￥"+applyfee);
		holder.textView3.setText(regdate);

		return convertView;
	}
	private static class ViewHolder {
		private TextView textView1;
		private TextView textView2;
		private TextView textView3;
	}

}
