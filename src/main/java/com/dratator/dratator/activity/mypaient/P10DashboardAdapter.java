/*
 * Shows a fixed list of sixteen rows, each giving the name, value and unit of one field of the
 * items object held by a ReportNewBootPageData. The list calls getCount for the number of rows,
 * then getView for each visible position. getView either reuses a recycled row through the
 * ViewHolder kept in its tag, or inflates activity_p10dashboard_item and caches its three
 * TextViews. It then picks the field by position, in a fixed order from fvc_r to fef50_p. The
 * report is set once in the constructor and read on every bind, so it, its items and each of the
 * sixteen fields must be non-null before the list is drawn.
 */
package com.dratator.dratator.activity.mypaient;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dratator.dratator.R;
import com.dratator.dratator.data.PulmItemsData;
import com.dratator.dratator.data.ReportNewBootPageData;

public class P10DashboardAdapter extends BaseAdapter {
	/**
	 * Kept by reference and read afresh on each getView call, so later changes to its fields
	 * appear when rows are next bound.
	 */
	private ReportNewBootPageData pulmDetalisData;

	/**
	 * Used only to obtain a LayoutInflater when a new row has to be built.
	 */
	private Context context;

	public P10DashboardAdapter(Context context,
			ReportNewBootPageData pulmDetalisData) {
		this.context = context;
		this.pulmDetalisData = pulmDetalisData;
	}

	@Override
	public int getCount() {
		// Fixed at sixteen to match positions 0 to 15 in getView; a row past 15 would match no
		// branch, so it would show text left by a recycled row or whatever the layout holds when
		// freshly inflated.
		return 16;
	}

	@Override
	public PulmItemsData getItem(int position) {
		// Returns the same items object for every position, not the single field shown in that
		// row.
		return pulmDetalisData.items;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids stay tied to a field only while the branch order
		// below is unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// convertView is null when the list has no recycled row to offer; the row is then inflated
		// once and its findViewById results are stored in the tag, so later binds of that row skip
		// the lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_p10dashboard_item, null);
			holder.nameText = (TextView) convertView.findViewById(R.id.name);
			holder.valueText = (TextView) convertView.findViewById(R.id.value);
			holder.danweiText = (TextView) convertView
					.findViewById(R.id.danwei);
			convertView.setTag(holder);
		} else {
			// A recycled row still carries the text of the position it last showed; each branch
			// below sets all three TextViews, so nothing stale survives for positions 0 to 15.
			holder = (ViewHolder) convertView.getTag();
		}
		// Position selects the field: for example position 3 binds items.fvc_p and position 12
		// binds items.fef75_r, so this chain sets the on-screen order.
		if (position == 0) {
			holder.nameText.setText(pulmDetalisData.items.fvc_r.name);
			holder.valueText.setText(pulmDetalisData.items.fvc_r.value);
			holder.danweiText.setText(pulmDetalisData.items.fvc_r.unit);
		} else if (position == 1) {
			holder.nameText.setText(pulmDetalisData.items.fev1_r.name);
			holder.valueText.setText(pulmDetalisData.items.fev1_r.value);
			holder.danweiText.setText(pulmDetalisData.items.fev1_r.unit);
		} else if (position == 2) {
			holder.nameText.setText(pulmDetalisData.items.fev1_fvc.name);
			holder.valueText.setText(pulmDetalisData.items.fev1_fvc.value);
			holder.danweiText.setText(pulmDetalisData.items.fev1_fvc.unit);
		} else if (position == 3) {
			holder.nameText.setText(pulmDetalisData.items.fvc_p.name);
			holder.valueText.setText(pulmDetalisData.items.fvc_p.value);
			holder.danweiText.setText(pulmDetalisData.items.fvc_p.unit);
		} else if (position == 4) {
			holder.nameText.setText(pulmDetalisData.items.fev1_p.name);
			holder.valueText.setText(pulmDetalisData.items.fev1_p.value);
			holder.danweiText.setText(pulmDetalisData.items.fev1_p.unit);
		} else if (position == 5) {
			holder.nameText.setText(pulmDetalisData.items.fev1_fvc_p.name);
			holder.valueText.setText(pulmDetalisData.items.fev1_fvc_p.value);
			holder.danweiText.setText(pulmDetalisData.items.fev1_fvc_p.unit);
		} else if (position == 6) {
			holder.nameText.setText(pulmDetalisData.items.pef_r.name);
			holder.valueText.setText(pulmDetalisData.items.pef_r.value);
			holder.danweiText.setText(pulmDetalisData.items.pef_r.unit);
		} else if (position == 7) {
			holder.nameText.setText(pulmDetalisData.items.fef2575_r.name);
			holder.valueText.setText(pulmDetalisData.items.fef2575_r.value);
			holder.danweiText.setText(pulmDetalisData.items.fef2575_r.unit);
		} else if (position == 8) {
			holder.nameText.setText(pulmDetalisData.items.fef25_r.name);
			holder.valueText.setText(pulmDetalisData.items.fef25_r.value);
			holder.danweiText.setText(pulmDetalisData.items.fef25_r.unit);
		} else if (position == 9) {
			holder.nameText.setText(pulmDetalisData.items.pef_p.name);
			holder.valueText.setText(pulmDetalisData.items.pef_p.value);
			holder.danweiText.setText(pulmDetalisData.items.pef_p.unit);
		} else if (position == 10) {
			holder.nameText.setText(pulmDetalisData.items.fef2575_p.name);
			holder.valueText.setText(pulmDetalisData.items.fef2575_p.value);
			holder.danweiText.setText(pulmDetalisData.items.fef2575_p.unit);
		} else if (position == 11) {
			holder.nameText.setText(pulmDetalisData.items.fef25_p.name);
			holder.valueText.setText(pulmDetalisData.items.fef25_p.value);
			holder.danweiText.setText(pulmDetalisData.items.fef25_p.unit);
		} else if (position == 12) {
			// fef75 comes before fef50 here, in both the _r pair (12, 13) and the _p pair (14,
			// 15).
			holder.nameText.setText(pulmDetalisData.items.fef75_r.name);
			holder.valueText.setText(pulmDetalisData.items.fef75_r.value);
			holder.danweiText.setText(pulmDetalisData.items.fef75_r.unit);
		} else if (position == 13) {
			holder.nameText.setText(pulmDetalisData.items.fef50_r.name);
			holder.valueText.setText(pulmDetalisData.items.fef50_r.value);
			holder.danweiText.setText(pulmDetalisData.items.fef50_r.unit);
		} else if (position == 14) {
			holder.nameText.setText(pulmDetalisData.items.fef75_p.name);
			holder.valueText.setText(pulmDetalisData.items.fef75_p.value);
			holder.danweiText.setText(pulmDetalisData.items.fef75_p.unit);
		} else if (position == 15) {
			holder.nameText.setText(pulmDetalisData.items.fef50_p.name);
			holder.valueText.setText(pulmDetalisData.items.fef50_p.value);
			holder.danweiText.setText(pulmDetalisData.items.fef50_p.unit);
		}

		// Either the freshly inflated row or the recycled one, now carrying this position's text.
		return convertView;
	}

	/**
	 * Holds the three TextView lookups for one row; as a non-static inner class each instance also
	 * keeps a reference to its adapter.
	 */
	class ViewHolder {
		public TextView nameText;
		public TextView valueText;
		public TextView danweiText;
	}
}
