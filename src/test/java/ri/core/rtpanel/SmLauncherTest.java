/*
 * Checks which createsubscriber replies make SmLauncher or DbManager open a whiteboard in this
 * process, counting showing frames by title. Each SM is ascii text converted to riri form, and all
 * launcher calls run on the Swing event thread. The second invokeAndWait runs only after
 * everything queued by the first, so its transcript checks see the emitted line before every frame
 * is disposed.
 */
package ri.core.rtpanel;

import static org.junit.Assert.*;

import java.awt.Frame;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.Test;

import ri.core.guru.sm.GuruSystemMessage;
import ri.core.panel.Emit;
import ri.core.riri.RiriSep;

public class SmLauncherTest
{
  /**
   * Only frames that are showing and whose title is exactly "Whiteboard: " plus the channel are
   * counted, so a hidden or disposed window adds nothing.
   */
  static int whiteboards(String channel)
  {
    int n = 0;
    for (Frame f : Frame.getFrames()) if (f.isShowing() && f.getTitle().equals("Whiteboard: " + channel)) n++;
    return n;
  }

  static GuruSystemMessage sm(String ascii)
  {
    return new GuruSystemMessage(RiriSep.convertAsciiToRiri(ascii).getBytes());
  }

  @Test
  public void launchesInThisProcessUnlessNewProcessIsAskedOrForcedOff() throws Exception
  {
    // This one-element array carries the launcher out of the first event-thread block into the
    // second.
    SmLauncher[] standalone = new SmLauncher[1];
    SwingUtilities.invokeAndWait(() -> {
      SmLauncher launcher = standalone[0] = new SmLauncher(null, false);
      launcher.receiveGuruSystemMessage(sm("SM+SMDST=00000000+SMSRC=^whiteboard+createsubscriber+resp+channel=L1^view=transcript"));
      assertEquals(1, whiteboards("L1"));
      Emit.out("shown in every transcript");
      // _np starts a new java process (which finds no jar in this folder): no window here
      launcher.receiveGuruSystemMessage(sm("SM+SMDST=00000000+SMSRC=^whiteboard_np+createsubscriber+resp+channel=L2"));
      assertEquals(0, whiteboards("L2"));
      launcher.getJMenuBar().getMenu(0).getItem(0).doClick(); // Force Create in Same Process
      launcher.receiveGuruSystemMessage(sm("SM+SMDST=00000000+SMSRC=^whiteboard_np+createsubscriber+resp+channel=L3"));
      assertEquals(1, whiteboards("L3"));
      // Neither of these replies may open a window. The first comes from ^other rather than
      // ^whiteboard, and the second has no resp+channel part, so no frame titled for L4 or
      // MYCHANNEL may appear.
      launcher.receiveGuruSystemMessage(sm("SM+SMDST=00000000+SMSRC=^other+createsubscriber+resp+channel=L4"));
      launcher.receiveGuruSystemMessage(sm("SM+SMDST=00000000+SMSRC=^whiteboard+createsubscriber"));
      assertEquals(0, whiteboards("L4") + whiteboards("MYCHANNEL"));
    });
    // the launcher keeps its transcript when a whiteboard shows one too
    SwingUtilities.invokeAndWait(() -> {
      for (Frame f : Frame.getFrames())
        if (f == standalone[0] || f.getTitle().equals("Whiteboard: L1")) assertTrue(RtPanelTest.find(f, JTextArea.class, null).getText().contains("shown in every transcript"));
      for (Frame f : Frame.getFrames()) f.dispose();
    });
  }

  @Test
  public void dbManagerLaunchesAWhiteboardOnTheWhiteboardChannel() throws Exception
  {
    SwingUtilities.invokeAndWait(() -> {
      DbManager manager = new DbManager(new Object(), false);
      manager.receiveGuruSystemMessage(sm("SM+SMDST=00000000+SMSRC=^whiteboard+createsubscriber+resp+channel=D1"));
      assertEquals(1, whiteboards("D1"));
      for (Frame f : Frame.getFrames()) f.dispose();
    });
  }
}
