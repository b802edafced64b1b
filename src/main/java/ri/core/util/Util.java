package ri.core.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class Util
{
  /** @return the entry with the same tag (when it has one) or else the same text, or null */
  public static RiString getMatchingEntryFrom(RiString match, RiString[] entries)
  {
    if (match == null || entries == null) return null;
    for (RiString entry : entries)
    {
      if (match.getTag() != 0 ? entry.getTag() == match.getTag() : entry.getString().equals(match.getString())) return entry;
    }
    return null;
  }

  public static int intFrom(String s, int defaultVal)
  {
    try
    {
      return Integer.parseInt(s.trim());
    }
    catch (Exception e)
    {
      return defaultVal;
    }
  }

  /** true/1 and false/0 (any case); anything else gives the default */
  public static boolean boolFrom(String s, boolean defaultVal)
  {
    if (s == null) return defaultVal;
    s = s.trim();
    if (s.equalsIgnoreCase("true") || s.equals("1")) return true;
    if (s.equalsIgnoreCase("false") || s.equals("0")) return false;
    return defaultVal;
  }

  public static String getStackTrace(Exception e)
  {
    StringWriter sw = new StringWriter();
    e.printStackTrace(new PrintWriter(sw));
    return sw.toString();
  }
}
