/*
 * Shows an eight-row list from a ReportNewBootPageData, pairing a fixed text label with the value
 * and unit of one items field. Rows are inflated from the same activity_p10dashboard_item layout
 * and recycled through a ViewHolder tag. Only the value and unit come from the report. The fields
 * read, in row order, are fev1_fvc, fvc_p, fev1_p, pef_p, fef2575_p, fef25_p, fef50_p and fef75_p.
 */
package com.dratator.dratator.activity.mypaient;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dratator.dratator.R;
import com.dratator.dratator.data.ReportNewBootPageData;

public class P10NewDashboardAdapter extends BaseAdapter {
	private ReportNewBootPageData pulmDetalisData;

	private Context context;

	public P10NewDashboardAdapter(Context context,
								  ReportNewBootPageData pulmDetalisData) {
		this.context = context;
		this.pulmDetalisData = pulmDetalisData;
	}

	@Override
	public int getCount() {
		// Eight rows, matching positions 0 to 7 in getView; a larger count would leave rows that
		// no branch fills.
		return 8;
	}

	@Override
	public ReportNewBootPageData getItem(int position) {
		// Returns the whole report for any position rather than a per-row entry.
		return pulmDetalisData;
	}

	@Override
	public long getItemId(int position) {
		// Position doubles as the id, tied to the fixed branch order below.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated only when no recycled one is passed in; the cached holder then
		// serves every later bind of it.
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
			holder = (ViewHolder) convertView.getTag();
		}
		// Labels are literal strings, not the name field of the data, so a row's label stays the
		// same whatever the report holds; e.g. position 1 shows "FVC(L)" beside fvc_p's value and
		// unit.
		if (position == 0) {
			holder.nameText.setText(
			"FEV1/FVC");
			holder.valueText.setText(pulmDetalisData.items.fev1_fvc.value);
			holder.danweiText.setText(pulmDetalisData.items.fev1_fvc.unit);
		} else if (position == 1) {
			holder.nameText.setText(
			"FVC(L)");
			holder.valueText.setText(pulmDetalisData.items.fvc_p.value);
			holder.danweiText.setText(pulmDetalisData.items.fvc_p.unit);
		} else if (position == 2) {
			holder.nameText.setText(
					"FEV1(L)");
			holder.valueText.setText(pulmDetalisData.items.fev1_p.value);
			holder.danweiText.setText(pulmDetalisData.items.fev1_p.unit);
		} else if (position == 3) {
			holder.nameText.setText(
					"PEF(L/S)");
			holder.valueText.setText(pulmDetalisData.items.pef_p.value);
			holder.danweiText.setText(pulmDetalisData.items.pef_p.unit);
		} else if (position == 4) {
			holder.nameText.setText(
					"FEF2575(L/S)");
			holder.valueText.setText(pulmDetalisData.items.fef2575_p.value);
			holder.danweiText.setText(pulmDetalisData.items.fef2575_p.unit);
		} else if (position == 5) {
			holder.nameText.setText(
					"FEF25(L/S)");
			holder.valueText.setText(pulmDetalisData.items.fef25_p.value);
			holder.danweiText.setText(pulmDetalisData.items.fef25_p.unit);
		} else if (position == 6) {
			// Here fef50_p (position 6) comes before fef75_p (position 7), the reverse of the
			// order used by P10DashboardAdapter.
			holder.nameText.setText(
					"FEF50(L/S)");
			holder.valueText.setText(pulmDetalisData.items.fef50_p.value);
			holder.danweiText.setText(pulmDetalisData.items.fef50_p.unit);
		} else if (position == 7) {
			holder.nameText.setText(
					"FEF75(L/S)");
			holder.valueText.setText(pulmDetalisData.items.fef75_p.value);
			holder.danweiText.setText(pulmDetalisData.items.fef75_p.unit);
		}

		// Every position from 0 to 7 overwrites all three TextViews, so a recycled row never keeps
		// old text.
		return convertView;
	}

	/**
	 * Caches the three lookups for one row; being a non-static inner class, it keeps a reference
	 * to its adapter.
	 */
	class ViewHolder {
		public TextView nameText;
		public TextView valueText;
		public TextView danweiText;
	}
}
