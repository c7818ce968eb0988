/*
 * Lists rows between a header that a pull-down reveals and a footer that a tap or pull-up
 * triggers, and reports each to an IXListViewListener. onTouchEvent turns finger travel into a
 * header height or an upward pull distance. On release it starts a refresh or a load, or snaps
 * back. The refreshing and loading flags block any second start until the owner calls stopRefresh
 * or stopLoadMore. The header's layout height is the release threshold in both directions.
 */
package com.torrorio.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.torrorio.sftflyz.activity.R;

/**
 * 下拉刷新、上拉加载的ListView。头部(位置0)在构造时加入，尾部只加一次；
 * 顶部下拉超过头部高度松开时回调onRefresh，点击尾部或在末尾上拉时回调onLoadMore。
 */
public class XListView extends ListView {

	/**
	 * Finger travel is divided by this, so a 90 px drag opens the header only 50 px.
	 */
	private static final float PULL_RATIO = 1.8f;

	private IXListViewListener listener;
	private View headerContent, footerContent;
	private TextView headerHint, headerTime, footerHint;
	private int headerHeight;// 松开即刷新的高度
	private int visibleHeight;// 头部当前露出的高度
	private float lastY = -1;
	private float pullUp;// 末尾上拉的距离
	private boolean pullRefresh = true, pullLoad = true, refreshing, loading;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.xlistview_header, this, false);
		headerContent = header.findViewById(R.id.xlistview_header_content);
		headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		headerTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		// Must be read before setVisibleHeight(0) below, which writes 0 into these same layout
		// params.
		headerHeight = headerContent.getLayoutParams().height;
		setVisibleHeight(0);
		addHeaderView(header, null, false);

		View footer = inflater.inflate(R.layout.xlistview_footer, this, false);
		footerContent = footer.findViewById(R.id.xlistview_footer_content);
		footerHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		footerContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer, null, false);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefresh = enable;
		if (!enable) {
			setVisibleHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoad = enable;
		footerContent.setVisibility(enable ? View.VISIBLE : View.GONE);
		if (enable) {
			footerHint.setText(R.string.xlistview_footer_hint_normal);
		}
	}

	public void stopRefresh() {
		refreshing = false;
		headerHint.setText(R.string.xlistview_header_hint_normal);
		setVisibleHeight(0);
	}

	public void stopLoadMore() {
		loading = false;
		footerHint.setText(R.string.xlistview_footer_hint_normal);
	}

	public void setRefreshTime(String time) {
		headerTime.setText(time);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A gesture whose DOWN never reached this view is picked up here, so its first move gives
		// dy 0.
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			pullUp = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// A move down resizes the header only while the list's top is showing, and a move up
			// shrinks it while any of it is shown. Returning true skips the list's own scroll for
			// that move. For example, y 100, 140, 200 gives dy 40 and 60, so the header grows to
			// 22 and then to 55 px, truncated at each step.
			if (pullRefresh && !refreshing && getFirstVisiblePosition() == 0
					&& (visibleHeight > 0 || dy > 0)) {
				setVisibleHeight((int) (visibleHeight + dy / PULL_RATIO));
				headerHint.setText(visibleHeight > headerHeight ? R.string.xlistview_header_hint_ready
						: R.string.xlistview_header_hint_normal);
				return true;
			}
			// The last position is the footer, so this holds only when the footer is on screen.
			// The move is not consumed, so the list still scrolls.
			if (pullLoad && !loading && getLastVisiblePosition() == getCount() - 1 && (pullUp > 0 || dy < 0)) {
				// The distance is raw and clamped at 0: dy -30 makes 30, then dy +50 gives max(0,
				// -20) = 0.
				pullUp = Math.max(0, pullUp - dy);
				footerHint.setText(pullUp > headerHeight ? R.string.xlistview_footer_hint_ready
						: R.string.xlistview_footer_hint_normal);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			// A header that is already refreshing stays open. Otherwise it snaps to headerHeight
			// and refreshes, or it collapses.
			if (!refreshing && visibleHeight > 0) {
				if (pullRefresh && visibleHeight > headerHeight) {
					refreshing = true;
					headerHint.setText(R.string.xlistview_header_hint_loading);
					setVisibleHeight(headerHeight);
					if (listener != null) {
						listener.onRefresh();
					}
				} else {
					setVisibleHeight(0);
				}
			}
			if (pullUp > headerHeight) {
				startLoadMore();
			} else if (!loading) {
				footerHint.setText(R.string.xlistview_footer_hint_normal);
			}
			pullUp = 0;
			break;
		}
		// DOWN, UP and unconsumed moves still reach ListView, so scrolling and item clicks keep
		// working.
		return super.onTouchEvent(ev);
	}

	private void startLoadMore() {
		// Guards both the footer tap and the pull-up release, so onLoadMore runs at most once per
		// stopLoadMore.
		if (!pullLoad || loading) {
			return;
		}
		loading = true;
		footerHint.setText(R.string.xlistview_header_hint_loading);
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	private void setVisibleHeight(int height) {
		visibleHeight = Math.max(0, height);
		ViewGroup.LayoutParams lp = headerContent.getLayoutParams();
		lp.height = visibleHeight;
		headerContent.setLayoutParams(lp);
	}

	/**
	 * 刷新与加载的回调
	 */
	public interface IXListViewListener {
		/**
		 * Called from onTouchEvent on release. The owner ends it with stopRefresh.
		 */
		void onRefresh();

		/**
		 * Called on a footer tap or a long enough pull-up. The owner ends it with stopLoadMore.
		 */
		void onLoadMore();
	}
}
