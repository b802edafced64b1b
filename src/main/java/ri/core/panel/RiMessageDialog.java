package ri.core.panel;

import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/** A message box; type is a JOptionPane message type (e.g. 2, a warning). */
public class RiMessageDialog
{
  public RiMessageDialog(Frame parent, String title, String message, int type, boolean modal)
  {
    JDialog d = new JOptionPane(message, type).createDialog(parent, title);
    d.setModal(modal);
    d.setVisible(true);
  }
}
