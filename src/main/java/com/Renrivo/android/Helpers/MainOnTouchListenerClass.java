/*
 * Slides the middle and right fragment views sideways with the finger by rewriting their left
 * margins, using the drag status kept in the static David.m_eDragStatus, which other classes also
 * read and set. ACTION_DOWN records the raw start point and both fragments' start positions.
 * ACTION_MOVE decides the gesture's direction and, while it is horizontal, moves the views.
 * ACTION_UP either starts the snap animations or resets the status. During a horizontal drag the
 * list's pull-to-refresh and item long-click listener are switched off and restored later, which
 * applies only if the two setters were called beforehand.
 */
package com.Renrivo.android.Helpers;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.Renrivo.android.david.David;
import com.Renrivo.android.david.globals;
import com.Renrivo.android.threads.TaskExecutor;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class MainOnTouchListenerClass implements View.OnTouchListener {
	/**
	 * Raw screen coordinates of ACTION_DOWN, the origin for every drag distance and for the
	 * 5-pixel direction test.
	 */
	private float m_fXPosMotionStart = 0;
	private float m_fYPosMotionStart = 0;
	private RelativeLayout.LayoutParams m_lpMiddle = null;
	private RelativeLayout.LayoutParams m_lpRight = null;
	/**
	 * Captured at ACTION_DOWN; MOVE adds the total finger distance to these start values, not to
	 * the current positions, so repeated moves never accumulate error.
	 */
	private float m_fMiddleFragmentStartPosX = 0;
	private float m_fRightFragmentStartPosX = 0;
	/**
	 * Set on DOWN and cleared on UP; a MOVE without a preceding DOWN returns early because the
	 * start values and m_lpMiddle/m_lpRight would be stale or null.
	 */
	private boolean m_fDownEventHappened = false;
	private PullToRefreshListView m_ptrlvMessageList = null;
	private AdapterView.OnItemLongClickListener m_oilclMessageList = null;
	/**
	 * Saved at DOWN so UP can restore whatever pull-to-refresh state existed before the drag
	 * forced it off.
	 */
	private boolean m_fPreviousPullToRefreshEnabled = true;

	public void setPullToRefreshListView(PullToRefreshListView _ptrlv) {
		Logger.enter();
		m_ptrlvMessageList = _ptrlv;
	}

	public void setLongClickListenerClass(AdapterView.OnItemLongClickListener _oilclListenerClass) {
		m_oilclMessageList = _oilclListenerClass;
	}

	@Override
	public boolean onTouch(View _v, MotionEvent _event) {
		Logger.enter(Logger.eLogLevel.VERBOSE);
		float fCurrentFingerPosX = _event.getRawX();
		Logger.v("Action:     " + _event.getAction());
		Logger.v("DragStatus: " + David.m_eDragStatus.name());

		boolean fReturnValue;
		
		// While an animation runs, every event is consumed and ignored so touches cannot fight the
		// animation over the margins.
		switch (David.m_eDragStatus) {
		case ANIMATION:
			return true;
		}

		if (_event.getAction() == MotionEvent.ACTION_DOWN) {
			if (m_ptrlvMessageList != null) {
				m_fPreviousPullToRefreshEnabled = m_ptrlvMessageList.getPullToRefreshEnabled();
			}
		}

		// During a horizontal drag, any action other than MOVE or UP (a second DOWN, CANCEL,
		// pointer events) is rewritten to UP and handled recursively, so the drag always ends
		// through the UP branch and its snap animation.
		if (David.m_eDragStatus == globals.eDragStati.HORIZONTAL) {
			if (m_ptrlvMessageList != null) {
				m_ptrlvMessageList.setPullToRefreshEnabled(false);
				if (m_oilclMessageList != null) {
					m_ptrlvMessageList.getRefreshableView().setOnItemLongClickListener(null);
				}
			}
			if ((_event.getAction() != MotionEvent.ACTION_MOVE) && (_event.getAction() != MotionEvent.ACTION_UP)) {
				_event.setAction(MotionEvent.ACTION_UP);
				onTouch(_v, _event);
				return true;
			}
		}

		switch (_event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			m_fDownEventHappened = true;
			m_fXPosMotionStart = _event.getRawX();
			m_fYPosMotionStart = _event.getRawY();
			m_lpMiddle = (RelativeLayout.LayoutParams)David.m_vMiddleFragment.getLayoutParams();
			m_fMiddleFragmentStartPosX = StaticMethods.getLeftMargin(David.m_vMiddleFragment);
			// Fresh params of the right fragment's current width and full height; MOVE sets their
			// left margin to place it.
			m_lpRight = new RelativeLayout.LayoutParams(David.m_vRightFragment.getWidth(), RelativeLayout.LayoutParams.MATCH_PARENT);
			m_fRightFragmentStartPosX = David.m_vRightFragment.getLeft();
			fReturnValue = false;
			break;

		case MotionEvent.ACTION_UP:
			m_fDownEventHappened = false;
			if (m_ptrlvMessageList != null) {
				m_ptrlvMessageList.setPullToRefreshEnabled(m_fPreviousPullToRefreshEnabled);
				
				// The long-click listener comes back after one second, posted to the list's
				// thread, and only if the status is NONE by then; a new drag started within that
				// second leaves it detached.
				TaskExecutor.executeAsynchronous(new Runnable() {
					@Override
					public void run() {
						Logger.enter();
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
							Logger.e(e.getMessage());
						}
						m_ptrlvMessageList.post(new Runnable() {
							@Override
							public void run() {
								if (David.m_eDragStatus == globals.eDragStati.NONE) {
									if (m_oilclMessageList != null) {
										m_ptrlvMessageList.getRefreshableView().setOnItemLongClickListener(m_oilclMessageList);
									}
								}
							}
						});
					}
				});
			}
			
			// With the right fragment visible, a net leftward move opens it fully, a rightward
			// move under 100 dip snaps both back side by side, and a rightward move of 100 dip or
			// more calls removeRightFragment; without a visible right fragment,
			// removeRightFragment is always called.
			if (David.m_eDragStatus == globals.eDragStati.HORIZONTAL) {
				if (David.m_vRightFragment.getVisibility() == View.VISIBLE) {
					if ((fCurrentFingerPosX - m_fXPosMotionStart) < 0) {
						// Finger moved from right to left
						David.m_animRunnerRight.runAnim(David.m_nRightFrameFullyVisibleMargin);
						David.m_animRunnerMiddle.runAnim(David.m_nMiddleFrameMinimumMargin);
					} else if ((fCurrentFingerPosX - m_fXPosMotionStart) < StaticMethods.getPxFromDip(100, David.m_theApplicationContext.getResources())) {
							// Right fragment goes after the left and middle ones, each overlap
							// reduced by the shade width; for example left 200, middle 300 and
							// shade 10 put the right fragment at 480 and the middle one at 190.
							David.m_animRunnerRight.runAnim(David.m_vLeftFragment.getWidth() + David.m_vMiddleFragment.getWidth() - 2 * David.m_nFragmentLeftShadeWidth);
							David.m_animRunnerMiddle.runAnim(David.m_vLeftFragment.getWidth() - David.m_nFragmentLeftShadeWidth);
					} else {
						AnimationRunnerClass.removeRightFragment();
					}
				} else {
					AnimationRunnerClass.removeRightFragment();
				}
				
				fReturnValue = true;
				
			} else {
				// A non-horizontal gesture just resets to NONE and returns false, leaving the
				// event unconsumed.
				StaticMethodsLocal.setDragStatus(globals.eDragStati.NONE, "onTouch, action up");
				fReturnValue = false;
			}
			
			break;

		case MotionEvent.ACTION_MOVE:
			if (m_fDownEventHappened == false) {
				return true;
			}
			calculateDragStatus(fCurrentFingerPosX, _event.getRawY());
			if (David.m_eDragStatus != globals.eDragStati.HORIZONTAL) {
				fReturnValue = false;
				break;
			}

			float fFingerDistanceX = fCurrentFingerPosX - m_fXPosMotionStart;

			if (David.m_vRightFragment.getVisibility() == View.VISIBLE) {
				// Right fragment follows the finger from its start position, clamped at the middle
				// frame's minimum margin as its leftmost point.
				int nMarginRight = (int) (m_fRightFragmentStartPosX + fFingerDistanceX);
				if (nMarginRight < David.m_nMiddleFrameMinimumMargin) {
					nMarginRight = David.m_nMiddleFrameMinimumMargin;
				}
				m_lpRight.setMargins(nMarginRight, 0, 0, 0);

				David.m_vRightFragment.setLayoutParams(m_lpRight);

				// When the middle fragment started pushed to its minimum, the finger distance is
				// reduced by the gap between the right fragment's fully visible position and the
				// middle fragment's right edge, so the middle one moves on from where the right
				// one meets it instead of jumping.
				if (m_fMiddleFragmentStartPosX <= David.m_nMiddleFrameMinimumMargin + David.m_nFragmentLeftShadeWidth) {
					fFingerDistanceX -= David.m_nMiddleFrameMinimumMargin + David.m_vMiddleFragment.getWidth() - David.m_nRightFrameFullyVisibleMargin - David.m_nFragmentLeftShadeWidth;
				}
			}

			int nMarginMiddle = (int) (m_fMiddleFragmentStartPosX + fFingerDistanceX);
			if (David.m_vRightFragment.getVisibility() == View.VISIBLE) {
				// Middle fragment stays pinned at the minimum until the right fragment's left edge
				// plus shade passes the middle fragment's right edge.
				if (StaticMethods.getLeftMargin(David.m_vRightFragment) + David.m_nFragmentLeftShadeWidth < David.m_vMiddleFragment.getWidth() + David.m_nMiddleFrameMinimumMargin) {
					nMarginMiddle = David.m_nMiddleFrameMinimumMargin;
				}
			} else {
				// Without a right fragment, the middle one is only kept from going left of the
				// minimum.
				if (nMarginMiddle < David.m_nMiddleFrameMinimumMargin) {
					nMarginMiddle = David.m_nMiddleFrameMinimumMargin;
				}
			}
			m_lpMiddle.setMargins(nMarginMiddle, 0, 0, 0);

			David.m_vMiddleFragment.setLayoutParams(m_lpMiddle);
			fReturnValue = true;

			break;

		// A second finger marks the gesture OTHER, which stops horizontal dragging until
		// pointer-up or UP sets NONE again.
		case MotionEvent.ACTION_POINTER_2_DOWN:
			// More than one finger on display
			StaticMethodsLocal.setDragStatus(globals.eDragStati.OTHER, "onTouch, pointer2down");
			fReturnValue = false;
			break;

		case MotionEvent.ACTION_POINTER_2_UP:
			// Only one finger left on display
			StaticMethodsLocal.setDragStatus(globals.eDragStati.NONE, "onTouch, pointer2up");
			fReturnValue = false;
			break;

		default:
			Logger.e("_event.getAction(): " + _event.getAction());
			fReturnValue = false;
			break;
		}

		return fReturnValue;
	}

	/**
	 * Fixes the direction once per gesture, only while the status is NONE and once either axis
	 * passes 5 raw pixels; ties count as horizontal, so 6 right and 6 down gives HORIZONTAL, while
	 * 3 right and 8 down gives OTHER.
	 */
	private void calculateDragStatus(float _fCurrentFingerPosX, float _fCurrentFingerPosY) {
		if (David.m_eDragStatus == globals.eDragStati.NONE) {
			float fDistanceX = Math.abs(_fCurrentFingerPosX - m_fXPosMotionStart);
			float fDistanceY = Math.abs(_fCurrentFingerPosY - m_fYPosMotionStart);

			if ((fDistanceX > 5) || (fDistanceY > 5)) { // Only if finger has
														// moved more than 5
														// pixels
				if (fDistanceX >= fDistanceY) {
					StaticMethodsLocal.setDragStatus(globals.eDragStati.HORIZONTAL, "calculationDragstatus");
				} else {
					StaticMethodsLocal.setDragStatus(globals.eDragStati.OTHER, "calculationDragstatus");
				}
				Logger.d("--- New DragStatus: " + David.m_eDragStatus.name());
			}
		}
	}
}
