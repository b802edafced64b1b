package ri.core.rtpanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Document;
import javax.swing.text.Highlighter;
import javax.swing.undo.UndoManager;

import org.jfree.ui.FontChooserDialog;

import ri.core.panel.Emit;
import ri.core.panel.PanelUtil;
import ri.core.panel.search.FindReplace;
import ri.core.util.ClipboardUtil;
import ri.core.util.RiString;

public class RtTextArea extends JTextArea
{
  private boolean _modified = false;
  private boolean _readOnly = false;

  private final UndoManager _undoMgr = new UndoManager();

  /**
   * constructor for our TA
   */
  public RtTextArea()
  {
    super();

    // no word wrap, wrap at whitespace, set tab size, set font
    setLineWrap(false);
    // Word-style wrapping only takes effect once line wrap is switched on through the Word Wrap
    // menu item.
    setWrapStyleWord(true);
    setTabSize(2);
    setFont(Font.decode("Monospaced plain 14"));

    // listen for events
    this.addMouseListener(new MouseAdapter()
    {
      // double-clicks are used to select matching parens, brackets,...
      public void mouseClicked(MouseEvent event)
      {
        if (event.getClickCount() == 2)
        {
          matchBrackets();
        }
      }
    }); // mouse listener

    // check for modification
    monitorDocument();

    String osname = System.getProperty("os.name").toLowerCase();
    // Meta V is routed through doContextMenuAction_Paste on every platform so pasted text gets
    // quote cleaning and BOM stripping.
    getInputMap().put(KeyStroke.getKeyStroke("meta V"), "PasteSpc");

    // The platform check is a substring match on the lowercased os.name; everything that is not
    // "mac" gets the control-key bindings.
    if (osname.indexOf("mac") >= 0)
    {
      // on OSX, want slightly different undo/redo key events than windows
      getInputMap().put(KeyStroke.getKeyStroke("meta Z"), "Undo");
      // These keys name the "Undo" and "Redo" entries that monitorDocument puts in the action map.
      getInputMap().put(KeyStroke.getKeyStroke("meta Y"), "Redo");
    }
    else
    {
      // assume windows
      getInputMap().put(KeyStroke.getKeyStroke("control Z"), "Undo");
      getInputMap().put(KeyStroke.getKeyStroke("control Y"), "Redo");
    }

  } // constructor

  /**
   * simple undo capability
   */
  public void doWidgetUndo()
  {
    if (_undoMgr == null) {return;}

    try
    {
      if (_undoMgr.canUndo())
      {
        _undoMgr.undo();
      }
      else
      {
        Emit.out("Nothing to undo");
      }
    }
    catch (Exception e)
    {
      Emit.out("Unable to perform undo because: " + e);
    }
  } // doWidgetUndo()

  /**
   * simple re-do capability
   */
  public void doWidgetRedo()
  {
    if (_undoMgr == null) { return; }

    try
    {
      if (_undoMgr.canRedo()) 
      {
        _undoMgr.redo();
      }
      else
      {
        Emit.out("Nothing to re-do");
      }
    }
    catch (Exception e)
    {
      Emit.out("Unable to perform re-do because: " + e);
    }
  } // doWidgetRedo()


  /**
   * Hooks up the document listeners that track modifications and
   * collect undoable edits, and registers the undo/redo/paste actions.
   */
  void monitorDocument()
  {
    Document document = this.getDocument();
    // Every insert, removal or attribute change sets the modified flag, including changes made by
    // undo, redo and Clear All; nothing here clears it.
    document.addDocumentListener(new DocumentListener()
    {
      // document listener to detect modifications
      public void removeUpdate(DocumentEvent e)
      {
        textModified(true);
      } // removeUpdate()

      public void insertUpdate(DocumentEvent e)
      {
        textModified(true);
      } // insertUpdate()

      public void changedUpdate(DocumentEvent e)
      {
        textModified(true);
      } // changedUpdate()
    }); // document listener

    // an undoable listener to allow undo's
    document.addUndoableEditListener(new UndoableEditListener()
    {
      public void undoableEditHappened(UndoableEditEvent e)
      {
        // All edits go to one UndoManager, so undo steps through typing, pastes, deletes and Clear
        // All alike.
        _undoMgr.addEdit(e.getEdit());
      } // undoableEditHappened()
    });

    // lastly, setup our handlers for the undo/re-do
    this.getActionMap().put("Undo",new AbstractAction("Undo") 
    {
      public void actionPerformed(ActionEvent e) 
      {
        doWidgetUndo();
      } // actionPerformed()
    }); // action performed 

    this.getActionMap().put("Redo",new AbstractAction("Redo") 
    {
      public void actionPerformed(ActionEvent e) 
      {
        doWidgetRedo();
      } // actionPerformed()
    }); // action performed 


    this.getActionMap().put("PasteSpc",new AbstractAction("PasteSpc") 
    {
      public void actionPerformed(ActionEvent e) 
      {
        doContextMenuAction_Paste();
      } // actionPerformed()
    }); // action performed 

  } // monitorDocument()


  /**
   * select the text between the bracket left of the caret and its match
   */
  private void matchBrackets()
  {
    Document doc = this.getDocument();

    int start = 0;
    int end = 0;
    int depth = 0, direction = 0;

    // find the place to start looking
    int cursor = getCaretPosition() - 1;
    char endMatch = ']'; 
    char startMatch = '[';
    char next;

    // look at the char left of the start point
    try
    {
      next = doc.getText(cursor,1).charAt(0);
     
      // matchLeft and matchRight return 'x' for "no bracket"; an opening character is tried first,
      // so a quote is always treated as an opener and searched rightwards.
      if (matchLeft(next) != 'x')
      {
        // try to match left - start at start
        start = cursor;
        direction = 1;
        startMatch = next;
        endMatch = matchLeft(next);
      }
      else if (matchRight(next) != 'x')
      {
        // try to match right - start at end
        end = cursor;
        direction = -1;
        endMatch = next;
        startMatch = matchRight(next);
      }
    }
    catch (BadLocationException e)
    {
      return;
    }

    // Neither an opener nor a closer was clicked, so there is nothing to select.
    if (direction==0) {return;}

    // look for the other end of the section
    try
    {
      if (direction == 1)
      {
        // search right - start must already be set
        end = start;
        
        // depth counts nested pairs of the same kind; the match is the closer that takes depth
        // below zero. For "(a(b)c)" from the first '(' the inner ')' brings depth back to 0 and
        // the last ')' makes it -1. If no match is found, end stays equal to start and only the
        // clicked bracket is selected.
        for (int i=start+1; i<doc.getLength(); i++)
        {
          next = doc.getText(i,1).charAt(0);

          // The closer is tested before the opener, so for quotes, where both are the same
          // character, the next quote always closes.
          if (next == endMatch)
          {
            //at this char
            if (--depth < 0) {end = i; break;}
          }
          else if (next == startMatch)
          {
            //another around the same level
            depth++;
          }
        } // for (i=...)
      }
      else
      {
        // search left - end must already be set
        start = end;

        // Same depth scheme mirrored: closers nest deeper and the opener that takes depth below
        // zero is the match.
        for (int i=end-1; i >= 0; i--)
        {
          next = doc.getText(i,1).charAt(0);

          if (next == endMatch) 
          { 
            depth++; 
          }

          if (next == startMatch)
          { 
            if (--depth < 0) {start = i; break;}
          }
        } // for (i=...)
      }

      // Caret goes to start and is dragged to end + 1 so both brackets are inside the selection.
      setCaretPosition(start);

      // sets the end of the mark 
      moveCaretPosition(end+1);

      requestFocusInWindow();
    }
    catch (BadLocationException e)
    {
      // just do nothing
    }

  } // matchBrackets()

  /**
   * simple match for possible starting characters
   */
  private static char matchLeft(char left)
  {
    // match 
    if (left == '(')  {return ')';}
    if (left == '[')  {return ']';}
    if (left == '<')  {return '>';}
    if (left == '\'') {return '\'';}
    if (left == '"')  {return '"';}

    return 'x';
  } // matchLeft()

  /** 
   * simple match for possible ending characters
   */
  private static char matchRight(char left)
  {
    // match 
    if (left == ')') {return '(';}
    if (left == ']') {return '[';}
    if (left == '>') {return '<';}
    return 'x';
  } // matchRight()

  /**
   * See if anything has been modified. Read-only text is never
   * reported as modified.
   *
   * @return true if modified
   */
  public boolean checkForModifications()
  {
    // The read-only flag wins over the modified flag.
    if (_readOnly) {return false;}
    if (_modified == false) {return false;}
    return true;
  } // checkForModifications()

  /**
   * because of EndOfLine's ...
   */
  int findCharPos(int pos)
  {
    // The document's end-of-line property gives the EOL length on disk; text in the widget holds
    // single-character line ends. Text not read through the editor kit has no such property.
    Object eol = getDocument().getProperty("__EndOfLine__");
    int eoldiff = (eol == null) ? 1 : ((String)eol).length();

    // EOL's in the text are \n-style, so if (for example) EOL is two
    // chars, each EOL we find is one too many between the site of interest 
    // and the start of the text

    // also, the first char of each line requires adjustment 
    // since any position in the line will have (lines_above * (eolchars-1))
    // before it 
    try
    {
      // Each line above pos adds (eoldiff - 1) extra characters. With "\r\n" (eoldiff 2), pos 12
      // on line 2 becomes 12 - 1*2 = 10. If that drops before the line's own start, one EOL's
      // surplus is added back. Results below 0 are clamped to 0.
      int line = getLineOfOffset(pos);
      pos -= ((eoldiff - 1) * line);
      
      if (pos < getLineStartOffset(line))
      {
        pos += eoldiff-1;
      }

      if (pos < 0) {pos = 0;}
    }
    catch (BadLocationException e)
    {
      // just leave pos alone
    }

    return pos;
  } // findCharPos()

  // Context Menu Handlers
  public void doContextMenuAction_Cut()
  {
    String outString = getSelectedText();

    // Nothing is put on the clipboard or removed when the selection is empty.
    if (outString != null && outString.length() > 0)
    {
      ClipboardUtil.putToClipboard(outString);
      replaceSelection("");
    }
  } // doContextMenuAction_Cut()

  public void doContextMenuAction_Copy()
  {
    String outString = getSelectedText();

    if (outString != null && outString.length() > 0)
    {
      ClipboardUtil.putToClipboard(outString);
    }
  } // doContextMenuAction_Copy()

  public void doContextMenuAction_Paste()
  {
    // paste from clipboard should convert fancy quotes and other
    // non-ascii chars to the appropriate ascii variant as follows:
    //   "Smart" single quotes to '
    //   "Smart" double quotes to "

    String clipString = ClipboardUtil.getClipboardAsString(null);

    if (clipString == null)
    {
      return;
    }

    if (clipString != null && clipString.length() > 0)
    {
      clipString = cleanString(clipString);
    }

    // strip a leading byte order mark
    if (clipString.startsWith("\uFEFF"))
    {
      replaceSelection(clipString.substring(1));
    }
    else
    {
      replaceSelection(clipString);
    }
  } // doContextMenuAction_Paste()

  /**
   * delete the selected range.
   *
   * NOTE that this is an undoable action.
   */
  public void doContextMenuAction_Delete()
  {
    replaceSelection("");
  } // doContextMenuAction_Delete()

  /**
   * pick a font to use
   */
  public void doContextMenuAction_PickFont()
  {
    FontChooserDialog fontPick = new FontChooserDialog(PanelUtil.getFrameFor(this), "Select a Font", true, this.getFont());
    fontPick.setSize(fontPick.getPreferredSize());
    fontPick.setVisible(true);
    Font newFont = fontPick.getSelectedFont();

    if (newFont != null)
    {
      setFont(newFont);
    }
  } // doContextMenuAction_PickFont()


  public void doContextMenuAction_SelectAll()
  {
    selectAll();
  } // doContextMenuAction_SelectAll()


  public void doContextMenuAction_ClearAll()
  {
    // clear all text
    setText("");
  } // doContextMenuAction_ClearAll()


  public void doContextMenuAction_WordWrap()
  {
    setLineWrap(!getLineWrap());
  } // doContextMenuAction_WordWrap()

  /**
   * perform find/replace operation
   */
  public void doContextMenuAction_FindReplace()
  {
    new FindReplaceDialog(PanelUtil.getFrameFor(this), this);
  } // doContextMenuAction_FindReplace()

  /**
   * do another simple find
   */
  public void doContextMenuAction_FindAgain()
  {
    FindReplace.doSearch(this, this, true);
  } // doContextMenuAction_FindAgain()

  /**
   * clean up a string of non-ascii characters according to
   * fixed rules.
   *
   * The clean rules are stated below:
   *   1) tic chars     => '
   *   2) quote chars   => "
   *
   * @param  s string to clean up
   * @return cleaned string
   */
  private String cleanString(String s)
  {
    String str = s;

    // clean the single quotes
    str = str.replaceAll("[\u00B4\u02B9\u02BC\u02C8\u0301\u200B\u2018\u2019\u201B\u2032]","\'");

    // clean the double quotes
    str = str.replaceAll("[\u00AB\u2034\u2037\u00BB\u02BA\u030B\u030E\u201C\u201D\u201E\u201F\u2033\u2036\u3003\u301D\u301E]","\"");

    return str;
  } // cleanString()

  /**
   * remember when the text changed
   *
   * @param b true or false (modified/not modified) to set
   */
  private void textModified(boolean b)
  {
    _modified = b;
  } // textModified()

  /**
   * setup the selection of some text in a text widget
   */
  private void doSelectFor(JTextArea t, int fromPos, int toPos)
  {
    // adjust positions to account for EOL oddities 
    t.setCaretPosition(findCharPos(fromPos));
    t.moveCaretPosition(findCharPos(toPos));
    t.requestFocusInWindow();
  } // doSelectFor()

  /**
   * setup a highlight of some text in a text widget
   */
  void doHighlightFor(JTextArea t, int fromPos, int toPos, Color color)
  {
    Highlighter highlighter = t.getHighlighter();
    int start = findCharPos(fromPos);
    int stop = findCharPos(toPos);

    // Every call adds a new highlight; earlier ones stay until removed from the highlighter.
    Highlighter.HighlightPainter painter = new MyHighlightPainter(color);

    try
    {
      highlighter.addHighlight(start, stop, painter);
    }
    catch (BadLocationException e)
    {
      Emit.out("Unable to highlight because: " + e);
    }
  } // doHighlightFor()

  // support class for highlighting
  class MyHighlightPainter extends DefaultHighlighter.DefaultHighlightPainter
  {
    public MyHighlightPainter(Color c)
    {
      super(c);
    }
  } // class MyHighlightPainter

  /*
  ** Context Menu
  */
  public void setupContextMenu()
  {
    // create a context menu for the text area
    _popupMenu = new JPopupMenu("Menu");
    // Each call builds a new menu and adds another right-click listener, so this should run once
    // per area.
    this.add(_popupMenu);

    // hook up the mouse so we can pop up the associated menu 
    this.addMouseListener (new MouseAdapter()
    {
      @Override 
      public void mouseClicked(MouseEvent e) 
      {
        // The menu opens at the click point only when the right button is part of the click.
        boolean rtClicked = (e.getModifiers() & InputEvent.BUTTON3_MASK) != 0;

        if (rtClicked)
        {
          _popupMenu.show(e.getComponent(),
                          e.getX(),
                          e.getY());
        } // if Button3 clicked
      } // mouseClicked() override
    }); // MouseAdapter mouseClicked() override

    ArrayList<RiString> menuActions = new ArrayList<RiString>();

    // create the actions list
    menuActions.add(new RiString("Undo",        RtWidget_Menu.ACTIONTAG_UNDO));
    menuActions.add(new RiString("Cut",         RtWidget_Menu.ACTIONTAG_CUT));
    menuActions.add(new RiString("Copy",        RtWidget_Menu.ACTIONTAG_COPY));
    menuActions.add(new RiString("Paste",       RtWidget_Menu.ACTIONTAG_PASTE));
    menuActions.add(new RiString("Delete",      RtWidget_Menu.ACTIONTAG_DELETE));
    menuActions.add(new RiString("Select All",  RtWidget_Menu.ACTIONTAG_SELECTALL));
    menuActions.add(new RiString("Word Wrap",   RtWidget_Menu.ACTIONTAG_WORDWRAP));
    menuActions.add(new RiString("Find/Replace",RtWidget_Menu.ACTIONTAG_FINDREPLACE));
    menuActions.add(new RiString("Find Again",  RtWidget_Menu.ACTIONTAG_FINDAGAIN));
    // Tags must match the cases in handleMenuAction; 1034 and 1035 fall outside the 1000-1008 run.
    menuActions.add(new RiString("Clear All",   RtWidget_Menu.ACTIONTAG_CLEAR_ALL));
    menuActions.add(new RiString("Change Font", RtWidget_Menu.ACTIONTAG_SELECT_FONT));

    // for each pair, create a menu item
    int len = menuActions.size();

    for (int i=0; i<len; i++) 
    { 
      RiString action = menuActions.get(i);
      String actionName = action.getString();
      JMenuItem menuItem = new JMenuItem(actionName);
      // The tag travels in the action command string and is parsed back into an RiString when the
      // item fires.
      menuItem.setActionCommand(action.emitSelfAsString());
      _popupMenu.add(menuItem);

      // now listen for an action
      menuItem.addActionListener(new ActionListener()
      {
        @Override 
        public void actionPerformed(ActionEvent e)
        {
          // find out exactly what action has been posted
          RiString action = new RiString(e.getActionCommand());
          int actionTag = action.getTag();

          // and see if it's one we understand
          RtTextArea.this.handleMenuAction(action, actionTag);
        } // actionPerformed() override
      }); // add menu item action listener

    } // for (i=0...)

  } // setupContextMenu()

  /**
   * this performs the work behind Context Menu items that are selected
   *
   * @param action the text version of the action posted
   * @param actionTag the tag that goes with the action selected
   */
  public void handleMenuAction(RiString action, int actionTag)
  {
    StringWriter output;
    switch (actionTag)
    {
    case RtWidget_Menu.ACTIONTAG_UNDO:
      doWidgetUndo();
      break;

    case RtWidget_Menu.ACTIONTAG_CUT:
      doContextMenuAction_Cut();
      break;

    case RtWidget_Menu.ACTIONTAG_COPY:
      doContextMenuAction_Copy();
      break;

    case RtWidget_Menu.ACTIONTAG_PASTE:
      doContextMenuAction_Paste();
      break;

    case RtWidget_Menu.ACTIONTAG_DELETE:
      doContextMenuAction_Delete();
      break;

    case RtWidget_Menu.ACTIONTAG_SELECTALL:
      doContextMenuAction_SelectAll();
      break;

    case RtWidget_Menu.ACTIONTAG_WORDWRAP:
      doContextMenuAction_WordWrap();
      break;

    case RtWidget_Menu.ACTIONTAG_FINDREPLACE:
      doContextMenuAction_FindReplace();
      break;

    case RtWidget_Menu.ACTIONTAG_FINDAGAIN:
      doContextMenuAction_FindAgain();
      break;

    case RtWidget_Menu.ACTIONTAG_CLEAR_ALL:
      doContextMenuAction_ClearAll();
      break;

    case RtWidget_Menu.ACTIONTAG_SELECT_FONT:
      doContextMenuAction_PickFont();
      break;

    default:
      // Tags below 2000 with no case of their own are reported as unrecognized.
      if (actionTag >= 2000)
      {
        output = new StringWriter();
        try
        {
          write(output);
        }
        catch (IOException e)
        {
          // do nothing
        }
      }
      else
      {
        Emit.out("Error: Unrecognized Context Menu action: "+action+" ("+actionTag+")");
      }

      break;
    } // switch action tag
  } // handleMenuAction()

  // context menu's popup widget
  private JPopupMenu _popupMenu = null;


  /**
   * entry point for the application
   */
  public static void main(String[] args)
  {
    JFrame f = new JFrame();
    f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    f.getContentPane().setLayout(new BorderLayout());
    RtTextArea tarea = new RtTextArea();
    // The constructor does not build the context menu; it must be set up separately.
    tarea.setupContextMenu();
    f.getContentPane().add(new JScrollPane(tarea),BorderLayout.CENTER);
    f.setSize(600,400);

    f.validate();
    f.setVisible(true);
  } // main()



} // class RtTextArea
