package ri.core.rtpanel.viewer;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.regex.Pattern;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import ri.core.panel.Emit;

/**
 * Lists the entities of a database that hold a 'script' and are applications: their ri.sys.format
 * says so, or their name or description matches the regexps of AppFromDbase's class comment.
 */
public class AvailableAppsDialog extends JDialog
{
  static final Pattern WORDS = Pattern.compile("\\bappl\\b|\\bapp\\b|appl\\b|\\bapps\\b|\\bapps\\b|\\bapplication\\b|\\bwhiteboard\\b|\\bwb\\b|\\brwb\\b|\\btest\\b|\\brun\\b|\\bapl\\b");
  static final Pattern WHOLE = Pattern.compile(".*appl.*|.* app .*|.*app|app .*|.*apps|apps .*|.*application.*|.*whiteboard.*|.*\\bwb\\b.*|.*rwb.*|.*test.*|.*\\brun\\b.*|.*apl.*");

  private ArrayList<AppEntry> _entries = new ArrayList<AppEntry>();
  private ArrayList<Boolean> _isApplication = new ArrayList<Boolean>();
  private DefaultListModel<AppEntry> _listModel = new DefaultListModel<AppEntry>();
  private JList<AppEntry> _list = new JList<AppEntry>(_listModel);
  private AppEntry _selected = null;

  public AvailableAppsDialog(Frame parent)
  {
    super(parent, "Select App", true);
    _list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    JButton butnOk = new JButton("OK");
    JButton butnCancel = new JButton("Cancel");
    butnOk.addActionListener(e -> close(_list.getSelectedValue()));
    butnCancel.addActionListener(e -> close(null));
    JPanel pnlS = new JPanel();
    pnlS.add(butnOk);
    pnlS.add(butnCancel);
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(new JScrollPane(_list), BorderLayout.CENTER);
    getContentPane().add(pnlS, BorderLayout.SOUTH);
    setSize(400, 250);
    setLocationRelativeTo(parent);
  }

  private void close(AppEntry selected)
  {
    _selected = selected;
    setVisible(false);
  }

  /** @return true when the name or description is an application's, by the two regexps */
  static boolean looksLikeApp(String s)
  {
    if (s == null) return false;
    s = s.toLowerCase();
    return WORDS.matcher(s).find() || WHOLE.matcher(s).matches();
  }

  private static String valueFor(Connection c, String table, String entityId, String name) throws SQLException
  {
    try (PreparedStatement ps = c.prepareStatement("SELECT value FROM " + table + " WHERE entityId=? AND name=?"))
    {
      ps.setString(1, entityId);
      ps.setString(2, name);
      try (ResultSet rs = ps.executeQuery())
      {
        return rs.next() ? rs.getString(1) : null;
      }
    }
  }

  /** List the eligible app entities of the database. */
  public void populateListFrom(Connection c)
  {
    _entries.clear();
    _isApplication.clear();
    _listModel.clear();
    try
    {
      String table = AppFromDbase.getDefaultTableNameFor(c);
      ArrayList<String> ids = new ArrayList<String>();
      try (PreparedStatement ps = c.prepareStatement("SELECT DISTINCT entityId FROM " + table + " WHERE name=?"))
      {
        ps.setString(1, "script");
        try (ResultSet rs = ps.executeQuery())
        {
          while (rs.next()) ids.add(rs.getString(1));
        }
      }
      for (String id : ids)
      {
        String name = valueFor(c, table, id, "name");
        String description = valueFor(c, table, id, "description");
        boolean isApp = "application".equalsIgnoreCase(valueFor(c, table, id, "ri.sys.format"));
        if (!isApp && !looksLikeApp(name) && !looksLikeApp(description)) continue;
        AppEntry entry = new AppEntry(id, (name == null) ? id : name, description);
        _entries.add(entry);
        _isApplication.add(isApp);
        _listModel.addElement(entry);
      }
    }
    catch (SQLException e)
    {
      Emit.out("Unable to list the apps because: " + e);
    }
  }

  /** @return the first entry whose ri.sys.format says application, else 0, or -1 when there is none */
  public int determineDefaultEntry()
  {
    int ndx = _isApplication.indexOf(Boolean.TRUE);
    return (ndx >= 0) ? ndx : (_entries.isEmpty() ? -1 : 0);
  }

  /** @return the entry, or null out of range */
  public AppEntry getEntry(int ndx)
  {
    return (ndx < 0 || ndx >= _entries.size()) ? null : _entries.get(ndx);
  }

  /** @return the entry chosen the last time the dialog was shown, or null */
  public AppEntry getSelected()
  {
    return _selected;
  }
}
