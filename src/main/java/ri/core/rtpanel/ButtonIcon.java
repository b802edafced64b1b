package ri.core.rtpanel;

import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JLabel;

import ri.core.util.RiString;

/** An icon that draws its text, in the font and colour of the button that shows it. */
public class ButtonIcon implements Icon
{
  private static final JLabel _measure = new JLabel();
  public String text = "";
  private Font _font = null; // the font of the button that shows this icon, once painted

  public void setText(RiString s)
  {
    text = (s == null) ? "" : s.getString();
  }

  private FontMetrics metrics()
  {
    return _measure.getFontMetrics((_font == null) ? _measure.getFont() : _font);
  }

  public void paintIcon(Component c, Graphics g, int x, int y)
  {
    if (!c.getFont().equals(_font))
    {
      // measure with the font that it paints with, and lay the button out again
      _font = c.getFont();
      c.revalidate();
      c.repaint();
      return;
    }
    g.setFont(c.getFont());
    g.setColor(c.getForeground());
    FontMetrics fm = g.getFontMetrics();
    g.drawString(text, x + 2, y + (getIconHeight() + fm.getAscent() - fm.getDescent()) / 2);
  }

  public int getIconWidth()
  {
    return metrics().stringWidth(text) + 4;
  }

  public int getIconHeight()
  {
    return metrics().getHeight() + 2;
  }
}
