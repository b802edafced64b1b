package ri.core.container;

import java.util.LinkedHashMap;
import java.util.Map;

/** Keys and values from "key=value" strings, in order; entries without '=' are skipped. */
public class KeyValMap extends LinkedHashMap<String, String>
{
  public KeyValMap(String[] keyVals)
  {
    int len = (keyVals == null) ? 0 : keyVals.length;
    for (int i = 0; i < len; i++)
    {
      int eq = (keyVals[i] == null) ? -1 : keyVals[i].indexOf('=');
      if (eq > 0) put(keyVals[i].substring(0, eq).trim(), keyVals[i].substring(eq + 1).trim());
    }
  }

  /** @return the value for the key, matched ignoring case, or null */
  public String getValFor(String key)
  {
    for (Map.Entry<String, String> e : entrySet())
    {
      if (e.getKey().equalsIgnoreCase(key)) return e.getValue();
    }
    return null;
  }

  /** @return the pairs, one "key=value" a line, values cut at 40 characters */
  public String toStringAbbrev()
  {
    StringBuilder sb = new StringBuilder();
    for (Map.Entry<String, String> e : entrySet())
    {
      String v = e.getValue();
      sb.append(e.getKey()).append('=').append((v.length() > 40) ? v.substring(0, 40) + "..." : v).append('\n');
    }
    return sb.toString();
  }
}
