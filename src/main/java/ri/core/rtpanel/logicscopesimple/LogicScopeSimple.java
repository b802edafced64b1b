/*
 * Draws each stored digital pattern as a caption row followed by one waveform row per signal,
 * stacked top to bottom in the order the names were first added. addPattern and setPattern fill
 * two maps keyed by name. Every change revalidates, because the preferred size follows the
 * patterns and the scale, and then repaints.
 */
package ri.core.rtpanel.logicscopesimple;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import javax.swing.JPanel;

import ri.core.digital.pattern.RiDigitalPattern;
import ri.core.panel.Emit;

/** Draws digital patterns as waveforms, one row a signal, the patterns one under the other. */
public class LogicScopeSimple extends JPanel
{
  /**
   * ROW is the pixel height of each caption and signal row; LABEL is the x where waveforms start,
   * leaving room for the signal names.
   */
  private static final int ROW = 20, LABEL = 90;
  /**
   * Insertion order sets the drawing order, and putting an existing name again keeps its first
   * place.
   */
  private LinkedHashMap<String, RiDigitalPattern> _patterns = new LinkedHashMap<String, RiDigitalPattern>();
  private LinkedHashMap<String, String> _captions = new LinkedHashMap<String, String>();
  private int _scale = 12;

  public LogicScopeSimple()
  {
    setBackground(Color.BLACK);
  }

  /** Add one pattern in its text form, RS standing for line breaks. */
  public void addPattern(String text)
  {
    try
    {
      // Names run #0, #1 and so on from the current count, and names starting with # draw no
      // caption text.
      setPattern("#" + _patterns.size(), RiDigitalPattern.create((text == null) ? null : text.replace('\u001e', '\n')), null);
    }
    catch (IllegalArgumentException e)
    {
      Emit.out("LogicScopeSimple: unable to add the pattern because: " + e.getMessage());
    }
  }

  /** Show the pattern under that name, replacing one of the same name. */
  public void setPattern(String name, RiDigitalPattern pattern, String caption)
  {
    _patterns.put(name, pattern);
    _captions.put(name, caption);
    changed();
  }

  public void clearPatterns()
  {
    _patterns.clear();
    _captions.clear();
    changed();
  }

  public Set<String> getPatternNames()
  {
    return _patterns.keySet();
  }

  /** Pixels a vector. */
  public void setScale(int scale)
  {
    _scale = Math.max(1, scale);
    changed();
  }

  private void changed()
  {
    revalidate();
    repaint();
  }

  public Dimension getPreferredSize()
  {
    int w = 0, h = 0;
    for (RiDigitalPattern p : _patterns.values())
    {
      // Width fits the longest pattern: for 8 vectors at scale 12 it is 90 + 96 + 10 = 196.
      w = Math.max(w, LABEL + p.getVectors().size() * _scale + 10);
      // The extra row is the caption, so 3 signals take (3 + 1) * 20 = 80 pixels.
      h += (p.getSignalNames().size() + 1) * ROW;
    }
    return new Dimension(w, h);
  }

  protected void paintComponent(Graphics g)
  {
    super.paintComponent(g);
    int y = 0;
    for (String name : _patterns.keySet())
    {
      RiDigitalPattern p = _patterns.get(name);
      g.setColor(Color.LIGHT_GRAY);
      g.drawString(name.startsWith("#") ? "" : name + "  " + ((_captions.get(name) == null) ? "" : _captions.get(name)), 4, y + ROW - 6);
      y += ROW;
      List<String> vectors = p.getVectors();
      for (int s = 0; s < p.getSignalNames().size(); s++, y += ROW)
      {
        g.setColor(Color.LIGHT_GRAY);
        g.drawString(p.getSignalNames().get(s), 4, y + ROW - 6);
        g.setColor(Color.GREEN);
        int hi = y + 4, lo = y + ROW - 4, last = -1;
        for (int v = 0; v < vectors.size(); v++)
        {
          // Each vector string holds one character per signal, and the s-th one belongs to this
          // row.
          char c = vectors.get(v).charAt(s);
          int x = LABEL + v * _scale, level = (c == '1' || c == 'H') ? hi : lo;
          if (c == 'X')
          {
            g.setColor(Color.RED);
            g.drawLine(x, hi, x + _scale, lo);
            g.drawLine(x, lo, x + _scale, hi);
            g.setColor(Color.GREEN);
            // Resetting last keeps an edge from being drawn next to the cross.
            last = -1;
            continue;
          }
          // A vertical edge marks a change of level, so 0 then 1 draws an edge at LABEL + scale.
          if (last >= 0 && last != level) g.drawLine(x, hi, x, lo);
          g.drawLine(x, level, x + _scale, level);
          last = level;
        }
      }
    }
  }
}
