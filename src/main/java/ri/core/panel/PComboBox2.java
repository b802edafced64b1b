package ri.core.panel;

import java.util.prefs.Preferences;

import javax.swing.JComboBox;

/** An editable combo box that remembers its last entries (user preferences of the owning class). */
public class PComboBox2 extends JComboBox<String>
{
  private Preferences _prefs;
  private String _key;
  private int _historySize;
  private boolean _quiet = false;

  public PComboBox2(Class owner, String key, int historySize, String defaultText)
  {
    _prefs = Preferences.userNodeForPackage(owner);
    _key = owner.getSimpleName() + "." + key;
    _historySize = historySize;
    setEditable(true);
    for (int i = 0; i < historySize; i++)
    {
      String entry = _prefs.get(_key + i, null);
      if (entry != null) addItem(entry);
    }
    if (getItemCount() == 0) addItem(defaultText);
    setSelectedIndex(0);
    addActionListener(e -> remember(getText()));
  }

  public String getText()
  {
    Object item = getEditor().getItem();
    return (item == null) ? "" : item.toString().trim();
  }

  /** Show the text, without an action event. */
  public void setText(String text)
  {
    _quiet = true;
    setSelectedItem(text);
    _quiet = false;
  }

  /** Put the text first in the history and save the history. */
  private void remember(String text)
  {
    if (text.length() == 0 || (getItemCount() > 0 && text.equals(getItemAt(0)))) return;
    _quiet = true;
    removeItem(text);
    insertItemAt(text, 0);
    while (getItemCount() > _historySize) removeItemAt(getItemCount() - 1);
    setSelectedIndex(0);
    _quiet = false;
    for (int i = 0; i < getItemCount(); i++) _prefs.put(_key + i, getItemAt(i));
  }

  /** Reordering the history or setting the text is no new entry for the listeners. */
  protected void fireActionEvent()
  {
    if (!_quiet) super.fireActionEvent();
  }
}
