/*
 * Checks RiriSep round trips between ascii text, the riri form with control separators and the
 * visual ascii form. It also checks splitting at one separator level, RiString's written form with
 * its tag, and finding an entry by its tag.
 */
package ri.core.util;

import static org.junit.Assert.*;

import org.junit.Test;

import ri.core.riri.RiriSep;

public class CoreTextTest
{
  @Test
  public void ririAsciiAndVisualFormsRoundTrip()
  {
    String riri = RiriSep.convertAsciiToRiri("subpane+dt1\r\n+class=datatable^x|7\nlabel+l1");
    assertEquals("subpane\u001ddt1\u001dclass=datatable\u001ex\u001f7\u001clabel\u001dl1", riri);
    String visual = RiriSep.getVisualAsciiFromRiri(riri);
    assertEquals("subpane\n+dt1\n+class=datatable^x|7\nlabel\n+l1", visual);
    assertEquals(riri, RiriSep.getRiriFromVisualAscii(visual));
  }

  @Test
  public void separateAtLevelSkipsLeadingSeparator()
  {
    assertArrayEquals(new String[] { "/a", "", "/b" }, RiriSep.separateAtLevel(3, "\u001e/a\u001e\u001e/b"));
    assertNull(RiriSep.separateAtLevel(2, ""));
    assertNull(RiriSep.separateAtLevel(2, null));
  }

  @Test
  public void riStringWrittenFormAndBareNumberTag()
  {
    RiString rs = new RiString("Copy\u001f1002\u001f\u001fred");
    assertEquals("Copy", rs.getString());
    assertEquals(1002, rs.getTag());
    assertEquals("Copy\u001f1002\u001f\u001fred", rs.emitSelfAsString());
    assertEquals("Undo\u001f1000", new RiString("Undo", 1000).emitSelfAsString());
    assertEquals("plain", new RiString("plain").emitSelfAsString());
    // A bare number string is read as its tag, and other text gets tag 0.
    assertEquals(1001, new RiString("1001").getTag());
    assertEquals(0, new RiString("abc").getTag());
    assertEquals("", new RiString(null).getString());
    RiString[] ra = RiString.getAsArray("\u001ea\u001f5\u001eb", '\u001e', -1);
    assertEquals(2, ra.length);
    // The lookup matches by tag, so "5" finds a, whose tag is 5.
    assertSame(ra[0], Util.getMatchingEntryFrom(new RiString("5"), ra));
  }
}
