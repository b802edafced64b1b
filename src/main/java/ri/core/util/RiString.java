package ri.core.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import ri.core.riri.RiriSep;

/**
 * Text with optional attributes, written "text" or "text|tag|font|color" (US between the parts).
 */
public class RiString
{
  private String _text = "";
  private int _tag = 0;
  private String _font = null;
  private String _color = null;

  public RiString(String s)
  {
    if (s == null) return;
    String[] parts = s.split(String.valueOf(RiriSep.US), -1);
    _text = parts[0];
    // a bare whole number with no US is taken as the tag as well
    _tag = tagFrom(((parts.length > 1) ? parts[1] : s).trim());
    if (parts.length > 2 && parts[2].length() > 0) _font = parts[2];
    if (parts.length > 3 && parts[3].length() > 0) _color = parts[3];
  }

  public RiString(String text, int tag)
  {
    _text = (text == null) ? "" : text;
    _tag = tag;
  }

  private static int tagFrom(String s)
  {
    try
    {
      return Integer.parseInt(s);
    }
    catch (NumberFormatException e)
    {
      return 0;
    }
  }

  public String getString()
  {
    return _text;
  }

  public int getTag()
  {
    return _tag;
  }

  public String toString()
  {
    return _text;
  }

  /** @return the written form, with trailing empty attributes left off */
  public String emitSelfAsString()
  {
    if (_font == null && _color == null && _text.trim().equals("" + _tag)) return _text;
    String[] attrs = { (_tag == 0) ? "" : "" + _tag, (_font == null) ? "" : _font, (_color == null) ? "" : _color };
    int last = attrs.length - 1;
    while (last >= 0 && attrs[last].length() == 0) last--;
    StringBuilder sb = new StringBuilder(_text);
    for (int i = 0; i <= last; i++) sb.append(RiriSep.US).append(attrs[i]);
    return sb.toString();
  }

  public void setFontFor(Component c)
  {
    if (_font != null) c.setFont(Font.decode(_font));
  }

  public void setColorFor(Component c)
  {
    Color color = (_color == null) ? null : RiColor.instance().getColor(_color);
    if (color != null) c.setForeground(color);
  }

  /** Split s at sep into RiStrings (max: -1 for no limit); null for null or empty. */
  public static RiString[] getAsArray(String s, char sep, int max)
  {
    String[] parts = RiriSep.split(s, sep, max);
    if (parts == null) return null;
    RiString[] ra = new RiString[parts.length];
    for (int i = 0; i < parts.length; i++) ra[i] = new RiString(parts[i]);
    return ra;
  }
}
