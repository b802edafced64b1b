package ri.core.rtpanel.chooser;

import java.awt.Frame;

import ri.core.container.KeyValMap;
import ri.core.riri.RiriSep;

/**
 * Shows the Guru chooser; answers with the chosen object's response keys (key=value at RS), else
 * its primary key as key=value, else its ri.sys.Cid=....
 */
public class SimpleChooser
{
  private Frame _parent;
  private String _title = "Choose";
  private String _orderKeys = null;
  private String _constraints = null;
  private String _displayKeys = null;
  private String _responseKeys = null;
  private String _primaryKey = null;
  private String _selected = null;

  public SimpleChooser(Frame parent)
  {
    _parent = parent;
  }

  /** @return a comma list from a comma or RS list */
  static String commaList(String keys)
  {
    String[] parts = RiriSep.separateAtLevel(3, keys);
    return (parts == null) ? null : String.join(",", parts);
  }

  public void setDialogTitle(String title)
  {
    _title = title;
  }

  public void setOrderKeys(String keys)
  {
    _orderKeys = commaList(keys);
  }

  public void setConstraints(String constraints)
  {
    _constraints = commaList(constraints);
  }

  public void setDisplayKeys(String keys)
  {
    _displayKeys = commaList(keys);
  }

  public void setResponseKeys(String keys)
  {
    _responseKeys = commaList(keys);
  }

  public void setPrimaryKey(String key)
  {
    _primaryKey = key;
  }

  public void setGlobalGuruscope(boolean global)
  {
  }

  public void showOpen()
  {
    ri.core.guru.chooser.SimpleChooser c = new ri.core.guru.chooser.SimpleChooser(_parent, _title, _orderKeys, _constraints, _displayKeys, true);
    c.setVisible(true);
    KeyValMap keys = c.getSelectedKeys();
    _selected = c.getSelected();
    if (keys == null) return;
    String wanted = (_responseKeys != null) ? _responseKeys : _primaryKey;
    if (wanted == null) return;
    StringBuilder sb = new StringBuilder();
    for (String key : wanted.split(",")) sb.append((sb.length() == 0) ? "" : "" + RiriSep.RS).append(key).append('=').append(keys.getValFor(key));
    _selected = sb.toString();
  }

  /** @return the answer, or null when nothing was chosen */
  public String getSelected()
  {
    return _selected;
  }
}
