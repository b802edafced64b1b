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
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import ri.core.util.RiString;

/**
 * Shows a list with caller-supplied buttons, the list twin of Dialog_Text. The result is read
 * through getChoice once the dialog closes: null after cancel, else the chosen entry.
 */
public class Dialog_List extends JDialog
{
 private Object _choice = null;
 private JList<RiString> _list;

 // ------------------------------------------------------------------
 public Dialog_List(
               Frame parent
               , boolean modal
               , String promptMessage
               , RiString[] contents
               , Object defaultChoice
               , ArrayList buttons
               )
 {
  super( parent, promptMessage, modal );
  enableEvents( AWTEvent.WINDOW_EVENT_MASK ); // or the close window button won't work as well as cancel

  _list = new JList<RiString>( (contents == null) ? new RiString[0] : contents );
  _list.setCellRenderer( new RtList_CellRenderer() );
  _list.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
  if( defaultChoice != null )
   _list.setSelectedValue( defaultChoice, true );

  // Button panel
  JPanel pnlS = new JPanel();

  int butnLen = (buttons == null) ? 0 : buttons.size();
  boolean gotCancel = false;

  // "cancel" clears the choice; "select" and any other label return the chosen entry.
  for( int i = 0; i < butnLen; i++ ) {
   String lbl = (String)buttons.get( i );
   JButton butn = new JButton( lbl );
   pnlS.add( butn );

   if( lbl.equalsIgnoreCase("cancel") ) {
    butn.addActionListener( _cancelAction );
    gotCancel = true;
   } else {
    butn.addActionListener( _selectAction );
   }
  }

  if( ! gotCancel ) {
     JButton butn = new JButton( "Cancel" );
     pnlS.add( butn );
     butn.addActionListener( _cancelAction );
  }

  getContentPane().setLayout( new BorderLayout() );
  getContentPane().add( new JScrollPane(_list), "Center" );
  getContentPane().add( pnlS, "South" );
  RtPanel.setWindowSize( _list, "200@200" );
  validate();

  setLocationRelativeTo( parent );
  setVisible( true );
 } // ctor

 // ------------------------------------------------------------------
 // Button handlers
  ActionListener _cancelAction = new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
               close( null );
            }
          };

  ActionListener _selectAction = new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
             close( _list.getSelectedValue() );
            }
         };

  private void close( Object choice ) {
   _choice = choice;
   setVisible( false );
   dispose();
  }

  /**
   * The choice is null after cancel or window close, and holds the chosen entry after any other button.
   */
  public Object getChoice() { return _choice; }

  protected void processWindowEvent( WindowEvent event )
  {
    if( event.getID() == WindowEvent.WINDOW_CLOSING ) {
     close( null );
    } else {
      super.processWindowEvent( event );
    }
  }

}
