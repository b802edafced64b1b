package ri.core.panel;

import java.util.prefs.Preferences;

import javax.swing.JComboBox;

/** An editable combo box that remembers its last entries (user preferences of the owning class). */
public class PComboBox2 extends JComboBox<String>
{
  private Preferences _prefs;
  private String _key;
  private int _historySize;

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

  public void setText(String text)
  {
    setSelectedItem(text);
  }

  /** Put the text first in the history and save the history. */
  private void remember(String text)
  {
    if (text.length() == 0 || (getItemCount() > 0 && text.equals(getItemAt(0)))) return;
    removeItem(text);
    insertItemAt(text, 0);
    while (getItemCount() > _historySize) removeItemAt(getItemCount() - 1);
    setSelectedIndex(0);
    for (int i = 0; i < getItemCount(); i++) _prefs.put(_key + i, getItemAt(i));
  }
}
