package ri.core.container;

import java.util.ArrayList;

import javax.swing.AbstractListModel;

/** A list model whose changes fire events only when asked. */
public class RiListModel extends AbstractListModel<Object>
{
  private ArrayList<Object> _items = new ArrayList<Object>();

  public int getSize()
  {
    return _items.size();
  }

  public Object getElementAt(int i)
  {
    return _items.get(i);
  }

  public void add(Object item, boolean fire)
  {
    _items.add(item);
    if (fire) fireIntervalAdded(_items.size() - 1, _items.size());
  }

  public void clear(boolean fire)
  {
    int size = _items.size();
    _items.clear();
    if (fire && size > 0) fireIntervalRemoved(this, 0, size - 1);
  }

  /** Tell listeners that the entries from..toExclusive-1 were added. */
  public void fireIntervalAdded(int from, int toExclusive)
  {
    if (toExclusive > from) fireIntervalAdded(this, from, toExclusive - 1);
  }
}
