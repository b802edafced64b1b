/*
 * Lays out each child of a container at fractions of the container's inner area given by a
 * frame-ratio constraint, which is parsed once when the child is added and kept per component.
 * ratiosOf is shared with RtPanel, which checks a subpane's frame ratio with it before placing the
 * widget. Layout turns each fraction into pixel edges, and the preferred size is the smallest
 * parent that gives every child its own preferred size.
 */
package ri.core.rtpanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.HashMap;

/**
 * Places each component by its frame ratio "left@top@right@bottom", fractions of the parent; a
 * component with none fills the parent.
 */
public class RtPanelLayout implements LayoutManager2
{
  private HashMap<Component, double[]> _ratios = new HashMap<Component, double[]>();

  public void addLayoutComponent(Component comp, Object constraints)
  {
    _ratios.put(comp, ratiosOf(constraints));
  }

  /** @return the fractions of a frame ratio (the whole parent when null); @throws NumberFormatException when malformed */
  static double[] ratiosOf(Object constraints)
  {
    // Defaults are left 0, top 0, right 1, bottom 1, the whole parent.
    double[] r = { 0, 0, 1, 1 };
    if (constraints != null)
    {
      // Parts may be separated by '@', ',' or the record separator, with spaces around ignored;
      // with fewer than four parts the rest keep their defaults and extra parts are ignored.
      String[] parts = constraints.toString().trim().split("\\s*[@,\\u001e]\\s*");
      for (int i = 0; i < 4 && i < parts.length; i++) r[i] = Double.parseDouble(parts[i]);
    }
    return r;
  }

  public void addLayoutComponent(String name, Component comp)
  {
    addLayoutComponent(comp, name);
  }

  public void removeLayoutComponent(Component comp)
  {
    _ratios.remove(comp);
  }

  private double[] ratioOf(Component c)
  {
    double[] r = _ratios.get(c);
    return (r == null) ? new double[] { 0, 0, 1, 1 } : r;
  }

  public void layoutContainer(Container parent)
  {
    Insets in = parent.getInsets();
    int w = parent.getWidth() - in.left - in.right;
    int h = parent.getHeight() - in.top - in.bottom;
    for (Component c : parent.getComponents())
    {
      double[] r = ratioOf(c);
      int x = in.left + (int)Math.round(r[0] * w);
      int y = in.top + (int)Math.round(r[1] * h);
      c.setBounds(x, y, in.left + (int)Math.round(r[2] * w) - x, in.top + (int)Math.round(r[3] * h) - y);
    }
  }

  public Dimension preferredLayoutSize(Container parent)
  {
    double w = 0, h = 0;
    for (Component c : parent.getComponents())
    {
      double[] r = ratioOf(c);
      Dimension d = c.getPreferredSize();
      // A child 100 wide in a 0.5 wide frame needs a parent 200 wide; the 0.01 floor stops a
      // zero-width frame from dividing by zero.
      w = Math.max(w, d.width / Math.max(r[2] - r[0], 0.01));
      h = Math.max(h, d.height / Math.max(r[3] - r[1], 0.01));
    }
    Insets in = parent.getInsets();
    return new Dimension((int)w + in.left + in.right, (int)h + in.top + in.bottom);
  }

  public Dimension minimumLayoutSize(Container parent)
  {
    return new Dimension(0, 0);
  }

  public Dimension maximumLayoutSize(Container parent)
  {
    return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
  }

  public float getLayoutAlignmentX(Container parent)
  {
    return 0.5f;
  }

  public float getLayoutAlignmentY(Container parent)
  {
    return 0.5f;
  }

  /**
   * Nothing is cached per layout pass, so there is nothing to clear.
   */
  public void invalidateLayout(Container parent)
  {
  }
}
