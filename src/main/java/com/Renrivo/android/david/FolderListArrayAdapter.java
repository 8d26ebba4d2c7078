/*
 * Binds a list of archive tree items to folder-list rows, inflating each row once and reusing it
 * through a view holder kept in the row's tag. getView indents the icon by the item's level, shows
 * the name with a leading number prefix removed, picks an expand or collapse arrow, and shows an
 * unread badge for qualifying items. Each row gets two listeners: one built by the injected
 * generator for the whole row, and one shared listener on the arrow overlay button, which finds
 * the item through the button's tag. Layout choices depend on the global tablet flag.
 */
package com.Renrivo.android.david;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.Renrivo.android.Helpers.FontFitTextView;
import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.StaticMethods;
import com.Renrivo.android.basis.ArchiveTreeItem;
import com.Renrivo.android.interfaces.IFolderListOnClickListenerGenerator;

import java.util.ArrayList;

public class FolderListArrayAdapter extends ArrayAdapter<ArchiveTreeItem>
{
	private LayoutInflater m__liInflater;
	private int m__nRowLayoutResourceId;
	private ArrayList<ArchiveTreeItem> m__alArchives;
	private Context m__context;
	/**
	 * Upper and lower bounds handed to each row's FontFitTextView when its holder is created.
	 */
	private final float MAX_TEXT_SIZE = 19;
	private final float MIN_TEXT_SIZE = 12;
	private View.OnClickListener m__oclFolderListButton;
	private IFolderListOnClickListenerGenerator m__iFolderListOnClickListenerGenerator;

	public FolderListArrayAdapter(Context _context, int _nRowLayoutResourceId, ArrayList<ArchiveTreeItem> _alArchives, View.OnClickListener _oclFolderListButton, 
			IFolderListOnClickListenerGenerator _iFolderListOnClickListenerGenerator)
	{
		super(_context, _nRowLayoutResourceId, _alArchives);
		Logger.enter();
		this.m__context = _context;
		this.m__liInflater = LayoutInflater.from(_context);
		this.m__nRowLayoutResourceId = _nRowLayoutResourceId;
		// The same list is given to the superclass and kept here; getView reads it directly by
		// position, so later changes by the caller show up on the next bind.
		this.m__alArchives = _alArchives;
		this.m__oclFolderListButton = _oclFolderListButton;
		this.m__iFolderListOnClickListenerGenerator = _iFolderListOnClickListenerGenerator;
	}

	public View getView(int _nPosition, View _convertView, ViewGroup _parent)
	{
		ViewHolderFolderList holder = null;

		// The row, its holder and its row listener are built only when no recycled view is passed;
		// otherwise the holder stored in the tag is reused.
		if(_convertView == null)
		{
			_convertView = m__liInflater.inflate(m__nRowLayoutResourceId, _parent, false);

			if(David.m_fIsTablet)
			{
				_convertView.setOnTouchListener(David.m_onTouchListner);
			}
			
			holder = new ViewHolderFolderList();

			holder.ivFolderRowIcon = (ImageView) _convertView.findViewById(R.id.ivFolderRowIcon);
			holder.fftvFolderRowName = (FontFitTextView) _convertView.findViewById(R.id.fftvFolderRowName);
			holder.fftvFolderRowName.setMaxTextSize(MAX_TEXT_SIZE);
			holder.fftvFolderRowName.setMinTextSize(MIN_TEXT_SIZE);
			holder.ivFolderRowRightArrow = (ImageView)_convertView.findViewById(R.id.ivFolderRowRightArrow);
			holder.tvFolderRowCountBadge = (TextView)_convertView.findViewById(R.id.tvFolderRowCountBadge);
			holder.bttnFolderRowRightArrowOverlay = (Button)_convertView.findViewById(R.id.bttnFolderRowRightArrowOverlay);
			holder.folderListOnClickListenerClass = m__iFolderListOnClickListenerGenerator.createNewFolderListOnClickListener(); 

			_convertView.setOnClickListener(holder.folderListOnClickListenerClass);
			_convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolderFolderList)_convertView.getTag();
		}

		ArchiveTreeItem currentArchive = m__alArchives.get(_nPosition);

		if(currentArchive != null)
		{
			// On tablets the row listener itself carries the position; on phones it is stored in
			// the holder instead.
			if(David.m_fIsTablet)
			{
				holder.folderListOnClickListenerClass.setPosition(_nPosition);
			}
			else
			{
				holder.nListPosition = _nPosition;
			}

			holder.ivFolderRowIcon.setImageResource(currentArchive.m_nIconResource);
			float pix = StaticMethods.getPxFromDip(30, this.m__context.getResources());
			// The indent is 30dp per level beyond the top level (level 1 on phones, 2 on tablets);
			// for example, level 3 on a phone gives (3 - 1) * 30dp = 60dp of left padding.
			holder.ivFolderRowIcon.setPadding((int)((currentArchive.m_nLevel - (David.m_fIsTablet ? 2 : 1)) * pix), 0, 0, 0);

			if(currentArchive.m_strName.startsWith("#"))
			{
				//Strip the leading "#<number>#" prefix from the name
				String strStrippedName = currentArchive.m_strName.replaceFirst("#[0-9]+#*", "");
				holder.fftvFolderRowName.setTextOverride(strStrippedName);
			}
			else
			{
				holder.fftvFolderRowName.setTextOverride(currentArchive.m_strName);
			}

			// The overlay button carries the item in its tag so the shared click listener can tell
			// which archive was tapped; this is set on every bind because rows are recycled.
			holder.bttnFolderRowRightArrowOverlay.setTag(currentArchive);
			holder.bttnFolderRowRightArrowOverlay.setOnClickListener(this.m__oclFolderListButton);
			if(currentArchive.hasSubArchives())
			{
				// On tablets, items at level 1 or lower always show the plain arrow even when
				// expanded.
				if(currentArchive.displaySubArchives() && (!David.m_fIsTablet || currentArchive.m_nLevel > 1))
				{
					holder.ivFolderRowRightArrow.setImageResource(R.drawable.pfeil_grau_unten);
				}
				else
				{
					holder.ivFolderRowRightArrow.setImageResource(R.drawable.pfeil_grau);
				}
				holder.ivFolderRowRightArrow.setVisibility(View.VISIBLE);
				holder.bttnFolderRowRightArrowOverlay.setEnabled(true);
			}
			else
			{
				holder.ivFolderRowRightArrow.setVisibility(View.INVISIBLE);
				holder.bttnFolderRowRightArrowOverlay.setEnabled(false);
			}

			//Make badge
			if(!TextUtils.equals(currentArchive.m_strFromPath, "in") || currentArchive.m_nUnreadCount <= 0)
			{
				// This branch runs unless the from-path equals "in" and the unread count is
				// positive; the badge is cleared and set GONE so it takes no space.
				holder.tvFolderRowCountBadge.setText("");
				holder.tvFolderRowCountBadge.setVisibility(View.GONE);
			}
			else
			{
				holder.tvFolderRowCountBadge.setText(Integer.toString(currentArchive.m_nUnreadCount));
				holder.tvFolderRowCountBadge.setVisibility(View.VISIBLE);
			}
		}

		return _convertView;
	}
}
