package ri.core.util;

import java.util.ArrayList;

import ri.core.riri.RiriSep;

public class Csv
{
  /** Numbers separated by commas, white space or record separators; null for null. */
  public static double[] toDoubleArray(String s)
  {
    if (s == null) return null;
    ArrayList<Double> list = new ArrayList<Double>();
    for (String part : s.trim().split("[,\\s\\u001e]+"))
    {
      if (part.length() > 0) list.add(Double.valueOf(part));
    }
    double[] da = new double[list.size()];
    for (int i = 0; i < da.length; i++) da[i] = list.get(i);
    return da;
  }

  /** Split at sep, quotes taken as plain characters (max: -1 for no limit); null for null or empty. */
  public static String[] toArrayIgnoreQuotes(String s, char sep, int max)
  {
    return RiriSep.split(s, sep, max);
  }

  public static String[] toArray(String s, char sep)
  {
    return RiriSep.split(s, sep, -1);
  }
}
