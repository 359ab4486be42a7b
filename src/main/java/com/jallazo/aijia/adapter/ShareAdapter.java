/*
 * Splits a list of share targets into pages of six and adapts one page to a grid. The constructor
 * fixes the slice of the list this page covers, and getItem, getItemId and getView all index the
 * whole list from that slice's start. Cells are built once and reused when the grid passes one
 * back.
 */
package com.jallazo.aijia.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

/**
 * One page of the share sheet's grid: the six targets of page `page` of apps. Each cell is a
 * TextView with the target's icon ("img", a drawable id) above its name ("name").
 */
public class ShareAdapter extends BaseAdapter {

	/** Targets shown on one page. */
	private static final int PAGE_SIZE = 6;

	private Context context;
	private List<HashMap<String, Object>> apps;
	private int start;
	private int count;

	public ShareAdapter(Context context, List<HashMap<String, Object>> apps, int page) {
		this.context = context;
		this.apps = apps;
		// Page 2 starts at index 12 of the full list.
		start = page * PAGE_SIZE;
		int size = apps != null ? apps.size() : 0;
		// With 14 targets, page 2 gets min(6, 14 - 12) = 2 cells and page 3 gets max(0, 14 - 18) =
		// 0; a null list also gives 0, so getView is then never called.
		count = Math.max(0, Math.min(PAGE_SIZE, size - start));
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int position) {
		return apps.get(start + position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the index in the whole list, so ids stay distinct across pages.
		return start + position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView cell;
		// Any other recycled view is ignored and a new cell is built.
		if (convertView instanceof TextView) {
			cell = (TextView) convertView;
		} else {
			float density = context.getResources().getDisplayMetrics().density;
			// Padding is 10 dp in pixels: at density 2 that is 20 px around the cell and 10 px
			// between icon and text.
			int pad = (int) (10 * density);
			cell = new TextView(context);
			cell.setGravity(Gravity.CENTER);
			cell.setPadding(pad, pad, pad, pad);
			cell.setCompoundDrawablePadding(pad / 2);
			cell.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
		}
		HashMap<String, Object> app = apps.get(start + position);
		Object img = app.get("img");
		Object name = app.get("name");
		// A missing or non-Integer "img" gives 0, which leaves no drawable above the text.
		cell.setCompoundDrawablesWithIntrinsicBounds(0,
				img instanceof Integer ? (Integer) img : 0, 0, 0);
		cell.setText(name != null ? name.toString() : "");
		return cell;
	}

}
