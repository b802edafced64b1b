/*
 * Tests the text form of digital patterns and the logic scope pane that shows them. The first line
 * names the signals and each later line is one vector. A scope pane gains a pattern from name,
 * signals and v settings, and a clear command drops them all.
 */
package ri.core.digital;

import static org.junit.Assert.*;

import java.util.List;
import java.util.Set;

import javax.swing.SwingUtilities;

import org.junit.Test;

import ri.app.digital.hwconn.HwGuiPanels;
import ri.core.digital.pattern.RiDigitalPattern;
import ri.core.riri.RiriSep;
import ri.core.rtpanel.RtPanel;

public class LogicPatternTest
{
  @Test
  public void patternTextGivesNamesAndVectorsAndRefusesMalformedLines()
  {
    // Names may be split by commas or spaces; each line becomes one string per vector, with
    // lower-case h given back as H.
    RiDigitalPattern p = RiDigitalPattern.create("clk, data en\n0 1 h\nX L 0\n");
    assertEquals(List.of("clk", "data", "en"), p.getSignalNames());
    assertEquals(List.of("01H", "XL0"), p.getVectors());
    // More values than signals, fewer values, and empty text are each refused.
    for (String bad : new String[] { "a b\n012", "a b\n0", "" })
    {
      try
      {
        RiDigitalPattern.create(bad);
        fail(bad);
      }
      catch (IllegalArgumentException expected)
      {
      }
    }
  }

  @Test
  public void logicScopeTakesSettingsThenVectorsAndClears() throws Exception
  {
    SwingUtilities.invokeAndWait(() -> {
      RtPanel p = new RtPanel(null);
      // The name setting becomes the pattern's name in the scope.
      p.handle(RiriSep.convertAsciiToRiri("subpane+ls+class=logicscope+name=bus+signals=a,b+v=01^10"));
      HwGuiPanels scope = (HwGuiPanels)p.getWidgetNamed("ls").getGuiComponent();
      assertEquals(Set.of("bus"), scope.getPatternNames());
      // the settings were cleared by "v": vectors alone make no pattern
      p.handle(RiriSep.convertAsciiToRiri("subpane+ls+v=1^0"));
      assertEquals(Set.of("bus"), scope.getPatternNames());
      // Two lines in one script give one pattern per name.
      p.handle(RiriSep.convertAsciiToRiri("subpane+ls+name=bus+signals=a+v=1^0\nsubpane+ls+name=x+signals=a+v=1"));
      assertEquals(Set.of("bus", "x"), scope.getPatternNames());
      p.handle(RiriSep.convertAsciiToRiri("subpane+ls+command=clear"));
      assertTrue(scope.getPatternNames().isEmpty());
    });
  }
}
