/*
 * Works the same as ExportAdapter except that rows inflate export_item2. That layout must still
 * hold a TextView with id export_item_txt, because getView finds the text view by that id and
 * writes lsList[position] into it.
 */
package com.jallazo.aijia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jallazo.aijia.R;

public class ExportAdapter2 extends BaseAdapter {
	private Context context;
	private String[] lsList;

	public ExportAdapter2(Context context, String[] lsList) {
		this.context = context;
		this.lsList = lsList;
	}

	@Override
	public int getCount() {
		// lsList must be non-null, and its length sets the row count.
		return lsList.length;
	}

	@Override
	public Object getItem(int position) {
		return lsList[position];
	}

	@Override
	public long getItemId(int position) {
		return lsList[position].hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.export_item2, null);
		}
		TextView textView = (TextView) convertView
				.findViewById(R.id.export_item_txt);
		textView.setText(lsList[position]);
		return convertView;
	}
}
