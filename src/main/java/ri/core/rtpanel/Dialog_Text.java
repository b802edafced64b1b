package ri.core.rtpanel;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Shows editable text with caller-supplied buttons. The result is read through getChoice once the
 * dialog closes.
 */
public class Dialog_Text extends JDialog
{
 private Object _choice = null;
 private RtTextArea _tarea = new RtTextArea();

 // ------------------------------------------------------------------
 public Dialog_Text(
               Frame parent
               , boolean modal
               , String promptMessage
               , String contents
               , ArrayList buttons
               )
 {
  super( parent, promptMessage, modal );
  enableEvents( AWTEvent.WINDOW_EVENT_MASK ); // or the close window button won't work as well as cancel

  // When the prompt is null, setTitle is skipped.
  if( promptMessage != null ) // if left off, it doesn't change the default frame title
   setTitle( promptMessage );

  _tarea.setText( contents );
  _tarea.setupContextMenu();

  // Button panel
  JPanel pnlS = new JPanel();

  int butnLen = (buttons == null) ? 0 : buttons.size();
  boolean gotCancel = false;

  // Labels are matched ignoring case. "cancel" clears the choice, "select" returns the text, and
  // any other label goes through _emitAction.
  for( int i = 0; i < butnLen; i++ ) {
   String lbl = (String)buttons.get( i );
   JButton butn = new JButton( lbl );
   pnlS.add( butn ); // pnlS is shared by all buttons, regardless of active or cancel

   if( lbl.equalsIgnoreCase("cancel") ) {
    butn.addActionListener( _cancelAction );
    gotCancel = true;
   } else if( lbl.equalsIgnoreCase("select") ) {
    butn.addActionListener( _selectAction );
   } else {
    butn.addActionListener( _emitAction );
   }
  }

  // There is always a way out: a Cancel button is added when none was supplied.
  if( ! gotCancel ) {
     JButton butn = new JButton( "Cancel" );
     pnlS.add( butn ); // pnlS is shared by all buttons, regardless of active or cancel
     butn.addActionListener( _cancelAction );
  }

  JScrollPane scrollPane = new JScrollPane(_tarea
                                     , JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED
                                     , JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED
                                     );
  getContentPane().setLayout( new BorderLayout() );
  getContentPane().add( scrollPane, "Center" );
  getContentPane().add( pnlS, "South" );
  RtPanel.setWindowSize( _tarea, "100@200" );
  validate();

  setLocationRelativeTo( parent );
  // This call comes last so every component is in place first. For a modal dialog it returns only
  // after dispose.
  setVisible( true );
 } // ctor

 // ------------------------------------------------------------------
 // Button handlers
  ActionListener _cancelAction = new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
               doCancel();
            }
          };

  ActionListener _selectAction = new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
             doSelect();
            }
         };

  ActionListener _emitAction = new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
             doButtonEventEmit( actionEvent );
            }
         };

  private void doSelect() {
   _choice = _tarea.getText();

   // Resume the caller:
   setVisible( false );
   dispose(); // releases the native OS resources if present; does not gc the object itself
  }

  private void doCancel() {
   _choice = null;

   // Resume the caller:
   setVisible( false );
   dispose(); // releases the native OS resources if present; does not gc the object itself
  }

  private void doButtonEventEmit( ActionEvent actionEvent ) {
   // Get custom button's name:
   _choice = actionEvent.getActionCommand();

   // The action command is the button's label. Labels equal to "cancel" in any case are already
   // bound to _cancelAction, so they never arrive here.
   if( _choice.equals("cancel") )
    _choice = null;
   else {
    // any other custom button returns the text
    _choice = _tarea.getText();
   }

   // Resume the caller:
   setVisible( false );
   dispose(); // releases the native OS resources if present; does not gc the object itself
  }

  /**
   * The choice is null after cancel or window close, and holds the text after any other button.
   */
  public Object getChoice() { return _choice; }

  // Need this to capture the close window button event:
  protected void processWindowEvent( WindowEvent event )
  {
    // Closing the window counts as cancel. All other window events get default handling.
    if( event.getID() == WindowEvent.WINDOW_CLOSING ) {
     doCancel();
    } else {
      super.processWindowEvent( event );
    }
  }

}
