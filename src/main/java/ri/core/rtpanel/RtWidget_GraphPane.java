package ri.core.rtpanel;

import java.sql.Connection;
import java.util.Random;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.jdbc.JDBCXYDataset;
import org.jfree.data.xy.AbstractXYDataset;
import org.jfree.data.xy.DefaultXYDataset;

import ri.core.dbase.DbaseUtil;
import ri.core.panel.Emit;
import ri.core.util.Csv;

// A Graph or Curve.
//
//   GRAPH




public class RtWidget_GraphPane extends RtWidget_ {
	

	/**
	 * Shared by all instances and used only for the sample series.
	 */
	private static Random _random = new Random();

	
	private JFreeChart _chart = null;
	private AbstractXYDataset _xyDataSet = null;
	
	private String _plotName = "Plot name";
	private String _labelXaxis = "X label";
	private String _labelYaxis = "Y label";
	private PlotOrientation _plotOrientation = PlotOrientation.VERTICAL;
	private boolean _settingLegend = true;
	private boolean _settingTooltips = true;
	private boolean _settingUrls = true;
	
	private static final int DATASOURCE_NONE = 0;
	private static final int DATASOURCE_DATABASE = 1;
	private static final int DATASOURCE_ARRAY = 2;
	private int _dataSource = DATASOURCE_NONE;
	
	
	// ******    C O N S T R U C T O R S    ******
	protected RtWidget_GraphPane( RtPanel rtPanel ){
		super( rtPanel, "GraphPane" );
	}
	
	
	
	// ******  D O   C R E A T E   V I E W    A C T I O N  ******
	@Override
	public void doCreateViewAction(){
		// The chart is built once here from the dataset left by earlier sub-messages. A later
		// 'contents' replaces _xyDataSet but not the displayed chart.
		super.doCreateViewAction();
		
		ChartPanel chartPanel = null;
			
        try{
        	switch( _dataSource ){
        	case DATASOURCE_NONE:{
        		Emit.out("Warning: Created Graphpane with no data source defined.");
        		break;
        	}
        	case DATASOURCE_DATABASE:{
                String dbFilename = "abc.sqlite";
            	Connection sqlConnection = DbaseUtil.doConnectToSqlite( dbFilename, true );
            	
                _xyDataSet = new JDBCXYDataset(sqlConnection);
                break;
        	}
        	case DATASOURCE_ARRAY:{
            	// A dataset from 'contents' is kept. Sample data is made only when none exists.
            	if ( _xyDataSet == null ){
            		// Sample data
            		DefaultXYDataset dataSet = new DefaultXYDataset();
                	double data1[][] = new double[2][];
                	double data2[][] = new double[2][];
                	
                	data1[0] = new double[100];
                	data1[1] = new double[100];
                    data2[0] = new double[100];
                    data2[1] = new double[100];
                	// Worked example: at i = 10, series x1 has point (10, 105) and series x2 has x
                	// = 15 with a random y from 0 to 99.
                	for ( int i = 0; i < 100; ++i ){
                		data1[0][i] = i;
                		data1[1][i] = i*i + 5;
                		data2[0][i] = i*1.5;
                		data2[1][i] = _random.nextInt( 100 );
                	}
                	dataSet.addSeries("x1", data1 );
                	dataSet.addSeries("x2", data2 );
                	_xyDataSet = dataSet;
            	}       		
        		break;
        	}
        	}	// end of switch
        	
        	// Create the chart representation
        	if ( _xyDataSet != null ){
                
        		_chart = ChartFactory.createXYLineChart(
                          _plotName,
                          _labelXaxis, _labelYaxis,
                          _xyDataSet,
                          _plotOrientation,
                          _settingLegend,  _settingTooltips,   _settingUrls              
                      );
        	}
                
            // _chart stays null when no dataset exists, and the panel is then empty.
            chartPanel = new ChartPanel(_chart);	// If no chart available, the chart panel is also empty
        }
        catch( Exception e ){
            Emit.out("Error setting up Graphpane: " + e);
            e.printStackTrace();
        }

       	// Also reached after an exception, in which case the component is set to null.
       	setGuiComponent( chartPanel );
	}
	
	
    // ******  A D D   W I D G E T   C O M P O N E N T  ******
	@Override
	public void addWidgetComponent( RtWidget_ w ) throws IllegalActionException {
		if ( w instanceof RtWidget_Menu )
			setMenuWidget( (RtWidget_Menu) w );
		else
			throw new IllegalActionException("Attempted to add a non-menu widget to a GraphPane widget.");
	}


	// ******  P A R S E   S U B   M S G  ******
	@Override
	protected boolean parseSubMsg( String hdr, String msg ){
		if ( hdr.equals( "contents" ) ){
			// Parse double list of x,y pairs
			double data[] = Csv.toDoubleArray( msg );
			int len = data == null ? 0 : data.length;
			
			// Each 'contents' replaces the whole dataset with a single series "x1".
			DefaultXYDataset dataSet = new DefaultXYDataset();
        	double data1[][] = new double[2][];
        	
        	data1[0] = new double[len/2];
        	data1[1] = new double[len/2];
        	for ( int i = 0; i + 1 < len; i += 2 ){
        		data1[0][i/2] = data[i];
        		data1[1][i/2] = data[i+1];
        	}
        	dataSet.addSeries("x1", data1 );
        	_xyDataSet = dataSet;

				return true;
   			}
   		
		if ( hdr.equals("clear") ){
			// With the array source, the next view creation falls back to the sample data.
			_xyDataSet = null;
			return true;
		}
		// This header and those below are accepted without effect. Returning true keeps them from
		// reaching super.parseSubMsg.
		if ( hdr.equals("selector") ) {
			// The selector is a priority list of items to choose from to use for analyzing.
			return true;
		}
		if ( hdr.equals("readOnly") ) {	// boolean
			return true;
		}
		if ( hdr.equals("stretch") ) {	// boolean
			return true;
		}
		if ( hdr.equals("graticle") ) {	// none lines dots
			return true;
		}
		if ( hdr.equals("gridcolor") ){	// color
			return true;
		}
		if ( hdr.equals("backcolor") ){
			return true;
		}
		if ( hdr.equals("viewport") ){	// x1..x2  y1..y2
			return true;
		}
		if ( hdr.equals("traceshape") ) {
			return true;
		} 
		if ( hdr.equals("drawmode") ){	// normal xor
			return true;
		}
		if ( hdr.equals("erase") ) {
			return true;
		}
		if ( hdr.equals("draw") ){
			return true;
		}
		// An empty header is consumed in the same way.
		if ( hdr.equals("") ){
			
			return true;
		}
		if ( hdr.equals("markertrace") ) {
			return true;
		}
		if ( hdr.equals("marker") ) {
			return true;
		}
		if ( hdr.equals("readmarker") ) {
			return true;
		}

		return super.parseSubMsg(hdr, msg);
	}

}
