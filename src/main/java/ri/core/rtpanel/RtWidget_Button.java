package ri.core.rtpanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JRadioButton;
import javax.swing.JToggleButton;

import ri.core.panel.Emit;
import ri.core.riri.RiriSep;
import ri.core.util.RiString;

/**
 * Button widget. Its Swing class is chosen on the first getGuiComponent call from the style,
 * selectiongroup and selectionpane sub-messages. Those headers must arrive before that call.
 */
public class RtWidget_Button extends RtWidget_ {
    public  RiString _riListString = null;
    private boolean  _isRtSelected = false;
    private boolean  _isMomentary = false;
    private String   _buttonStyle = null;
    private String   _selectionGroup = null;
    private String   _selectionPane = null;
    private String   _theOwner = null;
    private ButtonIcon _icon = null;
    private RtWidget_[] _selectGroup;
    
    
	// ******  C O N S T R U C T O R ******

	protected RtWidget_Button( RtPanel rtPanel ){
		super( rtPanel, "Button" );
	}
	

	// ******  G E T   G U I   C O M P O N E N T  ******
	
	@Override
	public JComponent getGuiComponent(){
		// Built only once. After a component is set, later style or group headers no longer change
		// its type.
		if ( super.getGuiComponent() == null ){
			AbstractButton butn = null;
			if ( _buttonStyle != null ){
				// "checkbox" is matched ignoring case; "radio", "toggle" and "button" must match
				// exactly.
				if ( _buttonStyle.equalsIgnoreCase("checkbox") )
					butn = new JCheckBox() ;
				else if ( _buttonStyle.equals("radio") ){
				    butn = new JRadioButton();
				}
				else if ( _buttonStyle.equals("toggle") ){
				    // Toggle and plain button styles draw their label through ButtonIcon. A
				    // non-null _icon makes doSetContents and parseSubMsg write text to the icon
				    // instead of calling setText.
				    _icon = new ButtonIcon();
				    butn = new JToggleButton(_icon);
				}
				else if ( _buttonStyle.equals("button")){
					_icon = new ButtonIcon();
			    	if ( _riListString != null )
			    		_icon.text = _riListString.getString();
			    	
					butn = new JButton(_icon);
				}
				else
					Emit.out("Warning. Unrecognized button style: " + _buttonStyle );
			}
			if ( butn == null ){
				// Determine if this button is part of a 'selectionset'
				// Note: The previous test (above) should have caught 'radio' button styles.
				// Here we test for the case where 2 or more widgets are part of a selectionGroup
				// with known ancestor.
				//				
				// Note that for selectionPanes, it's hardly possible to know at this time, but
				// we make it a radio button style if a 'selectionpane' target is defined.
				//
				if ( _selectionGroup == null && _selectionPane == null){
					butn = new JButton();
				}
				else if ( _selectionGroup != null ){
					// We've got a name of a selection group.
					// If that selection group is for more than one element, we need
					// to create a radio button.
					//
					String[] mbrs = RiriSep.separateAtLevel( 3, _selectionGroup );
					// Worked example: one separated name gives memberCnt 2 after the increment, so
					// a radio button. A null result gives 1, so the button falls through to the
					// toggle default.
					int memberCnt = mbrs == null ? 0 : mbrs.length;
					
					// The first in the group is the structure.
					++memberCnt;
					
					if ( memberCnt > 1 )
						butn = new JRadioButton();
				}
				else if ( _selectionPane != null){
					butn = new JRadioButton();
				}
			}
			
			// If not assigned otherwise, assign a toggle button.
			//
			if ( butn == null )
				butn = new JToggleButton();	// A good default behavior.
			
			setGuiComponent( butn );
		}
		return super.getGuiComponent();
	}

	
    // ******  D O   C R E A T E   V I E W    A C T I O N  ******

	@Override
	public void doCreateViewAction(){
		super.doCreateViewAction();	// might invoke getGuiComponent, to give us something to act upon...
		
		AbstractButton butn = (AbstractButton) this.getGuiComponent();
		
		// Set the contents, then add an ActionListener.
		doSetContents( butn, _riListString );
		
		// And connect this Button GUI component to the RtPanel with an ActionListener
		makeActionListenerFor( butn );
		// _theOwner holds whatever the 'owner' sub-message last set, or null if none arrived.
		setUpOwner( _theOwner );
		
		// Note that ButtonGroups must be inserted in the parent container.
		// In the case of a pane, this requires additional emit commands by RtPanel.
		// Thus we use 'getAndClearSelectionGroupFor' to get the member Widgets.
		//
		_selectGroup = _rtPanel.getAndClearSelectionGroupFor( this );
		
		int selGroupCnt = _selectGroup == null ? 0 : _selectGroup.length;
		if ( selGroupCnt > 0 ){
			ButtonGroup buttonGroup = new ButtonGroup();
			for ( int i = 0; i < selGroupCnt; ++i ){
				RtWidget_ w = _selectGroup[i];
				JComponent guiComp = w.getGuiComponent();

				// Protect ourselves from careless 'type' errors; report and go on.
				try {
					// A component that is not an AbstractButton fails the cast. It is logged and
					// the loop goes on with the remaining members.
					buttonGroup.add( (AbstractButton) guiComp );
				}
				catch (Exception e) {
					String cname = guiComp == null ? "null" : guiComp.getClass().getName();
					Emit.out("Error adding widget '" + this._widgetId + "' to selection group. " +
							 "Expecting a 'button' type, got '" + cname + "': " + e );
				}
			}
		}
		
		// The setSelected call waits until after the group is organized.
		if ( _isRtSelected )
			((AbstractButton) this.getGuiComponent()).setSelected( true );
		
		_isRtSelected = false;	// no longer needed.
	}
	
	
	/**
	 * With an icon the text goes to the icon, otherwise to the button's own label. Font and color
	 * are applied to the button either way.
	 */
	private void doSetContents( AbstractButton butn, RiString contents ){
		if ( contents != null ){
			if ( _icon != null )
				_icon.text = _riListString.getString();
			else
				butn.setText( _riListString.getString() );
		    contents.setFontFor( butn );
		    contents.setColorFor( butn );
		}
	}


	// ******  M A K E   A C T I O N   L I S T E N E R   ******
	//     Response to a button selection
	private void makeActionListenerFor( AbstractButton butn ){
	   	butn.addActionListener(new ActionListener(){
	   		@Override
	   		public void actionPerformed(ActionEvent e) {
	   			// Exact class match, so subclasses of RtWidget_GroupPane take the plain emit path
	   			// below without lastSelection tracking.
	   			if ( _parent.getClass() == RtWidget_GroupPane.class ){
	   				RtWidget_GroupPane bParent = (RtWidget_GroupPane) _parent;
	   				if ( _checkForModified ){
	   					// Note: the smactory will adjust radio buttons, but it doesn't know
	   					// how to undo the last.
	   					if ( !_rtPanel.checkForModifications() ) {
	   						bParent.setlastSelection( butn );
	   						_rtPanel.emitSmForSelectionEvent( _me, _riListString );
	   					}
	   					else{
	   						// Re-assert lastSelection
	   						if ( bParent.getlastSelection() != null )
	   							bParent.getlastSelection().setSelected( true );
	   					}
	   				}
	   				else{
	   					bParent.setlastSelection( butn );
	   					_rtPanel.emitSmForSelectionEvent( _me, _riListString );
	   				}
	   			}
	   			else
	   				_rtPanel.emitSmForSelectionEvent( _me, _riListString );			

   			}
	    });

	}
	
	
	// ******  G E T   S E L E C T I O N  ******
	@Override
	public Object getSelection(){
		AbstractButton butn = (AbstractButton) this.getGuiComponent();
		// Returns the contents only while selected. It is null when unselected, and also when no
		// 'contents' arrived.
		return ( butn.isSelected() ? _riListString : null );
	}


	@Override
	public void addWidgetComponent( RtWidget_ childWidget ) throws IllegalActionException {
		// Only a menu may be nested under a button.
		if ( childWidget instanceof RtWidget_Menu )
			setMenuWidget( (RtWidget_Menu) childWidget );
		else
			throw new IllegalActionException("Attempted to add a non-menu widget to a Button widget.");
		
	}

	
    // ******  P A R S E   S U B   M S G  ******
    @Override
    protected boolean parseSubMsg( String hdr, String msg ){
    	if ( hdr.equals("contents") ){
    		_riListString = new RiString(msg);
    		// super.getGuiComponent does not create the component. Before creation only
    		// _riListString is stored, and doSetContents applies it later.
    		AbstractButton butn = (AbstractButton) super.getGuiComponent();
    		if ( butn != null && msg != null){
    			if ( _icon != null )
    				_icon.setText( _riListString );
    			else
    				butn.setText( _riListString.getString() ); // in case of changes.
    			_riListString.setFontFor( butn );
    			_riListString.setColorFor( butn );
    		}
    		return true;
    	}
    	else if ( hdr.equals("owner") ){
    		_theOwner = msg;
    		return true;
    	}
    	else if ( hdr.equals("selected") ){
    		AbstractButton butn = (AbstractButton) super.getGuiComponent();
			// Any value but "true" (any case) clears the flag; msg must be non-null.
			if ( msg.equalsIgnoreCase("true") )
				_isRtSelected = true;
			else
				_isRtSelected = false;

    		if ( butn != null )
                butn.setSelected( _isRtSelected );
            // The selection is asserted again in doCreateViewAction, after
            // the ButtonGroup with which we're associated is determined.
    		return true;
    	}
    	else if ( hdr.equals("selectiongroup") ){
    		_selectionGroup = msg;
    		// Registered with the panel now so getAndClearSelectionGroupFor can hand back the
    		// members in doCreateViewAction.
    		_rtPanel.addToSelectionGroup( this._widgetId, _selectionGroup ); 
    		return true;
    	}
    	else if ( hdr.equals("selectionpane") ){
    		_selectionPane = msg;
    		_rtPanel.addToButtonGroup( this, _selectionPane );
    		return true;
    	}
    	else if ( hdr.equals("style") ){
    		_buttonStyle = msg;
    		return true;
    	}
    	else if ( hdr.equals("type") ){
    		// Only "momentary" is accepted; other values are logged and otherwise ignored.
    		if ( msg.equalsIgnoreCase("momentary") ) _isMomentary = true;
    		else Emit.out("Warning. Unrecognized button 'type' setting: " + msg );
    		return true;
    	}
    	return super.parseSubMsg(hdr, msg);
    }


}
