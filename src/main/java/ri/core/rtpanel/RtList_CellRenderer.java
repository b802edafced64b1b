/*
 * Renders list cells the default Swing way, then lets an RiString value set the cell's font and,
 * on unselected rows, its colour.
 */
package ri.core.rtpanel;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import ri.core.util.RiString;

/** Shows an RiString's text in its font and colour. */
public class RtList_CellRenderer extends DefaultListCellRenderer
{
  public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
  {
    super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
    if (value instanceof RiString)
    {
      RiString rs = (RiString)value;
      rs.setFontFor(this);
      // Selected rows keep the selection colours set by super, so the highlight stays visible.
      if (!isSelected) rs.setColorFor(this);
    }
    return this;
  }
}
