/*
 * Builds WhiteboardApp windows whose widgets are described by SMs sent to a receive channel. It
 * checks that each widget shows the data of its script and that a button click goes out as a
 * selection SM on the SM channel. listen, send, find and findAll come from RtPanelTest, and the
 * whiteboard helper is reused by the data-table tests. Construction and every Swing check run on
 * the event thread.
 */
package ri.core.rtpanel;

import static org.junit.Assert.*;
import static ri.core.rtpanel.RtPanelTest.*;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.jfree.chart.ChartPanel;
import org.jfree.data.xy.XYDataset;
import org.junit.Test;

import ri.app.digital.logicanal.PatternGuiViewPanel;
import ri.app.guru.browser.GuruBrowserPanel;
import ri.core.container.KeyValMap;
import ri.core.guru.GuruAccess;
import ri.core.rtpanel.logicscopesimple.LogicScopeSimple;

public class WhiteboardAppTest
{
  /**
   * The window is built on the event thread with the arguments -sm <smChannel> subscribe ""
   * <receiveChannel>. The array carries the finished window out of the lambda.
   */
  public static WhiteboardApp whiteboard(String smChannel, String receiveChannel) throws Exception
  {
    WhiteboardApp[] wb = new WhiteboardApp[1];
    SwingUtilities.invokeAndWait(() -> wb[0] = new WhiteboardApp(false, null, new String[] { "-sm", smChannel, "subscribe", "", receiveChannel }, false));
    return wb[0];
  }

  @Test
  public void smOnTheReplyChannelBuildsAWidgetWhoseClickIsSentToTheSmChannel() throws Exception
  {
    List<String> heard = listen();
    WhiteboardApp wb = whiteboard("wbresp", "WB1");
    send("WB1", "subpane+b1+class=button+contents=Go+frameratio=0@0@0.5@0.2");
    SwingUtilities.invokeAndWait(() -> find(wb.getContentPane(), AbstractButton.class, "Go").doClick());
    // This empty task returns only after the events queued by the click have run, so the selection
    // SM has been sent before heard is checked.
    SwingUtilities.invokeAndWait(() -> { });
    // The heard list is the failure message, so a miss shows what did arrive. The expected form is
    // <smChannel>:selection+<widget name>+<button contents>.
    assertTrue(heard.toString(), heard.contains("wbresp:selection+b1+Go"));
    SwingUtilities.invokeAndWait(wb::dispose);
  }

  /** @return whether the component, painted at its preferred size, draws green (the waveforms) */
  static boolean drawsWaveforms(JComponent c)
  {
    // A component that was never laid out has zero size, and BufferedImage rejects zero
    // dimensions, so the component is sized before it is painted.
    c.setSize(c.getPreferredSize());
    BufferedImage img = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
    c.paint(img.getGraphics());
    for (int x = 0; x < img.getWidth(); x++)
      for (int y = 0; y < img.getHeight(); y++)
        if (img.getRGB(x, y) == Color.GREEN.getRGB()) return true;
    return false;
  }

  @Test
  public void widgetsShowTheDataOfTheirScripts() throws Exception
  {
    // A Note object is stored before the whiteboard is built, so the Guru browser widget lists its
    // cid when it first refreshes.
    String cid = GuruAccess.localHookup(false).objSave(new KeyValMap(new String[] { "ri.sys.ObjClass=Note" }), new byte[] { 1 });
    WhiteboardApp wb = whiteboard("wresp", "WB2");
    // the scrollbar comes first, so that it is found before those of the scroll panes
    send("WB2", "subpane+sb+class=scrollbar+min=0+max=50+value=20+frameratio=0.5@0@1@0.1\n"
        + "subpane+sp+class=syntaxpane+contents=select 1+frameratio=0@0@0.5@0.3\n"
        + "subpane+gr+class=graphpane+contents=1,2,3,4,5,6+frameratio=0.5@0.1@1@0.5\n"
        + "subpane+la+class=logicanal+contents=a b^01^10^11+frameratio=0@0.3@0.5@0.6\n"
        + "subpane+ls+class=logicscopesimple+contents=c^1^0+contents=d e^01+frameratio=0@0.6@0.5@1\n"
        + "subpane+gb+class=gurubrowser+frameratio=0.5@0.5@1@1");
    SwingUtilities.invokeAndWait(() -> {
      assertEquals("select 1", find(wb.getContentPane(), RSyntaxTextArea.class, null).getText());
      JScrollBar sb = find(wb.getContentPane(), JScrollBar.class, null);
      assertEquals(20, sb.getValue());
      assertEquals(50, sb.getMaximum());
      XYDataset data = find(wb.getContentPane(), ChartPanel.class, null).getChart().getXYPlot().getDataset();
      // The graph contents 1,2,3,4,5,6 are read as three x,y pairs (1,2), (3,4) and (5,6), so
      // series 0 has three items and item 2 has y 6.
      assertEquals(3, data.getItemCount(0));
      assertEquals(6.0, data.getYValue(0, 2), 0);
      PatternGuiViewPanel anal = find(wb.getContentPane(), PatternGuiViewPanel.class, null);
      // The rows a b^01^10^11 make a single pattern in the analyzer view. The logic scope gets one
      // pattern per contents key, so two.
      assertEquals(1, anal.getPatternNames().size());
      assertTrue(drawsWaveforms(anal));
      LogicScopeSimple simple = null;
      // PatternGuiViewPanel is itself a LogicScopeSimple, so only a component whose class is
      // exactly LogicScopeSimple is taken as the logic scope widget.
      for (LogicScopeSimple scope : findAll(wb.getContentPane(), LogicScopeSimple.class)) if (scope.getClass() == LogicScopeSimple.class) simple = scope;
      assertEquals(2, simple.getPatternNames().size());
      assertTrue(drawsWaveforms(simple));
      JTable objects = find(find(wb.getContentPane(), GuruBrowserPanel.class, null), JTable.class, null);
      boolean listed = false;
      // Column 0 of the browser table holds ri.sys.Cid, and the cid stored above must be in one of
      // its rows.
      for (int row = 0; row < objects.getRowCount(); row++) listed |= cid.equals(objects.getValueAt(row, 0));
      assertTrue(listed);
      wb.dispose();
    });
  }
}
