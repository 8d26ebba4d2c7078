/*
 * A TextView that picks, on each layout, which of two sibling title views to show: a full title or
 * a cut one. The ids of both titles and of a left and a right reference view come from XML
 * attributes, read only by the constructors that take an AttributeSet. onTextChanged records the
 * latest text; onLayout copies that text into both titles. onLayout then checks this view's width
 * against the full title's width minus twice the wider reference margin, so the centred title
 * stays clear of both sides. Inside the layout editor the sibling logic is skipped.
 */
package com.Renrivo.android.Helpers;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Renrivo.android.david.R;

public class TitleTextView extends TextView
{
	Activity m_parentActivity = null;
	TextView m_tvFullTitle = null;
	TextView m_tvCutTitle = null;
	View m_vLeftReference = null;
	View m_vRightReference = null;
	
	/**
	 * Sibling view ids, 0 when the attribute is absent or the one-argument constructor was used.
	 */
	int m_nIdTvCutTitle = 0; 
	int m_nIdTvFullTitle = 0; 
	int m_nIdLeftReferenceView = 0;
	int m_nIdRightReferenceView = 0;
	Context m_context = null;
	
	@SuppressWarnings("unused")
	public TitleTextView(Context _context)
	{
		super(_context);
		m_context = _context;
	}
	
	public TitleTextView(Context _context, AttributeSet _attrs)
	{
		super(_context, _attrs);

		m_context = _context;
		
		setIds(_context, _attrs);
	}
	
	public TitleTextView(Context _context, AttributeSet _attrs, int _defStyle)
	{
		super(_context, _attrs, _defStyle);
		
		m_context = _context;
		
		setIds(_context, _attrs);
	}
	
	@Override
	public void onLayout(boolean _fChanged, int _nLeft, int _nTop, int _nRight, int _nBottom) 
	{
        Logger.enter(Logger.eLogLevel.VERBOSE);
        
        super.onLayout(_fChanged, _nLeft, _nTop, _nRight, _nBottom);

        if(isInEditMode() == false)
        {
	        ViewGroup viewGroup = (ViewGroup)getParent();
	        // Looked up in the parent on every layout pass, since these views are siblings, not
	        // children of this view.
	        m_tvFullTitle = (TextView)viewGroup.findViewById(m_nIdTvFullTitle);
	        m_tvCutTitle = (TextView)viewGroup.findViewById(m_nIdTvCutTitle);
	        m_vLeftReference = viewGroup.findViewById(m_nIdLeftReferenceView);
	        m_vRightReference = viewGroup.findViewById(m_nIdRightReferenceView);
	        int nWidth = 0;
	        int nLeftBound = 0;
	        int nRightBound = 0;
	        int nLargerBound = 0;
	
	        if((m_tvFullTitle != null) && (m_tvCutTitle != null))
	        {
	        	nWidth = m_tvFullTitle.getWidth();
	    
	        	// The latest text reaches both titles here, and clearing the flag stops later
	        	// layouts from setting it again.
	        	if(m_fTextChanged)
	        	{
		        	m_tvFullTitle.setText(m_strTitleText);
		        	m_tvCutTitle.setText(m_strTitleText);
		        	m_fTextChanged = false;
	        	}
	        	
	        	// The right margin is the full title's width minus the reference view's left
	        	// position, and the left margin is the left view's right edge; a GONE or missing
	        	// view counts as 0.
	        	if((m_vRightReference != null) && (m_vRightReference.getVisibility() != View.GONE))
	        		nRightBound = nWidth - m_vRightReference.getLeft();
	        	if((m_vLeftReference != null) && (m_vLeftReference.getVisibility() != View.GONE))
	        		nLeftBound = m_vLeftReference.getRight();
	        	
	        	nLargerBound = nRightBound > nLeftBound ? nRightBound : nLeftBound;
	        	
	        	// For example, with a full title width of 300, a right reference at 240 (margin
	        	// 60) and a left edge at 40, the larger margin 60 leaves 300-120=180. A width of
	        	// 200 then shows the cut title; INVISIBLE keeps the hidden title's space in the
	        	// layout.
	        	if(getWidth() > nWidth - (nLargerBound * 2))
	        	{
	        		m_tvCutTitle.setVisibility(View.VISIBLE);
	        		m_tvFullTitle.setVisibility(View.INVISIBLE);
	        	}
	        	else
	        	{
	        		m_tvCutTitle.setVisibility(View.INVISIBLE);
	        		m_tvFullTitle.setVisibility(View.VISIBLE);
	        	}
	        }
	        else	
	        	Logger.e("TitleTextView wurde nicht korrekt initialisiert. Softwarefehler!");
        }
	}

	private void setIds(Context _context, AttributeSet _attrs)
	{
        TypedArray typedArray = _context.obtainStyledAttributes(_attrs, R.styleable.TitleTextView);
        
        try
        {
	        // Indices follow the attribute order of the TitleTextView styleable, and an unset
	        // attribute yields 0.
	        m_nIdTvCutTitle = typedArray.getResourceId(1, 0);
	        m_nIdTvFullTitle = typedArray.getResourceId(0, 0);
	        m_nIdLeftReferenceView = typedArray.getResourceId(2, 0);
	        m_nIdRightReferenceView = typedArray.getResourceId(3, 0);
        }
        finally
        {
        	typedArray.recycle();
        }
	}

	/**
	 * Field initializers run after the super constructor returns, so these fields have none.
	 * Any text recorded by onTextChanged during TextView construction is therefore kept.
	 */
	private CharSequence m_strTitleText;
	/**
	 * Set by onTextChanged and cleared in onLayout once both titles have the text.
	 */
	private boolean m_fTextChanged;
	@Override
	public void onTextChanged(CharSequence _csText, int _nStart, int _nBefore, int _nAfter)
	{
		super.onTextChanged(_csText, _nStart, _nBefore, _nAfter);
		
		m_fTextChanged = true;
		m_strTitleText = _csText;
	}
}
