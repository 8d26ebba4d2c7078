package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Renrivo.android.david.R;

/**
 * Stand-in for the base view of the pull-to-refresh library (com.handmark.pulltorefresh.library,
 * in the locally changed form the app calls), written from the app's calls. A vertical
 * LinearLayout: header (layout pull_to_refresh_header), the refreshable view, footer (layout
 * pull_up_to_refresh_header). Dragging down at the top of the view (or up at its bottom, when
 * allowed) shows the header (footer) with the pull label, past the release distance the release
 * label; letting go there starts refreshing and calls OnRefreshListener.onRefresh(true for pull
 * down, false for pull up) until onRefreshComplete. Touch events are watched on their way to
 * the refreshable view, which still gets all of them.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh(boolean _fIsPullDown);
	}

	private static final int STATE_RESET = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;

	// index 0: pull-down header, index 1: pull-up footer
	private String[] m_straPullLabel = { "Pull to refresh...", "Pull to refresh..." };
	private String[] m_straReleaseLabel = { "Release to refresh...", "Release to refresh..." };
	private String[] m_straRefreshingLabel = { "Loading...", "Loading..." };

	private T m_refreshableView = null;
	private View[] m_vaHeader = new View[2];
	private TextView[] m_tvaLabel = new TextView[2];
	private View[] m_vaProgress = new View[2];
	private TextView m_tvUpdate = null;
	private TextView m_tvSubHeader = null;

	private OnRefreshListener m_onRefreshListener = null;
	private int m_nState = STATE_RESET;
	private boolean m_fPullDown = true;
	private boolean m_fPullToRefreshEnabled = true;
	private boolean m_fAllowPullDown = true;
	private boolean m_fAllowPullUp = false;
	private boolean m_fDisableScrollingWhileRefreshing = true;
	private float m_fYDown = 0;
	private int m_nTouchSlop = 0;
	private int m_nReleaseDistance = 0;

	public PullToRefreshBase(Context _context) {
		this(_context, null);
	}

	public PullToRefreshBase(Context _context, AttributeSet _attrs) {
		super(_context, _attrs);
		setOrientation(LinearLayout.VERTICAL);
		m_nTouchSlop = ViewConfiguration.get(_context).getScaledTouchSlop();
		m_nReleaseDistance = (int) (60 * getResources().getDisplayMetrics().density);

		LayoutInflater inflater = LayoutInflater.from(_context);
		m_vaHeader[0] = inflater.inflate(R.layout.pull_to_refresh_header, this, false);
		m_vaHeader[1] = inflater.inflate(R.layout.pull_up_to_refresh_header, this, false);
		m_tvaLabel[0] = (TextView) m_vaHeader[0].findViewById(R.id.pull_to_refresh_text);
		m_tvaLabel[1] = (TextView) m_vaHeader[1].findViewById(R.id.pull_up_to_refresh_text);
		m_vaProgress[0] = m_vaHeader[0].findViewById(R.id.pull_to_refresh_progress);
		m_vaProgress[1] = m_vaHeader[1].findViewById(R.id.pull_up_to_refresh_progress);
		m_tvUpdate = (TextView) m_vaHeader[0].findViewById(R.id.update_text);
		m_tvSubHeader = (TextView) m_vaHeader[1].findViewById(R.id.update_pull_up_text);

		m_refreshableView = createRefreshableView(_context, _attrs);
		addView(m_vaHeader[0]);
		addView(m_refreshableView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
		addView(m_vaHeader[1]);
		setState(STATE_RESET);
	}

	protected abstract T createRefreshableView(Context _context, AttributeSet _attrs);

	public abstract boolean isReadyForPullDown();

	public abstract boolean isReadyForPullUp();

	public T getRefreshableView() {
		return m_refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener _listener) {
		m_onRefreshListener = _listener;
	}

	public boolean isRefreshing() {
		return m_nState == STATE_REFRESHING;
	}

	public void onRefreshComplete() {
		setState(STATE_RESET);
	}

	public void setDisableScrollingWhileRefreshing(boolean _fDisable) {
		m_fDisableScrollingWhileRefreshing = _fDisable;
	}

	public void setPullToRefreshEnabled(boolean _fEnabled) {
		m_fPullToRefreshEnabled = _fEnabled;
		// a pull in progress is dropped; a running refresh goes on until onRefreshComplete
		if (!_fEnabled && (m_nState == STATE_PULL || m_nState == STATE_RELEASE)) {
			setState(STATE_RESET);
		}
	}

	public boolean getPullToRefreshEnabled() {
		return m_fPullToRefreshEnabled;
	}

	public void setAllowPullDown(boolean _fAllow) {
		m_fAllowPullDown = _fAllow;
	}

	public boolean isPullDownAllowed() {
		return m_fAllowPullDown;
	}

	public void setAllowPullUp(boolean _fAllow) {
		m_fAllowPullUp = _fAllow;
	}

	public void setPullLabel(String _strLabel, boolean _fPullDown) {
		m_straPullLabel[_fPullDown ? 0 : 1] = _strLabel;
		updateLabels();
	}

	public void setReleaseLabel(String _strLabel, boolean _fPullDown) {
		m_straReleaseLabel[_fPullDown ? 0 : 1] = _strLabel;
		updateLabels();
	}

	public void setRefreshingLabel(String _strLabel, boolean _fPullDown) {
		m_straRefreshingLabel[_fPullDown ? 0 : 1] = _strLabel;
		updateLabels();
	}

	/** The "last update" line of the pull-down header. */
	public void setUpdateText(String _strText) {
		m_tvUpdate.setText(_strText);
	}

	/** The status line under the label of the pull-up footer. */
	public void setSubHeaderLabel(String _strText) {
		m_tvSubHeader.setText(_strText);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent _event) {
		if (m_nState == STATE_REFRESHING && m_fDisableScrollingWhileRefreshing) {
			return true;
		}
		switch (_event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			m_fYDown = _event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			handlePull(_event.getY() - m_fYDown);
			break;
		case MotionEvent.ACTION_UP:
			if (m_nState == STATE_RELEASE) {
				setState(STATE_REFRESHING);
				if (m_onRefreshListener != null) {
					m_onRefreshListener.onRefresh(m_fPullDown);
				}
			} else if (m_nState != STATE_REFRESHING) {
				setState(STATE_RESET);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (m_nState != STATE_REFRESHING) {
				setState(STATE_RESET);
			}
			break;
		}
		return super.dispatchTouchEvent(_event);
	}

	/** _fDistance: finger movement since the down event, positive downwards. */
	private void handlePull(float _fDistance) {
		if (m_nState == STATE_REFRESHING) {
			return;
		}
		if (m_nState == STATE_RESET) {
			if (!m_fPullToRefreshEnabled) {
				return;
			}
			if (_fDistance > m_nTouchSlop && m_fAllowPullDown && isReadyForPullDown()) {
				m_fPullDown = true;
			} else if (_fDistance < -m_nTouchSlop && m_fAllowPullUp && isReadyForPullUp()) {
				m_fPullDown = false;
			} else {
				return;
			}
		}
		float fPulled = m_fPullDown ? _fDistance : -_fDistance;
		if (fPulled >= m_nReleaseDistance) {
			setState(STATE_RELEASE);
		} else if (fPulled > 0) {
			setState(STATE_PULL);
		} else {
			setState(STATE_RESET);
		}
	}

	private void setState(int _nState) {
		m_nState = _nState;
		m_vaHeader[0].setVisibility(_nState != STATE_RESET && m_fPullDown ? View.VISIBLE : View.GONE);
		m_vaHeader[1].setVisibility(_nState != STATE_RESET && !m_fPullDown ? View.VISIBLE : View.GONE);
		updateLabels();
	}

	private void updateLabels() {
		for (int i = 0; i < 2; i++) {
			boolean fActive = (i == 0) == m_fPullDown;
			String strLabel = m_straPullLabel[i];
			if (fActive && m_nState == STATE_RELEASE) {
				strLabel = m_straReleaseLabel[i];
			} else if (fActive && m_nState == STATE_REFRESHING) {
				strLabel = m_straRefreshingLabel[i];
			}
			m_tvaLabel[i].setText(strLabel);
			m_vaProgress[i].setVisibility(fActive && m_nState == STATE_REFRESHING ? View.VISIBLE : View.GONE);
		}
	}
}
