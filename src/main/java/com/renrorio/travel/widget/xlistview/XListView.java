/*
 * Extends ListView with a header row whose height follows a downward drag at the top of the list,
 * and a footer whose hint starts paging. onTouchEvent grows the header while the finger moves,
 * then on release either refreshes or collapses it, and may start a load more. setHeaderHeight
 * keeps the hint text in step with the state. The refreshing and loadingMore flags block new
 * requests until the owner calls stopRefresh or stopLoadMore after its IXListViewListener callback
 * has finished.
 */
package com.renrorio.travel.widget.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.renrorio.travel.R;

/**
 * A ListView with a pull-to-refresh header as row 0, showing the last refresh time, and, when
 * enabled, a load-more footer that a tap or a pull up at the end starts.
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * The header's height past which letting go refreshes, in dp.
	 */
	private static final int REFRESH_HEIGHT_DP = 60;
	/**
	 * A finger move is divided by this before it grows the header, so a 180 px drag opens it by
	 * 100 px.
	 */
	private static final float PULL_RATE = 1.8f;

	private IXListViewListener listener;
	private final View headerContent;
	private final TextView headerHint;
	private final TextView headerTime;
	private final View footer;
	private final TextView footerHint;
	private final int refreshHeight;
	private boolean pullLoadEnable;
	private boolean refreshing;
	private boolean loadingMore;
	private boolean pulledUp;
	private boolean pulledDown;
	private float lastY = -1;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The dp threshold in pixels: 60 at density 1, 120 at density 2.
		refreshHeight = (int) (REFRESH_HEIGHT_DP * context.getResources().getDisplayMetrics().density);
		View header = LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
		headerContent = header.findViewById(R.id.xlistview_header_content);
		headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint);
		headerTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		// Header and footer are non-selectable rows of the list, so getCount is the item count
		// plus two.
		addHeaderView(header, null, false);
		setHeaderHeight(0);
		footer = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
		footerHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint);
		footerHint.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer, null, false);
		setPullLoadEnable(false);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		// Only the hint is hidden; the footer row stays in the list and still counts in getCount.
		footerHint.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setRefreshTime(String time) {
		headerTime.setText(time);
	}

	public void stopRefresh() {
		refreshing = false;
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		loadingMore = false;
		footerHint.setText(R.string.xlistview_footer_hint_normal);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			pulledUp = false;
			pulledDown = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// The header is pulled only at the top of the list and outside a refresh; once it is
			// open, upward moves shrink it too. The event is consumed, so the list does not scroll
			// meanwhile.
			if (!refreshing && getFirstVisiblePosition() == 0
					&& (headerContent.getLayoutParams().height > 0 || deltaY > 0)) {
				setHeaderHeight((int) (headerContent.getLayoutParams().height + deltaY / PULL_RATE));
				pulledDown = true;
				return true;
			}
			// Moving up while the last row, the footer, is in view marks a pull up for the
			// release.
			if (deltaY < 0 && getLastVisiblePosition() >= getCount() - 1) {
				pulledUp = true;
			}
			break;
		// Any action other than down or move ends the gesture.
		default:
			lastY = -1;
			// Example: a 590 px drag down opens the header to 327 px, which is past the threshold,
			// so the header snaps to the threshold and onRefresh runs; a shorter pull closes it to
			// 0.
			if (!refreshing && headerContent.getLayoutParams().height > refreshHeight) {
				refreshing = true;
				setHeaderHeight(refreshHeight);
				if (listener != null) {
					listener.onRefresh();
				}
			} else if (!refreshing) {
				setHeaderHeight(0);
			}
			if (pulledUp) {
				startLoadMore();
			}
			// The list saw no move of a pull down: letting go is no tap on a row.
			if (pulledDown) {
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void startLoadMore() {
		// Refresh and load more never run together, and a second tap while loading does nothing.
		if (!pullLoadEnable || loadingMore || refreshing) {
			return;
		}
		loadingMore = true;
		footerHint.setText(R.string.xlistview_footer_hint_loading);
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	private void setHeaderHeight(int height) {
		// Negative heights from an upward drag are clamped to 0.
		height = Math.max(height, 0);
		if (refreshing) {
			headerHint.setText(R.string.xlistview_header_hint_loading);
		} else if (height > refreshHeight) {
			headerHint.setText(R.string.xlistview_header_hint_ready);
		} else {
			headerHint.setText(R.string.xlistview_header_hint_normal);
		}
		ViewGroup.LayoutParams params = headerContent.getLayoutParams();
		params.height = height;
		headerContent.setLayoutParams(params);
	}
}
