/*
 * Draws a week-style grid with a left hour-label column, a number of day columns and one row per
 * hour, and tracks one selected cell. Layout XML attributes and defaults are read once in init;
 * onMeasure and the count setters then call calcBoxSize to derive cell sizes and the label-column
 * width, which onDraw, onTouch and the selection methods all share. A tap on a cell reports it
 * through the listener as a first click and moves the selection there, and a tap on the
 * already-selected cell reports a second click instead. Selection state lives in two rectangles,
 * and a zero right or bottom edge means nothing is selected.
 */
package com.Renrivo.android.Calendar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.StaticMethods;
import com.Renrivo.android.david.R;

public class DynamicCalendarGridView extends View implements View.OnTouchListener
{
	/**
	 * Static, so a count set on one instance applies to every instance. Box sizes are recomputed
	 * only in calcBoxSize, which onMeasure and the count setters call.
	 */
	private static int NUMBER_OF_VERTICAL_BOXES = 24;
	private static int NUMBER_OF_HORIZONTAL_BOXES = 7;
	
	private Rect m_rectSelectionBox = null;
	private Rect m_rectHourSelection = null;
	
	private int m_iBoxHeight = 0;
	private int m_iBoxWith = 0;
	/**
	 * Width actually used for the label column: the fixed width plus whatever pixels are left over
	 * after dividing the rest into whole day columns.
	 */
	private int m_iLabelColumnWith = 0;
	/**
	 * Configured label-column width in pixels, from the attribute converted from dip or else from
	 * the cal_week_left_box_width dimension.
	 */
	private int m_iLabelColumnWithFix = 0;
	private Paint m_PaintLines = null;
	private Paint m_PaintSelection = null;
	private Paint m_PaintText = null;
	private Paint m_PaintHourSelection = null;
	
	private int m_iViewWidth = 0;
	private int m_iViewHeight = 0;
	private Rect m_RectTimlineBackground = null;
	private IDynamicCalendarGridViewOnClickListner m_callback = null;
	private Context m_Context = null;

	
	public DynamicCalendarGridView (Context context)
	{
		super (context);
		Logger.enter ();
		init (context, null);
	}
	
	public DynamicCalendarGridView (Context context, AttributeSet attrs)
	{
		super (context, attrs);
		Logger.enter ();
		init (context, attrs);
	}
	
	public DynamicCalendarGridView (Context context, AttributeSet attrs, int defStyle)
	{
		super (context, attrs, defStyle);
		Logger.enter ();
		init (context, attrs);
	}
	
	private void init (Context context, AttributeSet attrs)
	{
		Logger.enter ();
		super.setOnTouchListener (this);
		m_Context = context;
		m_PaintLines = new Paint ();
		m_PaintSelection = new Paint ();
		m_PaintText = new Paint ();
		m_PaintHourSelection = new Paint ();
		
		m_PaintText.setTextAlign (Paint.Align.RIGHT);
		m_PaintLines.setColor (Color.GRAY);
		m_PaintSelection.setColor (Color.GRAY);
		m_PaintText.setColor (Color.BLACK);
		m_PaintHourSelection.setColor (Color.DKGRAY);
		
		
		m_PaintText.setAntiAlias (true);
		Typeface tfFont = Typeface.DEFAULT_BOLD;
		m_PaintText.setTypeface (tfFont);
		
		float flHourTextSize = 0;
		int iHourColumnWith = 0;
		
		if (attrs != null)
		{
			TypedArray arrayWithAttributes = context.obtainStyledAttributes (attrs, R.styleable.DynamicCalendarGridViewAttributes);
			
			for (int i=0; i<arrayWithAttributes.getIndexCount (); i++)
			{
				int attr = arrayWithAttributes.getIndex (i);
				
				// Attribut-Indizes in der Reihenfolge von DynamicCalendarGridViewAttributes
				switch (attr)
				{
					case 0:
						m_PaintLines.setColor (arrayWithAttributes.getInt (attr, Color.GRAY));
						break;
						
					case 1:
						m_PaintSelection.setColor (arrayWithAttributes.getInt (attr, Color.DKGRAY));
						break;
						
					case 2:
						m_PaintHourSelection.setColor (arrayWithAttributes.getInt (attr, Color.DKGRAY));
						break;
						
					case 3:
						// Used directly as a pixel size; unlike the column width below, it is not
						// converted from dip.
						flHourTextSize = arrayWithAttributes.getInt (attr, 0);
						break;
						
					case 4:
						m_PaintText.setColor (arrayWithAttributes.getInt (attr, Color.BLACK));
						break;
						
					case 5:
						iHourColumnWith = arrayWithAttributes.getInt (attr, 0);
						break;
					
					default:
						Logger.e ("Diesen Fall gibt es nicht: " + attr);
						break;
				}
			}
			
			arrayWithAttributes.recycle ();
		}
		
		// A value of 0, whether absent or explicitly given, falls back to the resource default.
		if (iHourColumnWith == 0)
		{
			this.m_iLabelColumnWithFix = (int) m_Context.getResources ().getDimension (R.dimen.cal_week_left_box_width);
		}else{
			this.m_iLabelColumnWithFix = (int) StaticMethods.getPxFromDip (iHourColumnWith, m_Context.getResources ());
		}
		
		if (flHourTextSize == 0)
		{
			flHourTextSize = StaticMethods.getPxFromDip (13, m_Context.getResources ());
		}
		
		m_PaintText.setTextSize (flHourTextSize);
		
		// Zero-sized rectangles mean no selection until a tap or setSelection sets them.
		m_rectSelectionBox = new Rect (0,0,0,0);
		m_rectHourSelection = new Rect (0,0,0,0);
	}
	
	/**
	 * Integer division leaves a remainder, which goes to the label column so the day columns fill
	 * the width exactly. Example: width 720, fixed label 60, 7 columns gives (720-60)/7 = 94, 94*7
	 * = 658, leftover 2, so the label column is 62; height 1200 with 24 rows gives boxes 50 high.
	 */
	private void calcBoxSize ()
	{
		m_iBoxHeight = m_iViewHeight / NUMBER_OF_VERTICAL_BOXES;
		m_iBoxWith = (m_iViewWidth - m_iLabelColumnWithFix) / NUMBER_OF_HORIZONTAL_BOXES;
		
		int iLastPixels = (m_iViewWidth - m_iLabelColumnWithFix) - (m_iBoxWith * NUMBER_OF_HORIZONTAL_BOXES);
		m_iLabelColumnWith = m_iLabelColumnWithFix + iLastPixels;
		
		m_RectTimlineBackground = new Rect(0, 0, m_iLabelColumnWith, m_iBoxHeight * NUMBER_OF_VERTICAL_BOXES);
	}
	
	/**
	 * postInvalidate queues a redraw through the view's message queue, so this can be called from
	 * a non-UI thread.
	 */
	public void redraw ()
	{
		Logger.enter ();
		this.postInvalidate ();
	}
	
	public void setNumberOfVerticalBoxes (int _iNumber)
	{
		Logger.enter ();
		NUMBER_OF_VERTICAL_BOXES = _iNumber;
		calcBoxSize ();
		redraw ();
	}
	
	public void setNumberOfHorizontalBoxes (int _iNumber)
	{
		Logger.enter ();
		NUMBER_OF_HORIZONTAL_BOXES = _iNumber;
		calcBoxSize ();
		redraw ();
	}
	
	/**
	 * A negative index clears the selection; if it is already cleared, it returns without
	 * redrawing. Example with label 62, box 94x50, day 2, hour 3: the cell spans 251..344 by
	 * 151..200, the +1 keeping the highlight off the grid lines.
	 */
	public void setSelection (int _iDayIndex, int _iHourIndex)
	{
		Logger.enter ();
		if (_iDayIndex < 0 || _iHourIndex < 0)
		{
			if (m_rectSelectionBox.right == 0 || m_rectSelectionBox.bottom == 0)
				return;
			m_rectSelectionBox.set (0, 0, 0, 0);
			m_rectHourSelection.set (0, 0, 0, 0);
		}
		else
		{
			m_rectSelectionBox.set (m_iLabelColumnWith + (m_iBoxWith*_iDayIndex) + 1, (m_iBoxHeight*_iHourIndex) + 1, m_iLabelColumnWith + (m_iBoxWith * (_iDayIndex + 1)) , m_iBoxHeight * (_iHourIndex + 1));
			m_rectHourSelection.set (0, (m_iBoxHeight*_iHourIndex) + 1, m_iLabelColumnWith, m_iBoxHeight * (_iHourIndex + 1));
		}		
		redraw ();
	}
	
	/**
	 * Returns {day, hour} recovered from the selection's right and bottom edges, or null when
	 * nothing is selected. Example: right 344, bottom 200 gives (344-62-47)/94 = 2 and 200/50-1 =
	 * 3.
	 */
	public int[] getSelection ()
	{
		int[] iaPositions = null;
		
		if (m_rectSelectionBox.right != 0 && m_rectSelectionBox.bottom != 0)
		{
			iaPositions = new int[] {
				Math.round ((m_rectSelectionBox.right - m_iLabelColumnWith - m_iBoxWith/2) / m_iBoxWith),
				Math.round (m_rectSelectionBox.bottom / m_iBoxHeight) - 1,
			};
		}
		
		return iaPositions;
	}
	
	public void setSelectionColor (int _color)
	{
		m_PaintSelection.setColor (_color);
		redraw();
	}
	
	public void setHourSelectionColor (int _color)
	{
		m_PaintHourSelection.setColor (_color);
		redraw ();
	}
	
	public void setLineColor (int _color)
	{
		m_PaintLines.setColor (_color);
		redraw ();
	}
	
	/**
	 * Takes the spec sizes regardless of mode, so the view always fills what the parent offers,
	 * then recalculates box sizes.
	 */
	@Override 
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		Logger.enter ();
		super.onMeasure (widthMeasureSpec, heightMeasureSpec);
		m_iViewWidth = MeasureSpec.getSize (widthMeasureSpec);
		m_iViewHeight = MeasureSpec.getSize (heightMeasureSpec);
		setMeasuredDimension (m_iViewWidth, m_iViewHeight);
		calcBoxSize ();
    }
	
	/**
	 * Returning true for every event consumes ACTION_DOWN, which is what lets the view receive the
	 * ACTION_UP handled here.
	 */
	@Override
	public boolean onTouch (View view, MotionEvent event)
	{	
		Logger.enter ();
		float flEventX = event.getX ();
		float flEventY = event.getY ();
    	
		if (event.getAction () == MotionEvent.ACTION_UP)
    	{
			// Example with label 62, box 94x50: a tap at (300, 170) gives row 170/50 = 3 and
			// column (300-62)/94 = 2.
			int iVerticalClickedBox = (int) (flEventY / m_iBoxHeight);
			int iHorizontalClickedBox = (int) ((flEventX - m_iLabelColumnWith) / m_iBoxWith);
			
			// Klicks in die Stundenspalte ignorieren
			if (flEventX < m_iLabelColumnWith)
				return true;
			
			// Taps below the last full row, in the remainder pixels, are ignored.
			if (iVerticalClickedBox >= NUMBER_OF_VERTICAL_BOXES)
				return true;
			
			// Strict comparisons, so a tap exactly on the selection's border counts as a first
			// click on a new cell.
			if (flEventX > m_rectSelectionBox.left && flEventX < m_rectSelectionBox.right && flEventY > m_rectSelectionBox.top && flEventY < m_rectSelectionBox.bottom)
			{
				if (m_callback != null)
					m_callback.onSecondClickHourField (iHorizontalClickedBox, iVerticalClickedBox);
				else
				{
					Logger.e ("Das Callback-Objekt wurde noch nicht gesetzt!");
				}
			}
			else
			{
				if (m_callback != null)
					m_callback.onFirstClickHourField (iHorizontalClickedBox, iVerticalClickedBox);
				else
				{
					Logger.e ("Das Callback-Objekt wurde noch nicht gesetzt!");
				}
				
				// The selection is moved only on a first click; a second click leaves it in place.
				m_rectSelectionBox.set (m_iLabelColumnWith + (m_iBoxWith * iHorizontalClickedBox) + 1, (m_iBoxHeight * iVerticalClickedBox) + 1, m_iLabelColumnWith + (m_iBoxWith * (iHorizontalClickedBox + 1)), m_iBoxHeight * (iVerticalClickedBox + 1));
				m_rectHourSelection.set (0, (m_iBoxHeight * iVerticalClickedBox) + 1, m_iLabelColumnWith, m_iBoxHeight * (iVerticalClickedBox + 1));
				redraw ();
			}
    	}

		return true;
	}
	
	/**
	 * Draw order matters: the timeline background is drawn over the label column after the
	 * selection, and the hour highlight and labels go on top of that background so they stay
	 * visible.
	 */
	@Override
	protected void onDraw (Canvas canvas)
	{
		int i = 0;

		// Zeige vertikale Trennlinien
		canvas.drawLine (m_iLabelColumnWith, 0, m_iLabelColumnWith, m_iViewHeight, m_PaintLines);

		for (i = 1; i < NUMBER_OF_HORIZONTAL_BOXES; i++)
		{
			canvas.drawLine (m_iBoxWith * i + m_iLabelColumnWith, 0, m_iBoxWith * i + m_iLabelColumnWith, m_iViewHeight, m_PaintLines);
		}

		// Zeige horizontale Trennlinien
		for (i = 1; i < NUMBER_OF_VERTICAL_BOXES; i++)
		{
			canvas.drawLine (0, m_iBoxHeight * i, m_iViewWidth, m_iBoxHeight * i, m_PaintLines);
		}
		
		// Ausgewaehltes Feld
		canvas.drawRect (m_rectSelectionBox, m_PaintSelection);
		
		// Zeitleiste Hintergrund
		canvas.drawRect (m_RectTimlineBackground, m_PaintLines);
		
		
		// Stundenavzeige links
		canvas.drawRect (m_rectHourSelection, m_PaintHourSelection);
		// One label per row, counting from 00:00. The text is right-aligned just inside the label
		// column because init set Paint.Align.RIGHT, and the baseline sits one text size below the
		// row top so the label lies within its row.
		for (i = 0; i < NUMBER_OF_VERTICAL_BOXES; i++)
		{
			if (i < 10)
			{
				canvas.drawText ("0" + String.valueOf (i) + ":00", (float)m_iLabelColumnWith-1, (m_iBoxHeight * i) + m_PaintText.getTextSize(), m_PaintText);
			}
			else
			{
				canvas.drawText (String.valueOf (i) + ":00", (float)m_iLabelColumnWith-1, (m_iBoxHeight * i) + m_PaintText.getTextSize(), m_PaintText);
			}
		}
	}
	
	/**
	 * The listener receives (column, row) indices; without one, taps only log an error and still
	 * move the selection.
	 */
	public void setOnHourFieldClickListner (IDynamicCalendarGridViewOnClickListner _callback)
	{
		Logger.enter ();
		m_callback = _callback;
	}
	
	public int getBoxHight ()
	{
		return m_iBoxHeight;
	}
	
	public int getBoxWith ()
	{
		return m_iBoxWith;
	}
}
