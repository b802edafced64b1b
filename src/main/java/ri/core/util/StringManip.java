/*
 * Joins an iterator's elements by their string form with ", " between them; an empty iterator
 * gives an empty string.
 */
package ri.core.util;

import java.util.Iterator;

public class StringManip
{
  /** @return the elements joined by ", " */
  public static String convertToString(Iterator iter)
  {
    StringBuilder sb = new StringBuilder();
    while (iter.hasNext())
    {
      if (sb.length() > 0) sb.append(", ");
      sb.append(iter.next());
    }
    return sb.toString();
  }
}
