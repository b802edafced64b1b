package ri.core.rtpanel;

import javax.swing.JComponent;

import ri.core.panel.Emit;
import ri.core.rtpanel.datatable.DataTable;
import ri.core.rtpanel.datatable.DataTableException;
import ri.core.rtpanel.datatable.DatatableDebugModeDialog;
import ri.core.util.RiString;

//*** W I D G E T   "D A T A B A S E   V I E W" ***
//
//   Displays nothing by itself. Placed under a DataTable widget, it operates on
//   one pane of that DataTable (selected by its 'type').

public class RtWidget_DatabaseView extends RtWidget_ {
	
	private int _type = 0;	// 0 = unknown, 1 = "X1", 2 = "X2", 3 = "Y".
	private DatatableDebugModeDialog _debugModeDialog = null;


	// ******  C O N S T R U C T O R S  ******

	protected RtWidget_DatabaseView( RtPanel rtPanel ){
		super( rtPanel, "DatabaseView" );
		
		setGuiComponent( null);		//  displays nothing by itself
	}

	
    // ******  G E T   G U I   C O M P O N E N T   -   F O R   M E N U S  ******
	// Context menus are attached to the DataTable's component for this pane type;
	// without a gui component here the context menu will not be displayed.
	//
	@Override
	protected JComponent getGuiComponent_ForMenus(){

		DataTable dtable = getDataTable();
		if ( dtable == null ) return null;
		
		// _type is 0 when no valid 'type' header arrived.
		return dtable.getGuiComponent( _type );
	}
	
	
    
	
    // ******  G E T   S E L E C T I O N  ******
	@Override
	public Object getSelection(){		
		return null;
	}
	

    // ****** A D D   W I D G E T   C O M P O N E N T  ******
	@Override
	public void addWidgetComponent( RtWidget_ w ) throws IllegalActionException {
		if ( w instanceof RtWidget_Menu )
			setMenuWidget( (RtWidget_Menu) w );
		else
			throw new IllegalActionException("Attempted to add a non-menu widget to a DatabaseView widget.");
	}
	
	
	/**
	 * Logs and returns null when the parent is missing or is not a DataTable. Callers that
	 * dereference the result then throw NullPointerException, which parseSubMsg catches and logs.
	 */
	private DataTable getDataTable(){
		DataTable   retVal = null;
		RtWidget_ parentWidget = this.getParent();
		JComponent parentComp = parentWidget == null ? null : parentWidget.getGuiComponent();
		if ( parentComp instanceof DataTable )
			retVal = (DataTable) parentComp;
		else{
			String errMsg = parentComp == null ? "null" : parentComp.getClass().getName() ;
			Emit.out("DatabaseView widget with invalid parent type (" + errMsg + ")"  );
		}
		
		return retVal;
	}
	
	
	@Override
	protected String setVarColor( String nm ){
		nm = super.setVarColor(nm);
		// Any failure is logged, and the name from super.setVarColor is still returned.
		try{
			getDataTable().setColor( _type, nm );
		}catch( Exception e ){
			Emit.out("Error in RtWidgetDatabaseView.setVarColor: " + e);
		}
		
		return nm;
	}
	
	
	// ******  D O   C R E A T E   V I E W    A C T I O N  ******

	@Override
	public void doCreateViewAction(){
		super.doCreateViewAction();
		
		// Registers this widget for its pane type, so 'type' must be parsed before the view is
		// created.
		getDataTable().setParentWidget( _type, this );
	}
	
	
	
	// ******  ***********************************************************  ******
	// ******  H A N D L E   C O N T E X T   M E N U   S E L E C T I O N   ******
	// ******  ***********************************************************  ******
	@Override
	public void handleMenuAction( RiString label, int tag ){
		// Tags 1010 to 1013 pass the same datasave arguments as the 'command' values saveCsv,
		// saveStdf, saveCsvGuru and saveStdfGuru.
		switch( tag ){
			case RtWidget_Menu.ACTIONTAG_SAVECSV:
				getDataTable().datasave( true, false, true, false );
				break;
			case RtWidget_Menu.ACTIONTAG_SAVESTDF:
				getDataTable().datasave( false, true, true, false );
				break;
			case RtWidget_Menu.ACTIONTAG_SAVEGURUCSV:
				getDataTable().datasave( true, false, false, true );
				break;
			case RtWidget_Menu.ACTIONTAG_SAVEGURUSTDF:
				getDataTable().datasave( false, true, false, true );
				break;
				
			case RtWidget_Menu.ACTIONTAG_SCROLLTOGGLE:
				getDataTable().toggleDatascroll();
				break;

			case RtWidget_Menu.ACTIONTAG_AUTO_WIDTH: {
		    	DataTable datatable = getDataTable();
		    	// Types 1 and 3 share one width adjuster. Type 0 does nothing.
		    	switch ( _type ){
		    	default:
		    		break;
		    	case 1:
		    	case 3: { 
		    		datatable.autoAdjustColumnWidths_YT(); 
		    		break; 
		    	}
		    	case 2: { 
		    		datatable.autoAdjustColumnWidths_L();
		    		break;
		    	}
		    	}
				break;
			}
			case RtWidget_Menu.ACTIONTAG_COLUMN_CNT:
				getDataTable().promptForNumberOfColumns();
				break;
	
			case RtWidget_Menu.ACTIONTAG_DEBUG_MODE:
				// The dialog is created once and reused on later selections.
				if ( _debugModeDialog == null){
					_debugModeDialog = new DatatableDebugModeDialog( getDataTable() );
				}
				_debugModeDialog.setVisible(true);
				break;
				
			case RtWidget_Menu.ACTIONTAG_SELECT_FONT:
				getDataTable().pickFont();
				break;
				
			default:
				// tag === 2000+    RtPanel Hook to Apps
				if ( tag >= 2000 )
					_rtPanel.emitSmForMenuAction( _menuWidget, label, null );
				else
					Emit.out("Error: Unrecognized Context Menu action: " + label + " (" + tag + ")");
				
				break;
		}
		
		
	}// End of ACTION Handler
	
	
    // ****** P A R S E   S U B   M S G ******
    @Override
    protected boolean parseSubMsg( String hdr, String msg ){

    	// The try covers every header, super.parseSubMsg included. A NullPointerException (no
    	// DataTable parent, null msg) or a DataTableException is logged and reported as handled.
    	try {
    	if ( hdr.equals("type") ) {
    		if ( msg.equalsIgnoreCase("X1Top") )
    			_type = 1; 
    		else if ( msg.equalsIgnoreCase("X2Left") )
    			_type = 2; 
    		else if ( msg.equalsIgnoreCase("Y") )
    			_type = 3; 
    		else
    			_type = 0;
    		
    		// An unrecognized type leaves _type at 0 but still counts as handled.
    		if ( _type == 0 ) Emit.out("Error in DatabaseView widget: unrecognized 'type' = " + msg );
   			return true;
    	} // end 'type' processing
    	else if ( hdr.equals("saveattributes") ) {
    		getDataTable().setSaveAttributes( msg );
    		return true;
    	} // end 'saveattributes' processing
    	else if ( hdr.equals("csvscript") ) {
    		getDataTable().setCsvScript( msg );
    		return true;
    	} // end 'csvscript' processing
    	
    	else if ( hdr.equals("command") ){
    		// The rectangle msg with 'command' is not where we handle sub-binding of the widget menu.
    		// This is meant to include very standard, Java-defined processing functions.
    		//
    		if ( msg.equalsIgnoreCase("saveStdf") )
	    		getDataTable().datasave( false, true, true, false );
	    	else if ( msg.equalsIgnoreCase("saveStdfGuru") )
	    		getDataTable().datasave( false, true, false, true );
	    	else if ( msg.equalsIgnoreCase("saveCsv") )
	    		getDataTable().datasave( true, false, true, false );
	    	else if ( msg.equalsIgnoreCase("saveCsvGuru") )
	    		getDataTable().datasave( true, false, false, true );

	    	return true;
    	}
    		
	    // ******  GENERAL GLOBAL PARAMETERS DEALING WITH SELECTION / FILTER RANGE HANDLING  ******
 
    	if ( msg != null && msg.endsWith(" ") )
    		msg = msg.substring(0,msg.length()-1);
 
    	
    	// Headers from here on see msg with one trailing space removed, for example "a, b  "
    	// becomes "a, b ". The headers above get msg unchanged.
    	if ( hdr.equals("rule") ) {
    		getDataTable().addRule( _type, msg );
    		return true;
    	}
    	else if ( hdr.equals("function") ){
    		getDataTable().addFunction( _type, msg );
    		return true;
    	} 
    	else if ( hdr.equals("tuple" ) ) {
    		getDataTable().setTuple( _type, msg );
    		return true;
    	}
    	else if ( hdr.equals("table" ) ) {
    		getDataTable().setTable( _type, msg );
    		return true;
    	}
    	else if ( hdr.equals("find" ) ){
    		getDataTable().setFindTuple( _type, msg );
    		return true;
    	} 
    	else if ( hdr.equals("color") ){
    		getDataTable().setColor( _type, msg );
    		return true;
    	}   	
    	else if ( hdr.equals("columntitles" ) ) {
    		getDataTable().setColumnTitles( _type,  msg );
    		return true;
    	}
    	else if ( hdr.equals("rlindaclear") ) {
    		getDataTable().doRlindaClear( _type, msg );
    		return true;
    	}
    	else if ( hdr.equals("sort") ){
    		getDataTable().setSort( _type, msg );
    		return true;
    	} 

    	// ****	Rows Area Widget Attributes: display, alignx1, alignx2
    	else if ( hdr.equals("display") ) {
    		getDataTable().setDisplay( _type, msg );
    		return true;
    	}
    	else if ( hdr.equals("alignx1") ) {
    		getDataTable().setAlignX1( _type, msg );
    		return true;
    	}
    	else if ( hdr.equals("alignx2") ) {
    		getDataTable().setAlignX2( _type, msg );
    		return true;
    	}

    	else if ( hdr.equals("columns") ){
    		getDataTable().setColumns( _type, msg );
    		return true;
    	}
    	
    	return super.parseSubMsg(hdr, msg);	// debug mode, general menu hooks (and other common place stuff).
    	} catch (java.lang.NullPointerException e ){ 
    		Emit.out("DatabaseView Ignored: [" + hdr + "=" + msg + "] because: " + e );
    		return true; 
    	} catch (DataTableException dte) {
    		Emit.out("DataTable error given ["+ hdr + "=" + msg + "] because: " + dte);
    		return true;
    	}
    }

}
