/*
 * List adapter that shows one label and an optional icon per row from two parallel arrays, using
 * either new_item_list_row or a given row layout. getView inflates a row only when there is none
 * to reuse, and stores its looked-up views in a ViewHolder in the row's tag so later reuses skip
 * findViewById. The icon array may be null or shorter than the label array; rows without an icon
 * get their image cleared.
 */
package com.Renrivo.android.Helpers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Renrivo.android.david.R;

public class NewItemsSimpleArrayAdapter extends ArrayAdapter<String> {
	private final Context m_context;
	private final String[] m_straTextValues;
	private final Integer[] m_naImageValues;
	private final int m_nRowLayoutResourceId;
	private LayoutInflater m_inflater = null;

	public NewItemsSimpleArrayAdapter(Context _context, String[] _strTextValues, Integer[] _iImageValues) {
		super(_context, R.layout.new_item_list_row, _strTextValues);
		Logger.enter();
		this.m_context = _context;
		this.m_straTextValues = _strTextValues;
		this.m_naImageValues = _iImageValues;
		m_nRowLayoutResourceId = R.layout.new_item_list_row;
		m_inflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * A custom layout is expected to have the same two view ids; if it lacks one, that holder
	 * field is null and the row simply skips it.
	 */
	public NewItemsSimpleArrayAdapter(Context _context, String[] _strTextValues, Integer[] _iImageValues, int _nRowLayoutResourceId) {
		super(_context, _nRowLayoutResourceId, _strTextValues);
		Logger.enter();
		this.m_context = _context;
		this.m_straTextValues = _strTextValues;
		this.m_naImageValues = _iImageValues;
		this.m_nRowLayoutResourceId = _nRowLayoutResourceId;
		m_inflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int _nPosition, View _vConvertView, ViewGroup _vgParent) {
		ViewHolder viewHolder = null;

		if (_vConvertView == null) {
			// attachToRoot is false because the list adds the returned row itself; the parent is
			// passed only for layout parameters.
			_vConvertView = m_inflater.inflate(m_nRowLayoutResourceId, _vgParent, false);
			viewHolder = new ViewHolder();
			viewHolder.tvRowTextView = (TextView) _vConvertView.findViewById(R.id.new_item_list_row_label);
			viewHolder.ivRowImageView = (ImageView) _vConvertView.findViewById(R.id.new_item_list_row_icon);
			_vConvertView.setTag(viewHolder);
		} else {
			// A recycled row is expected to come from this adapter, so its tag is a ViewHolder.
			viewHolder = (ViewHolder) _vConvertView.getTag();
		}

		if (viewHolder.tvRowTextView != null) {
			// Positions index the same array given to super, so they stay within the label count
			// the list knows.
			viewHolder.tvRowTextView.setText(m_straTextValues[_nPosition]);
		}

		if (viewHolder.ivRowImageView != null) {
			// With 5 labels and 3 icons, rows 3 and 4 get resource 0, which clears any icon left
			// from a recycled row.
			if (m_naImageValues != null && _nPosition < m_naImageValues.length) {
				viewHolder.ivRowImageView.setImageResource(m_naImageValues[_nPosition]);
			} else {
				viewHolder.ivRowImageView.setImageResource(0);
			}
		}

		return _vConvertView;
	}

	/**
	 * pattern: ViewHolder
	 * 
	 */
	private static class ViewHolder {
		/**
		 * Either field is null when the row layout lacks that id, which getView checks before use.
		 */
		TextView tvRowTextView;
		ImageView ivRowImageView;
	}
}
