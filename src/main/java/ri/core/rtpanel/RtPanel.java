/*
 * Turns riri text into widgets and drives them, keeping every widget by id in one
 * insertion-ordered map, with the root pane registered as "top" at construction. handle splits the
 * text into messages at FS and each message into fields at GS. It then sends subpane messages to
 * creation or update of a widget, dialog messages to DialogFactory, and getselection to an event
 * for the named widget. Widgets call back in to register menus, resize listeners, selection groups
 * and button groups. Selection, menu and dialog events are built as GS-separated content and sent
 * through the top window, or printed when there is none. A new subpane is created, its headers
 * parsed, its frame ratio checked, and only then attached to an owner.
 */
package ri.core.rtpanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import ri.core.container.OrderedMap;
import ri.core.guru.sm.GuruSystemMessage;
import ri.core.panel.Emit;
import ri.core.riri.RiriSep;
import ri.core.util.RiString;

/**
 * Builds and drives widgets from riri messages (FS between messages, GS between fields):
 * subpane, dialog and getselection. Events go out through the top window as SM content.
 */
public class RtPanel extends JPanel
{
  /**
   * May be null; emit then prints each event to the transcript instead of sending it.
   */
  private WbTopPanelInterface _topWindow;
  /**
   * Values are Object because addWidget accepts any object, so lookups filter for RtWidget_;
   * insertion order makes post-visible initialization and close-down visit widgets in creation
   * order.
   */
  private LinkedHashMap<String, Object> _widgets = new LinkedHashMap<String, Object>();
  private ArrayList<JMenuItem> _menuItems = new ArrayList<JMenuItem>();
  /**
   * Key is the id of the widget that declared the group, value the other member ids; an entry is
   * removed once getAndClearSelectionGroupFor finds all members.
   */
  private LinkedHashMap<String, String[]> _selectionGroups = new LinkedHashMap<String, String[]>();
  /**
   * Keyed by the selection pane id; these groups are never cleared.
   */
  private HashMap<String, ArrayList<RtWidget_>> _buttonGroups = new HashMap<String, ArrayList<RtWidget_>>();
  /**
   * Each is told on every resize of this panel, not of its own component.
   */
  private ArrayList<RtWidget_> _resizeListeners = new ArrayList<RtWidget_>();
  private RtWidget_TopPane _top;
  private String _databasePath = null;

  public RtPanel(WbTopPanelInterface topWindow)
  {
    super(new BorderLayout());
    _topWindow = topWindow;
    // The root pane is registered under "top" so subpanes with no usable owner can attach to it.
    _top = new RtWidget_TopPane(this);
    _top._widgetId = "top";
    _widgets.put("top", _top);
    add(_top.getGuiComponent(), BorderLayout.CENTER);
    addComponentListener(new ComponentAdapter()
    {
      public void componentResized(ComponentEvent e)
      {
        for (RtWidget_ w : _resizeListeners) w.containerWindowResized();
      }
    });
  }

  public WbTopPanelInterface getTopWindow()
  {
    return _topWindow;
  }

  /** The database path for data widgets that name none (a script's bdpath). */
  public void setDatabasePath(String path)
  {
    _databasePath = path;
  }

  public String getDatabasePath()
  {
    return _databasePath;
  }

  /** Handle riri text: one message per FS, fields at GS. */
  public void handle(String riri)
  {
    String[] msgs = RiriSep.separateAtLevel(1, riri);
    // A null split result is treated as no messages.
    int len = (msgs == null) ? 0 : msgs.length;
    for (int i = 0; i < len; i++)
    {
      String[] fields = RiriSep.separateAtLevel(2, msgs[i]);
      // Empty or blank messages are skipped without a report.
      if (fields == null || fields[0].trim().length() == 0) continue;
      String cmd = fields[0].trim().toLowerCase();
      // Each message has its own try, so a failing message is reported and the later ones still
      // run.
      try
      {
        // A subpane with no id field, or a getselection with no widget name, falls through to the
        // unrecognized report.
        if (cmd.equals("subpane") && fields.length > 1) handleSubpane(fields);
        else if (cmd.equals("dialog")) handleDialog(fields);
        else if (cmd.equals("getselection") && fields.length > 1)
        {
          RtWidget_ w = getWidgetNamed(fields[1].trim());
          if (w == null) Emit.out("RtPanel: getselection: no widget '" + fields[1] + "'");
          else emitSmForSelectionEvent(w, w.getSelection());
        }
        else Emit.out("RtPanel: Unrecognized message: " + RiriSep.getVisualAsciiFromRiri(msgs[i]));
      }
      catch (Exception e)
      {
        Emit.out("RtPanel: Error handling " + RiriSep.getVisualAsciiFromRiri(msgs[i]) + ": " + e);
      }
    }
    // Layout and painting are refreshed once, after all messages.
    revalidate();
    repaint();
  }

  /**
   * "class=button" gives {"class","button"}, "owner={}" gives {"owner",null} and "flag" gives
   * {"flag",null}; the key is not trimmed, so surrounding spaces stay in it.
   */
  private static String[] keyValueOf(String field)
  {
    int eq = field.indexOf('=');
    String key = (eq < 0) ? field : field.substring(0, eq);
    String val = (eq < 0) ? null : field.substring(eq + 1);
    return new String[] { key, "{}".equals(val) ? null : val };
  }

  private void handleSubpane(String[] fields)
  {
    String id = fields[1].trim();
    // An existing id means an update: its non-class fields are applied and it is not created or
    // attached again.
    RtWidget_ w = getWidgetNamed(id);
    boolean isNew = (w == null);
    if (isNew)
    {
      // The first class field picks the type; class={} becomes "null" through String.valueOf,
      // matches no case and so creates nothing.
      for (int i = 2; i < fields.length && w == null; i++)
      {
        String[] kv = keyValueOf(fields[i]);
        if (kv[0].equalsIgnoreCase("class")) w = createWidget(String.valueOf(kv[1]).trim().toLowerCase());
      }
      if (w == null)
      {
        Emit.out("RtPanel: subpane '" + id + "' has no known class");
        return;
      }
      // The widget is registered before its fields are parsed, which is why a bad frame ratio
      // below must remove it again.
      w._widgetId = id;
      _widgets.put(id, w);
    }
    // Fields are applied in message order; owner and menu headers look up other widgets by id, so
    // those must already exist.
    for (int i = 2; i < fields.length; i++)
    {
      String[] kv = keyValueOf(fields[i]);
      if (kv[0].equalsIgnoreCase("class")) continue;
      boolean handled;
      try
      {
        handled = w.parseSubMsg(kv[0], kv[1]);
      }
      catch (Exception e)
      {
        Emit.out("RtPanel: Error in " + id + " " + kv[0] + "=" + kv[1] + ": " + e);
        continue;
      }
      // An unhandled field is only reported; the rest of the fields still apply.
      if (!handled) Emit.out("RtPanel: " + id + " ignored unhandled field " + kv[0] + "=" + kv[1]);
    }
    if (!isNew) return;
    try
    {
      RtPanelLayout.ratiosOf(w.getFrameRatio()); // refused before the widget is placed, so nothing is left behind
    }
    catch (NumberFormatException e)
    {
      Emit.out("RtPanel: subpane '" + id + "' not created: bad frameratio " + w.getFrameRatio());
      _widgets.remove(id);
      return;
    }
    // The create action runs only after all headers are parsed and before the widget has an owner.
    w.doCreateViewAction();
    // a widget left without a parent goes into "top"
    w.setUpOwner((w.getOwnerId() != null) ? w.getOwnerId() : "top");
    // The fallback to "top" happens only when attaching failed and the owner header named no
    // existing widget; an owner that exists but refuses the child leaves _parent set, so no
    // fallback follows.
    if (!w.isAttached() && w.getParent() == null) w.setUpOwner("top");
    // Before the panel shows, this step is left to doPostVisibleInitialize, which WhiteboardApp
    // calls for all widgets after setVisible.
    if (isShowing()) w.doPostVisibleInitialize();
  }

  /**
   * cls arrives trimmed and lower-cased; an unknown class gives null, which handleSubpane reports.
   */
  private RtWidget_ createWidget(String cls)
  {
    switch (cls)
    {
    case "button": return new RtWidget_Button(this);
    case "databaseview": return new RtWidget_DatabaseView(this);
    case "datatable": return new RtWidget_DataTable(this);
    case "gridpane": return new RtWidget_GridPane(this);
    case "graphpane": return new RtWidget_GraphPane(this);
    case "grouppane": return new RtWidget_GroupPane(this);
    case "label": return new RtWidget_Label(this);
    case "gurubrowser": return new RtWidget_GuruBrowser(this);
    case "listpane": return new RtWidget_ListPane(this);
    case "logicanal": return new RtWidget_LogicAnal(this);
    case "logicscope": return new RtWidget_LogicScope(this);
    case "logicscopesimple": return new RtWidget_LogicScopeSimple(this);
    case "menu": return new RtWidget_Menu(this);
    case "scrollbar": return new RtWidget_Scrollbar(this);
    case "syntaxpane": return new RtWidget_SyntaxPane(this);
    default: return null;
    }
  }

  /** dialog GS key=value ...: the settings to DialogFactory, answering on their responsechannel if any */
  private void handleDialog(String[] fields)
  {
    // Every field after "dialog" becomes a setting, and a value of {} or no '=' is stored as null.
    OrderedMap settings = new OrderedMap();
    for (int i = 1; i < fields.length; i++)
    {
      String[] kv = keyValueOf(fields[i]);
      settings.put(kv[0], kv[1]);
    }
    // The response channel key is matched ignoring case and may be absent, giving null.
    DialogFactory.instance().handleMsg_Dialog(this, settings, settings.getValueAsStringIgnoreCase("responsechannel"));
  }

  /** Sets the preferred size of the component, or of its scroll pane when it has one, from "w@h", then packs its window. */
  public static void setWindowSize(JComponent c, String size)
  {
    // "640@480" gives a 640 by 480 preferred size; a size without '@' fails on wh[1] and a
    // non-number throws NumberFormatException.
    String[] wh = size.split("@");
    // When the component is scrolled, the scroll pane gets the size so the viewport, not the
    // content, is sized.
    JComponent sp = (JComponent)SwingUtilities.getAncestorOfClass(JScrollPane.class, c);
    ((sp == null) ? c : sp).setPreferredSize(new Dimension(Integer.parseInt(wh[0].trim()), Integer.parseInt(wh[1].trim())));
    Window win = SwingUtilities.getWindowAncestor(c);
    // Packing makes the window adopt the new preferred size at once.
    if (win != null) win.pack();
  }

  /** @return the widget of that id, or null */
  public RtWidget_ getWidgetNamed(String id)
  {
    // The id is trimmed before lookup; entries that are not RtWidget_ objects read as absent.
    Object w = (id == null) ? null : _widgets.get(id.trim());
    return (w instanceof RtWidget_) ? (RtWidget_)w : null;
  }

  public void addWidget(String id, Object widget)
  {
    // A null id is ignored; an existing id is replaced.
    if (id != null) _widgets.put(id, widget);
  }

  public ArrayList<JMenuItem> getMenuItemsList()
  {
    return _menuItems;
  }

  public void addWindowResizeListener(RtWidget_ w)
  {
    _resizeListeners.add(w);
  }

  /** @return true while a widget's RtTextArea reports modifications */
  public boolean checkForModifications()
  {
    // Stops at the first text area that reports modifications.
    for (Object w : _widgets.values())
    {
      if (w instanceof RtWidget_ && ((RtWidget_)w).getGuiComponent() instanceof RtTextArea
          && ((RtTextArea)((RtWidget_)w).getGuiComponent()).checkForModifications()) return true;
    }
    return false;
  }

  /** The group is the widget and the others listed at RS. */
  public void addToSelectionGroup(String widgetId, String group)
  {
    // For widget "a" with group "b" RS "c", the stored group is a, b and c; a later call for the
    // same widget replaces its group.
    String[] others = RiriSep.separateAtLevel(3, group);
    _selectionGroups.put(widgetId, (others == null) ? new String[0] : others);
  }

  /** Buttons that name the same selection pane form one group. */
  public void addToButtonGroup(RtWidget_ w, String paneId)
  {
    ArrayList<RtWidget_> members = _buttonGroups.get(paneId);
    if (members == null) _buttonGroups.put(paneId, members = new ArrayList<RtWidget_>());
    members.add(w);
  }

  /**
   * @return the members of the widget's selection group once they all exist (the group is then
   *         cleared), or of its selection pane; else null
   */
  public RtWidget_[] getAndClearSelectionGroupFor(RtWidget_ w)
  {
    // For an entry a with [b,c], a call for b or c or a returns [a,b,c] only once all three ids
    // resolve, and removes the entry; if c does not exist yet the entry stays for a later call.
    for (Map.Entry<String, String[]> e : _selectionGroups.entrySet())
    {
      ArrayList<String> ids = new ArrayList<String>(Arrays.asList(e.getValue()));
      ids.add(0, e.getKey());
      if (!ids.contains(w._widgetId)) continue;
      ArrayList<RtWidget_> members = new ArrayList<RtWidget_>();
      for (String id : ids)
      {
        RtWidget_ m = getWidgetNamed(id);
        if (m != null) members.add(m);
      }
      if (members.size() < ids.size()) continue;
      // Removing during the entry loop is harmless only because the method returns immediately
      // after.
      _selectionGroups.remove(e.getKey());
      return members.toArray(new RtWidget_[members.size()]);
    }
    // Without a complete selection group, the first button group containing the widget is
    // returned, and it stays registered.
    for (ArrayList<RtWidget_> members : _buttonGroups.values())
    {
      if (members.contains(w)) return members.toArray(new RtWidget_[members.size()]);
    }
    return null;
  }

  private static String valueOf(Object value)
  {
    // A null value goes out as "{}", the same empty marker keyValueOf reads as null.
    if (value == null) return "{}";
    return (value instanceof RiString) ? ((RiString)value).emitSelfAsString() : value.toString();
  }

  /** selection GS id GS value */
  public void emitSmForSelectionEvent(RtWidget_ w, Object value)
  {
    // Widget "list1" with value "abc" gives "selection" GS "list1" GS "abc".
    emit("selection" + RiriSep.GS + w._widgetId + RiriSep.GS + valueOf(value), null);
  }

  /** menu GS menuId GS label [GS text] */
  public void emitSmForMenuAction(RtWidget_Menu menu, RiString label, String text)
  {
    // An event with no menu widget carries "{}" as its menu id.
    String id = (menu == null) ? "{}" : menu._widgetId;
    emit("menu" + RiriSep.GS + id + RiriSep.GS + valueOf(label) + ((text == null) ? "" : RiriSep.GS + text), null);
  }

  /** dialog GS selector GS response GS cookie, to the response channel when one is given */
  public void emitSmForDialogEvent(String selector, String response, String cookie, String responseChannel)
  {
    emit("dialog" + RiriSep.GS + valueOf(selector) + RiriSep.GS + response + RiriSep.GS + valueOf(cookie), responseChannel);
  }

  private void emit(String content, String channel)
  {
    if (_topWindow == null)
    {
      Emit.out("RtPanel event: " + RiriSep.getVisualAsciiFromRiri(content));
      return;
    }
    try
    {
      // With a channel the content is wrapped in an SM for it; otherwise raw UTF-8 bytes go to the
      // top window, which chooses the channel.
      if (channel != null) _topWindow.sendSm(GuruSystemMessage.create(channel, content));
      else _topWindow.sendSm(content.getBytes(StandardCharsets.UTF_8));
    }
    catch (Exception e)
    {
      Emit.out("RtPanel: Unable to send event: " + e);
    }
  }

  /** Show the widgets' post-visible state. */
  public void doPostVisibleInitialize()
  {
    // Iterating a copy keeps a widget that registers others during its call from causing a
    // ConcurrentModificationException.
    for (Object w : new ArrayList<Object>(_widgets.values()))
    {
      if (w instanceof RtWidget_) ((RtWidget_)w).doPostVisibleInitialize();
    }
  }

  /** Close down every widget. */
  public void closeDown()
  {
    // Iterates a copy for the same reason as doPostVisibleInitialize.
    for (Object w : new ArrayList<Object>(_widgets.values()))
    {
      if (w instanceof RtWidget_) ((RtWidget_)w).closeDown();
    }
  }
}
