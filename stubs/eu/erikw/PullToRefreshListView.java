/*
 * A small working replacement for the PullToRefreshListView library, not the real library.
 * A ListView with a header line that is hidden until the list, scrolled to its top, is pulled
 * down: it shows the pull text, past a threshold the release text; releasing there shows the
 * refreshing text and calls the OnRefreshListener; onRefreshComplete hides it again (with the
 * time of that refresh under the texts once setShowLastUpdatedText(true)).
 * Item click and long-click positions count from the first data row (the header is not one).
 */
package eu.erikw;

import java.text.DateFormat;
import java.util.Date;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Unlike the real library, the header does not follow the finger or bounce back: it only changes
 * its text and appears or disappears. A pull counts only when the touch goes down with the first
 * row visible and no refresh running. Moving more than 60 dp below that point gives RELEASE, and
 * REFRESHING lasts until onRefreshComplete.
 */
public class PullToRefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int IDLE = 0;
	private static final int PULL = 1;
	private static final int RELEASE = 2;
	private static final int REFRESHING = 3;

	private TextView headerText;
	private OnRefreshListener refreshListener;
	private String textPull = "", textRelease = "", textRefreshing = "", textLastUpdate = "";
	private boolean showLastUpdated;
	private String lastUpdated;
	private int state = IDLE;
	private float downY = -1;
	private int threshold;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		threshold = (int) (60 * density);
		headerText = new TextView(context);
		headerText.setGravity(Gravity.CENTER);
		headerText.setPadding(0, (int) (12 * density), 0, (int) (12 * density));
		headerText.setVisibility(View.GONE);
		LinearLayout header = new LinearLayout(context);
		header.addView(headerText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		addHeaderView(header, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener l) {
		refreshListener = l;
	}

	public void setTextPullToRefresh(String text) {
		textPull = text;
	}

	public void setTextReleaseToRefresh(String text) {
		textRelease = text;
	}

	public void setTextRefreshing(String text) {
		textRefreshing = text;
	}

	public void setTextLastUpdate(String text) {
		textLastUpdate = text;
	}

	public void setShowLastUpdatedText(boolean show) {
		showLastUpdated = show;
	}

	public void onRefreshComplete() {
		lastUpdated = DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date());
		setState(IDLE);
	}

	private void setState(int newState) {
		state = newState;
		if (state == IDLE) {
			headerText.setVisibility(View.GONE);
			return;
		}
		String text = state == PULL ? textPull : state == RELEASE ? textRelease : textRefreshing;
		if (showLastUpdated && lastUpdated != null)
			text = text + "\n" + textLastUpdate + " " + lastUpdated;
		headerText.setText(text);
		headerText.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = state != REFRESHING && getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (downY >= 0 && state != REFRESHING) {
				float pulled = ev.getY() - downY;
				if (pulled > 0 && getFirstVisiblePosition() == 0)
					setState(pulled > threshold ? RELEASE : PULL);
				else
					setState(IDLE);
			}
			break;
		case MotionEvent.ACTION_UP:
			downY = -1;
			if (state == RELEASE) {
				setState(REFRESHING);
				if (refreshListener != null)
					refreshListener.onRefresh();
			} else if (state == PULL)
				setState(IDLE);
			break;
		case MotionEvent.ACTION_CANCEL:
			downY = -1;
			if (state != REFRESHING)
				setState(IDLE);
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void setOnItemClickListener(final AdapterView.OnItemClickListener listener) {
		if (listener == null) {
			super.setOnItemClickListener(null);
			return;
		}
		super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int dataPosition = position - getHeaderViewsCount();
				if (dataPosition >= 0)
					listener.onItemClick(parent, view, dataPosition, id);
			}
		});
	}

	@Override
	public void setOnItemLongClickListener(final AdapterView.OnItemLongClickListener listener) {
		if (listener == null) {
			super.setOnItemLongClickListener(null);
			return;
		}
		super.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				int dataPosition = position - getHeaderViewsCount();
				if (dataPosition < 0)
					return false;
				return listener.onItemLongClick(parent, view, dataPosition, id);
			}
		});
	}
}
