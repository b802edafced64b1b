package ri.core.rtpanel;

import java.util.ArrayList;

import javax.swing.JMenuItem;

import ri.core.panel.Emit;
import ri.core.riri.RiriSep;
import ri.core.util.RiString;

/** A menu widget: pulldown, submenu, popup (right-click) menu, or a menu on a TopPane.
    A menu may hold child menus in {@link #getSubMenus()}. Menu items are kept as a list of
    labels with an optional action handler (a widget name) per item.
    Any title specified by cmd 'title' is obtained by {@link #getMenuTitle()}. */
public class RtWidget_Menu extends RtWidget_
{
  private String				_menuTitle = null; // "Title" of this menu
  private boolean			_isTopMenu = false;
  private RiString		_submenuNameInParent = null;	/** This menu's name, as it is known by the parent menu */
  private ArrayList		_subMenus = null;		
  private ArrayList<RiString> _menuActions = new ArrayList();		// For actionHandlers below
  private ArrayList<String> _actionHandlers = new ArrayList();	// Targets for message dispatch from menu actions, one per _menuActions
  
  // --- Tags for the standard context-menu actions ---
  public static final int 	ACTIONTAG_UNDO = 1000;
  public static final int 	ACTIONTAG_CUT = 1001;
  public static final int 	ACTIONTAG_COPY = 1002;
  public static final int 	ACTIONTAG_PASTE = 1003;
  public static final int 	ACTIONTAG_DELETE = 1004;
  public static final int 	ACTIONTAG_SELECTALL = 1005;
  public static final int 	ACTIONTAG_WORDWRAP = 1006;
  public static final int 	ACTIONTAG_FINDREPLACE = 1007;
  public static final int 	ACTIONTAG_FINDAGAIN = 1008;
  // (custom actions for user-menu items start at 2000)
  
  public static final int 	ACTIONTAG_SAVECSV = 1010;
  public static final int 	ACTIONTAG_SAVESTDF = 1011;
  public static final int 	ACTIONTAG_SAVEGURUCSV = 1012;
  public static final int 	ACTIONTAG_SAVEGURUSTDF = 1013;
  // Special actions
  public static final int 	ACTIONTAG_SCROLLTOGGLE = 1030;
  public static final int 	ACTIONTAG_AUTO_WIDTH = 1031;
  public static final int 	ACTIONTAG_COLUMN_CNT = 1032;
  public static final int 	ACTIONTAG_DEBUG_MODE = 1033;
  public static final int 	ACTIONTAG_CLEAR_ALL = 1034;
  public static final int 	ACTIONTAG_SELECT_FONT = 1035;
  

  /** Create a Menu (pulldown, submenu), Popup (right-click) menu, or TopPane menu. */
  protected RtWidget_Menu(RtPanel rtPanel)
  {
	  super(rtPanel, "Menu");
  }

  /** @return True if the owner of this menu is a TopPane */
  public boolean isTopMenu()
  {
    return _isTopMenu;
  }

  public ArrayList<RiString> getMenuActions()
  {
    return _menuActions;
  }

  /** @return The action handler widget for each menu action; null where there is none */
  public RtWidget_[] getActionHandlers()
  {
    int len = (_actionHandlers == null) ? 0 : _actionHandlers.size();
    RtWidget_[] widgets = new RtWidget_[len];
    for (int j=0; j<len; j++) {
      String id = _actionHandlers.get(j);
      widgets[j] = (id == null) ? null : _rtPanel.getWidgetNamed(id);
    }
    return widgets;
  }

  public ArrayList getSubMenus()
  {
    return _subMenus;
  }

  public RiString getNameInParent()
  {
    return _submenuNameInParent;
  }

  /** @return The title, else the widget id (if longer than 2 chars), else the empty string */
  public String getMenuTitle()
  {		
		if (_menuTitle != null && _menuTitle.length() > 0)
		  return _menuTitle;
		else if (_widgetId != null && _widgetId.length() > 2)
			return _widgetId;
		else
		  return "";
  }
  
	@Override
	public void addWidgetComponent(RtWidget_ childWidget) throws IllegalActionException
	{
	  if (childWidget instanceof RtWidget_Menu) {
		  if (_subMenus == null)
		    _subMenus = new ArrayList();
	    _subMenus.add(childWidget);
	    setMenuWidget((RtWidget_Menu) childWidget);
	  }
	  else
	    throw new IllegalActionException("Attempted to add a non-menu widget to a menu widget.");
	}
	
  /** Enable or disable one or more menuItems. 
      @param val 	The menu item tag, or a record-separator-separated list of tags, to be enabled or disabled. Use null or
      						the empty string for all menu items.
  */
  private void enableDisableMenuItems(String val, boolean enable)
  {
    RiString[] entries = RiString.getAsArray(val, RiriSep.RS, -1);
    int entryCnt = (entries == null) ? 0 : entries.length;
    boolean doAll = (entryCnt == 0);
    ArrayList<JMenuItem> menuItems = _rtPanel.getMenuItemsList();
    int menuCnt = menuItems.size();
    for (int menuNdx=0; menuNdx<menuCnt; menuNdx++) {
      
      JMenuItem jmenuItem = menuItems.get(menuNdx);
      RiString action = new RiString(jmenuItem.getActionCommand());
      int menuTag = action.getTag();
      if (!doAll) {
         for (int entryNdx=0; entryNdx<entryCnt; entryNdx++) {
           if (menuTag == entries[entryNdx].getTag())
             jmenuItem.setEnabled(enable);
         }
      }
      else {  // If all menu items are to be enabled/disabled
        jmenuItem.setEnabled(enable);
      }
    }
  }
  
  /** Process a menu message. Commands not handled here are passed to the superclass.
      <br>cmd = "title", val = menu title string
      <br>cmd = "disable", val = menu item tag, or list of them
      <br>cmd = "enable", val = menu item tag, or list of them
      <br>cmd = "menuitem", val = menu item label, then the name of the action handler widget
      <br>cmd = "submenu": val = name in parent menu
      <br>cmd = "value": val = list of menu item labels, without action handlers
      @return True if the cmd was handled.
   */
	@Override
	protected boolean parseSubMsg(String cmd, String val) 
  {
    if (cmd.equals("title")) {
      _menuTitle = val;
      return true;
    }
    if (cmd.equals("disable")) {
      enableDisableMenuItems(val, false);
      return true;
    }
    if (cmd.equals("enable")) { 
      enableDisableMenuItems(val, true);
      return true;
    }
    else if (cmd.equals("frameratio")) {
      Emit.out("Warning: cannot set frameRatio on a "+_widgetDescription);
      return true;
    }  
    else if (cmd.equals("owner")) {
      // If the owner is a toppane, flag this as a top menu; the owner itself is handled by the superclass
      RtWidget_ ownerWidget = _rtPanel.getWidgetNamed(val);
      if (ownerWidget instanceof RtWidget_TopPane) {
        _isTopMenu = true;
      }
      return super.parseSubMsg(cmd, val);
    }  
    else if (cmd.equals("submenu")) {
      _submenuNameInParent = new RiString(val);
		  return true;
    }  
    // val holds the menu labels, separated by record separators
    else if (cmd.equals("value")) { 
    	RiString[] ria = RiString.getAsArray(val, RiriSep.RS, -1);
    	int len = (ria==null) ? 0 : ria.length;
      for (int i=0; i < len; i++) {
      	_menuActions.add(ria[i]);
        _actionHandlers.add(null);
      }
      return true;
    }
    else if (cmd.equals("menuitem")) { 
    	RiString[] ria = RiString.getAsArray(val, RiriSep.RS, -1);
    	int len = (ria==null) ? 0 : ria.length;
      int i=0;
      RiString menuLabel  = (i >= len) ? null : ria[i++];
      String actionHandler = (i >= len) ? null : ria[i++].getString();  
      if (actionHandler != null && actionHandler.trim().length() == 0)
        actionHandler = null;
      _menuActions.add(menuLabel);
      _actionHandlers.add(actionHandler);
      return true;
    }
    else	
      return super.parseSubMsg(cmd, val);
  }

}
