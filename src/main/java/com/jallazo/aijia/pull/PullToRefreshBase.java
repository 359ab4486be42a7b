package com.jallazo.aijia.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A vertical layout holding one list. A drag down that starts with the list at its top calls the
 * header listener; a drag up that starts with the list at its end calls the footer listener. The
 * drag has to pass a threshold (three touch slops, at least 50 px) while the list is still at that
 * edge. From then on the refresh is in progress and no other pull starts one until
 * onRefreshComplete(); the rest of that gesture is taken from the list, so it is no click.
 */
public abstract class PullToRefreshBase<T extends AbsListView> extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onRefresh();
	}

	public interface OnFooterRefreshListener {
		void onRefresh();
	}

	private final T refreshableView;
	private final int threshold;
	private OnHeaderRefreshListener headerListener;
	private OnFooterRefreshListener footerListener;
	/**
	 * Set by a pull and cleared only by onRefreshComplete.
	 */
	private boolean refreshing = false;

	// The gesture in progress.
	private float downY;
	private boolean startAtTop;
	private boolean startAtBottom;
	private boolean pulled;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// With a 24 px slop the drag must pass 72 px; with an 8 px slop, 50 px.
		threshold = Math.max(ViewConfiguration.get(context).getScaledTouchSlop() * 3, 50);
		refreshableView = createRefreshableView(context);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	/**
	 * Makes the list this layout holds; called once, from the constructor.
	 */
	protected abstract T createRefreshableView(Context context);

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		headerListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		footerListener = listener;
	}

	/**
	 * Ends the refresh, so that the next pull starts one again.
	 */
	public void onRefreshComplete() {
		refreshing = false;
	}

	/**
	 * Watched here rather than in onInterceptTouchEvent: the list forbids interception as soon as
	 * it starts to scroll, which is before the threshold.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
			pulled = false;
			// The edge is judged at the down, so a list that scrolls to its top mid-gesture starts
			// no refresh.
			startAtTop = isAtTop();
			startAtBottom = isAtBottom();
		} else if (pulled) {
			// After a pull, every event up to the next down is swallowed.
			return true;
		} else if (!refreshing
				&& (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP)) {
			float dy = ev.getY() - downY;
			// The edge is checked again, because the list may have scrolled since the down.
			boolean header = dy > threshold && headerListener != null && startAtTop && isAtTop();
			boolean footer = dy < -threshold && footerListener != null && startAtBottom
					&& isAtBottom();
			if (header || footer) {
				pulled = true;
				// The list has already seen this gesture, so a cancel makes it drop its pressed
				// state and scroll.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
				// Set before the call: a listener may end the refresh at once.
				refreshing = true;
				if (header) {
					headerListener.onRefresh();
				} else {
					footerListener.onRefresh();
				}
				return true;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * An empty list, or the first item shown with its top inside the list's padding.
	 */
	private boolean isAtTop() {
		ListAdapter adapter = refreshableView.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		if (refreshableView.getFirstVisiblePosition() != 0) {
			return false;
		}
		View first = refreshableView.getChildAt(0);
		// A first item with no child view yet counts as being at the top.
		return first == null || first.getTop() >= refreshableView.getPaddingTop();
	}

	/**
	 * An empty list, or the last item shown with its bottom inside the list's padding.
	 */
	private boolean isAtBottom() {
		ListAdapter adapter = refreshableView.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		if (refreshableView.getLastVisiblePosition() != adapter.getCount() - 1) {
			return false;
		}
		View last = refreshableView.getChildAt(refreshableView.getChildCount() - 1);
		// Unlike the top check, a missing last child counts as not being at the bottom.
		return last != null && last.getBottom()
				<= refreshableView.getHeight() - refreshableView.getPaddingBottom();
	}
}
