/*
 * Feeds a list widget one row per BaikeBean, showing only its title. getView inflates
 * view_baike_item only when no recycled row is passed in, and keeps the title TextView in a
 * BaikeViewholder set as the view's tag. On reuse it reads the holder back from the tag, then sets
 * the text from list.get(position).
 */
package com.jallazo.aijia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jallazo.aijia.R;
import com.jallazo.aijia.bean.BaikeBean;

import java.util.ArrayList;
import java.util.List;

public class BaikeAdapter extends BaseAdapter {
	
	/**
	 * Overwritten on every getView call, so it only ever holds the most recently bound bean.
	 */
	private BaikeBean bean;
	private List<BaikeBean> list = new ArrayList<BaikeBean>();
	private Context context;
	
	
	public BaikeAdapter(List<BaikeBean> list,Context context) {
		this.list = list;
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return list!=null? list.size():0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position, so row data is read only inside getView.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		BaikeViewholder vh;

		if (convertView == null) {
			vh = new BaikeViewholder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.view_baike_item, null);

			vh.title = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(vh);

		} else {
			vh = (BaikeViewholder) convertView.getTag();
		}
		
		bean = list.get(position);
		vh.title.setText(bean.getTitle());
		
		
		return convertView;
	}
	
	class BaikeViewholder{
		TextView title;
	}

}
