/*
 * Tests how DialogFactory reads dialog settings, and the SMs that list and file dialogs send back
 * once answered. In the second test a Swing timer answers every showing dialog from the event
 * thread: it picks a file in a chooser, or checks the list and presses its first button, so each
 * handle call can finish.
 */
package ri.core.rtpanel;

import static org.junit.Assert.*;

import java.awt.Window;
import java.io.File;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.Test;

import ri.core.container.OrderedMap;
import ri.core.riri.RiriSep;

public class DialogFactoryTest
{
  @Test
  public void settingsRulesAndDefaults()
  {
    OrderedMap m = new OrderedMap();
    m.put("Label", "Pick");
    m.put("modal", null);
    m.put("multiselect", "Yes");
    m.put("percent", "abc");
    m.put("max", "50");
    // label finds the value stored under Label.
    assertEquals("Pick", DialogFactory.getStringFor(m, "label", null));
    // A key stored with a null value still gives the default.
    assertEquals("d", DialogFactory.getStringFor(m, "modal", "d"));
    assertFalse(DialogFactory.getBoolFor(m, "modal", false));
    // Yes counts as true even though the default is false.
    assertTrue(DialogFactory.getBoolFor(m, "multiselect", false));
    // Text that is not a boolean, such as Pick, leaves the default.
    assertTrue(DialogFactory.getBoolFor(m, "label", true));
    // abc is not a number, so the default comes back.
    assertEquals(-1, DialogFactory.getIntFor(m, "percent", -1));
    assertEquals(50, DialogFactory.getIntFor(m, "max", 100));
    assertEquals(7, DialogFactory.getIntFor(m, "min", 7));
    // No files give null; otherwise each path is preceded by the separator.
    assertNull(DialogFactory.toRiri(new File[0], '\u001e'));
    assertEquals("\u001e/a\u001e/b", DialogFactory.toRiri(new File[] { new File("/a"), new File("/b") }, '\u001e'));
  }

  @Test
  public void listAndFileDialogsAnsweredByCodeBecomeTheirEvents() throws Exception
  {
    RtPanelTest.Top top = new RtPanelTest.Top();
    SwingUtilities.invokeAndWait(() -> {
      RtPanel p = new RtPanel(top);
      Timer answer = new Timer(300, e -> {
        for (Window w : Window.getWindows())
        {
          JFileChooser chooser = w.isShowing() ? RtPanelTest.find(w, JFileChooser.class, null) : null;
          if (chooser != null)
          {
            chooser.setSelectedFile(new File("/tmp/one.txt"));
            chooser.approveSelection();
          }
          if (w instanceof Dialog_List && w.isShowing())
          {
            // Component 0 of the content pane is the list's scroll pane; component 1 is the button
            // row, and its first button is pressed.
            JList list = (JList)((javax.swing.JScrollPane)((Dialog_List)w).getContentPane().getComponent(0)).getViewport().getView();
            assertEquals("b", list.getSelectedValue().toString());
            assertEquals(2, list.getModel().getSize());
            ((AbstractButton)((javax.swing.JPanel)((Dialog_List)w).getContentPane().getComponent(1)).getComponent(0)).doClick();
          }
        }
      });
      answer.start();
      // The list shows the contents a and b with b selected, not the choices; its answer carries
      // selector, selection and cookie on the response channel.
      p.handle(RiriSep.convertAsciiToRiri("dialog+type=list+choices=x^y^z+contents=a^b+selection=b+addButton=Use+selector=s1+cookie=k9+responsechannel=answers"));
      // An unknown type sends nothing, as the final list shows.
      p.handle(RiriSep.convertAsciiToRiri("dialog+type=nosuch+selector=s2"));
      // a single-selection file dialog answers with the chosen file
      p.handle(RiriSep.convertAsciiToRiri("dialog+type=fileopen+selector=s3+cookie=k3+responsechannel=answers"));
      answer.stop();
    });
    // The file answer places the separator before the path, as toRiri does.
    assertEquals(List.of("answers:dialog+s1+b+k9", "answers:dialog+s3+^/tmp/one.txt+k3"), top.sent);
  }
}
