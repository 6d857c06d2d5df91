/*
 * Lists charge records through the shared BaseAdapter. Each row fills three TextViews that are
 * cached as an array on the row's R.id.TAG. A null or empty list turns into a single empty-state
 * row instead.
 */
package net.belrirel.doctor.mother.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import net.belrirel.doctor.R;
import net.belrirel.doctor.adapter.BaseAdapter;
import net.belrirel.doctor.model.entity.ChargeRecords;
import net.belrirel.doctor.util.BaseUtil;

/**
 * 充值记录：内容、金额、时间；空列表显示一行提示
 */
public class MChargeRecordsAdapter extends BaseAdapter {
	private ArrayList<ChargeRecords> records;

	public MChargeRecordsAdapter(Context context, ArrayList<ChargeRecords> records) {
		super(context);
		this.records = records;
	}

	@Override
	public int getCount() {
		// A null or empty list still reports one row, which getView turns into the empty view; for
		// example, 0 records gives a count of 1.
		return isEmpty() ? 1 : records.size();
	}

	@Override
	public boolean isEmpty() {
		return records == null || records.size() == 0;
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
		// A recycled view without the R.id.TAG holder, such as the empty-state view, is replaced
		// by a freshly inflated row.
		if (convertView == null || convertView.getTag(R.id.TAG) == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.m_listitem_record, null);
			// The holder order is fixed: index 0 is content, 1 is fee and 2 is time, as read
			// below.
			convertView.setTag(R.id.TAG, new TextView[] { (TextView) convertView.findViewById(R.id.m_textview_0),
					(TextView) convertView.findViewById(R.id.m_textview_1), (TextView) convertView.findViewById(R.id.m_textview_2) });
		}
		TextView[] views = (TextView[]) convertView.getTag(R.id.TAG);
		ChargeRecords record = records.get(position);
		views[0].setText(record.getContent());
		// The fee is shown as received with a yuan sign in front; for example, "50" becomes "￥50".
		views[1].setText("￥" + record.getFee());
		// The regdate goes through transTime, so a string it cannot parse is shown unchanged.
		views[2].setText(BaseUtil.transTime(record.getRegdate()));
		return convertView;
	}
}
