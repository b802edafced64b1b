// Stand-in for the Guru client's SM content reader (the Guru server cannot be had here).
package ri.core.guru.sm;

import ri.core.container.OrderedMap;
import ri.core.riri.RiriSep;

/** Message i = the i-th GS field of the content; sub-message j = its j-th RS element. */
public class SmContent
{
  private String _text;
  private String[] _msgs;

  public SmContent(String text)
  {
    _text = text;
    _msgs = RiriSep.separateAtLevel(2, text);
    if (_msgs == null) _msgs = new String[0];
  }

  public String getText()
  {
    return _text;
  }

  public int getMsgCnt()
  {
    return _msgs.length;
  }

  /** @return sub-message j of message i, or null when there is none */
  public String getSubMsgAsStringFrom(int i, int j)
  {
    String[] subs = (i < _msgs.length) ? RiriSep.separateAtLevel(3, _msgs[i]) : null;
    return (subs == null || j >= subs.length) ? null : subs[j];
  }

  /** @return message i's RS elements read as key=value (a value "{}" is null), or null */
  public OrderedMap getMsgAsOrderedMap(int i, boolean trim)
  {
    String[] subs = (i < _msgs.length) ? RiriSep.separateAtLevel(3, _msgs[i]) : null;
    if (subs == null) return null;
    OrderedMap map = new OrderedMap();
    for (String sub : subs)
    {
      int eq = sub.indexOf('=');
      String key = (eq < 0) ? sub : sub.substring(0, eq);
      String val = (eq < 0) ? null : sub.substring(eq + 1);
      if (trim)
      {
        key = key.trim();
        val = (val == null) ? null : val.trim();
      }
      map.put(key, "{}".equals(val) ? null : val);
    }
    return map;
  }
}
