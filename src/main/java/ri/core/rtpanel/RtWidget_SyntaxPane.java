package ri.core.rtpanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.Timer;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rtextarea.RTextScrollPane;

import ri.core.panel.Emit;
import ri.core.panel.search.FindReplace;
import ri.core.riri.RiriSep;
import ri.core.util.ClipboardUtil;
import ri.core.util.Csv;
import ri.core.util.RiColor;
import ri.core.util.RiString;

/** Text Area with syntax highlighting, folding, and word wraps. Builds on <a href="https://github.com/bobbylight/RSyntaxTextArea">RSyntaxTextArea</a> */
public class RtWidget_SyntaxPane extends RtWidget_
{
	// Some defaults (text field commands will override) and data
	private static final Color	DEFAULT_HIGHLIGHT_COLOR = RiColor.SOLRZD_GREEN;
	private boolean 						_readOnly = true;

	protected RtWidget_SyntaxPane(RtPanel rtPanel)
	{
		super(rtPanel, "SyntaxPane");
		
		RSyntaxTextArea tarea = new RSyntaxTextArea();
		setGuiComponent(tarea);

		tarea.setSyntaxEditingStyle(RSyntaxTextArea.SYNTAX_STYLE_RUBY);
		tarea.setCodeFoldingEnabled(true);
		tarea.setAntiAliasingEnabled(true);

		RTextScrollPane sp = new RTextScrollPane(tarea);
		sp.setFoldIndicatorEnabled(true);
		_scrollPane = sp;
	}

	/** Convert a char position that counts multi-char line separators (as stored in the document's
	    "__EndOfLine__" property) to a text area position, where each line separator is one char.
	    If the result would fall before the start of its line, it is moved back onto that line. */  
	private int findCharPos(int pos)
	{
		JTextArea tarea = (JTextArea) getGuiComponent();
		Object eol = tarea.getDocument().getProperty("__EndOfLine__");
		int extra = (eol == null) ? 1 : ((String) eol).length();

		try {
			int line = tarea.getLineOfOffset(pos);
			pos -= (extra-1) * line;
			// But if this offers an insertion point before this line, then fix it
			if (pos < tarea.getLineStartOffset(line))
				pos += extra-1; 
			
			if (pos < 0)
				pos = 0;
			return pos;	  }
		catch (BadLocationException e) {	
		}
		return pos;
	}  
	
  // Context Menu methods
  public void doContextMenuAction_Cut()
  {
    RSyntaxTextArea t = (RSyntaxTextArea) getGuiComponent();
    String s = t.getSelectedText();
    if (s != null && s.length() > 0) {
      ClipboardUtil.putToClipboard(s);
      t.replaceSelection("");
    }
  }
  public void doContextMenuAction_Copy()
  {
    RSyntaxTextArea t = (RSyntaxTextArea) getGuiComponent();
    String s = t.getSelectedText();
    if (s != null && s.length() > 0) {
      ClipboardUtil.putToClipboard(s);
    }
  }
  public void doContextMenuAction_Paste()
  {
    RSyntaxTextArea t = (RSyntaxTextArea) getGuiComponent();
    String s = ClipboardUtil.getClipboardAsString(null);
    if (s != null && s.length() > 0) {
      t.replaceSelection(s);
    }
  }
  public void doContextMenuAction_Delete()
  {
    RSyntaxTextArea t = (RSyntaxTextArea) getGuiComponent();
    t.replaceSelection("");
  }
  public void doContextMenuAction_SelectAll()
  {
    RSyntaxTextArea t = (RSyntaxTextArea) getGuiComponent();
    t.selectAll();
  }
  public void doContextMenuAction_WordWrap()
  {
    RSyntaxTextArea t = (RSyntaxTextArea) getGuiComponent();
    t.setLineWrap(!t.getLineWrap());
  }
  public void doContextMenuAction_FindReplace()
  {
    FindReplace.doSearch(_rtPanel, (RSyntaxTextArea) getGuiComponent(), false);
  }
  public void doContextMenuAction_FindAgain()
  {
    FindReplace.doSearch(_rtPanel, (RSyntaxTextArea) getGuiComponent(), true);
  }
	
  /** Query this editor for its current selection as a string; null if nothing is selected. */  
  @Override
  public Object getSelection()
  {
  	RSyntaxTextArea tarea = (RSyntaxTextArea) getGuiComponent();
  	String s = tarea.getSelectedText();
  	return (s==null || s.length() == 0) ? null : s;
  }	

  /** Perform a context menu action.
  	@param action The raw action cmd
  	@param actionTag The action ID; tags of 2000 and up are user-menu items
  */
  @Override
  public void handleMenuAction(RiString action, int actionTag) 
  {
    switch(actionTag) {
    	case RtWidget_Menu.ACTIONTAG_COPY: 	doContextMenuAction_Copy(); 			break;
      case RtWidget_Menu.ACTIONTAG_CUT: 	doContextMenuAction_Cut(); 				break;
      case RtWidget_Menu.ACTIONTAG_PASTE: 	doContextMenuAction_Paste(); 			break;	
			case RtWidget_Menu.ACTIONTAG_DELETE: 	doContextMenuAction_Delete(); 			break;
			case RtWidget_Menu.ACTIONTAG_SELECTALL: doContextMenuAction_SelectAll(); 		break;
			case RtWidget_Menu.ACTIONTAG_FINDREPLACE: doContextMenuAction_FindReplace(); 	break;
			case RtWidget_Menu.ACTIONTAG_FINDAGAIN: doContextMenuAction_FindAgain(); 		break;
			case RtWidget_Menu.ACTIONTAG_WORDWRAP: doContextMenuAction_WordWrap(); 			break;
			case RtWidget_Menu.ACTIONTAG_UNDO: doWidgetUndo();                         break;
      default:
      	// User-menu items: emit the action together with the full text of the pane
      	if (actionTag >= 2000) {
      	  RSyntaxTextArea tarea = (RSyntaxTextArea) getGuiComponent();
              final StringWriter output = new StringWriter();
    					try { tarea.write(output); } 
    					catch (IOException e) { }  // Writing to a string buffer
              _rtPanel.emitSmForMenuAction(_menuWidget, action, output.toString());
      	}
      	else
				  Emit.out("Error: Unrecognized Context Menu action: "+action+" ("+actionTag+")");
    }
  }  
	
  @Override
  public void addWidgetComponent(RtWidget_ childWidget) throws IllegalActionException
  {
	  if (childWidget instanceof RtWidget_Menu) {		
	    setMenuWidget((RtWidget_Menu) childWidget);			// Install as a 'contextual' menu, ie show on rt-click.
	  }
	  else
	    throw new IllegalActionException("Attempted to add a non-menu widget to a SyntaxPane widget.");
  }

  /* Delays a 'find' on the textarea by one second, using a timer */
	class FindIt  { 
		private String _val;
		private Timer _timer;
		
		public FindIt(String val)
		{
			_val = val;
			_timer = new Timer(1000, new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					_timer.stop();
					
					System.out.println("Finding: '" + _val +"'");
					FindReplace.doSearch((RSyntaxTextArea) getGuiComponent(), _val);
				}
			});
			_timer.start();
		}
	};

  /** SyntaxPane commands:
      <br>cmd="contents", val=textpanecontents
      <br>cmd="clear",val=null, clears the contents.
      <br>cmd="enablewordwrap", val="true,"false"
      <br>cmd="find", val=pattern, searches the buffer.
			<br>cmd="readonly", val="true"|"false", controls whether user can edit the textarea.
			<br>cmd="showit", val="string", inserts a space and the given string after the selection and selects 
      the string.
      <br>cmd="append", val="appendThis", appended on a new line
      <br>cmd="highlight", val=start, end [, color], 1-based char indices
      <br>cmd="insert", val=buffer, inserted at the caret
      <br>cmd="position", val=(int insertpos), <b>[0-based]</b>.Valid values = 0...strlen
      <br>cmd="positioninselection", val=(int insertpos) offset within current selection (usually matches a 'find').
			<br>cmd="syntaxstyle", val="text/path/to/code"
			<br>cmd="settabs", val=tab size
  */
	@Override
  protected boolean parseSubMsg(String cmd, String val) 
  {
    RSyntaxTextArea tarea = (RSyntaxTextArea) getGuiComponent();
    	
		if (cmd.equals("contents")) {
			
			if (val == null)
				tarea.setText("");				// clears the context
			else try {
				tarea.read(new StringReader(val), "");
			} catch (IOException e) { }

			tarea.setCaretPosition(0);
			resetScrollbars();
      tarea.setLineWrap(false);
      tarea.setWrapStyleWord(true);
			tarea.setTabSize(2);
	    tarea.setEditable(!_readOnly);
	    Highlighter h = tarea.getHighlighter();
	    h.removeAllHighlights();
	    return true;
		} 
		else if (cmd.equals("clear")) {
			tarea.setText("");				// clears the context
			tarea.setCaretPosition(0);
      tarea.setLineWrap(false);
      tarea.setWrapStyleWord(true);
			tarea.setTabSize(2);
	    tarea.setEditable(!_readOnly);
	    Highlighter h = tarea.getHighlighter();
	    h.removeAllHighlights();
	    return true;
		} 
		else if (cmd.equals("enablewordwrap")) {
			tarea.setLineWrap(!val.equalsIgnoreCase("false"));
	    return true;
		}
		else if (cmd.equals("find")) {
			FindReplace.doSearch(tarea, val);
			return true;
		}
		else if (cmd.equals("readonly")) {
			if (val.equalsIgnoreCase("false")) {
				_readOnly = false;
				tarea.setEditable(true);
			}
			else {
				_readOnly = true;
				tarea.setEditable(false);
			}
			return true;
		
		}
		else if (cmd.equals("showit")) {
			if (val != null) {
		    int selStart = tarea.getSelectionStart();
		    int selEnd = tarea.getSelectionEnd();
	
		    int pos = selEnd;  // insert after the selection
				try { tarea.insert(" "+val, pos);  }
				catch (Exception e) { tarea.append(" "+val); }
		    tarea.setCaretPosition(pos+1);
		    tarea.moveCaretPosition(pos+1 + val.length());
		    tarea.requestFocusInWindow();
			}
			else {
				int pos = tarea.getSelectionEnd();
		    tarea.setCaretPosition(pos); 
		    tarea.requestFocusInWindow();
			}
			return true;
		}	 
		else if (cmd.equals("append")) {   // Does NOT place insertion point
			tarea.append("\n"+val+" ");
			return true;
		}	
		else if (cmd.equals("highlight")) {
			String[] sa = RiriSep.separateAtLevel(3, val);
			int len = (sa == null) ? 0 : sa.length;
			
			// Try alt format
			if (len < 2) {
				sa = Csv.toArrayIgnoreQuotes(val, '@', -1);
			  len = (sa == null) ? 0 : sa.length;
			}
			
			if (len < 2) {
				return true;
			}
			try {
				int n = Integer.parseInt(sa[0]) - 1; // 1-based to 0-based index
				int m = Integer.parseInt(sa[1]) - 1; // 1-based to 0-based index
				Color c = null;
				if (len >= 3) {
					c = RiColor.instance().getColor(sa[2]);
				}
				if (c == null)
					c = DEFAULT_HIGHLIGHT_COLOR;
				doHighlightFor(tarea, n, m, c);
			}
			catch (Exception e){}		// fails silently
			
			return true;
		}	
		else if (cmd.equals("insert")) {
			int pos = tarea.getCaretPosition();
			try { tarea.insert(val, pos); }
			catch (Exception e) {				// if insert fails, fall back to appending the text
				pos = tarea.getText().length();
				tarea.append(val); 
			}
	    tarea.setCaretPosition(pos);
	    tarea.moveCaretPosition(tarea.getCaretPosition() + val.length());
	    tarea.requestFocusInWindow();
			return true;
		}			
		else if (cmd.equals("position")) {
			try {
				int givenInsertPos = findCharPos(Integer.parseInt(val));
				tarea.setCaretPosition(givenInsertPos);
			}
			catch (Exception e){
				// fails silently
			}
			return true;
		}	
		else if (cmd.equals("positioninselection")) {
			try {
				int givenInsertPos = tarea.getSelectionStart() + Integer.parseInt(val) - 1; 
				tarea.setCaretPosition(givenInsertPos);
			}
			catch (Exception e) {}			// fails silently
			return true;
		}	
		else if (cmd.equals("syntaxstyle")) {
			try {
				tarea.setSyntaxEditingStyle(val);
			} catch (Exception e) {
				Emit.out("RtWidget SyntaxPane Error: unable to set syntax style to '"+val+"' because: "+e);
			}
			return true;
		}	
		else if (cmd.equals("settabs")) {
			try {
				int sz = Integer.parseInt(val);
				tarea.setTabSize(sz);
			} catch (Exception e) {
				Emit.out("RtWidget SyntaxPane Error: set tab size = "+val+":"+e);
			}
			return true;
		}	
    return super.parseSubMsg(cmd, val);	// handle all parms we understand, else...
	}	

	/** Select the chars from startPos to endPos. */
  private void doSelectFor(RSyntaxTextArea t, int startPos, int endPos)
  {
    t.setCaretPosition(findCharPos(startPos));
    t.moveCaretPosition(findCharPos(endPos));
    t.requestFocusInWindow();
  }  
  
	/** Highlight a range of characters with a color of your choice.
	 @param t The TextComponent to highlight
	 @param startPos The 0-based start char index
	 @param endPos The 0-based end char index
	 @param color The color to highlight this range
	 */
	private void doHighlightFor(RSyntaxTextArea t, int startPos, int endPos, Color color) 
	{
		Highlighter h = t.getHighlighter();
		int start = findCharPos(startPos);
		int stop = findCharPos(endPos);
		Highlighter.HighlightPainter painter = new MyHighlightPainter(color);
		try {
			h.addHighlight(start, stop, painter);
		} catch (BadLocationException e) {
			Emit.out("Unable to highlight because: "+e);
		}
	}

	class MyHighlightPainter extends DefaultHighlighter.DefaultHighlightPainter {
		public MyHighlightPainter(Color c) {
			super(c);
		}
	}	

    /* Manual test of some basic SyntaxPane commands. */
  public static void main(String args[])   
  {
    JFrame f = new JFrame("SyntaxPane Testing");
    JPanel pnlN = new JPanel();
    final RtWidget_SyntaxPane widget = new RtWidget_SyntaxPane(null);
    JButton butnShowit = new JButton("ShowIt");
    JButton butnAppend = new JButton("Append");
    JButton butnHighlight = new JButton("Highlight");
    JButton butnInsert = new JButton("Insert");
    pnlN.add(butnShowit);
    pnlN.add(butnAppend);
    pnlN.add(butnHighlight);
    pnlN.add(butnInsert);
    widget.parseSubMsg("insert", "hello and goodbye now.");
    butnShowit.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        widget.parseSubMsg("showit", "hello");
      }
    });
    butnAppend.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        widget.parseSubMsg("append", "The appended text");
      }
    });
    butnHighlight.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        widget.parseSubMsg("highlight", "3\u001e5");
      }
    });
    butnInsert.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        widget.parseSubMsg("insert", "ABC");
        widget.parseSubMsg("position", "4");
      }
    });
    RSyntaxTextArea tarea = (RSyntaxTextArea) widget.getGuiComponent();
    f.getContentPane().setLayout(new BorderLayout());
    f.getContentPane().add(pnlN, BorderLayout.NORTH);
    f.getContentPane().add(tarea, BorderLayout.CENTER);
    f.setSize(400,300);
    f.validate();
    f.setVisible(true);
  }


}
