/*
 * Slides one view horizontally with a TranslateAnimation, then moves it for real by setting its
 * left margin to the target. It also drives the global drag status: ANIMATION while any runner
 * animates, NONE once a counter shared by all instances falls back to zero. The
 * transformToMailView methods use the runners stored in David to push the right fragment off
 * screen and slide it back in. Part 2 runs either directly or from onAnimationEnd when
 * m_fRunTransformToMailViewPart2 is set. removeRightFragment slides the right fragment out and
 * hides it.
 */
package com.Renrivo.android.Helpers;

import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

import com.Renrivo.android.david.David;
import com.Renrivo.android.david.globals;

public class AnimationRunnerClass {
	private final View m_vViewToAnim;
	/**
	 * Set by transformToMailViewPart1 and cleared by transformToMailViewPart2; when true, the end
	 * of this runner's animation commits any pending transaction and starts part 2.
	 */
	private boolean m_fRunTransformToMailViewPart2 = false;
	private FragmentTransaction m_ftTransaction = null;
	/**
	 * Static, so it counts running animations across every runner; the drag status goes back to
	 * NONE only when it reaches zero.
	 */
	private static int m_nAnimationCounter = 0;

	public AnimationRunnerClass(View _vViewToAnim) {

		m_vViewToAnim = _vViewToAnim;
	}

	public void runAnim(int _nXEndPosAbsolute) {

		runAnim(_nXEndPosAbsolute, false, 0);
	}

	public void runAnim(final int _nXEndPosAbsolute, final boolean _fRemoveItem,
			final int _nFinalXPos) {

		if (m_vViewToAnim == null) {
			Logger.e("m__vViewToAnim darf nicht null sein!!!");
			return;
		}

		if (m_vViewToAnim.getVisibility() != View.VISIBLE)
			return;

		// The distance is relative to the current left margin: a margin of 100 and an end position
		// of 400 give 300, and zero means the view is already there, so nothing runs.
		int nXDistance =
				_nXEndPosAbsolute
						- StaticMethods.getLeftMargin(m_vViewToAnim);
		if (nXDistance == 0)
			return;

		Logger.e("View:                   " + m_vViewToAnim.getTag());
		Logger.e("_nXEndPosAbsolute:      " + _nXEndPosAbsolute);
		Logger.e("_vViewToAnim.getLeft(): "
				+ StaticMethods.getLeftMargin(m_vViewToAnim));

		StaticMethodsLocal.setDragStatus(globals.eDragStati.ANIMATION,
				"runAnim");
		m_nAnimationCounter++;

		TranslateAnimation anim =
				new TranslateAnimation(0, nXDistance, 0, 0);
		anim.setInterpolator(new LinearInterpolator());

		float fixedValue = 1;
		// With a divisor of 1 the duration in milliseconds equals the distance in pixels, so 300
		// px take 300 ms; Math.abs keeps leftward moves positive.
		anim.setDuration((int) Math.abs(nXDistance / fixedValue));
		// fillAfter keeps the view drawn at the end point until finishUp moves its margin and
		// clears the animation, so it does not jump back to the start in between.
		anim.setFillAfter(true);

		m_vViewToAnim.startAnimation(anim);

		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation _animation) {

				StaticMethodsLocal.setDragStatus(globals.eDragStati.ANIMATION,
						"onAnimationStart");
			}

			@Override
			public void onAnimationRepeat(Animation _animation) {

				StaticMethodsLocal.setDragStatus(globals.eDragStati.ANIMATION,
						"onAnimationRepeat");
			}

			@Override
			public void onAnimationEnd(Animation _animation) {

				// Decremented before finishUp, so finishUp's counter check already counts this
				// animation as finished.
				m_nAnimationCounter--;

				finishUp();

				if (m_fRunTransformToMailViewPart2) {
					// TODO Ist die Abfrage noetig?
					if (m_ftTransaction != null) {
						m_ftTransaction
								.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
						m_ftTransaction.commit();
						m_ftTransaction = null;
					}
					transformToMailViewPart2();
				}
				else if (m_nAnimationCounter == 0)
					StaticMethodsLocal.setDragStatus(globals.eDragStati.NONE,
							"onAnimationEnd");
			}

			private void finishUp() {

				ViewGroup.MarginLayoutParams lp =
						(ViewGroup.MarginLayoutParams) m_vViewToAnim
								.getLayoutParams();
				// When removing, the view is parked at _nFinalXPos and hidden, instead of staying
				// at the animated end position.
				if (_fRemoveItem) {
					lp.setMargins(_nFinalXPos, 0, 0, 0);
					m_vViewToAnim.setVisibility(View.INVISIBLE);
				}
				else {
					lp.setMargins(_nXEndPosAbsolute, 0, 0, 0);
				}
				m_vViewToAnim.setLayoutParams(lp);
				m_vViewToAnim.setAnimation(null);

				if (m_nAnimationCounter == 0)
					StaticMethodsLocal.setDragStatus(globals.eDragStati.NONE,
							"AnimationRunnerClass");
			}
		});
	}

	public void transformToMailViewPart1() {

		Logger.enter();
		m_fRunTransformToMailViewPart2 = true;

		// The flag is set on this instance but the slide-out runs on David.m_animRunnerRight, so
		// part 2 follows from onAnimationEnd only when this instance is that runner.
		if (David.m_vRightFragment.getVisibility() == View.VISIBLE)
			David.m_animRunnerRight.runAnim(David.getDisplayWidth());
		else {
			David.m_vRightFragment.setVisibility(View.VISIBLE);
			transformToMailViewPart2();
		}
	}

	public void transformToMailViewPart1(boolean _fRunTransformToMailViewPart2) {

		Logger.enter();
		// Part 2 is never called directly here: it runs only from onAnimationEnd when the flag is
		// true, and nothing happens at all when the right fragment is hidden.
		m_fRunTransformToMailViewPart2 = _fRunTransformToMailViewPart2;

		if (David.m_vRightFragment.getVisibility() == View.VISIBLE) {
			removeRightFragment();
		}
	}

	public void transformToMailViewPart1(FragmentTransaction _ft) {

		Logger.enter();
		m_ftTransaction = _ft;
		m_fRunTransformToMailViewPart2 = true;

		if (David.m_vRightFragment.getVisibility() == View.VISIBLE)
			David.m_animRunnerRight.runAnim(David.getDisplayWidth());
		else {
			// With no slide-out to wait for, the transaction is committed at once with a fade
			// transition rather than after the animation.
			if (m_ftTransaction != null) {
				m_ftTransaction
						.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				m_ftTransaction.commit();
				m_ftTransaction = null;
			}
			David.m_vRightFragment.setVisibility(View.VISIBLE);
			transformToMailViewPart2();
		}
	}

	public void transformToMailViewPart2() {

		Logger.enter();
		m_fRunTransformToMailViewPart2 = false;

		ViewGroup.MarginLayoutParams lp =
				(ViewGroup.MarginLayoutParams) David.m_vRightFragment
						.getLayoutParams();
		// The right fragment is first placed just past the display width so the next animation
		// slides it in from off screen.
		lp.setMargins(David.getDisplayWidth(), 0, 0, 0);
		David.m_vRightFragment.setLayoutParams(lp);

		David.m_animRunnerRight.runAnim(David.m_nRightFrameFullyVisibleMargin);
		David.m_animRunnerMiddle
				.runAnim(David.m_nMiddleFrameMinimumMargin);
	}

	public static void removeRightFragment() {

		Logger.enter();
		// Musikwiedergabe stoppen
		StaticMethodsLocal.broadcastStopAudio();

		// Tastatur ggf. verbergen
		StaticMethods.hideKeyboard(David.m_theApplicationContext,
				David.m_vLeftFragment);

		// RightFragment verschieben
		David.m_animRunnerRight.runAnim(David.getDisplayWidth(), true,
				David.getDisplayWidth());
		// The middle fragment moves to the left fragment's width minus the shade width.
		David.m_animRunnerMiddle
				.runAnim(David.m_vLeftFragment.getWidth()
						- David.m_nFragmentLeftShadeWidth);
	}
}
