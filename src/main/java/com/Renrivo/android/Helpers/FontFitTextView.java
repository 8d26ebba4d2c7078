package com.Renrivo.android.Helpers;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its font, from the maximum down to the minimum size, until the text
 * fits the view's width in one line. Sizes are given in sp like TextView.setTextSize(float).
 */
public class FontFitTextView extends TextView
{
	/** Minimum in sp for views that never set one. */
	private static final float DEFAULT_MIN_TEXT_SIZE = 11f;

	/** Sizes in pixels. */
	private float m_fMaxTextSize;
	private float m_fMinTextSize;

	public FontFitTextView(Context _context)
	{
		super(_context);
		initSizes();
	}

	public FontFitTextView(Context _context, AttributeSet _attrs)
	{
		super(_context, _attrs);
		initSizes();
	}

	public FontFitTextView(Context _context, AttributeSet _attrs, int _defStyle)
	{
		super(_context, _attrs, _defStyle);
		initSizes();
	}

	/** The maximum is the size from the layout; the minimum is 11 sp. */
	private void initSizes()
	{
		m_fMaxTextSize = getTextSize();
		m_fMinTextSize = spToPixels(DEFAULT_MIN_TEXT_SIZE);
	}

	public void setMaxTextSize(float _fMaxTextSize)
	{
		Logger.enter(Logger.eLogLevel.VERBOSE);
		m_fMaxTextSize = spToPixels(_fMaxTextSize);
	}

	public void setMinTextSize(float _fMinTextSize)
	{
		Logger.enter(Logger.eLogLevel.VERBOSE);
		m_fMinTextSize = spToPixels(_fMinTextSize);
	}

	/** Sets the text; onTextChanged fits the font to it. */
	public void setTextOverride(String _strText)
	{
		Logger.enter(Logger.eLogLevel.VERBOSE);
		setText(_strText);
	}

	@Override
	protected void onTextChanged(CharSequence _csText, int _nStart, int _nBefore, int _nAfter)
	{
		super.onTextChanged(_csText, _nStart, _nBefore, _nAfter);
		refitText(_csText.toString(), getWidth());
	}

	/**
	 * Fits the font to the width offered before the height is measured, so the view is as high as
	 * its line at the fitted size: a size set only in onSizeChanged comes after the measure, and the
	 * new layout it requests is dropped while the running one lasts.
	 */
	@Override
	protected void onMeasure(int _nWidthMeasureSpec, int _nHeightMeasureSpec)
	{
		if (MeasureSpec.getMode(_nWidthMeasureSpec) != MeasureSpec.UNSPECIFIED)
			refitText(getText().toString(), MeasureSpec.getSize(_nWidthMeasureSpec));
		super.onMeasure(_nWidthMeasureSpec, _nHeightMeasureSpec);
	}

	@Override
	protected void onSizeChanged(int _nWidth, int _nHeight, int _nOldWidth, int _nOldHeight)
	{
		super.onSizeChanged(_nWidth, _nHeight, _nOldWidth, _nOldHeight);
		if (_nWidth != _nOldWidth)
			refitText(getText().toString(), _nWidth);
	}

	/**
	 * Takes the largest size, in steps of one pixel between maximum and minimum, at which the text
	 * fits; the minimum if none does. Before the first layout (width 0) nothing is done.
	 */
	private void refitText(String _strText, int _nViewWidth)
	{
		// onTextChanged already runs in TextView's constructor, before the sizes are set.
		if (_nViewWidth <= 0 || m_fMaxTextSize <= 0)
			return;

		int nAvailableWidth = _nViewWidth - getCompoundPaddingLeft() - getCompoundPaddingRight();
		TextPaint paint = new TextPaint(getPaint());
		float fSize = m_fMaxTextSize;
		paint.setTextSize(fSize);
		while (fSize > m_fMinTextSize && paint.measureText(_strText) > nAvailableWidth)
		{
			fSize = Math.max(fSize - 1, m_fMinTextSize);
			paint.setTextSize(fSize);
		}
		if (fSize != getTextSize())
			setTextSize(TypedValue.COMPLEX_UNIT_PX, fSize);
	}

	private float spToPixels(float _fSp)
	{
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, _fSp, getResources().getDisplayMetrics());
	}
}
