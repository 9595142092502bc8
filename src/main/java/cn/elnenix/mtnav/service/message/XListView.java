/*
 * A ListView with a pull-down header and a pull-up footer, both driven from onTouchEvent. Each has
 * a state of normal, ready or loading. Moving the finger grows the header height or a footer pull
 * distance, and passing the header's full height switches to ready. Lifting the finger while ready
 * switches to loading and calls onRefresh or onLoadMore. Loading blocks further pulls until the
 * caller calls stopRefresh or stopLoadMore.
 */
package cn.elnenix.mtnav.service.message;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.elnenix.mtnav.R;

/**
 * 可下拉刷新、上拉加载更多的列表。
 * 在列表顶部下拉，头部随手指展开，超过头部高度后松开即刷新；在列表底部上拉超过同样的距离后松开，或点击底部，即加载更多。
 * 刷新和加载结束后由调用者调用stopRefresh和stopLoadMore。
 */
public class XListView extends ListView {

	/**
	 * Shared by header and footer: normal shows the pull hint, ready shows the release hint, and
	 * loading shows the progress bar.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;
	// 手指移动距离与头部展开高度之比
	private static final float OFFSET_RATIO = 1.8f;

	private IXListViewListener mListener;
	/**
	 * -1 means no finger position yet; ACTION_MOVE then takes the current position as its start,
	 * so a move arriving without its DOWN doesn't jump.
	 */
	private float mLastY = -1;

	private View mHeaderContent;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgressBar;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	/**
	 * Full header height from the layout, also used as the pull distance the footer needs before
	 * it becomes ready.
	 */
	private int mHeaderHeight;
	private int mHeaderState = STATE_NORMAL;

	private View mFooterContent;
	private ProgressBar mFooterProgressBar;
	private TextView mFooterHint;
	private int mFooterState = STATE_NORMAL;
	/**
	 * How far the finger has pushed upward at the bottom, after dividing by OFFSET_RATIO; reset on
	 * DOWN and on release.
	 */
	private float mFooterPull;
	private boolean mPullLoadEnable;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.xlistview_header, null);
		mHeaderContent = header.findViewById(R.id.xlistview_header_content);
		mHeaderArrow = (ImageView) header.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgressBar = (ProgressBar) header.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		// 布局中给出的是展开后的高度，收起时为0
		mHeaderHeight = mHeaderContent.getLayoutParams().height;
		setHeaderVisibleHeight(0);
		// Header and footer are added as non-selectable rows, so they don't take clicks or
		// selection as list items.
		addHeaderView(header, null, false);

		View footer = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = footer.findViewById(R.id.xlistview_footer_content);
		mFooterProgressBar = (ProgressBar) footer.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer, null, false);
		// The footer starts hidden; callers must call setPullLoadEnable(true) to allow loading
		// more.
		setPullLoadEnable(false);
	}

	/** 是否可以上拉加载更多，不可以时隐藏底部 */
	public void setPullLoadEnable(boolean enable) {
		mPullLoadEnable = enable;
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
		// The footer state is reset too, so switching the setting also ends any loading state left
		// over.
		setFooterState(STATE_NORMAL);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	/** 刷新结束，收起头部 */
	public void stopRefresh() {
		// Only a refresh in progress is ended; at other times a header the user is pulling is left
		// alone.
		if (mHeaderState == STATE_LOADING) {
			setHeaderState(STATE_NORMAL);
			setHeaderVisibleHeight(0);
		}
	}

	/** 加载更多结束 */
	public void stopLoadMore() {
		if (mFooterState == STATE_LOADING) {
			setFooterState(STATE_NORMAL);
		}
	}

	/** 头部显示的上次刷新时间 */
	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mFooterPull = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			// deltaY is positive when the finger moves down; raw screen coordinates keep the value
			// steady while the list itself moves.
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			int visible = mHeaderContent.getLayoutParams().height;
			// The header can be pulled only while the first row is visible and no refresh is
			// running; once it is partly open, upward moves shrink it too.
			if (getFirstVisiblePosition() == 0 && mHeaderState != STATE_LOADING
					&& (visible > 0 || deltaY > 0)) {
				// 在顶部下拉或收回头部
				setHeaderVisibleHeight(visible + (int) (deltaY / OFFSET_RATIO));
				// With a 60 px header, 126 px of downward movement opens 70 px, which is past 60,
				// so the header becomes ready.
				setHeaderState(mHeaderContent.getLayoutParams().height > mHeaderHeight ? STATE_READY
						: STATE_NORMAL);
				// Keeping the selection at 0 holds the list at its top while the header grows.
				setSelection(0);
			} else if (mPullLoadEnable && mFooterState != STATE_LOADING
					&& getLastVisiblePosition() == getCount() - 1) {
				// 在底部上拉
				mFooterPull = Math.max(0, mFooterPull - deltaY / OFFSET_RATIO);
				// Upward movement gives a negative deltaY, so subtracting grows the pull, which
				// never drops below 0. With a 60 px header, 108 px up gives exactly 60, which is
				// not yet ready; anything more makes it ready.
				setFooterState(mFooterPull > mHeaderHeight ? STATE_READY : STATE_NORMAL);
			}
			break;
		default:
			// 松开或取消
			mLastY = -1;
			// On release a ready header stays open at full height while loading and a normal one
			// collapses; a header that is already loading is left as it is.
			if (mHeaderState == STATE_READY) {
				setHeaderState(STATE_LOADING);
				setHeaderVisibleHeight(mHeaderHeight);
				if (mListener != null) {
					mListener.onRefresh();
				}
			} else if (mHeaderState == STATE_NORMAL) {
				setHeaderVisibleHeight(0);
			}
			if (mFooterState == STATE_READY) {
				startLoadMore();
			}
			// The footer pull resets whether or not loading started.
			mFooterPull = 0;
			break;
		}
		// The event always goes on to ListView, so scrolling and item clicks still work during a
		// pull.
		return super.onTouchEvent(ev);
	}

	private void startLoadMore() {
		// Guards both the release and the footer click, so only one load runs at a time and none
		// starts while loading more is disabled.
		if (!mPullLoadEnable || mFooterState == STATE_LOADING) {
			return;
		}
		setFooterState(STATE_LOADING);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	private void setHeaderVisibleHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
		// Negative heights from upward moves are clamped to 0.
		lp.height = Math.max(0, height);
		mHeaderContent.setLayoutParams(lp);
	}

	private void setHeaderState(int state) {
		mHeaderState = state;
		mHeaderArrow.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		// The arrow turns 180 degrees while ready, to show that releasing will refresh.
		mHeaderArrow.setRotation(state == STATE_READY ? 180 : 0);
		mHeaderProgressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
		mHeaderHint.setText(state == STATE_READY ? R.string.xlistview_header_hint_ready
				: state == STATE_LOADING ? R.string.xlistview_header_hint_loading
						: R.string.xlistview_header_hint_normal);
	}

	private void setFooterState(int state) {
		mFooterState = state;
		// While loading, the footer shows only the progress bar; otherwise it shows only the hint,
		// whose text depends on ready or normal.
		mFooterProgressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		mFooterHint.setVisibility(state == STATE_LOADING ? View.GONE : View.VISIBLE);
		mFooterHint.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready
				: R.string.xlistview_footer_hint_normal);
	}

	/** 下拉刷新和加载更多的回调 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
