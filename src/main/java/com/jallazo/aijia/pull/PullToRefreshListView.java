package com.jallazo.aijia.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The pull-to-refresh layout around a plain ListView, which carries no header or footer views:
 * item positions stay list indexes.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context) {
		// Built with no attributes; XML attributes apply only to the layout around it.
		return new ListView(context);
	}
}
