/*
 * Models one node of an archive folder tree that is fetched from the server, cached in a local
 * database and flattened into a list view. A root node (one without a parent) first requests its
 * own children through ArchiveActionGetTreeItem, then the children of its "system" child. When the
 * system callback arrives, restructureRootSubArchives rebuilds the root into special folders in a
 * fixed order, followed by a "Personal" node that holds every other folder. Entry counts follow a
 * second chain: updateEntryCountAndList reads cached counts, asks the server through
 * MsgActionEntryCount, and callbackEntryCount decides whether MsgActionEntryList must refetch
 * entries. Network callbacks are re-posted to one static Handler, and database access goes through
 * one lazily opened DBOperations; every node shares both.
 */
package com.Renrivo.android.basis;

import android.database.Cursor;
import android.os.Handler;
import android.text.TextUtils;

import com.Renrivo.android.Helpers.DBOperations;
import com.Renrivo.android.Helpers.IntegerContainerClass;
import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.StaticMethods;
import com.Renrivo.android.Helpers.StaticMethodsLocal;
import com.Renrivo.android.ReturnObjects.ROError;
import com.Renrivo.android.david.David;
import com.Renrivo.android.david.R;
import com.Renrivo.android.eingangsbuch.ArchiveActionGetTreeItem;
import com.Renrivo.android.eingangsbuch.MsgActionEntryCount;
import com.Renrivo.android.eingangsbuch.MsgActionEntryList;
import com.Renrivo.android.interfaces.ICallbackArchiveActionGetTreeItem;
import com.Renrivo.android.interfaces.ICallbackEntryCountAction;
import com.Renrivo.android.interfaces.ICallbackEntryListAction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ArchiveTreeItem extends Archive implements ICallbackArchiveActionGetTreeItem, ICallbackEntryCountAction, ICallbackEntryListAction
{ 
	/**
	 * Only copy reads this type within the class; each new node starts as REAL.
	 */
	public enum eArchiveTypes					{REAL, HEADER, ACCOUNT, CONFIG, SERVER_CONFIG, ADDRESS_SYNC, INFO, TEAMCHAT}
	/**
	 * Defaults to -2; this class only copies it in copy and never reads it otherwise.
	 */
	public int				m_nPositionInListView = -2;		// Position des TreeItems in der Listview
	public eArchiveTypes	m_eArchiveType = eArchiveTypes.REAL;
	
	/**
	 * fillFromCursor decodes the stored column with values()[n], so each constant's ordinal is the
	 * persisted value. Inserting or reordering constants changes how existing rows are read, and
	 * an out-of-range number makes fillFromCursor fail.
	 */
	public static enum eSpecialArchiveTypes
	{
		SPA_NOT_DEFINED,
		SPA_NONE,
		SPA_IN,
		SPA_OUT,
		SPA_CAL,
		SPA_TRASH,
		SPA_DRAFTS,
		SPA_TASK,
		SPA_WLINKS,
		SPA_ADDRESS,
		SPA_REMIND,
		SPA_SHORTCUT,
		
		SPA_PERSONAL_ROOT,
		
		SPA_MAX,
		
		SPA_FEEDS,
		SPA_FOUND,
	}
	
	/**
	 * Static, so every node posts callbacks to the same handler. The last non-null handler passed
	 * to a constructor, or any value passed to setHandler, is the one all nodes use. It must be
	 * set before a callback arrives, because the callbacks post on it without a null check.
	 */
	private static Handler m_handler = null;
	/**
	 * Orders nodes by display name, ignoring case; only sortSubArchivesByName uses it.
	 */
	private static Comparator<ArchiveTreeItem> m_comperatorByName = new Comparator<ArchiveTreeItem>()
	{ 
		public int compare(ArchiveTreeItem _object1, ArchiveTreeItem _object2)
		{
			return _object1.m_strName.compareToIgnoreCase(_object2.m_strName); 
		}
	};
	/**
	 * Shared by all nodes; openDb creates and opens it on first use.
	 */
	private static DBOperations m_dbOperations = null;
	
	public Long							m_lArchiveTreeItemId = null;
	public Long							m_lParentArchiveTreeItemId = null;
	public boolean						m_fIsPersonalFolder = false;
	public eSpecialArchiveTypes			m_eSpecialArchiveType = eSpecialArchiveTypes.SPA_NONE;
	/**
	 * Set for the folders that addSpecialArchiveToRootArrayList keeps at root level and for the
	 * Personal node. restructureRootSubArchives moves every root child without this flag under
	 * Personal.
	 */
	private boolean						m_fIsSpecialArchive = false;
	/**
	 * Null until children are added, loaded or restructured. haveSubArchivesBeenLoaded treats both
	 * null and empty as not loaded.
	 */
	private ArrayList<ArchiveTreeItem>	m_alSubArchiveTreeItems = null;
	public ArchiveTreeItem				m_parentArchive = null;
	public boolean						m_fDisplaySubArchives = false; // all archives except root should be closed on start
	public int							m_nLevel = 0;	// Hierarchie-Level
	private ArchiveActionGetTreeItem	m_archiveActionGetTreeItem = null;
	/**
	 * Only meaningful on the root. While it is false, a failed tree request in callbackGetTreeItem
	 * drops the root's children.
	 */
	private boolean						m_fRootIsFullyLoaded = false;
	private MsgActionEntryCount			m_msgActionEntryCount = null;
	private MsgActionEntryList			m_msgActionEntryList = null;
	/**
	 * Cleared by stopNetworking, so updateEntryCountAndList must set it after calling
	 * stopNetworking, not before.
	 */
	private boolean                     m_fForceUpdateEntryList = false;
	/**
	 * Root-only flag behind isStillLoadingFirstTime. It stays true from the root request until the
	 * system-archive callback finishes or networking stops.
	 */
	private boolean						m_fLoadingRootSubArchives = false;
	
	public ArchiveTreeItem()
	{
		init(null);
	}
	
	/**
	 * Creates a root node; a non-null handler replaces the shared static handler for every node.
	 */
	public ArchiveTreeItem(Handler _handler)
	{
		if (_handler != null)
		{
			m_handler = _handler;
		}
		init(null);
	}
	
	public ArchiveTreeItem(ArchiveTreeItem _parentArchive)
	{
		init(_parentArchive);
	}
	
	/**
	 * A null parent makes this a root: it is assumed to have children, shown expanded, at level 0.
	 * Otherwise the node takes the parent's tree item id and sits one level deeper, for example
	 * parent level 1 gives level 2.
	 */
	private void init(ArchiveTreeItem _parentArchive)
	{
		m_parentArchive = _parentArchive;

		if (_parentArchive == null)
		{
			m_fHasSubArchives = true;
			m_fDisplaySubArchives = true;
			m_nLevel = 0;
		}
		else
		{
			m_lParentArchiveTreeItemId = _parentArchive.m_lArchiveTreeItemId; 
			m_nLevel = _parentArchive.m_nLevel + 1;
		}
	}
	
	public void setParentArchive(ArchiveTreeItem _parentArchive)
	{	
		init(_parentArchive);
	}
	
	/**
	 * Appends without a duplicate check and sets only the parent reference. Level and
	 * m_lParentArchiveTreeItemId are left as they were, which is why restructureRootSubArchives
	 * fixes levels separately with setArchiveLevel.
	 */
	public void addSubArchive(ArchiveTreeItem _currentArchive)
	{
		if (m_alSubArchiveTreeItems == null)
		{
			m_alSubArchiveTreeItems = new ArrayList<ArchiveTreeItem>();
		}
		
		m_alSubArchiveTreeItems.add(_currentArchive);
		_currentArchive.m_parentArchive = this;
	}
	
	/**
	 * Picks type and icon from the node's path, compared ignoring case. Children of an address
	 * folder inherit SPA_ADDRESS through the parent check, so this must run on a parent before its
	 * children. Every unmatched path resets to SPA_NONE, and system\found gets a type but keeps
	 * its icon.
	 */
	public static void setSpecialArchiveType(ArchiveTreeItem _archiveTreeItem)
	{
		Logger.enter();
		final ArchiveTreeItem parentArchive = _archiveTreeItem.getParentArchive();
		
		if (_archiveTreeItem.m_strFromPath.compareToIgnoreCase("system\\drafts") == 0)
		{
			_archiveTreeItem.m_nIconResource = R.drawable.ordner_drafts;
			_archiveTreeItem.m_eSpecialArchiveType = eSpecialArchiveTypes.SPA_DRAFTS;
		}
		else if (_archiveTreeItem.m_strFromPath.compareToIgnoreCase("system\\trash") == 0)
		{
			_archiveTreeItem.m_nIconResource = R.drawable.ordner_trashcan;
			_archiveTreeItem.m_eSpecialArchiveType = eSpecialArchiveTypes.SPA_TRASH;
		}
		else if (_archiveTreeItem.m_strFromPath.compareToIgnoreCase("system\\wlinks") == 0)
		{
			_archiveTreeItem.m_nIconResource = R.drawable.ordner_weblinks;
			_archiveTreeItem.m_eSpecialArchiveType = eSpecialArchiveTypes.SPA_WLINKS;
		}
		else if (_archiveTreeItem.m_strFromPath.compareToIgnoreCase("system\\feeds") == 0)
		{
			_archiveTreeItem.m_nIconResource = R.drawable.ordner_ticker; 
			_archiveTreeItem.m_eSpecialArchiveType = eSpecialArchiveTypes.SPA_FEEDS;
		}
		
		else if (_archiveTreeItem.m_strFromPath.compareToIgnoreCase("system\\found") == 0)	
		{
			_archiveTreeItem.m_eSpecialArchiveType = eSpecialArchiveTypes.SPA_FOUND;
		}
		
		else if (_archiveTreeItem.m_strFromPath.compareToIgnoreCase("address") == 0)
		{
			_archiveTreeItem.m_nIconResource = R.drawable.ordner_adressen;
			_archiveTreeItem.m_eSpecialArchiveType = eSpecialArchiveTypes.SPA_ADDRESS;
		}
		else if ( (parentArchive != null) && (parentArchive.m_eSpecialArchiveType == eSpecialArchiveTypes.SPA_ADDRESS) )
		{
			_archiveTreeItem.m_eSpecialArchiveType = eSpecialArchiveTypes.SPA_ADDRESS;
		}
		else
		{
			_archiveTreeItem.m_eSpecialArchiveType = eSpecialArchiveTypes.SPA_NONE;
		}
	}
	
	/**
	 * Must be called on the root after its children exist; otherwise it logs and returns null. It
	 * maps the type to a fixed path and returns the first direct child with that path, ignoring
	 * case.
	 */
	public ArchiveTreeItem GetSpecialArchiveFromSubArchives(eSpecialArchiveTypes _eSpecialArchive)
	{
		Logger.enter();
		ArchiveTreeItem _archiveTreeItem = this;
		
		if ( m_parentArchive != null)
		{
			Logger.e("Methode wurde nicht auf das Root-Archiv angewandt!");
			_archiveTreeItem = null;
		}
		else if (m_alSubArchiveTreeItems == null)
		{
			Logger.e("Root-Archiv hat noch keine SubArchives!");
			_archiveTreeItem = null;
		}
		else
		{
			String sSPA = "";
			switch (_eSpecialArchive)
			{
				case SPA_IN:
					sSPA = "in";
					break;
				case SPA_OUT:
					sSPA = "out";
					break;
				case SPA_CAL:
					sSPA = "cal";
					break;
				case SPA_TRASH:
					sSPA = "system\\trash";
					break;
				case SPA_DRAFTS:
					sSPA = "system\\drafts";
					break;
				case SPA_TASK:
					sSPA = "todo";
					break;
				case SPA_WLINKS:
					sSPA = "system\\wlinks";
					break;
				case SPA_ADDRESS:
					sSPA = "address";
					break;
				case SPA_REMIND:
					sSPA = "$remind$";
					break;
				case SPA_SHORTCUT:
					sSPA = "shortcut";
					break;
				case SPA_PERSONAL_ROOT:
					// The Personal root has no own path, so the root itself is returned.
					return _archiveTreeItem;//nothing to do here
				case SPA_FEEDS:
					sSPA = "system\\feeds";
					break;
				case SPA_FOUND:
					sSPA = "system\\found";
					break;
			}
	
			// SPA_NOT_DEFINED, SPA_NONE and SPA_MAX leave the path empty and yield null.
			if (sSPA.length() > 0)
			{
				for (int i = 0; i < m_alSubArchiveTreeItems.size(); i++)
				{
					_archiveTreeItem = m_alSubArchiveTreeItems.get(i);
					// Example: SPA_TRASH becomes "system\trash". This matches the copy that
					// restructureRootSubArchives places directly under the root, not the original
					// inside "system".
					if ( (_archiveTreeItem != null) && (_archiveTreeItem.m_strFromPath.equalsIgnoreCase(sSPA)) )
					{
						return _archiveTreeItem;
					}
				}
				// The loop found nothing, so this searches the same direct children again ignoring
				// case, which also ends in null.
				_archiveTreeItem = getSubArchiveByFromPath(sSPA);
			}
			else
			{
				_archiveTreeItem = null;
			}
		}
				
		return _archiveTreeItem;
	}
	
	public boolean hasSubArchives()
	{
		return m_fHasSubArchives;
	}
	
	public boolean displaySubArchives()
	{
		Logger.enter();
		return m_fDisplaySubArchives;
	}
	
	/**
	 * Collapsing cascades to every descendant. Expanding changes only this node, so children
	 * reopen in the collapsed state.
	 */
	public void setDisplaySubArchives(boolean _fDisplaySubArchives)
	{
		m_fDisplaySubArchives = _fDisplaySubArchives;
		
		if ( (!_fDisplaySubArchives) && (m_fHasSubArchives) && (m_alSubArchiveTreeItems != null) )
		{
			for (ArchiveTreeItem currentSubArchive : m_alSubArchiveTreeItems)
			{
				currentSubArchive.m_fDisplaySubArchives = _fDisplaySubArchives;
				if (!_fDisplaySubArchives)
				{
					currentSubArchive.setDisplaySubArchives(false);
				}
			}
		}
	}
	
	public ArchiveTreeItem getParentArchive()
	{
		Logger.enter();
		return m_parentArchive;
	}

	public void addSubArchivesToListView(ArrayList<ArchiveTreeItem> _alArchives)
	{
		addSubArchivesToListView(_alArchives, false);
	}
	
	/**
	 * Appends visible nodes in pre-order and stops at collapsed nodes or nodes without children.
	 * With _fMainArchivesOnly only the direct children are added.
	 */
	public void addSubArchivesToListView(ArrayList<ArchiveTreeItem> _alArchives, boolean _fMainArchivesOnly)
	{
		if ( (!m_fHasSubArchives) || (!m_fDisplaySubArchives) || (m_alSubArchiveTreeItems == null) )
		{
			//nothing to do here
		}
		else
		{
			for (ArchiveTreeItem subArchive : m_alSubArchiveTreeItems)
			{
				_alArchives.add(subArchive);

				if (!_fMainArchivesOnly)
				{
					// The one-argument overload passes false, so below the first level the whole
					// expanded subtree is added.
					subArchive.addSubArchivesToListView(_alArchives);
				}
			}
		}
	}
	
	public void sortSubArchivesByName()
	{
		Logger.enter();
		if (m_alSubArchiveTreeItems != null)
		{
			Collections.sort(m_alSubArchiveTreeItems, m_comperatorByName);
		}
	}
	
	public boolean isSpecialArchiveType()
	{
		return m_fIsSpecialArchive;
	}
	
	/**
	 * Needs the root to have children, and "system" to have its children loaded, for the special
	 * folders to be found. The steps depend on their order: copies made in step 1 sit directly
	 * under the root, so step 3 can find them, mark them special and keep them out of Personal in
	 * step 4.
	 */
	public void restructureRootSubArchives()
	{
		Logger.enter();
		ArchiveTreeItem archiveTreeItemRoot = getRootArchive();

		if (archiveTreeItemRoot.m_alSubArchiveTreeItems == null)
		{
			Logger.e("Root-Archiv hat noch keine SubArchives!");
		}
		else
		{
			//1. zu system gehoerende Ordner aendern sich den Oberordner:
			ArchiveTreeItem archiveTreeItemSystem = archiveTreeItemRoot.getSubArchiveByFromPath("system");
			if ( (archiveTreeItemSystem != null) && (archiveTreeItemSystem.m_alSubArchiveTreeItems != null) )
			{
				for (ArchiveTreeItem currentSubArchive : archiveTreeItemSystem.m_alSubArchiveTreeItems)
				{
					if (	(currentSubArchive.m_strFromPath.compareToIgnoreCase("system\\drafts") == 0) || 
							(currentSubArchive.m_strFromPath.compareToIgnoreCase("system\\trash") == 0) ||
							(currentSubArchive.m_strFromPath.compareToIgnoreCase("system\\wlinks") == 0)	)
					{
						// A copy is added rather than the original, so the original stays under
						// "system" and later moves under Personal with it.
						ArchiveTreeItem newArchive = new ArchiveTreeItem();
						newArchive.copy(currentSubArchive);
						
						archiveTreeItemRoot.addSubArchive(newArchive);
					}
					else if ( (currentSubArchive.m_strFromPath.compareToIgnoreCase("system\\feeds") == 0) && (David.m_fIsTablet) )
					{						
						// On tablets only, the feeds folder is also lifted to root level, renamed
						// and shown without children.
						ArchiveTreeItem newArchive = new ArchiveTreeItem();
						newArchive.copy(currentSubArchive);
						newArchive.m_strName = "Ticker";
						newArchive.m_fHasSubArchives = false;  // Ticker soll keine Unterarchive mehr haben
						archiveTreeItemRoot.addSubArchive(newArchive);
					}
				}
			}
			else
			{
				Logger.e("Konnte kein ArchiveTreeItem mit Pfad \"system\" finden oder es hatte keine Sub-ArchiveTreeItem");
			}
			
			//2. Personal-Ordner hinzufuegen
			ArrayList<ArchiveTreeItem> alNewSubArchives = new ArrayList<ArchiveTreeItem>();
			
			// Personal has no path of its own; GetSpecialArchiveFromSubArchives answers
			// SPA_PERSONAL_ROOT with the root.
			ArchiveTreeItem archivePersonal = new ArchiveTreeItem(this); 
			archivePersonal.m_fDisplaySubArchives = false; // personal should be closed on start
			if (David.m_settings.language.equalsIgnoreCase("eng"))
				archivePersonal.m_strName = "Personal";
			else
				archivePersonal.m_strName = "Persönlich";				
			// Shares the root's ids. getSubArchiveHierarchically with that id still returns the
			// root, because a node checks itself before its children.
			archivePersonal.m_lArchiveTreeItemId = archiveTreeItemRoot.m_lArchiveTreeItemId;
			archivePersonal.m_lArchiveId = archiveTreeItemRoot.m_lArchiveId;
			archivePersonal.m_fIsPersonalFolder = true;
			archivePersonal.m_strFromPath = "";
			archivePersonal.m_fIsSpecialArchive = true;
			archivePersonal.m_nIconResource = R.drawable.ordner_personal;
			archivePersonal.m_eSpecialArchiveType = eSpecialArchiveTypes.SPA_PERSONAL_ROOT;
			
			
			//3. Spezial-Archive in fester Reihenfolge eintragen: Ticker (nur TAB), Eingang, Ausgang, Entwuerfe, Adressen, Wiedervorlage, Kalender, Papierkorb, Aufgaben, Webverknuepfungen, Verknuepfungen
			if (David.m_fIsTablet)
				addSpecialArchiveToRootArrayList(archiveTreeItemRoot, alNewSubArchives, ArchiveTreeItem.eSpecialArchiveTypes.SPA_FEEDS,		R.drawable.ordner_ticker);
			// Special folders go into the new list in this fixed order. Types whose folder does
			// not exist are skipped by addSpecialArchiveToRootArrayList.
			addSpecialArchiveToRootArrayList(archiveTreeItemRoot, alNewSubArchives, ArchiveTreeItem.eSpecialArchiveTypes.SPA_IN,			R.drawable.ordner_in);
			addSpecialArchiveToRootArrayList(archiveTreeItemRoot, alNewSubArchives, ArchiveTreeItem.eSpecialArchiveTypes.SPA_OUT,			R.drawable.ordner_out);
			addSpecialArchiveToRootArrayList(archiveTreeItemRoot, alNewSubArchives, ArchiveTreeItem.eSpecialArchiveTypes.SPA_DRAFTS,		R.drawable.ordner_drafts);
			addSpecialArchiveToRootArrayList(archiveTreeItemRoot, alNewSubArchives, ArchiveTreeItem.eSpecialArchiveTypes.SPA_ADDRESS,		R.drawable.ordner_adressen);
			addSpecialArchiveToRootArrayList(archiveTreeItemRoot, alNewSubArchives, ArchiveTreeItem.eSpecialArchiveTypes.SPA_REMIND,		R.drawable.ordner_wiedervorlage);
			addSpecialArchiveToRootArrayList(archiveTreeItemRoot, alNewSubArchives, ArchiveTreeItem.eSpecialArchiveTypes.SPA_CAL,			R.drawable.ordner_cal);
			addSpecialArchiveToRootArrayList(archiveTreeItemRoot, alNewSubArchives, ArchiveTreeItem.eSpecialArchiveTypes.SPA_TRASH,		R.drawable.ordner_trashcan);
			addSpecialArchiveToRootArrayList(archiveTreeItemRoot, alNewSubArchives, ArchiveTreeItem.eSpecialArchiveTypes.SPA_TASK,			R.drawable.ordner_sc_task);
			addSpecialArchiveToRootArrayList(archiveTreeItemRoot, alNewSubArchives, ArchiveTreeItem.eSpecialArchiveTypes.SPA_WLINKS,		R.drawable.ordner_weblinks);
			addSpecialArchiveToRootArrayList(archiveTreeItemRoot, alNewSubArchives, ArchiveTreeItem.eSpecialArchiveTypes.SPA_SHORTCUT,		R.drawable.ordner_verknuepfungen);
			
			//4. Persoenliche Ordner eintragen			 
			for (ArchiveTreeItem currentSubArchive : archiveTreeItemRoot.m_alSubArchiveTreeItems)
			{			
				// Every child of the old root list not flagged in step 3 is re-parented under
				// Personal at level 2, with its descendants at 3 and deeper. This includes
				// "system" itself.
				if (! currentSubArchive.isSpecialArchiveType())
				{
					currentSubArchive.setArchiveLevel(2);
					archivePersonal.addSubArchive(currentSubArchive);
				}
			}	
			
			// Personal can be expanded only if something was moved into it.
			if ( (archivePersonal.m_alSubArchiveTreeItems != null) && (archivePersonal.m_alSubArchiveTreeItems.size() > 0) )
				archivePersonal.m_fHasSubArchives = true;
			else
				archivePersonal.m_fHasSubArchives = false;
			
			// Personal is always added last; changeRootSettings relies on that when it renames the
			// final root child.
			alNewSubArchives.add(archivePersonal);
			
			//5. Personal eintragen
			archiveTreeItemRoot.m_alSubArchiveTreeItems = alNewSubArchives;
			// The new list replaces the old one only after all moves, because the loop above
			// iterates the old list.
			m_fRootIsFullyLoaded = true;
		}
	}
	
	/**
	 * Flags the found folder as special, sets its icon and puts it at level 1. Calendar is forced
	 * to show no children.
	 */
	private void addSpecialArchiveToRootArrayList(ArchiveTreeItem _rootArchive, ArrayList<ArchiveTreeItem> _alNewSubArchives, eSpecialArchiveTypes _eSpecialArchiveType, int _nIconResource)
	{		
		ArchiveTreeItem archiveTreeItemSpecial = _rootArchive.GetSpecialArchiveFromSubArchives(_eSpecialArchiveType);
		if (archiveTreeItemSpecial != null)
		{	
			archiveTreeItemSpecial.m_fIsSpecialArchive = true;
			archiveTreeItemSpecial.m_nIconResource = _nIconResource;
			archiveTreeItemSpecial.m_nLevel = 1;
			if (_eSpecialArchiveType == eSpecialArchiveTypes.SPA_CAL)
			{
				archiveTreeItemSpecial.m_fHasSubArchives = false;
			}
			archiveTreeItemSpecial.m_eSpecialArchiveType = _eSpecialArchiveType;
			
			_alNewSubArchives.add(archiveTreeItemSpecial);			
		}
	}
	
	
	/**
	 * Sets this level and each descendant's level one deeper, recursively.
	 */
	public void setArchiveLevel(int _nLevel)
	{
		Logger.enter();
		m_nLevel = _nLevel;
		
		if (m_alSubArchiveTreeItems != null)
		{
			for (ArchiveTreeItem subArchive : m_alSubArchiveTreeItems)
			{
				subArchive.setArchiveLevel(_nLevel+1);
			}
		}
	}
	
	private void createTreeItemActionGetItem()
	{
		Logger.enter();
		if (m_archiveActionGetTreeItem == null)
		{
			m_archiveActionGetTreeItem = new ArchiveActionGetTreeItem(David.m_settings, this);
		}
	}
	
	/**
	 * Does nothing for nodes flagged as having no children. The action object is created once per
	 * node and reused.
	 */
	public void getSubArchivesFromServer()
	{
		Logger.enter();
		if (hasSubArchives())
		{
			createTreeItemActionGetItem();
			
			if (m_parentArchive == null) 
			{
				Logger.d("Setzte m_fLoadingRootSubArchives auf true");
				
				// Only the root marks the first-load phase; its callbacks clear the flag.
				m_fLoadingRootSubArchives = true;
			}
				  
							   
			m_archiveActionGetTreeItem.getSubArchivesFromServer(this);
		}
	}
	
	public ArrayList<ArchiveTreeItem> getSubArchivesList()
	{
		Logger.enter();
		return m_alSubArchiveTreeItems; 
	}
	
	/**
	 * Lazily fills an empty or null child list from the database, replacing it as a side effect,
	 * and reports whether any children exist afterwards.
	 */
	public boolean haveSubArchivesBeenLoaded()
	{
		Logger.enter();
		if ( (m_alSubArchiveTreeItems == null) || (m_alSubArchiveTreeItems.size() == 0) )
		{
			m_alSubArchiveTreeItems = getSubArchivesFromDB();
		}
		
		return (	(m_alSubArchiveTreeItems != null) &&
					(m_alSubArchiveTreeItems.size() > 0)		);
	}
	
	/**
	 * The lookup is done by DBOperations for this node; the shared connection is opened first if
	 * needed.
	 */
	public ArrayList<ArchiveTreeItem> getSubArchivesFromDB()
	{
		openDb();

		return m_dbOperations.getSubArchiveTreeItems(this);
	}
	
	public void stopNetworking()
	{
		Logger.enter();
		stopNetworking(true);
	}
	
	/**
	 * Stops each action of this node that is running and clears the force flag. With the flag set
	 * it also recurses into each child's no-argument overload, which covers the whole subtree.
	 */
	public void stopNetworking(boolean _fIncludeSubArchives)
	{
		Logger.enter();
		m_fForceUpdateEntryList = false;
		
		if (m_archiveActionGetTreeItem != null)
		{
			if (m_archiveActionGetTreeItem.m_fRunning)
			{					
				m_archiveActionGetTreeItem.stopNetworking();
			}
		}
		
		if (m_parentArchive == null) 
		{
			Logger.d("Setzte m_fLoadingRootSubArchives auf false");
			
			// Stopping the root also ends the first-load phase, so isStillLoadingFirstTime returns
			// false afterwards.
			m_fLoadingRootSubArchives = false;
		}
			
		
		if (m_msgActionEntryCount != null)
		{
			if (m_msgActionEntryCount.m_fRunning)
			{					
				m_msgActionEntryCount.stopNetworking();
			}
		}
		
		if (m_msgActionEntryList != null)
		{
			if (m_msgActionEntryList.m_fRunning)
			{					
				m_msgActionEntryList.stopNetworking();
			}
		}
		
		if ((_fIncludeSubArchives) && (m_fHasSubArchives) && (m_alSubArchiveTreeItems != null))
		{
			for (int i=0; i<m_alSubArchiveTreeItems.size(); i++)
			{
				if (m_alSubArchiveTreeItems.get(i) != null)
				{
						m_alSubArchiveTreeItems.get(i).stopNetworking();
				}
			}
		}
	}	
	
	public boolean isStillLoadingFirstTime()
	{
		Logger.enter();
		return m_fLoadingRootSubArchives;
	}
	
	/**
	 * Runs on the handler's thread. Code -2 is treated as success: the root request leads to a
	 * second request for the system archive, and that second reply triggers the restructuring.
	 */
	@Override
	public void callbackGetTreeItem(final ArchiveTreeItem _currentArchive, final int _nErrorCode, final int _nHttpResponseCode)
	{
		Logger.enter();
		m_handler.post(new Runnable()
		{
			@Override
            public void run()
			{		
				if (_nErrorCode == -2)
				{
					//get sub-archives
					if (_currentArchive.m_parentArchive == null) //root ArchiveTreeItem
					{
						// Only the root with an empty path starts the system-archive request; the
						// progress step shows 35.
						if (_currentArchive.m_strFromPath.length() == 0) //leerer Pfad => Root
						{
							StaticMethodsLocal.broadcastSplashScreenUpdateProgress(35);
							
							ArchiveTreeItem systemArchiveTreeItem = getRootArchive().getSubArchiveByFromPathHierarchically("system"); 
							if (systemArchiveTreeItem == null)
							{
								Logger.e("Kein system-Archiv im Archiv-Baum gefunden!!!");
							}
							else
							{
								// A separate action loads the children of "system". The return
								// below also skips the loading-flag reset, so the root stays in
								// the first-load phase until this second callback arrives.
								ArchiveActionGetTreeItem archiveActionGetTreeItem = new ArchiveActionGetTreeItem(David.m_settings, _currentArchive);
								
								archiveActionGetTreeItem.getSubArchivesFromServer(systemArchiveTreeItem);
							}
							// weiter geht es im Callback fuer das system-Archiv
							return;
						}
					}
					else
					if ( _currentArchive.m_strFromPath.compareToIgnoreCase("system") == 0 )
					{
						// Progress moves to 50 and the root is rebuilt; this needs the system
						// children that were just loaded.
						StaticMethodsLocal.broadcastSplashScreenUpdateProgress(50);
						restructureRootSubArchives();
					}
					
					// Also reached for success replies about other, non-root archives.
					broadcastFolderListChanged(true, _nErrorCode, _nHttpResponseCode);
				}
				else if (_nErrorCode == 13)
                {
                    // For code 13 only this is logged; no broadcast is sent, but the loading flag
                    // below is still reset.
                    Logger.e("ABBRUCH!!!");
                }
				else 
				{
					ArchiveTreeItem rootArchiveTreeItem = getRootArchive();
					
					// A failure during the first load drops the partial children, so
					// haveSubArchivesBeenLoaded reports false. Once the root is complete, later
					// failures keep the existing tree.
					if (! rootArchiveTreeItem.m_fRootIsFullyLoaded)
					{
						Logger.e("Setze m_subArchives = null!!!");
						rootArchiveTreeItem.m_alSubArchiveTreeItems = null;
					}
					
					broadcastFolderListChanged(false, _nErrorCode, _nHttpResponseCode);
				}
						
				if (m_parentArchive == null) 
				{
					Logger.d("Setzte m_fLoadingRootSubArchives auf false");
					
					m_fLoadingRootSubArchives = false;
				}
			}
		});
	}

	/**
	 * Looks up the node with this path anywhere under the root, ignoring case, and recomputes its
	 * special type and icon. Returns null when no node matches.
	 */
	public ArchiveTreeItem getActionMoveMessagesView(String _strArchiveItem)
	{
		Logger.enter();
		
		ArchiveTreeItem _tempArchiveItem = new ArchiveTreeItem();
		_tempArchiveItem = getRootArchive().getSubArchiveByFromPathHierarchically(_strArchiveItem);
		
		if (_tempArchiveItem != null)
		{
			ArchiveTreeItem.setSpecialArchiveType(_tempArchiveItem);
		}
		
		return _tempArchiveItem;
	}
	
	
	private void broadcastFolderListChanged(boolean _fSuccess, int _nErrorCode, int _nHttpResponseCode)
	{
		Logger.enter();
		StaticMethodsLocal.broadcastFolderListChanged(_fSuccess, _nErrorCode, _nHttpResponseCode);
	}
	
	/**
	 * Sends the message-list result and a content-changed notice, both tagged with this node's
	 * path.
	 */
	private void broadcastArchiveMessagesChanged(boolean _fSuccess, int _nErrorCode, int _nHttpResponseCode)
	{
		Logger.enter();
		StaticMethodsLocal.broadcastArchiveMessagesListChanged(_fSuccess, _nErrorCode, _nHttpResponseCode, m_strFromPath);
		StaticMethodsLocal.broadcastArchiveContentChanged(m_strFromPath, false, false);
	}
	
	/**
	 * Walks up to the root and renames its last child, which restructureRootSubArchives always
	 * makes the Personal node, to match the language setting.
	 */
	public void changeRootSettings()
	{
		if (m_parentArchive == null) //root ArchiveTreeItem
		{
			if (m_alSubArchiveTreeItems != null)
			{
				ArchiveTreeItem personalItem = m_alSubArchiveTreeItems.get(m_alSubArchiveTreeItems.size()-1);
				
				if (David.m_settings.language.equalsIgnoreCase("eng"))
				{
					personalItem.m_strName = "Personal";
				}
				else
				{
					personalItem.m_strName = "Persönlich";		
				}
			}
		}
		else
		{
			m_parentArchive.changeRootSettings();
		}
	}
	
	/**
	 * Searches only direct children, ignoring case. An empty or null path is rejected with a log
	 * entry.
	 */
	private ArchiveTreeItem getSubArchiveByFromPath(String _strPath)
	{
		if (m_alSubArchiveTreeItems == null)
			return null;
		
		if (TextUtils.isEmpty(_strPath))
		{
			Logger.e("Parameter _strPath darf nicht leer sein!");
			
			return null;
		}
		
		for (ArchiveTreeItem searchArchive : m_alSubArchiveTreeItems)
		{
			if(_strPath.compareToIgnoreCase(searchArchive.m_strFromPath) == 0)
			{
				return searchArchive;
			}
		}
		return null;
	}
	
	/**
	 * Follows parent references up; a node without a parent is its own root.
	 */
	private ArchiveTreeItem getRootArchive()
	{
		if (m_parentArchive != null)
		{
			return m_parentArchive.getRootArchive();
		}
		
		return this;
	}
	
	public boolean isRootFullyLoaded()
	{
		return getRootArchive().m_fRootIsFullyLoaded;
	}
	
	/**
	 * Stops networking for the whole tree first, so no pending callback refills the children that
	 * are dropped here.
	 */
	public void removeRootSubArchives()
	{
		ArchiveTreeItem rootArchive = getRootArchive();
		
		rootArchive.stopNetworking();
		
		rootArchive.m_alSubArchiveTreeItems = null;
		rootArchive.m_nEntryCount = 0;
		rootArchive.m_nUnreadCount = 0;
		
		m_fRootIsFullyLoaded = false;
	}
	
	/**
	 * Stops only this node's requests and leaves children running. It then seeds the counts from
	 * the database and asks the server; callbackEntryCount continues the chain.
	 */
	public void updateEntryCountAndList(boolean _fForceUpdateEntryList)
	{
		Logger.enter();
		
		stopNetworking(false);
		
		m_fForceUpdateEntryList = _fForceUpdateEntryList;
		
		createMailActionEntryCount();
		createMsgActionEntryList();
		
		openDb();
		IntegerContainerClass iccEntryCount = new IntegerContainerClass();
		IntegerContainerClass iccUnreadCount = new IntegerContainerClass();
		ROError ro_err = m_dbOperations.getEntryCount(m_lArchiveId, iccEntryCount, iccUnreadCount);
		if (ro_err != null)
		{
			Logger.e(ro_err.getFullMessage());
		}
		else
		{			
			// A cached value of 0 does not overwrite a count already held in memory.
			if (iccEntryCount.intValue > 0)
			{
				m_nEntryCount = iccEntryCount.intValue;
			}
			
			if (iccUnreadCount.intValue > 0)
			{
				m_nUnreadCount = iccUnreadCount.intValue;
			}
		}

		m_msgActionEntryCount.updateEntryCount(m_strFromPath);
	}
	
	private void createMailActionEntryCount()
	{
		Logger.enter();
		if (m_msgActionEntryCount == null)
		{
			m_msgActionEntryCount = new MsgActionEntryCount(David.m_settings, this);
		}
	}
	
	private void createMsgActionEntryList()
	{
		Logger.enter();
		if (m_msgActionEntryList == null)
		{
			m_msgActionEntryList = new MsgActionEntryList(David.m_settings, this);
		}
	}
	
	/**
	 * Runs on the handler's thread. A negative count means failure and is broadcast as such
	 * without changing the counts.
	 */
	@Override
	public void callbackEntryCount(final int _nCount, final int _nUnreadMsgs, final int _nErrorCode, final int _nHttpResponseCode)
	{
		Logger.enter();
		m_handler.post(new Runnable()
		{
			@Override
            public void run()
            {
				if (_nCount >= 0)
				{
					StaticMethodsLocal.broadcastSplashScreenUpdateProgress(65);
					// The old values are kept so the new counts can be compared against them.
					int nOrigEntryCount = m_nEntryCount;
					int nOrigUnreadCount = m_nUnreadCount;
					
					m_nEntryCount = _nCount;
					m_nUnreadCount = _nUnreadMsgs;
					
					openDb();
					
					int nNumberOfMessagesInDb = m_dbOperations.getNumberOfMessages(m_lArchiveId);
					
					// The entry list is refetched when a count changed, a refresh was forced, or
					// the database holds fewer than maxEntry messages and disagrees with the
					// server. Example: with maxEntry 100, 40 stored messages and 45 on the server,
					// it refetches even if the counts are unchanged.
					if ( (m_nEntryCount != nOrigEntryCount) || (m_nUnreadCount != nOrigUnreadCount) || (m_fForceUpdateEntryList) || ((nNumberOfMessagesInDb < David.m_settings.maxEntry) && (m_nEntryCount != nNumberOfMessagesInDb)) )
					{
						m_fForceUpdateEntryList = false;

						// Example with maxEntry 100: 150 entries request (0, 100), 101 entries
						// request (0, 101), and 50 entries request (0, 0).
						if (_nCount > David.m_settings.maxEntry) 
						{
							if (_nCount == (David.m_settings.maxEntry+1))
							{
								m_msgActionEntryList.updateEntryList(0, David.m_settings.maxEntry+1, ArchiveTreeItem.this);
							}
							else
							{
								m_msgActionEntryList.updateEntryList(0, David.m_settings.maxEntry, ArchiveTreeItem.this);
							}
						}
						else
						{
							m_msgActionEntryList.updateEntryList(0, 0, ArchiveTreeItem.this);
						}
					}
					else
					{
						// Nothing changed, so listeners are told the current list is still valid.
						broadcastArchiveMessagesChanged(true, _nErrorCode, _nHttpResponseCode);
					}
				}
				else
				{
					broadcastArchiveMessagesChanged(false, _nErrorCode, _nHttpResponseCode);
				}
			}
		});
	}
	
	/**
	 * Unlike the other callbacks, this runs on the caller's thread without posting to the handler.
	 * Code -2 counts as success and moves progress to 100.
	 */
	@Override
	public void callbackEntryList(int _nFromPos, int _nLength, int _nErrorCode, int _nHttpResponseCode)
	{
		Logger.enter();
		
    	if (_nErrorCode == -2)
    	{
    		StaticMethodsLocal.broadcastSplashScreenUpdateProgress(100);
    	}
    	
    	broadcastArchiveMessagesChanged((_nErrorCode == -2), _nErrorCode, _nHttpResponseCode);
	}
	
	/**
	 * Depth-first, pre-order, ignoring case: this node is checked before its children, and the
	 * first match in list order wins. A null path gives null.
	 */
	public ArchiveTreeItem getSubArchiveByFromPathHierarchically(String _strArchiveFromPath)
	{
		ArchiveTreeItem theOne = this;
		
		if (_strArchiveFromPath == null)
		{
			theOne = null;
		}
		else if (! _strArchiveFromPath.equalsIgnoreCase(m_strFromPath))
		{
			theOne = null;
			if (m_alSubArchiveTreeItems != null)
			{
				for (ArchiveTreeItem currentSubArchive : m_alSubArchiveTreeItems)
				{
					theOne = currentSubArchive.getSubArchiveByFromPathHierarchically(_strArchiveFromPath);
					
					if (theOne != null)
					{					
						break;
					}
				}
			}
		}
		
		return theOne;
	}
	
	/**
	 * Same depth-first search as above, using Long.equals on tree item ids; a null id gives null.
	 */
	public ArchiveTreeItem getSubArchiveHierarchically(Long _lArchiveTreeItemId)
	{
		ArchiveTreeItem	theOne = this;
		
		if (_lArchiveTreeItemId == null)
		{
			theOne = null;
		}
		else if (!_lArchiveTreeItemId.equals(this.m_lArchiveTreeItemId))
		{
			theOne = null;
			if (m_alSubArchiveTreeItems != null)
			{
				for (ArchiveTreeItem currentSubArchive : m_alSubArchiveTreeItems)
				{
					theOne = currentSubArchive.getSubArchiveHierarchically(_lArchiveTreeItemId);
					
					if (theOne != null)
					{
						break;
					}
				}
			}
		}
		
		return theOne;
	}

	/**
	 * Copies fields one by one and shares the parent reference. Only the TMinSRValues value gets
	 * its own instance; children are not copied, so the copy starts with a null child list.
	 */
	public void copy(ArchiveTreeItem _sourceArchive)
	{
		Logger.enter();
		
		this.m_parentArchive = _sourceArchive.m_parentArchive;
		this.m_fHasSubArchives = _sourceArchive.m_fHasSubArchives; 
		this.m_lParentArchiveTreeItemId = _sourceArchive.m_lParentArchiveTreeItemId; 
		this.m_eSpecialArchiveType = _sourceArchive.m_eSpecialArchiveType;
		this.m_nDisplayAs = _sourceArchive.m_nDisplayAs; 
		this.m_nUnreadCount = _sourceArchive.m_nUnreadCount;
		this.m_nEntryCount = _sourceArchive.m_nEntryCount;
		this.m_lHighChangeTime = _sourceArchive.m_lHighChangeTime; 
		this.m_tMinSRValues = new TMinSRValues(_sourceArchive.m_tMinSRValues); // Deep Copy
		this.m_strName = _sourceArchive.m_strName; 
		this.m_strStreamingIP = _sourceArchive.m_strStreamingIP; 
		this.m_strFromPath = _sourceArchive.m_strFromPath;  
		this.m_alSubArchiveTreeItems = null; //SubArchivetTreeItems do not need to be copied

		this.m_fDisplaySubArchives = _sourceArchive.m_fDisplaySubArchives; 
		this.m_nLevel = _sourceArchive.m_nLevel;  
		
		this.m_fIsSpecialArchive = _sourceArchive.m_fIsSpecialArchive;
		this.m_nIconResource = _sourceArchive.m_nIconResource;
		
		this.m_fRootIsFullyLoaded = _sourceArchive.m_fRootIsFullyLoaded;
		this.m_fForceUpdateEntryList = _sourceArchive.m_fForceUpdateEntryList;
		
		this.m_fLoadingRootSubArchives = _sourceArchive.m_fLoadingRootSubArchives;
		
		this.m_nPositionInListView =_sourceArchive.m_nPositionInListView;
		this.m_eArchiveType = _sourceArchive.m_eArchiveType;
		this.m_lLastUpdate = _sourceArchive.m_lLastUpdate;
		
		//DB-ID
		this.m_lArchiveTreeItemId = _sourceArchive.m_lArchiveTreeItemId;
		this.m_lArchiveId = _sourceArchive.m_lArchiveId;
		
	}
	
	/**
	 * Fills the base fields through fillFromCsr first and stops on a null cursor or a failed base
	 * fill. Loaded nodes always start collapsed.
	 */
	public boolean fillFromCursor(Cursor _cursor)
	{
		Logger.enter();
		if ( (_cursor == null) || (!super.fillFromCsr(_cursor)) )
		{
			return false;
		}
		
		try
		{
			// Prefers the explicit id column. It falls back to "_id", which depends on how the
			// query was built, and logs when it does.
			if ( _cursor.getColumnIndex("lArchiveTreeItemId_TMP") >= 0 )
			{
				this.m_lArchiveTreeItemId = _cursor.getLong(_cursor.getColumnIndex("lArchiveTreeItemId_TMP"));
			}
			else
			{
				this.m_lArchiveTreeItemId = _cursor.getLong(_cursor.getColumnIndex("_id"));
				Logger.e("Unsicherer Zugriff auf die _id-Spalte!");
			}

			// The stored integer is an ordinal; a value outside the enum range throws and is
			// handled below.
			this.m_eSpecialArchiveType = eSpecialArchiveTypes.values()[_cursor.getInt(StaticMethods.getColumnIndex(_cursor, "eSpecialArchiveType"))]; 
			this.m_lParentArchiveTreeItemId = _cursor.getLong(StaticMethods.getColumnIndex(_cursor, "lParentArchiveTreeItemId")); 
			
			this.m_fDisplaySubArchives = false;	// all archives except root should be closed on start
		}
		catch (Exception _e)
		{
			Logger.e("Beim Befuellen des ArchiveTreeItems aus dem Cursor ist folgende Ausnahmen aufgetreten: " + _e.getMessage());
			
			// On failure the node is reset to root-like defaults, with no parent, assumed children
			// and expanded, and false is returned.
			this.init(null);
			return false;
		}
		
		return true;
	}
	
	/**
	 * Replaces the static handler for every node, including with null.
	 */
	public void setHandler(Handler _handler)
	{
		Logger.enter();
		m_handler = _handler;
	}
	
	public void logCompleteArchiveStructure(String _strPrefix)
	{
		Logger.enter();
		ArchiveTreeItem archiveRoot = getRootArchive();
		logArchiveStructure(archiveRoot, _strPrefix);
	}
	
	/**
	 * Logs each node in pre-order with one dash per level. Example: prefix "X", level 2, name
	 * "Inbox" gives "X ---2 - Inbox".
	 */
	private void logArchiveStructure(ArchiveTreeItem _rootArchive, String _strPrefix)
	{
		if (_rootArchive != null)
		{
			String strSpacer = "";
			for(int i = 0; i <_rootArchive.m_nLevel; i++)
			{
				strSpacer += "-";
			}
			
			strSpacer = (TextUtils.isEmpty(_strPrefix) ? "" : _strPrefix) + " -" + strSpacer + _rootArchive.m_nLevel + " - " + _rootArchive.m_strName;
			Logger.i(strSpacer);
			
			if (_rootArchive.m_alSubArchiveTreeItems != null)
			{
				for (ArchiveTreeItem subArchive : _rootArchive.m_alSubArchiveTreeItems)
				{
					logArchiveStructure(subArchive, _strPrefix);
				}
			}
		}	
	}
	
	/**
	 * Adopts the list as is and points each child's parent at this node. Levels and parent ids are
	 * not updated.
	 */
	public void setSubArchivesList(ArrayList<ArchiveTreeItem> _alSubArchives)
	{
		Logger.enter();
		
		m_alSubArchiveTreeItems = _alSubArchives;
		
		if (m_alSubArchiveTreeItems != null)
		{
			for (ArchiveTreeItem subArchive : m_alSubArchiveTreeItems)
			{
				subArchive.m_parentArchive = this;
			}
		}
	}
	
	public Handler getHandler()
	{
		Logger.enter();
		return m_handler;
	}
	
	/**
	 * Despite the name, nothing is set: it returns the archive id of the first node under
	 * _rootArchive whose path is system\feeds, or null if there is none.
	 */
	public static Long setFeedsArchiveId(ArchiveTreeItem _rootArchive)
	{
		Logger.enter();
		Long lFeedsArchiveId = null;
		
		ArchiveTreeItem startArchive = _rootArchive.getSubArchiveByFromPathHierarchically("system\\feeds");
		if (startArchive == null)
		{
			Logger.i("Kein Feeds-Archiv gefunden!!!");
		}
		else
		{
			lFeedsArchiveId = startArchive.m_lArchiveId;			
		}
		
		return lFeedsArchiveId;
	}

	/**
	 * Direct children only, case-sensitive and null-safe through TextUtils.equals. Unlike
	 * getSubArchiveByFromPath, it accepts an empty or null path.
	 */
	public ArchiveTreeItem getSubArchiveTreeItemByFromPath(String _strFromPath)
	{
		if (m_alSubArchiveTreeItems != null)
		{
			for (ArchiveTreeItem ati : m_alSubArchiveTreeItems)
			{
				if (TextUtils.equals(ati.m_strFromPath, _strFromPath))
				{
					return ati;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Creates and opens the shared connection once; later calls from any node reuse it.
	 */
	private void openDb()
	{
		if (m_dbOperations == null)
		{
			m_dbOperations = new DBOperations();
			m_dbOperations.openDb();
		}
	}
}
