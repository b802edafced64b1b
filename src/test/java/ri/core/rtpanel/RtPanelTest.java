/*
 * Tests that RtPanel builds nested widgets from a script, turns user actions into SMs, and groups
 * buttons. It also offers helpers other tests reuse: Top records what a panel sends, findAll and
 * find search component trees, and listen and send go through GuruAccess. Each test does its panel
 * work inside invokeAndWait, so Swing objects are made and used on the event thread.
 */
package ri.core.rtpanel;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.fife.ui.rtextarea.RTextArea;
import org.junit.Test;

import ri.core.guru.GuruAccess;
import ri.core.guru.sm.GuruSystemMessage;
import ri.core.riri.RiriApp;
import ri.core.riri.RiriSep;
import rtalk.sm.SystemMessage;

public class RtPanelTest
{
  /** A top window that keeps what the panel sends, in the visual form. */
  static class Top implements WbTopPanelInterface
  {
    /**
     * Filled by both sendSm methods in call order, each entry in visual form; SMs with a channel
     * are prefixed with it and a colon.
     */
    List<String> sent = new ArrayList<String>();
    public boolean smEchoMode() { return false; }
    public void doExit(WindowEvent e, boolean exitApplication) { }
    public void sendSm(SystemMessage req) { sent.add(((GuruSystemMessage)req).getChannelAsString() + ":" + visual(((GuruSystemMessage)req).getMessageContent().getText())); }
    public void sendSm(byte[] nativeData) { sent.add(visual(new String(nativeData))); }
    public void setUpdateChannel(String chan, ActionListener al) { }
    public String getSmReceiveChannel() { return null; }
    public void setJMenuBar(JMenuBar jmb) { }
  }

  static String visual(String riri)
  {
    // Line breaks before + are removed so an SM compares as one line.
    return RiriSep.getVisualAsciiFromRiri(riri).replace("\n+", "+");
  }

  /** @return the components of that class in the container, depth first */
  public static <T> List<T> findAll(Container c, Class<T> cls)
  {
    List<T> found = new ArrayList<T>();
    for (Component child : c.getComponents())
    {
      if (cls.isInstance(child)) found.add(cls.cast(child));
      // Matches are searched inside as well, so nested matches follow their container.
      if (child instanceof Container) found.addAll(findAll((Container)child, cls));
    }
    return found;
  }

  /** @return the first component of that class, with that text when it is a button and text is given */
  public static <T> T find(Container c, Class<T> cls, String text)
  {
    // A non-null text casts each match to AbstractButton, so text is given only for button
    // classes.
    for (T t : findAll(c, cls)) if (text == null || text.equals(((AbstractButton)t).getText())) return t;
    return null;
  }

  /** @return the SMs that this process broadcasts from now on, as channel:content in the visual form */
  public static List<String> listen()
  {
    final List<String> heard = new ArrayList<String>();
    // The registered app adds each SM it receives to the returned list, so the list keeps growing
    // after listen returns.
    GuruAccess.hookupAndRegister(new RiriApp()
    {
      public void receiveGuruSystemMessage(GuruSystemMessage sm) { heard.add(sm.getChannelAsString() + ":" + visual(sm.getMessageContent().getText())); }
      public void ririExitApplication() { }
      public void ririUserChanged(String cid) { }
      public void ririZorderTop() { }
    }, "test", false).enableSM(true);
    return heard;
  }

  /** Broadcast the ASCII content on the channel, and wait until the apps of this process have it. */
  public static void send(String channel, String ascii) throws Exception
  {
    GuruAccess.localHookup(false).systemMessageBroadcast(GuruSystemMessage.create(channel, RiriSep.convertAsciiToRiri(ascii)));
    // Each invokeAndWait returns only after tasks already queued on the event thread have run; the
    // second also covers tasks queued by those.
    SwingUtilities.invokeAndWait(() -> { });
    SwingUtilities.invokeAndWait(() -> { });
  }

  static RtPanel panel(Top top, String ascii)
  {
    RtPanel p = new RtPanel(top);
    p.handle(RiriSep.convertAsciiToRiri(ascii));
    return p;
  }

  @Test
  public void scriptBuildsNestedWidgetsWithOwnersAndFrameRatios() throws Exception
  {
    SwingUtilities.invokeAndWait(() -> {
      // g1 takes the left half; l1 takes the lower half of g1; bad has y = x, which is not a
      // number.
      RtPanel p = panel(new Top(), "subpane+g1+class=grouppane+frameratio=0@0@0.5@1\n"
          + "subpane+l1+class=label+owner=g1+frameratio=0@0.5@1@1+contents=Hi\n"
          + "subpane+l2+class=label+contents=Top\n"
          + "subpane+bad+class=button+contents=Bad+frameratio=0.1@x@0.9@0.5");
      // a malformed frame ratio is refused before the widget is placed: nothing is left behind
      assertNull(p.getWidgetNamed("bad"));
      // top holds g1 and l2 only, since l1 sits inside g1 and bad was never placed.
      assertEquals(2, p.getWidgetNamed("top").getGuiComponent().getComponentCount());
      assertSame(p.getWidgetNamed("g1"), p.getWidgetNamed("l1").getParent());
      assertSame(p.getWidgetNamed("top"), p.getWidgetNamed("l2").getParent());
      assertSame(p.getWidgetNamed("g1").getGuiComponent(), p.getWidgetNamed("l1").getGuiComponent().getParent());
      p.setSize(400, 200);
      // Layout runs from the outside in, so each container has its size before its children are
      // placed.
      p.doLayout();
      p.getWidgetNamed("top").getGuiComponent().doLayout();
      p.getWidgetNamed("g1").getGuiComponent().doLayout();
      // g1 is 200 by 200 in a 400 by 200 panel, so l1 starts at 0.5 * 200 = 100 down and is 200
      // wide and 100 high.
      assertEquals(new java.awt.Rectangle(0, 100, 200, 100), p.getWidgetNamed("l1").getGuiComponent().getBounds());
    });
  }

  @Test
  public void selectionAndMenuEventsBecomeSms() throws Exception
  {
    SwingUtilities.invokeAndWait(() -> {
      Top top = new Top();
      // Items are written text|tag; getselection with nothing selected answers {}.
      RtPanel p = panel(top, "subpane+li+class=listpane+contents=one|1^two|2\n"
          + "subpane+m1+class=menu+owner=li+value=Copy|1002^Report|2001\n"
          + "subpane+sp+class=syntaxpane\n"
          + "subpane+m2+class=menu+owner=sp+value=Send|2002\n"
          + "getselection+li");
      ((JList)p.getWidgetNamed("li").getGuiComponent()).setSelectedIndex(1);
      // Clicks the Report item found by its text among the panel's menu items.
      for (JMenuItem item : p.getMenuItemsList()) if (item.getText().equals("Report")) item.doClick();
      // The getselection answer comes first, then the selection change, then the menu choice with
      // its tag.
      assertEquals(List.of("selection+li+{}", "selection+li+two|2", "menu+m1+Report|2001"), top.sent);
      // the editor's right-click shows the attached menu, not its own
      assertEquals("Send", ((JMenuItem)((RTextArea)p.getWidgetNamed("sp").getGuiComponent()).getPopupMenu().getComponent(0)).getText());
    });
  }

  @Test
  public void buttonsInOneSelectionGroupSelectOneAtATime() throws Exception
  {
    SwingUtilities.invokeAndWait(() -> {
      // b1 names b2 and b3, and b3 names b1, so b1 and b3 share a group.
      RtPanel p = panel(new Top(), "subpane+b1+class=button+contents=B1+selectiongroup=b2^b3+selected=true\n"
          + "subpane+b2+class=button+contents=B2\n"
          + "subpane+b3+class=button+contents=B3+selectiongroup=b1");
      AbstractButton b1 = (AbstractButton)p.getWidgetNamed("b1").getGuiComponent();
      AbstractButton b3 = (AbstractButton)p.getWidgetNamed("b3").getGuiComponent();
      assertTrue(b1.isSelected());
      // Clicking b3 clears b1, and b3's selection is its contents.
      b3.doClick();
      assertTrue(b3.isSelected());
      assertFalse(b1.isSelected());
      assertEquals("B3", p.getWidgetNamed("b3").getSelection().toString());
    });
  }
}
