package ri.core.riri;

import java.util.ArrayList;

/**
 * Riri separators: level 1 = FS, 2 = GS, 3 = RS, 4 = US, and the ASCII ("visual") form that people type.
 */
public class RiriSep
{
  public static final char FS = '\u001c';
  public static final char GS = '\u001d';
  public static final char RS = '\u001e';
  public static final char US = '\u001f';

  /** @return the separator character for level 1..4 */
  public static char sepFor(int level)
  {
    return (char)(FS + level - 1);
  }

  /**
   * Split at the separator of the given level; a leading separator is skipped.
   * @return the parts, or null for a null or empty string
   */
  public static String[] separateAtLevel(int level, String s)
  {
    return split(s, sepFor(level), -1);
  }

  /** Split at sep (leading sep skipped) into at most max parts (-1: no limit); null for null or empty. */
  public static String[] split(String s, char sep, int max)
  {
    if (s == null || s.length() == 0) return null;
    ArrayList<String> parts = new ArrayList<String>();
    int start = (s.charAt(0) == sep) ? 1 : 0;
    while (true)
    {
      int end = s.indexOf(sep, start);
      if (end < 0 || (max > 0 && parts.size() == max - 1))
      {
        parts.add(s.substring(start));
        break;
      }
      parts.add(s.substring(start, end));
      start = end + 1;
    }
    return parts.toArray(new String[parts.size()]);
  }

  /** ASCII to riri: line break + '+' and '+' to GS, line break to FS, '^' to RS, '|' to US. */
  public static String convertAsciiToRiri(String s)
  {
    if (s == null) return null;
    s = s.replace("\r\n", "\n").replace('\r', '\n');
    return s.replace("\n+", "+").replace('\n', FS).replace('+', GS).replace('^', RS).replace('|', US);
  }

  /** The same conversion as convertAsciiToRiri, for text shown by getVisualAsciiFromRiri. */
  public static String getRiriFromVisualAscii(String s)
  {
    return convertAsciiToRiri(s);
  }

  /** Riri to the visual ASCII form: one field per line, each GS field led by '+'. */
  public static String getVisualAsciiFromRiri(String s)
  {
    if (s == null) return null;
    return s.replace(FS, '\n').replace(String.valueOf(GS), "\n+").replace(RS, '^').replace(US, '|');
  }
}
