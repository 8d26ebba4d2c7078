package com.tekle.oss.android.animation;

import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ViewAnimator;

/**
 * Stand-in for the flip-animation helper of the library com.tekle.oss.android.animation, written
 * from the app's calls: flips a ViewAnimator to its next child (the shown child shrinks to its
 * vertical middle line, the next one grows out of it).
 */
public class AnimationFactory {

	public enum FlipDirection {
		LEFT_RIGHT
	}

	private static long m_lDuration = 500;

	public static void setAnimationDuration(long _lDuration) {
		m_lDuration = _lDuration;
	}

	public static void flipTransition(ViewAnimator _viewAnimator, FlipDirection _direction) {
		Animation animOut = new ScaleAnimation(1f, 0f, 1f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animOut.setDuration(m_lDuration / 2);
		Animation animIn = new ScaleAnimation(0f, 1f, 1f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animIn.setDuration(m_lDuration / 2);
		animIn.setStartOffset(m_lDuration / 2);
		_viewAnimator.setOutAnimation(animOut);
		_viewAnimator.setInAnimation(animIn);
		// LEFT_RIGHT is the only direction: it moves on to the next child
		_viewAnimator.showNext();
	}
}
