// Stand-in for the Guru client's query (the Guru server cannot be had here).
package ri.core.guru;

import java.util.Map;

import ri.core.container.KeyValMap;

/** "key=value[,key=value]": matches objects holding every pair, keys matched ignoring case. */
public class Query
{
  private KeyValMap _pairs;

  public Query(String query)
  {
    _pairs = new KeyValMap((query == null) ? null : query.split(","));
  }

  public boolean matches(KeyValMap keys)
  {
    for (Map.Entry<String, String> e : _pairs.entrySet())
    {
      if (!e.getValue().equals(keys.getValFor(e.getKey()))) return false;
    }
    return true;
  }

  public String toString()
  {
    return _pairs.toString();
  }
}
