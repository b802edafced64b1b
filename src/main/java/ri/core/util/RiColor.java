package ri.core.util;

import java.awt.Color;
import java.lang.reflect.Field;

/** Colour names (those of java.awt.Color, any case) and #rrggbb values. */
public class RiColor
{
  public static final Color SOLRZD_GREEN = new Color(0x85, 0x99, 0x00);

  private static RiColor _instance = null;

  public static RiColor instance()
  {
    if (_instance == null) _instance = new RiColor();
    return _instance;
  }

  /** @return the colour, or null when unknown */
  public Color getColor(String name)
  {
    if (name == null) return null;
    name = name.trim();
    try
    {
      if (name.startsWith("#")) return Color.decode(name);
      for (Field f : Color.class.getFields())
      {
        if (f.getType() == Color.class && f.getName().equalsIgnoreCase(name)) return (Color)f.get(null);
      }
    }
    catch (Exception e)
    {
      // unknown
    }
    return null;
  }
}
