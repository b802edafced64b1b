/*
 * Drives an RtTextArea on the Swing event thread through its context-menu actions, which are
 * picked by the tag passed with each label. The steps run in this order: a paste that drops the
 * leading byte-order mark and turns curly quotes into plain ones, a double-click bracket match, a
 * cut, an undo and a clear. Each step checks the text that the step before it left, so the steps
 * cannot be reordered.
 */
package ri.core.rtpanel;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

import org.junit.Test;

import ri.core.util.ClipboardUtil;
import ri.core.util.RiString;

public class RtTextAreaTest
{
  @Test
  public void editorMenuActionsPasteUndoAndBracketMatch() throws Exception
  {
    SwingUtilities.invokeAndWait(() -> {
      RtTextArea t = new RtTextArea();
      t.setupContextMenu();
      ClipboardUtil.putToClipboard("\uFEFF\u201cf(a(b)c)\u201d \u2018x\u2019");
      t.handleMenuAction(new RiString("Paste"), 1003);
      assertEquals("\"f(a(b)c)\" 'x'", t.getText());
      assertTrue(t.checkForModifications());

      // a double-click on the first '(' (the press puts the caret at it) selects up to its match
      t.setCaretPosition(2);
      // A click count of 2 makes this a double-click. The match starts at caret 2, which is the
      // '(' after the opening quote and f. It ends at its partner at index 8, so the inner pair
      // (b) is skipped over.
      t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 2, false, MouseEvent.BUTTON1));
      assertEquals("(a(b)c)", t.getSelectedText());

      t.handleMenuAction(new RiString("Cut"), 1001);
      assertEquals("\"f\" 'x'", t.getText());
      assertEquals("(a(b)c)", ClipboardUtil.getClipboardAsString(null));
      t.handleMenuAction(new RiString("Undo"), 1000);
      assertEquals("\"f(a(b)c)\" 'x'", t.getText());

      t.handleMenuAction(new RiString("Clear All"), 1034);
      assertEquals("", t.getText());
      // typed text has no end-of-line property; a highlight still goes on
      t.setText("a\nb");
      t.doHighlightFor(t, 0, 3, Color.YELLOW);
      assertEquals(1, t.getHighlighter().getHighlights().length);
    });
  }
}
