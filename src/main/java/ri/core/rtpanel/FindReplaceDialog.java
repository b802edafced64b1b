/*
 * Runs a non-modal find/replace dialog over a text component. Each button hands its label to
 * `doAction`, which reads both fields at the moment of the press. Find Next and Replace search
 * through FindReplace.doSearch, from the end of the selection and wrapping to the start. Replace
 * All rewrites the whole text at once.
 */
package ri.core.rtpanel;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import ri.core.panel.search.FindReplace;

/** Find and replace in a text component: Find Next, Replace, Replace All, Close. */
public class FindReplaceDialog extends JDialog
{
  private JTextField _tfldFind = new JTextField(20);
  private JTextField _tfldReplace = new JTextField(20);
  private JTextComponent _text;

  public FindReplaceDialog(Frame parent, JTextComponent text)
  {
    super(parent, "Find/Replace", false);
    _text = text;
    JPanel pnlC = new JPanel(new GridLayout(0, 2));
    pnlC.add(new JLabel("Find:"));
    pnlC.add(_tfldFind);
    pnlC.add(new JLabel("Replace with:"));
    pnlC.add(_tfldReplace);
    JPanel pnlS = new JPanel();
    String[] labels = { "Find Next", "Replace", "Replace All", "Close" };
    for (final String label : labels)
    {
      JButton butn = new JButton(label);
      pnlS.add(butn);
      butn.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          // The label strings must match those tested in doAction.
          doAction(label);
        }
      });
    }
    String selected = text.getSelectedText();
    // Selected text fills the find field in advance.
    if (selected != null) _tfldFind.setText(selected);
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(pnlC, BorderLayout.CENTER);
    getContentPane().add(pnlS, BorderLayout.SOUTH);
    pack();
    setLocationRelativeTo(parent);
    setVisible(true);
  }

  void doAction(String label)
  {
    String find = _tfldFind.getText();
    String replace = _tfldReplace.getText();
    if (label.equals("Close"))
    {
      dispose();
    }
    else if (label.equals("Replace All"))
    {
      // An empty find is skipped, because String.replace with "" would insert the replacement
      // between every character.
      if (find.length() > 0) _text.setText(_text.getText().replace(find, replace));
    }
    else
    {
      // Text is replaced only when the selection equals the find text exactly, so the first press
      // only finds. In "a a" with the first "a" selected, replacing "a" with "b" gives "b a" and
      // then selects the second "a".
      if (label.equals("Replace") && find.equals(_text.getSelectedText())) _text.replaceSelection(replace);
      FindReplace.doSearch(_text, find);
    }
  }
}
