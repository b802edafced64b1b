/*
 * A lazily created singleton that turns one dialog message's settings map into a Swing dialog and
 * sends the user's answer back through the parent RtPanel. handleMsg_Dialog first reads every
 * common setting through getStringFor, getBoolFor and getIntFor, which match keys without regard
 * to case and fall back to defaults. It then branches on the lower-cased "type" setting, and at
 * the end emits only a non-empty response. The one piece of state shared between calls is the
 * progress dialog, so later "progress" messages update the window an earlier one opened.
 */
package ri.core.rtpanel;

import java.awt.Component;
import java.awt.Frame;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import ri.core.container.OrderedMap;
import ri.core.panel.Emit;
import ri.core.panel.MenuPromptDialog;
import ri.core.panel.PanelUtil;
import ri.core.riri.RiriSep;
import ri.core.rtpanel.chooser.Chooser;
import ri.core.rtpanel.chooser.SimpleChooser;
import ri.core.util.RiString;
import ri.core.util.Util;

public class DialogFactory
{
 /**
  * The progress dialog is reused by later "progress" messages until it is null or reports isDone,
  * and only then is it replaced.
  */
 private ProgressDialog _progressDialog = null;

 private static DialogFactory _instance = null;

 private DialogFactory() {
 }

 /**
  * Created on the first call; later calls get the same object, which is what lets _progressDialog
  * persist between messages.
  */
 public static DialogFactory instance() {
  if( _instance == null )
   _instance = new DialogFactory();

  return _instance;
 }

 /**
  * The selector, cookie and responseChannel are not interpreted here; they are only handed to
  * parent.emitSmForDialogEvent along with the response.
  */
 public void handleMsg_Dialog(
                    RtPanel parent
                    , OrderedMap settings
                    , String responseChannel
                    ) 
 {
  String cookie = getStringFor( settings, "cookie", null );

  String contentsString = getStringFor( settings, "contents", null );
  // "contents" wins over the deprecated "choices", and the warning is printed only when the
  // fallback is actually used.
  if( contentsString == null ) {
   contentsString = getStringFor( settings, "choices", null );
   if( contentsString != null )
     Emit.out("WARNING: 'choices' setting is deprectated for Dialogs (use 'contents')");
  }

  // The split array drives the menu entries, the list entries and the lookup of the default
  // choice, while the unsplit string goes to the text and progress dialogs.
  RiString[] contentsArray = RiString.getAsArray( contentsString, RiriSep.RS, -1 );

  String promptMessage = getStringFor( settings, "label", null );
  if( promptMessage == null ) {
   promptMessage = getStringFor( settings, "text", null );
   if( promptMessage != null )
    Emit.out("WARNING: 'text' setting is deprectated for Dialogs (use 'label')");
  }

  boolean modal = getBoolFor( settings, "modal", true );

  // When no bounds are given the range is 0 to 100; a percent of -1 (the default) means the call
  // does not move the progress bar.
  int progressMin = getIntFor( settings, "min", 0 );
  int progressMax = getIntFor( settings, "max", 100 );
  int percentComplete = getIntFor( settings, "percent", -1 );

  // Wraps the "selection" setting even when it is absent; it serves as the prompt's initial text
  // and as the key for finding the preselected list entry.
  RiString defaultValue = new RiString( getStringFor(settings,"selection",null) );

  String selector = getStringFor( settings, "selector", null );

  String sizeSpec = getStringFor( settings, "size", null );

  ArrayList buttons = null;
  // Scans every entry instead of calling getStringFor, so that more than one addButton entry can
  // be collected in map order. buttons stays null when there are none, and Dialog_Text then shows
  // only its own Cancel button.
  for( int i = 0; i < settings.size(); i++ ) {
   String key = settings.getKeyAtAsString( i );
   if( key != null )
    if( key.equalsIgnoreCase("addButton") ) {
     if( buttons == null )
      buttons = new ArrayList();

     buttons.add( settings.getValueAtAsString(i) );
    }
  }

// ======================================================================================
 String response = null;

 // A missing type becomes "", which matches no branch and ends in the "Unrecognized Dialog type"
 // message.
 String dialogType = getStringFor( settings, "type","" ).toLowerCase();
 if( dialogType.equals("prompt") ) {
  // showInputDialog returns null when the user cancels, so a cancelled prompt emits nothing.
  response = JOptionPane.showInputDialog( parent, promptMessage, defaultValue );
 } else if( dialogType.equals("notify") ) {
   // The chosen button is discarded, so a notify dialog never emits a response.
   JOptionPane.showConfirmDialog( parent, promptMessage, "", JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE );
   response = null;
 } else if( dialogType.equals("progress") ) {
   if( _progressDialog == null || _progressDialog.isDone() )
    _progressDialog = new ProgressDialog(parent, promptMessage, contentsString, progressMin, progressMax);

   if( percentComplete >=0 )
    _progressDialog.setProgress( percentComplete );

   if( contentsString != null )
    _progressDialog.setNote( contentsString );

   if( settings != null ) {
    String widgetId = settings.getValueAsStringIgnoreCase( "identifier" );
    // Registers the dialog with the parent under the "identifier" setting, so it is kept alongside
    // the panel's other widgets.
    parent.addWidget( widgetId, _progressDialog );
   }

 } else if( dialogType.equals("menu") ) {
   int len = (contentsArray==null) ? 0 : contentsArray.length;
   // Scroll bars are turned on only past eight entries; for example, 9 entries scroll and 8 do
   // not.
   boolean useScrollBars = len > 8;

   WbTopPanelInterface top = parent.getTopWindow();
   // The top window is used as the owner only if it is a JFrame; otherwise the dialog gets a null
   // owner.
   JFrame frm = (top instanceof JFrame) ? (JFrame)top : null;

   MenuPromptDialog d = new MenuPromptDialog(frm, null, contentsArray, -1, useScrollBars);
   d.setVisible( true );  // will wait, but user can click on any Java window of the app
   Object ob = d.getSelectedValue();
   if( ob != null )
    if( ob instanceof RiString )
     response = ((RiString)ob).emitSelfAsString();
    else
     response = ob.toString();

 } else if( dialogType.equals("confirm") ) {
   // Yes maps to "true" and No to "false". Cancel, or closing the window (CLOSED_OPTION, which
   // matches no case), leaves response null, so nothing is emitted.
   int which = JOptionPane.showConfirmDialog( parent, promptMessage, "Confirm", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE );
   switch( which ) {
    case JOptionPane.YES_OPTION: response = "true"; break;
    case JOptionPane.NO_OPTION: response = "false"; break;
    case JOptionPane.CANCEL_OPTION: response = null; break;
   }

 } else if( dialogType.equals("text") ) {
  Object defaultChoice = Util.getMatchingEntryFrom( defaultValue, contentsArray );

  // Dialog_Text shows itself inside its constructor, so when modal it returns only after Select, a
  // custom button, Cancel or the window close. getChoice then holds the edited text, or null for
  // Cancel and close.
  Dialog_Text d = new Dialog_Text( PanelUtil.getFrameFor(parent), modal, promptMessage, contentsString, buttons );
  Object ob = d.getChoice();
  if( ob != null )
   if( ob instanceof RiString )
    response = ((RiString)ob).emitSelfAsString();
   else
    response = ob.toString();

 } else if( dialogType.equals("list") ) {
  // Finds the entry of contentsArray that matches the "selection" setting and passes it to the
  // list as the preselected item.
  Object defaultChoice = Util.getMatchingEntryFrom( defaultValue, contentsArray );

  Dialog_List d = new Dialog_List( PanelUtil.getFrameFor(parent), modal, promptMessage, contentsArray, defaultChoice, buttons );
  Object ob = d.getChoice();
  if( ob != null )
   if( ob instanceof RiString )
    response = ((RiString)ob).emitSelfAsString();
   else
    response = ob.toString();

 } else if( dialogType.equals("fileopen")
            || dialogType.equals("filesave")
  ) 
 {
  JFileChooser fileChooser = new JFileChooser();

  if( promptMessage != null && promptMessage.trim().length() > 0 )
   fileChooser.setDialogTitle( promptMessage );

  boolean multiSelect = getBoolFor( settings, "multiselect", false );
  fileChooser.setMultiSelectionEnabled( multiSelect );

  // Only an explicit setting changes the mode, and any value other than the two recognised words
  // selects files only; with no setting Swing's own default stays in place.
  String fsMode = getStringFor( settings, "fileSelectionMode", null );
  if( fsMode != null ) {
   if( fsMode.equals("filesanddirs") )
    fileChooser.setFileSelectionMode( JFileChooser.FILES_AND_DIRECTORIES );
   else if( fsMode.equals("dirsonly") )
    fileChooser.setFileSelectionMode( JFileChooser.DIRECTORIES_ONLY );
   else // files only, both spec and default
    fileChooser.setFileSelectionMode( JFileChooser.FILES_ONLY );
  }

  String currentDir = getStringFor( settings, "currentDirectory", null );
  if( currentDir != null && currentDir.trim().length() > 0 )
   fileChooser.setCurrentDirectory( new File(currentDir) );

  Component dialogParent = null;

  String owner = getStringFor( settings, "owner", null ); // null means top
  // With no owner or "top", or when the named widget or its component cannot be found, the chooser
  // is centred on the parent's frame.
  if( owner == null || owner.equals("top") )
   dialogParent = null;
  else {
   RtWidget_ w = parent.getWidgetNamed( owner );
   if( w != null ) {
    JComponent c = w.getGuiComponent();
    if( c != null )
     dialogParent = c;
   }
  }

  if( dialogParent == null )
   dialogParent = PanelUtil.getFrameFor(parent);

  fileChooser.rescanCurrentDirectory();
  int result;

  if( dialogType.equals("fileopen") )
   result = fileChooser.showOpenDialog( dialogParent );
  else
   result = fileChooser.showSaveDialog( dialogParent );

  // Any result other than cancel builds a response. If no files are selected, toRiri gives null
  // and nothing is emitted. Swing fills getSelectedFiles only in multi-select mode.
  if( result != JFileChooser.CANCEL_OPTION ) {
   File chosen = fileChooser.getSelectedFile();
   // In single-select mode the one chosen file is wrapped in an array, which gives the same output
   // format as multi-select.
   response = toRiri( (multiSelect || chosen == null) ? fileChooser.getSelectedFiles() : new File[] { chosen }, RiriSep.RS );
  }
 } else if( dialogType.equals("guruchooser") ) {
  Frame enclosingFrame = null;

  // Resolves the owner the same way as the file dialogs, except that a widget's component is
  // turned into its enclosing Frame because Chooser needs a Frame.
  String owner = getStringFor( settings, "owner", null );
  if( owner == null || owner.equals("top") )
   enclosingFrame = null;
  else {
   RtWidget_ w = parent.getWidgetNamed( owner );
   if( w != null ) {
    JComponent c = w.getGuiComponent();
    if( c != null )
     enclosingFrame = PanelUtil.getFrameFor(c);
   }
  }

  if( enclosingFrame == null )
   enclosingFrame = PanelUtil.getFrameFor(parent);

  Chooser chooser = new Chooser( enclosingFrame );
  if( promptMessage != null && promptMessage.trim().length() > 0 )
   chooser.setDialogTitle( promptMessage );

  String orderKeys = getStringFor( settings, "orderkeys", null );
  // The key lists are split at level 3 of RiriSep before Chooser receives them, whereas
  // SimpleChooser below receives its strings unsplit.
  if( orderKeys != null && orderKeys.trim().length() > 0 )
   chooser.setOrderKeys( RiriSep.separateAtLevel(3,orderKeys) );

  String constraints = getStringFor( settings, "constraints", null );
  if( constraints != null && constraints.trim().length() > 0 )
   chooser.setConstraints( RiriSep.separateAtLevel(3,constraints) );

  String displayKeys = getStringFor( settings, "displayKeys", null );
  if( displayKeys != null && displayKeys.trim().length() > 0 )
   chooser.setDisplayKeys( RiriSep.separateAtLevel(3,displayKeys) );

  String responseKeys = getStringFor( settings, "responseKeys", null );
  if( responseKeys != null && responseKeys.trim().length() > 0 )
   chooser.setResponseKeys( RiriSep.separateAtLevel(3,responseKeys) );

  boolean globalGuruscope = getBoolFor( settings, "globalguruscope", false );
  chooser.setGlobalGuruscope( globalGuruscope );

  chooser.showOpen();
  // getSelected may return null or an empty string, and in that case nothing is emitted.
  response = chooser.getSelected();
 } else if( dialogType.equals("gurusimplechooser") ) {
  Frame enclosingFrame = null;

  String owner = getStringFor( settings, "owner", null );
  if( owner == null || owner.equals("top") )
   enclosingFrame = null;
  else {
   RtWidget_ w = parent.getWidgetNamed( owner );
   if( w != null ) {
    JComponent c = w.getGuiComponent();
    if( c != null )
     enclosingFrame = PanelUtil.getFrameFor(c);
   }
  }

  if( enclosingFrame == null )
   enclosingFrame = PanelUtil.getFrameFor(parent);

  SimpleChooser chooser = new SimpleChooser( enclosingFrame );
  if( promptMessage != null && promptMessage.trim().length() > 0 )
   chooser.setDialogTitle( promptMessage );

  String primaryKey = getStringFor( settings, "primarykey", null );
  if( primaryKey != null && primaryKey.trim().length() > 0 )
   chooser.setPrimaryKey( primaryKey );

  String constraints = getStringFor( settings, "constraints", null );
  if( constraints != null && constraints.trim().length() > 0 )
   chooser.setConstraints( constraints );

  String displayKeys = getStringFor( settings, "displayKeys", null );
  if( displayKeys != null && displayKeys.trim().length() > 0 )
   chooser.setDisplayKeys( displayKeys );

  String responseKeys = getStringFor( settings, "responseKeys", null );
  if( responseKeys != null && responseKeys.trim().length() > 0 )
   chooser.setResponseKeys( responseKeys );

  boolean globalGuruscope = getBoolFor( settings, "globalguruscope", false );
  chooser.setGlobalGuruscope( globalGuruscope );

  chooser.showOpen();
  response = chooser.getSelected();
 } else {
  response = null;

  // An unknown type is logged and leaves response null, so no event is sent.
  Emit.out("RtPanel: Unrecognized Dialog type: " + dialogType + " (ignored)." );
 }

// --------------------------------------------------------------------------------------------
 // Generate the selector if response is to be emitted (when it is: it could have been manually
 // entered by the user):
 if( response != null && response.length() > 0 )
  parent.emitSmForDialogEvent( selector, response, cookie, responseChannel );
 }

 // --------------------
 public static String toRiri( File[] files, char sep ) {

  // Null or no files gives null, which handleMsg_Dialog treats as nothing to emit.
  if( files == null || files.length == 0 )
   return null;

  StringBuilder sb = new StringBuilder();

  // Every path is preceded by sep, so the result starts with a separator; for example, files /a
  // and /b give sep + "/a" + sep + "/b".
  for( int i = 0; i < files.length; i++ )
   sb.append(sep).append( files[i].getAbsolutePath() );

  return sb.toString();
 }

 // --------------------

 public static String getStringFor(OrderedMap settings, String key, String defaultVal )
 {
  // Looks the key up without regard to case, and treats a present key whose value is null the same
  // as an absent key.
  String temp;

    int ndx = settings.getIndexForIgnoreCase( key );
    if( ndx >= 0 ) {
     temp = settings.getValueAtAsString( ndx );
     if( temp != null ) // will be null if the user used {}; e.g., to_buffer={}cookie=b5
      return temp;
    }

  return defaultVal;
 }

 // --------------------
 public static boolean getBoolFor(OrderedMap settings, String key, boolean defaultVal )
 {
  String temp;

    // Only true/yes/on and false/no/off are recognised, in any case; any other value, such as "1",
    // falls through to defaultVal.
    int ndx = settings.getIndexForIgnoreCase( key );
    if( ndx >= 0 ) {
     temp = settings.getValueAtAsString( ndx );
     if( temp == null ) // handle, e.g., to_buffer={}cookie=b5
      return defaultVal;
     else if( temp.equalsIgnoreCase("true") || temp.equalsIgnoreCase("yes") || temp.equalsIgnoreCase("on") )
      return true;
     else if( temp.equalsIgnoreCase("false") || temp.equalsIgnoreCase("no") || temp.equalsIgnoreCase("off") )
      return false;
    }

  return defaultVal;
 }

 // --------------------
 public static int getIntFor(OrderedMap settings, String key, int defaultVal )
 {
  String temp;
    int ndx = settings.getIndexForIgnoreCase( key );
    if( ndx >= 0 ) {
     temp = settings.getValueAtAsString( ndx );

      try {
       // A null value or text that is not a number, such as "50%", makes parseInt throw, and the
       // catch lets defaultVal be returned.
       return Integer.parseInt( temp );
      } catch (Exception e) {} // ignore and use default
    }

  return defaultVal;
 }
}
