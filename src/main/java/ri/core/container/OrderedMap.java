package ri.core.container;

import java.util.ArrayList;

/**
 * Key/value pairs kept in the order they were put; duplicate keys are kept. A null value is written "{}".
 */
public class OrderedMap
{
  private ArrayList<String> _keys = new ArrayList<String>();
  private ArrayList<Object> _values = new ArrayList<Object>();

  public int size()
  {
    return _keys.size();
  }

  public void put(String key, Object value)
  {
    _keys.add(key);
    _values.add(value);
  }

  public String getKeyAtAsString(int i)
  {
    return _keys.get(i);
  }

  public String getValueAtAsString(int i)
  {
    Object v = _values.get(i);
    return (v == null) ? null : v.toString();
  }

  /** @return "key=value" */
  public String getKeyValueAt(int i)
  {
    String v = getValueAtAsString(i);
    return _keys.get(i) + "=" + ((v == null) ? "{}" : v);
  }

  /** @return the value of the first pair with exactly this key, or null */
  public String getValueAsString(String key)
  {
    int i = _keys.indexOf(key);
    return (i < 0) ? null : getValueAtAsString(i);
  }

  public String getValueAsStringIgnoreCase(String key)
  {
    int i = getIndexForIgnoreCase(key);
    return (i < 0) ? null : getValueAtAsString(i);
  }

  /** @return the index of the first pair whose key matches ignoring case, or -1 */
  public int getIndexForIgnoreCase(String key)
  {
    for (int i = 0; i < _keys.size(); i++)
    {
      if (_keys.get(i) != null && _keys.get(i).equalsIgnoreCase(key)) return i;
    }
    return -1;
  }

  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < size(); i++) sb.append((i == 0) ? "" : ",").append(getKeyValueAt(i));
    return sb.toString();
  }
}
