/*
 * Shows a script's text in an RtTextArea with its context menu, inside a dialog that leaves its
 * parent usable.
 */
package ri.core.rtpanel.viewer;

import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JScrollPane;

import ri.core.rtpanel.RtTextArea;

/** A non-modal editor of a riri script, in its visual form. */
public class RiriEditDialog extends JDialog
{
  private RtTextArea _tarea = new RtTextArea();

  public RiriEditDialog(Frame parent, String title, String text)
  {
    super(parent, title, false);
    _tarea.setupContextMenu();
    _tarea.setText(text);
    getContentPane().add(new JScrollPane(_tarea));
    setSize(600, 400);
    setLocationRelativeTo(parent);
  }

  public void setText(String text)
  {
    _tarea.setText(text);
    // Returns the view to the start after replacing the text; the constructor does not do this.
    _tarea.setCaretPosition(0);
  }

  public String getText()
  {
    return _tarea.getText();
  }
}
