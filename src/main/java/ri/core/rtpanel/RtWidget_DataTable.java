package ri.core.rtpanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import ri.core.guru.sm.GuruSystemMessage;
import ri.core.rtpanel.datatable.DataTable;
import ri.core.rtpanel.datatable.DatatableDebugModeDialog;

//****************************************************************************
//*  R-Panel WIDGET  -  hosts a DataTable gui component
//****************************************************************************



public class RtWidget_DataTable extends RtWidget_ {
	
	private DatatableDebugModeDialog _debugModeDialog = null;

	private  String   _dbPath = null;	// sub-messages arrive in no definite order.
	private  String   _dbChannel = null;	// so a later path is applied to this channel again
	
	
	// ******  C O N S T R U C T O R S  ******

	protected RtWidget_DataTable( RtPanel rtPanel ){
		super( rtPanel, "DataTable" );
		
		// The component exists from construction, so every sub-message handler can use
		// getDataTableGui. The two-argument constructor leaves it unset, so a subclass must set
		// one before sub-messages arrive.
		setGuiComponent( new DataTable() );
	}
	
	
	protected RtWidget_DataTable( RtPanel rtPanel, String description ){
		super( rtPanel, description );
	}
	
	
	// ******  C R E A T E   V I E W    A C T I O N  ******

	@Override
	public void doCreateViewAction(){
		super.doCreateViewAction();
		
		// The view is built before the queued 'databasecommand' entries are run against it.
		getDataTable().createView();
		getDataTable().executeDatabaseCommands();
	}
	
	
	
	//    ****  M i s c    A c c e s s o r   m e t h o d s   ****
	
	private DataTable getDataTable( ){
		return (DataTable) getGuiComponent();
	}

	
	//    ****  For R-Panel ***
	
    // ****** G E T   S E L E C T I O N  ******
	@Override
	public Object getSelection(){
		return getDataTable().getSelected();
	}

	
	
    // ****** A D D   W I D G E T   C O M P O N E N T  ******
	@Override
	public void addWidgetComponent( RtWidget_ w ) throws IllegalActionException {
		// Accepted but not stored. A DatabaseView finds this table through its own parent link.
		if ( w instanceof RtWidget_DatabaseView ){
			// DatabaseView widgets are accepted; nothing more to do here.
		}
		else {
			throw new IllegalActionException("Attempted to add a non-DatabaseView widget to a DataTable widget.");
		}
	}
	
	
	private DataTable getDataTableGui(){
		return (DataTable) this.getGuiComponent();
	}
	
	
	@Override
	public void closeDown(){
		getDataTableGui().closeDown();
	}

	
    // ****** P A R S E   S U B   M S G ******
    @Override
    protected boolean parseSubMsg( String hdr, String msg ){ 

    	if ( hdr.equals("databasechannel") ){
    		DataTable dataTable = getDataTableGui();
    		
    		// Just to be sure, since the DataTable widget can be called from other
    		// than the RtPanel.
    		dataTable.setRtPanel( _rtPanel );
    		
    		// A 'databasepath' arriving after this header sets this channel again with its path.
    		_dbChannel = msg;
    		dataTable.setDatabasePath( _dbPath );
    		dataTable.setDatabaseChannel( msg );
    		
    		return true;
    	}
    	else if ( hdr.equals( "databasepath" ) ){
    		_dbPath = msg;
    		if ( _dbChannel != null ) parseSubMsg( "databasechannel", _dbChannel );
    		return true;
    	}
    	
    	
    	else if ( hdr.equals( "databasecommand" ) ){
    		getDataTableGui().addDatabaseCmd( msg );
    		return true;
    	}
    	
    	// thisPanel	thisType	subMsg
    	//   _ dt_yields + maintable Yields
    	else if ( hdr.equals("maintable") ){
    		getDataTableGui().setTableName( msg );
    		return true;
    	}
    	else if ( hdr.equals( "rlindaversion" ) ){
    		getDataTableGui().setQueryVersion( msg );
    		return true;
    	}
    	else if ( hdr.equals("numcolumns") ){
    		getDataTableGui().setDisplayedColCnt( msg );
    		return true;
    	}
    	else if ( hdr.equals("schemachannel") ){
    		// Listen on the channel in the TopWindow; a message means the testplan changed.
    		_rtPanel.getTopWindow().setUpdateChannel( msg, 
    				new ActionListener() {
    					@Override
    					public void actionPerformed(  ActionEvent e ){
    				 	    GuruSystemMessage sm = (GuruSystemMessage) e.getSource();
    				 	    getDataTableGui().testplanChanged( sm );
    				 	    }
    				 });
    		return true;
    	}

    	else if ( hdr.equals("updatechannel") ){
    		// Listen on the channel in the TopWindow; a message means the data was updated.
    		_rtPanel.getTopWindow().setUpdateChannel( msg, 
    				new ActionListener() {
    					@Override
    					public void actionPerformed(  ActionEvent e ){
    				 	    GuruSystemMessage sm = (GuruSystemMessage) e.getSource();
    				 	    getDataTableGui().dataUpdated( sm );
    				 	    }
    				 });
    		return true;
    	}
    	
    	return super.parseSubMsg(hdr, msg);
    }


}
