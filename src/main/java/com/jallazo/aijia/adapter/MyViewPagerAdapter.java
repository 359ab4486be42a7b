package com.jallazo.aijia.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.ArrayList;

/**
 * Pager of the share sheet: page i shows the i-th grid of the list.
 */
public class MyViewPagerAdapter extends PagerAdapter {

	/**
	 * Page i is element i; the list is held as given, so changing it needs notifyDataSetChanged.
	 */
	private ArrayList<GridView> array;

	/**
	 * The context is not needed: the grids are already built.
	 */
	public MyViewPagerAdapter(Context context, ArrayList<GridView> array) {
		this.array = array;
	}

	@Override
	public int getCount() {
		return array != null ? array.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the grid itself as its key, so a page matches its key by
		// identity.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		GridView page = array.get(position);
		// A view can have only one parent, so a reused grid leaves its old parent before it is
		// added.
		if (page.getParent() != null) {
			((ViewGroup) page.getParent()).removeView(page);
		}
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

}
